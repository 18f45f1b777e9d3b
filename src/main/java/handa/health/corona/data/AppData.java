/*
 * Single shared holder that persists weather and widget data per pos through SharedPreference,
 * using the application context. Each getter reads the stored string for a key prefix joined to
 * pos on every call, copies it into a public field and returns it. Objects go through Gson as
 * JSON, and coordinates are stored as text and parsed back. Every setter updates the field first,
 * then writes the value and prints any exception instead of throwing it. The fields therefore hold
 * only the last value read or written, for whichever pos was used.
 */
package handa.health.corona.data;

import com.google.gson.Gson;

import handa.health.corona.MyApplication;
import handa.health.corona.util.Constant;
import handa.health.corona.util.SharedPreference;

public class AppData {

    /**
     * Created on the first getInstance call; the private constructor keeps other code from making
     * more.
     */
    private static AppData instance;

    /**
     * Cache of the last value read or written through the methods below. Reading it directly skips
     * the store, so it is null until some getter or setter has run.
     */
    public WeatherResponse weatherResponse;
    public String strLocale;
    public String strLocale2;
    public String strLocale3;
    public String strWidgetArea;


    public PmNew widgetPmNew;

    /**
     * Hold the coordinates of the most recent call for any pos; they are not kept per pos.
     */
    public double lLat, lLng;
    public double lLat2, lLng2;


    public static AppData getInstance() {
        if (instance == null) {
            instance = new AppData();
        }

        return instance;
    }

    private AppData() {

    }

