/*
 * Drives the area settings flow from the main screen under Robolectric. It covers the saved-area
 * list, adding an area through the search screen, deleting checked rows, drag reordering, the
 * five-area limit, and how the dust tab's page count follows these changes. save() writes saved
 * areas straight into the area database and saved() reads them back, so each test's starting state
 * and its checks do not depend on the screens. open() reaches the settings screen through the main
 * screen's header button, so one Main2Activity exists to receive the settings result. Adapter
 * filtering and the nearest-area lookup are checked on their own.
 */
package handa.health.corona;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import handa.health.corona.activity.AreaSetting1Activity;
import handa.health.corona.activity.AreaSetting2Activity;
import handa.health.corona.activity.Main2Activity;
import handa.health.corona.adapter.AreaAlarmSettingSelectListAdapter;
import handa.health.corona.adapter.AreaSettingSelectListAdapter;
import handa.health.corona.data.AreaInfoData;
import handa.health.corona.db.AreaInfoDataBaseManager;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area settings (지역 설정) from the main screen: saved list, add by search, delete, reorder, and the dust tab following. */
@RunWith(RobolectricTestRunner.class)
public class AreaSettingTest {
    private Application app;
    private AreaInfoDataBaseManager db;
    /**
     * Built on the first open() of a test and reused by later calls, so page counts and delivered
     * results all refer to the same main screen.
     */
    private Main2Activity main;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // These flags are static, so their values would carry over between tests in the same
        // process unless they are reset here.
        Main2Activity.isAreaDataChange = false;
        Main2Activity.isMoveAreaDataChanger = false;
        Main2Activity.isDeleteAreaDataChanger = false;
        // What StartActivity.initAreaInfoDB does on launch: copy the area database from assets.
        db = new AreaInfoDataBaseManager(app, "corona_area_total.db", null, 1);
        // Copies the area database before any test reads or writes it.
        db.createDB(new Handler(Looper.getMainLooper()));
    }

    /** Saves areas as the add screen does (selector 1, positions 1..n), found by their 읍/면/동 name. */
    private void save(String... area3) {
        for (int i = 0; i < area3.length; i++) {
            // Takes the first area whose 읍/면/동 name matches and marks it saved at position i + 1,
            // so the argument order becomes the saved order. A name with no match throws
            // IndexOutOfBoundsException.
            db.update(db.loadAllData(false, area3[i]).get(0).getIdx(), true, i + 1);
        }
    }

    private List<String> saved() {
        List<String> names = new ArrayList<>();
        // The tests compare this list in order, relying on loadAllData(true) returning areas by
        // their saved position.
        for (AreaInfoData a : db.loadAllData(true)) names.add(a.getArea3());
        return names;
    }

    /** The header button of the main screen (started on first use, on its dust tab) opens the area settings. */
    private AreaSetting1Activity open() {
        if (main == null) main = Robolectric.buildActivity(Main2Activity.class, new Intent(app, Main2Activity.class)).setup().get();
        main.findViewById(R.id.btnSettingLocal).performClick();
        // The header button starts the settings screen for a result; its captured intent is used
        // to build that screen.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AreaSetting1Activity.class, intent).setup().get();
    }

    /** Back on the settings screen, then the main screen gets its request-2000 result. */
    private void back(AreaSetting1Activity settings) {
        settings.onBackPressed();
        // Half a second of looper time lets the screen finish after back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(settings.isFinishing());
        // receiveResult matches this intent's component against the main screen's
        // started-for-result requests to find the request code, so the component must be
        // AreaSetting1Activity.
        shadowOf(main).receiveResult(new Intent(main, AreaSetting1Activity.class), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int dustPages() {
        // The page count is one more than the number of saved areas: one saved area gives 2 pages,
        // three give 4.
        return ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount();
    }

    private static RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // The 100 ms of looper time lets list updates posted after filtering or editing be laid
        // out before the child rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return rv;
    }

    private static List<String> rows(Activity a) {
        RecyclerView rv = list(a);
        List<String> texts = new ArrayList<>();
        // Only attached child rows are read, which covers the whole list at these small sizes.
        for (int i = 0; i < rv.getChildCount(); i++) texts.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvArea)).getText().toString());
        return texts;
    }

    /**
     * The list is expected to refresh from the text change alone; no button is pressed.
     */
    private static void type(AreaSetting2Activity search, String text) {
        ((EditText) search.findViewById(R.id.edtArea)).setText(text);
    }

    @Test
    public void addSearchesUnsavedAreasAndSavesTheTappedOneAtTheEnd() {
        save("명동");
        AreaSetting1Activity settings = open();
        // Each row shows the full name: 시/도, 시/군/구 and 읍/면/동.
        assertEquals(Arrays.asList("서울특별시 중구 명동"), rows(settings));
        settings.findViewById(R.id.btnOk).performClick();
        assertTrue(settings.isFinishing());
        Intent add = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The add screen is told how many areas are already saved: 1 here.
        assertEquals(1, add.getIntExtra("choice_area_size", -1));
        AreaSetting2Activity search = Robolectric.buildActivity(AreaSetting2Activity.class, add).setup().get();

        type(search, "없는동네");
        // A name with no match shows the no-data view.
        assertEquals(View.VISIBLE, search.findViewById(R.id.tvNoData).getVisibility());
        // The delete button clears the text and then hides itself while the field is empty.
        search.findViewById(R.id.btnDelete).performClick();
        assertEquals("", ((EditText) search.findViewById(R.id.edtArea)).getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.btnDelete).getVisibility());

        type(search, "을지로");
        assertEquals(Arrays.asList("서울특별시 중구 을지로동"), rows(search));
        list(search).getChildAt(0).performClick();
        assertTrue(search.isFinishing());
        assertEquals(2000, shadowOf(search).getResultCode());
        // The tapped area is saved after the one already saved.
        assertEquals(Arrays.asList("명동", "을지로동"), saved());

        // The main screen gets the settings screen's result and the dust tab shows the new area.
        assertEquals(2, dustPages());
        shadowOf(main).receiveResult(new Intent(main, AreaSetting1Activity.class), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, dustPages());
    }

    @Test
    public void searchListsOnlyUnsavedAreasWhicheverNameMatches() {
        save("정자1동");
        AreaSetting2Activity search = Robolectric.buildActivity(AreaSetting2Activity.class,
                new Intent(app, AreaSetting2Activity.class).putExtra("choice_area_size", 1)).setup().get();
        // The saved 성남시 정자1동 matches by 읍/면/동 and by 시/군/구, and is left out both times.
        type(search, "정자");
        assertEquals(Arrays.asList("경기도 수원시 정자1동"), rows(search));
        type(search, "성남");
        // "성남" also lists the other 성남시 areas in the table, in the order they are shown.
        assertEquals(Arrays.asList("경기도 성남시 서현1동", "경기도 성남시 판교동"), rows(search));
    }

    @Test
    public void deleteRemovesTheCheckedAreasWhenLeavingEditMode() {
        save("명동", "을지로동", "필동");
        AreaSetting1Activity settings = open();
        assertEquals(4, dustPages());
        settings.findViewById(R.id.btnModify).performClick();
        // In edit mode, tapping a row's root checks it; rows 0 and 2 are checked here.
        list(settings).getChildAt(0).findViewById(R.id.llayoutForRoot).performClick();
        list(settings).getChildAt(2).findViewById(R.id.llayoutForRoot).performClick();
        TextView delete = settings.findViewById(R.id.btnDelete);
        // The button label counts the checked rows: two checks give "2건 삭제하기".
        assertEquals("2건 삭제하기", delete.getText().toString());
        delete.performClick();
        assertEquals(Arrays.asList("서울특별시 중구 을지로동"), rows(settings));
        // The row disappears from the list at once, but saved() is read only after edit mode is
        // left, when the deletion is checked in the database.
        settings.findViewById(R.id.btnModify).performClick();
        assertEquals(Arrays.asList("을지로동"), saved());

        back(settings);
        // Three saved areas and 4 pages become one saved area and 2 pages once the main screen
        // gets the result.
        assertEquals(2, dustPages());
    }

    @Test
    public void dragReordersTheAreasEvenAfterAnEarlierDeletion() {
        save("명동", "을지로동", "필동");
        // An area is deleted, then on the same visit edit mode is opened again for a drag.
        AreaSetting1Activity settings = open();
        settings.findViewById(R.id.btnModify).performClick();
        // Checks 필동 (row 2), deletes it, and idles so the shortened list is laid out.
        list(settings).getChildAt(2).findViewById(R.id.llayoutForRoot).performClick();
        settings.findViewById(R.id.btnDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first click leaves edit mode and the second enters it again, on the same visit.
        settings.findViewById(R.id.btnModify).performClick();
        settings.findViewById(R.id.btnModify).performClick();
        drag(list(settings), 0, 1);
        settings.findViewById(R.id.btnModify).performClick();
        // Dragging row 0 below row 1 swaps the two remaining areas in the database.
        assertEquals(Arrays.asList("을지로동", "명동"), saved());
        back(settings);

        // A later visit.
        settings = open();
        settings.findViewById(R.id.btnModify).performClick();
        drag(list(settings), 0, 1);
        // On a later visit, a second drag swaps them back, and the list shows the restored order
        // at once.
        assertEquals(Arrays.asList("서울특별시 중구 명동", "서울특별시 중구 을지로동"), rows(settings));
        settings.findViewById(R.id.btnModify).performClick();
        // The database follows once edit mode is left.
        assertEquals(Arrays.asList("명동", "을지로동"), saved());
    }

    /** Presses row from's drag handle and moves it down over row to. */
    private static void drag(RecyclerView rv, int from, int to) {
        View handle = rv.getChildAt(from).findViewById(R.id.ivMoveItem);
        int[] rvAt = new int[2], at = new int[2];
        rv.getLocationInWindow(rvAt);
        handle.getLocationInWindow(at);
        // The press point is the centre of the handle, in the RecyclerView's own coordinates.
        float x = at[0] - rvAt[0] + handle.getWidth() / 2f;
        float y = at[1] - rvAt[1] + handle.getHeight() / 2f;
        // The distance is measured between row bottoms, plus 2 px so the dragged row crosses the
        // target's bottom edge. For example, rows 100 px high moved from 0 to 1 give dy = 102.
        // Only downward moves (to greater than from) are meant.
        float dy = rv.getChildAt(to).getBottom() - rv.getChildAt(from).getBottom() + 2;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four evenly spaced moves, 10 ms apart, let the drag helper follow the finger. With dy =
        // 102 they land at +25.5, +51, +76.5 and +102.
        for (int i = 1; i <= 4; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Half a second of looper time lets the drop settle before the caller reads the rows or
        // leaves edit mode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void areaFiltersChangeTheShownListOnlyWhenPublishing() throws Exception {
        ArrayList<AreaInfoData> areas = db.loadAllData(false, "정자");
        // Reflection reaches Filter's protected methods so the two filter steps can be run one at
        // a time.
        Method filtering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        Method publishing = Filter.class.getDeclaredMethod("publishResults", CharSequence.class, filtering.getReturnType());
        filtering.setAccessible(true);
        publishing.setAccessible(true);
        for (RecyclerView.Adapter<?> adapter : Arrays.asList(new AreaSettingSelectListAdapter(app, areas), new AreaAlarmSettingSelectListAdapter(app, areas))) {
            Filter filter = ((Filterable) adapter).getFilter();
            // Filtering alone, with "정자" narrowed to "수원", leaves the shown list at the two 정자
            // areas.
            Object results = filtering.invoke(filter, "수원"); // on the filter's worker thread
            assertEquals(2, adapter.getItemCount());
            publishing.invoke(filter, "수원", results); // then on the main thread
            // Only publishResults replaces the shown list, leaving one area.
            assertEquals(1, adapter.getItemCount());
        }
    }

    @Test
    public void nearestAreaOfALocationCarriesItsCode() {
        // The table row nearest to these coordinates is 판교동, and it carries its code.
        AreaInfoData nearest = db.getAreaInfo(37.3905, 127.0865, 0);
        assertEquals("판교동", nearest.getArea3());
        assertEquals(41130003, nearest.getCode());
    }

    @Test
    public void noMoreThanFiveAreas() {
        save("명동", "을지로동", "필동", "광희동", "소공동");
        AreaSetting1Activity settings = open();
        // With five areas saved, Add shows the limit dialog instead of starting the search screen,
        // and the settings screen stays open.
        settings.findViewById(R.id.btnOk).performClick();
        assertEquals("지역설정은 5개 까지\n등록이 가능합니다.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContent)).getText().toString());
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
        assertFalse(settings.isFinishing());
    }
}
