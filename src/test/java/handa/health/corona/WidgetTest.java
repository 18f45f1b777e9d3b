/*
 * Tests the small and wide dust widgets by creating them through Robolectric's AppWidgetManager
 * shadow, feeding a device position and address through HostGeocoder, and reading the views the
 * providers send. The HomeScreen shadow turns partial updates into full updates posted to the main
 * looper, so TestBackend.waitFor sees them once it idles. Refresh taps are turned into broadcasts
 * and handed to a new provider object. The last test checks the repeating alarms the providers
 * schedule and remove.
 */
package handa.health.corona;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import handa.health.corona.appwidget.MiseDust4x1Widget;
import handa.health.corona.appwidget.MiseDustWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two home-screen dust widgets as a home screen runs them: update, load, failure texts, refresh, tap, alarm. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WidgetTest.HomeScreen.class, HostGeocoder.class})
public class WidgetTest {
    // The application all widget views, strings, colours and started activities are checked
    // against.
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // Reset before each test so a geocoder answer set by one test does not carry into the
        // next.
        HostGeocoder.answer = Collections.emptyList();
    }

    @Test
    public void widgetShowsTheDustOfTheAreaWhereTheDeviceIs() throws Exception {
        HostGeocoder.deviceAt(37.5175, 127.0475, "대한민국", "서울특별시", "강남구", "역삼1동");
        // Creating the widget runs the provider's update, which starts the location and dust load;
        // getViewFor returns the view the host currently shows.
        View widget = widgets().getViewFor(widgets().createWidget(MiseDustWidget.class, R.layout.widget_village_mise_2_x1));

        // The area text is the last thing to appear, so the other fields are read only after it
        // shows the dong.
        TestBackend.waitFor(() -> "역삼1동".equals(text(widget, R.id.tvArea)));
        // 강남구: PM10 62 (보통), PM2.5 36 (나쁨); the worse PM2.5 picks the icon and the message.
        assertTrue(text(widget, R.id.tvRegDate).matches("\\d{1,2}/\\d{1,2} \\d{1,2}:00"));
        assertEquals(app.getString(R.string.weather_value_pm_04), text(widget, R.id.tvMiseDustPm10));
        assertEquals(app.getColor(R.color.color_text_mise_04), ((TextView) widget.findViewById(R.id.tvMiseDustPm10)).getCurrentTextColor());
        assertEquals(app.getString(R.string.weather_value_pm_05), text(widget, R.id.tvMiseDustPm25));
        assertEquals(app.getColor(R.color.color_text_mise_05), ((TextView) widget.findViewById(R.id.tvMiseDustPm25)).getCurrentTextColor());
        assertEquals(R.drawable.ic_widget_mise_s_status_05, icon(widget, R.id.ivMiseStatus));
        assertEquals(app.getString(R.string.weather_value_msg_05), text(widget, R.id.tvMiseDustStatusMsg));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.llayoutForWeatherContent).getVisibility());

        // Tapping the content area of the widget opens StartActivity.
        widget.findViewById(R.id.llayoutForContent).performClick();
        assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wideWidgetShowsSigunguWithDongAndAnIconForEachDust() throws Exception {
        HostGeocoder.deviceAt(37.561, 126.986, "대한민국", "서울특별시", "중구", "명동");
        View widget = widgets().getViewFor(widgets().createWidget(MiseDust4x1Widget.class, R.layout.widget_village_mise_4x1));

        // The wide widget shows the sigungu and the dong joined by a space, while the small one
        // shows only the dong.
        TestBackend.waitFor(() -> "중구 명동".equals(text(widget, R.id.tvArea)));
        // 중구: PM10 76 (보통), PM2.5 38 (나쁨).
        assertEquals(R.drawable.ic_widget_mise_s_status_04, icon(widget, R.id.ivMiseStatus1));
        assertEquals(R.drawable.ic_widget_mise_s_status_05, icon(widget, R.id.ivMiseStatus2));
        assertEquals(app.getString(R.string.weather_value_pm_05), text(widget, R.id.tvMiseDustPm25));

        widget.findViewById(R.id.rlyContent).performClick();
        assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutLocationPermissionShowsPermissionTextAndRefreshOpensAppSettings() throws Exception {
        // No HostGeocoder.deviceAt is called here, unlike the tests that load dust data.
        View widget = widgets().getViewFor(widgets().createWidget(MiseDustWidget.class, R.layout.widget_village_mise_2_x1));
        TestBackend.waitFor(() -> widget.findViewById(R.id.tvPermissionNoData).getVisibility() == View.VISIBLE);
        assertEquals("권한 설정이 필요합니다.\n새로고침을 눌러주세요.", text(widget, R.id.tvPermissionNoData));

        refresh(widget, new MiseDustWidget());
        // Advancing the clock a second lets work that the refresh delayed run before the started
        // activity is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for this app's own package.
        assertEquals("package:handa.health.corona", settings.getDataString());
    }

    @Test
    public void withGpsOffShowsGpsText() throws Exception {
        HostGeocoder.deviceAt(37.5175, 127.0475, "대한민국", "서울특별시", "강남구", "역삼1동");
        // The GPS provider is switched off on the LocationManager shadow before the widget is
        // created.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        View widget = widgets().getViewFor(widgets().createWidget(MiseDustWidget.class, R.layout.widget_village_mise_2_x1));

        TestBackend.waitFor(() -> "GPS를 켜주세요".equals(text(widget, R.id.tvPermissionNoData)));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.tvPermissionNoData).getVisibility());
    }

    @Test
    public void locationAbroadShowsFailureText() throws Exception {
        HostGeocoder.deviceAt(35.6812, 139.7671, "Japan", "Tokyo", "Chiyoda City", "Marunouchi");
        View widget = widgets().getViewFor(widgets().createWidget(MiseDustWidget.class, R.layout.widget_village_mise_2_x1));

        TestBackend.waitFor(() -> widget.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        // On failure the weather block is INVISIBLE rather than GONE, so it keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.llayoutForWeatherContent).getVisibility());
    }

    @Test
    public void englishAddressWithoutDongLoads() throws Exception {
        // An address in English with a null dong must still resolve the area and load.
        HostGeocoder.deviceAt(37.561, 126.986, "South Korea", "Seoul", "Jung-gu", null); // English locale, no thoroughfare
        View widget = widgets().getViewFor(widgets().createWidget(MiseDustWidget.class, R.layout.widget_village_mise_2_x1));

        TestBackend.waitFor(() -> text(widget, R.id.tvRegDate).matches("\\d{1,2}/\\d{1,2} \\d{1,2}:00"));
        assertEquals(R.drawable.ic_widget_mise_s_status_05, icon(widget, R.id.ivMiseStatus)); // 중구 PM2.5 38 (나쁨)
    }

    @Test
    public void noAddressAndNoneSavedShowsFailureText() throws Exception {
        HostGeocoder.deviceAt(37.5175, 127.0475, "대한민국", "서울특별시", "강남구", "역삼1동");
        // Emptying the answer after deviceAt leaves a position but no address, and this new widget
        // has no earlier area to fall back on.
        HostGeocoder.answer = Collections.emptyList(); // the fix has no address
        View widget = widgets().getViewFor(widgets().createWidget(MiseDustWidget.class, R.layout.widget_village_mise_2_x1));

        TestBackend.waitFor(() -> widget.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
    }

    @Test
    public void refreshLoadsTheNewArea() throws Exception {
        HostGeocoder.deviceAt(37.5175, 127.0475, "대한민국", "서울특별시", "강남구", "역삼1동");
        View widget = widgets().getViewFor(widgets().createWidget(MiseDustWidget.class, R.layout.widget_village_mise_2_x1));
        TestBackend.waitFor(() -> "역삼1동".equals(text(widget, R.id.tvArea)));

        HostGeocoder.deviceAt(37.561, 126.986, "대한민국", "서울특별시", "중구", "명동");
        // A new provider object gets the refresh broadcast, so nothing carries over from the first
        // load in memory.
        refresh(widget, new MiseDustWidget());
        TestBackend.waitFor(() -> "명동".equals(text(widget, R.id.tvArea)));
        // 중구: PM10 76 (보통) and PM2.5 38 (나쁨); only PM2.5 changed grade.
        assertEquals(app.getString(R.string.weather_value_pm_04), text(widget, R.id.tvMiseDustPm10));
    }

    @Test
    public void updateSetsTheHalfHourAlarmAndDisablingRemovesIt() throws Exception {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        int small = widgets().createWidget(MiseDustWidget.class, R.layout.widget_village_mise_2_x1);
        int wide = widgets().createWidget(MiseDust4x1Widget.class, R.layout.widget_village_mise_4x1);

        // One alarm for each widget kind.
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Only the first alarm's type and interval are checked: elapsed-realtime, repeating every
        // half hour.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.getIntervalMs());

        widgets().getAppWidgetProviderFor(small).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        // Disabling the small widget removes only its alarm; the one left carries the wide
        // widget's action.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("action_alarm_weather2", shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent().getAction());
        widgets().getAppWidgetProviderFor(wide).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        // With both widget kinds disabled, no alarm remains.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    // ---- host -----------------------------------------------------------------------------------

    private ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    /** Taps the refresh button and delivers its broadcast to a new provider object, as the system does. */
    private void refresh(View widget, MiseDustWidget provider) {
        // The refresh button's pending intent is sent as a broadcast, which the application shadow
        // records.
        widget.findViewById(R.id.btnWeatherRefresh).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The newest recorded broadcast is the one the tap just sent.
        provider.onReceive(app, sent.get(sent.size() - 1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static int icon(View widget, int id) {
        // Returns the drawable's resource id, so icons can be compared with R.drawable values.
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A home screen merges a provider's partial updates into the widget it shows (Robolectric's manager drops them). */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
            // The copy holds the views as they were sent at this call, before the provider changes
            // its own object again.
            RemoteViews sent = new RemoteViews(views);
            // Posting to the main looper applies the update when the test idles the looper, as
            // TestBackend.waitFor does.
            new Handler(Looper.getMainLooper()).post(() -> updateAppWidget(appWidgetIds, sent));
        }
    }

}
