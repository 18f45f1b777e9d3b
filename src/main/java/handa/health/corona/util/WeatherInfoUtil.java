/*
 * Maps raw weather codes and air-pollution readings to Android resource ids and string-resource
 * labels for display. The weather methods first choose a set of five icon/label pairs from the
 * precipitation code pty, then pick one pair from the sky code kw through the generic selectors in
 * the middle of the class, writing the icon into an ImageView and the label into a TextView. The
 * pollutant methods turn a reading into a drawable, color, layout or label, after reading a
 * boolean flag stored under SET_KEY_USING_WHO. When the flag is true they use an eight-band scale
 * with suffixes 01 to 08; when it is false they use a four-band scale that lands on suffixes 02,
 * 04, 05 and 07 of the same resource families. Apart from that stored flag the methods share no
 * state, so equal arguments and an equal flag give equal results.
 */
package handa.health.corona.util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import handa.health.corona.R;

public class WeatherInfoUtil {
    /**
     * Preference key for the boolean flag that every pollutant method below reads on each call,
     * through SharedPreference.getBooleanSharedPreference, to choose the eight-band scale (true)
     * or the four-band scale (false). Because the flag is read fresh each time, a change to the
     * stored value takes effect on the next call. Changing this key string would make all of those
     * methods consult a different stored flag.
     */
    private static String SET_KEY_USING_WHO = "check_mise_dust_who";

    // pty
    // 0 : 맑음, 1 : 비, 2 : 비/눈, 3 : 눈/비, 4 : 눈
    public static void requestWeatherPtyStatus(Context context, int pty, int kw) {
        // Each pty case hands five sky-label string ids to the string-only selector, which then
        // picks one of them by kw: 0 to 4 select the first to fifth id, and any other kw selects
        // the first. The fifth id is weather_sky_15 in every case. Example: pty 4 with kw 0
        // resolves weather_sky_07.
        switch (pty) {
            case 0:
                // 맑음
                requestWeatherPtyStatus(context, kw, R.string.weather_sky_01, R.string.weather_sky_01_1, R.string.weather_sky_01_2, R.string.weather_sky_01_3, R.string.weather_sky_15);
                break;
            case 1:
                // 비
                requestWeatherPtyStatus(context, kw, R.string.weather_sky_01, R.string.weather_sky_01_1, R.string.weather_sky_01_2, R.string.weather_sky_01_3, R.string.weather_sky_15);
                break;
            case 2:
                // 비 눈
                requestWeatherPtyStatus(context, kw, R.string.weather_sky_02, R.string.weather_sky_02_1, R.string.weather_sky_02_2, R.string.weather_sky_02_3, R.string.weather_sky_15);
                break;
            // The ids in this case are not in numeric order. The third argument is weather_sky_06
            // and the fourth is weather_sky_05, so kw 2 resolves sky_06 and kw 3 resolves sky_05.
            case 3:
                // 눈 비
                requestWeatherPtyStatus(context, kw, R.string.weather_sky_03, R.string.weather_sky_04, R.string.weather_sky_06, R.string.weather_sky_05, R.string.weather_sky_15);
                break;
            // Same out-of-order pattern as the previous case: kw 2 resolves weather_sky_10 and kw
            // 3 resolves weather_sky_09.
            case 4:
                // 눈
                requestWeatherPtyStatus(context, kw, R.string.weather_sky_07, R.string.weather_sky_08, R.string.weather_sky_10, R.string.weather_sky_09, R.string.weather_sky_15);
                break;
            // Any pty outside 0 to 4, negatives included, falls back to the same five strings that
            // case 0 passes.
            default:
                requestWeatherPtyStatus(context, kw, R.string.weather_sky_01, R.string.weather_sky_01_1, R.string.weather_sky_01_2, R.string.weather_sky_01_3, R.string.weather_sky_15);
                break;
        }
    }

    /**
     * Sets a day-weather icon straight from the sky code, without consulting pty. imageView must
     * be non-null because every branch calls setImageResource on it.
     */
    public static void requestDayWeatherStatus(Context context, ImageView imageView, int kw) {
        // Here kw counts from 1. Values 1 to 12 select kw_01 to kw_12 one to one, and 0, negatives
        // or anything above 12 reach the default. So kw 0 and kw 1 both show kw_01. The generic
        // selectors further down count from 0 instead, so the same kw number picks a different
        // slot there.
        switch (kw) {
            case 1:
                //맑음
                imageView.setImageResource(R.drawable.kw_01);
                break;
            case 2:
                //구름적음
                imageView.setImageResource(R.drawable.kw_02);
                break;
            case 3:
                //구름조금
                imageView.setImageResource(R.drawable.kw_03);
                break;
            case 4:
                //구름많음 1
                imageView.setImageResource(R.drawable.kw_04);
                break;
            case 5:
                //구름많음 2
                imageView.setImageResource(R.drawable.kw_05);
                break;
            case 6:
                //구름많음 3
                imageView.setImageResource(R.drawable.kw_06);
                break;
            case 7:
                //흐림
                imageView.setImageResource(R.drawable.kw_07);
                break;
            case 8:
                //비
                imageView.setImageResource(R.drawable.kw_08);
                break;
            case 9:
                //비눈
                imageView.setImageResource(R.drawable.kw_09);
                break;
            case 10:
                //눈
                imageView.setImageResource(R.drawable.kw_10);
                break;
            case 11:
                //악기상
                imageView.setImageResource(R.drawable.kw_11);
                break;
            case 12:
                //구름많음 5
                imageView.setImageResource(R.drawable.kw_12);
                break;
            default:
                //맑음
                imageView.setImageResource(R.drawable.kw_01);
                break;
        }
    }

    /**
     * Overload that takes only an ImageView and kw, so it ignores pty entirely. It uses the same
     * 1-to-12 numbering and the same kw_01 fallback as requestDayWeatherStatus. Java tells it
     * apart from the other requestWeatherPtyStatus overloads by its (Context, ImageView, int)
     * parameter list.
     */
    public static void requestWeatherPtyStatus(Context context, ImageView imageView, int kw) {
        switch (kw) {
            case 1:
                //맑음
                imageView.setImageResource(R.drawable.kw_01);
                break;
            case 2:
                //구름적음
                imageView.setImageResource(R.drawable.kw_02);
                break;
            case 3:
                //구름조금
                imageView.setImageResource(R.drawable.kw_03);
                break;
            case 4:
                //구름많음 1
                imageView.setImageResource(R.drawable.kw_04);
                break;
            case 5:
                //구름많음 2
                imageView.setImageResource(R.drawable.kw_05);
                break;
            case 6:
                //구름많음 3
                imageView.setImageResource(R.drawable.kw_06);
                break;
            case 7:
                //흐림
                imageView.setImageResource(R.drawable.kw_07);
                break;
            case 8:
                //비
                imageView.setImageResource(R.drawable.kw_08);
                break;
            case 9:
                //비눈
                imageView.setImageResource(R.drawable.kw_09);
                break;
            case 10:
                //눈
                imageView.setImageResource(R.drawable.kw_10);
                break;
            case 11:
                //악기상
                imageView.setImageResource(R.drawable.kw_11);
                break;
            case 12:
                //구름많음 5
                imageView.setImageResource(R.drawable.kw_12);
                break;
            default:
                //맑음
                imageView.setImageResource(R.drawable.kw_01);
                break;
        }
    }

    /**
     * Shows the current weather. pty chooses five drawable/string pairs, and the generic selector
     * uses kw to set one drawable on imageView and return its label. The label is then written to
     * textView with the temperature after it. Example: pty 3, kw 2 and temp "3" picks the third
     * pair, weather_12 with weather_sky_06, and the text becomes that label, a space and "3".
     */
    public static void requestWeatherPtyStatus(Context context, ImageView imageView, TextView textView, int pty, int kw, String temp) {
        // apply_str is assigned in every branch, including default. That satisfies Java's
        // definite-assignment rule before setText reads it.
        String apply_str;
        // Within each case the pairs are passed as drawable id then string id, five times over.
        // The selector indexes them by kw from 0, so kw 0 takes the first pair and kw 4 takes
        // weather_21 with weather_sky_15.
        switch (pty) {
            case 0:
                // 맑음
                apply_str = requestWeatherPtyStatus(context, imageView, kw, R.drawable.weather_01, R.string.weather_sky_01, R.drawable.weather_02, R.string.weather_sky_01_1
                        , R.drawable.weather_03, R.string.weather_sky_01_2, R.drawable.weather_04, R.string.weather_sky_01_3, R.drawable.weather_21, R.string.weather_sky_15);
                break;
            case 1:
                // 비
                apply_str = requestWeatherPtyStatus(context, imageView, kw, R.drawable.weather_01, R.string.weather_sky_01, R.drawable.weather_02, R.string.weather_sky_01_1
                        , R.drawable.weather_03, R.string.weather_sky_01_2, R.drawable.weather_04, R.string.weather_sky_01_3, R.drawable.weather_21, R.string.weather_sky_15);
                break;
            case 2:
                // 비 눈
                apply_str = requestWeatherPtyStatus(context, imageView, kw, R.drawable.weather_05, R.string.weather_sky_02, R.drawable.weather_06, R.string.weather_sky_02_1
                        , R.drawable.weather_07, R.string.weather_sky_02_2, R.drawable.weather_08, R.string.weather_sky_02_3, R.drawable.weather_21, R.string.weather_sky_15);
                break;
            // The third and fourth pairs run weather_12/sky_06 then weather_11/sky_05, so kw 3
            // shows weather_11 and its sky_05 label.
            case 3:
                // 눈 비
                apply_str = requestWeatherPtyStatus(context, imageView, kw, R.drawable.weather_09, R.string.weather_sky_03, R.drawable.weather_10, R.string.weather_sky_04
                        , R.drawable.weather_12, R.string.weather_sky_06, R.drawable.weather_11, R.string.weather_sky_05, R.drawable.weather_21, R.string.weather_sky_15);
                break;
            // As in the case above, kw 2 gives weather_16 with sky_10, and kw 3 gives weather_15
            // with sky_09.
            case 4:
                // 눈
                apply_str = requestWeatherPtyStatus(context, imageView, kw, R.drawable.weather_13, R.string.weather_sky_07, R.drawable.weather_14, R.string.weather_sky_08
                        , R.drawable.weather_16, R.string.weather_sky_10, R.drawable.weather_15, R.string.weather_sky_09, R.drawable.weather_21, R.string.weather_sky_15);
                break;
            // An unknown pty, negatives included, reuses the case 0 pairs, so the result still
            // depends on kw.
            default:
                apply_str = requestWeatherPtyStatus(context, imageView, kw, R.drawable.weather_01, R.string.weather_sky_01, R.drawable.weather_02, R.string.weather_sky_01_1
                        , R.drawable.weather_03, R.string.weather_sky_01_2, R.drawable.weather_04, R.string.weather_sky_01_3, R.drawable.weather_21, R.string.weather_sky_15);
                break;
        }
        // The label and the temperature are joined with a single space, and temp is appended as
        // given. Under Java string concatenation a null temp shows as the text null. textView must
        // be non-null here.
        textView.setText(apply_str + " " + temp);
    }

