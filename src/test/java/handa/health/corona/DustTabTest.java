/*
 * Checks the main screen's dust tab under Robolectric against TestBackend. It covers what each
 * area page draws from the backend's answer, the offline view, the drawer switch between the
 * 4-step and the WHO 8-step scale, the gauge activity and the help dialog, the grade tables in
 * WeatherInfoUtil, and the per-page answer cache. setUp stores position 0's name and coordinates
 * in AppData and clears Main2Activity's static flags, so opening Main2Activity shows page 0 for
 * that location; saveArea adds further pages. Most tests poll through waitForPage because the
 * pages fill in asynchronously.
 */
package handa.health.corona;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

import handa.health.corona.activity.AreaSetting1Activity;
import handa.health.corona.activity.Main2Activity;
import handa.health.corona.activity.fragment.MainContent02Fragment;
import handa.health.corona.activity.fragment.VillageMiseDustFragment;
import handa.health.corona.data.AppData;
import handa.health.corona.data.WeatherResponse;
import handa.health.corona.db.AreaInfoDataBaseManager;
import handa.health.corona.dialog.MiseInfoAlertDialog;
import handa.health.corona.dialog.MiseInfoDialog;
import handa.health.corona.util.SharedPreference;
import handa.health.corona.util.WeatherInfoUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 동네미세 tab: its pages fed by the backend stand-in, the WHO / 4-step scale switch, the gauge, the
 * WHO help, the grade bands and the page cache. The current location is stored as 서울특별시 종로구 사직동
 * (stand-in: PM10 84, PM2.5 42, NO2 0.038, O3 0.022, CO 0.6, SO2 0.004, 11.2℃ 흐리고 비, forecast 나쁨).
 */
