/*
 * Serializable per-day record of a date string and three integer readings named pm10, pm25 and pm,
 * each with a plain getter and setter.
 */
package handa.health.corona.data;

import java.io.Serializable;

public class DayWeatherData implements Serializable {

    private String str_date;
    /**
     * Ints default to 0 until set, so an unset reading looks the same as a real 0.
     */
    private int day_pm10;
    private int day_pm25;
    private int day_pm;

    public String getStr_date() {
        return str_date;
    }

    public void setStr_date(String str_date) {
        this.str_date = str_date;
    }

    public int getDay_pm() {
        return day_pm;
    }

    public void setDay_pm(int day_pm) {
        this.day_pm = day_pm;
    }

    public int getDay_pm10() {
        return day_pm10;
    }

    public void setDay_pm10(int day_pm10) {
        this.day_pm10 = day_pm10;
    }

    public int getDay_pm25() {
        return day_pm25;
    }

    public void setDay_pm25(int day_pm25) {
        this.day_pm25 = day_pm25;
    }
}