    /**
     * Forecast variant of the method above. It uses the same pty-then-kw selection and the same
     * string ids, but takes its icons from the weather_s_ drawable series and appends no
     * temperature.
     */
    public static void requestWeatherForecastPtyStatus(Context context, ImageView imageView, TextView textView, int pty, int kw) {
        String apply_str;
        // The pair layout mirrors the current-weather overload, including the swapped third and
        // fourth pairs for pty 3 and 4. So pty 3 with kw 3 shows weather_s_11 and weather_sky_05.
        switch (pty) {
            case 0:
                // 맑음
                apply_str = requestWeatherPtyStatus(context, imageView, kw, R.drawable.weather_s_01, R.string.weather_sky_01, R.drawable.weather_s_02, R.string.weather_sky_01_1
                        , R.drawable.weather_s_03, R.string.weather_sky_01_2, R.drawable.weather_s_04, R.string.weather_sky_01_3, R.drawable.weather_s_21, R.string.weather_sky_15);
                break;
            case 1:
                // 비
                apply_str = requestWeatherPtyStatus(context, imageView, kw, R.drawable.weather_s_01, R.string.weather_sky_01, R.drawable.weather_s_02, R.string.weather_sky_01_1
                        , R.drawable.weather_s_03, R.string.weather_sky_01_2, R.drawable.weather_s_04, R.string.weather_sky_01_3, R.drawable.weather_s_21, R.string.weather_sky_15);
                break;
            case 2:
                // 비 눈
                apply_str = requestWeatherPtyStatus(context, imageView, kw, R.drawable.weather_s_05, R.string.weather_sky_02, R.drawable.weather_s_06, R.string.weather_sky_02_1
                        , R.drawable.weather_s_07, R.string.weather_sky_02_2, R.drawable.weather_s_08, R.string.weather_sky_02_3, R.drawable.weather_s_21, R.string.weather_sky_15);
                break;
            case 3:
                // 눈 비
                apply_str = requestWeatherPtyStatus(context, imageView, kw, R.drawable.weather_s_09, R.string.weather_sky_03, R.drawable.weather_s_10, R.string.weather_sky_04
                        , R.drawable.weather_s_12, R.string.weather_sky_06, R.drawable.weather_s_11, R.string.weather_sky_05, R.drawable.weather_s_21, R.string.weather_sky_15);
                break;
            case 4:
                // 눈
                apply_str = requestWeatherPtyStatus(context, imageView, kw, R.drawable.weather_s_13, R.string.weather_sky_07, R.drawable.weather_s_14, R.string.weather_sky_08
                        , R.drawable.weather_s_16, R.string.weather_sky_10, R.drawable.weather_s_15, R.string.weather_sky_09, R.drawable.weather_s_21, R.string.weather_sky_15);
                break;
            default:
                apply_str = requestWeatherPtyStatus(context, imageView, kw, R.drawable.weather_s_01, R.string.weather_sky_01, R.drawable.weather_s_02, R.string.weather_sky_01_1
                        , R.drawable.weather_s_03, R.string.weather_sky_01_2, R.drawable.weather_s_04, R.string.weather_sky_01_3, R.drawable.weather_s_21, R.string.weather_sky_15);
                break;
        }
        // Only the label is written. imageView may be null because the selector checks it, but
        // textView is dereferenced here and must be non-null.
        textView.setText(apply_str);
    }

    /**
     * Generic selector behind the overloads above. The five parameter pairs are ordered slots, and
     * kw picks one: it sets that slot's drawable when a view is given and returns that slot's
     * string resolved through context.
     */
    public static String requestWeatherPtyStatus(Context context, ImageView imageView, int kw,
                                                 int res_01_resource, int res_01_string,
                                                 int res_02_resource, int res_02_string,
                                                 int res_03_resource, int res_03_string,
                                                 int res_04_resource, int res_04_string,
                                                 int res_05_resource, int res_05_string) {
        // kw 0 to 4 selects slots 1 to 5. Every other value, negative or large, selects slot 1,
        // the same as kw 0. Each branch returns directly, so none needs a break.
        switch (kw) {
            case 0:
                // The null check lets a caller ask for the label alone. context is dereferenced
                // without a check, so it must be non-null.
                if (imageView != null) imageView.setImageResource(res_01_resource);
                return context.getString(res_01_string);
            case 1:
                if (imageView != null) imageView.setImageResource(res_02_resource);
                return context.getString(res_02_string);
            case 2:
                if (imageView != null) imageView.setImageResource(res_03_resource);
                return context.getString(res_03_string);
            case 3:
                if (imageView != null) imageView.setImageResource(res_04_resource);
                return context.getString(res_04_string);
            case 4:
                if (imageView != null) imageView.setImageResource(res_05_resource);
                return context.getString(res_05_string);
            // The fallback repeats slot 1 exactly, including the image, so an unexpected kw still
            // leaves a valid icon on the view.
            default:
                //기본
                if (imageView != null) imageView.setImageResource(res_01_resource);
                return context.getString(res_01_string);
        }
    }

    /**
     * String-only twin of the selector above, used by the first overload in the class. kw 0 to 4
     * returns the first to fifth string id, resolved through context, and any other kw returns the
     * first. Example: kw 4 returns res_05_string, which every caller in the class fills with
     * weather_sky_15.
     */
    public static String requestWeatherPtyStatus(Context context, int kw,
                                                 int res_01_string,
                                                 int res_02_string,
                                                 int res_03_string,
                                                 int res_04_string,
                                                 int res_05_string) {
        switch (kw) {
            case 0:
                return context.getString(res_01_string);
            case 1:
                return context.getString(res_02_string);
            case 2:
                return context.getString(res_03_string);
            case 3:
                return context.getString(res_04_string);
            case 4:
                return context.getString(res_05_string);
            default:
                //기본
                return context.getString(res_01_string);
        }
    }

    /**
     * Turns an integer reading into one of the large ic_mise_status_ icons. With the flag true,
     * the band upper bounds are 15, 30, 40, 50, 75, 100 and 150, and 151 or more gives step 08.
     * With the flag false, 0 to 30, 31 to 80, 81 to 150 and 151 or more give steps 02, 04, 05 and
     * 07. Example: 60 gives step 05 with the flag true and step 04 with it false.
     */
    public static int getMiseDustResource(Context context, int pm10value) {
        // The flag is read on every call, and each call to this method consults storage once.
        if (SharedPreference.getBooleanSharedPreference(context, SET_KEY_USING_WHO)) {
            // The bands are tested from lowest to highest, and the first match returns at once.
            if (pm10value >= 0 && pm10value <= 15) {
                return R.drawable.ic_mise_status_01;
            } else if (pm10value >= 16 && pm10value <= 30) {
                return R.drawable.ic_mise_status_02;
            } else if (pm10value >= 31 && pm10value <= 40) {
                return R.drawable.ic_mise_status_03;
            } else if (pm10value >= 41 && pm10value <= 50) {
                return R.drawable.ic_mise_status_04;
            } else if (pm10value >= 51 && pm10value <= 75) {
                return R.drawable.ic_mise_status_05;
            } else if (pm10value >= 75 && pm10value <= 100) {
                return R.drawable.ic_mise_status_06;
            } else if (pm10value >= 101 && pm10value <= 150) {
                return R.drawable.ic_mise_status_07;
            } else if (pm10value >= 151) {
                return R.drawable.ic_mise_status_08;
            } else {
                // The bands above cover every int from 0 upward, so only a negative reading
                // reaches this branch. It gets step 01.
                return R.drawable.ic_mise_status_01;
            }
        } else {
            // The four bands map onto suffixes 02, 04, 05 and 07 of the same icon family, so both
            // scales draw from one set of drawables. Example: 200 gives step 07 here and step 08
            // with the flag true.
            if (pm10value >= 0 && pm10value <= 30) {
                //좋음 0~30
                return R.drawable.ic_mise_status_02;
            } else if (pm10value >= 31 && pm10value <= 80) {
                //보통 31~80
                return R.drawable.ic_mise_status_04;
            } else if (pm10value >= 81 && pm10value <= 150) {
                //나쁨 81~150
                return R.drawable.ic_mise_status_05;
            } else if (pm10value >= 151) {
                //매우나쁨 151이상
                return R.drawable.ic_mise_status_07;
            } else {
                // Same fallback in the four-band scale. A negative reading gets step 01, a suffix
                // the four bands themselves never produce.
                return R.drawable.ic_mise_status_01;
            }
        }
    }

