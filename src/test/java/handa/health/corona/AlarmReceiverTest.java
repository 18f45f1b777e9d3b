/*
 * Robolectric tests that drive the app's alarm receivers, the notification and widget taps, and
 * the family birth-year screen, using TestBackend and the HostGeocoder shadow. setUp starts the
 * backend, clears the geocoder answer and widens the alarm window to the whole day, so results do
 * not depend on the clock. The dust tests fire AlarmMiseDustBroadCast and wait for
 * area_mise_alarm_date before reading notification 7900; the mask test reads notification 7800.
 * The tap tests read started activities from the shadow application after idling the main looper.
 */
package handa.health.corona;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;

import handa.health.corona.activity.Main2Activity;
import handa.health.corona.data.AppData;
import handa.health.corona.db.UserDataBase;
import handa.health.corona.db.UserInfo;
import handa.health.corona.receiver.AlarmMaskBroadCast;
import handa.health.corona.receiver.AlarmMiseDustBroadCast;
import handa.health.corona.receiver.WidgetReceiver;
import handa.health.corona.util.Constant;
import handa.health.corona.util.SharedPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: the hourly dust alarm, notification and widget taps, the mask purchase-day alarm, family birth years. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class AlarmReceiverTest {
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // An empty list is the default answer; tests that need a location set one with
        // HostGeocoder.deviceAt.
        HostGeocoder.answer = Collections.emptyList();
        notifications = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
        // Alarm window: the whole day.
        SharedPreference.putSharedPreference(app, "alarm_date_start", "오전 12:00");
        SharedPreference.putSharedPreference(app, "alarm_date_end", "오후 11:59");
    }

    // ---- dust alarm ----------------------------------------------------------------------------

    @Test
    public void mainScreenSchedulesHourlyDustCheckAndKeepsMaskAlarmOff() {
        SharedPreference.putSharedPreference(app, "alarm_status", true);
        Robolectric.buildActivity(Main2Activity.class).setup();
        // Every scheduled alarm is examined, and the last one whose PendingIntent targets
        // AlarmMiseDustBroadCast is kept.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm dust = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent sent = shadowOf(a.operation).getSavedIntent();
            if (sent.getComponent() != null && sent.getComponent().getClassName().equals(AlarmMiseDustBroadCast.class.getName())) dust = a;
        }
        assertNotNull(dust);
        assertEquals(Constant.MISE_ALARM_REQUESTCODE, shadowOf(dust.operation).getRequestCode());
        // INTERVAL_HOUR confirms a repeating hourly schedule rather than a one-shot alarm.
        assertEquals(AlarmManager.INTERVAL_HOUR, dust.interval);

        // requestAlarmSetting has turned mask_buy_alarm off: the mask alarm posts nothing.
        UserDataBase.getInstance(app).open().insert(0, "2", "0", "0", "0", false);
        app.sendBroadcast(new Intent(app, AlarmMaskBroadCast.class));
        // Idling the main looper runs the broadcast's receiver before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(7800));
    }

    /** Sends the alarm's broadcast and waits until the receiver has handled the pm.value answer. */
    private void dustAlarmFires() throws Exception {
        app.sendBroadcast(new Intent(app, AlarmMiseDustBroadCast.class));
        TestBackend.waitFor(() -> SharedPreference.getSharedPreference(app, "area_mise_alarm_date") != null);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void dustOverThresholdPostsNotificationWithGradeLayout() throws Exception {
        SharedPreference.putSharedPreference(app, "check_mise_dust_who", true);   // 8-step scale
        SharedPreference.putSharedPreference(app, "mise_condition_01", 5);
        HostGeocoder.deviceAt(37.5805, 126.986, "대한민국", "서울특별시", "종로구", "가회동");            // PM10 84 / PM2.5 42: step 6
        dustAlarmFires();

        // Id 7900 appears only for a reading over the threshold; the test then checks its channel,
        // both view layouts and the area text.
        Notification n = notifications.getNotification(7900);
        assertEquals("corona_mise", n.getChannelId());
        assertEquals(R.layout.layout_for_push_mise_6, n.contentView.getLayoutId());
        assertEquals(R.layout.layout_for_push_mise_6, n.bigContentView.getLayoutId());
        View shown = n.contentView.apply(app, null);
        // tvArea joins district and neighbourhood with no space, while getStrLocale2(0) holds the
        // three parts separated by spaces.
        assertEquals("종로구가회동", text(shown, R.id.tvArea));
        assertEquals("미세먼지 - " + app.getString(R.string.weather_value_pm_06), text(shown, R.id.tvMiseDustPm10));
        assertEquals("초 미세먼지 - " + app.getString(R.string.weather_value_pm_06), text(shown, R.id.tvMiseDustPm25));
        assertEquals("서울특별시 종로구 가회동", AppData.getInstance().getStrLocale2(0));
    }

    @Test
    public void dustBelowThresholdPostsNothing() throws Exception {
        SharedPreference.putSharedPreference(app, "check_mise_dust_who", true);
        SharedPreference.putSharedPreference(app, "mise_condition_01", 5);
        HostGeocoder.deviceAt(33.484, 126.48, "대한민국", "제주특별자치도", "제주시", "노형동");          // PM10 24 / PM2.5 11: step 2
        dustAlarmFires();
        assertNull(notifications.getNotification(7900));
    }

    @Test
    public void dustWithoutLocationPermissionUsesFallbackArea() throws Exception {
        SharedPreference.putSharedPreference(app, "mise_condition_01", 1);           // 4-step scale, any grade
        // No deviceAt call is made, so the geocoder answer stays empty; the tvArea assertion then
        // shows that the fallback area was used.
        dustAlarmFires();
        Notification n = notifications.getNotification(7900);
        assertEquals(R.layout.layout_for_push_mise_5, n.contentView.getLayoutId());  // 종로구 PM10 84: 나쁨
        assertEquals("종로구사직동", text(n.contentView.apply(app, null), R.id.tvArea));
    }

    @Test
    public void dustAnswerWithoutNumbersPostsNothing() throws Exception {
        SharedPreference.putSharedPreference(app, "area_mise_alarm_status", false);
        // The receiver is created directly, so its private httpHandler can be reached by
        // reflection and fed a hand-made answer without the backend.
        AlarmMiseDustBroadCast receiver = new AlarmMiseDustBroadCast();
        receiver.onReceive(app, new Intent(app, AlarmMiseDustBroadCast.class));     // keeps the context, asks nothing
        Field field = AlarmMiseDustBroadCast.class.getDeclaredField("httpHandler");
        field.setAccessible(true);
        // A station without data answers "-" for its readings.
        ((Handler) field.get(receiver)).obtainMessage(0, new JSONObject("{result:true,weather:{pm10Value:'-',pm25Value:'-'}}")).sendToTarget();
        // The JSON uses org.json's lenient syntax, with unquoted keys and single quotes; idling
        // runs handleMessage before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(7900));
    }

    @Test
    public void dustAlarmSwitchedOffAsksNothing() {
        SharedPreference.putSharedPreference(app, "area_mise_alarm_status", false);
        app.sendBroadcast(new Intent(app, AlarmMiseDustBroadCast.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SharedPreference.getSharedPreference(app, "weather_locale20"));   // no location asked, no area stored
    }

    // ---- taps ----------------------------------------------------------------------------------

    private Intent startedActivity() {
        // Idling first lets queued broadcasts and sent pending intents start their activity before
        // the shadow's queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Posts a dust alarm (fallback area, any grade) and taps its notification. */
    private void tapDustNotification() throws Exception {
        SharedPreference.putSharedPreference(app, "mise_condition_01", 1);
        dustAlarmFires();
        // Sending contentIntent does what a tap on the notification does.
        notifications.getNotification(7900).contentIntent.send();
    }

    @Test
    public void tapsWithoutOpenMainScreenStartTheAppWithTheirExtras() throws Exception {
        // Every tap path here runs with no Main2Activity open, so each must start StartActivity
        // and carry its own boolean extra.
        app.sendBroadcast(new Intent("handa.corona.receive.default").setClass(app, ReceiverDefault.class));
        Intent corona = startedActivity();
        assertEquals(StartActivity.class.getName(), corona.getComponent().getClassName());
        assertTrue(corona.getBooleanExtra("alarm_corona", false));

        tapDustNotification();
        Intent mise = startedActivity();
        assertEquals(StartActivity.class.getName(), mise.getComponent().getClassName());
        assertTrue(mise.getBooleanExtra("MISE_ALARM", false));

        app.sendBroadcast(new Intent(app, WidgetReceiver.class));
        Intent widget = startedActivity();
        assertEquals(StartActivity.class.getName(), widget.getComponent().getClassName());
        assertTrue(widget.getBooleanExtra("widget", false));
    }

    @Test
    public void dustTapWithMainScreenInFrontMovesToDustTab() throws Exception {
        // alarm_corona opens the main screen on its corona tab; the title assertion confirms this
        // before the tap.
        Intent open = new Intent(app, Main2Activity.class).putExtra("alarm_corona", true);
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class, open).setup().get();
        assertEquals("코로나19 상황판", text(main.getWindow().getDecorView(), R.id.tvTitle));
        // A fake running task puts Main2Activity on top. Under that condition the tap must switch
        // tabs in place instead of starting an activity.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, Main2Activity.class);
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        // Clearing earlier starts makes the final null check see only what the tap launched.
        shadowOf(app).clearNextStartedActivities();

        tapDustNotification();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("동네미세", text(main.getWindow().getDecorView(), R.id.tvTitle));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---- mask purchase day ---------------------------------------------------------------------

    @Test
    public void maskAlarmNamesFamilyWhoseBirthDigitIsToday() {
        SharedPreference.putSharedPreference(app, "alarm_status", true);
        SharedPreference.putSharedPreference(app, "mask_buy_alarm", true);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        boolean weekend = day == Calendar.SATURDAY || day == Calendar.SUNDAY;
        // Weekday digits are DAY_OF_WEEK minus SUNDAY: Monday gives 2 − 1 = 1 and Friday 6 − 1 =
        // 5. On weekends digit 1 is used, and the message is expected to contain the weekend
        // wording instead.
        String digit = weekend ? "1" : String.valueOf(day - Calendar.SUNDAY);   // Mon 1 … Fri 5
        UserDataBase db = UserDataBase.getInstance(app).open();
        // The row's last birth-year digit is today's digit, so on a weekday the message must name
        // this row's relationship.
        db.insert(3, "1", "9", "8", digit, false);                              // 부모

        app.sendBroadcast(new Intent(app, AlarmMaskBroadCast.class));
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = notifications.getNotification(7800);
        String msg = n.extras.getString(Notification.EXTRA_TEXT);
        // Passing msg as the assertion message prints the actual text when the assertion fails.
        assertTrue(msg, msg.startsWith("오늘은 (") && msg.endsWith(")의 공적마스크 구매 가능한 날입니다."));
        assertTrue(msg, msg.contains(weekend ? "주간 미구매자" : "부모"));
    }

    // ---- family birth years --------------------------------------------------------------------

    private void typeYear(BirthAddActivity screen, String year) {
        int[] ids = {R.id.edtYear01, R.id.edtYear02, R.id.edtYear03, R.id.edtYear04};
        // Each of the four boxes gets one character, so "2013" fills them with 2, 0, 1 and 3.
        for (int i = 0; i < 4; i++) ((EditText) screen.findViewById(ids[i])).setText(year.substring(i, i + 1));
    }

    private UserInfo row(int id) {
        // Searches all rows for a matching nDBIndex; returns null if no row has that id.
        for (UserInfo u : UserDataBase.getInstance(app).loadAllData()) if (u.nDBIndex == id) return u;
        return null;
    }

    @Test
    public void birthYearAddAndEdit() {
        BirthAddActivity add = Robolectric.buildActivity(BirthAddActivity.class).setup().get();
        View ok = add.findViewById(R.id.btnOk);
        // OK is disabled on a fresh screen; the test then picks the third relationship row and
        // types a year before clicking it.
        assertFalse(ok.isEnabled());
        RecyclerView list = add.findViewById(R.id.recyclerView);
        list.getChildAt(2).findViewById(R.id.llayoutForRoot).performClick();       // 자녀
        shadowOf(Looper.getMainLooper()).idle();
        typeYear(add, "2013");
        ok.performClick();
        assertTrue(add.isFinishing());
        UserDataBase db = UserDataBase.getInstance(app).open();
        // getLastIndex gives the id of the row just saved; the same id is used after the edit to
        // check that the row was updated in place.
        int id = db.getLastIndex();
        UserInfo added = row(id);
        assertEquals(2, added.nRelationShip);
        // Only the last digit is checked: 2013 stores "3" in the fourth year field.
        assertEquals("3", added.getStrBirthYear4());

        // input_edit plus the saved UserInfo open the same screen in edit mode, filled in from
        // that row.
        Intent edit = new Intent(app, BirthAddActivity.class).putExtra("input_edit", true).putExtra("input_user_info", added);
        BirthAddActivity change = Robolectric.buildActivity(BirthAddActivity.class, edit).setup().get();
        assertEquals("3", ((EditText) change.findViewById(R.id.edtYear04)).getText().toString());
        typeYear(change, "2015");
        change.findViewById(R.id.btnOk).performClick();
        // The same id now has last digit 5 from 2015 and an unchanged relationship, which shows
        // the edit updated the row rather than adding a new one.
        assertEquals("5", row(id).getStrBirthYear4());
        assertEquals(2, row(id).nRelationShip);
        db.close();
    }
}
