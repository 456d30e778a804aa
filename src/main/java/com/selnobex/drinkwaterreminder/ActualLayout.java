/*
 * Computes a daily drinking goal and draws progress toward it as an animated ring around a
 * character picture. The constructors call setLayout, which reads general and today's preferences
 * and derives the day's total in milliliters from age, weight, sex, activity, temperature and
 * logged losses, or takes the custom volume. It then scales that total by the part of the
 * notification window already past, giving what should be drunk by now. onDraw centers the
 * picture, rings, marker and texts on the size stored by onSizeChanged, and keeps redrawing until
 * both animations finish.
 */
package com.selnobex.drinkwaterreminder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ActualLayout extends ImageView {
    /**
     * Last size reported by onSizeChanged. onDraw centers everything on these values.
     */
    int p_width, p_height;
    SharedPreferences sp, today_preferences;
    //hodnoty v intervale 0 - 1 podla aktivity a kratenia strat teplotou
    public float[] aktivity_perc = {0.00f, 0.10f, 0.20f, 0.50f, 1.00f};
    /**
     * Fraction added for the day's temperature level, indexed 0–4. The default level 2 adds
     * nothing.
     */
    public float[] temperature_perc = {0.05f, 0.025f, 0.00f, 0.1f, 0.2f};

    Paint paintActual = new Paint();
    Paint paintGoal = new Paint();
    Paint paintClear = new Paint();
    Paint paintFull = new Paint();
    Paint paintTextMain = new Paint();
    Paint paintTextSmall = new Paint();
    //nacitam nastavenia
    private boolean m_vlastnyobjem = false;
    private int m_vlObjemML = 2000;
    private int m_vlObjemL = 2000;
    private float m_vlObjemOZ = 67;
    boolean redrawGraph = true;
    int m_hodinaOD = 6;
    int m_hodinaDO = 21;
    int m_jednotka_objemu = 0;
    private int m_pohlavie = 0;
    private boolean m_tehotna = false;
    private boolean m_koji = false;
    private int m_rok_narodenia = 1977;
    int m_jednotka_hmotnosti = 0;
    float m_hmotnost = 87.4f;
    //denne nastavenia
    private int m_aktivita = 0;
    private int m_teplota = 2;
    private float m_dehidro = 0.0f;

    /**
     * Stroke width in dp, turned into pixels in setLayout. onDraw later replaces strokeWidth with
     * a fifth of a twentieth... rather, with one twentieth of the smaller side.
     */
    int p_strokeWidth = 5;
    int strokeWidth = 0;
    /**
     * All three are in milliliters and are replaced in setLayout. goal_total is the whole day,
     * goal is the share expected by now, and m_actualWater is what has been drunk.
     */
    float goal_total = 2500f;
    float goal = 700f;
    float m_actualWater = 500f;

    /**
     * Sweep angles in degrees, as a share of the 270-degree ring.
     */
    int goal_angle_stop;
    int actual_angle_stop;

    /**
     * Canvas angles run clockwise from three o'clock, so starting at 135 and sweeping 270 leaves
     * the gap at the bottom.
     */
    float start_angle = 135f;
    float stop_angle = 270f;

    /**
     * Animation progress for the goal marker and the drunk arc. Each runs from 0 past 1 in steps
     * of addTime, about twenty frames each, and the goal runs first.
     */
    float animTimeGoal = 0.0f;
    float animTimeActual = 0.0f;
    float addTime = 0.05f;

    public ActualLayout(Context context) {
        super(context);
        setLayout();
    }

    public ActualLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setLayout();
    }

    public ActualLayout(Context context, AttributeSet attributeSet, int def) {
        super(context, attributeSet, def);
        setLayout();
    }

    private void setIdentificator() {
        // Example: goal 1000 of a 2500 total gives 0.4 × 270 = 108 degrees. A drunk amount above
        // the total gives more than 270, which onDraw clamps.
        goal_angle_stop = (int) (goal / goal_total * stop_angle);
        actual_angle_stop = (int) (m_actualWater / goal_total * stop_angle);
    }

    /**
     * Returns the base daily need in milliliters. Later thresholds overwrite earlier ones, so the
     * highest matching age band wins. Age is only the difference of calendar years, and an age of
     * 0 keeps the 2.5 L default.
     */
    public float nastavODD() {
        float ODD = 2.5f;
        Calendar cal = Calendar.getInstance();
        int akt_rok = cal.get(Calendar.YEAR);
        //vek je dany rozdielom akt. roka a narodenia
        int vek = akt_rok - m_rok_narodenia;
        float hmotnost = m_hmotnost;
        // Unit 1 means pounds, converted at 2.205 lb per kg.
        if (m_jednotka_hmotnosti == 1) {
            // lb to kg!
            hmotnost = m_hmotnost / 2.205f;
        }

        if (vek >= 1) ODD = hmotnost * 0.115f;
        if (vek == 3) ODD = hmotnost * 0.095f;
        if (vek >= 4) ODD = hmotnost * 0.076f;
        if (vek >= 7) ODD = hmotnost * 0.06f;
        if (vek >= 10) ODD = hmotnost * 0.05f;
        if (vek >= 13) ODD = hmotnost * 0.04f;
        if (vek >= 15) ODD = hmotnost * 0.04f;
        // Example: age 30, 80 kg gives 80 × 0.03 = 2.4 L. For pohlavie 1 this is 2.4 × 0.85 = 2.04
        // L, and pregnancy makes it 2.24 L, returned as 2240 ml.
        if (vek >= 19) {
            ODD = hmotnost * 0.035f;
            if (m_pohlavie == 1) {
                ODD = ODD * 0.85f;
            }
        }
        if (vek >= 25) {
            ODD = hmotnost * 0.03f;
            if (m_pohlavie == 1) {
                ODD = ODD * 0.85f;
            }
        }
        //doplnujuce denne hodnoty
        if (m_pohlavie == 1) {
            // These additions are in liters, like ODD here: 0.2 L and 0.5 L.
            if (m_tehotna == true) {
                ODD = ODD + 0.2f;
            }
        }
        if (m_pohlavie == 1) {
            if (m_koji == true) {
                ODD = ODD + 0.5f;
            }
        }
        //vraciam hodnotu v mililitroch
        return ODD * 1000f;
    }

    /**
     * Loads settings into the fields and sums today's negative drink entries into m_dehidro. It
     * must run before any goal math.
     */
    private void getAllPreferences() {
        //** vseobecne *
        sp = getContext().getSharedPreferences("pref_vseobecne", Context.MODE_PRIVATE);
        m_vlastnyobjem = sp.getBoolean("vlasty_objem", m_vlastnyobjem);
        m_vlObjemML = sp.getInt("vlastnyObjemML", m_vlObjemML);
        m_vlObjemL = sp.getInt("vlastnyObjemL", m_vlObjemL);
        m_vlObjemOZ = sp.getFloat("vlastnyObjemOZ", m_vlObjemOZ);
        m_actualWater = sp.getFloat("aktualny_stav", m_actualWater);
        m_pohlavie = sp.getInt("pohlavie", m_pohlavie);
        m_tehotna = sp.getBoolean("tehotna", m_tehotna);
        m_koji = sp.getBoolean("koji", m_koji);
        m_rok_narodenia = sp.getInt("rok_narodenia", m_rok_narodenia);
        m_jednotka_hmotnosti = sp.getInt("jednotka_hmotnosti", m_jednotka_hmotnosti);
        m_hmotnost = sp.getFloat("hmotnost", m_hmotnost);
        m_jednotka_objemu = sp.getInt("jednotka_objemu", m_jednotka_objemu);
        m_hodinaOD = sp.getInt("notifikacia_hodina_OD", m_hodinaOD);
        m_hodinaDO = sp.getInt("notifikacia_hodina_DO", m_hodinaDO);
        //** denne nastavenia **
        Calendar cal = Calendar.getInstance();
        // Daily keys are prefixed with the date in this pattern and the default locale. A lookup
        // finds only entries keyed the same way.
        SimpleDateFormat formatter = new SimpleDateFormat("ddMMMyyyy");
        String datum = formatter.format(cal.getTime());
        //dnesny datum
        today_preferences = getContext().getSharedPreferences("pref_daily_report", Context.MODE_PRIVATE);
        m_aktivita = today_preferences.getInt(datum + "_aktivita", m_aktivita);
        m_teplota = today_preferences.getInt(datum + "_teplota", m_teplota);
        //celkova hodnota vylucenej vody za dany den
        int count = today_preferences.getInt(datum + "_count", 0);
        float dehidro = 0.0f;
        // Example: entries 250, -300 and 200 give dehidro 300. Positive entries are skipped here,
        // since the amount drunk comes from "aktualny_stav".
        for (int i = 0; i < count; i++) {
            float val = today_preferences.getFloat("drink_" + datum + "_" + i, 0);
            //drinks su zaporne hodnoty ked som vylucil vodu
            if (val < 0) {
                dehidro = dehidro + (val * (-1));
            }
        }
        m_dehidro = dehidro;
    }

    private int PlusActivityWater(int ODD) {
        // Example: ODD 2400 at level 3 gives 0.5 × 2400 = 1200. A stored level outside 0–4 would
        // throw an out-of-bounds exception here and in PlusWaterTemperature.
        int plus_aktivita = (int) (aktivity_perc[m_aktivita] * ODD);
        return plus_aktivita;
    }

    private int PlusWaterTemperature(int ODD) {
        int plus_temperature = (int) (temperature_perc[m_teplota] * ODD);
        return plus_temperature;
    }

    private void setLayout() {
        getAllPreferences();
        //ODD plus aktivita plus teplotna strata plus funkcia calc pre dehidratoroval
        float ODD = nastavODD();
        int plusWater = PlusActivityWater((int) ODD);
        int plusTemp = PlusWaterTemperature((int) ODD);
        //dehydro je v mililroch, odstranene z 1L vody by malo nahradit 0,8
        ODD = ODD + plusWater + plusTemp + (0.8f * m_dehidro);
        //ak je vlastny objem vody tak bude ten v denom cieli. je potrebne skonvertovat podla jednotky objemu
        if (m_vlastnyobjem == true) {
            switch (m_jednotka_objemu) {
                case 0:
                    ODD = m_vlObjemML;
                    break;
                case 1:
                    ODD = m_vlObjemL;
                    break;
                case 2:
                    ODD = m_vlObjemOZ * 29.58f;
                    break;
            }
        }
        //ODD je v mililitroch
        goal_total = ODD;
        //ak je vo vlastnych nastaveniach 1l tak je to recalc na decimal
        if (m_jednotka_objemu == 1) {
            ODD = ODD * 0.001f;
        }
        //1oz je 29,58ml
        if (m_jednotka_objemu == 2) {
            ODD = ODD / 29.58f;
        }
        //ak je aktualna hodina v rozpati, potom sa rata cas - ODD podla hz od - do
        int akt_hodina = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The hour is clamped into the window, so before the start the expected share is 0 and
        // from the end onward it is 1. Example: window 6–21 at 14:00 gives 8 / 15 ≈ 0.53, so 2880
        // ml becomes about 1536 ml.
        if (akt_hodina >= m_hodinaDO) {
            akt_hodina = m_hodinaDO;
        }
        if (akt_hodina < m_hodinaOD) {
            akt_hodina = m_hodinaOD;
        }
        int cas_delta = akt_hodina - m_hodinaOD;
        int cas_celk = m_hodinaDO - m_hodinaOD;
        float perc = (float) cas_delta / (float) cas_celk;
        goal = goal_total * perc;
        setIdentificator();

        //nastavenie farieb
        float size = p_strokeWidth;
        float scale = getResources().getDisplayMetrics().density;
        // Example: 5 dp at density 2 gives 10 px.
        strokeWidth = (int) (size * scale);
        paintFull.setAntiAlias(true);
        paintFull.setColor(0x55ffffff);
        paintFull.setStyle(Paint.Style.STROKE);
        paintFull.setStrokeWidth(strokeWidth);
        paintFull.setStrokeCap(Paint.Cap.ROUND);
        paintActual.setAntiAlias(true);
        paintActual.setColor(Color.WHITE);
        paintActual.setStyle(Paint.Style.STROKE);
        paintActual.setStrokeWidth(strokeWidth);
        paintActual.setStrokeCap(Paint.Cap.ROUND);
        paintGoal.setAntiAlias(true);
        paintGoal.setColor(getResources().getColor(R.color.colorAccent));
        paintGoal.setStyle(Paint.Style.STROKE);
        paintGoal.setStrokeWidth(strokeWidth);
        paintGoal.setStrokeCap(Paint.Cap.ROUND);
        paintClear.setAntiAlias(true);
        paintClear.setColor(getResources().getColor(R.color.colorPrimary));
        paintClear.setStyle(Paint.Style.STROKE);
        paintClear.setStrokeWidth(strokeWidth);
        paintClear.setStrokeCap(Paint.Cap.ROUND);
        //nastavenie text size
        size = 25f;
        scale = getResources().getDisplayMetrics().density;
        //textSize je v pixeloch skalovanych
        float textSize = size * scale;
        paintTextMain.setColor(Color.WHITE);
        paintTextMain.setAntiAlias(true);
        paintTextMain.setTypeface(Typeface.DEFAULT_BOLD);
        paintTextMain.setTextSize(textSize);
        size = 16f;
        scale = getResources().getDisplayMetrics().density;
        //textSize je v pixeloch skalovanych
        textSize = size * scale;
        paintTextSmall.setColor(Color.WHITE);
        paintTextSmall.setAntiAlias(true);
        paintTextSmall.setTypeface(Typeface.DEFAULT);
        paintTextSmall.setTextSize(textSize);
    }

    Bitmap resizeImage(Bitmap mBitmap, int nWidth, int nHeight) {
        return Bitmap.createScaledBitmap(mBitmap, nWidth, nHeight, true);
    }

    /**
     * Overshoot easing with tension 2. t = 0 gives 0, t = 0.5 gives 1.125 and t = 1 gives 1, so
     * arcs and counted numbers briefly pass their target before settling.
     */
    private float getInterpolatedAngle(float t) {
        float y = 0.0f;
        float T = 2.0f;      // OvershootInterpolator
        y = (T + 1) * (t - 1) * (t - 1) * (t - 1) + T * (t - 1) * (t - 1) + 1;
        return y;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        p_width = w; p_height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        DecimalFormat decimalFormat = new DecimalFormat("#.#");

        int odsunOdImage = 30, odsunKruhu = 20;
        //dynamicke nastavenie sirky a vysky
        int width = p_width, height = p_height;
        // Uses the smaller side so the picture and ring fit a non-square view. Positions still
        // center on the full p_width and p_height.
        if(width > height) {
            width = height;
        }
        //meriam na sirku kruhu
        float scaler = 2.1f;
        // Example: a 1000 px side gives a 476 px square picture.
        int b_width = (int) ((float)width / scaler);
        int b_height = b_width;
        int drawableId = R.drawable.character_male;
        if (m_pohlavie == 1) {
            drawableId = R.drawable.character_female;
        }
        // The picture is decoded and scaled again on every frame.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
        bitmap = resizeImage(bitmap, b_width, b_height);
        canvas.drawBitmap(bitmap, p_width / 2 - bitmap.getWidth() / 2, p_height / 2 - bitmap.getHeight() / 2, null);

        //strokewidth ma byt 1/20 z mensieho rozmeru. dynamicke nastavenie hrubky
        float size = (float)width / 20f;
        float scale = getResources().getDisplayMetrics().density;
        //TODO: mozno rozdelit na double oproti float? pri float je dost velky rozdiel v int hodnote...
        strokeWidth = (int)(size);
        paintFull.setStrokeWidth(strokeWidth);
        paintActual.setStrokeWidth(strokeWidth);
        paintGoal.setStrokeWidth(strokeWidth);
        paintClear.setStrokeWidth(strokeWidth);

        // Draw background circle
        //vypln okolo kruhu
        int cr_vypln = 10;

        float p_odsun = odsunOdImage * scale;
        float p_odsun_kruhu = odsunKruhu * scale;
        //TODO: rectangle na ktory sa bude kreslit musi mat rozmery "prisposobive" param img komponentu
        RectF rect = new RectF();
        // The main ring lies odsunKruhu dp outside the picture's edges.
        rect.left = p_width / 2 - (b_width / 2 + p_odsun_kruhu);
        rect.right =  p_width / 2 + (b_width / 2 + p_odsun_kruhu);
        rect.top = p_height / 2 - (b_height / 2 + p_odsun_kruhu);
        rect.bottom = p_height / 2 + (b_height / 2 + p_odsun_kruhu);

        RectF rectGoal = new RectF();
        // The goal ring is one stroke width further out, so its marker sits just outside the main
        // ring.
        rectGoal.left = rect.left - strokeWidth;
        rectGoal.right = rect.right + strokeWidth;
        rectGoal.top = rect.top - strokeWidth;
        rectGoal.bottom = rect.bottom + strokeWidth;

        RectF rectClear = new RectF();
        rectClear.left = rect.left - cr_vypln;
        rectClear.right = rect.right + cr_vypln;
        rectClear.top = rect.top - cr_vypln;
        rectClear.bottom = rect.bottom + cr_vypln;

        //najprv nastavim rect prazdny, potom ho animovanym stylom nastavim do plnej sirky celej krivky
        int uhol = (int) (start_angle + (getInterpolatedAngle(animTimeGoal) * goal_angle_stop));
        //ak prekroci start + 270 nastav hodnotu na max...
        if (uhol > start_angle + stop_angle) {
            uhol = (int) (start_angle + stop_angle);
        }
        //goal
        canvas.drawArc(rectGoal, uhol, 1f, false, paintGoal);
        //vykresli clear
        canvas.drawArc(rectClear, start_angle, stop_angle, false, paintClear);
        //vykresli plny kruh
        canvas.drawArc(rect, start_angle, stop_angle, false, paintFull);
        //actual
        uhol = (int) (getInterpolatedAngle(animTimeActual) * actual_angle_stop);
        //ak prekroci 270 nastav hodnotu na max...
        if (uhol > (stop_angle)) {
            uhol = (int) (stop_angle);
        }
        canvas.drawArc(rect, start_angle, uhol, false, paintActual);

        String text;
        String textJednotka ="";

        //switch pre jednotky
        switch (m_jednotka_objemu){
            case 0:
                textJednotka = getResources().getString(R.string.goal_jednotka_objem_ml);
                break;
            case 1:
                textJednotka = getResources().getString(R.string.goal_jednotka_objem_l);
                break;
            case 2:
                textJednotka = getResources().getString(R.string.goal_jednotka_objem_oz);
                break;
            default:
                break;
        }
        text = "";
        // The number counts up with the drunk arc. Example: 1234 ml shows as 1234, 1.23 in liters,
        // or 41.7 in ounces. For an unknown unit the text stays empty.
        float actual = m_actualWater;
        if(m_jednotka_objemu == 0){
            text = (int)(getInterpolatedAngle(animTimeActual) * actual) + " " + textJednotka;
        }
        if(m_jednotka_objemu == 1){
            DecimalFormat l_decimalFormat = new DecimalFormat("#.##");
            actual = actual * 0.001f;
            text = l_decimalFormat.format(getInterpolatedAngle(animTimeActual) * actual) + " " + textJednotka;
        }
        if(m_jednotka_objemu == 2){
            actual = actual / 29.58f;
            text = decimalFormat.format(getInterpolatedAngle(animTimeActual) * actual) + " " + textJednotka;
        }
        Rect bounds = new Rect();
        paintTextMain.getTextBounds(text, 0, text.length(), bounds);
        int wdt = bounds.width();
        // The first text baseline is p_odsun below the picture, and the second line is another
        // p_odsun lower.
        int height_posun = (int) (p_height / 2 + bitmap.getHeight() / 2 + p_odsun);
        canvas.drawText(text, p_width / 2 - wdt / 2, height_posun, paintTextMain);

        // Currently
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        String formattedDate = df.format(c.getTime());
        String textAt = getResources().getString(R.string.actual_goal_at) + " ";
        int delta_posun_y = (int) (p_odsun);
        int odsunBottom = height_posun + delta_posun_y;
        String goalAtText = "";
        if(m_jednotka_objemu == 0){
            // Shows the current clock time and the expected amount, eased with the goal animation
            // and converted from milliliters for each unit.
            goalAtText = textAt + formattedDate+ " - "+ (int) ( goal * getInterpolatedAngle(animTimeGoal)) + " " + textJednotka;
        }
        if(m_jednotka_objemu == 1){
            DecimalFormat l_decimalFormat = new DecimalFormat("#.##");
            goalAtText = textAt+ formattedDate + " - "+ l_decimalFormat.format(goal / 1000 * getInterpolatedAngle(animTimeGoal)) + " "+ textJednotka;
        }
        if(m_jednotka_objemu == 2){
            goalAtText = textAt+ formattedDate + " - "+ decimalFormat.format(goal / 29.58f * getInterpolatedAngle(animTimeGoal)) + " "+ textJednotka;
        }

        Rect boundsGoalAt = new Rect();
        paintTextSmall.getTextBounds(goalAtText, 0, goalAtText.length(), boundsGoalAt);
        int wdtGoalAt = boundsGoalAt.width();
        canvas.drawText(goalAtText,  p_width / 2 - wdtGoalAt / 2, odsunBottom, paintTextSmall);

        // Each frame steps one animation and calls invalidate, which asks for another onDraw. Once
        // both times pass 1, no redraw is requested and the view stays still.
        if (animTimeGoal <= 1f) {
            animTimeGoal = animTimeGoal + addTime;
            invalidate();
        } else if (animTimeActual <= 1f) {
            animTimeActual = animTimeActual + addTime;
            invalidate();
        }

    }
}