    /**
     * Widget version of the integer icon lookup. It uses the same bands and negative-value
     * fallback as getMiseDustResource, but returns ic_widget_mise_s_status_ drawables. Example:
     * 120 gives step 07 with the flag true and step 05 with it false.
     */
    public static int getWidgetMiseDustPm10Resource(Context context, int value) {
        // Every branch assigns resource, and the method returns it once at the end, so none of the
        // bands returns early.
        int resource;
        if (SharedPreference.getBooleanSharedPreference(context, SET_KEY_USING_WHO)) {
            if (value >= 0 && value <= 15) {
                resource = R.drawable.ic_widget_mise_s_status_01;
            } else if (value >= 16 && value <= 30) {
                resource = R.drawable.ic_widget_mise_s_status_02;
            } else if (value >= 31 && value <= 40) {
                resource = R.drawable.ic_widget_mise_s_status_03;
            } else if (value >= 41 && value <= 50) {
                resource = R.drawable.ic_widget_mise_s_status_04;
            } else if (value >= 51 && value <= 75) {
                resource = R.drawable.ic_widget_mise_s_status_05;
            } else if (value >= 75 && value <= 100) {
                resource = R.drawable.ic_widget_mise_s_status_06;
            } else if (value >= 101 && value <= 150) {
                resource = R.drawable.ic_widget_mise_s_status_07;
            } else if (value >= 151) {
                resource = R.drawable.ic_widget_mise_s_status_08;
            } else {
                resource = R.drawable.ic_widget_mise_s_status_01;
            }
        } else {
            // Four-band scale. 0 to 30, 31 to 80, 81 to 150 and 151 or more give widget steps 02,
            // 04, 05 and 07.
            if (value >= 0 && value <= 30) {
                //좋음 0~30
                resource = R.drawable.ic_widget_mise_s_status_02;
            } else if (value >= 31 && value <= 80) {
                //보통 31~80
                resource = R.drawable.ic_widget_mise_s_status_04;
            } else if (value >= 81 && value <= 150) {
                //나쁨 81~150
                resource = R.drawable.ic_widget_mise_s_status_05;
            } else if (value >= 151) {
                //매우나쁨 151이상
                resource = R.drawable.ic_widget_mise_s_status_07;
            } else {
                resource = R.drawable.ic_widget_mise_s_status_01;
            }
        }
        return resource;
    }

    /**
     * Small-icon version of the same integer lookup, returning ic_mise_s_status_ drawables.
     * Example: 25 gives step 02 under both scales, because it lies in the 16 to 30 band (true) and
     * the 0 to 30 band (false).
     */
    public static int getMiseDustPm10Resource(Context context, int value) {
        int resource;
        if (SharedPreference.getBooleanSharedPreference(context, SET_KEY_USING_WHO)) {
            if (value >= 0 && value <= 15) {
                resource = R.drawable.ic_mise_s_status_01;
            } else if (value >= 16 && value <= 30) {
                resource = R.drawable.ic_mise_s_status_02;
            } else if (value >= 31 && value <= 40) {
                resource = R.drawable.ic_mise_s_status_03;
            } else if (value >= 41 && value <= 50) {
                resource = R.drawable.ic_mise_s_status_04;
            } else if (value >= 51 && value <= 75) {
                resource = R.drawable.ic_mise_s_status_05;
            } else if (value >= 75 && value <= 100) {
                resource = R.drawable.ic_mise_s_status_06;
            } else if (value >= 101 && value <= 150) {
                resource = R.drawable.ic_mise_s_status_07;
            } else if (value >= 151) {
                resource = R.drawable.ic_mise_s_status_08;
            } else {
                resource = R.drawable.ic_mise_s_status_01;
            }
        } else {
            if (value >= 0 && value <= 30) {
                //좋음 0~30
                resource = R.drawable.ic_mise_s_status_02;
            } else if (value >= 31 && value <= 80) {
                //보통 31~80
                resource = R.drawable.ic_mise_s_status_04;
            } else if (value >= 81 && value <= 150) {
                //나쁨 81~150
                resource = R.drawable.ic_mise_s_status_05;
            } else if (value >= 151) {
                //매우나쁨 151이상
                resource = R.drawable.ic_mise_s_status_07;
            } else {
                resource = R.drawable.ic_mise_s_status_01;
            }
        }
        return resource;
    }

    /**
     * Returns a color resource id from the color_text_mise_ series, using the same integer bands
     * as the icon lookups. The result is an R.color id, not an ARGB value, so it has to be
     * resolved through the app's resources before it can be applied. Example: 45 gives color 04
     * under both scales. A negative reading gets color 01.
     */
    public static int getMiseDustPm10Color(Context context, int value) {
        int resource;
        if (SharedPreference.getBooleanSharedPreference(context, SET_KEY_USING_WHO)) {
            if (value >= 0 && value <= 15) {
                resource = R.color.color_text_mise_01;
            } else if (value >= 16 && value <= 30) {
                resource = R.color.color_text_mise_02;
            } else if (value >= 31 && value <= 40) {
                resource = R.color.color_text_mise_03;
            } else if (value >= 41 && value <= 50) {
                resource = R.color.color_text_mise_04;
            } else if (value >= 51 && value <= 75) {
                resource = R.color.color_text_mise_05;
            } else if (value >= 75 && value <= 100) {
                resource = R.color.color_text_mise_06;
            } else if (value >= 101 && value <= 150) {
                resource = R.color.color_text_mise_07;
            } else if (value >= 151) {
                resource = R.color.color_text_mise_08;
            } else {
                resource = R.color.color_text_mise_01;
            }
        } else {
            if (value >= 0 && value <= 30) {
                //좋음 0~30
                resource = R.color.color_text_mise_02;
            } else if (value >= 31 && value <= 80) {
                //보통 31~80
                resource = R.color.color_text_mise_04;
            } else if (value >= 81 && value <= 150) {
                //나쁨 81~150
                resource = R.color.color_text_mise_05;
            } else if (value >= 151) {
                //매우나쁨 151이상
                resource = R.color.color_text_mise_07;
            } else {
                resource = R.color.color_text_mise_01;
            }
        }
        return resource;
    }

    /**
     * Returns a layout resource id from the layout_for_push_mise_ series for an integer reading,
     * using the same bands as getMiseDustResource. Example: 160 gives layout 8 with the flag true
     * and layout 7 with it false. A negative reading gets layout 1.
     */
    public static int getMiseDustPm10Layout(Context context, int value) {
        int resource;
        if (SharedPreference.getBooleanSharedPreference(context, SET_KEY_USING_WHO)) {
            if (value >= 0 && value <= 15) {
                resource = R.layout.layout_for_push_mise_1;
            } else if (value >= 16 && value <= 30) {
                resource = R.layout.layout_for_push_mise_2;
            } else if (value >= 31 && value <= 40) {
                resource = R.layout.layout_for_push_mise_3;
            } else if (value >= 41 && value <= 50) {
                resource = R.layout.layout_for_push_mise_4;
            } else if (value >= 51 && value <= 75) {
                resource = R.layout.layout_for_push_mise_5;
            } else if (value >= 75 && value <= 100) {
                resource = R.layout.layout_for_push_mise_6;
            } else if (value >= 101 && value <= 150) {
                resource = R.layout.layout_for_push_mise_7;
            } else if (value >= 151) {
                resource = R.layout.layout_for_push_mise_8;
            } else {
                resource = R.layout.layout_for_push_mise_1;
            }
        } else {
            if (value >= 0 && value <= 30) {
                //좋음 0~30
                resource = R.layout.layout_for_push_mise_2;
            } else if (value >= 31 && value <= 80) {
                //보통 31~80
                resource = R.layout.layout_for_push_mise_4;
            } else if (value >= 81 && value <= 150) {
                //나쁨 81~150
                resource = R.layout.layout_for_push_mise_5;
            } else if (value >= 151) {
                //매우나쁨 151이상
                resource = R.layout.layout_for_push_mise_7;
            } else {
                resource = R.layout.layout_for_push_mise_1;
            }
        }
        return resource;
    }

