/*
 * Robolectric tests that drive Main2Activity as a later app start would open it, then check its
 * views, started intents, dialogs, toasts and stored preferences. setUp seeds the shared
 * preferences and the area database that the launch would have left behind. It also swaps the
 * app's static OkHttp client for one whose interceptor records each request's form fields into
 * `sent`. Each test opens the screen through open(), advances the main looper with idle or
 * idleFor, and reads backend calls back through awaitCall. Those calls are matched by their action
 * and this test's unique user number.
 */
package handa.health.corona;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import handa.health.corona.activity.AreaSetting1Activity;
import handa.health.corona.activity.Main2Activity;
import handa.health.corona.activity.NoticeActivity;
import handa.health.corona.activity.WebInfoActivity;
import handa.health.corona.activity.fragment.MainContent01Fragment;
import handa.health.corona.activity.fragment.MainContent02Fragment;
import handa.health.corona.activity.fragment.MainContent03V2Fragment;
import handa.health.corona.db.AreaInfoDataBaseManager;
import handa.health.corona.dialog.InfoWhoDialog;
import handa.health.corona.util.Constant;
import handa.health.corona.util.SharedPreference;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import tordalix.app.libs.model.OkHttpClientModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen (Main2Activity) as StartActivity opens it: tabs, header, drawer, corona tab,
 * notices from the stored app config, review prompt, current area, share and push token.
 * Requests to the backend stand-in are recorded on their way through the app's HTTP client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostGeocoder.class, MainScreenTest.DeviceStorage.class})
public class MainScreenTest {
    // Granted only in the test where permission is present but no location comes in, so the stored
    // area path is taken.
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    // The URL the corona tab loads first. Tests also push it as the bottom history entry, so the
    // WebView has a page to go back to.
    private static final String CORONA_BOARD = "http://www.app-server.example/app/corona1.php";

    private Application app;
    // Made unique per test in setUp. call() matches a request only when its u_no field equals this
    // value, so requests carrying any other user number, or none, are ignored.
    private String userNo;
    // Written by the interceptor on OkHttp's worker threads while the test thread iterates it in
    // call(), hence a copy-on-write list. Each entry is one completed request; it is an empty map
    // when the body is not a FormBody.
    private final List<Map<String, String>> sent = new CopyOnWriteArrayList<>();

    /** A device's public folders lie inside its external storage (Robolectric keeps them apart). */
    @Implements(Environment.class)
    public static class DeviceStorage extends ShadowEnvironment {
        @Implementation
        protected static File getExternalStoragePublicDirectory(String type) {
            return new File(Environment.getExternalStorageDirectory(), type);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Started before the client is built and before any test opens the screen, which is when
        // the activity's requests begin.
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // The interceptor proceeds first and records afterwards. A request is therefore added only
        // once its response has come back; if chain.proceed throws, nothing is recorded and
        // awaitCall keeps waiting.
        OkHttpClientModel.client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            Response response = chain.proceed(request);
            Map<String, String> call = new HashMap<>();
            if (request.body() instanceof FormBody) {
                FormBody form = (FormBody) request.body();
                // Fields are stored by name, so a repeated name keeps only its last value.
                for (int i = 0; i < form.size(); i++) call.put(form.name(i), form.value(i));
            }
            sent.add(call);
            return response;
        }).build();
        // With an empty answer no address is found for any location unless a test calls
        // HostGeocoder.deviceAt.
        HostGeocoder.answer = Collections.emptyList();
        // The activity sets these static flags while it runs, and statics outlive any single
        // activity instance. Clearing them stops a previous test's about page, area header, popup
        // check or running state from leaking into this one.
        Main2Activity.isAbout = false;
        Main2Activity.isAreaInfo = false;
        Main2Activity.isCheckPopup = false;
        Constant.isRunning = false;

