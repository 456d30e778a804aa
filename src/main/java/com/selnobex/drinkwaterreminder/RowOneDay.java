package com.selnobex.drinkwaterreminder;

/**
 * One row of the weekly report: date, weekday, amount and percentage of the day's goal, as texts.
 */
public class RowOneDay {
    private String date;
    private String day;
    private String water;
    private String perc;

    public RowOneDay(String date, String day, String water, String perc) {
        this.date = date;
        this.day = day;
        this.water = water;
        this.perc = perc;
    }

    public String getDate() {
        return date;
    }

    public String getDay() {
        return day;
    }

    public String getWater() {
        return water;
    }

    public String getPerc() {
        return perc;
    }
}
