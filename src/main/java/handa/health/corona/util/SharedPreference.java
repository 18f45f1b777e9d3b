package handa.health.corona.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

import handa.health.corona.MyApplication;

/**
 * Static helpers over the app's single SharedPreferences file. A null Context falls back to the
 * application context.
 */
public class SharedPreference {

    private static final String PREF_NAME = "handa_corona_pref";

    private static SharedPreferences getPref(Context ctx) {
        Context c = ctx != null ? ctx : MyApplication.getApplication();
        return c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key, so getSharedPreference returns null for it again.
     */
    public static void putSharedPreference(Context ctx, String key, String value) {
        SharedPreferences.Editor editor = getPref(ctx).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.apply();
    }

    public static void putSharedPreference(Context ctx, String key, boolean value) {
        getPref(ctx).edit().putBoolean(key, value).apply();
    }

    public static void putSharedPreference(Context ctx, String key, int value) {
        getPref(ctx).edit().putInt(key, value).apply();
    }

    /**
     * Null when the key is absent.
     */
    public static String getSharedPreference(Context ctx, String key) {
        return getPref(ctx).getString(key, null);
    }

    /**
     * False when the key is absent.
     */
    public static boolean getBooleanSharedPreference(Context ctx, String key) {
        return getPref(ctx).getBoolean(key, false);
    }

    /**
     * True when the key is absent.
     */
    public static boolean getDefaultBooleanSharedPreference(Context ctx, String key) {
        return getPref(ctx).getBoolean(key, true);
    }

    /**
     * 0 when the key is absent.
     */
    public static int getIntSharedPreference(Context ctx, String key) {
        return getPref(ctx).getInt(key, 0);
    }

    /**
     * Stores the array as one JSON array string; a null array removes the key.
     */
    public static void setSharedPreferenceStringArrList(Context ctx, String key, String[] values) {
        if (values == null) {
            putSharedPreference(ctx, key, (String) null);
            return;
        }
        JSONArray array = new JSONArray();
        for (String value : values) {
            array.put(value);
        }
        putSharedPreference(ctx, key, array.toString());
    }

    /**
     * Never null; empty when the key is absent or unreadable.
     */
    public static ArrayList<String> getSharedPreferenceStringArrList(Context ctx, String key) {
        ArrayList<String> list = new ArrayList<>();
        String json = getSharedPreference(ctx, key);
        if (json == null) return list;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.isNull(i) ? null : array.getString(i));
            }
        } catch (JSONException e) {
            list.clear();
        }
        return list;
    }
}
