package com.selnobex.drinkwaterreminder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The main screen: today's intake ring against the goal expected by now. It logs drinks and water
 * lost (stored negative), and sets today's activity level and temperature. It is the writer of
 * what the other screens read: today's intake "aktualny_stav", and today's base goal, activity and
 * temperature in "pref_daily_report".
 */
public class ActualActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    SharedPreferences sp;
    SharedPreferences today_preferences;
    String datum;
    EditText edit_mnozstvo;

    /**
     * 0 = ml, 1 = l, 2 = oz at 29.58 ml, as everywhere in the app.
     */
    int m_jednotka_objemu = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences("pref_vseobecne", Context.MODE_PRIVATE);
        today_preferences = getSharedPreferences("pref_daily_report", Context.MODE_PRIVATE);
        // The same key date as ActualLayout, ChartActivity and TodayReportActivity use
        SimpleDateFormat df = new SimpleDateFormat("ddMMMyyyy");
        datum = df.format(Calendar.getInstance().getTime());
        m_jednotka_objemu = sp.getInt("jednotka_objemu", m_jednotka_objemu);

        // ActualLayout reads today's intake when it is built, so it is summed before the layout.
        float aktualny_stav = 0;
        int count = today_preferences.getInt(datum + "_count", 0);
        for (int i = 0; i < count; i++) {
            float drink = today_preferences.getFloat("drink_" + datum + "_" + i, 0);
            if (drink > 0) {
                aktualny_stav += drink;
            }
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat("aktualny_stav", aktualny_stav);
        editor.commit();

        setContentView(R.layout.activity_actual_main);
        ActualLayout actualLayout = (ActualLayout) findViewById(R.id.actualLayout);
        // Today's base goal in ml for the weekly report. With a custom volume the ring's whole
        // goal is that volume, already converted to ml.
        float oDD = actualLayout.nastavODD();
        if (sp.getBoolean("vlasty_objem", false)) {
            oDD = actualLayout.goal_total;
        }
        SharedPreferences.Editor td_editor = today_preferences.edit();
        td_editor.putFloat(datum + "_oDD", oDD);
        td_editor.commit();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setBackgroundColor(Color.WHITE);
        navigationView.setNavigationItemSelectedListener(this);

        TextView text_jednotka = (TextView) findViewById(R.id.actual_jednotka);
        text_jednotka.setText(getResources().getStringArray(R.array.jednotky_objemu)[m_jednotka_objemu]);
        edit_mnozstvo = (EditText) findViewById(R.id.actual_mnozstvo);

        findViewById(R.id.actual_tlac_pit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pridajDrink(1);
            }
        });
        findViewById(R.id.actual_tlac_strata).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // water lost is stored negative
                pridajDrink(-1);
            }
        });

        // Unset days read as activity 0 and temperature 2, as in ActualLayout
        nastavDennyRiadok(R.id.actual_aktivita, R.id.actual_aktivita_volba, R.array.actual_aktivita_nazvy, "_aktivita", 0);
        nastavDennyRiadok(R.id.actual_teplota, R.id.actual_teplota_volba, R.array.actual_teplota_nazvy, "_teplota", 2);

        LinearLayout tlac_dnes = (LinearLayout) findViewById(R.id.actual_dnes);
        tlac_dnes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActualActivity.this, TodayReportActivity.class));
            }
        });

        // Reminders are on by default, but only the reminder screen's switch sets the first
        // alarm. With none pending, it is set here.
        if (sp.getBoolean("notification_enable", true)
                && sp.getLong("notifikacia_next", 0) < System.currentTimeMillis()) {
            NotificationActivity.nastavPrvyAlarm(this);
        }
    }

    /**
     * Adds the amount in the field, in the chosen unit, as today's next entry in ml: positive for a
     * drink, negative for water lost. An empty or zero amount adds nothing.
     */
    private void pridajDrink(int znamienko) {
        float ml = 0;
        try {
            ml = Float.parseFloat(edit_mnozstvo.getText().toString());
        } catch (NumberFormatException ignored) {
        }
        if (m_jednotka_objemu == 1) {
            ml = ml * 1000;
        }
        if (m_jednotka_objemu == 2) {
            ml = ml * 29.58f;
        }
        if (ml > 0) {
            int count = today_preferences.getInt(datum + "_count", 0);
            SharedPreferences.Editor editor = today_preferences.edit();
            editor.putFloat("drink_" + datum + "_" + count, znamienko * ml);
            editor.putLong("time_" + datum + "_" + count, System.currentTimeMillis());
            editor.putInt(datum + "_count", count + 1);
            editor.commit();
            obnov();
        }
    }

    /**
     * Shows today's level (0..4) stored under kluc, named from the array nazvy; a tap on the row
     * stores the next level, after the last the first.
     */
    private void nastavDennyRiadok(int riadok, int volba, int nazvy, final String kluc, int predvolena) {
        final int hodnota = today_preferences.getInt(datum + kluc, predvolena);
        TextView text = (TextView) findViewById(volba);
        text.setText(getResources().getStringArray(nazvy)[hodnota]);
        findViewById(riadok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = today_preferences.edit();
                editor.putInt(datum + kluc, (hodnota + 1) % 5);
                editor.commit();
                obnov();
            }
        });
    }

    /**
     * The ring reads the preferences when it is built, so the screen starts itself again.
     */
    private void obnov() {
        Intent intent = new Intent(this, ActualActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The other screens open on top of this one, and come back to it with CLEAR_TOP.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        item.setCheckable(false);
        Class<?> obrazovka = null;
        if (id == R.id.nav_report) {
            obrazovka = ChartActivity.class;
        } else if (id == R.id.nav_goal) {
            obrazovka = GoalActivity.class;
        } else if (id == R.id.nav_notification) {
            obrazovka = NotificationActivity.class;
        } else if (id == R.id.nav_about_app) {
            obrazovka = AboutActivity.class;
        } else if (id == R.id.nav_settings) {
            obrazovka = ASettingsActivity.class;
        }
        // nav_actual: already on this screen
        if (obrazovka != null) {
            startActivity(new Intent(this, obrazovka));
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
