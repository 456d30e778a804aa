/*
 * Holds the data for one list row: a time string, an amount string and the drawable shown as its
 * delete icon, each with a plain getter and setter.
 */
package com.selnobex.drinkwaterreminder;

import android.graphics.drawable.Drawable;

public class RowItem {
    private String time;
    private String water;
    private Drawable delete_pic_id;

    public RowItem(String time, String water, Drawable delete_pic_id) {
        this.time = time;
        this.water = water;
        this.delete_pic_id = delete_pic_id;
    }

    public String get_Time() {
        return time;
    }

    public void set_Time(String time) {
        this.time = time;
    }

    public String get_Water() {
        return water;
    }

    public void set_Water(String water) {
        this.water = water;
    }

    public Drawable get_Delete_pic_id() {
        return delete_pic_id;
    }

    public void set_Delete_pic_id(Drawable delete_pic_id) {
        this.delete_pic_id = delete_pic_id;
    }
}
