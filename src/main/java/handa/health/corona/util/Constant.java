/*
 * Holds app-wide values: string keys, action strings, request codes, web addresses, a default
 * location, and database file names and versions. It also has three mutable static fields shared
 * by the whole process.
 */
package handa.health.corona.util;

public class Constant {

    public static final String PACKAGE = "handa.health.corona";

    public static final int MISE_MESSAGE = 7900;
    public static final int CLOUD_MESSAGE = 1000;

    public static final String SERVICE_WIDGET_STATE = "SERVICE_WIDGET_STATE";
    public static final String SERVICE_WIDGET_STATE2 = "SERVICE_WIDGET_STATE2";
    public static final String WIDGET_LENGTH = "WIDGET_LENGTH";

    public interface ACTION {
        /**
         * Each action string is prefixed with PACKAGE, and the paired variants differ only by a
         * trailing 2.
         */
        String STARTFOREGROUND_WIDGET_ACTION = "handa.health.corona.action.startforeground_widget";
        String STARTFOREGROUND_WIDGET_ACTION2 = "handa.health.corona.action.startforeground_widget2";
        String STOPFOREGROUND_WIDGET_ACTION = "handa.health.corona.action.stopforeground_widget";
        String STOPFOREGROUND_WIDGET_ACTION2 = "handa.health.corona.action.stopforeground_widget2";
    }

    // 미세먼지
    public static final int MISE_ALARM = 200;
    /**
     * Each alarm constant equals its request code (200 and 0); changing one without the other
     * makes them diverge.
     */
    public static final int MISE_ALARM_REQUESTCODE = 200;

    public static final int MASK_ALARM = 0;
    public static final int MASK_ALARM_REQUESTCODE = 0;

    public static final String update_weather_time = "update_weather_time";
    /**
     * The field name ends in 1 but the string ends in 2, so a search for the text must use the
     * value, not the name.
     */
    public static final String update_weather_time1 = "update_weather_time2";
    public static final String weather_check_close = "weather_check_close";

    public static final String ver = "ver";
    public static final String ver_check_close = "ver_check_close";
    public static final String ver_yn = "ver_yn";
    public static final String ver_content = "ver_content";

    public static final String weather_text = "weather_text";
    public static final String weather_yn = "weather_yn";

    public static final String run_background = "run_background";

    public static final String init_gps_setting = "init_gps_setting";
    public static final String init_alarm_setting = "init_alarm_setting";
    public static final String init_alarm_setting2 = "init_alarm_setting2";
    public static final String db_area_info_setting = "db_area_info_setting";
    /**
     * The name ends in 1 but the value ends in 3, while db_area_info_setting2 holds its own name.
     * The three db_area_info_setting strings are all distinct.
     */
    public static final String db_area_info_setting1 = "db_area_info_setting3";
    public static final String db_area_info_setting2 = "db_area_info_setting2";
    public static final String db_area_info_alarm_setting = "db_area_info_alarm_setting";
    public static final String area_alarm_info_setting = "area_alarm_info_setting";
    public static final String init_gps_foreigncountry = "init_gps_foreigncountry";
    public static final String check_mise_dust_who = "check_mise_dust_who";
    public static final String clicked_review_ok = "clicked_review_ok";
    public static final String clicked_review_later = "clicked_review_later";
    /**
     * Each _V2 key is a different string from its plain counterpart, so a value under one is not
     * seen under the other.
     */
    public static final String REVIEW_CHECK_TCOUNT = "review_check_tcount";
    public static final String REVIEW_CHECK_TCOUNT_V2 = "review_check_tcount_v2";
    public static final String REVIEW_TIME = "review_time";
    public static final String REVIEW_TIME_V2 = "review_time_v2";
    public static final String APP_FIRST_JOIN = "app_first_join";
    public static final String INPUT_USER_INFO = "input_user_info";
    public static final String INPUT_INFO_CHANGE_MODE = "input_info_change_mode";
    public static final String INPUT_EDIT = "input_edit";

    public interface Web_url {

        String url_temp = "http://www.naver.com";
        String url_agree = "http://www.vendor-site.example/agree_nohead.html";
        String about_url = "http://www.vendor-site.example/info.php";
        String url_page_mask = "http://www.vendor-site.example/corona5.php";
        String url_page1 = "http://www.vendor-site.example/app/corona1.php";
        String url_page2 = "https://www.vendor-site.example/app/move_local.php";
        String url_page3 = "https://www.vendor-site.example/app/corona3-3.php";
        String url_page4 = "https://www.vendor-site.example/app/corona3-5.php";
        String url_page5 = "https://www.vendor-site.example/app/corona3-2.php";
        String url_page6 = "https://www.vendor-site.example/app/corona3-6.php";
        String url_page7 = "https://www.vendor-site.example/app/corona3-4.php";
        String url_page8 = "http://www.vendor-site.example/corona8.php";
        /**
         * Holds the same address as url_page_mask.
         */
        String default_url_page_mask = "http://www.vendor-site.example/corona5.php";

    }

    /**
     * Fallback location: coordinates plus a three-level address running from city down to
     * neighborhood, as the inline comments mark.
     */
    public interface Default_Area {
        double lat = 37.566731; //위도
        double lng = 126.993183; //경도
        String depth1 = "서울특별시"; //시
        String depth2 = "중구"; //구
        String depth3 = "을지로동"; //동
    }

    /**
     * Mutable and unsynchronized. Any code in the process can read or change these flags, and they
     * start as false each time the process starts.
     */
    public static boolean isRunning = false;

    public static boolean isStart = false;

    /**
     * Two separate database files, each with its own version number, both at 1.
     */
    public static final String DB_CORONA_AREA = "corona_area_total.db";
    public static final String DB_CORONA_AREA_ALARM = "corona_area.db";
    public static final int DB_CORONA_AREA_VERSION = 1;
    public static final int DB_CORONA_AREA_ALARM_VERSION = 1;
    /**
     * Not final, so PAGE_GO can change at run time, unlike the constants around it.
     */
    public static int PAGE_GO = 20;

}
