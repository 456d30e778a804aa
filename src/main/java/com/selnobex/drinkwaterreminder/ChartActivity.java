/*
 * Shows a seven-day drinking report and a month calendar, and the floating button switches between
 * the chart panel and the calendar panel. naplnGrafzaTyzden reads per-day entries from the
 * pref_daily_report preferences for the seven days ending at a given date, then fills the
 * grafTyzden arrays, the day list and the summary texts. setCalendar builds a 6 by 7 grid of
 * Calendar_day cells for chart_year and chart_month, marking today and the seven-day window that
 * ends at viewCalendar. viewCalendar is the shared state: the day arrows move it by one day and a
 * cell click replaces it, and both refill the report and give the ChartLayout view a copy as
 * calendar_SEL. The button flips chartOrcalendar through chained animations and rebuilds the
 * calendar, or relays out the chart, only when the last animation ends.
 */
package com.selnobex.drinkwaterreminder;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ChartActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Base ids for the views built in setCalendar: IDdni + i for the seven weekday headers, IDcal
     * + 1 for the day cells.
     */
    int IDcal = 200;
    int IDdni = 300;

    /**
     * These literals are replaced with today's date at the start of onCreate. chart_month is
     * zero-based, as Calendar.MONTH is.
     */
    int chart_year = 2016;
    int chart_month = 1;
    int chart_day = 22;

    /**
     * Loaded from the first_chart preference inside naplnGrafzaTyzden, so it is only correct after
     * that method has run.
     */
    private boolean m_first_chart = true;

    private SharedPreferences sp;
    /**
     * Volume unit chosen by the switch in naplnGrafzaTyzden: 0 ml, 1 l, 2 oz, and any other value
     * falls back to the ml label.
     */
    private int m_jednotka_objemu = 0;

    /**
     * actualCalendar is a copy of today's cell from the last grid build and becomes the base of
     * the next build. viewCalendar is the last day of the reported seven-day window.
     */
    Calendar actualCalendar = null;
    Calendar viewCalendar = null;

    /**
     * True while the chart panel is shown and false while the calendar is shown; the button's
     * click handler uses it to pick the direction of the transition.
     */
    boolean chartOrcalendar = true;

    ChartLayout chartLayout;
    TextView[][] textView;
    /**
     * Rebuilt on every setCalendar call as 42 cells, which is enough for any month: a 31-day month
     * starting on a Sunday needs 6 leading cells plus 31, or 37.
     */
    Calendar_day[][] calendarDate;

    List<RowOneDay> rowItems;
    ListView myDaylistview;

    /**
     * Index 6 holds the selected day and index 0 holds the day six days before it, because
     * naplnGrafzaTyzden counts i down while stepping the date back.
     */
    float[] grafTyzden = new float[7];
    float[] grafTyzdenODD = new float[7];
    int[] grafTyzdenActivity = new int[7];
    int[] grafTyzdenTemperature = new int[7];

    /**
     * Indexed by the stored aktivita and teplota values, so those must be 0 to 4 or the lookup
     * throws. A missing teplota reads as 2, which maps to 0f and adds nothing.
     */
    public float aktivity_perc[] = {0.0f, 0.10f, 0.20f, 0.50f, 1.00f};
    public float temperature_perc[] = {0.05f, 0.025f,  0f, 0.10f, 0.20f};

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // aktualny kalendar
        Calendar calendarACT = Calendar.getInstance();

        // The current date sets the initial calendar month, and the ChartLayout also starts with
        // it as calendar_SEL.
        chart_year = calendarACT.get(Calendar.YEAR);
        chart_month = calendarACT.get(Calendar.MONTH);
        chart_day = calendarACT.get(Calendar.DAY_OF_MONTH);

        chartLayout = (ChartLayout) findViewById(R.id.chartLayout);
        chartLayout.calendar_SEL = calendarACT;

        final ImageView imageReveal = (ImageView) findViewById(R.id.revealImage);

        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // The direction depends on chartOrcalendar. Each branch sets the flag only in its final
        // animation callback, so a tap during a transition still sees the old value.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final RelativeLayout chart = (RelativeLayout) findViewById(R.id.chart_layout);
                final LinearLayout calendar = (LinearLayout) findViewById(R.id.calendar_layout);

                // Find center of button
                int x = chart.getWidth() / 2;
                float density = getApplicationContext().getResources().getDisplayMetrics().density;
                // Offset that carries the button toward the middle of the chart. For example, with
                // a width of 1080 and density 2: 540 - (32 + 56) - 16 = 436 px, and the button
                // moves by -436 on X.
                x = x - (int) (16 * density + 28 * density) - 16;

                int y = chart.getHeight() / 2;

                if (chartOrcalendar) {

                    // The button moves up and left while it fades out; the reveal starts only when
                    // moveY ends, because the listener is on moveY.
                    ObjectAnimator moveX = ObjectAnimator.ofFloat(fab, "translationX", 0, -x);
                    ObjectAnimator moveY = ObjectAnimator.ofFloat(fab, "translationY", 0, -y);

                    ObjectAnimator fade = ObjectAnimator.ofFloat(fab, "alpha", 1f, 0f);

                    // fade out
                    moveX.setDuration(200);
                    moveY.setDuration(200);
                    fade.setDuration(200);

                    moveX.start();
                    moveY.start();
                    fade.start();


                    moveY.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            // reveal on calendar
                            imageReveal.setVisibility(View.VISIBLE);
                            // oval_run plays on the overlay image; the panels swap only in its end
                            // callback, so the calendar appears after the overlay covers the
                            // chart.
                            Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.oval_run);
                            anim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                    chart.setVisibility(View.GONE);
                                    calendar.setVisibility(View.VISIBLE);

                                    // The alpha is reset to 1 because the fade left the button
                                    // invisible; the tint and icon change to show the way back to
                                    // the chart.
                                    fab.setAlpha(1f);
                                    fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                                    fab.setImageResource(R.mipmap.ic_action_chartfab);

                                    // The button slides in from just past the right edge of the
                                    // chart. moveY has a single value and a duration of 0, so it
                                    // snaps back to translationY 0.
                                    ObjectAnimator moveX = ObjectAnimator.ofFloat(fab, "translationX", chart.getWidth() + 20, 0);
                                    ObjectAnimator moveY = ObjectAnimator.ofFloat(fab, "translationY", 0);

                                    moveX.setDuration(400);
                                    moveY.setDuration(0);

                                    moveX.start();
                                    moveY.start();

                                    chartOrcalendar = false;

                                    chart.setVisibility(View.GONE);
                                    calendar.setVisibility(View.VISIBLE);

                                    chartLayout.zobrazitGRAF = false;

                                    // Rebuilds the grid so it shows the current viewCalendar
                                    // window, which the day arrows may have moved while the chart
                                    // was visible.
                                    setCalendar();
                                }
                            });
                            anim.setDuration(300);
                            imageReveal.startAnimation(anim);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                } else {


                    // Reverse path: the button first slides off to the right over 500 ms, then the
                    // panels swap and oval_out plays.
                    ObjectAnimator allChart = ObjectAnimator.ofFloat(fab, "translationX", 0, chart.getWidth() + 20);

                    allChart.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            calendar.setVisibility(View.GONE);
                            chart.setVisibility(View.VISIBLE);

                            // fade out
                            Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.oval_out);
                            anim.setDuration(200);
                            imageReveal.startAnimation(anim);

                            anim.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    fab.setImageResource(R.mipmap.ic_action_kalendar);

                                    // Find center of button
                                    int x = chart.getWidth() / 2;
                                    // Recomputes the same offset as the forward path, so the
                                    // button comes back from where it went, then moves to 0 while
                                    // fading in.
                                    float density = getApplicationContext().getResources().getDisplayMetrics().density;
                                    x = x - (int) (16 * density + 28 * density) - 16;

                                    int y = chart.getHeight() / 2;

                                    // The overlay is hidden only after oval_out has finished, so
                                    // it stays visible during the fade-out animation.
                                    imageReveal.setVisibility(View.GONE);

                                    fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                                    fab.setRotation(0f);

                                    ObjectAnimator moveX = ObjectAnimator.ofFloat(fab, "translationX", -x, 0);
                                    ObjectAnimator moveY = ObjectAnimator.ofFloat(fab, "translationY", -y, 0);

                                    ObjectAnimator fade = ObjectAnimator.ofFloat(fab, "alpha", 0f, 1f);

                                    moveX.setDuration(200);
                                    moveY.setDuration(200);
                                    fade.setDuration(200);

                                    moveX.start();
                                    moveY.start();
                                    fade.start();

                                    chartOrcalendar = true;
                                    chartLayout.zobrazitGRAF = true;
                                    // chartLayout.addTime is set to 0.10f here and to 1.0f by the
                                    // day arrows before setLayout; the value is passed to
                                    // ChartLayout and its effect is not handled here.
                                    chartLayout.addTime = 0.10f;
                                    chartLayout.setLayout();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });


                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    allChart.setDuration(500);
                    allChart.start();
                }
            }
        });

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);

        // The expanded title is transparent, so the label shows only when the toolbar is
        // collapsed.
        collapsingToolbarLayout.setTitle(getResources().getString(R.string.activity_chart_label));
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // syncState has to follow the listener so the toggle's icon matches whether the drawer is
        // open.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setBackgroundColor(Color.WHITE);
        navigationView.setNavigationItemSelectedListener(this);

        // Looks up the same ChartLayout view again as a local variable; the day-arrow listeners
        // below capture this local.
        ChartLayout chartLayout = (ChartLayout) findViewById(R.id.chartLayout);
        chartLayout.setCharLayoutListener(new ChartLayout.ChartLayoutListener() {
            @Override
            public void onEndAnimation() {

            }
        });

        LinearLayout chart_date_layout_calendar = (LinearLayout) findViewById(R.id.chart_date_layout_calendar);
        // The action bar height is used as top padding for both date headers so they sit below the
        // toolbar.
        int h = getActionBarHeight();
        chart_date_layout_calendar.setPadding(0, h, 0, 0);

        LinearLayout chart_date_layout = (LinearLayout) findViewById(R.id.chart_date_layout);
        h = getActionBarHeight();
        chart_date_layout.setPadding(0, h, 0, 0);

        ImageView tlac_back = (ImageView) findViewById(R.id.chart_date_back_calendar);
        tlac_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes only the month and year that are shown; viewCalendar and the marked
                // window stay the same.
                chart_month -= 1;
                // keep the month in range so the shown month matches chart_month
                if (chart_month < 0) {
                    chart_month = 11;
                    chart_year -= 1;
                }
                setCalendar();
            }
        });

        ImageView tlac_ford = (ImageView) findViewById(R.id.chart_date_ford_calendar);
        tlac_ford.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chart_month += 1;
                // keep the month in range so the shown month matches chart_month
                if (chart_month > 11) {
                    chart_month = 0;
                    chart_year += 1;
                }
                setCalendar();
            }
        });

        ImageView tlac_den_back = (ImageView) findViewById(R.id.chart_aktualny_den_minus);
        tlac_den_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the window end back one day. The report is rebuilt from a clone, and
                // ChartLayout gets its own clone so that later changes to viewCalendar do not move
                // its calendar_SEL.
                viewCalendar.add(Calendar.DAY_OF_YEAR, -1);
                naplnGrafzaTyzden((Calendar) viewCalendar.clone());

                // The ChartLayout is refilled and laid out again right away, since this arrow is
                // on the chart panel; the calendar grid is not rebuilt until the calendar is shown
                // again.
                chartLayout.addTime = 1.0f;
                chartLayout.calendar_SEL = (Calendar) viewCalendar.clone();
                chartLayout.naplnGrafzaTyzden();
                chartLayout.setLayout();

            }
        });

        ImageView tlac_den_forw = (ImageView) findViewById(R.id.chart_aktualny_den_plus);
        tlac_den_forw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewCalendar.add(Calendar.DAY_OF_YEAR, 1);

                naplnGrafzaTyzden((Calendar) viewCalendar.clone());

                chartLayout.addTime = 1.0f;
                chartLayout.calendar_SEL = (Calendar) viewCalendar.clone();
                chartLayout.naplnGrafzaTyzden();
                chartLayout.setLayout();
            }
        });

        // nastavim si aktualny kalendar
        viewCalendar = Calendar.getInstance();
        // setCalendar clones viewCalendar for every cell, so viewCalendar has to be set on the
        // line above before this call.
        setCalendar();

        // This call also loads m_first_chart from preferences, so the first-run check below has to
        // come after it.
        naplnGrafzaTyzden(Calendar.getInstance());

        if (m_first_chart == true) {
            showFirstRunDialog();
        }
    }

    /**
     * Shows the first-run dialog once. Both the OK button and a cancel store first_chart = false,
     * so later naplnGrafzaTyzden calls read false and the dialog is not shown again.
     */
    private void showFirstRunDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.first_run_chart_layout);
        dialog.show();

        LinearLayout ok_button = (LinearLayout) dialog.findViewById(R.id.linearLayout_first_chart);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // potvrdim okno
                SharedPreferences sp = getSharedPreferences("pref_vseobecne", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("first_chart", false);
                // commit writes synchronously, so the flag is stored before the dialog closes.
                editor.commit();

                dialog.dismiss();
            }
        });

        // Cancel covers the back key and touches outside the dialog, so leaving it that way also
        // marks the dialog as seen.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // potvrdim okno
                SharedPreferences sp = getSharedPreferences("pref_vseobecne", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("first_chart", false);
                editor.commit();

                dialog.dismiss();
            }
        });

    }

    /**
     * Builds the report for calendar_SEL and the six days before it. It reads goal, activity,
     * temperature and drinks for each day, then sets the list, the average, the average
     * completion, the maximum and the date range text.
     */
    void naplnGrafzaTyzden(Calendar calendar_SEL) {

        sp = getSharedPreferences("pref_vseobecne", Context.MODE_PRIVATE);
        m_first_chart = sp.getBoolean("first_chart", true);

        // If the key is missing, the current field value is kept, which is 0 (ml) on the first
        // call.
        m_jednotka_objemu = sp.getInt("jednotka_objemu", m_jednotka_objemu);

        String jednotka;

        switch (m_jednotka_objemu) {
            case 0:
                jednotka = getResources().getString(R.string.goal_jednotka_objem_ml);
                break;
            case 1:
                jednotka = getResources().getString(R.string.goal_jednotka_objem_l);
                break;
            case 2:
                jednotka = getResources().getString(R.string.goal_jednotka_objem_oz);
                break;
            default:
                jednotka = getResources().getString(R.string.goal_jednotka_objem_ml);
                break;
        }

        // the selected day closes the seven-day report
        SimpleDateFormat df = new SimpleDateFormat("dd.M.yyyy");
        // The end date is formatted from the argument before cal starts stepping back; the start
        // date comes from cal after the loop.
        String textDatumEnd = df.format(calendar_SEL.getTime());

        myDaylistview = (ListView) findViewById(R.id.list_chartreport);
        rowItems = new ArrayList<RowOneDay>();

        // The argument is cloned so that stepping back does not change the caller's Calendar.
        Calendar cal = (Calendar) calendar_SEL.clone();

        float tyzden_max = 0;
        float tyzden_sumar = 0;
        int pocetDniZapisu = 0;

        int pocetPercDni = 0;
        int perc = 0;

        DecimalFormat decimalFormat = new DecimalFormat("#.##");

        // i goes from 6 down to 0 while cal moves back one day each pass, so the list rows run
        // from the selected day back to the oldest day.
        for (int i = 6; i > -1; i--) {

            int today_dehidro = 0;

            // This pattern must produce the same key prefix that the daily entries were stored
            // under in pref_daily_report.
            SimpleDateFormat df1 = new SimpleDateFormat("ddMMMyyyy");
            String datum = df1.format(cal.getTime());

            int count = 0;
            SharedPreferences sp = getSharedPreferences("pref_daily_report", MODE_PRIVATE);
            count = sp.getInt(datum + "_count", count);

            // ODD
            grafTyzdenODD[i] = sp.getFloat(datum + "_oDD", 0.0f);
            // aktivita
            grafTyzdenActivity[i] = sp.getInt(datum + "_aktivita", 0);
            // teplota
            grafTyzdenTemperature[i] =sp.getInt(datum + "_teplota", 2);

            // Activity and temperature add a share of the stored goal, truncated to int. For
            // example, a goal of 2000 with aktivita 2 adds 400, and teplota 2 adds 0.
            int plus_aktivita = (int) (grafTyzdenODD[i] * aktivity_perc[grafTyzdenActivity[i]]);
            int plus_temperature = (int) (grafTyzdenODD[i] * temperature_perc[grafTyzdenTemperature[i]]);

            float m_actualWater = 0;

            // A day with no entries adds 0 to the total and is not counted in pocetDniZapisu.
            if (count > 0) {
                pocetDniZapisu++;
                float[] today_drinks = new float[count];
                for (int j = 0; j < count; j++) {
                    today_drinks[j] = sp.getFloat("drink_" + datum + "_" + j, 0);
                    // Positive entries count as water drunk. Negative entries add their absolute
                    // value to today_dehidro, which is an int, so the compound assignment
                    // truncates.
                    if (today_drinks[j] > 0)
                        m_actualWater += today_drinks[j];
                    else
                        today_dehidro += today_drinks[j] * -1f;
                }
            }

            // Example: goal 2000 + 400 + 0, with drinks 250, 300 and -100, gives water 550 and
            // dehidro 100, so 80 is added and the adjusted goal is 2480.
            grafTyzdenODD[i] = grafTyzdenODD[i] + plus_aktivita + plus_temperature + (int) (0.80f * today_dehidro);
            grafTyzden[i] = m_actualWater;

            tyzden_sumar += m_actualWater;

            // The maximum is compared and stored as a whole number. It starts at 0, so a week with
            // no water shows 0.
            if ((int) m_actualWater >= tyzden_max) {
                tyzden_max = (int) m_actualWater;
            }

            SimpleDateFormat df2 = new SimpleDateFormat("dd.MMMM.yyyy");
            String text_date = df2.format(cal.getTime());

            SimpleDateFormat df3 = new SimpleDateFormat("EEEE");
            String text_day = df3.format(cal.getTime());

            // n/a is shown when no water was logged; otherwise the value is in the chosen unit,
            // and l and oz use up to two decimals.
            String text_water = "n/a";
            if (grafTyzden[i] > 0) {
                if (m_jednotka_objemu == 0) // ml
                    text_water = Integer.toString((int) grafTyzden[i]);

                if (m_jednotka_objemu == 1) { // l
                    text_water = decimalFormat.format(grafTyzden[i] / 1000f);
                }

                if (m_jednotka_objemu == 2) { // oz
                    text_water = decimalFormat.format(grafTyzden[i] / 29.58f);
                }
            }

            // percento splnenie
            String text_percDay = "n/a";
            // Completion is only shown for days with an adjusted goal above 0. From the example
            // above, 550 / 2480 * 100 = 22.17, which is truncated to 22%.
            if (grafTyzdenODD[i] > 0) {
                int percDay;
                percDay = (int) ((grafTyzden[i] / grafTyzdenODD[i]) * 100);
                text_percDay = Integer.toString(percDay) + "%";

                pocetPercDni++;
                perc += percDay;
            }


            // zapisat do listu
            RowOneDay item = new RowOneDay(text_date, text_day, text_water + " " + jednotka, text_percDay);
            rowItems.add(item);

            // Step back one day for the next row. After the loop, cal is seven days before
            // calendar_SEL.
            cal.add(Calendar.DAY_OF_YEAR, -1);
        }

        // vypocet  priemeru
        String text_priemerne = "n/a";
        // The average divides the total by the days that have entries only, so empty days do not
        // lower it. For example, 1500 + 0 + 2100 over 2 days gives 1800.
        if (pocetDniZapisu > 0) {
            float priemer = tyzden_sumar / pocetDniZapisu;
            if (m_jednotka_objemu == 0) // ml
                text_priemerne = Integer.toString((int) priemer) + " " + jednotka;

            if (m_jednotka_objemu == 1) { // l
                priemer = priemer / 1000f;
                text_priemerne = decimalFormat.format(priemer) + " " + jednotka;
            }

            if (m_jednotka_objemu == 2) { // oz
                priemer = priemer / 29.58f;
                text_priemerne = decimalFormat.format(priemer) + " " + jednotka;
            }
        }

        TextView textSumar = (TextView) findViewById(R.id.chart_content_reporstate1);
        textSumar.setText(text_priemerne);

        // priemerne splnenie
        String text_percTyzden = "n/a";
        // Integer average of the daily percentages. For example, 22% and 57% give 79 / 2 = 39%.
        if (pocetPercDni > 0) {
            int percTyzden = perc / pocetPercDni;
            text_percTyzden = Integer.toString(percTyzden) + "%";
        }

        TextView textPerc = (TextView) findViewById(R.id.chart_content_reporstate2);
        textPerc.setText(text_percTyzden);

        // najviac vypitych
        TextView textMax = (TextView) findViewById(R.id.chart_content_reporstate3);
        if (m_jednotka_objemu == 0) { // ml
            textMax.setText("" + Integer.toString((int) tyzden_max) + " " + jednotka);
        }

        if (m_jednotka_objemu == 1) { // l
            float max = tyzden_max / 1000f;
            textMax.setText(decimalFormat.format(max) + " " + jednotka);
        }

        if (m_jednotka_objemu == 2) { // oz
            // 1 oz ~ 29.58 ml
            float max = tyzden_max / 29.58f;
            textMax.setText(decimalFormat.format(max) + " " + jednotka);
        }

        // datum v priebezny datum na reporte
        SimpleDateFormat df1 = new SimpleDateFormat("dd.M.yyyy");
        // Moving forward one day undoes the loop's last step, so this is the oldest reported day.
        // For example, an end date of 10.3.2016 gives a start of 4.3.2016.
        cal.add(Calendar.DAY_OF_YEAR, 1);
        String textDatumStart = df1.format(cal.getTime());

        TextView textViewDatum = (TextView) findViewById(R.id.chart_aktualny_datum);
        textViewDatum.setText(textDatumStart + " - " + textDatumEnd);

        // zobrazenie listu
        RowOneDayAdapter adapterlist = new RowOneDayAdapter(ChartActivity.this, rowItems);
        adapterlist.notifyDataSetChanged();

        // A new adapter is made on each call from the freshly built rowItems.
        myDaylistview.setAdapter(adapterlist);
    }

    public int getActionBarHeight() {
        int actionBarHeight = 0;
        // Resolves the theme's actionBarSize to pixels. If the attribute is not defined, the
        // default of 0 is returned, and recycle returns the TypedArray to the system.
        TypedArray tv = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        actionBarHeight = (int) tv.getDimension(0, 0);
        tv.recycle();
        return actionBarHeight;
    }

    /**
     * Converts dp to px using the screen's horizontal dpi over 160, not the density bucket. For
     * example, xdpi 480 turns 40 dp into 120 px.
     */
    private int getPX(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Rebuilds the month grid for chart_year and chart_month, starting on the Monday on or before
     * the 1st. Cells outside the month are dimmed, the viewCalendar window is marked, and today is
     * highlighted.
     */
    private void setCalendar() {

        int[] weekID = new int[6];
        weekID[0] = R.id.date_week1;
        weekID[1] = R.id.date_week2;
        weekID[2] = R.id.date_week3;
        weekID[3] = R.id.date_week4;
        weekID[4] = R.id.date_week5;
        weekID[5] = R.id.date_week6;

        Calendar calendar, actual_calendar;
        // aktualny kalendar
        actual_calendar = Calendar.getInstance();

        // clonem aktualny kalendar
        if (actualCalendar != null) {
            // Either base is then set to the 1st of the chosen month at midnight, so only its time
            // zone and locale carry over.
            calendar = (Calendar) actualCalendar.clone();
        } else {
            calendar = Calendar.getInstance();
        }
        calendar.set(Calendar.YEAR, chart_year);
        calendar.set(Calendar.MONTH, chart_month);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // The cells are compared with viewCalendar below, so each starts at midnight: the day
        // that ends the marked week is in it whatever the time of day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Day of the week 1 is for Sunday, 2 is for Monday...
        int firstDayofWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Converts to a Monday-first number: Sunday (1) becomes 7 and the other days drop by one,
        // so Monday is 1.
        if (firstDayofWeek == 1) {
            firstDayofWeek = 7;
        } else {
            firstDayofWeek--;
        }

        TextView calendar_mesiac = (TextView) findViewById(R.id.chart_aktualny_mesiac_calendar);

        calendar_mesiac.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " - " + calendar.get(Calendar.YEAR));
        int deltaden = firstDayofWeek - 1;

        // Moves back to the Monday that starts the grid. For example, a month that begins on a
        // Wednesday gives 4 → 3, so the grid goes back 2 days; a month that begins on a Sunday
        // goes back 6.
        calendar.add(Calendar.DATE, -deltaden);

        textView = new TextView[6][7];
        calendarDate = new Calendar_day[6][7];

        // The cell size comes from 350 minus the action bar height, split into 7 and converted by
        // getPX. This size is used only for the weekday header cells.
        int hmax = 350 - getActionBarHeight();

        int dx = getPX(hmax / 7);
        int dy = getPX(hmax / 7);

        int dni[] = new int[7];
        dni[0] = Calendar.MONDAY;
        dni[1] = Calendar.TUESDAY;
        dni[2] = Calendar.WEDNESDAY;
        dni[3] = Calendar.THURSDAY;
        dni[4] = Calendar.FRIDAY;
        dni[5] = Calendar.SATURDAY;
        dni[6] = Calendar.SUNDAY;

        // The header and week rows are cleared first because this method runs again on every month
        // change and cell click.
        LinearLayout dnivtyzdni = (LinearLayout) findViewById(R.id.date_nazv_dni);
        dnivtyzdni.removeAllViews();

        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(dx, dy);
        TableRow.LayoutParams params = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        params.weight = 1.0f;

        // Used only to get localized short weekday names, by setting each day from Monday to
        // Sunday in turn.
        final Calendar sCalendar = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {

            layoutparams.setMargins(10, 0, 10, 0);
            layoutparams.weight = 1;
            TextView den = new TextView(dnivtyzdni.getContext());
            sCalendar.set(Calendar.DAY_OF_WEEK, dni[i]);

            String dayName = sCalendar.getDisplayName(
                    Calendar.DAY_OF_WEEK,
                    Calendar.SHORT,
                    Locale.getDefault());

            den.setId(IDdni + i);
            den.setGravity(Gravity.CENTER);
            den.setText(dayName);
            den.setTypeface(null, Typeface.BOLD);

            den.setLayoutParams(layoutparams);
            dnivtyzdni.addView(den);
        }

        for (int j = 0; j < 6; j++) {

            LinearLayout week = (LinearLayout) findViewById(weekID[j]);
            week.removeAllViews();

            for (int i = 0; i < 7; i++) {

                int datum = calendar.get(Calendar.DAY_OF_MONTH);

                layoutparams.setMargins(10, 0, 10, 0);

                calendarDate[j][i] = new Calendar_day(week.getContext());

                calendarDate[j][i].setId(IDcal + 1);
                calendarDate[j][i].setGravity(Gravity.CENTER);
                calendarDate[j][i].setText("" + datum);

                calendarDate[j][i].setLayoutParams(params);
                calendarDate[j][i].setDayState(0);

                // nastavenie dni v mesiaci
                if (calendar.get(Calendar.MONTH) == chart_month) {
                    calendarDate[j][i].setTextColor(Color.WHITE);
                } else {
                    calendarDate[j][i].setTextColor(0x55FFFFFF);
                }

                // mark the seven days ending with the selected day
                Calendar p_cal = (Calendar) viewCalendar.clone();
                // The window is (viewCalendar minus 7 days, viewCalendar]. Since cells are at
                // midnight, an end of 10th 15:00 marks the 4th through the 10th: the 3rd at 00:00
                // is not after the 3rd at 15:00.
                p_cal.add(Calendar.DATE, -7);
                long date_x = calendar.getTimeInMillis();
                long date_sel = viewCalendar.getTimeInMillis();
                long date_seven= p_cal.getTimeInMillis();
                if ((date_x <= date_sel) & (date_x > date_seven)){
                    calendarDate[j][i].setDayState(2);
                }
                // nastavim 1 vybrany den
                if ((calendar.get(Calendar.YEAR) == actual_calendar.get(Calendar.YEAR)) &
                        (calendar.get(Calendar.MONTH) == actual_calendar.get(Calendar.MONTH)) &
                        (calendar.get(Calendar.DAY_OF_MONTH) == actual_calendar.get(Calendar.DAY_OF_MONTH))) {

                    // Today's cell gets state 3 if it is also inside the window, otherwise state
                    // 1, and it also gets the accent color.
                    if (calendarDate[j][i].getDayState() == 2) {
                        calendarDate[j][i].setDayState(3);
                    } else {
                        calendarDate[j][i].setDayState(1);
                    }

                    calendarDate[j][i].setTextColor(getResources().getColor(R.color.colorAccent));
                    // Today's cell becomes the base for the next grid, and ChartLayout is given
                    // this copy.
                    actualCalendar = (Calendar) calendar.clone();

                    ChartLayout chartLayout = (ChartLayout) findViewById(R.id.chartLayout);
                    chartLayout.setCalendar(actualCalendar);

                }

                week.addView(calendarDate[j][i]);

                final Calendar_day day = calendarDate[j][i];
                // Each cell keeps its own copy because calendar keeps moving forward through the
                // loop; without the copy, every listener would see the date after the last cell.
                final Calendar ccalendar = (Calendar) calendar.clone();

                day.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        day.setDayState(2);
                        day.setTextColor( Color.WHITE);

                        // Makes the clicked day the new window end for the ChartLayout, the report
                        // and the grid. chart_year and chart_month do not change, so the same
                        // month stays shown.
                        chartLayout.calendar_SEL = (Calendar) ccalendar.clone();

                        naplnGrafzaTyzden(ccalendar);

                        viewCalendar = (Calendar) ccalendar.clone();

                        // The whole grid is rebuilt, so the states set on this cell above are
                        // replaced by the new views.
                        setCalendar();
                    }
                });


                calendar.add(Calendar.DATE, 1);

            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer is closed first; only when it is already closed does back leave the
        // activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings action is consumed with no effect.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each of the actual, goal and notification items starts its activity with CLEAR_TOP and
     * finishes this one. About opens on top without finishing this activity, settings uses
     * CLEAR_TOP without finishing it, and report starts nothing.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // odstranim color find itema
        item.setCheckable(false);

        if (id == R.id.nav_actual) {

            Intent intent = new Intent(this, ActualActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            System.gc();
            finish();

        } else if (id == R.id.nav_report) {


        } else if (id == R.id.nav_goal) {

            Intent intent = new Intent(this, GoalActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            System.gc();
            finish();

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

        // The drawer is closed for every item, and returning true marks the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // System.gc is only a request to the runtime, which may ignore it.
        System.gc();
    }
}
