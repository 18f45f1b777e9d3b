/*
 * Shows a full-screen translucent dialog with the auth key filled in, and sends that key to
 * protect.key.check together with the member number, the phone number and the device id. The title
 * and message depend on whether type equals AuthMember.TYPE_PROTECT. A single Handler is
 * registered as both the result handler and the error handler of RetrofitModel. When result is
 * true, it marks AuthMember as successful and dismisses the dialog; otherwise it may show the
 * server's errmsg.
 */
package tordalix.app.libs.auth.step1;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONObject;

import tordalix.app.libs.R;
import tordalix.app.libs.auth.AuthMember;
import tordalix.app.libs.dialog.AlertDialog;
import tordalix.app.libs.model.Functions;
import tordalix.app.libs.model.RetrofitModel;

/**
 * Confirms an auth key the member already holds (sent to the registered phone or e-mail) through
 * the backend's protect.key.check. Success is recorded on AuthMember and closes the dialog, as
 * AuthPhoneDialog does for the key type.
 */
public class AuthPhoneEmailDialog extends Dialog {
	private Context mContext;
	private String _telNum;
	private int _memNo;
	private EditText mAuthKeyEdt;

	public AuthPhoneEmailDialog(Context context, String type, String telNum, String authKey, int memNo) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.handa_activity_auth_phone);
		mContext = context;
		_telNum = telNum;
		_memNo = memNo;

		TextView titleTv = (TextView) findViewById(R.id.titleTv);
		TextView visibleTv = (TextView) findViewById(R.id.visibleTxtTv01);
		titleTv.setText(type.equals(AuthMember.TYPE_PROTECT) ? "휴면 회원 인증" : "개인정보 보호 캠페인 인증");
		visibleTv.setText(context.getResources().getString(type.equals(AuthMember.TYPE_PROTECT) ? R.string.handa_auth_msg1 : R.string.handa_auth_msg2));
		// The layout's receive-key button is hidden, so the key can only come from the authKey
		// argument or from typing.
		findViewById(R.id.auth_receive).setVisibility(View.GONE);
		mAuthKeyEdt = (EditText) findViewById(R.id.input_authNum);
		mAuthKeyEdt.setText(authKey);
		// the layout's inquiry link, as in AuthPhoneDialog
		findViewById(R.id.short_cutBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AuthMember.getInstance().getCheckedListener().onInquire();
			}
		});
		((ImageButton) findViewById(R.id.auth_confirm)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String key = mAuthKeyEdt.getText().toString();
				// Only a key of length zero is stopped here; a key made only of spaces still goes
				// to the server.
				if(key.length() == 0) {
					new AlertDialog(mContext, "인증 번호를 입력해주세요.", false).show();
					return;
				}
				// Passing true selects the SSL client. Each click builds a new model, so repeated
				// taps send repeated requests.
				RetrofitModel model = new RetrofitModel(mContext, true);
				model.addParam("mem_no", "" + _memNo);
				model.addParam("mobile_no", _telNum);
				// str_key carries the id from Functions.getWidevineId, which is either the
				// MediaDrm id or the stored fallback id.
				model.addParam("str_key", Functions.getWidevineId(mContext));
				model.addParam("auth_key", key);
				model.setResultHandler(httpOkHandler);
				model.setErrorHandler(httpOkHandler);
				model.callBackHttp("protect.key.check");
			}
		});
	}

	/**
	 * Field initializers run before the constructor body, so this handler already exists when it
	 * is registered. RetrofitModel's error object has msg but no errmsg, so a network or parse
	 * failure shows no alert.
	 */
	private Handler httpOkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject jo = (JSONObject) msg.obj;
				if(jo.getBoolean("result")) {
					AuthMember.getInstance().setAuthSuccess();
					AuthPhoneEmailDialog.this.dismiss();
				}
				else if(!jo.isNull("errmsg") && !jo.getString("errmsg").equals("")) {
					new AlertDialog(mContext, jo.getString("errmsg"), false).show();
				}
			}
			catch(Exception e) {
			}
		}
	};
}
