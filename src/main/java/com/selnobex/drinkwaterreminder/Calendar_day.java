/*
 * Compound view for one calendar day cell: a date label over three background images whose
 * visibility encodes the day's state. Each constructor inflates the calendar_day layout into
 * itself and looks up the four child views, so the setters work only once construction has
 * finished. setDayState stores a code from 0 to 3 and toggles the images: 0 hides all, 1 marks
 * today, 2 marks a selected day, and 3 shows the today image together with the selected-today
 * image.
 */
package com.selnobex.drinkwaterreminder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Calendar_day extends RelativeLayout {
    private TextView date;
    private ImageView backImageToday;
    private ImageView backImageSelected;
    private ImageView backImageSelectedToday;
    private int state = 0;

    public Calendar_day(Context context) {
        super(context);
        init();
    }

    public Calendar_day(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Calendar_day(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The inflated children are attached directly under this layout, which is why findViewById
        // on this view finds them.
        inflate(getContext(), R.layout.calendar_day, this);
        date = (TextView)findViewById(R.id.date);
        backImageToday = (ImageView)findViewById(R.id.backImageToday);
        backImageSelected = (ImageView)findViewById(R.id.backImageSelected);
        backImageSelectedToday = (ImageView)findViewById(R.id.backImageSelectedToday);
    }

    public void setText (String text){
        date.setText(text);
    }

    public void setTextColor (int color){
        date.setTextColor(color);
    }

    // Shows the background images matching the state (0..3); other values change nothing
    public void setDayState (int state){
        // The code is stored before the switch, so getDayState returns even a value the switch
        // ignores, such as 7.
        this.state = state;
        switch (state) {
            case 0:
                backImageToday.setVisibility(INVISIBLE);
                backImageSelected.setVisibility(INVISIBLE);
                backImageSelectedToday.setVisibility(INVISIBLE);
                break;

            case 1:
                backImageToday.setVisibility(VISIBLE);
                backImageSelected.setVisibility(INVISIBLE);
                backImageSelectedToday.setVisibility(INVISIBLE);
                break;

            case 2:
                backImageSelected.setVisibility(VISIBLE);
                backImageToday.setVisibility(INVISIBLE);
                backImageSelectedToday.setVisibility(INVISIBLE);
                break;

            case 3:
                backImageToday.setVisibility(VISIBLE);
                backImageSelected.setVisibility(INVISIBLE);
                backImageSelectedToday.setVisibility(VISIBLE);
                break;

            default:
                break;
        }
    }

    public int getDayState (){
        return state;
    }

}
