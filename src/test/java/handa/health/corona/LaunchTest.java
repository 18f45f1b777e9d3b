/*
 * Drives StartActivity from a launcher intent under Robolectric and checks where the launch ends,
 * with TestBackend answering its network calls. Each test starts TestBackend first and clears
 * OkHttpClientModel.client afterwards. launch() passes the first dialog and runs the main looper
 * so the permission request has begun. One test grants every permission and follows the started
 * Main2Activity, one answers every call with a body lacking the version info, and one refuses
 * every permission through TedPermissionActivity; each waits until StartActivity finishes.
 */
package handa.health.corona;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.gun0912.tedpermission.TedPermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import handa.health.corona.activity.Main2Activity;
import handa.health.corona.util.SharedPreference;
import tordalix.app.libs.model.OkHttpClientModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch as a launcher starts it: permission explanation, permission request, version check, app config, main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Both location permissions, which the tests grant or refuse together.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @Before
    public void setUp() throws Exception {
        // Runs before every test so the version check and config calls made during launch get
        // answers.
        TestBackend.start();
    }

    @After
    public void tearDown() {
        // Clears the static client so the next test does not start with the one this test used.
        OkHttpClientModel.client = null;
    }

    private StartActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs the create, start and resume steps, so the first-launch dialog is already
        // showing when this returns.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        // First launch: the permission explanation; the request follows its dismissal.
        assertNotNull(ShadowDialog.getLatestDialog());
        // Dismissing the explanation is what leads to the permission request.
        ShadowDialog.getLatestDialog().dismiss();
        // The follow-up work is queued on the main looper; idling runs it before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return start;
    }

    @Test
    public void freshInstallWithLocationGrantedReachesMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(LOCATION);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        StartActivity start = launch();

        // Polls until StartActivity finishes, which here comes after both backend answers have
        // been handled.
        TestBackend.waitFor(() -> start.isFinishing());
        Intent next = shadowOf(start).getNextStartedActivity();
        // The only activity started is the main screen, so the launch did not stop at a permission
        // or version prompt.
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        // get.app.config was stored and the area databases were copied from assets.
        assertEquals("1.0", SharedPreference.getSharedPreference(app, "ver"));
        assertTrue(app.getDatabasePath("corona_area_total.db").length() > 0);

        // Builds the main screen from the exact intent StartActivity sent, extras included.
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class, next).setup().get();
        assertNotNull(main.findViewById(R.id.viewPager));
    }

    @Test
    public void unreadableVersionAnswerClosesTheApp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The version check is answered without its info block.
        TestBackend.answerEveryCallWith("{\"result\":true}");
        StartActivity start = launch();

        TestBackend.waitFor(() -> start.isFinishing());
        // Finishing with no next activity means the app closed instead of moving on.
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void bothLocationPermissionsRefusedClosesTheApp() throws Exception {
        StartActivity start = launch();
        // With nothing granted, the launch hands the request to the permission library's activity.
        Intent ask = shadowOf(start).getNextStartedActivity();
        assertEquals(TedPermissionActivity.class.getName(), ask.getComponent().getClassName());
        ActivityController<TedPermissionActivity> ted = Robolectric.buildActivity(TedPermissionActivity.class, ask).setup();
        // The rationale dialog (if any) leads to the system request, which the user refuses.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        }
        String[] all = {LOCATION[0], LOCATION[1], Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Delivers a refusal of all four permissions straight to the activity, as the system
        // dialog would after the user refuses.
        ted.get().onRequestPermissionsResult(10, all, denied);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            // Clicks the negative button of any dialog shown after the refusal; the test then
            // expects StartActivity to finish.
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        }
        TestBackend.waitFor(() -> start.isFinishing());
    }
}