    /**
     * If the stored string is null, Gson returns null, and both the result and the field become
     * null.
     */
    public WeatherResponse getWeatherResponse(int pos) {

        // For example, pos 2 reads the key "weatherResponse_2".
        weatherResponse = new Gson().fromJson(SharedPreference.getSharedPreference(MyApplication.getApplication(), "weatherResponse_"+pos), WeatherResponse.class);
        return weatherResponse;
    }
    /**
     * The field is set before the write, so it keeps data even when storing fails.
     */
    public void setWeatherResponse(WeatherResponse data, int pos) {
        weatherResponse = data;

        try {

            // A null data is written as the text "null", which getWeatherResponse reads back as
            // null.
            SharedPreference.putSharedPreference(MyApplication.getApplication(), "weatherResponse_"+pos, new Gson().toJson(data));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the value stored for this pos on every call, so each pos gets its own value. With
     * nothing stored it returns null.
     */
    public String getStrLocale(int pos) {
        strLocale = SharedPreference.getSharedPreference(MyApplication.getApplication(), "weather_locale"+pos);
        return strLocale;
    }

    public void setStrLocale(String strLocale, int pos) {
        this.strLocale = strLocale;

        try {

            SharedPreference.putSharedPreference(MyApplication.getApplication(), "weather_locale"+pos, strLocale);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Keys are joined without a separator: pos 1 gives "weather_locale21", the same key
     * getStrLocale uses for pos 21.
     */
    public String getStrLocale2(int pos) {
        strLocale2 = SharedPreference.getSharedPreference(MyApplication.getApplication(), "weather_locale2"+pos);
        return strLocale2;
    }

    public void setStrLocale2(String strLocale2, int pos) {
        this.strLocale2 = strLocale2;

        try {

            SharedPreference.putSharedPreference(MyApplication.getApplication(), "weather_locale2"+pos, strLocale2);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getStrLocale3(int pos) {
        strLocale3 = SharedPreference.getSharedPreference(MyApplication.getApplication(), "weather_locale3"+pos);
        return strLocale3;
    }

    /**
     * Keys are joined without a separator: pos 1 gives "weather_locale31", the same key
     * getStrLocale uses for pos 31.
     */
    public void setStrLocale3(String strLocale, int pos) {
        this.strLocale3 = strLocale;

        try {

            SharedPreference.putSharedPreference(MyApplication.getApplication(), "weather_locale3"+pos, strLocale);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the value stored for this pos on every call; with nothing stored, a fixed default is
     * used. A stored non-numeric string makes Double.valueOf throw NumberFormatException.
     */
    public double getlLat(int pos) {
        // The store is read twice, once to test for null and once to parse.
        if(SharedPreference.getSharedPreference(MyApplication.getApplication(), "weather_locale_lat"+pos)!=null)
            lLat = Double.valueOf(SharedPreference.getSharedPreference(MyApplication.getApplication(), "weather_locale_lat"+pos));
        else
            lLat = Constant.Default_Area.lat;
        return lLat;
    }

    /**
     * Stored as text by concatenation, so 37.5 becomes "37.5", which getlLat parses back with
     * Double.valueOf.
     */
    public void setlLat(double lLat, int pos) {
        this.lLat = lLat;

        try {

            SharedPreference.putSharedPreference(MyApplication.getApplication(), "weather_locale_lat"+pos, ""+lLat);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rule as getlLat: the stored text is parsed, or Constant.Default_Area.lng is used when
     * nothing is stored.
     */
    public double getlLng(int pos) {
        if(SharedPreference.getSharedPreference(MyApplication.getApplication(), "weather_locale_lng"+pos)!=null)
            lLng = Double.valueOf(SharedPreference.getSharedPreference(MyApplication.getApplication(), "weather_locale_lng"+pos));
        else
            lLng = Constant.Default_Area.lng;
        return lLng;
    }

    public void setlLng(double lLng, int pos) {
        this.lLng = lLng;

        try {

            SharedPreference.putSharedPreference(MyApplication.getApplication(), "weather_locale_lng"+pos, ""+lLng);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The second location has its own keys ("weather_locale2_lat" and "weather_locale2_lng" plus
     * pos), so it never overwrites the first location stored for the same pos.
     */
    public double getlLat2(int pos) {
        if(SharedPreference.getSharedPreference(MyApplication.getApplication(), "weather_locale2_lat"+pos)!=null)
            lLat2 = Double.valueOf(SharedPreference.getSharedPreference(MyApplication.getApplication(), "weather_locale2_lat"+pos));
        else
            lLat2 = Constant.Default_Area.lat;
        return lLat2;
    }

    public void setlLat2(double lLat, int pos) {
        this.lLat2 = lLat;

        try {

            SharedPreference.putSharedPreference(MyApplication.getApplication(), "weather_locale2_lat"+pos, ""+lLat);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rule as getlLat2, with Constant.Default_Area.lng as the fallback.
     */
    public double getlLng2(int pos) {
        if(SharedPreference.getSharedPreference(MyApplication.getApplication(), "weather_locale2_lng"+pos)!=null)
            lLng2 = Double.valueOf(SharedPreference.getSharedPreference(MyApplication.getApplication(), "weather_locale2_lng"+pos));
        else
            lLng2 = Constant.Default_Area.lng;
        return lLng2;
    }

    public void setlLng2(double lLng, int pos) {
        this.lLng2 = lLng;

        try {

            SharedPreference.putSharedPreference(MyApplication.getApplication(), "weather_locale2_lng"+pos, ""+lLng);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The underscore before pos keeps these keys apart from the others; pos 3 reads
     * "weather_widget_area_3".
     */
    public String getStrWidgetArea(int pos) {
        strWidgetArea = SharedPreference.getSharedPreference(MyApplication.getApplication(), "weather_widget_area_"+pos);

        return strWidgetArea;
    }

    public void setStrWidgetArea(String strWidgetArea, int pos) {
        this.strWidgetArea = strWidgetArea;
        try {
            SharedPreference.putSharedPreference(MyApplication.getApplication(), "weather_widget_area_"+pos, strWidgetArea);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Works like getWeatherResponse, for PmNew under "widgetPmNew_" plus pos.
     */
    public PmNew getWidgetPmNew(int pos) {
        widgetPmNew = new Gson().fromJson(SharedPreference.getSharedPreference(MyApplication.getApplication(), "widgetPmNew_"+pos), PmNew.class);
        return widgetPmNew;
    }

    public void setWidgetPmNew(PmNew pmNew, int pos) {
        this.widgetPmNew = pmNew;
        try {
            // Serializes the field, which at this point is the pmNew just assigned.
            SharedPreference.putSharedPreference(MyApplication.getApplication(), "widgetPmNew_"+pos, new Gson().toJson(this.widgetPmNew));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
