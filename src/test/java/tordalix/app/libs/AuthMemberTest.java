/*
 * Tests AuthMember as a host activity calls it, with its level, type, phone, key and member
 * number. Each test checks which library dialogs appear and which listener calls the host gets.
 * The backend issues SMS codes and checks codes and keys. The test reads an issued code back
 * through the backend's debug endpoint and types it into the dialog. Library alerts that answer a
 * request are read and closed by answer() before the next step runs.
 */
package tordalix.app.libs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import handa.health.corona.TestBackend;
import tordalix.app.libs.auth.AuthMember;
import tordalix.app.libs.auth.step1.AuthPhoneDialog;
import tordalix.app.libs.auth.step1.AuthPhoneEmailDialog;
import tordalix.app.libs.auth.step2.AuthChangePasswordDialog;
import tordalix.app.libs.dialog.AlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library's member gate (AuthMember) as a host app calls it, against the backend stand-in's protect.* actions. */
@RunWith(RobolectricTestRunner.class)
public class AuthMemberTest {
    /** What the host app hears from AuthMember. */
    static class Calls implements AuthMember.OnCheckedListener {
        /**
         * Calls in the order they arrive, so tests can check both which callbacks ran and their
         * sequence.
         */
        final List<String> calls = new ArrayList<>();

        @Override public void onStop() { calls.add("stop"); }
        @Override public void onPass() { calls.add("pass"); }
        @Override public void onChangedPassword(String passwd) { calls.add("password:" + passwd); }
        @Override public void onInquire() { calls.add("inquire"); }
    }

    private Activity host;
    /**
     * JUnit makes a new test object per test, so each test starts with an empty list.
     */
    private final Calls calls = new Calls();

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // A plain Activity is enough as the host that owns the dialogs.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void gate(int authLevel, String type, String telNum, String authKey, int memNo) {
        // The listener is set only after the constructor returns. The following idle lets work the
        // gate posted run before the test looks at dialogs or calls.
        new AuthMember(host, authLevel, type, telNum, authKey, memNo).setOnCheckedListener(calls);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest showing dialog of that type, or null. */
    private static <T extends Dialog> T showing(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scanning from the end returns the most recently shown dialog that is still showing;
        // dismissed ones are skipped.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) return type.cast(shown.get(i));
        }
        return null;
    }

    /** Waits for the library alert answering a request, returns its message and presses OK. */
    private static String answer() throws Exception {
        TestBackend.waitFor(() -> showing(AlertDialog.class) != null);
        AlertDialog alert = showing(AlertDialog.class);
        String message = ((TextView) alert.findViewById(R.id.tvMessage)).getText().toString();
        // Pressing OK and idling closes the alert before the next step, so the next answer()
        // cannot find this same alert again.
        alert.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** The SMS code the stand-in issued for the phone (SMS cannot be sent here). */
    private static String issuedCode(String phone) throws Exception {
        // The backend keeps the last code it issued for each phone number.
        try (InputStream in = new URL("http://127.0.0.1:" + TestBackend.PORT + "/debug/last_code?phone=" + phone).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("code");
        }
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void dormantMemberVerifiesPhoneThenChangesPassword() throws Exception {
        // Level 3, protect type, no key: the phone dialog opens with the dormant-member title and
        // the number's last four digits filled in.
        gate(3, AuthMember.TYPE_PROTECT, "010-1234-5678", null, 1001);
        AuthPhoneDialog phone = showing(AuthPhoneDialog.class);
        assertEquals("휴면 회원 인증", ((TextView) phone.findViewById(R.id.titleTv)).getText().toString());
        assertEquals("5678", ((EditText) phone.findViewById(R.id.phoneNum3)).getText().toString());

        phone.findViewById(R.id.auth_receive).performClick();
        assertEquals("인증번호가 전송되었습니다.", answer());
        type(phone, R.id.input_authNum, issuedCode("010-1234-5678"));
        // A matching code moves on to the password change dialog.
        phone.findViewById(R.id.auth_confirm).performClick();

        TestBackend.waitFor(() -> showing(AuthChangePasswordDialog.class) != null);
        AuthChangePasswordDialog password = showing(AuthChangePasswordDialog.class);
        type(password, R.id.password01, "new-pw-77");
        type(password, R.id.password02, "new-pw-77");
        password.findViewById(R.id.button1).performClick();
        // Both password fields match, so the change is accepted.
        assertEquals("비밀번호 변경이 완료 되었습니다.", answer());

        assertFalse(phone.isShowing());
        // The new password is reported before the pass, and the phone dialog has closed.
        assertEquals(List.of("password:new-pw-77", "pass"), calls.calls);
    }

    @Test
    public void givenKeyIsCheckedByTheBackend() throws Exception {
        // A key given up front opens the key dialog instead of the phone dialog.
        gate(3, AuthMember.TYPE_POLICY, "010-9876-5432", "B5LW-4NCE", 1003);
        AuthPhoneEmailDialog key = showing(AuthPhoneEmailDialog.class);
        assertNotNull(key);

        // Confirming without typing anything sends the given key for the backend to check.
        key.findViewById(R.id.auth_confirm).performClick();

        TestBackend.waitFor(() -> !key.isShowing());
        assertEquals(List.of("pass"), calls.calls);
    }

    @Test
    public void wrongCodeOrKeyIsRefusedAndClosingStops() throws Exception {
        gate(3, AuthMember.TYPE_POLICY, "010-2222-3333", null, 1002);
        AuthPhoneDialog phone = showing(AuthPhoneDialog.class);
        phone.findViewById(R.id.auth_receive).performClick();
        answer();
        String code = issuedCode("010-2222-3333");
        // Only the sixth character is changed: code "482913" becomes "482914", and a final '9'
        // becomes '0', so the input stays a six-digit wrong code.
        type(phone, R.id.input_authNum, code.substring(0, 5) + (code.charAt(5) == '9' ? '0' : (char) (code.charAt(5) + 1)));
        phone.findViewById(R.id.auth_confirm).performClick();

        assertEquals("인증번호가 일치하지 않습니다.", answer());
        assertTrue(phone.isShowing());
        assertNull(showing(AuthChangePasswordDialog.class));
        // Cancelling the phone dialog is reported as a stop.
        phone.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("stop"), calls.calls);

        calls.calls.clear();
        // The same key is refused for member 1002; the dialog stays open and no call is made.
        gate(3, AuthMember.TYPE_PROTECT, "010-2222-3333", "B5LW-4NCE", 1002);
        AuthPhoneEmailDialog key = showing(AuthPhoneEmailDialog.class);
        key.findViewById(R.id.auth_confirm).performClick();

        assertEquals("인증키가 일치하지 않습니다.", answer());
        assertTrue(key.isShowing());
        assertTrue(calls.calls.isEmpty());
    }

    @Test
    public void levelsBelowThreeAndUntypedCallsPassWithoutDialog() throws Exception {
        // Below level 3, and with a null type even at level 3, the gate passes at once.
        gate(2, AuthMember.TYPE_PROTECT, "010-1234-5678", null, 1001);
        gate(3, null, "010-1234-5678", null, 1001);

        assertEquals(List.of("pass", "pass"), calls.calls);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
