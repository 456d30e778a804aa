/*
 * Checks with Robolectric the screen that lists today's drinks. The test seeds preferences with a
 * unit choice and three entries keyed by today's date, builds the activity and reads its rows. It
 * then drives the delete dialog through cancel and confirm, checks that the stored entries close
 * the gap, rebuilds the screen from the intent it started and checks that back opens the main
 * activity.
 */
package com.selnobex.drinkwaterreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Today's drinks: newest first in the chosen unit; tap, confirm and delete; back to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TodayReportActivityTest {

    /**
     * Reads a row's text field as a plain string so that assertions can compare it.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTodaysDrinksNewestFirstAndDeletesTheConfirmedOne() {
        Context context = RuntimeEnvironment.getApplication();
        // Unit setting 2 makes the rows show ounces, as the "oz" assertions below expect.
        context.getSharedPreferences("pref_vseobecne", 0).edit().putInt("jednotka_objemu", 2).commit();
        SharedPreferences today = context.getSharedPreferences("pref_daily_report", 0);
        String datum = new SimpleDateFormat("ddMMMyyyy").format(Calendar.getInstance().getTime());
        long now = System.currentTimeMillis();
        // Entries use keys drink_/time_<date>_<index>, with index 0 the oldest; negative amounts
        // are stored as they stand.
        today.edit().putInt(datum + "_count", 3)
                .putFloat("drink_" + datum + "_0", 250).putLong("time_" + datum + "_0", now - 7200000)
                .putFloat("drink_" + datum + "_1", -100).putLong("time_" + datum + "_1", now - 3600000)
                .putFloat("drink_" + datum + "_2", 400).putLong("time_" + datum + "_2", now).commit();

        TodayReportActivity activity = Robolectric.buildActivity(TodayReportActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_todayreport);
        assertEquals(3, list.getAdapter().getCount());
        // Row 0 is index 2, the newest entry, so its time is now and 400 is shown as 13.5 oz.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals(new SimpleDateFormat("HH:mm").format(now), text(newest, R.id.row_time));
        assertEquals("13.5 oz", text(newest, R.id.row_water));
        // Row 1 is index 1, where -100 is shown as -3.4 oz, with one decimal and its sign kept.
        assertEquals("-3.4 oz", text(list.getAdapter().getView(1, null, list), R.id.row_water));

        // cancel keeps the entry
        shadowOf(list).performItemClick(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.deletedialog_cancel).performClick();
        assertEquals(3, today.getInt(datum + "_count", 0));

        // Tapping row 1 again targets the -100 entry stored at index 1.
        shadowOf(list).performItemClick(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String at = new SimpleDateFormat("HH:mm").format(now - 3600000);
        assertEquals("-3.4 oz at " + at, text(dialog.getWindow().getDecorView(), R.id.delete_dialog_item_text));
        dialog.findViewById(R.id.delete_dialog__ok).performClick();
        assertEquals(2, today.getInt(datum + "_count", 0));
        assertEquals(250f, today.getFloat("drink_" + datum + "_0", 0), 0f);
        // The last entry moves from index 2 down to 1 with its time, and the count drops to 2.
        assertEquals(400f, today.getFloat("drink_" + datum + "_1", 0), 0f);
        assertEquals(now, today.getLong("time_" + datum + "_1", 0));
        assertFalse(today.contains("drink_" + datum + "_2"));

        // the list is rebuilt, and back then goes to the main screen
        Intent again = shadowOf(activity).getNextStartedActivity();
        // After a deletion the activity starts itself again, so this builds the refreshed screen
        // from that intent.
        activity = Robolectric.buildActivity(TodayReportActivity.class, again).setup().get();
        assertEquals(2, ((ListView) activity.findViewById(R.id.list_todayreport)).getAdapter().getCount());
        activity.onBackPressed();
        // Runs the work posted on the main looper so that back's navigation is recorded before it
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActualActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
