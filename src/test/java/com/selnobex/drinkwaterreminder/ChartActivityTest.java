/*
 * Runs ChartActivity under Robolectric on entries written straight into "pref_daily_report", under
 * date keys in "ddMMMyyyy" form that key() counts back from today. The tests check the seven rows
 * of the week ending on the shown day, each day's amount and percentage of its goal, the average,
 * mean percentage and maximum, the chart arrays, stepping the week by one day, output in ounces,
 * and the month calendar reached through the round button.
 */
package com.selnobex.drinkwaterreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The weekly report: chart, rows, average, mean percentage and maximum; day steps; the calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest {
    SharedPreferences sp;
    SharedPreferences daily;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        sp = context.getSharedPreferences("pref_vseobecne", 0);
        daily = context.getSharedPreferences("pref_daily_report", 0);
    }

    static String key(int daysAgo) {
        Calendar cal = Calendar.getInstance();
        // Calendar.add carries into month and year, so 1 day ago on January 1st falls in the
        // previous year.
        cal.add(Calendar.DAY_OF_YEAR, -daysAgo);
        return new SimpleDateFormat("ddMMMyyyy").format(cal.getTime());
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static RowOneDay row(ChartActivity activity, int position) {
        // Reads the row objects from the adapter, so the rows need not be laid out.
        return (RowOneDay) ((ListView) activity.findViewById(R.id.list_chartreport)).getAdapter().getItem(position);
    }

    /** Today: 1500 drunk, 250 lost, base 2000 at activity 3 and temperature 0. Yesterday: 1000 of 2000. */
    void storeTwoDays() {
        String today = key(0);
        String yesterday = key(1);
        // Only two days get keys; the other five days of the week have none.
        daily.edit().putInt(today + "_count", 2).putFloat("drink_" + today + "_0", 1500)
                .putFloat("drink_" + today + "_1", -250).putFloat(today + "_oDD", 2000)
                .putInt(today + "_aktivita", 3).putInt(today + "_teplota", 0)
                .putInt(yesterday + "_count", 1).putFloat("drink_" + yesterday + "_0", 1000)
                .putFloat(yesterday + "_oDD", 2000).commit();
    }

    @Test
    public void reportsTheWeekEndingTodayAndStepsByDays() {
        storeTwoDays();
        ChartActivity activity = Robolectric.buildActivity(ChartActivity.class).setup().get();
        // The test expects a dialog at first start; clicking its layout is expected to store
        // first_chart as false.
        ShadowDialog.getLatestDialog().findViewById(R.id.linearLayout_first_chart).performClick();
        assertFalse(sp.getBoolean("first_chart", true));

        // today's goal: 2000 + 1000 (activity) + 100 (temperature) + 200 (80% of the water lost)
        assertEquals(7, ((ListView) activity.findViewById(R.id.list_chartreport)).getAdapter().getCount());
        assertEquals("1500 ml", row(activity, 0).getWater());
        // 1500 / 3300 = 45.45%, shown as 45%.
        assertEquals("45%", row(activity, 0).getPerc());
        // Rows run newest first, so row 1 is yesterday: 1000 / 2000 = 50%.
        assertEquals("50%", row(activity, 1).getPerc());
        // Row 2 has no entries, so it shows n/a in place of an amount and a percentage.
        assertEquals("n/a ml", row(activity, 2).getWater());
        assertEquals("n/a", row(activity, 2).getPerc());
        // The average is over the two days that have data, not all seven: (1500 + 1000) / 2 =
        // 1250.
        assertEquals("1250 ml", text(activity.getWindow().getDecorView(), R.id.chart_content_reporstate1));
        // The mean of 45.45% and 50% is 47.73%, shown as 47%, so the fraction is dropped, not
        // rounded.
        assertEquals("47%", text(activity.getWindow().getDecorView(), R.id.chart_content_reporstate2));
        assertEquals("1500 ml", text(activity.getWindow().getDecorView(), R.id.chart_content_reporstate3));
        ChartLayout chart = (ChartLayout) activity.findViewById(R.id.chartLayout);
        // Index 6 is the last day of the shown week, here today.
        assertEquals(1500f, chart.grafTyzden[6], 0f);
        assertEquals(3300f, chart.grafTyzdenODD[6], 0f);

        SimpleDateFormat range = new SimpleDateFormat("dd.M.yyyy");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -1);
        String end = range.format(day.getTime());
        // One step back makes the week end yesterday, so it starts seven days ago; the range uses
        // the dd.M.yyyy format.
        day.add(Calendar.DAY_OF_YEAR, -6);
        activity.findViewById(R.id.chart_aktualny_den_minus).performClick();
        assertEquals(range.format(day.getTime()) + " - " + end, text(activity.getWindow().getDecorView(), R.id.chart_aktualny_datum));
        // Row 0 is now yesterday with 1000 ml.
        assertEquals("1000 ml", row(activity, 0).getWater());
        assertEquals(1000f, chart.grafTyzden[6], 0f);
        // One step forward brings back the week ending today.
        activity.findViewById(R.id.chart_aktualny_den_plus).performClick();
        assertEquals("1500 ml", row(activity, 0).getWater());
    }

    @Test
    public void aListViewTakesAnEmptyDayList() {
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        // An empty list gives a count of 0 without throwing.
        list.setAdapter(new RowOneDayAdapter(RuntimeEnvironment.getApplication(), new ArrayList<RowOneDay>()));
        assertEquals(0, list.getCount());
    }

    @Test
    public void inOuncesTheReportFollowsTheUnit() {
        storeTwoDays();
        sp.edit().putInt("jednotka_objemu", 2).commit();
        ChartActivity activity = Robolectric.buildActivity(ChartActivity.class).setup().get();
        // 1500 / 29.58 = 50.71 oz and 1250 / 29.58 = 42.26 oz, both with two decimals.
        assertEquals("50.71 oz", row(activity, 0).getWater());
        assertEquals("42.26 oz", text(activity.getWindow().getDecorView(), R.id.chart_content_reporstate1));
        assertEquals("50.71 oz", text(activity.getWindow().getDecorView(), R.id.chart_content_reporstate3));
    }

    static Calendar_day cell(ChartActivity activity, int index) {
        int[] weeks = {R.id.date_week1, R.id.date_week2, R.id.date_week3, R.id.date_week4, R.id.date_week5, R.id.date_week6};
        // index / 7 picks the week row and index % 7 the column; for example, index 10 is the
        // fourth cell of date_week2.
        return (Calendar_day) ((LinearLayout) activity.findViewById(weeks[index / 7])).getChildAt(index % 7);
    }

    @Test
    public void theRoundButtonOpensTheMonthAndADayReportsItsWeek() {
        // Stored false so that this test does not have to click away a first-run dialog.
        sp.edit().putBoolean("first_chart", false).commit();
        ChartActivity activity = Robolectric.buildActivity(ChartActivity.class).setup().get();
        activity.findViewById(R.id.fab).performClick();
        // Advances the looper clock by two seconds so that work the button posted with a delay
        // runs before the visibility checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.calendar_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.chart_layout).getVisibility());

        // the grid starts on the Monday before the 1st; today ends the marked week
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so Monday gives (2 + 5) % 7 = 0,
        // Wednesday gives 2 and Sunday gives 6: the count of grid cells before the 1st.
        int offset = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        assertEquals(3, cell(activity, offset + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1).getDayState());

        TextView month = (TextView) activity.findViewById(R.id.chart_aktualny_mesiac_calendar);
        String thisMonth = month.getText().toString();
        for (int i = 0; i < 12; i++) {
            // Twelve steps back reach the same month a year earlier, so only the year in the label
            // is expected to change.
            activity.findViewById(R.id.chart_date_back_calendar).performClick();
        }
        int year = first.get(Calendar.YEAR);
        assertEquals(thisMonth.replace("" + year, "" + (year - 1)), month.getText().toString());
        for (int i = 0; i < 12; i++) {
            activity.findViewById(R.id.chart_date_ford_calendar).performClick();
        }
        assertEquals(thisMonth, month.getText().toString());

        // tapping the grid's first day reports the week that ends on it
        cell(activity, 0).performClick();
        // The grid's first cell is offset days before the 1st, or the 1st itself when offset is 0.
        first.add(Calendar.DAY_OF_YEAR, -offset);
        String range = text(activity.getWindow().getDecorView(), R.id.chart_aktualny_datum);
        assertTrue(range.endsWith(" - " + new SimpleDateFormat("dd.M.yyyy").format(first.getTime())));
        // Bit 2 of the day state marks the cells of the selected week.
        assertEquals(2, cell(activity, 0).getDayState() & 2); // marked, and 3 if it is today

        // back to the chart, which ends on that day
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chart_layout).getVisibility());
        ChartLayout chart = (ChartLayout) activity.findViewById(R.id.chartLayout);
        // Only the day of the year is compared.
        assertEquals(first.get(Calendar.DAY_OF_YEAR), chart.calendar_SEL.get(Calendar.DAY_OF_YEAR));
    }
}
