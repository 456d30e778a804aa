/*
 * Calls NotificationReceiver.onReceive directly, as an alarm would. It checks the notification
 * posted, the sound, LED and vibration used, and the next alarm stored and scheduled. Before each
 * test the default time zone is moved so that local time is about noon, which fixes where now
 * falls against the reminder window. After each test it is restored, because the default zone is
 * global to the JVM. Shadows of the notification manager, alarm manager, vibrator and media player
 * make each effect readable.
 */
package com.selnobex.drinkwaterreminder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * A reminder firing: the notification as set, and the next alarm inside the window or tomorrow.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
    Context context;
    SharedPreferences sp;
    NotificationManager notifications;
    AlarmManager alarms;
    TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // a time zone in which it is now about noon, so that the window's bounds are known
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is 12 minus the UTC hour. At 15:xx UTC the zone is "GMT-03:00" and local time
        // is 12:xx; at 00:xx UTC it is "GMT+12:00". Offsets run from -11 to +12.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - hour)));
        context = RuntimeEnvironment.getApplication();
        sp = context.getSharedPreferences("pref_vseobecne", 0);
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    void fire() {
        // The intent carries nothing but the receiver class.
        new NotificationReceiver().onReceive(context, new Intent(context, NotificationReceiver.class));
    }

    @Test
    public void aReminderNotifiesAsSetAndSetsTheNextOneInsideTheWindow() {
        final List<ShadowMediaPlayer> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
        // sound, LED and vibration are on by default
        sp.edit().putInt("notifikacia_sound_ID", 2).commit();
        long before = System.currentTimeMillis();
        fire();

        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Time to drink", shadowOf(notification).getContentTitle());
        assertTrue((notification.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
        assertEquals(R.raw.water2, played.get(0).getSourceResId());
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibration runs as a pattern: no delay, then 200 ms.
        assertArrayEquals(new long[]{0, 200}, shadowOf(vibrator).getPattern());

        // the default interval index 5 is 80 minutes
        long next = sp.getLong("notifikacia_next", 0);
        // Bounded by the clock before and after firing, as with the one-minute check in the
        // reminder screen test.
        assertTrue(next >= before + 80 * 60000 && next <= System.currentTimeMillis() + 80 * 60000);
        assertEquals(next, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void pastTheWindowTheNextIsTomorrowsStartAndDisabledCancels() {
        // Ending the window at 0:00 puts noon past its end, and the window starts at 7:15. Sound,
        // LED and vibration are all off.
        sp.edit().putBoolean("sound_ONOFF", false).putBoolean("led_ONOFF", false)
                .putBoolean("vibration_ONOFF", false).putInt("notifikacia_hodina_DO", 0).putInt("notifikacia_minuta_DO", 0)
                .putInt("notifikacia_hodina_OD", 7).putInt("notifikacia_minuta_OD", 15).commit();
        fire();
        // With the LED off, the notification carries no FLAG_SHOW_LIGHTS.
        assertTrue((shadowOf(notifications).getNotification(1).flags & Notification.FLAG_SHOW_LIGHTS) == 0);
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(sp.getLong("notifikacia_next", 0));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Days are compared in the moved zone, so the next reminder is tomorrow at the window's
        // start of 7:15.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), next.get(Calendar.DAY_OF_YEAR));
        assertEquals(7, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, next.get(Calendar.MINUTE));
        assertEquals(next.getTimeInMillis(), shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        // The alarms are cleared so that any fresh alarm would show up.
        shadowOf(alarms).getScheduledAlarms().clear();
        sp.edit().putBoolean("notification_enable", false).commit();
        fire();
        // Firing while disabled removes the notification posted earlier in this test and schedules
        // nothing.
        assertNull(shadowOf(notifications).getNotification(1));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