    /**
     * Layout lookup on the finer integer bands used by every Pm25 method. With the flag true, the
     * upper bounds are 8, 15, 20, 25, 37, 50 and 75, and 76 or more gives layout 8. With the flag
     * false, 0 to 15, 16 to 35, 36 to 75 and 76 or more give layouts 2, 4, 5 and 7. Example: 30
     * gives layout 5 with the flag true and layout 4 with it false.
     */
    public static int getMiseDustPm25Layout(Context context, int value) {
        int resource;
        // Every int from 0 upward falls in one of these bands, so the else branch below only
        // catches negative readings.
        if (SharedPreference.getBooleanSharedPreference(context, SET_KEY_USING_WHO)) {
            if (value >= 0 && value <= 8) {
                resource = R.layout.layout_for_push_mise_1;
            } else if (value >= 9 && value <= 15) {
                resource = R.layout.layout_for_push_mise_2;
            } else if (value >= 16 && value <= 20) {
                resource = R.layout.layout_for_push_mise_3;
            } else if (value >= 21 && value <= 25) {
                resource = R.layout.layout_for_push_mise_4;
            } else if (value >= 26 && value <= 37) {
                resource = R.layout.layout_for_push_mise_5;
            } else if (value >= 38 && value <= 50) {
                resource = R.layout.layout_for_push_mise_6;
            } else if (value >= 51 && value <= 75) {
                resource = R.layout.layout_for_push_mise_7;
            } else if (value >= 76) {
                resource = R.layout.layout_for_push_mise_8;
            } else {
                resource = R.layout.layout_for_push_mise_1;
            }
        } else {
            // The four bands again land on suffixes 2, 4, 5 and 7, matching the four-band choices
            // of the other lookups.
            if (value >= 0 && value <= 15) {
                //좋음 0~15
                resource = R.layout.layout_for_push_mise_2;
            } else if (value >= 16 && value <= 35) {
                //보통 16~35
                resource = R.layout.layout_for_push_mise_4;
            } else if (value >= 36 && value <= 75) {
                //나쁨 36~75
                resource = R.layout.layout_for_push_mise_5;
            } else if (value >= 76) {
                //매우나쁨 76이상
                resource = R.layout.layout_for_push_mise_7;
            } else {
                resource = R.layout.layout_for_push_mise_1;
            }
        }
        return resource;
    }

    /**
     * Pm25 color lookup on the same bands as getMiseDustPm25Layout, but drawing from the
     * color_mise_ series rather than color_text_mise_. Example: 50 gives color 06 with the flag
     * true and color 05 with it false. The result is a color resource id.
     */
    public static int getMiseDustPushPm25Color(Context context, int value) {
        int resource;
        if (SharedPreference.getBooleanSharedPreference(context, SET_KEY_USING_WHO)) {
            if (value >= 0 && value <= 8) {
                resource = R.color.color_mise_01;
            } else if (value >= 9 && value <= 15) {
                resource = R.color.color_mise_02;
            } else if (value >= 16 && value <= 20) {
                resource = R.color.color_mise_03;
            } else if (value >= 21 && value <= 25) {
                resource = R.color.color_mise_04;
            } else if (value >= 26 && value <= 37) {
                resource = R.color.color_mise_05;
            } else if (value >= 38 && value <= 50) {
                resource = R.color.color_mise_06;
            } else if (value >= 51 && value <= 75) {
                resource = R.color.color_mise_07;
            } else if (value >= 76) {
                resource = R.color.color_mise_08;
            } else {
                resource = R.color.color_mise_01;
            }
        } else {
            if (value >= 0 && value <= 15) {
                //좋음 0~15
                resource = R.color.color_mise_02;
            } else if (value >= 16 && value <= 35) {
                //보통 16~35
                resource = R.color.color_mise_04;
            } else if (value >= 36 && value <= 75) {
                //나쁨 36~75
                resource = R.color.color_mise_05;
            } else if (value >= 76) {
                //매우나쁨 76이상
                resource = R.color.color_mise_07;
            } else {
                resource = R.color.color_mise_01;
            }
        }
        return resource;
    }

    /**
     * Pm25 color lookup returning color_text_mise_ ids, so it matches the text colors used by the
     * other pollutants. Example: 10 gives 02 under both scales, and 80 gives 08 with the flag true
     * and 07 with it false.
     */
    public static int getMiseDustPm25Color(Context context, int value) {
        int resource;
        if (SharedPreference.getBooleanSharedPreference(context, SET_KEY_USING_WHO)) {
            if (value >= 0 && value <= 8) {
                resource = R.color.color_text_mise_01;
            } else if (value >= 9 && value <= 15) {
                resource = R.color.color_text_mise_02;
            } else if (value >= 16 && value <= 20) {
                resource = R.color.color_text_mise_03;
            } else if (value >= 21 && value <= 25) {
                resource = R.color.color_text_mise_04;
            } else if (value >= 26 && value <= 37) {
                resource = R.color.color_text_mise_05;
            } else if (value >= 38 && value <= 50) {
                resource = R.color.color_text_mise_06;
            } else if (value >= 51 && value <= 75) {
                resource = R.color.color_text_mise_07;
            } else if (value >= 76) {
                resource = R.color.color_text_mise_08;
            } else {
                resource = R.color.color_text_mise_01;
            }
        } else {
            if (value >= 0 && value <= 15) {
                //좋음 0~15
                resource = R.color.color_text_mise_02;
            } else if (value >= 16 && value <= 35) {
                //보통 16~35
                resource = R.color.color_text_mise_04;
            } else if (value >= 36 && value <= 75) {
                //나쁨 36~75
                resource = R.color.color_text_mise_05;
            } else if (value >= 76) {
                //매우나쁨 76이상
                resource = R.color.color_text_mise_07;
            } else {
                resource = R.color.color_text_mise_01;
            }
        }
        return resource;
    }

    /**
     * Widget icon for a Pm25 reading, using the same finer bands. Example: 22 gives widget step 04
     * with the flag true (21 to 25) and step 04 with it false (16 to 35). A negative reading gets
     * widget step 01.
     */
    public static int getWidgetMiseDustPm25Resource(Context context, int value) {
        int resource;
        if (SharedPreference.getBooleanSharedPreference(context, SET_KEY_USING_WHO)) {
            if (value >= 0 && value <= 8) {
                resource = R.drawable.ic_widget_mise_s_status_01;
            } else if (value >= 9 && value <= 15) {
                resource = R.drawable.ic_widget_mise_s_status_02;
            } else if (value >= 16 && value <= 20) {
                resource = R.drawable.ic_widget_mise_s_status_03;
            } else if (value >= 21 && value <= 25) {
                resource = R.drawable.ic_widget_mise_s_status_04;
            } else if (value >= 26 && value <= 37) {
                resource = R.drawable.ic_widget_mise_s_status_05;
            } else if (value >= 38 && value <= 50) {
                resource = R.drawable.ic_widget_mise_s_status_06;
            } else if (value >= 51 && value <= 75) {
                resource = R.drawable.ic_widget_mise_s_status_07;
            } else if (value >= 76) {
                resource = R.drawable.ic_widget_mise_s_status_08;
            } else {
                resource = R.drawable.ic_widget_mise_s_status_01;
            }
        } else {
            if (value >= 0 && value <= 15) {
                //좋음 0~15
                resource = R.drawable.ic_widget_mise_s_status_02;
            } else if (value >= 16 && value <= 35) {
                //보통 16~35
                resource = R.drawable.ic_widget_mise_s_status_04;
            } else if (value >= 36 && value <= 75) {
                //나쁨 36~75
                resource = R.drawable.ic_widget_mise_s_status_05;
            } else if (value >= 76) {
                //매우나쁨 76이상
                resource = R.drawable.ic_widget_mise_s_status_07;
            } else {
                resource = R.drawable.ic_widget_mise_s_status_01;
            }
        }
        return resource;
    }

    /**
     * Small icon for a Pm25 reading from the ic_mise_s_status_ family. Example: 60 gives step 07
     * with the flag true and step 05 with it false. The two scales agree only in some bands, so a
     * change to the flag can change the icon for the same reading.
     */
    public static int getMiseDustPm25Resource(Context context, int value) {
        int resource;
        if (SharedPreference.getBooleanSharedPreference(context, SET_KEY_USING_WHO)) {
            if (value >= 0 && value <= 8) {
                resource = R.drawable.ic_mise_s_status_01;
            } else if (value >= 9 && value <= 15) {
                resource = R.drawable.ic_mise_s_status_02;
            } else if (value >= 16 && value <= 20) {
                resource = R.drawable.ic_mise_s_status_03;
            } else if (value >= 21 && value <= 25) {
                resource = R.drawable.ic_mise_s_status_04;
            } else if (value >= 26 && value <= 37) {
                resource = R.drawable.ic_mise_s_status_05;
            } else if (value >= 38 && value <= 50) {
                resource = R.drawable.ic_mise_s_status_06;
            } else if (value >= 51 && value <= 75) {
                resource = R.drawable.ic_mise_s_status_07;
            } else if (value >= 76) {
                resource = R.drawable.ic_mise_s_status_08;
            } else {
                resource = R.drawable.ic_mise_s_status_01;
            }
        } else {
            if (value >= 0 && value <= 15) {
                //좋음 0~15
                resource = R.drawable.ic_mise_s_status_02;
            } else if (value >= 16 && value <= 35) {
                //보통 16~35
                resource = R.drawable.ic_mise_s_status_04;
            } else if (value >= 36 && value <= 75) {
                //나쁨 36~75
                resource = R.drawable.ic_mise_s_status_05;
            } else if (value >= 76) {
                //매우나쁨 76이상
                resource = R.drawable.ic_mise_s_status_07;
            } else {
                resource = R.drawable.ic_mise_s_status_01;
            }
        }
        return resource;
    }

