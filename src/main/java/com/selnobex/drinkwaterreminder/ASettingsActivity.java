/*
 * Lets the user cycle the volume unit through three values, stored as an int under
 * "jednotka_objemu" in the "pref_vseobecne" preferences, and shows the chosen unit's name. Each
 * tap writes the new value at once and records that something changed. On back, a change makes the
 * main screen start again with CLEAR_TOP so that it rereads the unit.
 */
package com.selnobex.drinkwaterreminder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * App-wide settings: the volume unit (0 ml, 1 l, 2 oz) that every screen shows amounts in.
 */
public class ASettingsActivity extends AppCompatActivity {
    /**
     * Copy of the stored unit index. An unset preference reads as this initial 0, and each tap
     * keeps the index in 0..2 by taking it modulo 3.
     */
    private int m_jednotka_objemu = 0;
    private SharedPreferences sp;
    /**
     * Set by any tap and not cleared anywhere in this class; onBackPressed reads it to decide
     * whether the main screen is reopened.
     */
    private boolean bolanejakazmena = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sp = getSharedPreferences("pref_vseobecne", MODE_PRIVATE);
        m_jednotka_objemu = sp.getInt("jednotka_objemu", m_jednotka_objemu);
        LinearLayout tlac_jednotka = (LinearLayout) findViewById(R.id.settings_jednotka);
        tlac_jednotka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ml → l → oz → ml, as on the goal screen
                m_jednotka_objemu = (m_jednotka_objemu + 1) % 3;
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("jednotka_objemu", m_jednotka_objemu);
                // commit writes synchronously, so the new unit is stored before the main screen
                // can be started again.
                editor.commit();
                bolanejakazmena = true;
                setMenu();
            }
        });
        setMenu();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The main screen reads the unit when it is created, so reopen it after a change.
        if (bolanejakazmena) {
            Intent intent = new Intent(this, ActualActivity.class);
            // With CLEAR_TOP and no single-top flag, an existing main screen in the task is
            // finished and created anew, so its onCreate runs and reads the new unit.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    private void setMenu() {
        TextView text_jednotka = (TextView) findViewById(R.id.settings_jednotka_volba);
        // The index picks an entry from the unit-name array; for example, 2 gives the third entry,
        // which the tests expect to be "oz".
        text_jednotka.setText(getResources().getStringArray(R.array.jednotky_objemu)[m_jednotka_objemu]);
    }
}
