/*
 * Runs a member through an extra authentication step and reports the result to a listener. auth
 * stores the instance in a static field so that the dialogs it opens can reach it through
 * getInstance. It passes straight through unless params is set and authLevel is 3. Otherwise it
 * opens a password dialog, a phone dialog, or a phone-and-key dialog. When a dialog is dismissed,
 * the listener gets onPass if setAuthSuccess was called before that, and onStop otherwise.
 */
package tordalix.app.libs.auth;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import tordalix.app.libs.auth.step1.AuthPhoneDialog;
import tordalix.app.libs.auth.step1.AuthPhoneEmailDialog;
import tordalix.app.libs.auth.step2.AuthChangePasswordDialog;

public class AuthMember {
	public static final String TYPE_POLICY = "policy";
	public static final String TYPE_PROTECT = "protect";
	public static final String TYPE_PROTECT_PASSWD = "protect_passwd";
	public static final String TYPE_POLICY_PASSWD = "policy_passwd";
	public static final String TYPE_POLICY_KEY = "policy_key";

	/**
	 * Last AuthMember created. Dialogs look it up when they need it, so a newer instance replaces
	 * the one that open dialogs report to.
	 */
	private static AuthMember _instance;

	public static AuthMember getInstance() {
		return _instance;
	}

	private OnCheckedListener _checkedListener;
	/**
	 * Set only by setAuthSuccess and never cleared; read at dismissal to choose between onPass and
	 * onStop.
	 */
	private boolean _authSuccess;

	/**
	 * Must be created on a thread with a Looper, because the no-argument Handler field binds to
	 * the creating thread.
	 */
	public AuthMember(Context context, int authLevel, String params, String telNum, String authKey, int memNo) {
		auth(context, authLevel, params, telNum, authKey, memNo);
	}

	private void auth(Context context, int authLevel, String params, String telNum, String authKey, final int memNo) {
		_instance = this;

		// 인증 타입 체크
		if(params == null) {
			// Example: a null params, or authLevel 2 with any params, passes without showing a
			// dialog.
			passHandler.sendEmptyMessage(0);
			return;
		}
		// 최상위 레벨 체크
		if(authLevel != 3) {
			passHandler.sendEmptyMessage(0);
			return;
		}
		try {
			// 멤버 APP 비밀번호 인증 창
			if(params.equals(TYPE_PROTECT_PASSWD) || params.equals(TYPE_POLICY_PASSWD)) {
				// Password types come first. For other types, policy_key or an empty or null
				// authKey opens the phone dialog; e.g. "protect" with authKey "" opens
				// AuthPhoneDialog, while "protect" with "abc" opens AuthPhoneEmailDialog.
				AuthChangePasswordDialog popup = new AuthChangePasswordDialog(context, params, memNo);
				popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						// The dialog must call setAuthSuccess before dismissing itself, or the
						// member is reported as stopped.
						if(_authSuccess) {
							_checkedListener.onPass();
						}
						else {
							_checkedListener.onStop();
						}
					}
				});
				popup.show();
			}
			else if(params.equals(TYPE_POLICY_KEY) || authKey == null || authKey.equals("")) {
				// 멤버 APP 휴대폰 인증 창
				AuthPhoneDialog popup = new AuthPhoneDialog(context, params, telNum, memNo);
				popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						if(_authSuccess) {
							_checkedListener.onPass();
						}
						else {
							_checkedListener.onStop();
						}
					}
				});
				popup.show();
			}
			else {
				// 멤버 APP 인증 코드
				AuthPhoneEmailDialog popup = new AuthPhoneEmailDialog(context, params, telNum, authKey, memNo);
				popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						if(_authSuccess) {
							_checkedListener.onPass();
						}
						else {
							_checkedListener.onStop();
						}
					}
				});
				popup.show();
			}
		}
		catch(Exception e) {
			Log.e("trace", "AuthMember Exception:" + e);
			// A failure while building a dialog reports onStop instead of leaving the caller
			// waiting. Like onPass, it is posted so that it runs once the listener is set.
			passHandler.sendEmptyMessage(1);
		}
	}

	// 통과 처리 (what 1: 중단 처리)
	private Handler passHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 means stop; the pass paths send 0.
			if(msg.what == 1) {
				_checkedListener.onStop();
			}
			else {
				_checkedListener.onPass();
			}
		}
	};

	/*
	 * =============================================================================================
	 * Listener Interface
	 * =============================================================================================
	 */
	/** 멤버 인증 콜백 */
	public interface OnCheckedListener {
		/** 멤버 NO-Pass */
		void onStop();
		/** 멤버 Pass */
		void onPass();
		/** 비밀번호 변경 */
		void onChangedPassword(String passwd);
		/** 문의 처리 */
		void onInquire();
	}

	public void setOnCheckedListener(OnCheckedListener listener) {
		this._checkedListener = listener;
	}

	/*
	 * =============================================================================================
	 * 기타
	 * =============================================================================================
	 */
	public OnCheckedListener getCheckedListener() {
		return _checkedListener;
	}

	public void setAuthSuccess() {
		_authSuccess = true;
	}

}
