/*
 * Tests the notices screen under Robolectric against a local backend process, opening
 * NoticeActivity and reading its RecyclerView adapter count, row views and buttons. Tests wait on
 * the main looper with TestBackend.waitFor, since answers arrive on other threads. noNotices swaps
 * OkHttpClientModel.client for one that answers every request with an empty list. tearDown sets it
 * back to null so the next test reaches the real backend again. Click counts are checked through
 * the backend's debug endpoint, keyed by the idx that idxOf finds in the backend's own notices
 * data file.
 */
package handa.health.corona;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import handa.health.corona.activity.NoticeActivity;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import tordalix.app.libs.dialog.LoadingDialog;
import tordalix.app.libs.model.OkHttpClientModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notices screen (drawer "공지사항"): pages of 20 from get.notice.list, 더보기, pull-to-refresh, expand with click report. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    /**
     * Set by open() in each test; list is that activity's RecyclerView and is read by count() and
     * row().
     */
    private NoticeActivity notice;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // The backend process is started once per run; later calls return early because the port
        // already answers.
        TestBackend.start();
    }

    @After
    public void tearDown() {
        // Undoes noNotices; without this, every later test would still get empty answers.
        OkHttpClientModel.client = null;
    }

    private void open() {
        // setup() takes the activity through create, start and resume, which starts the first page
        // load and shows the loading dialog.
        notice = Robolectric.buildActivity(NoticeActivity.class, new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class)).setup().get();
        list = notice.findViewById(R.id.recyclerView);
    }

    private int count() {
        return list.getAdapter().getItemCount();
    }

    /** Lays the list out with the given row at the bottom, so it is bound. */
    private View row(int position) {
        list.scrollToPosition(position);
        // Measuring and laying out at a fixed 480×800 makes the RecyclerView bind rows now, so
        // findViewHolderForAdapterPosition finds the holder instead of returning null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** idx of the stand-in's notice with this title. */
    private static int idxOf(String title) throws Exception {
        // The path is relative to the working directory of the test run; the first notice whose
        // title matches wins, and an unknown title fails the test with that title.
        JSONArray all = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data/notices.json")), StandardCharsets.UTF_8)).getJSONArray("notices");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("title").equals(title)) return all.getJSONObject(i).getInt("idx");
        }
        throw new AssertionError(title);
    }

    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // Nine even steps lead to the tenth move at toY: for 50 to 450 each move goes 40 px
        // further (90, 130, …, 450), 10 ms apart, before the UP at 120 ms.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pagesOfTwentyMoreAppendsAndPullToRefreshReloadsPageOne() throws Exception {
        open();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        TestBackend.waitFor(() -> count() > 0);
        assertEquals(20, count());
        View btnMore = notice.findViewById(R.id.btnMore);
        // 더보기 stays hidden until the last of the 20 rows has been laid out.
        assertEquals(View.GONE, btnMore.getVisibility());
        row(19);
        assertEquals(View.VISIBLE, btnMore.getVisibility());

        btnMore.performClick();
        // Advancing the clock 500 ms lets the click's delayed work run; the button then hides
        // while the next page loads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, btnMore.getVisibility());
        TestBackend.waitFor(() -> count() > 20);
        int all = count();
        // The second page is short (fewer than 20), so at its last row the button must stay
        // hidden: there is no third page.
        assertTrue(all > 20 && all < 40);
        row(all - 1);
        assertEquals(View.GONE, btnMore.getVisibility());

        SwipeRefreshLayout swipe = notice.findViewById(R.id.contentSwipeLayout);
        // The list must be at its top, or the swipe layout passes the drag to the list instead of
        // starting a refresh.
        row(0);
        drag(swipe, 50, 450);
        assertTrue(swipe.isRefreshing());
        // Robolectric runs the spinner's view animation but never calls View.onAnimationEnd, from
        // which SwipeRefreshLayout calls its listener: call it as the animation's end would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private; reflection is the only way to reach the activity's refresh
        // listener.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A refresh replaces the list with page one, so the count drops from over 20 back to
        // exactly 20.
        TestBackend.waitFor(() -> count() == 20);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void rowTapOpensItsContentAndReportsTheClick() throws Exception {
        open();
        TestBackend.waitFor(() -> count() > 0);
        View first = row(0);
        View content = first.findViewById(R.id.llayoutForContent);
        // Rows start collapsed.
        assertEquals(View.GONE, content.getVisibility());
        String title = ((TextView) first.findViewById(R.id.tvTitle)).getText().toString();
        assertFalse(title.isEmpty());
        int idx = idxOf(title);
        // The click count before the tap, read from the backend for this notice's idx.
        int before = AlarmSettingTest.debug("/debug/notice_click?idx=" + idx).getInt("cnt");

        first.performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        // The count must rise by exactly one; the checked exception is wrapped because
        // BooleanSupplier cannot throw.
        TestBackend.waitFor(() -> {
            try {
                return AlarmSettingTest.debug("/debug/notice_click?idx=" + idx).getInt("cnt") == before + 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // A second tap collapses the same row.
        first.performClick();
        assertEquals(View.GONE, content.getVisibility());
    }

    /** From now on the backend answers as when it has no (more) notices. */
    private static void noNotices() {
        // This answer is given for every call, not only for the notice list.
        TestBackend.answerEveryCallWith("{\"result\":true,\"list\":[]}");
    }

    @Test
    public void emptyNextPageKeepsTheListShown() throws Exception {
        open();
        TestBackend.waitFor(() -> count() > 0);
        row(19);
        noNotices();
        // The next page comes back empty after 20 rows have already been shown.
        notice.findViewById(R.id.btnMore).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The loading dialog being dismissed marks the end of the request.
        TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(20, count());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, notice.findViewById(R.id.tvNoData).getVisibility());
    }

    @Test
    public void emptyListShowsTheNoDataText() throws Exception {
        // Installed before open(), so even page one is empty.
        noNotices();
        open();
        TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, notice.findViewById(R.id.tvNoData).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, notice.findViewById(R.id.btnMore).getVisibility());
    }
}
