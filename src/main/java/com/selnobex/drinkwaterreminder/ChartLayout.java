/*
 * Draws an animated seven-day bar chart of water drunk per day against each day's target, read
 * from the "pref_daily_report" preferences. Every constructor calls setLayout, which builds the
 * day labels for the week ending at calendar_SEL, loads intake and targets through
 * naplnGrafzaTyzden, then derives the vertical scale with setMaxTyzden. onDraw paints the bars and
 * advances the per-bar progress values in animTime, calling invalidate until the bars settle, then
 * tells the registered ChartLayoutListener. zobrazitGRAF chooses between growing bars with target
 * markers and shrinking bars without them, and resetLayout restarts the animation from the
 * matching start values.
 */
package com.selnobex.drinkwaterreminder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ChartLayout extends ImageView{
    SharedPreferences sp;
    Calendar actualCalendar;

    Paint paintLine;
    Paint paintChart1;
    Paint paintChart2;
    private int width;

    /**
     * Extra share of the base target per stored temperature level, indexed by the "_teplota"
     * value; level 2, the default, adds nothing.
     */
    float [] temperature_perc={0.05F,0.025F,0.0F,0.1F,0.2F};
    /**
     * Extra share per stored activity level, indexed by the "_aktivita" value; level 4 doubles the
     * base target.
     */
    float [] aktivity_perc={0.0F,0.1F,0.2F,0.5F,1.0F};
    boolean zobrazitGRAF=true;

    Calendar calendar_SEL = null;
    /**
     * Calendar.DAY_OF_WEEK value for each bar, index 6 being the newest day; setLayout overwrites
     * these initial values.
     */
    int [] den = {2,3,4,5,6,7,1};
    String [] datum = new String[7];

    /**
     * Water drunk per day and, below, each day's adjusted target, both indexed like den.
     */
    float[] grafTyzden = {0,0,0,0,0,0,0};
    float[] grafTyzdenODD = {0,0,0,0,0,0,0};


    /**
     * Progress added per frame, so about ten frames take one bar from 0 to full height.
     */
    float addTime = 0.1F;
    /**
     * Per-bar progress from 0 to 1; a bar at 0 has not started, and only the first bar starts
     * nonzero so the bars rise one after another.
     */
    float[] animTime = {addTime,0,0,0,0,0,0};
    /**
     * Last seen progress of the final bar, compared in onDraw to notice that the animation has
     * stopped moving.
     */
    float lastValue = 1.0F;




    /**
     * Value that maps to the full chart height.
     */
    float maxGrafTyzden = 0;
    private int height = 300;


    /**
     * paddingBottom is in dp and scaled by density in onDraw; the other paddings are used as raw
     * pixels.
     */
    int paddingBottom = 80;
    int paddingTop = 10;
    int paddinLeft = 10;
    int paddingRight = 10;

    public ChartLayout(Context context) {
        super(context);
        setLayout();
    }

    public ChartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayout();
    }

    public ChartLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayout();
    }

    public interface ChartLayoutListener {
        void onEndAnimation();
    }

    /**
     * Called from onDraw each time a frame ends without scheduling another redraw.
     */
    private ChartLayoutListener listener= null;


    public void setCharLayoutListener(ChartLayoutListener clListener){
        this.listener=clListener;
    }

    private int getPX(int dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int px = Math.round(dp * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    void setCalendar(Calendar today){
        actualCalendar=today;
    }

    void naplnGrafzaTyzden(){
        Calendar cal = (Calendar) calendar_SEL.clone();

            // Walks back from calendar_SEL, filling index 6 with that day and index 0 with six
            // days earlier; every key starts with the date formatted as ddMMMyyyy.
            for (int i = 6; i >-1 ; i--) {

                SimpleDateFormat df = new SimpleDateFormat("ddMMMyyyy");
                String datum = df.format(cal.getTime());

                int count =  0;
                sp = getContext().getSharedPreferences("pref_daily_report", Context.MODE_PRIVATE);
                count= sp.getInt(datum+"_count",count);

                // The base target is stored here first because the activity and temperature
                // bonuses below are computed from it before the slot is overwritten with the
                // total.
                grafTyzdenODD[i]=sp.getFloat(datum+"_oDD",0);

                int aktivity, temperature;
                aktivity=sp.getInt(datum+"_aktivita",0);
                // Stored levels index the percentage arrays directly, so only 0 to 4 are valid; a
                // missing temperature defaults to 2, which adds nothing.
                temperature=sp.getInt(datum+"_teplota",2);

                int plus_aktivita=(int)(grafTyzdenODD[i]*aktivity_perc[aktivity]);
                int plus_temperature=(int)(grafTyzdenODD[i]*temperature_perc[temperature]);

                float m_actualWater=0;
                float dehydro = 0;

                if (count>0) {
                    float[] today_drinks = new float[count];
                    for (int j = 0; j < count; j++) {
                        today_drinks[j] = sp.getFloat("drink_" + datum + "_" + j, 0);
                        // Positive entries count as water drunk; other entries are treated as
                        // dehydrating drinks and their magnitude collects in dehydro.
                        if(today_drinks[j]>0) {
                            m_actualWater += today_drinks[j];
                        } else {
                            dehydro +=(-1.0F) * today_drinks[j];
                        }
                    }
                }


                // For example a base of 2000 at activity level 3 and temperature level 2 adds 1000
                // and 0, and one -250 entry adds 200, giving a target of 3200.
                grafTyzdenODD[i] = grafTyzdenODD[i] + plus_aktivita + plus_temperature + (0.8F)*dehydro;
                grafTyzden[i]=m_actualWater;

                cal.add(Calendar.DAY_OF_MONTH, -1);
            }

    }

    /**
     * The constructors call this while calendar_SEL is still null, so the chart then ends at the
     * current day; resetLayout runs first so the animation restarts with the new data.
     */
    void setLayout () {
        resetLayout();

        if (calendar_SEL != null) {
            SimpleDateFormat sdf_datum = new SimpleDateFormat("d.M.");
            Calendar cal = (Calendar)calendar_SEL.clone();

            for (int i = 6; i >-1 ; i--) {
                datum[i]=sdf_datum.format(cal.getTime());
                den[i]=cal.get(Calendar.DAY_OF_WEEK);
                cal.add(Calendar.DAY_OF_MONTH, -1);
            }
        } else {
            // The current moment becomes the selected day and is kept for the preference lookup.
            calendar_SEL = Calendar.getInstance();
            SimpleDateFormat sdf_datum = new SimpleDateFormat("d.M.");
            Calendar cal = (Calendar)calendar_SEL.clone();

            for (int i = 6; i >-1 ; i--) {
                datum[i]=sdf_datum.format(cal.getTime());
                den[i]=cal.get(Calendar.DAY_OF_WEEK);
                cal.add(Calendar.DAY_OF_MONTH, -1);
            }
        }

        // This must run before setMaxTyzden, which scales the chart from the freshly loaded intake
        // and target values.
        naplnGrafzaTyzden();

        paintLine = new Paint();
        paintLine.setARGB(100, 255, 255, 255);
        paintLine.setStrokeWidth(1);

        paintChart1 = new Paint();
        paintChart1.setARGB(255, 255, 255, 255);

        paintChart2 = new Paint();
        paintChart2.setColor(getResources().getColor(R.color.colorAccent));

        maxGrafTyzden = setMaxTyzden();
    }

    /**
     * Intake and targets are both considered, so the target markers stay inside the chart. If all
     * seven days are zero, the result is 0 and every intake bar computes 0/0 = NaN, which becomes
     * height 0 when cast to int.
     */
    private float setMaxTyzden (){
        float max = 0;

        for(int i=0;i<7;i++){
            if(grafTyzden[i]>max){
                max=grafTyzden[i];
            }
            if(grafTyzdenODD[i]>max){
                max=grafTyzdenODD[i];
            }
        }
        // Adds 20% headroom, so a 2500 peak gives a 3000 scale. The scale is capped at 4000, so
        // larger values give a ratio above 1.
        if (max>4000){
            max=4000;} else{
            max*=1.2F;
        }
        return max;

    }


    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);

        // onDraw reads the size again before using it.
        height = getHeight();
        width = getWidth();


    }

    // Easing curve for the bar animation: 0 at t=0, 1 at t=1, T controls the overshoot.
    private float getInterpolatedY(float t, float T) {
        // With t=0.5, T=3 gives 1.25, so bars rise above their final height mid-animation; T=1
        // gives exactly 1.0 at the same point.
        float y = (T + 1) * ((t - 1)*(t-1)*(t-1)) + (t - 1)*(t-1) * T + 1;
        return y;
    }


    public void resetLayout(){
        // The first bar starts at addTime so the increment in onDraw picks it up; the zeros wait
        // until their neighbour passes halfway.
        float[] p_animTimeUp = {addTime,0,0,0,0,0,0};
        float[] p_animTimeDown = {1.0F,1.0F,1.0F,1.0F,1.0F,1.0F,1.0F};

        if (zobrazitGRAF) {
            animTime = p_animTimeUp;
        } else {
            // Shrinking starts every bar at full height.
            animTime = p_animTimeDown;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float density = getResources().getDisplayMetrics().density;
        float textsize =12*density;
        paintChart1.setTextSize(textsize);

        width = getWidth();
        height = getHeight();

        int p_paddingBottom = (int) (paddingBottom * density);

        // With a width of 1080 each of the seven columns gets 151 pixels, the bar slot is 105
        // pixels inset by 23, and the right edge subtracts the inset again, leaving an 82-pixel
        // bar.
        int widthAllChart = (width - (paddinLeft + paddingRight));
        int widthOneChart = widthAllChart / 7;
        int widthChart = (int) (widthOneChart * 0.7);
        int paddinChart = (widthOneChart - widthChart) / 2;
        // Band below the baseline for the two label rows, sized from paintLine's text size rather
        // than the 12dp label size on paintChart1.
        int textSHeight = (int) (2 * paintLine.getTextSize() + 10);
        int chartHeight = height - (p_paddingBottom + textSHeight) - paddingTop;
        int bottomChart = height - p_paddingBottom - textSHeight;

        canvas.drawLine(paddinLeft,  bottomChart, width - paddingRight, bottomChart, paintLine);

        Rect rect = new Rect();

        rect.left = paddinLeft;
        rect.right = width - paddingRight;


        boolean redraw = true;


        if (zobrazitGRAF) {
        for (int i = 0; i < 7; i++) {
            // Ratio to the scale times chart height times the easing with T=3; when the scale is
            // capped at 4000 a larger intake draws taller than chartHeight.
            int vyska = (int) ((grafTyzden[i] / maxGrafTyzden) * chartHeight  * getInterpolatedY(animTime[i], 3));

                rect.left = paddinLeft + i * widthOneChart + paddinChart;
                rect.right = rect.left + widthChart - paddinChart;
                rect.bottom = height - p_paddingBottom - (int) (2 * paintLine.getTextSize()) - 10;
                rect.top = rect.bottom - vyska;


                // Target met draws white, under a third of the target draws the accent colour,
                // anything between draws translucent white.
                if (grafTyzden[i] >= grafTyzdenODD[i] ) {
                    canvas.drawRect(rect, paintChart1);
                }else if (grafTyzden[i] < (grafTyzdenODD[i]*0.33F) ){
                    canvas.drawRect(rect, paintChart2);
                }else {
                    canvas.drawRect(rect, paintLine);
                }

               // Target marker is a 10-pixel band centred at the eased target height, using the
               // gentler T=1 curve.
               float oDDVyska=((grafTyzdenODD[i] / maxGrafTyzden) * chartHeight* getInterpolatedY(animTime[i], 1) );

               canvas.drawRect(rect.left,rect.bottom-oDDVyska-5,rect.right,rect.bottom-oDDVyska+5, paintChart2);

                SimpleDateFormat sdf_ = new SimpleDateFormat("EE");

                // Only the weekday matters: setting DAY_OF_WEEK on the current date picks the day
                // with that weekday in this week, whose short name is printed.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.DAY_OF_WEEK, den[i]);

                String dayName = sdf_.format(cal.getTime());


            int denWidth = (int) paintChart1.measureText(dayName);
            int datumWidth = (int) paintChart1.measureText(datum[i]);

            int denTextPos = rect.left + (rect.right - rect.left) / 2 - denWidth / 2;
            int datumTextPos = rect.left + (rect.right - rect.left) / 2 - datumWidth / 2;

            canvas.drawText(dayName, denTextPos, rect.bottom + paintChart1.getTextSize()+5, paintChart1);
            canvas.drawText(datum[i], datumTextPos, rect.bottom + 2*paintChart1.getTextSize()+10, paintChart1);


            // Progress stops advancing once it reaches 1.
            if(animTime[i] > 0 & animTime[i] < 1) {
                animTime[i] += addTime;
            }
            // The next bar starts once this one is past halfway, giving the staggered rise.
            if ((i<6) && (animTime[i]>0.5F) && (animTime[i+1]==0) ) {
                animTime[i+1] += addTime;
            }

            // Once the last bar is full and its progress equals the value seen on an earlier
            // check, no further frame is requested.
            if(animTime[6]>=1){
                if (lastValue==animTime[6]){
                    redraw =false;
                }else {
                    lastValue=animTime[6];
                }
            }
        }}
        else {
            for (int i = 0; i<7; i++) {
                int vyska = (int) ((grafTyzden[i] / maxGrafTyzden) * chartHeight  * getInterpolatedY(animTime[i], 3));

                rect.left = paddinLeft + i * widthOneChart + paddinChart;
                rect.right = rect.left + widthChart - paddinChart;
                rect.bottom = height - p_paddingBottom - (int) (2 * paintLine.getTextSize()) - 10;
                rect.top = rect.bottom - vyska;

                if (grafTyzden[i] >= grafTyzdenODD[i]) {
                    canvas.drawRect(rect, paintChart1);
                }else {
                    canvas.drawRect(rect, paintLine);
                }

                SimpleDateFormat sdf_ = new SimpleDateFormat("EEE");
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.DAY_OF_WEEK, den[i]);
                String dayName = sdf_.format(cal.getTime());
                int denWidth = (int) paintChart1.measureText(dayName);
                int datumWidth = (int) paintChart1.measureText(datum[i]);

                int denTextPos = rect.left + (rect.right - rect.left) / 2 - denWidth / 2;
                int datumTextPos = rect.left + (rect.right - rect.left) / 2 - datumWidth / 2;

                canvas.drawText(dayName, denTextPos, rect.bottom + paintChart1.getTextSize()+5, paintChart1);
                canvas.drawText(datum[i], datumTextPos, rect.bottom + 2*paintChart1.getTextSize()+10, paintChart1);

                // Shrinks at half the rising speed, about twenty frames from 1 to 0.
                if (animTime[i] > 0){
                    animTime[i] -= addTime/2;
                }
                // redraw is overwritten on every pass, so the last bar decides; all bars shrink in
                // step and reach 0 together.
                if (animTime[i] <= 0){
                    redraw=false;
                } else {
                    redraw=true;
                }
            }

        }
        // Each invalidate schedules another onDraw, which is what advances the animation frame by
        // frame.
        if (redraw) {
            this.invalidate();
        } else if (listener != null) {
                listener.onEndAnimation();
        }
    }
}
