/*
 * Static wrappers for the app's server calls. Each builds a RetrofitModel on the given context,
 * sets whether it shows loading, adds its parameters as strings and registers the result and error
 * Handlers when they are non-null. Each then calls callBackHttp with a command name as its last
 * step, after all parameters and handlers are on the model. Values are stringified by
 * concatenation, so a null String that is not guarded becomes the text "null" rather than being
 * left out. The lat/lng overloads send coordinates alongside the region depths and target the
 * ".v2" commands where one exists.
 */
package handa.health.corona.module;

import android.content.Context;
import android.os.Handler;

import handa.health.corona.util.SharedPreference;

import tordalix.app.libs.model.RetrofitModel;

public class API {


    /**
     * depth1 and depth2 are always sent, with a null becoming "null"; depth3 is added only when
     * non-null, so a two-level region sends just two depths.
     */
    public static void noti_pm_value(final Context activity, Handler result_h, Handler error_h, final String depth1, final String depth2, final String depth3, boolean loading) {
        RetrofitModel model = new RetrofitModel(activity);
        model.setLoading(loading);
        model.addParam("depth1", ""+depth1);
        model.addParam("depth2", ""+depth2);
        if(depth3 != null) {
            model.addParam("depth3", "" + depth3);
        }
        // A null handler is simply not registered, leaving the model as constructed.
        if(result_h != null)
            model.setResultHandler(result_h);
        if(error_h != null)
            model.setErrorHandler(error_h);
        model.callBackHttp("pm.value");
    }


    /**
     * Unlike the lat/lng overload, depth2 and depth3 are both optional here; only depth1 is always
     * sent.
     */
    public static void get_weather(final Context activity, Handler result_h, Handler error_h, final String depth1, final String depth2, final String depth3, boolean loading) {
        RetrofitModel model = new RetrofitModel(activity);
        model.setLoading(loading);
        model.addParam("depth1", ""+depth1);
        if(depth2 != null)
        model.addParam("depth2", ""+depth2);
        if(depth3 != null)
        model.addParam("depth3", ""+depth3);
        if(result_h != null)
            model.setResultHandler(result_h);
        if(error_h != null)
            model.setErrorHandler(error_h);
        model.callBackHttp("get.weather.total");
    }


    /**
     * Same region fields as the overload above plus lat and lng, sent to "pm.value.v2"; lat+""
     * turns a null coordinate into "null".
     */
    public static void noti_pm_value(final Context activity, Handler result_h, Handler error_h, final String depth1, final String depth2, final String depth3, final String lat, final String lng, boolean loading) {
        RetrofitModel model = new RetrofitModel(activity);
        model.setLoading(loading);
        model.addParam("depth1", ""+depth1);
        model.addParam("depth2", ""+depth2);
        if(depth3 != null) {
            model.addParam("depth3", "" + depth3);
        }
        model.addParam("lat", lat+"");
        model.addParam("lng", lng+"");
        if(result_h != null)
            model.setResultHandler(result_h);
        if(error_h != null)
            model.setErrorHandler(error_h);
        model.callBackHttp("pm.value.v2");
    }





    /**
     * depth2 is always sent in this overload, unlike get_weather without coordinates; depth3 stays
     * optional.
     */
    public static void get_weather(final Context activity, Handler result_h, Handler error_h, final String depth1, final String depth2, final String depth3, final String lat, final String lng, boolean loading) {
        RetrofitModel model = new RetrofitModel(activity);
        model.setLoading(loading);
        model.addParam("depth1", ""+depth1);
        model.addParam("depth2", ""+depth2);
        if(depth3 != null)
        model.addParam("depth3", ""+depth3);
        model.addParam("lat", lat+"");
        model.addParam("lng", lng+"");
        if(result_h != null)
            model.setResultHandler(result_h);
        if(error_h != null)
            model.setErrorHandler(error_h);
        model.callBackHttp("get.weather.total.v2");
    }


    /**
     * page goes as decimal text, and store is fixed to "google" for every request.
     */
    public static void get_notice_list(final Context activity, Handler result_h, Handler error_h, final int page, boolean loading) {
        RetrofitModel model = new RetrofitModel(activity);
        model.setLoading(loading);
        model.addParam("page", ""+page);
        model.addParam("store", "google");
        if(result_h != null)
            model.setResultHandler(result_h);
        if(error_h != null)
            model.setErrorHandler(error_h);
        model.callBackHttp("get.notice.list");
    }

