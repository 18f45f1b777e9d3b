/*
 * A full-screen translucent dialog that asks for a new password twice, checks it locally and sends
 * it to the server for the member number it was given. The click handler on button1 runs the local
 * checks and calls modifyPwd only when all of them pass. The server reply comes back on
 * httpHandler. On success a confirmation alert is shown, and only when that alert is dismissed are
 * the AuthMember listener and auth state updated and this dialog closed.
 */
package tordalix.app.libs.auth.step2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import tordalix.app.libs.R;
import tordalix.app.libs.auth.AuthMember;
import tordalix.app.libs.dialog.AlertDialog;
import tordalix.app.libs.model.Functions;
import tordalix.app.libs.model.RetrofitModel;

import org.json.JSONObject;

public class AuthChangePasswordDialog extends Dialog {

	private TextView mTitleTv;
	private TextView mVisibleTv01;
	private EditText mPasswordEdt01;
	private EditText mPasswordEdt02;
	private Context mContext;

	/**
	 * Keeps the confirmed password from the moment the request is sent until the reply arrives, so
	 * the dismiss callback can hand it to onChangedPassword.
	 */
	private String _pwd;
	private int _memNo;

	/**
	 * type must be non-null because equals is called on it; a type outside the two PROTECT and
	 * POLICY pairs leaves the layout's own title and message text.
	 */
	public AuthChangePasswordDialog(Context context, String type, int memNo) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		_memNo = memNo;
		setContentView(R.layout.handa_activity_auth_changepassword);
		this.mContext = context;

		mTitleTv = (TextView) findViewById(R.id.titleTv);
		mVisibleTv01 = (TextView) findViewById(R.id.visibleTxtTv01);
		if (type.equals(AuthMember.TYPE_PROTECT) || type.equals(AuthMember.TYPE_PROTECT_PASSWD)) {
			mTitleTv.setText("휴면 회원 비밀번호 변경");
			mVisibleTv01.setText(context.getResources().getString(R.string.handa_auth_msg7));
		} else if (type.equals(AuthMember.TYPE_POLICY) || type.equals(AuthMember.TYPE_POLICY_PASSWD)) {
			mTitleTv.setText("개인정보 보호 캠페인 비밀번호 변경");
			mVisibleTv01.setText(context.getResources().getString(R.string.handa_auth_msg8));
		}

		mPasswordEdt01 = (EditText) findViewById(R.id.password01);
		mPasswordEdt02 = (EditText) findViewById(R.id.password02);

		((ImageButton) findViewById(R.id.button1)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run top to bottom and the first one that fails shows its alert and stops;
				// for example "abc" typed in both fields passes the empty checks but fails the
				// length-under-4 check.
				if (mPasswordEdt01.getText().toString().length() == 0) {
					AlertDialog dialog = new AlertDialog(mContext, "변경하실 비밀번호를 입력해주세요.", false);
					dialog.show();
				} else if (mPasswordEdt02.getText().toString().length() == 0) {
					AlertDialog dialog = new AlertDialog(mContext, "변경하실 비밀번호를 입력해주세요", false);
					dialog.show();
				} else if (mPasswordEdt01.getText().toString().length() < 4) {
					AlertDialog dialog = new AlertDialog(mContext, "비밀번호는 4~16자리 영문,숫자 또는 특수문자만 입력가능합니다.", false);
					dialog.show();
				} else if (mPasswordEdt02.getText().toString().length() < 4) {
					AlertDialog dialog = new AlertDialog(mContext, "비밀번호는 4~16자리 영문,숫자 또는 특수문자만 입력가능합니다.", false);
					dialog.show();
				} else if (!mPasswordEdt01.getText().toString().equals(mPasswordEdt02.getText().toString())) {
					AlertDialog dialog = new AlertDialog(mContext, "변경하실 비밀번호를 다시 확인을 해주세요.", false);
					dialog.show();
				} else {
					// The two fields are equal here, so pw1 and pw2 carry the same value.
					modifyPwd(mPasswordEdt01.getText().toString(), mPasswordEdt02.getText().toString());
				}
			}
		});
	}

	/**
	 * mem_no is sent as its decimal string, together with both passwords and the str_key from
	 * Functions.getWidevineId; the reply goes to httpHandler, not back to this method.
	 */
	private void modifyPwd(String pwd01, String pwd02) {
		_pwd = pwd02;
		RetrofitModel retrofitModel = new RetrofitModel(mContext, true);
		retrofitModel.addParam("mem_no", _memNo + "");
		retrofitModel.addParam("pw1", pwd01);
		retrofitModel.addParam("pw2", pwd02);
		retrofitModel.addParam("str_key", Functions.getWidevineId(mContext));
		retrofitModel.setResultHandler(httpHandler);
		retrofitModel.callBackHttp("protect.passwd.post");
	}

	/**
	 * msg.obj is expected to be a JSONObject with a boolean "result"; a missing key or wrong type
	 * throws and is caught, so nothing is shown and the dialog stays open.
	 */
	private android.os.Handler httpHandler = new android.os.Handler() {
		public void handleMessage(Message msg) {
			try {
				JSONObject result = (JSONObject) msg.obj;

				if (result.getBoolean("result")) {
					
					AlertDialog dialog = new AlertDialog(mContext, "비밀번호 변경이 완료 되었습니다.", false);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							// The listener gets the new password before setAuthSuccess runs, and
							// getCheckedListener must return non-null or the chain stops here.
							AuthMember.getInstance().getCheckedListener().onChangedPassword(_pwd);	
							AuthMember.getInstance().setAuthSuccess();
							dismiss();
						}
					});
					dialog.show();
				} else {
					// A failure with no errmsg, or an empty one, shows nothing and leaves the
					// dialog open for another try.
					if (!result.isNull("errmsg") && !result.getString("errmsg").equals("")) {
						AlertDialog dialog = new AlertDialog(mContext, result.getString("errmsg"), false);
						dialog.show();
					}
				}
			} catch (Exception e) {

			}
		}
	};
}