        // What the launch (StartActivity) stored before opening the main screen on a later start:
        // defaults, user number, app config and the copied area database.
        userNo = "main-screen-" + System.nanoTime();
        put("user_no", userNo);
        put("init_alarm_setting", true);
        put("init_gps_setting", true);
        put("init_alarm_setting2", true);
        put("area_mise_alarm_status", true);
        put("corona_current_state", true);
        put("check_mise_dust_who", true);
        put("alarm_date_start", "오전 09:00");
        put("alarm_date_end", "오후 09:00");
        put("mise_locale", "서울특별시 중구 을지로동");
        put("mise_locale_gps", "37.566731,126.993183");
        // The int values go through SharedPreference directly because the two put helpers cover
        // only String and boolean.
        SharedPreference.putSharedPreference(app, "mise_more_condition", 8);
        SharedPreference.putSharedPreference(app, "mise_less_condition", 1);
        // A counter of 1 shows no rating prompt on a plain open. The prompt tests store 3 or 4
        // themselves.
        SharedPreference.putSharedPreference(app, "review_check_tcount_v2", 1);
        // updateBannerOpensStoreAndStaysClosed overrides "ver" with "0.9" to get the update banner
        // shown; the drawer test expects "ver 1.0".
        put("ver_yn", true);
        put("ver", "1.0");
        put("ver_content", "새 버전이 나왔습니다.");
        // The weather notice stays off unless a test stores "Y".
        put("weather_yn", "N");
        put("weather_text", "기상청 자료 갱신이 늦어지고 있습니다.");
        // The area database is created before any test opens the screen, using a handler on the
        // main looper.
        new AreaInfoDataBaseManager(app, "corona_area_total.db", null, 1).createDB(new Handler(Looper.getMainLooper()));
    }

    @After
    public void tearDown() {
        // Cleared so the next setUp builds a new client whose interceptor writes into that test's
        // own `sent` list.
        OkHttpClientModel.client = null;
    }

    private void put(String key, String value) {
        SharedPreference.putSharedPreference(app, key, value);
    }

    private void put(String key, boolean value) {
        SharedPreference.putSharedPreference(app, key, value);
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock; idleFor also
        // advances the clock so that delayed posts run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the main screen the way Main2Activity.start does. */
    private ActivityController<Main2Activity> open(boolean alarmCorona) {
        // The alarm_corona extra picks the first tab. With true the screen opens on
        // MainContent01Fragment, the corona board; with false it opens on MainContent02Fragment,
        // the dust tab.
        Intent intent = new Intent(app, Main2Activity.class).putExtra("MISE_ALARM", false).putExtra("alarm_corona", alarmCorona);
        // setup() takes the activity through create, start, resume and visible. The idle() after
        // it runs the work those steps posted.
        ActivityController<Main2Activity> controller = Robolectric.buildActivity(Main2Activity.class, intent).setup();
        idle();
        return controller;
    }

    private Map<String, String> awaitCall(String action) throws Exception {
        // TestBackend.waitFor polls until call() finds a match. The same lookup then returns the
        // first matching request.
        TestBackend.waitFor(() -> call(action) != null);
        return call(action);
    }

    private Map<String, String> call(String action) {
        // Linear scan in recording order; it returns the first map whose action and u_no both
        // match, or null.
        for (Map<String, String> c : sent) {
            if (action.equals(c.get("action")) && userNo.equals(c.get("u_no"))) return c;
        }
        return null;
    }

    private static Fragment shownTab(Main2Activity main) {
        // The shown tab is whichever fragment currently sits in containerLayout.
        return main.getSupportFragmentManager().findFragmentById(R.id.containerLayout);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Main2Activity main, int id) {
        // Searching from the decor view covers the whole window, headers and drawer included.
        return text(main.getWindow().getDecorView(), id);
    }

    private static boolean visible(Main2Activity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The shown CommonAlertDialog whose message contains the text, or null. */
    private static Dialog alert(String message) {
        // Scans every dialog Robolectric has recorded as shown. It skips dismissed ones and any
        // dialog without a TextView tvContent. The substring match lets a short phrase find a
        // longer message, and the first match wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View content = d.findViewById(R.id.tvContent);
            if (d.isShowing() && content instanceof TextView && ((TextView) content).getText().toString().contains(message)) return d;
        }
        return null;
    }

    private Intent nextStarted() {
        // Each intent is consumed as it is read. Tests call nextStarted() once after opening to
        // drop the screen's own start-up intents, so later checks see only the intent their click
        // produced.
        return shadowOf(app).getNextStartedActivity();
    }

    private static View drawerRow(Main2Activity main, int id) {
        // Rows are looked up inside settingViewLayout so an id that is also used elsewhere in the
        // window resolves to the drawer's view.
        return main.findViewById(R.id.settingViewLayout).findViewById(id);
    }

    private static boolean drawerOpen(Main2Activity main) {
        return ((DrawerLayout) main.findViewById(R.id.drawerLayout)).isDrawerOpen(GravityCompat.START);
    }

    /** Robolectric draws no frames by itself: draw them so the drawer's slide runs to its end. */
    private static void settleDrawer(Main2Activity main) {
        View decor = main.getWindow().getDecorView();
        // Assumes the decor view already has a size, which setup() gives it.
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // 40 rounds of 20 ms each move the clock 800 ms, with one draw of the whole window per
        // round to let the slide animation step forward.
        for (int i = 0; i < 40; i++) {
            idleFor(20);
            decor.draw(new Canvas(frame));
        }
        idle();
    }

    private static void openDrawer(Main2Activity main) {
        // The menu button opens the drawer at the START edge. The assertion fails if it is not
        // fully open after settling.
        main.findViewById(R.id.btnSettingMenu).performClick();
        settleDrawer(main);
        assertTrue(drawerOpen(main));
    }

    // ---- tabs, header, back, background ----

    @Test
    public void bottomButtonsSwitchTabsAndHeaderFollows() {
        Main2Activity main = open(false).get();
        // A plain open shows the dust tab and its header. btn02 is at full alpha as the selected
        // button and drops to 0.5 once another tab is chosen.
        assertTrue(shownTab(main) instanceof MainContent02Fragment);
        assertEquals("동네미세", text(main, R.id.tvTitle));
        assertTrue(visible(main, R.id.llayoutForPage2));
        assertFalse(visible(main, R.id.llayoutForPage1));
        assertEquals(1f, main.findViewById(R.id.btn02).getAlpha(), 0f);

        main.findViewById(R.id.btn01).performClick();
        idle();
        assertTrue(shownTab(main) instanceof MainContent01Fragment);
        assertEquals("코로나19 상황판", text(main, R.id.tvTitle));
        assertTrue(visible(main, R.id.llayoutForPage1));
        assertFalse(visible(main, R.id.llayoutForPage2));
        assertEquals(0.5f, main.findViewById(R.id.btn02).getAlpha(), 0f);

        main.findViewById(R.id.btn03).performClick();
        idle();
        assertTrue(shownTab(main) instanceof MainContent03V2Fragment);
        assertEquals("우리동네", text(main, R.id.tvTitle));
        // The third tab shows neither page-specific header layout.
        assertFalse(visible(main, R.id.llayoutForPage1));
        assertFalse(visible(main, R.id.llayoutForPage2));
    }

    @Test
    public void backClosesDrawerThenWalksCoronaPageBack() {
        Main2Activity main = open(true).get();
        // With the drawer open, the first back only closes it and leaves the web history alone.
        openDrawer(main);
        main.onBackPressed();
        settleDrawer(main);
        assertFalse(drawerOpen(main));

        ShadowWebView web = shadowOf((WebView) main.findViewById(R.id.contentWebView));
        // Two history entries let the WebView go back once. That back calls goBack exactly once
        // and shows no exit toast; afterwards one entry is left, so the next back has nowhere to
        // go.
        web.pushEntryToHistory(CORONA_BOARD);
        web.pushEntryToHistory("http://www.app-server.example/app/corona3.php");
        main.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertNull(ShadowToast.getLatestToast());

        // No page left to go back to: the exit rule takes over.
        main.onBackPressed();
        assertEquals("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        // The first back with nothing to go back to only warns; the activity keeps running.
        assertFalse(main.isFinishing());
    }

    @Test
    public void secondBackWithinTwoSecondsExits() throws Exception {
        Main2Activity main = open(false).get();
        assertTrue(Constant.isRunning);
        main.onBackPressed();
        assertEquals("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        // Thread.sleep rather than idleFor, because the gap is measured in real time. After 2.1 s,
        // just past two seconds, the next back only warns again; the back right after it finishes
        // the screen.
        Thread.sleep(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Finishing also clears Constant.isRunning and the static instance that getInstance
        // returns.
        assertFalse(Constant.isRunning);
        assertNull(Main2Activity.getInstance());
    }

    @Test
    public void returnFromBackgroundReloadsCoronaTab() {
        ActivityController<Main2Activity> controller = open(true);
        Main2Activity main = controller.get();
        ShadowWebView web = shadowOf((WebView) main.findViewById(R.id.contentWebView));
        // Baseline taken after open, so only reloads caused by the return from background are
        // counted.
        int reloads = web.getReloadInvocations();

        // Home key: the app's process is no longer in the foreground.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        controller.userLeaving().pause().stop();
        controller.restart().resume();
        assertTrue(visible(main, R.id.rlyCaptureLoading));
        idle();
        assertEquals(reloads + 1, web.getReloadInvocations());
        assertFalse(SharedPreference.getBooleanSharedPreference(app, "run_background"));
        idleFor(1000);
        assertFalse(visible(main, R.id.rlyCaptureLoading));
    }

    @Test
    public void openMainScreenIsReusedByCoronaAlarm() {
        Main2Activity main = open(true).get();
        ShadowWebView web = shadowOf((WebView) main.findViewById(R.id.contentWebView));
        int reloads = web.getReloadInvocations();
        // Drops the start-up intents so that a new launch by the receiver would show up below.
        nextStarted();

        // A running task whose top activity is Main2Activity makes the corona broadcast reload the
        // open board instead of starting a new screen.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, Main2Activity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        new ReceiverDefault().onReceive(app, new Intent("handa.corona.receive.default"));
        idle();
        assertEquals(reloads + 1, web.getReloadInvocations());
        assertNull(nextStarted());
    }

    // ---- drawer ----

    @Test
    public void drawerRowsDoWhatTheMenuSays() {
        Main2Activity main = open(true).get();
        assertEquals("ver 1.0", text(main.findViewById(R.id.settingViewLayout), R.id.tvVersion));

        drawerRow(main, R.id.btnMenu01).performClick();
        assertEquals(SettingAlarmActivity.class.getName(), nextStarted().getComponent().getClassName());
        drawerRow(main, R.id.btnMenu02).performClick();
        assertEquals(NoticeActivity.class.getName(), nextStarted().getComponent().getClassName());
        drawerRow(main, R.id.btnMenu06).performClick();
        // The area row uses startActivityForResult with request code 2000, so it is read from the
        // activity's own result list, not the application's.
        org.robolectric.shadows.ShadowActivity.IntentForResult area = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AreaSetting1Activity.class.getName(), area.intent.getComponent().getClassName());
        assertEquals(2000, area.requestCode);

        // Parallel arrays: clicking rows[i] must start WebInfoActivity with pages[i][0] as "url"
        // and pages[i][1] as "title".
        int[] rows = {R.id.btnMenu07, R.id.btnMenu08, R.id.btnMenu09, R.id.btnMenu10, R.id.btnMenu11, R.id.btnMenu12, R.id.btnTerms};
        String[][] pages = {
                {"https://www.mask-map.example/app/move_local.php", "코로나19 이동동선"},
                {"https://www.mask-map.example/app/corona3-2.php", "마스크 현황"},
                {"https://www.mask-map.example/app/corona3-3.php", "선별진료소"},
                {"https://www.mask-map.example/app/corona3-4.php", "지역상품권 사용처"},
                {"https://www.mask-map.example/app/corona3-5.php", "실시간 뉴스"},
                {"https://www.mask-map.example/app/corona3-6.php", "재난문자"},
                {"http://www.app-maker.example/agree_nohead.html", "이용약관"}};
        for (int i = 0; i < rows.length; i++) {
            drawerRow(main, rows[i]).performClick();
            Intent web = nextStarted();
            assertEquals(WebInfoActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(pages[i][0], web.getStringExtra("url"));
            assertEquals(pages[i][1], web.getStringExtra("title"));
        }

        // The WHO 8-step switch row flips the stored scale.
        drawerRow(main, R.id.btnMenu03).performClick();
        assertFalse(SharedPreference.getBooleanSharedPreference(app, "check_mise_dust_who"));
        drawerRow(main, R.id.btnMenu03).performClick();
        assertTrue(SharedPreference.getBooleanSharedPreference(app, "check_mise_dust_who"));

        drawerRow(main, R.id.btnMenu05).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof InfoWhoDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Dismissed so that later lookups of the latest or shown dialogs do not pick it up.
        ShadowDialog.getLatestDialog().dismiss();

        openDrawer(main);
        drawerRow(main, R.id.btnClose).performClick();
        settleDrawer(main);
        assertFalse(drawerOpen(main));

        // 동네미세 closes the drawer and shows the dust tab.
        openDrawer(main);
        drawerRow(main, R.id.btnMenu04).performClick();
        settleDrawer(main);
        assertFalse(drawerOpen(main));
        assertTrue(shownTab(main) instanceof MainContent02Fragment);
    }

    // ---- corona tab ----

    @Test
    public void coronaTabLoadsBoardAndRoutesLinks() {
        Main2Activity main = open(true).get();
        assertTrue(shownTab(main) instanceof MainContent01Fragment);
        assertEquals("코로나19 상황판", text(main, R.id.tvTitle));
        WebView webView = main.findViewById(R.id.contentWebView);
        ShadowWebView web = shadowOf(webView);
        // The corona tab starts on the board page itself.
        assertEquals(CORONA_BOARD, web.getLastLoadedUrl());
        WebViewClient client = web.getWebViewClient();
        nextStarted();

        // Each link must be taken out of the WebView (shouldOverrideUrlLoading returns true) and
        // handed on with an action chosen by its scheme. http and https give ACTION_VIEW, mailto
        // gives ACTION_SENDTO and tel gives ACTION_DIAL, always with the parsed link as data.
        String[][] outside = {
                {"https://map.corona.example/m", Intent.ACTION_VIEW},
                {"mailto:help@app-maker.example", Intent.ACTION_SENDTO},
                {"tel:0212345678", Intent.ACTION_DIAL},
                {"https://www.shop.example/item", Intent.ACTION_VIEW}};
        for (String[] link : outside) {
            assertTrue(client.shouldOverrideUrlLoading(webView, link[0]));
            Intent sent = nextStarted();
            assertEquals(link[1], sent.getAction());
            assertEquals(Uri.parse(link[0]), sent.getData());
        }
        // The map-app scheme starts an intent limited to that map app's package.
        assertTrue(client.shouldOverrideUrlLoading(webView, "navermaps://?menu=location"));
        assertEquals("com.nhn.android.nmap", nextStarted().getPackage());

        // Pages of the board stay in the tab.
        client.shouldOverrideUrlLoading(webView, "http://www.app-server.example/app/corona3.php");
        assertEquals("http://www.app-server.example/app/corona3.php", web.getLastLoadedUrl());
        assertNull(nextStarted());

        // The area page also sets isAreaInfo and swaps in the second header with its own title.
        String area = "http://www.app-server.example/app/corona2.php?area=11";
        client.shouldOverrideUrlLoading(webView, area);
        assertEquals(area, web.getLastLoadedUrl());
        assertTrue(Main2Activity.isAreaInfo);
        assertEquals("우리동네", text(main, R.id.tvHeader2Title));
        assertTrue(visible(main, R.id.llayoutForHeader02));

        // The popup page hides both the title row and the bottom button bar.
        client.shouldOverrideUrlLoading(webView, "http://www.app-server.example/app/pop_test.php");
        assertFalse(visible(main, R.id.llayoutForTitle));
        assertFalse(visible(main, R.id.llayoutForBtn));
    }

    @Test
    public void jsAlertIsAnsweredThroughCommonAlertDialog() {
        Main2Activity main = open(true).get();
        WebView webView = main.findViewById(R.id.contentWebView);
        AtomicBoolean confirmed = new AtomicBoolean();
        // The receiver records the result, so the test can see that OK confirms the JavaScript
        // alert.
        JsResult result = new JsResult(r -> confirmed.set(r.getResult()));

        // Returning true means the page's alert is handled by the app's own dialog instead of the
        // WebView default.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, CORONA_BOARD, "마스크 정보가 갱신되었습니다.", result));
        Dialog dialog = alert("마스크 정보가 갱신되었습니다.");
        assertNotNull(dialog);
        assertEquals("우리동네 백신", text(dialog.getWindow().getDecorView(), R.id.tvTitle));
        dialog.findViewById(R.id.btnOk).performClick();
        // 300 ms covers the delay between the OK click and the dialog closing.
        idleFor(300);
        assertFalse(dialog.isShowing());
        assertTrue(confirmed.get());
    }

    @Test
    public void pullToRefreshReloadsCoronaBoard() throws Exception {
        Main2Activity main = open(true).get();
        ShadowWebView web = shadowOf((WebView) main.findViewById(R.id.contentWebView));
        SwipeRefreshLayout swipe = main.findViewById(R.id.contentSwipeLayout);
        // SwipeRefreshLayout keeps its listener in the private field mListener. The test reads it
        // by reflection and calls onRefresh directly because no pull gesture is simulated.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        int reloads = web.getReloadInvocations();

        // Set to refreshing first, so refreshing being false after 500 ms shows that the activity
        // itself stopped the spinner.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals(reloads + 1, web.getReloadInvocations());
        idleFor(500);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aboutOpensTermsPageAndHeaderBackReturns() {
        Main2Activity main = open(true).get();
        ShadowWebView web = shadowOf((WebView) main.findViewById(R.id.contentWebView));
        // A base entry so the back button has a page to return to after the terms page loads.
        web.pushEntryToHistory(CORONA_BOARD);

        main.findViewById(R.id.btnAbout).performClick();
        idle();
        assertEquals("http://www.app-maker.example/info.php", web.getLastLoadedUrl());
        assertEquals("용어 설명", text(main, R.id.tvHeader2Title));
        assertTrue(visible(main, R.id.llayoutForHeader02));
        assertFalse(visible(main, R.id.llayoutForHeader01));
        assertFalse(visible(main, R.id.llayoutForBtn));

        // Pushing the terms page makes two entries. The header back button then goes back once,
        // clears isAbout and restores the first header and the button bar.
        web.pushEntryToHistory("http://www.app-maker.example/info.php");
        main.findViewById(R.id.btnWebBack).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(Main2Activity.isAbout);
        assertTrue(visible(main, R.id.llayoutForHeader01));
        assertFalse(visible(main, R.id.llayoutForHeader02));
        assertTrue(visible(main, R.id.llayoutForBtn));
    }

    // ---- from the stored app config ----

    @Test
    public void updateBannerOpensStoreAndStaysClosed() {
        // A stored version of "0.9" makes the banner appear with the stored ver_content text.
        put("ver", "0.9");
        Main2Activity main = open(false).get();
        assertTrue(visible(main, R.id.llayoutForMarketMove));
        assertEquals("새 버전이 나왔습니다.", text(main, R.id.tvVerContent));
        nextStarted();

        main.findViewById(R.id.btnUpdate).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=handa.health.corona"), store.getData());

        // Closing hides the banner and stores ver_check_close.
        main.findViewById(R.id.btnVersionClose).performClick();
        assertFalse(visible(main, R.id.llayoutForMarketMove));
        assertTrue(SharedPreference.getBooleanSharedPreference(app, "ver_check_close"));
    }

    @Test
    public void weatherNoticeShowsConfigTextAndCloses() {
        put("weather_yn", "Y");
        // The <br/> in the stored text reads back as a single space in the view, as the expected
        // string shows.
        put("weather_text", "기상청 자료 갱신이 늦어지고 있습니다.<br/>잠시 후 다시 확인해 주세요.");
        Main2Activity main = open(false).get();
        assertTrue(visible(main, R.id.llayoutForWeatherCheckMsg));
        assertEquals("기상청 자료 갱신이 늦어지고 있습니다. 잠시 후 다시 확인해 주세요.", text(main, R.id.tvWeatherCheckContent));
        main.findViewById(R.id.btnWeatherCheckClose).performClick();
        assertFalse(visible(main, R.id.llayoutForWeatherCheckMsg));
    }

    @Test
    public void reviewPromptOnThirdStartOpensStore() {
        // A counter of 3 brings the rating prompt after a one-second delay, and showing it resets
        // the counter to 0. OK stores clicked_review_ok and opens the app's store page.
        SharedPreference.putSharedPreference(app, "review_check_tcount_v2", 3);
        open(false);
        nextStarted();
        idleFor(1000);
        Dialog review = alert("평가 부탁드립니다");
        assertNotNull(review);
        assertEquals(0, SharedPreference.getIntSharedPreference(app, "review_check_tcount_v2"));

        review.findViewById(R.id.btnOk).performClick();
        idleFor(300);
        assertTrue(SharedPreference.getBooleanSharedPreference(app, "clicked_review_ok"));
        assertEquals(Uri.parse("market://details?id=handa.health.corona"), nextStarted().getData());
    }

    @Test
    public void reviewCounterOtherThanThreeOrLaterChoiceShowsNothing() {
        // A counter of 4 shows no prompt, even after the same one-second wait.
        SharedPreference.putSharedPreference(app, "review_check_tcount_v2", 4);
        open(false);
        idleFor(1000);
        assertNull(alert("평가 부탁드립니다"));

        // "취소" postpones the prompt by seven days.
        SharedPreference.putSharedPreference(app, "review_check_tcount_v2", 3);
        open(false);
        idleFor(1000);
        Dialog review = alert("평가 부탁드립니다");
        review.findViewById(R.id.btnCancel).performClick();
        idleFor(300);
        // The stored date is seven days ahead in year-month-day form, with Calendar.MONTH
        // zero-based. For example, a date in March gives month 2.
        Calendar week = Calendar.getInstance();
        week.add(Calendar.DATE, 7);
        assertEquals(week.get(Calendar.YEAR) + "-" + week.get(Calendar.MONTH) + "-" + week.get(Calendar.DAY_OF_MONTH),
                SharedPreference.getSharedPreference(app, "review_time_v2"));
        assertTrue(SharedPreference.getBooleanSharedPreference(app, "clicked_review_later"));

        // The counter is 3 again, but after "later" the prompt stays hidden.
        SharedPreference.putSharedPreference(app, "review_check_tcount_v2", 3);
        open(false);
        idleFor(1000);
        assertNull(alert("평가 부탁드립니다"));
    }

    // ---- current area ----

    @Test
    public void hostLocationBecomesCurrentAreaAndUserConfigIsSent() throws Exception {
        // Starts false so the test can see it turn true once the user config has been sent.
        put("init_alarm_setting2", false);
        HostGeocoder.deviceAt(37.5006, 127.0364, "대한민국", "서울특별시", "강남구", "역삼동");
        open(false);

        // The new area is stored asynchronously, so it is polled rather than checked at once. The
        // three address parts are joined with spaces into mise_locale, and "lat,lng" goes into
        // mise_locale_gps.
        TestBackend.waitFor(() -> "서울특별시 강남구 역삼동".equals(SharedPreference.getSharedPreference(app, "mise_locale")));
        assertEquals("37.5006,127.0364", SharedPreference.getSharedPreference(app, "mise_locale_gps"));
        // weather_locale20 keeps all three parts and weather_locale0 only the first two.
        assertEquals("서울특별시 강남구 역삼동", SharedPreference.getSharedPreference(app, "weather_locale20"));
        assertEquals("서울특별시 강남구", SharedPreference.getSharedPreference(app, "weather_locale0"));
        assertEquals(37.5006, Main2Activity.lat, 1e-9);
        assertEquals(127.0364, Main2Activity.lng, 1e-9);

        // Coordinates are sent as decimal strings next to the three area depths.
        Map<String, String> config = awaitCall("set.user.config");
        assertEquals("서울특별시", config.get("depth1"));
        assertEquals("강남구", config.get("depth2"));
        assertEquals("역삼동", config.get("depth3"));
        assertEquals("37.5006", config.get("lat"));
        assertEquals("127.0364", config.get("lng"));
        assertTrue(SharedPreference.getBooleanSharedPreference(app, "init_alarm_setting2"));
    }

    @Test
    public void locationOutsideKoreaGetsOneTimeNoticeAndDefaultArea() throws Exception {
        // A location outside Korea shows a notice, leaves the default area from setUp in place,
        // and stores init_gps_foreigncountry.
        HostGeocoder.deviceAt(40.7128, -74.0060, "United States", "New York", "New York", "Broadway");
        open(false);
        TestBackend.waitFor(() -> alert("서비스가 가능한 지역이 아닙니다") != null);
        assertEquals("서울특별시 중구 을지로동", SharedPreference.getSharedPreference(app, "mise_locale"));
        assertEquals("37.566731,126.993183", SharedPreference.getSharedPreference(app, "mise_locale_gps"));
        assertTrue(SharedPreference.getBooleanSharedPreference(app, "init_gps_foreigncountry"));
    }

    @Test
    public void withoutPermissionOneTimeNoticeAndDefaultArea() {
        // No permission is granted and init_gps_setting is false. The stored area is therefore
        // replaced by the default area and the default coordinates, and the flag turns true so the
        // notice shows only once.
        put("init_gps_setting", false);
        put("mise_locale", "부산광역시 해운대구 우동");
        open(false);
        Dialog notice = alert("위치정보 미동의");
        assertNotNull(notice);
        assertEquals("서울특별시 중구 을지로동", SharedPreference.getSharedPreference(app, "mise_locale"));
        assertEquals("37.566731,126.993183", SharedPreference.getSharedPreference(app, "mise_locale_gps"));
        assertEquals(37.566731, Main2Activity.lat, 1e-9);
        assertTrue(SharedPreference.getBooleanSharedPreference(app, "init_gps_setting"));

        // Dismissed before the second open, so alert() would only find a newly shown notice.
        notice.dismiss();
        open(false);
        assertNull(alert("위치정보 미동의"));
    }

    @Test
    public void withoutFixTheStoredCurrentAreaIsKept() {
        // Permission is granted but no address is answered. The area stored under
        // weather_locale20, with its lat0 and lng0, becomes the current area, written as
        // "lat,lng".
        shadowOf(app).grantPermissions(LOCATION);
        put("weather_locale20", "부산광역시 해운대구 우동");
        put("weather_locale_lat0", "35.1631");
        put("weather_locale_lng0", "129.1636");
        open(false);
        assertEquals("부산광역시 해운대구 우동", SharedPreference.getSharedPreference(app, "mise_locale"));
        assertEquals("35.1631,129.1636", SharedPreference.getSharedPreference(app, "mise_locale_gps"));

        // A stored area of only two parts is not taken as the current area.
        put("weather_locale20", "세종특별자치시 조치원읍");
        open(false);
        assertEquals("부산광역시 해운대구 우동", SharedPreference.getSharedPreference(app, "mise_locale"));
    }

    // ---- share, push token ----

    @Test
    public void shareAsksForStorageThenWritesScansAndOffersTheDustTabCapture() {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // The old capture is deleted first, so a non-empty file later proves this share wrote it.
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        File capture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/mise_capture.jpg");
        capture.delete();
        Main2Activity main = open(false).get();
        nextStarted();

        // Storage refused: the bar and the overlay come back as they were.
        main.findViewById(R.id.btnShare).performClick();
        // Request code 123. The button bar hides while storage permission is asked for; a denial
        // brings the bar back and keeps the overlay hidden.
        assertEquals(123, shadowOf(main).getLastRequestedPermission().requestCode);
        assertFalse(visible(main, R.id.llayoutForBtn));
        main.onRequestPermissionsResult(123, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(visible(main, R.id.llayoutForBtn));
        assertFalse(visible(main, R.id.rlyCaptureLoading));

        // Granted: the share goes on.
        main.findViewById(R.id.btnShare).performClick();
        // Permission is granted before the result callback, so the activity sees it as granted if
        // it checks again.
        shadowOf(app).grantPermissions(storage);
        main.onRequestPermissionsResult(123, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(visible(main, R.id.llayoutForBtn));
        assertTrue(visible(main, R.id.rlyCaptureLoading));
        // After 500 ms the capture is written and passed to the media scanner. After another 1000
        // ms the bar is back, the overlay is gone and a chooser is started.
        idleFor(500);
        assertTrue(capture.length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(capture.getAbsolutePath()));

        idleFor(1000);
        assertTrue(visible(main, R.id.llayoutForBtn));
        assertFalse(visible(main, R.id.rlyCaptureLoading));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared through the app's FileProvider authority, not as a raw file path.
        assertEquals("handa.health.corona.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("DCIM/Camera/mise_capture.jpg"));
    }

    @Test
    public void pushTokenIsSentWithSetGcm() throws Exception {
        open(false);
        Map<String, String> gcm = awaitCall("set.gcm");
        // The token sent with set.gcm must equal Firebase's instance token, together with the
        // fixed values "aos" and "1".
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), gcm.get("token"));
        assertEquals("aos", gcm.get("device_os"));
        assertEquals("1", gcm.get("ver"));
    }
}