    /**
     * Returns the grade label for an integer reading on the same bands as getMiseDustResource,
     * resolved from weather_value_pm_ strings. Example: 90 gives pm_06 with the flag true and
     * pm_05 with it false.
     */
    public static String getParticulateMatterGrade(Context context, int value) {
        // The empty initial value is kept whenever no band matches. Neither scale has an else
        // clause, so a negative reading returns an empty string rather than a label.
        String msg = "";
        if (SharedPreference.getBooleanSharedPreference(context, SET_KEY_USING_WHO)) {
            if (value >= 0 && value <= 15) {
                msg = context.getString(R.string.weather_value_pm_01);
            } else if (value >= 16 && value <= 30) {
                msg = context.getString(R.string.weather_value_pm_02);
            } else if (value >= 31 && value <= 40) {
                msg = context.getString(R.string.weather_value_pm_03);
            } else if (value >= 41 && value <= 50) {
                msg = context.getString(R.string.weather_value_pm_04);
            } else if (value >= 51 && value <= 75) {
                msg = context.getString(R.string.weather_value_pm_05);
            } else if (value >= 75 && value <= 100) {
                msg = context.getString(R.string.weather_value_pm_06);
            } else if (value >= 101 && value <= 150) {
                msg = context.getString(R.string.weather_value_pm_07);
            } else if (value >= 151) {
                msg = context.getString(R.string.weather_value_pm_08);
            }
        } else {
            // Four-band labels are pm_02, pm_04, pm_05 and pm_07. getMiseDustValue maps exactly
            // these four back to ranks 1 to 4.
            if (value >= 0 && value <= 30) {
                //좋음 0~30
                msg = context.getString(R.string.weather_value_pm_02);
            } else if (value >= 31 && value <= 80) {
                //보통 31~80
                msg = context.getString(R.string.weather_value_pm_04);
            } else if (value >= 81 && value <= 150) {
                //나쁨 81~150
                msg = context.getString(R.string.weather_value_pm_05);
            } else if (value >= 151) {
                //매우나쁨 151이상
                msg = context.getString(R.string.weather_value_pm_07);
            }
        }
        return msg;
    }

    /**
     * Grade label for a Pm25 reading, using the finer bands and returning an empty string for a
     * negative reading. With the flag false, the good and normal bands use
     * weather_value_pm25value_ strings while the two worse bands reuse pm_05 and pm_07. Example:
     * 20 gives pm_03 with the flag true and pm25value_04 with it false.
     */
    public static String getFineParticulateMatterGrade(Context context, int value) {
        String msg = "";
        if (SharedPreference.getBooleanSharedPreference(context, SET_KEY_USING_WHO)) {
            if (value >= 0 && value <= 8) {
                msg = context.getString(R.string.weather_value_pm_01);
            } else if (value >= 9 && value <= 15) {
                msg = context.getString(R.string.weather_value_pm_02);
            } else if (value >= 16 && value <= 20) {
                msg = context.getString(R.string.weather_value_pm_03);
            } else if (value >= 21 && value <= 25) {
                msg = context.getString(R.string.weather_value_pm_04);
            } else if (value >= 26 && value <= 37) {
                msg = context.getString(R.string.weather_value_pm_05);
            } else if (value >= 38 && value <= 50) {
                msg = context.getString(R.string.weather_value_pm_06);
            } else if (value >= 51 && value <= 75) {
                msg = context.getString(R.string.weather_value_pm_07);
            } else if (value >= 76) {
                msg = context.getString(R.string.weather_value_pm_08);
            }
        } else {
            // Only the first two four-band labels come from the pm25value_ strings.
            // getMiseDustValue compares against weather_value_pm_ strings only, so its result for
            // these two labels depends on the text those resources hold.
            if (value >= 0 && value <= 15) {
                //좋음 0~15
                msg = context.getString(R.string.weather_value_pm25value_02);
            } else if (value >= 16 && value <= 35) {
                //보통 16~35
                msg = context.getString(R.string.weather_value_pm25value_04);
            } else if (value >= 36 && value <= 75) {
                //나쁨 36~75
                msg = context.getString(R.string.weather_value_pm_05);
            } else if (value >= 76) {
                //매우나쁨 76이상
                msg = context.getString(R.string.weather_value_pm_07);
            }
        }
        return msg;
    }

    /**
     * Reverses the grade labels back into a numeric rank by comparing value with each resolved
     * string in turn. With the flag true, pm_01 to pm_08 give 1 to 8. With it false, pm_02, pm_04,
     * pm_05 and pm_07 give 1 to 4. Anything unmatched gives 1. The flag should equal the one in
     * force when the label was made: pm_04 ranks 2 under the four-band scale but 4 under the
     * eight-band one.
     */
    public static int getMiseDustValue(Context context, String value) {
        // Every path below assigns result, so the initial 0 is never returned. The smallest
        // possible rank is 1.
        int result = 0;
        if (SharedPreference.getBooleanSharedPreference(context, SET_KEY_USING_WHO)) {
            // value must be non-null because equals is called on it. Each comparison resolves its
            // string again through context, so the labels follow the current locale's resources.
            if (value.equals(context.getString(R.string.weather_value_pm_01))) {
                result = 1;
            } else if (value.equals(context.getString(R.string.weather_value_pm_02))) {
                result = 2;
            } else if (value.equals(context.getString(R.string.weather_value_pm_03))) {
                result = 3;
            } else if (value.equals(context.getString(R.string.weather_value_pm_04))) {
                result = 4;
            } else if (value.equals(context.getString(R.string.weather_value_pm_05))) {
                result = 5;
            } else if (value.equals(context.getString(R.string.weather_value_pm_06))) {
                result = 6;
            } else if (value.equals(context.getString(R.string.weather_value_pm_07))) {
                result = 7;
            } else if (value.equals(context.getString(R.string.weather_value_pm_08))) {
                result = 8;
            } else {
                result = 1;
            }
        } else {
            // Under the four-band scale the odd suffixes have no rank of their own. A label such
            // as pm_01 or pm_08 falls to the final else and ranks 1.
            if (value.equals(context.getString(R.string.weather_value_pm_02))) {
                result = 1;
            } else if (value.equals(context.getString(R.string.weather_value_pm_04))) {
                result = 2;
            } else if (value.equals(context.getString(R.string.weather_value_pm_05))) {
                result = 3;
            } else if (value.equals(context.getString(R.string.weather_value_pm_07))) {
                result = 4;
            } else {
                result = 1;
            }
        }
        return result;
    }

    /**
     * Message text for a Pm25 reading, using the finer bands and weather_value_msg_ strings.
     * Example: 40 gives msg_06 with the flag true (38 to 50) and msg_05 with it false (36 to 75).
     */
    public static String getMiseDustMsg25(Context context, int value) {
        // Pre-loading msg_01 means a negative reading returns that message, not an empty string.
        // getMiseDustMsg starts from an empty string instead.
        String msg = context.getString(R.string.weather_value_msg_01);
        if (SharedPreference.getBooleanSharedPreference(context, SET_KEY_USING_WHO)) {
            if (value >= 0 && value <= 8) {
                msg = context.getString(R.string.weather_value_msg_01);
            } else if (value >= 9 && value <= 15) {
                msg = context.getString(R.string.weather_value_msg_02);
            } else if (value >= 16 && value <= 20) {
                msg = context.getString(R.string.weather_value_msg_03);
            } else if (value >= 21 && value <= 25) {
                msg = context.getString(R.string.weather_value_msg_04);
            } else if (value >= 26 && value <= 37) {
                msg = context.getString(R.string.weather_value_msg_05);
            } else if (value >= 38 && value <= 50) {
                msg = context.getString(R.string.weather_value_msg_06);
            } else if (value >= 51 && value <= 75) {
                msg = context.getString(R.string.weather_value_msg_07);
            } else if (value >= 76) {
                msg = context.getString(R.string.weather_value_msg_08);
            }
        } else {
            // Four-band messages are msg_02, msg_04, msg_05 and msg_07, the same suffixes as the
            // icons and colors for the same bands.
            if (value >= 0 && value <= 15) {
                //좋음 0~15
                msg = context.getString(R.string.weather_value_msg_02);
            } else if (value >= 16 && value <= 35) {
                //보통 16~35
                msg = context.getString(R.string.weather_value_msg_04);
            } else if (value >= 36 && value <= 75) {
                //나쁨 36~75
                msg = context.getString(R.string.weather_value_msg_05);
            } else if (value >= 76) {
                //매우나쁨 76이상
                msg = context.getString(R.string.weather_value_msg_07);
            }
        }
        return msg;
    }

