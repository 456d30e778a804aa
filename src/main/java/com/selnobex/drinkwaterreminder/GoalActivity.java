/*
 * Screen that collects a user's profile and shows the daily fluid amount derived from it. The
 * profile holds the m_pohlavie flag, birth year, weight with its unit, the m_tehotna and m_koji
 * flags, a volume unit and an optional own volume. Each click handler or dialog writes its one
 * value into the "pref_vseobecne" preferences with commit() and then calls setMenu(). setMenu()
 * reloads every value from that file, decides which rows are visible, and redraws the texts and
 * the toolbar title. The amount comes from nastavODD() in millilitres and is converted to the
 * chosen unit, unless an own volume is set, in which case the stored volume is shown instead.
 */
package com.selnobex.drinkwaterreminder;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Activity that also serves as the navigation drawer's item listener. All its state lives in the
 * m_ fields, which setMenu() refreshes from the preferences before each redraw.
 */
public class GoalActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Clickable rows of the layout. Each one's listener changes one setting and then redraws
     * through setMenu().
     */
    LinearLayout goal_tlac_pohlavie;
    LinearLayout goal_tlac_tehotna;
    LinearLayout goal_tlac_kojaca;

    LinearLayout goal_tlac_rok;
    LinearLayout goal_tlac_vaha;
    LinearLayout goal_tlac_jednotka;

    LinearLayout goal_tlac_vlastnyobjem;

    /**
     * Replaced by the stored "first_goal" value in getAllPreferences(). The first-run dialog
     * therefore opens only while that key is missing or still true.
     */
    boolean m_first_goal = true;
    /**
     * Values 0 or 1. Value 1 shows the m_tehotna and m_koji rows, applies the 0.85 factor for
     * adults and enables the two additions in nastavODD(). The initial values of these fields are
     * only fallbacks for keys missing from the preferences.
     */
    int m_pohlavie = 0;
    int m_rok_narodenia = 1977;
    boolean m_tehotna = false;
    boolean m_koji = false;

    boolean m_vlastnyobjem = false;

    /**
     * 0 means the weight is in kg, 1 means lb. nastavODD() divides by 2.205 to get kg.
     */
    int m_jednotka_hmotnosti = 0;
    float m_hmotnost = 87.4f;

    /**
     * 0 is ml, 1 is l, 2 is oz. The goal_jednotka row steps through them in a cycle.
     */
    int m_jednotka_objemu = 0;
    /**
     * Starts true and is only ever assigned true in this class. onBackPressed() therefore reopens
     * ActualActivity whenever the drawer is closed.
     */
    boolean bolanejakazmena = true;

    /**
     * Own-volume values read from the keys "vlastnyObjemML", "vlastnyObjemL" and "vlastnyObjemOZ".
     * m_vlObjemL is divided by 1000 for display, so 2000 shows as 2.0.
     */
    private int m_vlObjemML = 2000;
    private int m_vlObjemL = 2000;
    private float m_vlObjemOZ = 67f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById call below, or those lookups return
        // null.
        setContentView(R.layout.activity_goal_main);

        goal_tlac_pohlavie = (LinearLayout) findViewById(R.id.goal_pohlavie);
        goal_tlac_pohlavie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between 0 and 1. Any stored value other than 1 becomes 1 on the first
                // click.
                m_pohlavie = (m_pohlavie == 1) ? 0 : 1;

                SharedPreferences sp_pohlavie = getSharedPreferences("pref_vseobecne", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp_pohlavie.edit();
                editor.putInt("pohlavie", m_pohlavie);
                // commit() writes synchronously, so the getAllPreferences() call inside setMenu()
                // already sees the new value.
                editor.commit();
                bolanejakazmena = true;
                // Switching to 1 fades in the two rows that setMenu() is about to make visible.
                // Their alpha starts at 0, so they do not pop in.
                if (m_pohlavie == 1) {
                    LinearLayout layout_tehotna = (LinearLayout) findViewById(R.id.goal_tehotna);
                    LinearLayout layout_kojaca = (LinearLayout) findViewById(R.id.goal_kojaca);

                    ObjectAnimator objectAlphaTehotna = ObjectAnimator.ofFloat(layout_tehotna, "alpha", 0.0f, 1.0f);
                    ObjectAnimator objectAlpha1Kojaca = ObjectAnimator.ofFloat(layout_kojaca, "alpha", 0f, 1f);
                    objectAlphaTehotna.setDuration(1000);
                    objectAlpha1Kojaca.setDuration(1000);

                    objectAlphaTehotna.start();
                    objectAlpha1Kojaca.start();
                }
                setMenu();
            }
        });
        goal_tlac_tehotna = (LinearLayout) findViewById(R.id.goal_tehotna);
        goal_tlac_tehotna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the flag and saves it. nastavODD() adds its extra amount only while
                // m_pohlavie is 1.
                m_tehotna = !m_tehotna;

                SharedPreferences sp = getSharedPreferences("pref_vseobecne", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("tehotna", m_tehotna);
                editor.commit();
                bolanejakazmena = true;
                setMenu();
            }
        });
        goal_tlac_kojaca = (LinearLayout) findViewById(R.id.goal_kojaca);
        goal_tlac_kojaca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_koji = !m_koji;
                SharedPreferences sp = getSharedPreferences("pref_vseobecne", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("koji", m_koji);
                editor.commit();
                bolanejakazmena = true;
                setMenu();
            }
        });
        goal_tlac_rok = (LinearLayout) findViewById(R.id.goal_rok_narodenia);
        goal_tlac_rok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });
        goal_tlac_vaha = (LinearLayout) findViewById(R.id.goal_vaha);
        goal_tlac_vaha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeightDialog();
            }
        });

        goal_tlac_jednotka = (LinearLayout) findViewById(R.id.goal_jednotka);
        goal_tlac_jednotka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances 0 to 1 to 2 and back to 0. An unknown stored value restarts at 0.
                switch (m_jednotka_objemu) {
                    case 0:
                        m_jednotka_objemu = 1;
                        break;
                    case 1:
                        m_jednotka_objemu = 2;
                        break;
                    case 2:
                        m_jednotka_objemu = 0;
                        break;
                    default:
                        m_jednotka_objemu = 0;
                        break;
                }

                // Only the unit is saved. The amount is recomputed and converted in setMenu() on
                // every redraw.
                SharedPreferences sp_jed_objemu = getSharedPreferences("pref_vseobecne", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp_jed_objemu.edit();
                editor.putInt("jednotka_objemu", m_jednotka_objemu);
                editor.commit();
                bolanejakazmena = true;
                setMenu();
            }
        });

        goal_tlac_vlastnyobjem = (LinearLayout) findViewById(R.id.goal_vlastyobjem);
        goal_tlac_vlastnyobjem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an own volume, the row opens AOwnVolumeActivity to enter one. With an
                // own volume, the click turns it off and restores the profile rows.
                if (!m_vlastnyobjem) {
                    bolanejakazmena = true;
                    Intent intent = new Intent(GoalActivity.this, AOwnVolumeActivity.class);
                    startActivity(intent);
                } else {
                    m_vlastnyobjem = false;
                    bolanejakazmena = true;

                    // The flag is stored to false before setMenu() reloads it. Otherwise setMenu()
                    // would hide the rows again.
                    SharedPreferences sp = getSharedPreferences("pref_vseobecne", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("vlasty_objem", m_vlastnyobjem);

                    LinearLayout layout_pohlavie = (LinearLayout) findViewById(R.id.goal_pohlavie);
                    LinearLayout layout_tehotna = (LinearLayout) findViewById(R.id.goal_tehotna);
                    LinearLayout layout_kojaca = (LinearLayout) findViewById(R.id.goal_kojaca);
                    LinearLayout layout_rok = (LinearLayout) findViewById(R.id.goal_rok_narodenia);
                    LinearLayout layout_vaha = (LinearLayout) findViewById(R.id.goal_vaha);

                    // These are the rows setMenu() hides while an own volume is set. They fade in
                    // from alpha 0 as they reappear.
                    ObjectAnimator objectAlphaPohlavie = ObjectAnimator.ofFloat(layout_pohlavie, "alpha", 0.0f, 1.0f);
                    ObjectAnimator objectAlphaTehotna = ObjectAnimator.ofFloat(layout_tehotna, "alpha", 0.0f, 1.0f);
                    ObjectAnimator objectAlpha1Kojaca = ObjectAnimator.ofFloat(layout_kojaca, "alpha", 0f, 1f);
                    ObjectAnimator objectAlphaRok = ObjectAnimator.ofFloat(layout_rok, "alpha", 0.0f, 1.0f);
                    ObjectAnimator objectAlphaVaha = ObjectAnimator.ofFloat(layout_vaha, "alpha", 0.0f, 1.0f);
                    objectAlphaPohlavie.setDuration(1000);
                    objectAlphaTehotna.setDuration(1000);
                    objectAlpha1Kojaca.setDuration(1000);
                    objectAlphaRok.setDuration(1000);
                    objectAlphaVaha.setDuration(1000);

                    objectAlphaPohlavie.start();
                    objectAlphaTehotna.start();
                    objectAlpha1Kojaca.start();

                    objectAlphaRok.start();
                    objectAlphaVaha.start();
                    // Must run before setMenu(), because setMenu() reads the flag back from the
                    // preferences.
                    editor.commit();
                    setMenu();
                }
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        // This label is soon replaced: setMenu() at the end of onCreate sets the title to the
        // amount string.
        collapsingToolbarLayout.setTitle(getResources().getString(R.string.activity_goal_label));
        // A transparent expanded title means the text is only visible once the toolbar collapses.
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's home button to the drawer. syncState() makes its icon
        // match the drawer's open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setBackgroundColor(Color.WHITE);
        navigationView.setNavigationItemSelectedListener(this);

        // Loads every preference before the check below, so m_first_goal holds the stored value
        // rather than the field default.
        setMenu();

        if (m_first_goal) showFirstRunDialog();

        // Initialises the mobile ads SDK with the app id and loads a banner request into adView.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Each read passes the field's current value as its default. A missing key leaves that field
     * unchanged, while "first_goal" falls back to true. The keys must match the ones the handlers
     * write, including the spelling "vlasty_objem".
     */
    private void getAllPreferences() {
        SharedPreferences sp = getSharedPreferences("pref_vseobecne", Context.MODE_PRIVATE);
        m_first_goal = sp.getBoolean("first_goal", true);
        m_pohlavie = sp.getInt("pohlavie", m_pohlavie);
        m_tehotna = sp.getBoolean("tehotna", m_tehotna);
        m_koji = sp.getBoolean("koji", m_koji);
        m_rok_narodenia = sp.getInt("rok_narodenia", m_rok_narodenia);
        m_jednotka_hmotnosti = sp.getInt("jednotka_hmotnosti", m_jednotka_hmotnosti);
        m_hmotnost = sp.getFloat("hmotnost", m_hmotnost);
        m_jednotka_objemu = sp.getInt("jednotka_objemu", m_jednotka_objemu);
        m_vlastnyobjem = sp.getBoolean("vlasty_objem", m_vlastnyobjem);
        m_vlObjemML = sp.getInt("vlastnyObjemML", m_vlObjemML);
        m_vlObjemL = sp.getInt("vlastnyObjemL", m_vlObjemL);
        m_vlObjemOZ = sp.getFloat("vlastnyObjemOZ", m_vlObjemOZ);
    }

    /**
     * Redraws the whole screen from the stored preferences. It is called after each change and
     * once from onCreate.
     */
    private void setMenu() {
        getAllPreferences();

        TextView text_pohlavie = (TextView) findViewById(R.id.goal_pohlavie_volba);
        ImageView image_pohlavie = (ImageView) findViewById(R.id.image_pohlavie);
        // First pass sets the rows from m_pohlavie alone. The m_vlastnyobjem pass below runs
        // afterwards and overrides it, so with an own volume even these rows end up hidden.
        if (m_pohlavie == 1) {
            text_pohlavie.setText(R.string.goal_pohlavie_zena);
            image_pohlavie.setImageResource(R.drawable.character_female);
            LinearLayout layout_tehotna = (LinearLayout) findViewById(R.id.goal_tehotna);
            layout_tehotna.setVisibility(View.VISIBLE);
            View line_tehotna = findViewById(R.id.goal_line_tehotna);
            line_tehotna.setVisibility(View.VISIBLE);

            LinearLayout layout_kojaca = (LinearLayout) findViewById(R.id.goal_kojaca);
            layout_kojaca.setVisibility(View.VISIBLE);
            View line_kojaca = findViewById(R.id.goal_line_kojaca);
            line_kojaca.setVisibility(View.VISIBLE);
        } else {
            text_pohlavie.setText(R.string.goal_pohlavie_muz);
            image_pohlavie.setImageResource(R.drawable.character_male);
            LinearLayout layout_tehotna = (LinearLayout) findViewById(R.id.goal_tehotna);
            layout_tehotna.setVisibility(View.GONE);
            View line_tehotna = findViewById(R.id.goal_line_tehotna);
            line_tehotna.setVisibility(View.GONE);

            LinearLayout layout_kojaca = (LinearLayout) findViewById(R.id.goal_kojaca);
            layout_kojaca.setVisibility(View.GONE);
            View line_kojaca = findViewById(R.id.goal_line_kojaca);
            line_kojaca.setVisibility(View.GONE);
        }

        // With an own volume, every profile row and its divider is hidden, including the unit row.
        // Only the own-volume row and the result remain.
        if (m_vlastnyobjem) {
            LinearLayout layout_pohlavie = (LinearLayout) findViewById(R.id.goal_pohlavie);
            layout_pohlavie.setVisibility(View.GONE);
            View line_pohlavie = findViewById(R.id.goal_line_pohlavie);
            line_pohlavie.setVisibility(View.GONE);

            LinearLayout layout_tehotna = (LinearLayout) findViewById(R.id.goal_tehotna);
            layout_tehotna.setVisibility(View.GONE);
            View line_tehotna = findViewById(R.id.goal_line_tehotna);
            line_tehotna.setVisibility(View.GONE);

            LinearLayout layout_kojaca = (LinearLayout) findViewById(R.id.goal_kojaca);
            layout_kojaca.setVisibility(View.GONE);
            View line_kojaca = findViewById(R.id.goal_line_kojaca);
            line_kojaca.setVisibility(View.GONE);

            LinearLayout layout_rok = (LinearLayout) findViewById(R.id.goal_rok_narodenia);
            layout_rok.setVisibility(View.GONE);
            View line_rok = findViewById(R.id.goal_line_rok);
            line_rok.setVisibility(View.GONE);

            LinearLayout layout_vaha = (LinearLayout) findViewById(R.id.goal_vaha);
            layout_vaha.setVisibility(View.GONE);
            View line_vaha = findViewById(R.id.goal_line_rok);
            line_vaha.setVisibility(View.GONE);

            LinearLayout layout_jednotka = (LinearLayout) findViewById(R.id.goal_jednotka);
            layout_jednotka.setVisibility(View.GONE);
            View line_jednotka = findViewById(R.id.goal_line_jednotka);
            line_jednotka.setVisibility(View.GONE);
        } else {
            LinearLayout layout_pohlavie = (LinearLayout) findViewById(R.id.goal_pohlavie);
            layout_pohlavie.setVisibility(View.VISIBLE);
            View line_pohlavie = findViewById(R.id.goal_line_pohlavie);
            line_pohlavie.setVisibility(View.VISIBLE);
            // With m_pohlavie 0 these two rows were already hidden by the first pass, so only the
            // value-1 case needs handling here.
            if (m_pohlavie == 1) {
                LinearLayout layout_tehotna = (LinearLayout) findViewById(R.id.goal_tehotna);
                layout_tehotna.setVisibility(View.VISIBLE);
                View line_tehotna = findViewById(R.id.goal_line_tehotna);
                line_tehotna.setVisibility(View.VISIBLE);

                LinearLayout layout_kojaca = (LinearLayout) findViewById(R.id.goal_kojaca);
                layout_kojaca.setVisibility(View.VISIBLE);
                View line_kojaca = findViewById(R.id.goal_line_kojaca);
                line_kojaca.setVisibility(View.VISIBLE);
            }

            LinearLayout layout_rok = (LinearLayout) findViewById(R.id.goal_rok_narodenia);
            layout_rok.setVisibility(View.VISIBLE);
            View line_rok = findViewById(R.id.goal_line_rok);
            line_rok.setVisibility(View.VISIBLE);

            LinearLayout layout_vaha = (LinearLayout) findViewById(R.id.goal_vaha);
            layout_vaha.setVisibility(View.VISIBLE);
            View line_vaha = findViewById(R.id.goal_line_rok);
            line_vaha.setVisibility(View.VISIBLE);

            LinearLayout layout_jednotka = (LinearLayout) findViewById(R.id.goal_jednotka);
            layout_jednotka.setVisibility(View.VISIBLE);
            View line_jednotka = findViewById(R.id.goal_line_jednotka);
            line_jednotka.setVisibility(View.VISIBLE);
        }

        TextView text_tehotna = (TextView) findViewById(R.id.goal_tehotna_volba);
        if (m_tehotna) {
            text_tehotna.setText(R.string.button_ANO);
        } else {
            text_tehotna.setText(R.string.button_NIE);
        }

        TextView text_koji = (TextView) findViewById(R.id.goal_kojaca_volba);
        if (m_koji) {
            text_koji.setText(R.string.button_ANO);
        } else {
            text_koji.setText(R.string.button_NIE);
        }

        TextView rok_narodenia = (TextView) findViewById(R.id.goal_rok_narodenia_text);
        rok_narodenia.setText(Integer.toString(m_rok_narodenia));

        TextView text_jednotkahmotnosti = (TextView) findViewById(R.id.goal_jednotka_hmotnosti);
        // A stored value other than 0 or 1 leaves the label as the layout defines it.
        if (m_jednotka_hmotnosti == 0) {
            text_jednotkahmotnosti.setText(R.string.goal_jednotka_hmotnost_kg);
        }
        if (m_jednotka_hmotnosti == 1) {
            text_jednotkahmotnosti.setText(R.string.goal_jednotka_hmotnost_lb);
        }

        TextView text_hmotnost = (TextView) findViewById(R.id.goal_hmotnost_text);
        // Float.toString shows the weight with at least one decimal, for example 87.4, or 80.0 for
        // 80.
        text_hmotnost.setText(Float.toString(m_hmotnost));

        TextView text_jednotkaObjem = (TextView) findViewById(R.id.goal_jednotka_volba);
        String jednotkaObjemu;
        String hodnota;
        // Picks the unit label and the text of the own volume in that unit. For example,
        // m_vlObjemL 2000 becomes "2.0" with the litre label; an unknown unit falls back to ml.
        switch (m_jednotka_objemu) {
            case 0:
                jednotkaObjemu = getResources().getString(R.string.goal_jednotka_objem_ml);
                hodnota = Integer.toString(m_vlObjemML);
                break;
            case 1:
                jednotkaObjemu = getResources().getString(R.string.goal_jednotka_objem_l);
                hodnota = Float.toString((float) m_vlObjemL / 1000);
                break;
            case 2:
                jednotkaObjemu = getResources().getString(R.string.goal_jednotka_objem_oz);
                hodnota = Float.toString(m_vlObjemOZ);
                break;
            default:
                jednotkaObjemu = getResources().getString(R.string.goal_jednotka_objem_ml);
                hodnota = Integer.toString(m_vlObjemML);
                break;
        }
        text_jednotkaObjem.setText(jednotkaObjemu);

        TextView text_vlasnyObjem = (TextView) findViewById(R.id.goal_vlastnyobjem_volba);
        if (!m_vlastnyobjem) {
            text_vlasnyObjem.setText(R.string.button_NIE);
        } else {
            // The own-volume row shows the value and its unit, for example "2000 ml". Without an
            // own volume it shows the NIE string.
            String s_hodnota = hodnota + " " + jednotkaObjemu;
            text_vlasnyObjem.setText(s_hodnota);
        }

        // Shows up to two decimals and drops trailing zeros, so 2.622 becomes "2.62" and 2622
        // becomes "2622".
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        TextView text_denna_davka = (TextView) findViewById(R.id.goal_vypocet_vody);
        // The cast keeps only whole millilitres of the computed amount.
        float oDD = (int) nastavODD();

        // Converts from ml. With 2622 ml, the l unit gives 2.622 and prints "2.62". The oz unit
        // gives 2622 / 29.58 = 88.64, which the int cast cuts to 88.
        switch (m_jednotka_objemu) {
            case 1:
                oDD *= 0.001f;
                break;
            case 2:
                oDD = (int) (oDD / 29.58f);
                break;
            default:
                break;
        }
        String jednotka = getString(R.string.goal_jednotka_objem_ml);
        switch (m_jednotka_objemu) {
            case 1:
                jednotka = getString(R.string.goal_jednotka_objem_l);
                break;
            case 2:
                jednotka = getString(R.string.goal_jednotka_objem_oz);
                break;
            default:
        }
        String string_ODD;
        // With an own volume, the result line and title show the stored value, not the value
        // computed from the profile.
        if (m_vlastnyobjem) {
            string_ODD = hodnota + " " + jednotka;
        } else {
            string_ODD = decimalFormat.format(oDD) + " " + jednotka;
        }
        text_denna_davka.setText(string_ODD);

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        // The toolbar title shows the same result string, so the collapsed bar displays the daily
        // amount.
        collapsingToolbarLayout.setTitle(string_ODD);
    }

    /**
     * Returns the daily amount in millilitres. Age is the current calendar year minus the birth
     * year, ignoring the birthday. The age checks run top to bottom, and each match overwrites the
     * earlier one, so the highest threshold reached wins. Age 0 or below keeps the 2.5 litre start
     * value, which gives 2500 ml.
     */
    public float nastavODD() {
        //EXPECTED_FLUID_DAILY_CONSUMPTION
        float oDD = 2.5f;
        Calendar calendar = Calendar.getInstance();
        int akt_rok = calendar.get(Calendar.YEAR);

        // For example, age 30 with 60 kg and m_pohlavie 1 gives 60 × 0.03 = 1.8, then × 0.85 =
        // 1.53. With m_koji set, 0.5 is added for 2.03 litres, which returns 2030 ml.
        int vek = akt_rok - m_rok_narodenia;

        float hmotnost = m_hmotnost;
        if (m_jednotka_hmotnosti == 1) {
            // Converts lb to kg, so 150 lb becomes about 68.03 kg.
            hmotnost = m_hmotnost / 2.205f;
        }

        // litres per kilogram of body weight, by age
        if (vek >= 1) {
            oDD = hmotnost * 0.115f;
        }
        // Only an age of exactly 3 keeps this factor. Ages 1 and 2 use 0.115, and 4 or more is
        // overwritten by the next check.
        if (vek == 3) {
            oDD = hmotnost * 0.095f;
        }
        if (vek >= 4) {
            oDD = hmotnost * 0.076f;
        }
        if (vek >= 7) {
            oDD = hmotnost * 0.06f;
        }
        if (vek >= 10) {
            oDD = hmotnost * 0.05f;
        }
        if (vek >= 13) {
            oDD = hmotnost * 0.04f;
        }
        if (vek >= 15) {
            oDD = hmotnost * 0.04f;
        }
        if (vek >= 19) {
            oDD = hmotnost * 0.035f;
            if (m_pohlavie == 1) {
                oDD = oDD * 0.85f;
            }
        }
        if (vek >= 25) {
            oDD = hmotnost * 0.03f;
            if (m_pohlavie == 1) {
                oDD = oDD * 0.85f;
            }
        }
        // Both additions are in litres and need m_pohlavie 1. Stored flags are ignored after
        // switching to 0, and they also add to the 2.5 start value for an age below 1.
        if ((m_pohlavie == 1) && (m_tehotna)) {
            oDD += 0.2f;
        }
        if ((m_pohlavie == 1) && m_koji) {
            oDD += 0.5f;
        }

        //prevedenie na ml
        oDD = oDD * 1000;

        return oDD;
    }

    /**
     * Shows the first-run dialog once. Both the OK row and cancelling store "first_goal" as false,
     * so later starts skip it.
     */
    private void showFirstRunDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.first_run_goal_layout);
        dialog.show();

        LinearLayout ok_button = (LinearLayout) dialog.findViewById(R.id.linearLayout_first_goal);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = getSharedPreferences("pref_vseobecne", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("first_goal", false);
                editor.commit();
                dialog.dismiss();
            }
        });

        // Handles back or an outside tap, so closing the dialog without OK also stops it from
        // coming back.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SharedPreferences sp = getSharedPreferences("pref_vseobecne", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("first_goal", false);
                editor.commit();
                dialog.dismiss();
            }
        });
    }

    /**
     * Lets the user pick a birth year between 1900 and the current year, starting from the stored
     * one. Only OK saves the choice and redraws.
     */
    public void showDateDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_date_layout);
        dialog.show();

        final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.numberPicker_rok);

        Calendar calendar = Calendar.getInstance();
        int aktualnyROK = calendar.get(Calendar.YEAR);

        np.setMaxValue(aktualnyROK);
        np.setMinValue(1900);
        np.setValue(m_rok_narodenia);
        // Disabling wrap stops the wheel from jumping from the current year back to 1900.
        np.setWrapSelectorWheel(false);

        TextView button_cancel = (TextView) dialog.findViewById(R.id.goal_datedialog_cancel);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling leaves the stored year and the screen unchanged.
                dialog.cancel();
            }
        });

        TextView button_ok = (TextView) dialog.findViewById(R.id.goal_datedialog_ok);
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked year is saved with commit() before setMenu() reloads it from the
                // preferences.
                m_rok_narodenia = np.getValue();

                SharedPreferences sp_rok_narodenia = getSharedPreferences("pref_vseobecne", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp_rok_narodenia.edit();
                editor.putInt("rok_narodenia", m_rok_narodenia);
                editor.commit();
                bolanejakazmena = true;
                dialog.dismiss();
                setMenu();
            }
        });
    }

    /**
     * Edits the weight with three pickers: the whole number, one decimal digit and the unit. OK
     * saves the unit and weight together in one commit.
     */
    public void showWeightDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_weight_layout);
        dialog.show();

        // Splits the weight into whole and tenths, so 87.4 gives 87 and 874 − 870 = 4.
        int cela = (int) m_hmotnost;
        int desatina = (int) (m_hmotnost * 10);
        desatina = desatina - cela * 10;

        final NumberPicker np_cela = (NumberPicker) dialog.findViewById(R.id.numberPicker_vaha_cela);
        final NumberPicker np_desat = (NumberPicker) dialog.findViewById(R.id.numberPicker_vaha_desat);
        final NumberPicker np_jednotka = (NumberPicker) dialog.findViewById(R.id.numberPicker_vaha_jednotka);
        // The whole-number range 15 to 500 applies to both kg and lb.
        np_cela.setMinValue(15);
        np_cela.setMaxValue(500);
        np_cela.setValue(cela);
        np_cela.setWrapSelectorWheel(false);
        np_desat.setMinValue(0);
        np_desat.setMaxValue(9);
        np_desat.setValue(desatina);
        np_jednotka.setMinValue(0);
        np_jednotka.setMaxValue(1);
        np_jednotka.setValue(m_jednotka_hmotnosti);
        // Index 0 is shown as kg and 1 as lb, the same coding as m_jednotka_hmotnosti.
        np_jednotka.setDisplayedValues(new String[]{"kg", "lb"});

        TextView button_cancel = (TextView) dialog.findViewById(R.id.goal_weightdialog_cancel);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        TextView button_ok = (TextView) dialog.findViewById(R.id.goal_weightdialog_ok);
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_jednotka_hmotnosti = np_jednotka.getValue();

                SharedPreferences sp = getSharedPreferences("pref_vseobecne", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("jednotka_hmotnosti", m_jednotka_hmotnosti);

                int cela = np_cela.getValue();
                int desatina = np_desat.getValue();
                // Joins the pickers back together, so 87 and 4 give 87.4 in the picked unit. The
                // number is stored as entered and only converted to kg in nastavODD().
                m_hmotnost = (desatina / 10f) + cela;

                editor.putFloat("hmotnost", m_hmotnost);
                editor.commit();
                dialog.dismiss();
                bolanejakazmena = true;
                setMenu();
            }
        });

        NumberPicker number_jednotka = (NumberPicker) dialog.findViewById(R.id.numberPicker_vaha_jednotka);
        // Changing the unit converts the weight shown in the pickers. The new value is only stored
        // when OK is pressed.
        number_jednotka.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int cela = np_cela.getValue();
                int desatina = np_desat.getValue();
                float hmotnost = ((float) desatina / 10) + (float) cela;
                float p_hmotnost = 0;
                // Index 0 converts lb to kg, index 1 converts kg to lb. For example, 192.7 lb ×
                // 0.454 = 87.49, which shows as 87 and 4.
                if (picker.getValue() == 0) {
                    p_hmotnost = hmotnost * 0.454f;
                }
                if (picker.getValue() == 1) {
                    p_hmotnost = hmotnost * 2.205f;
                }

                np_cela.setValue((int) p_hmotnost);
                // Keeps only the first decimal digit: 192.717 gives 1927 − 1920 = 7. A weight the
                // picker clamps to 15 or 500 keeps no tenths.
                int p_desat = (int) (p_hmotnost * 10) - ((int) p_hmotnost * 10);
                if (np_cela.getValue() != (int) p_hmotnost) {
                    p_desat = 0;
                }
                np_desat.setValue(p_desat);
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            if (bolanejakazmena) {
                Intent intent = new Intent(this, ActualActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings action is consumed without doing anything. Any other item goes to the
        // default handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Prevents the tapped item from staying highlighted in the drawer.
        item.setCheckable(false);
        // The actual, report and notification items replace this screen: CLEAR_TOP plus finish().
        // The about item opens on top without finishing, and the settings item uses CLEAR_TOP but
        // keeps this screen.
        if (id == R.id.nav_actual) {
            Intent intent = new Intent(this, ActualActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            System.gc();
            finish();
        } else if (id == R.id.nav_report) {
            Intent intent = new Intent(this, ChartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            System.gc();
            finish();
        } else if (id == R.id.nav_goal) {
            // already on this screen
        } else if (id == R.id.nav_notification) {
            Intent intent = new Intent(this, NotificationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            System.gc();
            finish();
        } else if (id == R.id.nav_about_app) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_settings) {
            Intent intent = new Intent(this, ASettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        // The drawer is closed after any item, including the entry for this screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // System.gc() only suggests a collection; the runtime decides whether to run one.
        System.gc();
    }
}
