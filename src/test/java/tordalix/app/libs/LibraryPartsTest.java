/*
 * Tests library base classes through small host subclasses that make protected calls public and
 * record what the library reports as strings. These cover a Play billing screen, a
 * HandaIabV16Activity screen under an application whose settings pick that store, card and bank
 * payment screens, and a push service. Each test drives one subclass, idles the main looper or
 * waits with TestBackend.waitFor, and checks the recorded reports, toasts, dialogs or files. Every
 * report list starts empty for each activity instance.
 */
package tordalix.app.libs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.skplanet.dev.guide.pdu.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import handa.health.corona.TestBackend;
import tordalix.app.libs.activities.HandaActivity;
import tordalix.app.libs.billing.BillingManager;
import tordalix.app.libs.billing.HandaIabGoogleActivity;
import tordalix.app.libs.billing.HandaIabListener;
import tordalix.app.libs.billing.HandaIabV16Activity;
import tordalix.app.libs.dialog.AlertDialog;
import tordalix.app.libs.gcm.HandaGCMIntentService;
import tordalix.app.libs.payment.HandaPaymentByBankActivity;
import tordalix.app.libs.payment.HandaPaymentByCardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Library parts a host app subclasses: Play and OneStore purchases, web payments, the push kill switch. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    /** A host's purchase screen on the Play billing base; records what the library reports. */
    public static class PlayActivity extends HandaIabGoogleActivity implements HandaIabListener {
        /**
         * Success callbacks add "paid"; failure callbacks add "failed:" plus the message.
         */
        final List<String> reported = new ArrayList<>();

        /**
         * Makes the protected purchase call reachable from the test.
         */
        public void buy(String sku) { requestPaymentGoogleItem(sku); }

        /**
         * Exposes the library's billingManager field so the connection status can be checked.
         */
        BillingManager manager() { return billingManager; }

        @Override public void onSuccessBillingByGoogle(Purchase purchase) { reported.add("paid"); }
        @Override public void onFailedBillingByGoogle(String msg) { reported.add("failed:" + msg); }
        @Override public void onSuccessBillingByV16OneStore(Response response) { reported.add("paid"); }
        @Override public void onFailedBillingByOneStore(String msg) { reported.add("failed:" + msg); }
    }

    /** The same on the OneStore base. */
    public static class OneStoreActivity extends HandaIabV16Activity implements HandaIabListener {
        final List<String> reported = new ArrayList<>();

        public void buy(String item) { buyItem(item); }

        @Override public void onSuccessBillingByGoogle(Purchase purchase) { reported.add("paid"); }
        @Override public void onFailedBillingByGoogle(String msg) { reported.add("failed:" + msg); }
        @Override public void onSuccessBillingByV16OneStore(Response response) { reported.add("paid"); }
        @Override public void onFailedBillingByOneStore(String msg) { reported.add("failed:" + msg); }
    }

    /** A host app built for OneStore. */
    public static class OneStoreApp extends HALApplication {
        @Override
        public Settings getSettings() {
            // Settings with release build, store type "tstore", an app id for that store, no Play
            // SKUs and the host's URL scheme.
            return new Settings() {
                @Override public String build_type() { return "release"; }
                @Override public String store_type() { return "tstore"; }
                @Override public String onestore_app_id() { return "OA00700001"; }
                @Override public String[] google_sku_list() { return new String[0]; }
                @Override public String scheme() { return "hostapp"; }
            };
        }
    }

    public static class CardActivity extends HandaPaymentByCardActivity {
        final List<String> reported = new ArrayList<>();

        @Override public void onSuccessPayment(String item_no) { reported.add("paid:" + item_no); }
        @Override public void onFailedPayment() { reported.add("failed"); }
    }

    public static class BankActivity extends HandaPaymentByBankActivity {
        final List<String> reported = new ArrayList<>();

        /**
         * Sends fixed bank and phone fields to the payment request.
         */
        public void send() { sendInfoForRequest("국민은행", "010", "1234", "5678"); }

        @Override public void onSuccessPayment(String item_no) { reported.add("paid:" + item_no); }
        @Override public void onFailedPayment() { reported.add("failed"); }
    }

    /** A host's push service on the library's GCM base. */
    public static class PushService extends HandaGCMIntentService {
        /**
         * The sender id is passed to the library's GCM base constructor.
         */
        public PushService() { super("sender"); }

        /**
         * onHandleIntent is protected; this lets the test deliver a message directly, on the test
         * thread.
         */
        public void receive(Intent intent) { onHandleIntent(intent); }
    }

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    private static Intent payment() {
        // Member and item numbers the payment screens read from their starting intent.
        return new Intent().putExtra("mem_no", "1001").putExtra("item_no", "30");
    }

    @Test
    public void playPurchaseWithoutStoreIsNotPassedAndLogIsUploaded() throws Exception {
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class).setup().get();
        activity.SetIabListener(activity);
        // Billing is set up for in-app items; the idle lets the connection attempt finish.
        activity.initBilling(BillingClient.SkuType.INAPP);
        shadowOf(Looper.getMainLooper()).idle();

        activity.buy("premium_30");
        shadowOf(Looper.getMainLooper()).idle();

        // Without a store to connect to, the manager's status is fail and the purchase goes no
        // further.
        assertEquals(BillingManager.connectStatusTypes.fail, activity.manager().connectStaus);
        assertEquals("앱을 종료후 다시 이용해주세요.", ShadowToast.getTextOfLatestToast());
        // A failed connection shows a toast but reports neither success nor failure to the
        // listener.
        assertTrue(activity.reported.isEmpty());

        // upload.log: the saved log goes to the server, which keeps it, and is then deleted.
        activity.sendLogToServerIfExist();
        // sendLogToServerIfExist runs only when this log file exists under external storage in
        // iab_log; the test checks that it is there first.
        File log = new File(Environment.getExternalStorageDirectory() + "/iab_log", HandaIabGoogleActivity.LOG_FILE_NAME);
        assertTrue(log.exists());
        // The file is deleted once the upload is done, so waiting for it to disappear waits for
        // the upload.
        TestBackend.waitFor(() -> !log.exists());
    }

    @Test
    @Config(application = OneStoreApp.class)
    public void oneStorePurchaseIsReportedFailed() throws Exception {
        OneStoreActivity activity = Robolectric.buildActivity(OneStoreActivity.class).setup().get();
        activity.SetIabListener(activity);

        activity.buy("item_30");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, activity.reported.size());
        // Exactly one report, a failure whose message starts with "failed:onError()".
        assertTrue(activity.reported.get(0).startsWith("failed:onError()"));
    }

    @Test
    public void webPaymentsAnsweredUnpaid() throws Exception {
        CardActivity card = Robolectric.buildActivity(CardActivity.class, payment()).setup().get();
        // The card screen asks the backend on start, and the answer arrives as the library's
        // alert.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("이 서버에서는 결제를 처리하지 않습니다.", ((TextView) alert.findViewById(R.id.tvMessage)).getText().toString());
        // The payment page is never loaded, and nothing is reported to the host.
        assertNull(shadowOf((WebView) card.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(card.reported.isEmpty());
        // A page address with a port is loaded; a bank app closed without data leaves the page as it is.
        WebView web = card.findViewById(R.id.webview);
        // Returning false leaves the WebView to load the address itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://pg.example.com:8443/pay"));
        // A cancelled result with null data must not throw; nothing else is checked for it.
        shadowOf(card).callOnActivityResult(1, Activity.RESULT_CANCELED, null);

        BankActivity bank = Robolectric.buildActivity(BankActivity.class, payment()).setup().get();
        bank.send();
        // The bank request is answered asynchronously and ends in onFailedPayment.
        TestBackend.waitFor(() -> !bank.reported.isEmpty());
        assertEquals(List.of("failed"), bank.reported);
    }

    @Test
    public void killPushWithNewerVersionFinishesTrackedActivities() throws Exception {
        // A HandaActivity registers itself in HandaActivity.arrActivity, which the kill message
        // works on.
        Activity tracked = Robolectric.buildActivity(HandaActivity.class).setup().get();
        PushService push = Robolectric.buildService(PushService.class).create().get();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("kill", "Y");

        push.receive(message);                                  // no version: ignored
        // Version "1" does not finish the activity.
        push.receive(new Intent(message).putExtra("ver", "1"));
        assertFalse(tracked.isFinishing());

        push.receive(new Intent(message).putExtra("ver", "2"));
        // Only the message with version "2" finishes it and empties the tracked list.
        assertTrue(tracked.isFinishing());
        assertTrue(HandaActivity.arrActivity.isEmpty());
    }
}