    /**
     * Message text for an integer reading on the bands of getMiseDustResource. Example: 140 gives
     * msg_07 with the flag true and msg_05 with it false.
     */
    public static String getMiseDustMsg(Context context, int value) {
        // The empty start survives whenever no band matches, so a negative reading returns an
        // empty string.
        String msg = "";
        if (SharedPreference.getBooleanSharedPreference(context, SET_KEY_USING_WHO)) {
            if (value >= 0 && value <= 15) {
                msg = context.getString(R.string.weather_value_msg_01);
            } else if (value >= 16 && value <= 30) {
                msg = context.getString(R.string.weather_value_msg_02);
            } else if (value >= 31 && value <= 40) {
                msg = context.getString(R.string.weather_value_msg_03);
            } else if (value >= 41 && value <= 50) {
                msg = context.getString(R.string.weather_value_msg_04);
            } else if (value >= 51 && value <= 75) {
                msg = context.getString(R.string.weather_value_msg_05);
            } else if (value >= 75 && value <= 100) {
                msg = context.getString(R.string.weather_value_msg_06);
            } else if (value >= 101 && value <= 150) {
                msg = context.getString(R.string.weather_value_msg_07);
            } else if (value >= 151) {
                msg = context.getString(R.string.weather_value_msg_08);
            }
        } else {
            if (value >= 0 && value <= 30) {
                //좋음 0~30
                msg = context.getString(R.string.weather_value_msg_02);
            } else if (value >= 31 && value <= 80) {
                //보통 31~80
                msg = context.getString(R.string.weather_value_msg_04);
            } else if (value >= 81 && value <= 150) {
                //나쁨 81~150
                msg = context.getString(R.string.weather_value_msg_05);
            } else if (value >= 151) {
                //매우나쁨 151이상
                msg = context.getString(R.string.weather_value_msg_07);
            }
        }
        return msg;
    }

    /**
     * Small icon for an NO2 reading given as a double. With the flag true, the upper bounds are
     * 0.02, 0.03, 0.05, 0.06, 0.13, 0.2, 1.1 and 2.0 for steps 01 to 08. With the flag false,
     * 0.03, 0.06 and 0.2 close the first three bands, and 0.201 or more gives step 07. Example:
     * 0.04 gives step 03 with the flag true and step 04 with it false.
     */
    public static int getNo2ValueResource(Context context, double value) {
        int resource;
        // The comparisons are plain double comparisons. A negative reading fails every band, and
        // so does NaN, because every comparison with NaN is false, so both reach the status_01
        // fallback.
        if (SharedPreference.getBooleanSharedPreference(context, SET_KEY_USING_WHO)) {
            if (value >= 0 && value <= 0.02) {
                resource = R.drawable.ic_mise_s_status_01;
            } else if (value >= 0.021 && value <= 0.03) {
                resource = R.drawable.ic_mise_s_status_02;
            } else if (value >= 0.031 && value <= 0.05) {
                resource = R.drawable.ic_mise_s_status_03;
            } else if (value >= 0.051 && value <= 0.06) {
                resource = R.drawable.ic_mise_s_status_04;
            } else if (value >= 0.061 && value <= 0.13) {
                resource = R.drawable.ic_mise_s_status_05;
            } else if (value >= 0.131 && value <= 0.2) {
                resource = R.drawable.ic_mise_s_status_06;
            } else if (value >= 0.201 && value <= 1.1) {
                resource = R.drawable.ic_mise_s_status_07;
            } else if (value >= 1.101 && value <= 2.0) {
                resource = R.drawable.ic_mise_s_status_08;
            } else {
                resource = R.drawable.ic_mise_s_status_01;
            }
        } else {
            // Four-band NO2 scale. 0 to 0.03, 0.031 to 0.06, 0.061 to 0.2 and 0.201 or more give
            // steps 02, 04, 05 and 07.
            if (value >= 0 && value <= 0.03) {
                //좋음
                resource = R.drawable.ic_mise_s_status_02;
            } else if (value >= 0.031 && value <= 0.06) {
                //보통
                resource = R.drawable.ic_mise_s_status_04;
            } else if (value >= 0.061 && value <= 0.2) {
                //나쁨
                resource = R.drawable.ic_mise_s_status_05;
            } else if (value >= 0.201) {
                //매우나쁨
                resource = R.drawable.ic_mise_s_status_07;
            } else {
                resource = R.drawable.ic_mise_s_status_01;
            }
        }
        return resource;
    }

    /**
     * Grade label for an NO2 reading on the same double bands as getNo2ValueResource. Unmatched
     * input, including negatives and NaN, returns an empty string. With the flag false, the two
     * lower bands use pm25value_ strings and the two higher bands pm_05 and pm_07. Example: 0.1
     * gives pm_05 under both scales.
     */
    public static String getNo2ValueValue(Context context, double value) {
        String msg = "";
        if (SharedPreference.getBooleanSharedPreference(context, SET_KEY_USING_WHO)) {
            if (value >= 0 && value <= 0.02) {
                msg = context.getString(R.string.weather_value_pm_01);
            } else if (value >= 0.021 && value <= 0.03) {
                msg = context.getString(R.string.weather_value_pm_02);
            } else if (value >= 0.031 && value <= 0.05) {
                msg = context.getString(R.string.weather_value_pm_03);
            } else if (value >= 0.051 && value <= 0.06) {
                msg = context.getString(R.string.weather_value_pm_04);
            } else if (value >= 0.061 && value <= 0.13) {
                msg = context.getString(R.string.weather_value_pm_05);
            } else if (value >= 0.131 && value <= 0.2) {
                msg = context.getString(R.string.weather_value_pm_06);
            } else if (value >= 0.201 && value <= 1.1) {
                msg = context.getString(R.string.weather_value_pm_07);
            } else if (value >= 1.101 && value <= 2.0) {
                msg = context.getString(R.string.weather_value_pm_08);
            }
        } else {
            if (value >= 0 && value <= 0.03) {
                //좋음
                msg = context.getString(R.string.weather_value_pm25value_02);
            } else if (value >= 0.031 && value <= 0.06) {
                //보통
                msg = context.getString(R.string.weather_value_pm25value_04);
            } else if (value >= 0.061 && value <= 0.2) {
                //나쁨
                msg = context.getString(R.string.weather_value_pm_05);
            } else if (value >= 0.201) {
                //매우나쁨
                msg = context.getString(R.string.weather_value_pm_07);
            }
        }
        return msg;
    }

    /**
     * Text color id for an NO2 reading on the same bands, from the color_text_mise_ series.
     * Example: 0.15 gives color 06 with the flag true and color 05 with it false. A negative or
     * NaN reading gets color 01.
     */
    public static int getNo2ValueColor(Context context, double value) {
        int resource;
        if (SharedPreference.getBooleanSharedPreference(context, SET_KEY_USING_WHO)) {
            if (value >= 0 && value <= 0.02) {
                resource = R.color.color_text_mise_01;
            } else if (value >= 0.021 && value <= 0.03) {
                resource = R.color.color_text_mise_02;
            } else if (value >= 0.031 && value <= 0.05) {
                resource = R.color.color_text_mise_03;
            } else if (value >= 0.051 && value <= 0.06) {
                resource = R.color.color_text_mise_04;
            } else if (value >= 0.061 && value <= 0.13) {
                resource = R.color.color_text_mise_05;
            } else if (value >= 0.131 && value <= 0.2) {
                resource = R.color.color_text_mise_06;
            } else if (value >= 0.201 && value <= 1.1) {
                resource = R.color.color_text_mise_07;
            } else if (value >= 1.101 && value <= 2.0) {
                resource = R.color.color_text_mise_08;
            } else {
                resource = R.color.color_text_mise_01;
            }
        } else {
            if (value >= 0 && value <= 0.03) {
                //좋음
                resource = R.color.color_text_mise_02;
            } else if (value >= 0.031 && value <= 0.06) {
                //보통
                resource = R.color.color_text_mise_04;
            } else if (value >= 0.061 && value <= 0.2) {
                //나쁨
                resource = R.color.color_text_mise_05;
            } else if (value >= 0.201) {
                //매우나쁨
                resource = R.color.color_text_mise_07;
            } else {
                resource = R.color.color_text_mise_01;
            }
        }
        return resource;
    }

    /**
     * Small icon for an O3 reading. With the flag true, the upper bounds are 0.02, 0.03, 0.06,
     * 0.09, 0.12 and 0.15, then 0.151 to 0.38 gives step 07 and 0.381 or more step 08. With the
     * flag false, the bounds are 0.03, 0.09 and 0.15, and 0.151 or more gives step 07. Example:
     * 0.05 gives step 03 with the flag true and step 04 with it false.
     */
    public static int getO3ValueResource(Context context, double value) {
        int resource;
        if (SharedPreference.getBooleanSharedPreference(context, SET_KEY_USING_WHO)) {
            if (value >= 0 && value <= 0.02) {
                resource = R.drawable.ic_mise_s_status_01;
            } else if (value >= 0.021 && value <= 0.03) {
                resource = R.drawable.ic_mise_s_status_02;
            } else if (value >= 0.031 && value <= 0.06) {
                resource = R.drawable.ic_mise_s_status_03;
            } else if (value >= 0.061 && value <= 0.09) {
                resource = R.drawable.ic_mise_s_status_04;
            } else if (value >= 0.091 && value <= 0.12) {
                resource = R.drawable.ic_mise_s_status_05;
            } else if (value >= 0.121 && value <= 0.15) {
                resource = R.drawable.ic_mise_s_status_06;
            } else if (value >= 0.151 && value <= 0.38) {
                resource = R.drawable.ic_mise_s_status_07;
            } else if (value >= 0.381) {
                resource = R.drawable.ic_mise_s_status_08;
            } else {
                resource = R.drawable.ic_mise_s_status_01;
            }
        } else {
            if (value >= 0 && value <= 0.03) {
                //좋음
                resource = R.drawable.ic_mise_s_status_02;
            } else if (value >= 0.031 && value <= 0.09) {
                //보통
                resource = R.drawable.ic_mise_s_status_04;
            } else if (value >= 0.091 && value <= 0.15) {
                //나쁨
                resource = R.drawable.ic_mise_s_status_05;
            } else if (value >= 0.151) {
                //매우나쁨
                resource = R.drawable.ic_mise_s_status_07;
            } else {
                resource = R.drawable.ic_mise_s_status_01;
            }
        }
        return resource;
    }