@RunWith(RobolectricTestRunner.class)
public class DustTabTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // Page 0 is given both a name and coordinates, unlike a saved area's page, which starts
        // from its name only.
        AppData.getInstance().setStrLocale2("서울특별시 종로구 사직동", 0);
        AppData.getInstance().setlLat(37.5755, 0);
        AppData.getInstance().setlLng(126.9685, 0);
        // These flags are static, so they are cleared before each test; isMoveBackground is
        // cleared here as well.
        Main2Activity.isAreaDataChange = false;
        Main2Activity.isMoveAreaDataChanger = false;
        Main2Activity.isDeleteAreaDataChanger = false;
        Main2Activity.isMoveBackground = false;
    }

    /** Selects area idx of the area table as a saved area (the area settings do the same). */
    private void saveArea(int idx) {
        AreaInfoDataBaseManager db = new AreaInfoDataBaseManager(app, "corona_area_total.db", null, 1);
        // Copies the area table before the update. assertTrue fails the test if the update reports
        // that no row was changed.
        db.createDB(new Handler(Looper.getMainLooper()));
        assertTrue(db.update(idx, true, 1));
    }

    private Main2Activity openDustTab() {
        // No intent is passed, so Robolectric builds a default one for Main2Activity.
        return Robolectric.buildActivity(Main2Activity.class).setup().get();
    }

    private static Fragment pageFragment(Main2Activity main, int position) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            // Pages are child fragments of the MainContent02Fragment tab, not of the activity.
            if (!(tab instanceof MainContent02Fragment)) continue;
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                // A page counts only once its view exists; until then null is returned and the
                // callers keep polling.
                if (page.getArguments().getInt("position") == position && page.getView() != null) return page;
            }
        }
        return null;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the page at position shows the PM10 text and returns its view. Up to 30 s: a saved
     * area's page first forward-geocodes its name, which Robolectric's Geocoder leaves unanswered
     * until its 15 s timeout.
     */
    private static View waitForPage(Main2Activity main, int position, String pm10) throws InterruptedException {
        // Polls every 20 ms with the main looper idled each time. On timeout, the AssertionError
        // names the page and the expected text.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment page = pageFragment(main, position);
            if (page != null && pm10.equals(text(page.getView(), R.id.tvMiseInfo1))) return page.getView();
        }
        throw new AssertionError("page " + position + " never showed " + pm10);
    }

    /** To the corona board tab and back to the dust tab: the dust tab draws its pages again. */
    private static void leaveAndReturn(Main2Activity main) {
        // btn01 is the corona board tab and btn02 the dust tab, so this pair makes the dust tab
        // draw its pages again.
        main.findViewById(R.id.btn01).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn02).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Today as the stand-in writes it, "yyyy-M-d", and its weekday label. */
    private static String today() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH starts at 0, hence the +1. There is no zero padding, so month 3, day 5
        // ends in "-3-5".
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    private static String weekday() {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes the label string
        // starting at "일".
        return String.valueOf("일월화수목금토".charAt(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1));
    }

    /** Stores, as page 0's cached answer, the stand-in's answer with PM10 5, hour 23 and no temperature. */
    private void cacheFakeAnswerForPage0() {
        // Reads the answer that page 0's first load stored under "weatherResponse_0", so it must
        // run after page 0 has shown data.
        JsonObject answer = new Gson().fromJson(SharedPreference.getSharedPreference(app, "weatherResponse_0"), JsonObject.class);
        answer.getAsJsonObject("pm_new").addProperty("pm10Value", "5");
        answer.getAsJsonObject("pm_new").addProperty("hour", "23");
        answer.getAsJsonObject("weather").addProperty("T1H", "-");
        // Storing the edited answer in AppData for position 0 makes it the cached answer; PM10 "5"
        // is how the tests tell it apart from a fresh answer, which shows 84.
        AppData.getInstance().setWeatherResponse(new Gson().fromJson(answer, WeatherResponse.class), 0);
    }

    @Test
    public void pagesShowTheirAreasNumbersFromTheStandIn() throws Exception {
        saveArea(26); // 부산광역시 해운대구 우1동; a saved area has no coordinates: its page geocodes the name
        Main2Activity main = openDustTab();

        // The update line starts with today's date and weekday label in parentheses.
        View page = waitForPage(main, 0, "84ug/m");
        assertEquals("종로구 사직동", text(page, R.id.tvAreaInfo));
        assertTrue(text(page, R.id.tvUpdateDate).startsWith(today() + "(" + weekday() + ") "));
        assertEquals("흐리고 비 11.2℃", text(page, R.id.tvWeather));
        assertEquals("나쁨", text(page, R.id.tvDefaultMiseStatus));
        assertEquals(app.getString(R.string.weather_value_msg_05), text(page, R.id.tvWeatherMsg));
        // The status colour uses step 05, the same step as the label for 84 on the 4-step scale.
        assertEquals(app.getColor(R.color.color_text_mise_05), ((TextView) page.findViewById(R.id.tvDefaultMiseStatus)).getCurrentTextColor());
        assertEquals("42ug/m", text(page, R.id.tvMiseInfo2));
        assertEquals("나쁨", text(page, R.id.tvMiseStatus2));
        assertEquals("0.038ug/m", text(page, R.id.tvMiseInfo3));
        assertEquals("보통", text(page, R.id.tvMiseStatus3));
        assertEquals("0.022ug/m", text(page, R.id.tvMiseInfo4));
        assertEquals("0.6ug/m", text(page, R.id.tvMiseInfo5));
        assertEquals("0.004ug/m", text(page, R.id.tvMiseInfo6));
        // Today's forecast column is shown (it was hidden for a current date).
        assertEquals(View.VISIBLE, page.findViewById(R.id.llayoutForDay1).getVisibility());
        // substring(5) drops the four-digit year and its dash, then the dash becomes a slash:
        // month 3, day 5 shows as "3/5", a newline and the weekday.
        assertEquals(today().substring(5).replace('-', '/') + "\n" + weekday(), text(page, R.id.tvDay01));
        assertEquals("나쁨", text(page, R.id.tvDay01MiseDustPm10));
        // One dot per page.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivIndicator02).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ivIndicator03).getVisibility());

        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        // Page 1 shows the saved area's own reading, which arrives only after the geocoding wait.
        View saved = waitForPage(main, 1, "28ug/m");
        assertEquals("해운대구 우1동", text(saved, R.id.tvAreaInfo));
        assertEquals("구름많음 16.9℃", text(saved, R.id.tvWeather));
        assertEquals("좋음", text(saved, R.id.tvMiseStatus1));
    }

    @Test
    public void offlinePageShowsItsNoDataView() throws Exception {
        // No active network before the tab opens, so page 0 never gets an answer.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Main2Activity main = openDustTab();
        TestBackend.waitFor(() -> pageFragment(main, 0) != null
                && pageFragment(main, 0).getView().findViewById(R.id.llayoutForNoData).getVisibility() == View.VISIBLE);
        // The content group stays hidden while the no-data view is shown.
        assertEquals(View.GONE, pageFragment(main, 0).getView().findViewById(R.id.llayoutForContentGroup).getVisibility());
    }

    @Test
    public void drawerScaleSwitchRegradesPageGaugeAndHelp() throws Exception {
        Main2Activity main = openDustTab();
        // On the 4-step scale, 84 is graded 나쁨.
        assertEquals("나쁨", text(waitForPage(main, 0, "84ug/m"), R.id.tvMiseStatus1));

        main.findViewById(R.id.btnMenu03).performClick(); // drawer row "WHO 기준"
        // Pages are redrawn only after leaving the tab and coming back, so the same reading is
        // then graded on the WHO scale.
        leaveAndReturn(main);
        View page = waitForPage(main, 0, "84ug/m");
        assertEquals("상당히 나쁨", text(page, R.id.tvMiseStatus1));
        assertEquals("상당히 나쁨", text(page, R.id.tvMiseStatus2));
        // NO2 0.038 is 보통 on the 4-step scale but 양호 on the WHO scale.
        assertEquals("양호", text(page, R.id.tvMiseStatus3));

        page.findViewById(R.id.btnMiseMenu01).performClick();
        // The gauge is told which scale is in use through this extra.
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("check_mise_dust_who", false));
        page.findViewById(R.id.btnMiseInfo).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals("WHO 기준", ((TextView) help.findViewById(R.id.tvTitle)).getText().toString());
        // The help dialog shows the 8-step WHO block and hides the 4-step one.
        assertEquals(View.VISIBLE, help.findViewById(R.id.llayoutForWho8).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.llayoutForWho4).getVisibility());

        help.findViewById(R.id.btnBack).performClick();
        // 300 ms of looper time lets the dialog finish closing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(help.isShowing());
    }

    @Test
    public void pm10TileOpensTheGaugeAtItsReading() throws Exception {
        Main2Activity main = openDustTab();
        View page = waitForPage(main, 0, "84ug/m");
        page.findViewById(R.id.btnMiseMenu01).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MiseInfoAlertDialog.class.getName(), intent.getComponent().getClassName());
        MiseInfoAlertDialog gauge = Robolectric.buildActivity(MiseInfoAlertDialog.class, intent).setup().get();
        assertEquals("미세먼지", ((TextView) gauge.findViewById(R.id.tvTitle)).getText().toString());
        // The gauge shows the reading without its unit, together with the 4-step grade.
        assertEquals("84", ((TextView) gauge.findViewById(R.id.tvDustValue)).getText().toString());
        assertEquals("나쁨", ((TextView) gauge.findViewById(R.id.tvMiseStatus)).getText().toString());
        // The expected rotation is written as 240 + 131, which is 371 degrees for a PM10 of 84 on
        // the 4-step scale.
        assertEquals(240 + 131, gauge.findViewById(R.id.ivArrowRotate).getRotation(), 0f);
        // The background comes from the 4-step PM10 drawable, matched by its resource id.
        assertEquals(R.drawable.ic_bg_mise_4st_pm10, shadowOf(gauge.findViewById(R.id.ivBgMise).getBackground()).getCreatedFromResId());

        gauge.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(gauge.isFinishing());
    }

    private void assertGrades(boolean who, String kind, double[] values, String... labels) {
        // The flag is set once for the whole call; each value is graded on that scale and compared
        // with the label in the same position.
        SharedPreference.putSharedPreference(app, "check_mise_dust_who", who);
        for (int i = 0; i < values.length; i++) {
            double v = values[i];
            String label;
            switch (kind) {
                // PM10 and PM2.5 take int values, so the double is truncated: 30.9 would be graded
                // as 30.
                case "pm10": label = WeatherInfoUtil.getParticulateMatterGrade(app, (int) v); break;
                case "pm25": label = WeatherInfoUtil.getFineParticulateMatterGrade(app, (int) v); break;
                case "no2": label = WeatherInfoUtil.getNo2ValueValue(app, v); break;
                case "o3": label = WeatherInfoUtil.getO3ValueValue(app, v); break;
                case "co": label = WeatherInfoUtil.getCoValueValue(app, v); break;
                // Any kind not named above is graded as SO2.
                default: label = WeatherInfoUtil.getSo2Value(app, v); break;
            }
            // The failure message names the kind, the value and the scale, for example "pm10
            // 81.0".
            assertEquals(kind + " " + v + (who ? " (WHO)" : ""), labels[i], label);
        }
    }

    @Test
    public void gradeBands() {
        // Each pair gives a band's upper edge and the first value above it, so edges are
        // inclusive: 30 is 좋음, 31 is 보통, and 151 starts 매우 나쁨.
        assertGrades(false, "pm10", new double[]{0, 30, 31, 80, 81, 150, 151}, "좋음", "좋음", "보통", "보통", "나쁨", "나쁨", "매우 나쁨");
        // The WHO scale splits the same range into eight bands: for example, 15 is 최고, 16 to 30 is
        // 좋음, and 151 or more is 최악.
        assertGrades(true, "pm10", new double[]{15, 16, 30, 31, 40, 41, 50, 51, 75, 76, 100, 101, 150, 151},
                "최고", "좋음", "좋음", "양호", "양호", "보통", "보통", "나쁨", "나쁨", "상당히 나쁨", "상당히 나쁨", "매우 나쁨", "매우 나쁨", "최악");
        assertGrades(false, "pm25", new double[]{15, 16, 35, 36, 75, 76}, "좋음", "보통", "보통", "나쁨", "나쁨", "매우 나쁨");
        assertGrades(true, "pm25", new double[]{8, 9, 15, 16, 20, 21, 25, 26, 37, 38, 50, 51, 75, 76},
                "최고", "좋음", "좋음", "양호", "양호", "보통", "보통", "나쁨", "나쁨", "상당히 나쁨", "상당히 나쁨", "매우 나쁨", "매우 나쁨", "최악");
        assertGrades(false, "no2", new double[]{0.03, 0.031, 0.06, 0.061, 0.2, 0.201}, "좋음", "보통", "보통", "나쁨", "나쁨", "매우 나쁨");
        assertGrades(false, "o3", new double[]{0.03, 0.031, 0.09, 0.091, 0.15, 0.151}, "좋음", "보통", "보통", "나쁨", "나쁨", "매우 나쁨");
        assertGrades(false, "co", new double[]{2.0, 2.01, 9.0, 9.01, 15.0, 15.01}, "좋음", "보통", "보통", "나쁨", "나쁨", "매우 나쁨");
        assertGrades(false, "so2", new double[]{0.02, 0.021, 0.05, 0.051, 0.15, 0.151}, "좋음", "보통", "보통", "나쁨", "나쁨", "매우 나쁨");
        // The WHO gas scales are checked only at these points; 0.131 is already 상당히 나쁨 for NO2.
        assertGrades(true, "no2", new double[]{0.02, 0.021, 0.13, 0.131, 2.0}, "최고", "좋음", "나쁨", "상당히 나쁨", "최악");
        assertGrades(true, "no2", new double[]{0.205, 1.105}, "매우 나쁨", "최악");
        assertGrades(true, "so2", new double[]{0.105, 0.605}, "상당히 나쁨", "최악");
        // Icons and colours follow the same step as the label: 84 is step 05 of 4, step 06 of 8.
        SharedPreference.putSharedPreference(app, "check_mise_dust_who", false);
        // 84 is step 05 of the 4-step scale, so the icon and the colour both use 05.
        assertEquals(R.drawable.ic_mise_s_status_05, WeatherInfoUtil.getMiseDustPm10Resource(app, 84));
        assertEquals(R.color.color_text_mise_05, WeatherInfoUtil.getMiseDustPm10Color(app, 84));
        SharedPreference.putSharedPreference(app, "check_mise_dust_who", true);
        assertEquals(R.drawable.ic_mise_s_status_06, WeatherInfoUtil.getMiseDustPm10Resource(app, 84));
        assertEquals(R.color.color_text_mise_06, WeatherInfoUtil.getMiseDustPm10Color(app, 84));
        // NO2 0.205 is graded 매우 나쁨 above, and its icon and colour use step 07.
        assertEquals(R.drawable.ic_mise_s_status_07, WeatherInfoUtil.getNo2ValueResource(app, 0.205));
        assertEquals(R.color.color_text_mise_07, WeatherInfoUtil.getNo2ValueColor(app, 0.205));
        assertEquals(R.drawable.ic_mise_s_status_06, WeatherInfoUtil.getSo2ValueResource(app, 0.105));
        assertEquals(R.color.color_text_mise_06, WeatherInfoUtil.getSo2ValueColor(app, 0.105));
        // Forecast codes 1..3.
        assertEquals("좋음", WeatherInfoUtil.getWEatherForcast(app, 1));
        assertEquals("보통", WeatherInfoUtil.getWEatherForcast(app, 2));
        assertEquals("나쁨", WeatherInfoUtil.getWEatherForcast(app, 3));
    }

    @Test
    public void pageReusesItsAnswerForTwentyMinutes() throws Exception {
        Main2Activity main = openDustTab();
        waitForPage(main, 0, "84ug/m");

        cacheFakeAnswerForPage0();
        leaveAndReturn(main);
        // On return, page 0 shows the cached PM10 of 5 instead of the backend's 84, so no new
        // answer was used.
        View page = waitForPage(main, 0, "5ug/m");
        // The cached answer has no temperature ("-"): no weather line is drawn.
        assertEquals("", text(page, R.id.tvWeather));

        Calendar old = Calendar.getInstance();
        // Setting the stored fetch time 21 minutes back puts it past the 20-minute reuse window
        // named in the test.
        old.add(Calendar.MINUTE, -21);
        // The key is written as year-month-day hour:minute, with Calendar.MONTH used as is,
        // without the +1 that today() adds.
        SharedPreference.putSharedPreference(app, "update_weather_time2_0", old.get(Calendar.YEAR) + "-" + old.get(Calendar.MONTH) + "-"
                + old.get(Calendar.DAY_OF_MONTH) + " " + old.get(Calendar.HOUR_OF_DAY) + ":" + old.get(Calendar.MINUTE));
        leaveAndReturn(main);
        // The stale cache leads to a fresh answer, and the page shows 84 again.
        waitForPage(main, 0, "84ug/m");
    }

    @Test
    public void answerWithoutWeatherOrHourIsDrawnAndReused() throws Exception {
        Main2Activity main = openDustTab();
        waitForPage(main, 0, "84ug/m");
        JsonObject answer = new Gson().fromJson(SharedPreference.getSharedPreference(app, "weatherResponse_0"), JsonObject.class);
        // The answer is stripped of the weather block and of the hour, and marked with result
        // true.
        answer.remove("weather");
        answer.getAsJsonObject("pm_new").remove("hour");
        answer.getAsJsonObject("pm_new").addProperty("pm10Value", "5");
        answer.addProperty("result", true);
        // The page's private httpHandler is called directly with what 0 and the edited JSON, as if
        // the backend had sent this answer.
        Field handler = VillageMiseDustFragment.class.getDeclaredField("httpHandler");
        handler.setAccessible(true);
        ((Handler) handler.get(pageFragment(main, 0))).handleMessage(Message.obtain(null, 0, new JSONObject(answer.toString())));

        leaveAndReturn(main); // drawn again from the stored answer
        // Without an hour, the update line is only the date, the weekday and a trailing space, and
        // it survives a redraw from the stored answer.
        assertEquals(today() + "(" + weekday() + ") ", text(waitForPage(main, 0, "5ug/m"), R.id.tvUpdateDate));
    }

    @Test
    public void fineDustGaugeArrowEndsTheFifthWhoBandAt150() {
        SharedPreference.putSharedPreference(app, "check_mise_dust_who", true);
        // With the WHO flag on, constructor arguments 1 and 37 set the arrow to 240 + 150 = 390
        // degrees. In gradeBands, 37 is the top of the WHO PM2.5 band graded 나쁨, the fifth of
        // eight.
        assertEquals(240 + 150, new MiseInfoDialog(app, 1, 37).findViewById(R.id.ivArrowRotate).getRotation(), 0f);
    }

    @Test
    public void areasChangeDropsTheCachedAnswers() throws Exception {
        Main2Activity main = openDustTab();
        waitForPage(main, 0, "84ug/m");
        // Keeps the current page so the wait below can tell when a new page fragment has replaced
        // it.
        Fragment before = pageFragment(main, 0);
        // The fake cached answer makes a reuse visible: it would show "5ug/m".
        cacheFakeAnswerForPage0();

        Main2Activity.isMoveAreaDataChanger = true; // set by the area list when an area is moved
        main.findViewById(R.id.btnSettingLocal).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(AreaSetting1Activity.class.getName(), settings.getComponent().getClassName());
        // The settings result is delivered with the move flag set, which leads the tab to rebuild
        // its pages.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);

        // Waits for a new page 0 whose PM10 text is filled in, whatever its value.
        TestBackend.waitFor(() -> pageFragment(main, 0) != before && pageFragment(main, 0) != null
                && text(pageFragment(main, 0).getView(), R.id.tvMiseInfo1).endsWith("ug/m"));
        // The value is 84 rather than 5, so the cached answer was dropped and a fresh one was
        // fetched.
        assertEquals("84ug/m", text(pageFragment(main, 0).getView(), R.id.tvMiseInfo1));
    }
}