    /**
     * Takes no parameters; only the loading flag and handlers are set before the call.
     */
    public static void get_banner_list(final Context activity, Handler result_h, Handler error_h, boolean loading) {
        RetrofitModel model = new RetrofitModel(activity);
        model.setLoading(loading);
        if(result_h != null)
            model.setResultHandler(result_h);
        if(error_h != null)
            model.setErrorHandler(error_h);
        model.callBackHttp("get.banner.list");
    }


    /**
     * idx is the only parameter, sent as decimal text, the same shape as set_notice_click with a
     * different command.
     */
    public static void click_banner_main(final Context activity, Handler result_h, Handler error_h, final int idx, boolean loading) {
        RetrofitModel model = new RetrofitModel(activity);
        model.setLoading(loading);
        model.addParam("idx", ""+idx);
        if(result_h != null)
            model.setResultHandler(result_h);
        if(error_h != null)
            model.setErrorHandler(error_h);
        model.callBackHttp("click.banner_main");
    }

    /**
     * Reads the stored "user_no" preference and trims it before sending. All three depths are sent
     * unguarded, less and more go as decimal text, and device_os is fixed to "aos".
     */
    public static void set_user_config(final Context activity, Handler result_h, Handler error_h, final String depth1, final String depth2, final String depth3, final int less, final int more, String push_stime, String push_etime, String pushonoff, String pushonoff_corona, boolean loading) {
        RetrofitModel model = new RetrofitModel(activity);
        model.setLoading(loading);
        model.addParam("u_no", ""+SharedPreference.getSharedPreference(activity, "user_no").trim());
        model.addParam("depth1", ""+depth1);
        model.addParam("depth2", ""+depth2);
        model.addParam("depth3", ""+depth3);
        model.addParam("less", less+"");
        model.addParam("more", more+"");
        model.addParam("device_os", "aos");
        model.addParam("push_stime", push_stime+"");
        model.addParam("push_etime", push_etime+"");
        model.addParam("pushonoff", pushonoff+"");
        model.addParam("pushonoff_corona", pushonoff_corona+"");
        if(result_h != null)
            model.setResultHandler(result_h);
        if(error_h != null)
            model.setErrorHandler(error_h);
        model.callBackHttp("set.user.config");
    }


    /**
     * Same fields as the overload above plus lat and lng, posted to the same "set.user.config"
     * command, so one command serves requests with and without coordinates.
     */
    public static void set_user_config(final Context activity, Handler result_h, Handler error_h, final String depth1, final String depth2, final String depth3, final String lat, final String lng, final int less, final int more, String push_stime, String push_etime, String pushonoff, String pushonoff_corona, boolean loading) {
        RetrofitModel model = new RetrofitModel(activity);
        model.setLoading(loading);
        model.addParam("u_no", ""+SharedPreference.getSharedPreference(activity, "user_no").trim());
        model.addParam("depth1", ""+depth1);
        model.addParam("depth2", ""+depth2);
        model.addParam("depth3", ""+depth3);
        model.addParam("lat", ""+lat);
        model.addParam("lng", ""+lng);
        model.addParam("less", less+"");
        model.addParam("more", more+"");
        model.addParam("device_os", "aos");
        model.addParam("push_stime", push_stime+"");
        model.addParam("push_etime", push_etime+"");
        model.addParam("pushonoff", pushonoff+"");
        model.addParam("pushonoff_corona", pushonoff_corona+"");
        if(result_h != null)
            model.setResultHandler(result_h);
        if(error_h != null)
            model.setErrorHandler(error_h);
        model.callBackHttp("set.user.config");
    }

    /**
     * Both depths and both coordinates are always sent, with any null becoming "null".
     */
    public static void get_local_info(final Context activity, Handler result_h, Handler error_h, final String depth1, final String depth2, final String lat, final String lng, boolean loading) {
        RetrofitModel model = new RetrofitModel(activity);
        model.setLoading(loading);
        model.addParam("depth1", ""+depth1);
        model.addParam("depth2", ""+depth2);
        model.addParam("lat", lat+"");
        model.addParam("lng", lng+"");
        if(result_h != null)
            model.setResultHandler(result_h);
        if(error_h != null)
            model.setErrorHandler(error_h);
        model.callBackHttp("get.local.info");
    }

    /**
     * idx is the only parameter, sent as decimal text.
     */
    public static void set_notice_click(final Context activity, Handler result_h, Handler error_h, final int idx, boolean loading) {
        RetrofitModel model = new RetrofitModel(activity);
        model.setLoading(loading);
        model.addParam("idx", ""+idx);
        if(result_h != null)
            model.setResultHandler(result_h);
        if(error_h != null)
            model.setErrorHandler(error_h);
        model.callBackHttp("set.notice.click");
    }





}