    /**
     * Grade label for an O3 reading on the same bands as getO3ValueResource. It returns an empty
     * string for a negative or NaN reading. Example: 0.2 gives pm_07 under both scales, since it
     * lies in 0.151 to 0.38 and in 0.151 or more.
     */
    public static String getO3ValueValue(Context context, double value) {
        String msg = "";
        if (SharedPreference.getBooleanSharedPreference(context, SET_KEY_USING_WHO)) {
            if (value >= 0 && value <= 0.02) {
                msg = context.getString(R.string.weather_value_pm_01);
            } else if (value >= 0.021 && value <= 0.03) {
                msg = context.getString(R.string.weather_value_pm_02);
            } else if (value >= 0.031 && value <= 0.06) {
                msg = context.getString(R.string.weather_value_pm_03);
            } else if (value >= 0.061 && value <= 0.09) {
                msg = context.getString(R.string.weather_value_pm_04);
            } else if (value >= 0.091 && value <= 0.12) {
                msg = context.getString(R.string.weather_value_pm_05);
            } else if (value >= 0.121 && value <= 0.15) {
                msg = context.getString(R.string.weather_value_pm_06);
            } else if (value >= 0.151 && value <= 0.38) {
                msg = context.getString(R.string.weather_value_pm_07);
            } else if (value >= 0.381) {
                msg = context.getString(R.string.weather_value_pm_08);
            }
        } else {
            if (value >= 0 && value <= 0.03) {
                //좋음
                msg = context.getString(R.string.weather_value_pm25value_02);
            } else if (value >= 0.031 && value <= 0.09) {
                //보통
                msg = context.getString(R.string.weather_value_pm25value_04);
            } else if (value >= 0.091 && value <= 0.15) {
                //나쁨
                msg = context.getString(R.string.weather_value_pm_05);
            } else if (value >= 0.151) {
                //매우나쁨
                msg = context.getString(R.string.weather_value_pm_07);
            }
        }
        return msg;
    }

    /**
     * Text color id for an O3 reading on the same bands. Example: 0.07 gives color 04 under both
     * scales, and 0.4 gives color 08 with the flag true and color 07 with it false.
     */
    public static int getO3ValueColor(Context context, double value) {
        int resource;
        if (SharedPreference.getBooleanSharedPreference(context, SET_KEY_USING_WHO)) {
            if (value >= 0 && value <= 0.02) {
                resource = R.color.color_text_mise_01;
            } else if (value >= 0.021 && value <= 0.03) {
                resource = R.color.color_text_mise_02;
            } else if (value >= 0.031 && value <= 0.06) {
                resource = R.color.color_text_mise_03;
            } else if (value >= 0.061 && value <= 0.09) {
                resource = R.color.color_text_mise_04;
            } else if (value >= 0.091 && value <= 0.12) {
                resource = R.color.color_text_mise_05;
            } else if (value >= 0.121 && value <= 0.15) {
                resource = R.color.color_text_mise_06;
            } else if (value >= 0.151 && value <= 0.38) {
                resource = R.color.color_text_mise_07;
            } else if (value >= 0.381) {
                resource = R.color.color_text_mise_08;
            } else {
                resource = R.color.color_text_mise_01;
            }
        } else {
            if (value >= 0 && value <= 0.03) {
                //좋음
                resource = R.color.color_text_mise_02;
            } else if (value >= 0.031 && value <= 0.09) {
                //보통
                resource = R.color.color_text_mise_04;
            } else if (value >= 0.091 && value <= 0.15) {
                //나쁨
                resource = R.color.color_text_mise_05;
            } else if (value >= 0.151) {
                //매우나쁨
                resource = R.color.color_text_mise_07;
            } else {
                resource = R.color.color_text_mise_01;
            }
        }
        return resource;
    }

    /**
     * Small icon for a CO reading, whose bands are much wider than the other gases. With the flag
     * true, the upper bounds are 1.0, 2.0, 5.5, 9.0, 12.0, 15.0 and 32.0, and 32.1 or more gives
     * step 08. With the flag false, 2.0, 9.0 and 15.0 close three bands, and 15.01 or more gives
     * step 07. Example: 4.0 gives step 03 with the flag true and step 04 with it false.
     */
    public static int getCoValueResource(Context context, double value) {
        int resource;
        if (SharedPreference.getBooleanSharedPreference(context, SET_KEY_USING_WHO)) {
            if (value >= 0 && value <= 1.0) {
                resource = R.drawable.ic_mise_s_status_01;
            } else if (value >= 1.1 && value <= 2.0) {
                resource = R.drawable.ic_mise_s_status_02;
            } else if (value >= 2.1 && value <= 5.5) {
                resource = R.drawable.ic_mise_s_status_03;
            } else if (value >= 5.51 && value <= 9.0) {
                resource = R.drawable.ic_mise_s_status_04;
            } else if (value >= 9.1 && value <= 12.0) {
                resource = R.drawable.ic_mise_s_status_05;
            } else if (value >= 12.1 && value <= 15.0) {
                resource = R.drawable.ic_mise_s_status_06;
            } else if (value >= 15.1 && value <= 32.0) {
                resource = R.drawable.ic_mise_s_status_07;
            } else if (value >= 32.1) {
                resource = R.drawable.ic_mise_s_status_08;
            } else {
                resource = R.drawable.ic_mise_s_status_01;
            }
        } else {
            // The four-band CO lower bounds start at 2.01, 9.01 and 15.01, so a reading of exactly
            // 2.0, 9.0 or 15.0 still belongs to the lower band.
            if (value >= 0 && value <= 2.0) {
                //좋음
                resource = R.drawable.ic_mise_s_status_02;
            } else if (value >= 2.01 && value <= 9.0) {
                //보통
                resource = R.drawable.ic_mise_s_status_04;
            } else if (value >= 9.01 && value <= 15.0) {
                //나쁨
                resource = R.drawable.ic_mise_s_status_05;
            } else if (value >= 15.01) {
                //매우나쁨
                resource = R.drawable.ic_mise_s_status_07;
            } else {
                resource = R.drawable.ic_mise_s_status_01;
            }
        }
        return resource;
    }

    /**
     * Grade label for a CO reading on the same bands as getCoValueResource, with an empty string
     * for a negative or NaN reading. Example: 10.0 gives pm_05 under both scales, from the 9.1 to
     * 12.0 band (true) and the 9.01 to 15.0 band (false).
     */
    public static String getCoValueValue(Context context, double value) {
        String msg = "";
        if (SharedPreference.getBooleanSharedPreference(context, SET_KEY_USING_WHO)) {
            if (value >= 0 && value <= 1.0) {
                msg = context.getString(R.string.weather_value_pm_01);
            } else if (value >= 1.1 && value <= 2.0) {
                msg = context.getString(R.string.weather_value_pm_02);
            } else if (value >= 2.1 && value <= 5.5) {
                msg = context.getString(R.string.weather_value_pm_03);
            } else if (value >= 5.51 && value <= 9.0) {
                msg = context.getString(R.string.weather_value_pm_04);
            } else if (value >= 9.1 && value <= 12.0) {
                msg = context.getString(R.string.weather_value_pm_05);
            } else if (value >= 12.1 && value <= 15.0) {
                msg = context.getString(R.string.weather_value_pm_06);
            } else if (value >= 15.1 && value <= 32.0) {
                msg = context.getString(R.string.weather_value_pm_07);
            } else if (value >= 32.1) {
                msg = context.getString(R.string.weather_value_pm_08);
            }
        } else {
            if (value >= 0 && value <= 2.0) {
                //좋음
                msg = context.getString(R.string.weather_value_pm25value_02);
            } else if (value >= 2.01 && value <= 9.0) {
                //보통
                msg = context.getString(R.string.weather_value_pm25value_04);
            } else if (value >= 9.01 && value <= 15.0) {
                //나쁨
                msg = context.getString(R.string.weather_value_pm_05);
            } else if (value >= 15.01) {
                //매우나쁨
                msg = context.getString(R.string.weather_value_pm_07);
            }
        }
        return msg;
    }

