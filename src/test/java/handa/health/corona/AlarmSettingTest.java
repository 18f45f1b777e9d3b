/*
 * Exercises the alarm settings screen under Robolectric against the local TestBackend. It covers
 * picking the alarm area through the search screen, the start and end times from time pickers, the
 * two dust thresholds from a wheel dialog, the switch rules that depend on the 8-step flag and on
 * notification permission, and the save that runs on back. setUp runs before every test: it starts
 * the backend, gives the app a fresh random user number, sets the 8-step flag to true and copies
 * the alarm area database. The save test reads back what the backend received through debug(). The
 * display-time conversions and the alarm window check are tested as plain helpers, without opening
 * the screen.
 */
package handa.health.corona;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import handa.health.corona.activity.AreaAlarmSettingActivity;
import handa.health.corona.db.AreaInfoAlarmDataBaseManager;
import handa.health.corona.data.AppData;
import handa.health.corona.util.SharedPreference;
import handa.health.corona.util.SwitchButton;
import handa.health.corona.util.TimeUtil;
import handa.health.corona.util.Util;
import handa.health.corona.view.WheelView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarm settings screen (drawer "알림 설정"): area, times, conditions, switches, and the save to the backend. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingTest {
    private Application app;
    /**
     * Made unique per test, so the config read back under this user number can only come from the
     * current test's save.
     */
    private String userNo;

    @Before
    public void setUp() throws Exception {
        // Started first, so the backend is listening before any screen is opened or debug() is
        // called.
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // The random suffix keeps runs apart: a user_config lookup by this number cannot return a
        // config that an earlier test stored.
        userNo = "alarm-test-" + UUID.randomUUID();
        SharedPreference.putSharedPreference(app, "user_no", userNo);
        // True by default, so the area dust switch can be turned on.
        // areaDustSwitchNeedsTheEightStepMode overwrites it with false before opening the screen.
        SharedPreference.putSharedPreference(app, "check_mise_dust_who", true);
        // What StartActivity does on launch: copy the alarm area database from assets.
        new AreaInfoAlarmDataBaseManager(app, "corona_area.db", null, 1).createDB(new Handler());
    }

    /** GET of the backend stand-in's read-back (/debug/...), as JSON. */
    static JSONObject debug(String pathAndQuery) throws Exception {
        // A plain connection to loopback on TestBackend.PORT, so pathAndQuery must begin with "/".
        // An error status makes getInputStream throw, which fails the calling test.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + TestBackend.PORT + pathAndQuery).openConnection();
        try (InputStream in = c.getInputStream()) {
            // The whole body is read and parsed as one JSON object, so a body that is not an
            // object throws JSONException.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private SettingAlarmActivity open() {
        // setup() drives the activity through create, start and resume, so its views and listeners
        // exist before a test clicks them.
        return Robolectric.buildActivity(SettingAlarmActivity.class, new Intent(app, SettingAlarmActivity.class)).setup().get();
    }

    private static String text(Object activity, int id) {
        // A missing id ends in a NullPointerException rather than a failed assertion.
        return ((TextView) ((android.app.Activity) activity).findViewById(id)).getText().toString();
    }

    @Test
    public void pickAreaFromSearch() {
        SettingAlarmActivity saa = open();
        // No stored alarm area and no location permission: the code's fallback.
        assertEquals("중구 을지로동", text(saa, R.id.tvAreaInfo));

        // The click starts the search screen for a result. The captured intent is used twice: to
        // build the search activity, and later to deliver its result back to the settings screen.
        saa.findViewById(R.id.tvAreaInfo).performClick();
        Intent search = shadowOf(saa).getNextStartedActivityForResult().intent;
        AreaAlarmSettingActivity aas = Robolectric.buildActivity(AreaAlarmSettingActivity.class, search).setup().get();
        ((EditText) aas.findViewById(R.id.edtArea)).setText("판교");
        RecyclerView list = aas.findViewById(R.id.recyclerView);
        // This RecyclerView is not attached to a window, so it is measured and laid out by hand at
        // 480 by 800 to create its row views; without this, findViewHolderForAdapterPosition(0)
        // would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Typing "판교" narrows the list to exactly one area.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("경기도 성남시 판교동", ((TextView) row.findViewById(R.id.tvArea)).getText().toString());
        // Tapping the row's root finishes the search screen with result code 2000.
        row.findViewById(R.id.llayoutForRoot).performClick();
        assertTrue(aas.isFinishing());
        assertEquals(2000, shadowOf(aas).getResultCode());

        // The result is delivered with null data, yet the settings screen shows the picked area,
        // so the choice reaches it by some route other than the result intent's extras.
        shadowOf(saa).receiveResult(search, 2000, null);
        assertEquals("경기도 성남시 판교동", text(saa, R.id.tvAreaInfo));
        // The same table listed by 시/도 reads the same columns.
        assertEquals(41130003, AreaInfoAlarmDataBaseManager.getInstance().loadCategoryData("경기도").get(2).getCode());
    }

    @Test
    public void eachPositionReadsItsOwnStoredLocale() {
        // Positions 1 and 2 are written separately; reading position 1 after writing position 2
        // shows that each position keeps its own value.
        AppData.getInstance().setStrLocale("서울특별시 중구", 1);
        AppData.getInstance().setStrLocale("경기도 성남시", 2);
        assertEquals("서울특별시 중구", AppData.getInstance().getStrLocale(1));
    }

    @Test
    public void pickTimes() {
        SettingAlarmActivity saa = open();
        saa.findViewById(R.id.tvStartTime).performClick();
        // The time picker is the latest dialog shown. updateTime(7, 30) sets it as if the user had
        // turned the dials, and the positive button commits it.
        TimePickerDialog start = (TimePickerDialog) ShadowDialog.getLatestDialog();
        start.updateTime(7, 30);
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any posted callbacks before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The label uses 12-hour time with zero padding and a 오전/오후 prefix. In the same way, 22:05
        // becomes "오후 10:05" below.
        assertEquals("오전 07:30", text(saa, R.id.tvStartTime));

        saa.findViewById(R.id.tvEndTime).performClick();
        TimePickerDialog end = (TimePickerDialog) ShadowDialog.getLatestDialog();
        end.updateTime(22, 5);
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("오후 10:05", text(saa, R.id.tvEndTime));
    }

    @Test
    public void pickConditions() {
        SettingAlarmActivity saa = open();
        // The two label arrays belong to the "more" and "less" thresholds. With nothing stored,
        // the first label shows more[0].
        String[] more = app.getResources().getStringArray(R.array.condition_mise_01);
        String[] less = app.getResources().getStringArray(R.array.condition_mise_02);
        assertEquals(more[0], text(saa, R.id.tvMiseType01));

        saa.findViewById(R.id.btnSelectCondition01).performClick();
        Dialog dg = ShadowDialog.getLatestDialog();
        ((WheelView) dg.findViewById(R.id.wvSelect)).setSelection(5);
        // OK commits the wheel's position: position 5 shows more[5].
        dg.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(more[5], text(saa, R.id.tvMiseType01));

        saa.findViewById(R.id.btnSelectCondition02).performClick();
        dg = ShadowDialog.getLatestDialog();
        ((WheelView) dg.findViewById(R.id.wvSelect)).setSelection(2);
        // The second button's dialog maps its position onto the "less" array, so position 2 shows
        // less[2].
        dg.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(less[2], text(saa, R.id.tvMiseType02));
    }

    @Test
    public void areaDustSwitchNeedsTheEightStepMode() {
        // Written before open() so the screen starts with the 4-step mode.
        SharedPreference.putSharedPreference(app, "check_mise_dust_who", false);
        SettingAlarmActivity saa = open();
        SwitchButton area = saa.findViewById(R.id.sbAreaMiseAlarm);
        assertFalse(area.isChecked());
        area.performClick();
        // With the flag false, the click leaves the switch off and shows a dialog whose text
        // explains the 8-step requirement.
        assertFalse(area.isChecked());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContent)).getText().toString().startsWith("동네미세알림 기능은 8단계 모드"));

        // The flag is changed without reopening the screen, so the second click sees the new
        // preference value.
        SharedPreference.putSharedPreference(app, "check_mise_dust_who", true);
        area.performClick();
        assertTrue(area.isChecked());
        assertEquals(View.VISIBLE, saa.findViewById(R.id.llayoutForAreaMiseGroup).getVisibility());
        // Clicking btnMiseAlarm clears the area switch and hides its group, so the two cannot be
        // on together.
        saa.findViewById(R.id.btnMiseAlarm).performClick();
        assertFalse(area.isChecked());
        assertEquals(View.GONE, saa.findViewById(R.id.llayoutForAreaMiseGroup).getVisibility());
    }

    @Test
    public void withNotificationsOffTheSwitchesOfferTheAppsNotificationSettings() {
        // Notifications are disabled before the screen opens, so the corona switch starts off.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        SettingAlarmActivity saa = open();
        SwitchButton corona = saa.findViewById(R.id.tvCoronaUseAlarm);
        assertFalse(corona.isChecked());
        corona.performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.btnOk).performClick();
        // Advancing the main looper clock by 300 ms lets any delayed work behind the OK button run
        // before the started intent is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent settings = shadowOf(saa).getNextStartedActivityForResult().intent;
        // The prompt leads to this app's own details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void backSavesToTheBackendAndThenStoresTheSettings() throws Exception {
        // Preferences are preloaded as a previous session would leave them: area, thresholds 6 and
        // 2, and a window from 08:00 to 22:30.
        SharedPreference.putSharedPreference(app, "area_alarm_info_setting", "경기도 성남시 판교동");
        SharedPreference.putSharedPreference(app, "mise_condition_01", 6);
        SharedPreference.putSharedPreference(app, "mise_condition_02", 2);
        SharedPreference.putSharedPreference(app, "alarm_date_start", "오전 08:00");
        SharedPreference.putSharedPreference(app, "alarm_date_end", "오후 10:30");
        SettingAlarmActivity saa = open();
        // The label drops the 시/도 part: "경기도 성남시 판교동" shows as "성남시 판교동".
        assertEquals("성남시 판교동", text(saa, R.id.tvAreaInfo));
        // This click is what the backend later records as pushonoff_corona "off".
        saa.findViewById(R.id.btnCoronaAlarm).performClick();

        // Back starts the save to the backend.
        saa.onBackPressed();
        // The host's forward geocoding (Robolectric's Geocoder has no answer for names) gives up
        // after 15 s; the coordinates are then sent as "null".
        long until = System.currentTimeMillis() + 30000;
        // The loop keeps going while corona_current_state reads true; the test treats its change
        // to false as the end of the save.
        while (SharedPreference.getDefaultBooleanSharedPreference(app, "corona_current_state") && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            // The real-time sleep lets work on other threads progress; the idle call runs whatever
            // they post back to the main looper.
            Thread.sleep(50);
        }
        // This is the config the backend stored for this test's user.
        JSONObject config = debug("/debug/user_config?u_no=" + userNo).getJSONObject("config");
        // The full area name is split on spaces into depth1 to depth3.
        assertEquals("경기도", config.getString("depth1"));
        assertEquals("성남시", config.getString("depth2"));
        assertEquals("판교동", config.getString("depth3"));
        // Sent thresholds equal the picked positions: the alarm receiver compares the stored
        // positions with the 8-step grades.
        assertEquals("6", config.getString("more"));
        assertEquals("2", config.getString("less"));
        // The display times are sent as 24-hour text: "오후 10:30" becomes "22:30".
        assertEquals("08:00", config.getString("push_stime"));
        assertEquals("22:30", config.getString("push_etime"));
        assertEquals("on", config.getString("pushonoff"));
        assertEquals("off", config.getString("pushonoff_corona"));
        // The local preferences are checked after the backend values, because the test name says
        // they are stored only after the save.
        assertTrue(SharedPreference.getBooleanSharedPreference(app, "area_mise_alarm_status"));
        assertEquals("오후 10:30", SharedPreference.getSharedPreference(app, "alarm_date_end"));
        assertEquals(6, SharedPreference.getIntSharedPreference(app, "mise_condition_01"));

        // Half a second of looper time after the save is enough for the screen to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(saa.isFinishing());
    }

    @Test
    public void timeUtilConvertsBetweenDisplayAndServerTime() {
        TextView tv = new TextView(app);
        // Hour 0 is displayed as "오전 12:05" and converted back to "00:05", so 12 in the morning
        // maps to hour 00.
        Util.updateDisplay2(tv, 0, 5);
        assertEquals("오전 12:05", tv.getText().toString());
        assertEquals("00:05", TimeUtil.getStartTime(tv.getText().toString()));
        // Noon is displayed as "오후 12:00" and stays "12:00", while "오후 09:00" adds 12 to become
        // "21:00".
        Util.updateDisplay2(tv, 12, 0);
        assertEquals("오후 12:00", tv.getText().toString());
        assertEquals("12:00", TimeUtil.getEndTime(tv.getText().toString()));
        assertEquals("21:00", TimeUtil.getEndTime("오후 09:00"));
        // Unreadable text gives the defaults.
        assertEquals("09:00", TimeUtil.getStartTime("null"));
        // A null end time gives the default 21:00, just as the text "null" gives the default start
        // of 09:00.
        assertEquals("21:00", TimeUtil.getEndTime(null));

        SharedPreference.putSharedPreference(app, "alarm_date_start", "오후 01:15");
        // getStartAlarm reads the stored "오후 01:15" and returns a Calendar set to 13:15.
        Calendar start = TimeUtil.getStartAlarm(app);
        assertEquals(13, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, start.get(Calendar.MINUTE));
    }

    /** "오전/오후 hh:mm" of now plus the given minutes. */
    private static String fromNow(int minutes) {
        Calendar c = Calendar.getInstance();
        // Calendar.add carries over into the hour and the day, but only the time of day reaches
        // the label, so a window that crosses midnight shows as an end earlier than its start.
        c.add(Calendar.MINUTE, minutes);
        TextView tv = new TextView(RuntimeEnvironment.getApplication());
        Util.updateDisplay2(tv, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        return tv.getText().toString();
    }

    @Test
    public void alarmTimeWindow() {
        // A window from an hour ago to an hour ahead contains the current time.
        SharedPreference.putSharedPreference(app, "alarm_date_start", fromNow(-60));
        SharedPreference.putSharedPreference(app, "alarm_date_end", fromNow(60));
        assertTrue(TimeUtil.isCheckAlarmTime(app));
        // A window that lies wholly ahead does not contain the current time.
        SharedPreference.putSharedPreference(app, "alarm_date_start", fromNow(60));
        SharedPreference.putSharedPreference(app, "alarm_date_end", fromNow(120));
        assertFalse(TimeUtil.isCheckAlarmTime(app));
        // An end before the start runs past midnight: from an hour ahead round to half an hour ahead.
        SharedPreference.putSharedPreference(app, "alarm_date_start", fromNow(60));
        SharedPreference.putSharedPreference(app, "alarm_date_end", fromNow(30));
        assertTrue(TimeUtil.isCheckAlarmTime(app));
    }
}
