/*
 * Shows and edits the water-reminder settings. Each setting row is a LinearLayout. Its click
 * handler either flips a boolean or opens a NumberPicker dialog, writes the result to the
 * "pref_vseobecne" SharedPreferences file, and then calls setMenu. setMenu reloads every field
 * from that file through getAllPreferences and redraws icons, colours, visibility and summary
 * texts, so the stored preferences, not the fields, decide what is shown. Turning reminders on
 * schedules a broadcast to NotificationReceiver one minute ahead through the static
 * nastavPrvyAlarm. Turning them off removes notification id 1. The screen also holds an ad banner,
 * a collapsing toolbar and a navigation drawer that leads to the app's other activities.
 */
package com.selnobex.drinkwaterreminder;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The activity is its own drawer listener, so onNavigationItemSelected receives clicks from the
 * NavigationView registered in onCreate.
 */
public class NotificationActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Base context captured in onCreate. The enable handler uses it to reach the preferences file,
     * the alarm scheduler and the notification service.
     */
    Context context;
    /**
     * The one preferences file that every handler writes and getAllPreferences reads back.
     * nastavPrvyAlarm and showFirstRunDialog open the same file by name.
     */
    SharedPreferences sp_vseobecne;

    /**
     * Clickable setting rows, looked up once in onCreate. setMenu later ties the clickability of
     * the sound, LED and vibration rows to m_enable.
     */
    LinearLayout tlac_sound, tlac_led, tlac_vibration, tlac_enable, tlac_cas_od, tlac_cas_do, tlac_interval, tlac_notifikacie_po, tlac_notifikacie_odklad, tlac_sound_file;

    /**
     * Only a placeholder until setMenu loads the stored flag. getAllPreferences reads
     * "first_notification" with a literal true default rather than this field.
     */
    boolean m_first_notification=true;
    /**
     * The initial values of these toggles also serve as defaults in getAllPreferences, so a key
     * that was never saved keeps them.
     */
    boolean m_sound_ONOFF=true;
    boolean m_led_ONOFF=true;
    boolean m_vibration_ONOFF=true;
    boolean m_enable=true;

    /**
     * Default reminder window is 6:30 to 21:30. These values apply whenever the matching keys are
     * absent from preferences.
     */
    int m_hodinaOD=6;
    int m_minutaOD=30;
    int m_hodinaDO=21;
    int m_minutaDO=30;
    /**
     * An index into s_interval, not a minute count. The default 5 selects "80", so the summary
     * reads 80 minutes.
     */
    int m_interval=5;
    /**
     * Labels for the interval picker and the summary line. The picker returns the position of a
     * label, never the number itself.
     */
    String[] s_interval={"30","40","50","60","70","80","90","100","110","120"};
    boolean m_notifikacie_po=true;
    boolean m_notifikacie_odklad=true;
    /**
     * Index of the chosen sound. It is shown through notification_sound_text and stored under
     * "notifikacia_sound_ID".
     */
    int m_soundID=0;
    /**
     * Labels indexed by m_soundID. The sound dialog's picker spans indices 0 to 3, so it offers
     * the first four labels.
     */
    String[] notification_sound_text={"water drop","small drop","water bubble","underwater bubble","df"};

    /**
     * Epoch milliseconds of the next scheduled reminder, read from "notifikacia_next" and
     * formatted as time and date in setMenu.
     */
    long m_notification_next;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this.getBaseContext();
        // The preferences file is opened before any view exists. Every click handler and setMenu
        // depend on it.
        sp_vseobecne=context.getSharedPreferences("pref_vseobecne", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_notification_main);

        // Initialises the mobile ads SDK with the app id, then requests a banner for the adView in
        // the layout.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout)findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setTitle(getResources().getString(R.string.activity_notification_label));
        // A transparent expanded-title colour means the title text appears only once the toolbar
        // collapses.
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation icon to the drawer. syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setBackgroundColor(Color.WHITE);
        navigationView.setNavigationItemSelectedListener(this);

        // Each toggle row follows one pattern: invert the field, commit it under its key, then
        // call setMenu, which reads the value back from the file and redraws. Because of that
        // re-read, the key written here must match the one in getAllPreferences.
        tlac_sound=(LinearLayout)findViewById(R.id.notification_sound_onoff);
        tlac_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_sound_ONOFF=!m_sound_ONOFF;
                SharedPreferences.Editor editor=sp_vseobecne.edit();
                editor.putBoolean("sound_ONOFF",m_sound_ONOFF);
                editor.commit();
                setMenu();
            }
        });

        tlac_led=(LinearLayout)findViewById(R.id.notification_led_onoff);
        tlac_led.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_led_ONOFF=!m_led_ONOFF;
                SharedPreferences.Editor editor=sp_vseobecne.edit();
                editor.putBoolean("led_ONOFF",m_led_ONOFF);
                editor.commit();
                setMenu();
            }
        });

        tlac_vibration=(LinearLayout)findViewById(R.id.notification_vibrate_onoff);
        tlac_vibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_vibration_ONOFF=!m_vibration_ONOFF;
                SharedPreferences.Editor editor=sp_vseobecne.edit();
                editor.putBoolean("vibration_ONOFF",m_vibration_ONOFF);
                editor.commit();
                setMenu();
            }
        });

        tlac_enable=(LinearLayout)findViewById(R.id.notification_povolenie);
        tlac_enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The flag is stored before acting on it, so setMenu afterwards shows the same
                // state the preferences hold.
                m_enable=!m_enable;
                SharedPreferences.Editor editor=sp_vseobecne.edit();
                editor.putBoolean("notification_enable",m_enable);
                editor.commit();
                if(m_enable){
                    // Enabling starts the reminder chain. The first alarm fires one minute later,
                    // and the time of that alarm becomes the "next" value shown.
                    nastavPrvyAlarm(context);
                }
                else{
                    // Disabling clears any posted notification with id 1 from the status bar.
                    NotificationManager mNotificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.cancel(1);
                }

                setMenu();
            }
        });

        // The start time, end time and interval rows open dialogs. Those dialogs write preferences
        // only when OK is pressed.
        tlac_cas_od=(LinearLayout) findViewById(R.id.notification_cas_od);
        tlac_cas_od.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCasOdDialog();
            }
        });

        tlac_cas_do=(LinearLayout) findViewById(R.id.notification_cas_do);
        tlac_cas_do.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCasDoDialog();
            }
        });

        tlac_interval=(LinearLayout) findViewById(R.id.notification_interval);
        tlac_interval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIntervalDialog();
            }
        });




        // Flips the flag stored under "notifikacia_po" and refreshes the summary text through
        // setMenu.
        tlac_notifikacie_po=(LinearLayout) findViewById(R.id.notification_podosiahnuti);
        tlac_notifikacie_po.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_notifikacie_po=!m_notifikacie_po;
                SharedPreferences.Editor editor=sp_vseobecne.edit();
                editor.putBoolean("notifikacia_po",m_notifikacie_po);
                editor.commit();
                setMenu();
            }
        });

        // Flips the flag stored under "notifikacia_odklad" and refreshes the summary text through
        // setMenu.
        tlac_notifikacie_odklad=(LinearLayout) findViewById(R.id.notification_odklad);
        tlac_notifikacie_odklad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_notifikacie_odklad=!m_notifikacie_odklad;
                SharedPreferences.Editor editor=sp_vseobecne.edit();
                editor.putBoolean("notifikacia_odklad",m_notifikacie_odklad);
                editor.commit();
                setMenu();
            }
        });

        tlac_sound_file=(LinearLayout) findViewById(R.id.notification_sound_file);
        tlac_sound_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoundDialog();
            }
        });





        // setMenu has to run before the check below. It loads "first_notification" into
        // m_first_notification. Before that call the field still holds true, and the intro dialog
        // would open on every launch.
        setMenu();
        if (m_first_notification) {
            showFirstRunDialog();
        }
    }

    /**
     * Sets the first reminder; each reminder then sets the next one (NotificationReceiver).
     */
    static void nastavPrvyAlarm(Context context) {
        // The next reminder time is written to this file, so the settings screen can show it
        // later.
        SharedPreferences.Editor editor = context.getSharedPreferences("pref_vseobecne", Context.MODE_PRIVATE).edit();
        Intent alarm = new Intent(context, NotificationReceiver.class);
        // The fixed request code 1 and zero flags give the same PendingIntent identity on every
        // call. AlarmManager replaces an alarm set with an equal PendingIntent, so repeated
        // enabling leaves a single pending first alarm.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, alarm, 0);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // first reminder one minute from now
        long time=System.currentTimeMillis()+60000;
        // The time is saved before scheduling. For example, enabling at 14:05:30 stores 14:06:30,
        // and setMenu shows "14:06".
        editor.putLong("notifikacia_next",time);
        editor.commit();
        // On API 23 and up the alarm stays exact and may fire during Doze idle. From API 19
        // setExact is needed for exactness. Below 19, plain set is used.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
        else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarms.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
        else {
            alarms.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    /**
     * Shows the one-time introduction dialog. Pressing the OK area and cancelling with back or an
     * outside touch both store "first_notification" as false, so either way it is not shown again.
     * dismiss() does not trigger the cancel listener, which is why each path writes the flag
     * itself.
     */
    private void showFirstRunDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.first_run_notification_layout);
        dialog.show();
        LinearLayout ok_button=(LinearLayout) dialog.findViewById(R.id.linearLayout_first_notification);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sp=getSharedPreferences("pref_vseobecne", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=sp.edit();
                editor.putBoolean("first_notification",false);
                editor.commit();
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SharedPreferences sp=getSharedPreferences("pref_vseobecne", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=sp.edit();
                editor.putBoolean("first_notification",false);
                editor.commit();
                dialog.dismiss();
            }
        });

    }


    /**
     * The picker starts at the saved sound index. The play icon previews whatever index the picker
     * currently holds, and only OK stores it.
     */
    private void showSoundDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notification_sound);
        dialog.show();
        final NumberPicker picker_sound=(NumberPicker)dialog.findViewById(R.id.numberPicker_dialog_sound);
        picker_sound.setMinValue(0);
        picker_sound.setMaxValue(3);
        picker_sound.setValue(m_soundID);
        picker_sound.setDisplayedValues(notification_sound_text);

        ImageView tlac_sound=(ImageView) dialog.findViewById(R.id.notification_dialog_sound_play);

        tlac_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int sound;
                // Picker position to raw resource: 0 plays water1, 1 plays water3, 2 plays water2
                // and 3 plays water4. The default branch falls back to water1.
                switch (picker_sound.getValue()){
                    case 0: sound=R.raw.water1;break;
                    case 1: sound=R.raw.water3;break;
                    case 2: sound=R.raw.water2;break;
                    case 3: sound=R.raw.water4;break;
                    default: sound=R.raw.water1;break;
                }
            // MediaPlayer.create returns a player that is already prepared, so start can follow
            // directly. Each tap creates a separate player.
            MediaPlayer mp= MediaPlayer.create(getBaseContext(), sound);
                // released once played, so that no player is left behind
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        player.release();
                    }
                });
                mp.start();
            }
        });

        TextView tlac_cancel=(TextView)dialog.findViewById(R.id.notification_dialog_sound_cancel);
        tlac_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without writing anything, so changes made in the picker
                // are dropped.
                dialog.cancel();
            }
        });




        TextView tlac_ok=(TextView)dialog.findViewById(R.id.notification_dialog_sound_ok);
        tlac_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor=sp_vseobecne.edit();
                // What gets stored is the picker position, which is the same index setMenu uses to
                // pick the label.
                m_soundID=picker_sound.getValue();
                editor.putInt("notifikacia_sound_ID",m_soundID);
                editor.commit();
                dialog.dismiss();
                setMenu();
            }
        });

    }

    /**
     * The interval dialog shows the s_interval labels but works in indices. The maximum is
     * s_interval.length - 1, which is 9, so every label is reachable.
     */
    private void showIntervalDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notification_interval);
        dialog.show();

        TextView dialogTytle=(TextView)dialog.findViewById(R.id.notification_dialog_interval_title);
        dialogTytle.setText(R.string.notification_dialog_interval_title);
        TextView dialogSubtitle=(TextView)dialog.findViewById(R.id.notification_dialog_interval_subtile);
        dialogSubtitle.setText(R.string.notification_dialog_interval_subtitle);

       final NumberPicker picker_interval=(NumberPicker)dialog.findViewById(R.id.numberPicker_dialog_interval_minut);
        picker_interval.setMinValue(0);
        picker_interval.setMaxValue(s_interval.length-1);
        // The picker is seeded with the stored index. A stored value outside 0 to 9 would fall
        // outside the picker's range.
        picker_interval.setValue(m_interval);
        picker_interval.setDisplayedValues(s_interval);


        TextView tlac_cancel=(TextView)dialog.findViewById(R.id.notification_dialog_interval_cancel);
        tlac_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        TextView tlac_ok=(TextView)dialog.findViewById(R.id.notification_dialog_interval_ok);
        tlac_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the index, not minutes. Choosing "60" saves 3.
                m_interval=picker_interval.getValue();
                SharedPreferences.Editor editor=sp_vseobecne.edit();
                editor.putInt("notifikacia_interval",m_interval);
                editor.commit();
                dialog.dismiss();
                setMenu();
            }
        });
    }

    /**
     * Edits the start of the reminder window. The hour spans 0 to 23 and the minute 0 to 59, and
     * both are seeded from the current fields.
     */
    private void showCasOdDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notification_time);
        dialog.show();

        TextView dialogTitle=(TextView)dialog.findViewById(R.id.notification_dialog_cas_title);
        dialogTitle.setText(R.string.notification_dialog_cas_tytle_text);

        TextView dialogSubtitle=(TextView)dialog.findViewById(R.id.notification_dialog_cas_subtile);
        dialogSubtitle.setText(R.string.notification_dialog_cas_subtile_morning);

        final NumberPicker picker_hodina=(NumberPicker)dialog.findViewById(R.id.numberPicker_dialog_cas_hodina);
        picker_hodina.setMaxValue(23);
        picker_hodina.setMinValue(0);
        picker_hodina.setValue(m_hodinaOD);

        final NumberPicker picker_miuta=(NumberPicker)dialog.findViewById(R.id.numberPicker__dialog_cas_minuta);
        picker_miuta.setMinValue(0);
        picker_miuta.setMaxValue(59);
        picker_miuta.setValue(m_minutaOD);

        TextView tlac_cancel=(TextView)dialog.findViewById(R.id.notification_dialog_cas_cancel);
        tlac_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        TextView tlac_ok=(TextView)dialog.findViewById(R.id.notification_dialog_cas_ok);
        tlac_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor=sp_vseobecne.edit();

                // Hour and minute are taken together and committed in one editor, so both keys
                // change at once.
                m_hodinaOD=picker_hodina.getValue();
                m_minutaOD=picker_miuta.getValue();
                editor.putInt("notifikacia_hodina_OD",m_hodinaOD);
                editor.putInt("notifikacia_minuta_OD",m_minutaOD);
                editor.commit();
                dialog.dismiss();
                setMenu();
            }
        });

    }

    /**
     * Uses the same layout as the start-time dialog. Only the subtitle string and the fields and
     * keys for the end of the window differ.
     */
    private void showCasDoDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notification_time);
        dialog.show();

        final NumberPicker picker_hodina=(NumberPicker)dialog.findViewById(R.id.numberPicker_dialog_cas_hodina);
        picker_hodina.setMaxValue(23);
        picker_hodina.setMinValue(0);
        picker_hodina.setValue(m_hodinaDO);

        final NumberPicker picker_miuta=(NumberPicker)dialog.findViewById(R.id.numberPicker__dialog_cas_minuta);
        picker_miuta.setMinValue(0);
        picker_miuta.setMaxValue(59);
        picker_miuta.setValue(m_minutaDO);

        TextView dialogTitle=(TextView)dialog.findViewById(R.id.notification_dialog_cas_title);
        dialogTitle.setText(R.string.notification_dialog_cas_tytle_text);
        TextView dialogSubtitle=(TextView)dialog.findViewById(R.id.notification_dialog_cas_subtile);
        dialogSubtitle.setText(R.string.notification_dialog_cas_subtile_evening);


        TextView tlac_cancel=(TextView)dialog.findViewById(R.id.notification_dialog_cas_cancel);
        tlac_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        TextView tlac_ok=(TextView)dialog.findViewById(R.id.notification_dialog_cas_ok);
        tlac_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor=sp_vseobecne.edit();

                // Hour and minute are committed together under the "_DO" keys that
                // getAllPreferences reads.
                m_hodinaDO=picker_hodina.getValue();
                m_minutaDO=picker_miuta.getValue();
                editor.putInt("notifikacia_hodina_DO",m_hodinaDO);
                editor.putInt("notifikacia_minuta_DO",m_minutaDO);
                editor.commit();
                dialog.dismiss();
                setMenu();
            }
        });

    }



    /**
     * Reloads all settings. Each read passes the field's current value as its default, so a
     * missing key keeps the declared initial value. The exceptions are "first_notification", which
     * defaults to true, and "notifikacia_next", which defaults to the current time.
     */
    private void getAllPreferences(){
        m_first_notification=sp_vseobecne.getBoolean("first_notification",true);
        m_enable=sp_vseobecne.getBoolean("notification_enable",m_enable);
        m_sound_ONOFF=sp_vseobecne.getBoolean("sound_ONOFF",m_sound_ONOFF);
        m_led_ONOFF=sp_vseobecne.getBoolean("led_ONOFF",m_led_ONOFF);
        m_vibration_ONOFF=sp_vseobecne.getBoolean("vibration_ONOFF",m_vibration_ONOFF);

        m_hodinaOD=sp_vseobecne.getInt("notifikacia_hodina_OD",m_hodinaOD);
        m_minutaOD=sp_vseobecne.getInt("notifikacia_minuta_OD",m_minutaOD);
        m_hodinaDO=sp_vseobecne.getInt("notifikacia_hodina_DO",m_hodinaDO);
        m_minutaDO=sp_vseobecne.getInt("notifikacia_minuta_DO",m_minutaDO);

        m_interval=sp_vseobecne.getInt("notifikacia_interval",m_interval);
        m_notifikacie_po=sp_vseobecne.getBoolean("notifikacia_po",m_notifikacie_po);
        m_notifikacie_odklad=sp_vseobecne.getBoolean("notifikacia_odklad",m_notifikacie_odklad);
        m_soundID=sp_vseobecne.getInt("notifikacia_sound_ID",m_soundID);
        // If no reminder was ever scheduled, the screen shows the current moment as the next
        // reminder.
        m_notification_next=sp_vseobecne.getLong("notifikacia_next", Calendar.getInstance().getTimeInMillis());

    }

    /**
     * Refreshes the whole screen from preferences. Every handler calls it after a change, which
     * keeps the display and the stored values in step.
     */
    private void setMenu(){
        getAllPreferences();


        ImageView imageSound=(ImageView)findViewById(R.id.notification_soundImage);
        TextView textSound=(TextView)findViewById(R.id.notification_soundText);
        // Uses the non-short-circuit & on two booleans, which gives the same result as &&. The
        // icon shows as off whenever reminders are disabled, even if sound itself is on.
        if(m_sound_ONOFF & m_enable) {
            imageSound.setImageResource(R.mipmap.sound_on);
            textSound.setTextColor(Color.BLACK);
        }
        else {
            imageSound.setImageResource(R.mipmap.sound_off);
            // Light grey, opaque ARGB, marks a feature that is off.
            textSound.setTextColor(0xFFBBBBBB);
        }

        ImageView imageLED=(ImageView)findViewById(R.id.notification_ledImage);
        TextView textLED=(TextView)findViewById(R.id.notification_ledText);
        if(m_led_ONOFF & m_enable) {
            imageLED.setImageResource(R.mipmap.led_on);
            textLED.setTextColor(Color.BLACK);
        }
        else {
            imageLED.setImageResource(R.mipmap.led_off);
            textLED.setTextColor(0xFFBBBBBB);
        }

        ImageView imageVIBRATION=(ImageView)findViewById(R.id.notification_vibrationImage);
        TextView textVIBRATION=(TextView)findViewById(R.id.notification_vibrationText);
        if(m_vibration_ONOFF & m_enable) {
            imageVIBRATION.setImageResource(R.mipmap.vibration_on);
            textVIBRATION.setTextColor(Color.BLACK);
        }
        else {
            imageVIBRATION.setImageResource(R.mipmap.vibration_off);
            textVIBRATION.setTextColor(0xFFBBBBBB);
        }

        TextView textEnable=(TextView)findViewById(R.id.notification_povolenie_stav);
       LinearLayout notification_onoff=(LinearLayout)findViewById(R.id.notification_on_off_buttons);
        LinearLayout notification_casOD=(LinearLayout)findViewById(R.id.notification_cas_od);
        LinearLayout notification_casDO=(LinearLayout)findViewById(R.id.notification_cas_do);
        LinearLayout notification_interval=(LinearLayout)findViewById(R.id.notification_interval);
        LinearLayout notification_podiasiahnuti=(LinearLayout)findViewById(R.id.notification_podosiahnuti);
        LinearLayout notification_soundFILE=(LinearLayout)findViewById(R.id.notification_sound_file);
        LinearLayout notification_Odklad=(LinearLayout)findViewById(R.id.notification_odklad);
        // When reminders are disabled, every dependent row is hidden and only the enable row and
        // its "NIE" text remain.
        if(m_enable) {
            textEnable.setText(getString(R.string.button_ANO));
            notification_onoff.setVisibility(View.VISIBLE);
            notification_casOD.setVisibility(View.VISIBLE);
            notification_casDO.setVisibility(View.VISIBLE);
            notification_interval.setVisibility(View.VISIBLE);
            notification_podiasiahnuti.setVisibility(View.VISIBLE);
            notification_soundFILE.setVisibility(View.VISIBLE);
            notification_Odklad.setVisibility(View.VISIBLE);

        }
        else
        {
            textEnable.setText(getString(R.string.button_NIE));
            notification_onoff.setVisibility(View.GONE);
            notification_casOD.setVisibility(View.GONE);
            notification_casDO.setVisibility(View.GONE);
            notification_interval.setVisibility(View.GONE);
            notification_podiasiahnuti.setVisibility(View.GONE);
            notification_soundFILE.setVisibility(View.GONE);
            notification_Odklad.setVisibility(View.GONE);
        }
        // Makes the sound, LED and vibration rows unresponsive while reminders are disabled.
        tlac_sound.setClickable(m_enable);
        tlac_led.setClickable(m_enable);
        tlac_vibration.setClickable(m_enable);


        TextView textCasOD=(TextView)findViewById(R.id.notification_cas_od_stav);
        String cashod=Integer.toString(m_hodinaOD);
        String casmin=Integer.toString(m_minutaOD);
        // Only the minutes are zero-padded. A start of 6 and 5 shows as "6:05", while hour 0 with
        // minute 30 shows as "0:30".
        if (m_minutaOD<10){
            casmin="0"+Integer.toString(m_minutaOD);
        }
        String cas = cashod + ":" + casmin;
        textCasOD.setText(cas);

        TextView textCasDO=(TextView)findViewById(R.id.notification_cas_do_stav);
        cashod=Integer.toString(m_hodinaDO);
        casmin=Integer.toString(m_minutaDO);

        if (m_minutaDO<10){
            casmin="0"+Integer.toString(m_minutaDO);
        }
        cas = cashod + ":" + casmin;
        textCasDO.setText(cas);


        TextView textInterval=(TextView)findViewById(R.id.notification_interval_stav);
        // Converts the stored index back to a label. For example, index 5 gives "80" followed by
        // the localised minute word.
        String interval=s_interval[m_interval]+" " + getString(R.string.notification_dialog_interval_minute);
        textInterval.setText(interval);


        TextView textNotifikaciePO=(TextView)findViewById(R.id.notification_podosiahnuti_stav);
        if (m_notifikacie_po){
            textNotifikaciePO.setText(getString(R.string.button_ANO));
        }
        else{
            textNotifikaciePO.setText(getString(R.string.button_NIE));
        }
        TextView textNotifikacieODKLAD=(TextView)findViewById(R.id.notification_odklad_stav);
        if (m_notifikacie_odklad){
            textNotifikacieODKLAD.setText(getString(R.string.button_ANO));
        }
        else{
            textNotifikacieODKLAD.setText(getString(R.string.button_NIE));
        }

        TextView sound_text=(TextView)findViewById(R.id.notification_sound_file_volba);
        // Shows the name for the saved sound index using the same array the sound dialog displays.
        sound_text.setText(notification_sound_text[m_soundID]);

            TextView next_not=(TextView)findViewById(R.id.notification_next_not);
        // Shows the next reminder as "HH:mm (d.MMMM)" using the default locale's month name, such
        // as "14:06 (3.<month name>)".
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        String time=df.format(m_notification_next);

        SimpleDateFormat df1 = new SimpleDateFormat("d.MMMM");
        String date=df1.format(m_notification_next);


        next_not.setText(time+" ("+date+")");

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings action is consumed and does nothing else.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Marking the item non-checkable keeps it from staying highlighted in the drawer.
        item.setCheckable(false);

        // The main, report and goal entries start their activity with CLEAR_TOP and then finish
        // this one, so it does not stay in the back stack.
        if (id == R.id.nav_actual) {
            Intent intent=new Intent(this, ActualActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            System.gc();
            this.finish();

        } else if (id == R.id.nav_report) {
            Intent intent=new Intent(this, ChartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            System.gc();
            this.finish();
        } else if (id == R.id.nav_goal) {
            Intent intent=new Intent(this, GoalActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            System.gc();
            this.finish();
        } else if (id == R.id.nav_about_app) {
            // The about screen opens on top, and this activity stays underneath for back
            // navigation.
            Intent intent=new Intent(this, AboutActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_settings) {
            // Settings also uses CLEAR_TOP, but this activity is not finished afterwards.
            Intent intent=new Intent(this, ASettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }

        // The drawer is closed after every selection, including those that also finish the
        // activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the runtime for a garbage collection once the activity is torn down. The runtime
        // may ignore the request.
        System.gc();
    }

}