    /**
     * Text color id for a CO reading on the same bands. Example: 20.0 gives color 07 under both
     * scales, and 40.0 gives color 08 with the flag true and 07 with it false.
     */
    public static int getCoValueColor(Context context, double value) {
        int resource;
        if (SharedPreference.getBooleanSharedPreference(context, SET_KEY_USING_WHO)) {
            if (value >= 0 && value <= 1.0) {
                resource = R.color.color_text_mise_01;
            } else if (value >= 1.1 && value <= 2.0) {
                resource = R.color.color_text_mise_02;
            } else if (value >= 2.1 && value <= 5.5) {
                resource = R.color.color_text_mise_03;
            } else if (value >= 5.51 && value <= 9.0) {
                resource = R.color.color_text_mise_04;
            } else if (value >= 9.1 && value <= 12.0) {
                resource = R.color.color_text_mise_05;
            } else if (value >= 12.1 && value <= 15.0) {
                resource = R.color.color_text_mise_06;
            } else if (value >= 15.1 && value <= 32.0) {
                resource = R.color.color_text_mise_07;
            } else if (value >= 32.1) {
                resource = R.color.color_text_mise_08;
            } else {
                resource = R.color.color_text_mise_01;
            }
        } else {
            if (value >= 0 && value <= 2.0) {
                //좋음
                resource = R.color.color_text_mise_02;
            } else if (value >= 2.01 && value <= 9.0) {
                //보통
                resource = R.color.color_text_mise_04;
            } else if (value >= 9.01 && value <= 15.0) {
                //나쁨
                resource = R.color.color_text_mise_05;
            } else if (value >= 15.01) {
                //매우나쁨
                resource = R.color.color_text_mise_07;
            } else {
                resource = R.color.color_text_mise_01;
            }
        }
        return resource;
    }

    /**
     * SO2 reading to a small icon. With the flag true, the upper bounds are 0.01, 0.02, 0.04,
     * 0.05, 0.1, 0.15 and 0.6, and 0.601 or more gives step 08. With the flag false, they are 0.02,
     * 0.05 and 0.15, and 0.151 or more gives step 07. A value in no listed band gets status_01.
     * Example: 0.03 gives status_03 with the flag true and status_04 with it false.
     */
    public static int getSo2ValueResource(Context context, double value) {
        int resource;
        // Like the other double lookups, this reads the flag once and then tests the bands from
        // low to high. A NaN reading fails every comparison and takes the status_01 fallback.
        if (SharedPreference.getBooleanSharedPreference(context, SET_KEY_USING_WHO)) {
            if (value >= 0 && value <= 0.01) {
                resource = R.drawable.ic_mise_s_status_01;
            } else if (value >= 0.011 && value <= 0.02) {
                resource = R.drawable.ic_mise_s_status_02;
            } else if (value >= 0.021 && value <= 0.04) {
                resource = R.drawable.ic_mise_s_status_03;
            } else if (value >= 0.041 && value <= 0.05) {
                resource = R.drawable.ic_mise_s_status_04;
            } else if (value >= 0.051 && value <= 0.1) {
                resource = R.drawable.ic_mise_s_status_05;
            } else if (value >= 0.101 && value <= 0.15) {
                resource = R.drawable.ic_mise_s_status_06;
            } else if (value >= 0.151 && value <= 0.6) {
                resource = R.drawable.ic_mise_s_status_07;
            } else if (value >= 0.601) {
                resource = R.drawable.ic_mise_s_status_08;
            } else {
                resource = R.drawable.ic_mise_s_status_01;
            }
        } else {
            if (value >= 0 && value <= 0.02) {
                //좋음
                resource = R.drawable.ic_mise_s_status_02;
            } else if (value >= 0.021 && value <= 0.05) {
                //보통
                resource = R.drawable.ic_mise_s_status_04;
            } else if (value >= 0.051 && value <= 0.15) {
                //나쁨
                resource = R.drawable.ic_mise_s_status_05;
            } else if (value >= 0.151) {
                //매우나쁨
                resource = R.drawable.ic_mise_s_status_07;
            } else {
                resource = R.drawable.ic_mise_s_status_01;
            }
        }
        return resource;
    }

    /**
     * Grade label for an SO2 reading on the same bands as getSo2ValueResource. It returns an empty
     * string for a negative or NaN reading. Example: 0.12 gives pm_06 with the flag true (0.101 to
     * 0.15) and pm_05 with it false (0.051 to 0.15).
     */
    public static String getSo2Value(Context context, double value) {
        String msg = "";
        if (SharedPreference.getBooleanSharedPreference(context, SET_KEY_USING_WHO)) {

            if (value >= 0 && value <= 0.01) {
                msg = context.getString(R.string.weather_value_pm_01);
            } else if (value >= 0.011 && value <= 0.02) {
                msg = context.getString(R.string.weather_value_pm_02);
            } else if (value >= 0.021 && value <= 0.04) {
                msg = context.getString(R.string.weather_value_pm_03);
            } else if (value >= 0.041 && value <= 0.05) {
                msg = context.getString(R.string.weather_value_pm_04);
            } else if (value >= 0.051 && value <= 0.1) {
                msg = context.getString(R.string.weather_value_pm_05);
            } else if (value >= 0.101 && value <= 0.15) {
                msg = context.getString(R.string.weather_value_pm_06);
            } else if (value >= 0.151 && value <= 0.6) {
                msg = context.getString(R.string.weather_value_pm_07);
            } else if (value >= 0.601) {
                msg = context.getString(R.string.weather_value_pm_08);
            }
        } else {
            if (value >= 0 && value <= 0.02) {
                //좋음
                msg = context.getString(R.string.weather_value_pm25value_02);
            } else if (value >= 0.021 && value <= 0.05) {
                //보통
                msg = context.getString(R.string.weather_value_pm25value_04);
            } else if (value >= 0.051 && value <= 0.15) {
                //나쁨
                msg = context.getString(R.string.weather_value_pm_05);
            } else if (value >= 0.151) {
                //매우나쁨
                msg = context.getString(R.string.weather_value_pm_07);
            }
        }
        return msg;
    }

    /**
     * Text color id for an SO2 reading on the same bands. Example: 0.015 gives color 02 with the
     * flag true and color 02 with it false, and 0.7 gives color 08 with the flag true and 07 with
     * it false.
     */
    public static int getSo2ValueColor(Context context, double value) {
        int resource;
        if (SharedPreference.getBooleanSharedPreference(context, SET_KEY_USING_WHO)) {
            if (value >= 0 && value <= 0.01) {
                resource = R.color.color_text_mise_01;
            } else if (value >= 0.011 && value <= 0.02) {
                resource = R.color.color_text_mise_02;
            } else if (value >= 0.021 && value <= 0.04) {
                resource = R.color.color_text_mise_03;
            } else if (value >= 0.041 && value <= 0.05) {
                resource = R.color.color_text_mise_04;
            } else if (value >= 0.051 && value <= 0.1) {
                resource = R.color.color_text_mise_05;
            } else if (value >= 0.101 && value <= 0.15) {
                resource = R.color.color_text_mise_06;
            } else if (value >= 0.151 && value <= 0.6) {
                resource = R.color.color_text_mise_07;
            } else if (value >= 0.601) {
                resource = R.color.color_text_mise_08;
            } else {
                resource = R.color.color_text_mise_01;
            }
        } else {
            if (value >= 0 && value <= 0.02) {
                //좋음
                resource = R.color.color_text_mise_02;
            } else if (value >= 0.021 && value <= 0.05) {
                //보통
                resource = R.color.color_text_mise_04;
            } else if (value >= 0.051 && value <= 0.15) {
                //나쁨
                resource = R.color.color_text_mise_05;
            } else if (value >= 0.151) {
                //매우나쁨
                resource = R.color.color_text_mise_07;
            } else {
                resource = R.color.color_text_mise_01;
            }
        }
        return resource;
    }

    /**
     * Label for a forecast grade number. It ignores the flag and always uses the four-band
     * suffixes: grade 1, 2 and 3 give pm_02, pm_04 and pm_05. Example: grade 2 returns the pm_04
     * label.
     */
    public static String getWEatherForcast(Context context, int grade) {
        // Pre-loading the grade 1 label matters because the switch has no default. Any other
        // grade, such as 0, returns this label unchanged.
        String msg = context.getString(R.string.weather_value_pm_02);
        switch (grade) {
            case 1:
                //좋음
                msg = context.getString(R.string.weather_value_pm_02);
                break;
            case 2:
                //보통
                msg = context.getString(R.string.weather_value_pm_04);
                break;
            case 3:
                //나쁨
                msg = context.getString(R.string.weather_value_pm_05);
                break;
        }
        return msg;
    }

    /**
     * Text color id for a forecast grade, with no Context needed because it returns the id without
     * resolving it. Grades 1 to 3 give colors 02, 04 and 05. Any other grade keeps color 02 from
     * the initial value.
     */
    public static int getWEatherForcastColor(int grade) {
        int color = R.color.color_text_mise_02;
        switch (grade) {
            case 1:
                //좋음
                color = R.color.color_text_mise_02;
                break;
            case 2:
                //보통
                color = R.color.color_text_mise_04;
                break;
            case 3:
                //나쁨
                color = R.color.color_text_mise_05;
                break;
        }
        return color;
    }

    /**
     * Large icon for a forecast grade. Grades 1 to 3 give ic_mise_status_02, 04 and 05, the same
     * suffixes that getWEatherForcast and getWEatherForcastColor use for those grades. Any other
     * grade keeps the initial step 02 icon.
     */
    public static int getWEatherForcastResource(int grade) {
        int result = R.drawable.ic_mise_status_02;
        switch (grade) {
            case 1:
                //좋음
                result = R.drawable.ic_mise_status_02;
                break;
            case 2:
                //보통
                result = R.drawable.ic_mise_status_04;
                break;
            case 3:
                //나쁨
                result = R.drawable.ic_mise_status_05;
                break;
        }
        return result;
    }

}
