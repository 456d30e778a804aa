/*
 * Runs ActualActivity under Robolectric against the real "pref_vseobecne" and "pref_daily_report"
 * preference files. Keys use today's date in the same "ddMMMyyyy" form that the activity writes.
 * Every recorded change makes the screen start a fresh copy of itself and finish, so the tests
 * follow that start through restarted() before they read the ring again. The checks cover unit
 * conversion of logged amounts, empty input, the activity and temperature levels, the intake sum
 * and base goal kept for the other screens, and the first reminder alarm.
 */
package com.selnobex.drinkwaterreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The main screen: logging drinks and water lost, today's activity and temperature, and what it
 * stores for the other screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ActualActivityTest {
    SharedPreferences sp;
    SharedPreferences today;
    String datum;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        sp = context.getSharedPreferences("pref_vseobecne", 0);
        today = context.getSharedPreferences("pref_daily_report", 0);
        // Same pattern as the activity, so the keys read here match the ones it writes.
        datum = new SimpleDateFormat("ddMMMyyyy").format(Calendar.getInstance().getTime());
    }

    static ActualActivity start() {
        return Robolectric.buildActivity(ActualActivity.class).setup().get();
    }

    /** The screen shows a change by starting itself again; this follows that start. */
    static ActualActivity restarted(ActualActivity activity) {
        // Robolectric hands back the intent the activity started, taking it off the queue of
        // started activities.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActualActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The new screen is built from the very intent the old one sent, so it goes through
        // onCreate and rereads every preference.
        return Robolectric.buildActivity(ActualActivity.class, next).setup().get();
    }

    static void log(ActualActivity activity, String amount, int button) {
        ((EditText) activity.findViewById(R.id.actual_mnozstvo)).setText(amount);
        // performClick runs the listener synchronously, so the entry is stored before this
        // returns.
        activity.findViewById(button).performClick();
    }

    @Test
    public void theRingsGoalIsTheShareOfTheDayGoneByNow() {
        // in a zone where it is now noon, 6 of the 15 hours from 6 to 21 have gone by
        TimeZone zone = TimeZone.getDefault();
        // Picks a zone where the local hour is 12. If the UTC hour is 3, the offset is 12 − 3 = 9
        // and the zone is "GMT+09:00"; if it is 14, the zone is "GMT-02:00".
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utc)));
        try {
            ActualLayout ring = (ActualLayout) start().findViewById(R.id.actualLayout);
            assertEquals(ring.goal_total * 6 / 15, ring.goal, 0.5f);
        } finally {
            // Restores the default zone even if the assertion fails, so later tests see the
            // machine's zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void logsDrinksAndWaterLostInTheChosenUnit() {
        // The unit is stored before start because the activity reads it only in onCreate; 0.5 l ×
        // 1000 = 500 ml.
        sp.edit().putInt("jednotka_objemu", 1).commit();
        ActualActivity activity = start();
        long before = System.currentTimeMillis();
        log(activity, "0.5", R.id.actual_tlac_pit);
        assertEquals(1, today.getInt(datum + "_count", 0));
        assertEquals(500f, today.getFloat("drink_" + datum + "_0", 0), 0.01f);
        assertTrue(today.getLong("time_" + datum + "_0", 0) >= before);

        sp.edit().putInt("jednotka_objemu", 2).commit();
        // The restarted screen reads unit 2, which is ounces.
        activity = restarted(activity);
        assertEquals("oz", ((TextView) activity.findViewById(R.id.actual_jednotka)).getText().toString());
        log(activity, "10", R.id.actual_tlac_strata);
        assertEquals(2, today.getInt(datum + "_count", 0));
        // 10 oz × 29.58 = 295.8 ml, stored negative by the loss button as the second entry, index
        // 1.
        assertEquals(-295.8f, today.getFloat("drink_" + datum + "_1", 0), 0.01f);

        ActualLayout ring = (ActualLayout) restarted(activity).findViewById(R.id.actualLayout);
        // water lost is no intake, but 80% of it is added to the day's goal
        assertEquals(500f, ring.m_actualWater, 0.01f);
        // 0.8 × 295.8 = 236.64 ml above the base goal.
        assertEquals(ring.nastavODD() + 0.8f * 295.8f, ring.goal_total, 0.5f);
    }

    @Test
    public void anEmptyOrZeroAmountAddsNothing() {
        ActualActivity activity = start();
        log(activity, "", R.id.actual_tlac_pit);
        log(activity, "0", R.id.actual_tlac_strata);
        assertEquals(0, today.getInt(datum + "_count", 0));
        // An empty text fails to parse and stays 0, "0" parses to 0, and neither passes ml > 0, so
        // nothing is stored and the screen does not restart.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void todaysActivityAndTemperatureRaiseTheGoal() {
        ActualActivity activity = start();
        ActualLayout ring = (ActualLayout) activity.findViewById(R.id.actualLayout);
        int oDD = (int) ring.nastavODD();
        assertEquals(oDD, ring.goal_total, 0.5f);

        activity.findViewById(R.id.actual_aktivita).performClick();
        assertEquals(1, today.getInt(datum + "_aktivita", 0));
        activity = restarted(activity);
        activity.findViewById(R.id.actual_teplota).performClick();
        assertEquals(3, today.getInt(datum + "_teplota", 0));
        activity = restarted(activity);

        assertEquals("Light", ((TextView) activity.findViewById(R.id.actual_aktivita_volba)).getText().toString());
        assertEquals("Warm", ((TextView) activity.findViewById(R.id.actual_teplota_volba)).getText().toString());
        ring = (ActualLayout) activity.findViewById(R.id.actualLayout);
        // Level 1 for activity and level 3 for temperature are expected to add 2 × (int)(0.1 ×
        // base) between them; with a base of 2000 that gives 2400.
        assertEquals(oDD + 2 * (int) (0.1f * oDD), ring.goal_total, 0.5f);

        // the fifth level steps back to the first
        today.edit().putInt(datum + "_aktivita", 4).commit();
        // A fresh start reads level 4, and the tap stores (4 + 1) % 5 = 0.
        start().findViewById(R.id.actual_aktivita).performClick();
        // The default of −1 makes a missing key fail here instead of matching 0.
        assertEquals(0, today.getInt(datum + "_aktivita", -1));
    }

    @Test
    public void storesTodaysIntakeAndBaseGoalForTheOtherScreens() {
        today.edit().putInt(datum + "_count", 3).putFloat("drink_" + datum + "_0", 300)
                .putFloat("drink_" + datum + "_1", -100).putFloat("drink_" + datum + "_2", 200).commit();
        ActualLayout ring = (ActualLayout) start().findViewById(R.id.actualLayout);
        // Only the positive entries count as intake: 300 + 200 = 500.
        assertEquals(500f, sp.getFloat("aktualny_stav", 0), 0f);
        assertEquals(ring.nastavODD(), today.getFloat(datum + "_oDD", 0), 0f);

        // a custom volume in litres is the base goal, in ml
        sp.edit().putBoolean("vlasty_objem", true).putInt("jednotka_objemu", 1).putInt("vlastnyObjemL", 2500).commit();
        start();
        // With the custom-volume flag set, the stored base is the ring's whole goal, expected here
        // as 2500 ml.
        assertEquals(2500f, today.getFloat(datum + "_oDD", 0), 0f);
    }

    @Test
    public void remindersOnByDefaultGetTheirFirstAlarm() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        long before = System.currentTimeMillis();
        start();
        long next = sp.getLong("notifikacia_next", 0);
        // The first alarm is expected one minute after start, so it must lie between before +
        // 60000 and now + 60000.
        assertTrue(next >= before + 60000 && next <= System.currentTimeMillis() + 60000);
        assertEquals(next, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        // one pending already, or reminders off: no new alarm
        shadowOf(alarms).getScheduledAlarms().clear();
        // notifikacia_next now lies in the future, so this start schedules nothing.
        start();
        // The pending time is reset to 0, so only the switched-off flag can keep this start from
        // scheduling an alarm.
        sp.edit().putBoolean("notification_enable", false).putLong("notifikacia_next", 0).commit();
        start();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
