/*
 * Builds NotificationActivity fresh for each test and dismisses its first-visit dialog. Each test
 * then clicks switch rows and dialog buttons and checks the stored "pref_vseobecne" values, the
 * row texts and icons, and what reaches Android's notification and alarm services. The helpers
 * read a row's text, the resource an icon was made from, and the dialog a row click opens.
 * Robolectric's shadows of the notification manager, alarm manager and media player let posted
 * notifications, scheduled alarms and played sounds be read back.
 */
package com.selnobex.drinkwaterreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The reminder settings: switches, times, interval, sound and the next reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    Context context;
    SharedPreferences sp;
    NotificationActivity activity;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        sp = context.getSharedPreferences("pref_vseobecne", 0);
        activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // Clicking the dialog's layout is expected to dismiss it and clear first_notification,
        // which the first test checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.linearLayout_first_notification).performClick();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    int image(int id) {
        // Robolectric records the resource id a drawable was created from, which tells the on icon
        // from the off icon.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    Dialog open(int row) {
        activity.findViewById(row).performClick();
        // A row click opens a dialog, and that dialog is the latest one Robolectric has seen.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theSwitchesTurnRemindersAndTheirWaysOnAndOff() {
        assertFalse(sp.getBoolean("first_notification", true));
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        // Each row lists the switch view, the icon view, the icon when on and the icon when off.
        // All three ways start on.
        int[][] switches = {
                {R.id.notification_sound_onoff, R.id.notification_soundImage, R.mipmap.sound_on, R.mipmap.sound_off},
                {R.id.notification_led_onoff, R.id.notification_ledImage, R.mipmap.led_on, R.mipmap.led_off},
                {R.id.notification_vibrate_onoff, R.id.notification_vibrationImage, R.mipmap.vibration_on, R.mipmap.vibration_off},
        };
        for (int[] s : switches) {
            assertEquals(s[2], image(s[1]));
            activity.findViewById(s[0]).performClick();
            assertEquals(s[3], image(s[1]));
        }
        assertFalse(sp.getBoolean("sound_ONOFF", true) || sp.getBoolean("led_ONOFF", true)
                || sp.getBoolean("vibration_ONOFF", true));
        // Sound goes back on here. The off sound icon checked after disabling then reflects
        // reminders being off, not the sound switch.
        activity.findViewById(R.id.notification_sound_onoff).performClick();
        activity.findViewById(R.id.notification_podosiahnuti).performClick();
        activity.findViewById(R.id.notification_odklad).performClick();
        assertFalse(sp.getBoolean("notifikacia_po", true) || sp.getBoolean("notifikacia_odklad", true));
        // With postponing off, its state reads "No".
        assertEquals("No", text(R.id.notification_odklad_stav));

        // off: the posted reminder goes, the rows hide and the sound shows off
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with id 1 is posted by hand so that disabling can be seen to cancel it.
        notifications.notify(1, new Notification());
        activity.findViewById(R.id.notification_povolenie).performClick();
        assertFalse(sp.getBoolean("notification_enable", true));
        assertNull(shadowOf(notifications).getNotification(1));
        // The time rows are hidden while reminders are off.
        assertEquals(View.GONE, activity.findViewById(R.id.notification_cas_od).getVisibility());
        assertEquals(R.mipmap.sound_off, image(R.id.notification_soundImage));

        // on again: the first reminder a minute from now, shown as the next one
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarms are cleared so that the next scheduled alarm is the one enabling sets.
        shadowOf(alarms).getScheduledAlarms().clear();
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.notification_povolenie).performClick();
        long next = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime;
        // The first reminder falls 60000 ms (one minute) after the click, bounded by the clock
        // before and after it.
        assertTrue(next >= before + 60000 && next <= System.currentTimeMillis() + 60000);
        // The same time is stored as the next reminder.
        assertEquals(next, sp.getLong("notifikacia_next", 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notification_cas_od).getVisibility());
        assertEquals(new SimpleDateFormat("HH:mm").format(next) + " (" + new SimpleDateFormat("d.MMMM").format(next) + ")",
                text(R.id.notification_next_not));
    }

    @Test
    public void theDialogsSetTimesIntervalAndSound() {
        Dialog dialog = open(R.id.notification_cas_od);
        ((NumberPicker) dialog.findViewById(R.id.numberPicker_dialog_cas_hodina)).setValue(7);
        ((NumberPicker) dialog.findViewById(R.id.numberPicker__dialog_cas_minuta)).setValue(5);
        dialog.findViewById(R.id.notification_dialog_cas_ok).performClick();
        // Minutes are padded to two digits, hours are not.
        assertEquals("7:05", text(R.id.notification_cas_od_stav));
        assertEquals(7, sp.getInt("notifikacia_hodina_OD", 0));
        dialog = open(R.id.notification_cas_do);
        ((NumberPicker) dialog.findViewById(R.id.numberPicker_dialog_cas_hodina)).setValue(22);
        dialog.findViewById(R.id.notification_dialog_cas_cancel).performClick();
        // Cancel leaves the end time at its default of 21:30.
        assertEquals("21:30", text(R.id.notification_cas_do_stav));
        dialog = open(R.id.notification_cas_do);
        ((NumberPicker) dialog.findViewById(R.id.numberPicker_dialog_cas_hodina)).setValue(22);
        ((NumberPicker) dialog.findViewById(R.id.numberPicker__dialog_cas_minuta)).setValue(0);
        dialog.findViewById(R.id.notification_dialog_cas_ok).performClick();
        assertEquals("22:00", text(R.id.notification_cas_do_stav));
        // A default of -1 proves that 0 itself was stored.
        assertEquals(0, sp.getInt("notifikacia_minuta_DO", -1));

        dialog = open(R.id.notification_interval);
        ((NumberPicker) dialog.findViewById(R.id.numberPicker_dialog_interval_minut)).setValue(2);
        dialog.findViewById(R.id.notification_dialog_interval_ok).performClick();
        // The picker holds an index, not minutes: index 2 is shown as "50 min" and stored as 2.
        assertEquals("50 min", text(R.id.notification_interval_stav));
        assertEquals(2, sp.getInt("notifikacia_interval", 0));

        // the sound is previewed, and kept on OK
        final List<ShadowMediaPlayer> played = new ArrayList<>();
        // ShadowMediaPlayer needs media info before a source can be prepared: here 300 ms long
        // with no preparation delay. The create listener collects the shadow of each player made,
        // to see what was played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
        dialog = open(R.id.notification_sound_file);
        ((NumberPicker) dialog.findViewById(R.id.numberPicker_dialog_sound)).setValue(1);
        dialog.findViewById(R.id.notification_dialog_sound_play).performClick();
        // Index 1 plays the raw resource water3 and is named "small drop".
        assertEquals(R.raw.water3, played.get(0).getSourceResId());
        assertTrue(played.get(0).isReallyPlaying());
        dialog.findViewById(R.id.notification_dialog_sound_ok).performClick();
        // Only OK stores the sound index.
        assertEquals(1, sp.getInt("notifikacia_sound_ID", 0));
        assertEquals("small drop", text(R.id.notification_sound_file_volba));
    }
}
