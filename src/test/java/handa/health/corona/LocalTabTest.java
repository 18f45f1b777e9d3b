/*
 * Exercises Main2Activity's 우리동네 tab and the web screens it opens, with TestBackend answering
 * network calls. setUp starts TestBackend and stores fixed coordinates in AppData; openLocalTab
 * stores an area, sets Main2Activity's static lat and lng, waits for the static banner list to
 * fill and clicks btn03. The helpers read TextViews, fire SwipeRefreshLayout's listener by
 * reflection, put a banner first and tap it, and reload banners to read click counts. The tests
 * check card texts, banner layout and targets, the map page's query and back and refresh in the
 * web screens.
 */
package handa.health.corona;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.time.Duration;

import handa.health.corona.activity.BannerDetailActivity;
import handa.health.corona.activity.BannerWebActivity;
import handa.health.corona.activity.Main2Activity;
import handa.health.corona.activity.WebInfoActivity;
import handa.health.corona.activity.fragment.MainContent03V2Fragment;
import handa.health.corona.data.AppData;
import handa.health.corona.data.Banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 우리동네 tab: local-info cards, the banner and the info web pages, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LocalTabTest {
    /**
     * Base of the info page links; tests append page names and compare whole loaded URLs, so query
     * parts must appear in exactly the order the screens build them.
     */
    private static final String MAP = "https://www.mask-map.example/app/";

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // The same 37.566731 and 126.993183 set on Main2Activity reappear as lat and lng in the
        // expected map URLs.
        AppData.getInstance().setlLat(37.566731, 0);
        AppData.getInstance().setlLng(126.993183, 0);
    }

    /** Opens the main screen with a stored area and switches to the 우리동네 tab once the banners arrived. */
    private Main2Activity openLocalTab(String area) throws Exception {
        // The area is stored as space-separated parts; the tab shows all but the first, so "서울특별시
        // 중구 을지로동" shows as "중구 을지로동", and the map query uses the first two as depth1 and depth2.
        AppData.getInstance().setStrLocale2(area, 0);
        Main2Activity.lat = 37.566731;
        Main2Activity.lng = 126.993183;
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // Banners arrive asynchronously into the static list; waiting here lets the tab's first
        // update see them.
        TestBackend.waitFor(() -> !Main2Activity.listBanner.isEmpty());
        main.findViewById(R.id.btn03).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static MainContent03V2Fragment tab(Main2Activity main) {
        // Once btn03 is clicked, containerLayout holds the 우리동네 fragment, which the tests cast to
        // reach update().
        return (MainContent03V2Fragment) main.getSupportFragmentManager().findFragmentById(R.id.containerLayout);
    }

    private static String text(Main2Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout has no public way to start a refresh, so the private listener field
        // is read and called directly, running the same code a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void cardsAndBannerFromTheStandIn() throws Exception {
        Main2Activity main = openLocalTab("서울특별시 중구 을지로동");
        assertEquals("중구 을지로동", text(main, R.id.tvLocale));
        // Each card fills after its own request, so the test waits for the first one's text before
        // comparing.
        TestBackend.waitFor(() -> text(main, R.id.tvItem01Msg).length() > 0);
        // Each card shows the last entry of its section for 서울특별시 중구.
        assertEquals("3월 2일 명동 일대 음식점 방문 확진자 1명 (방역 완료)", text(main, R.id.tvItem01Msg));
        assertEquals("명동중앙약국 | 원활\n서울특별시 중구 명동길 43", text(main, R.id.tvItem04Msg));
        assertEquals("국립중앙의료원\n서울특별시 중구 을지로 245", text(main, R.id.tvItem05Msg));
        assertEquals("을지로 골목식당 | 서울사랑상품권\n서울특별시 중구 을지로 124", text(main, R.id.tvItem02Msg));
        assertEquals("서울 신규 확진자 소폭 감소\n주말 검사 건수 영향", text(main, R.id.tvItem06Msg));
        assertEquals("[서울시청] 마스크 착용, 사적모임 자제 등 방역수칙을 지켜주시기 바랍니다.", text(main, R.id.tvItem03Msg));

        // The first banner's image comes from the stand-in through Glide.
        ImageView banner = main.findViewById(R.id.ivBanner);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlyBanner).getVisibility());
        TestBackend.waitFor(() -> banner.getDrawable() instanceof BitmapDrawable);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Expected height is the width scaled by 200/720, so a width of 720 gives 200 and 1080
        // gives 300.
        assertEquals(Math.round(banner.getWidth() * 200f / 720f), banner.getHeight()); // the list's 720x200 box
        // In a parent with a height, wrap_content measures at most that height: the card keeps its own lines' height.
        TextView card = main.findViewById(R.id.tvItem02Msg);
        // Measuring at most 1000 high and comparing with the laid-out height shows the card did
        // not grow to fill the space offered.
        card.measure(View.MeasureSpec.makeMeasureSpec(card.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        assertEquals(card.getHeight(), card.getMeasuredHeight());

        // Pull-to-refresh reloads the banners through Main2Activity.loadBanner and shows them again.
        Main2Activity.listBanner.clear();
        // Updating with an empty list hides the banner row, so seeing it visible again proves the
        // refresh reloaded the banners.
        tab(main).update();
        assertEquals(View.GONE, main.findViewById(R.id.rlyBanner).getVisibility());
        pull(main.findViewById(R.id.contentSwipeLayout));
        TestBackend.waitFor(() -> main.findViewById(R.id.rlyBanner).getVisibility() == View.VISIBLE);
        assertFalse(Main2Activity.listBanner.isEmpty());
    }

    @Test
    public void refreshButtonRereadsTheAreaAndAnEmptySectionShowsNoData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants location and gives both providers a last-known fix, so location is available to
        // the tab; the assertions below follow the stored area, not this fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager host = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(37.5565);
        fix.setLongitude(126.9055);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            host.setProviderEnabled(provider, true);
            host.setLastKnownLocation(provider, fix);
        }
        Main2Activity main = openLocalTab("서울특별시 중구 을지로동");
        TestBackend.waitFor(() -> text(main, R.id.tvItem02Msg).length() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvItem02Msg).getVisibility());

        // Another area is stored (서울특별시 마포구 has no gift-card section); the refresh button re-reads it.
        AppData.getInstance().setStrLocale2("서울특별시 마포구 망원1동", 0);
        main.findViewById(R.id.btnRefreshLocal).performClick();
        assertEquals("마포구 망원1동", text(main, R.id.tvLocale));
        TestBackend.waitFor(() -> text(main, R.id.tvItem04Msg).startsWith("합정메디약국"));
        // The 마포구 answer has no gift-card entries, so the no-data text shows instead of the card.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvItem02NoMsg).getVisibility());
        // INVISIBLE rather than GONE, so the empty card keeps its place in the layout.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tvItem02Msg).getVisibility());
        // The sections after the empty one are still read.
        assertEquals("마포구보건소 선별진료소\n서울특별시 마포구 월드컵로 212", text(main, R.id.tvItem05Msg));

        // A stored area of two parts (no 읍/면/동) is read as well.
        AppData.getInstance().setStrLocale2("서울특별시 마포구", 0);
        main.findViewById(R.id.btnRefreshLocal).performClick();
        // With only two parts stored, the shown area is just the second.
        assertEquals("마포구", text(main, R.id.tvLocale));
    }

    /** Shows the banner first, taps it and returns what it started. */
    private static Intent tap(Main2Activity main, Banner banner) {
        // The tab shows the first listed banner, so the chosen one is moved to index 0 before the
        // update.
        Main2Activity.listBanner.remove(banner);
        Main2Activity.listBanner.add(0, banner);
        tab(main).update();
        // Clearing earlier starts makes the next call return only what this tap started.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.rlyBanner).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The click count the stand-in reports for a banner. */
    private static int clicks(Main2Activity main, int idx) throws Exception {
        // A one-element array lets the anonymous handler set a flag the waiting lambda can read.
        boolean[] answered = {false};
        main.loadBanner(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answered[0] = true;
            }
        });
        // loadBanner replaces the list, so the count is read only after the handler reports the
        // load done.
        TestBackend.waitFor(() -> answered[0]);
        for (Banner b : Main2Activity.listBanner) if (b.getIdx() == idx) return b.getClick_cnt();
        // An idx missing from the reloaded list fails the test rather than returning a count.
        throw new AssertionError("banner " + idx + " not listed");
    }

    @Test
    public void bannerTapCountsTheClickAndOpensItsTarget() throws Exception {
        Main2Activity main = openLocalTab("서울특별시 중구 을지로동");
        Banner detail = null, web = null;
        for (Banner b : Main2Activity.listBanner) {
            assertEquals("Y", b.getYn_use());
            // l_type 2 marks the detail-screen banner; among the rest, l_kind 1 marks the in-app
            // web banner.
            if (b.getL_type() == 2) detail = b;
            else if (b.getL_kind() == 1) web = b;
        }
        int before = clicks(main, detail.getIdx());
        // The reload inside clicks() put new Banner objects in the list, so both are fetched again
        // by idx before tapping.
        for (Banner b : Main2Activity.listBanner) if (b.getIdx() == detail.getIdx()) detail = b; else if (b.getIdx() == web.getIdx()) web = b;

        // l_type 2: the detail screen with the banner's detail image.
        Intent opened = tap(main, detail);
        assertEquals(BannerDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(detail.getImage_v(), opened.getStringExtra("l_url"));
        assertEquals(detail.getTitle(), opened.getStringExtra("title"));
        BannerDetailActivity detailScreen = Robolectric.buildActivity(BannerDetailActivity.class, opened).setup().get();
        ImageView image = detailScreen.findViewById(R.id.ivBanner);
        TestBackend.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The detail image fills the screen's width in its own proportions.
        assertEquals(detailScreen.findViewById(R.id.llayoutForRoot).getWidth(), image.getWidth());
        // Allows one pixel for integer rounding: a 1080-wide image of a 720x1280 picture should be
        // 1920 high.
        assertEquals(image.getWidth() * image.getDrawable().getIntrinsicHeight() / image.getDrawable().getIntrinsicWidth(), image.getHeight(), 1);

        // l_kind 1: the link in the in-app web screen.
        opened = tap(main, web);
        assertEquals(BannerWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(web.getL_url(), opened.getStringExtra("url"));
        BannerWebActivity webScreen = Robolectric.buildActivity(BannerWebActivity.class, opened).setup().get();
        assertEquals(web.getL_url(), shadowOf((WebView) webScreen.findViewById(R.id.contentWebView)).getLastLoadedUrl());

        // Any other kind: the link goes to an outside viewer.
        web.setL_kind(0);
        opened = tap(main, web);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(web.getL_url()), opened.getData());

        // Each tap was reported with click.banner_main.
        int idx = detail.getIdx();
        // The click report is sent asynchronously; this polls up to 50 times 100 ms, about five
        // seconds, until the count moves, then expects exactly one more, from the single detail
        // tap.
        for (int i = 0; i < 50 && clicks(main, idx) == before; i++) Thread.sleep(100);
        assertEquals(before + 1, clicks(main, idx));
    }

    @Test
    public void mapPageAddsTheAreaToItsQueryAndSwitchesTabs() throws Exception {
        Main2Activity main = openLocalTab("서울특별시 중구 을지로동");
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.btnMenu02).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The menu button opens WebInfoActivity with the bare page link; the screen itself adds
        // the query.
        assertEquals(MAP + "corona3-4.php", opened.getStringExtra("url"));
        assertEquals("지역상품권 사용처", opened.getStringExtra("title"));

        WebInfoActivity page = Robolectric.buildActivity(WebInfoActivity.class, opened).setup().get();
        WebView web = page.findViewById(R.id.contentWebView);
        // The area adds lat, lng, depth1, depth2 and yn_all=N in that order.
        assertEquals(MAP + "corona3-4.php?lat=37.566731&lng=126.993183&depth1=서울특별시&depth2=중구&yn_all=N",
                shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.llayoutForTopBtn).getVisibility());
        assertEquals("중구 을지로동", ((TextView) page.findViewById(R.id.tvLocale)).getText().toString());

        // 전체: the whole list, without the area and the locale bar.
        page.findViewById(R.id.btnMenu02).performClick();
        // The whole-list view drops the coordinates and area, keeping only yn_all=Y.
        assertEquals(MAP + "corona3-4.php?yn_all=Y", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.llayoutForLocale).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btnMenuOn02).getVisibility());

        // An in-page link to the mask page, with query text of its own, opens it for the area.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, MAP + "corona3-2.php?from=3-4");
        // The link's own query is dropped and replaced by the coordinates, with no area parts.
        assertEquals(MAP + "corona3-2.php?lat=37.566731&lng=126.993183", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void webInfoBackWalksThePageHistoryBeforeClosing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebInfoActivity.class)
                .putExtra("url", MAP + "corona3-5.php").putExtra("title", "실시간 뉴스");
        WebInfoActivity page = Robolectric.buildActivity(WebInfoActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.contentWebView);
        // Two history entries give one step back before there is nothing left to go back to.
        shadowOf(web).pushEntryToHistory(MAP + "corona3-5.php");
        shadowOf(web).pushEntryToHistory(MAP + "corona3-5.php?page=2");

        page.onBackPressed();
        // The first back press goes back in the page history instead of closing.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        // With no earlier page, the second back press closes the screen.
        assertTrue(page.isFinishing());
    }

    @Test
    public void bannerWebPullToRefreshReloadsTheBannerLink() throws Exception {
        String link = MAP + "corona3-3.php";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BannerWebActivity.class)
                .putExtra("url", link).putExtra("title", "우리동네 선별진료소 찾기");
        BannerWebActivity page = Robolectric.buildActivity(BannerWebActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.contentWebView);
        // Moves the page elsewhere first, so reloading the banner link is a change the test can
        // see.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, MAP + "corona3-5.php");

        pull(page.findViewById(R.id.contentSwipeLayout));
        // Refresh loads the link the screen opened with, not the page currently shown.
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
    }
}
