/*
 * Shows the drink reminder when its alarm broadcast arrives and schedules the next one, so each
 * delivery sets up the following alarm in a chain. onReceive reads every setting from the
 * "pref_vseobecne" preferences and posts notification 1 with the chosen LED, sound and vibration.
 * It then works out the next time from the interval table and the end of today's window. That time
 * is written to "notifikacia_next" and handed to AlarmManager as a broadcast back to this
 * receiver. When notifications are turned off, the shown notification is cancelled and no further
 * alarm is set here.
 */
package com.selnobex.drinkwaterreminder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.Calendar;

public class NotificationReceiver extends WakefulBroadcastReceiver {
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        SharedPreferences sp = context.getSharedPreferences("pref_vseobecne", Context.MODE_PRIVATE);
        boolean m_enable = sp.getBoolean("notification_enable", true);
        // on by default, as the reminder screen shows them
        boolean m_sound_ONOFF = sp.getBoolean("sound_ONOFF", true);
        boolean m_led_ONOFF = sp.getBoolean("led_ONOFF", true);
        boolean m_vibration_ONOFF = sp.getBoolean("vibration_ONOFF", true);
        // Index into s_interval, not minutes; the default 5 selects 80 minutes.
        int m_interval = sp.getInt("notifikacia_interval", 5);
        int m_soundID = sp.getInt("notifikacia_sound_ID", 0);
        // Hour and minute used for the first reminder of the next day; the two values after them
        // give the end of today's window.
        int m_hodinaOD = sp.getInt("notifikacia_hodina_OD", 6);
        int m_minutaOD = sp.getInt("notifikacia_minuta_OD", 30);
        int m_hodinaDO = sp.getInt("notifikacia_hodina_DO", 21);
        int m_minutaDO = sp.getInt("notifikacia_minuta_DO", 30);
        // Maps interval index 0 to 9 onto 30 to 120 minutes in steps of 10, so index i gives 30 +
        // 10 * i minutes; for example, index 3 gives 60.
        int[] s_interval = new int[10];
        s_interval[0] = 30;
        s_interval[1] = 40;
        s_interval[2] = 50;
        s_interval[3] = 60;
        s_interval[4] = 70;
        s_interval[5] = 80;
        s_interval[6] = 90;
        s_interval[7] = 100;
        s_interval[8] = 110;
        s_interval[9] = 120;

        if (m_enable) {
            Intent in = new Intent(context, ActualActivity.class);
            PendingIntent pIn = PendingIntent.getActivity(context, 0, in, 0);
            Notification notification = new Notification.Builder(context)
                    .setTicker(context.getResources().getString(R.string.app_name))
                    .setContentTitle(context.getResources().getString(R.string.notification_main))
                    .setContentText(context.getResources().getString(R.string.notification_text))
                    .setSmallIcon(R.mipmap.notification)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setContentIntent(pIn).getNotification();
            // Auto-cancel removes the notification once it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // LED settings go on the notification itself: red, on for 1 s and off for 10 s, taking
            // effect when it is posted below.
            if (m_led_ONOFF) {
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                notification.ledARGB = Color.RED;
                notification.ledOffMS = 10000;
                notification.ledOnMS = 1000;
            }

            // Sound and vibration are played directly rather than through the notification, so
            // they start before it is posted.
            if (m_sound_ONOFF) {
                playSound(m_soundID, context);
            }

            if (m_vibration_ONOFF) {
                Vibrator v = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                // No delay, then 200 ms of vibration; repeat index -1 plays the pattern once.
                long[] pattern = {0, 200};
                v.vibrate(pattern, -1);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Fixed id 1, so each reminder replaces the previous one and the disabled branch can
            // cancel it by the same id.
            notificationManager.notify(1, notification);

            Intent alarm = new Intent(context, NotificationReceiver.class);
            // Same component and request code every time, so the system matches the earlier
            // PendingIntent and the new alarm replaces any pending one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, alarm, 0);

            Calendar cal = Calendar.getInstance();
            // Candidate next time: now plus the interval, computed on the calendar.
            cal.add(Calendar.MINUTE, s_interval[m_interval]);
            long time1 = cal.getTimeInMillis();

            // End of today's window: today's date with hour and minute replaced, while seconds and
            // milliseconds stay those of now.
            cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, m_hodinaDO);
            cal.set(Calendar.MINUTE, m_minutaDO);
            long time2 = cal.getTimeInMillis();

            // Next reminder would fall after the end of the day window: schedule for tomorrow's start time
            if (time1 > time2) {
                cal = Calendar.getInstance();
                // Example with the defaults: at 21:00 with index 3 the candidate 22:00 passes
                // 21:30, so the alarm moves to 6:30 on the next day.
                cal.add(Calendar.DATE, 1);
                cal.set(Calendar.HOUR_OF_DAY, m_hodinaOD);
                cal.set(Calendar.MINUTE, m_minutaOD);

                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                long time = cal.getTimeInMillis();
                SharedPreferences.Editor editor = sp.edit();
                // Records the scheduled time before the alarm is set; commit writes it
                // synchronously.
                editor.putLong("notifikacia_next", time);
                editor.commit();
                // From API 23 the alarm may fire during Doze; from API 19 setExact is needed
                // because plain set became inexact there; older versions use set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                }
            } else {
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The same interval counted from now in milliseconds; at most 120 * 60000 =
                // 7,200,000, well within int range before widening to long.
                long time = System.currentTimeMillis() + s_interval[m_interval] * 60 * 1000;
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong("notifikacia_next", time);
                editor.commit();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                }
            }
        } else {
            // Disabled: clear any shown reminder; no alarm is set on this path.
            NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1);
        }
    }

    /**
     * Maps the stored sound index to a raw resource; the order is not sequential (1 picks water3,
     * 2 picks water2) and any unknown index falls back to water1.
     */
    private void playSound(int index, Context context) {
        int sound = 0;
        switch (index) {
            case 0:
                sound = R.raw.water1;
                break;
            case 1:
                sound = R.raw.water3;
                break;
            case 2:
                sound = R.raw.water2;
                break;
            case 3:
                sound = R.raw.water4;
                break;
            default:
                sound = R.raw.water1;
                break;
        }
        // create returns a player that is already prepared, so start can follow at once.
        MediaPlayer mp = MediaPlayer.create(context, sound);
        // released once played, so that no player is left behind
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
    }
}
