/*
 * Collects a member's phone number and checks it with a code sent by the server, as the phone step
 * of AuthMember. The receive button checks that the three number fields are filled, records them
 * and asks the server to send a code. The confirm button gets a listener only after that request
 * succeeds and its notice is dismissed. Confirm requires a code and unchanged numbers, then asks
 * the server to verify it. On success a policy_key check marks AuthMember successful and closes;
 * other types open AuthChangePasswordDialog and close when it does.
 */
package tordalix.app.libs.auth.step1;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import tordalix.app.libs.R;
import tordalix.app.libs.auth.AuthMember;
import tordalix.app.libs.auth.step2.AuthChangePasswordDialog;
import tordalix.app.libs.dialog.AlertDialog;
import tordalix.app.libs.model.Functions;
import tordalix.app.libs.model.RetrofitModel;

import org.json.JSONObject;

public class AuthPhoneDialog extends Dialog {
	private Context mContext;
	private TextView mTitleTv;
	private TextView mVisibleTv01;
	private EditText mPhoneNumEdt01;
	private EditText mPhoneNumEdt02;
	private EditText mPhoneNumEdt03;
	private EditText mPhoneNumEdt04;
	private TextView mShortCutTv;
	private ImageButton mButton01;
	private ImageButton mButton02;
	private String _type;
	private int _memNo;
	/**
	 * Numbers the code was sent to; confirm compares the current fields against them.
	 */
	private String _phonePrevNum01;
	private String _phonePrevNum02;
	private String _phonePrevNum03;

	/**
	 * type picks the title and message; types other than protect, policy and policy_key keep the
	 * layout's own texts.
	 */
	public AuthPhoneDialog(Context context, final String type, String phoneNum, int memNo) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.handa_activity_auth_phone);
		_type = type;
		_memNo = memNo;

		mContext = context;

		mTitleTv = (TextView) findViewById(R.id.titleTv);
		mVisibleTv01 = (TextView) findViewById(R.id.visibleTxtTv01);
		if(type.equals(AuthMember.TYPE_PROTECT)) {
			mTitleTv.setText("휴면 회원 인증");
			mVisibleTv01.setText(context.getResources().getString(R.string.handa_auth_msg1));
		}
		else if(type.equals(AuthMember.TYPE_POLICY)) {
			mTitleTv.setText("개인정보 보호 캠페인 인증");
			mVisibleTv01.setText(context.getResources().getString(R.string.handa_auth_msg2));
		}
		else if(type.equals(AuthMember.TYPE_POLICY_KEY)) {
			mTitleTv.setText("개인정보 보호 기기 인증");
			mVisibleTv01.setText(context.getResources().getString(R.string.handa_auth_msg11));
		}

		mPhoneNumEdt01 = (EditText) findViewById(R.id.phoneNum1);
		mPhoneNumEdt02 = (EditText) findViewById(R.id.phoneNum2);
		mPhoneNumEdt03 = (EditText) findViewById(R.id.phoneNum3);
		mPhoneNumEdt04 = (EditText) findViewById(R.id.input_authNum);
		// 등록 폰 번호 세팅
		try {
			// phoneNum is expected as three dash-separated parts, e.g. "111-2222-3333". With fewer
			// parts, the fields before the missing one are filled and the rest stay as they are; a
			// null phoneNum fills none.
			String[] arrPhone = phoneNum.split("-");
			mPhoneNumEdt01.setText(arrPhone[0]);
			mPhoneNumEdt02.setText(arrPhone[1]);
			mPhoneNumEdt03.setText(arrPhone[2]);
		}
		catch(Exception e) {
			Log.e("trace", "" + e);
		}
		mShortCutTv = (TextView) findViewById(R.id.short_cutBtn);
		mShortCutTv.setText(Html.fromHtml("<u>" + mShortCutTv.getText() + "</u>"));
		mShortCutTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reaches the listener of the current AuthMember, so an AuthMember must have been
				// created before this link is tapped.
				AuthMember.getInstance().getCheckedListener().onInquire();
			}
		});

		mButton01 = (ImageButton) findViewById(R.id.auth_receive);
		mButton02 = (ImageButton) findViewById(R.id.auth_confirm);
		mButton01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each of the three number fields must be non-empty; the code field is not checked
				// at this stage.
				if(mPhoneNumEdt01.getText().toString().length() == 0) {
					AlertDialog alert = new AlertDialog(mContext, "휴대폰 번호를 입력해주세요.", false);
					alert.show();
				}
				else if(mPhoneNumEdt02.getText().toString().length() == 0) {
					AlertDialog alert = new AlertDialog(mContext, "휴대폰 번호를 입력해주세요.", false);
					alert.show();
				}
				else if(mPhoneNumEdt03.getText().toString().length() == 0) {
					AlertDialog alert = new AlertDialog(mContext, "휴대폰 번호를 입력해주세요.", false);
					alert.show();
				}
				else {
					regedit();
				}
			}
		});
	}

	private void regedit() {
		// Snapshot taken at send time, so edits made after the code was sent are caught by the
		// confirm check.
		_phonePrevNum01 = mPhoneNumEdt01.getText().toString();
		_phonePrevNum02 = mPhoneNumEdt02.getText().toString();
		_phonePrevNum03 = mPhoneNumEdt03.getText().toString();

		RetrofitModel model = new RetrofitModel(mContext, true);
		model.addParam("mem_no", "" + _memNo);
		model.addParam("mobile_no", _phonePrevNum01 + "-" + _phonePrevNum02 + "-"
			+ _phonePrevNum03);
		model.setResultHandler(httpHandler);
		model.callBackHttp("protect.send.mobile.v2");
	}

	private Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any exception while reading the reply is ignored, leaving the dialog open as it was.
			try {
				JSONObject jo = (JSONObject) msg.obj;
				if(jo.getBoolean("result")) {
					AlertDialog alert = new AlertDialog(mContext, "인증번호가 전송되었습니다.", false);
					alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							// Confirm is wired only here, so tapping it before a code was sent
							// does nothing. A repeat send replaces the listener with an equal one.
							mButton02.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String num01 = mPhoneNumEdt01.getText().toString();
									String num02 = mPhoneNumEdt02.getText().toString();
									String num03 = mPhoneNumEdt03.getText().toString();
									String num04 = mPhoneNumEdt04.getText().toString();

									// Example: the code went to 111-2222-3333 and the last field
									// was then changed to 3334. The code is not submitted, and the
									// mismatch message is shown instead.
									if(num04.length() == 0) {
										AlertDialog alert = new AlertDialog(mContext, "인증 번호를 입력해주세요.", false);
										alert.show();
									}
									else if(_phonePrevNum01.equals(num01) &&
										_phonePrevNum02.equals(num02) &&
										_phonePrevNum03.equals(num03)
										)
									{
										authSuccess(num01, num02, num03, mPhoneNumEdt04.getText().toString());
									}
									else {
										AlertDialog alert = new AlertDialog(mContext, "인증 받은 번호와 일치하지 않습니다.\n" +
											"번호를 확인해주세요.", false);
										alert.show();
									}
								}
							});
						}
					});
					alert.show();
				}
				else {
					// A failed reply shows errmsg only when it is present and non-empty; otherwise
					// nothing appears.
					if(!jo.isNull("errmsg") && !jo.getString("errmsg").equals("")) {
						AlertDialog alert = new AlertDialog(mContext, jo.getString("errmsg"), false);
						alert.show();
					}
				}
			}
			catch(Exception e) {
			}
		}
	};

	/*
	 * =============================================================================================
	 * 인증 성공 처리
	 * =============================================================================================
	 */
	// 인증 번호 확인 요청
	private void authSuccess(String num01, String num02, String num03, String authKey) {
		RetrofitModel model = new RetrofitModel(mContext, true);
		model.addParam("mem_no", "" + _memNo);
		model.addParam("mobile_no", num01 + "-" + num02 + "-" + num03);
		// The device id is sent as str_key together with the number and the code.
		model.addParam("str_key", Functions.getWidevineId(mContext));
		model.addParam("auth_key", authKey);
		model.setResultHandler(httpOkHandler);
		model.callBackHttp("protect.yn_auth.v2");
	}

	private Handler httpOkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject jo = (JSONObject) msg.obj;
				if(jo.getBoolean("result")) {
					// policy_key ends here, marking AuthMember successful before the dismissal so
					// that AuthMember's dismiss listener reports onPass.
					if(_type.equals(AuthMember.TYPE_POLICY_KEY)) {
						AuthMember.getInstance().setAuthSuccess();
						AuthPhoneDialog.this.dismiss();
					}
					else {
						// Other types continue to a password change. This dialog closes when that
						// one does, and AuthMember reports onPass only if setAuthSuccess was
						// called by then.
						AuthChangePasswordDialog pop = new AuthChangePasswordDialog(mContext, _type, _memNo);
						pop.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								AuthPhoneDialog.this.dismiss();
							}
						});
						pop.show();
					}
				}
				else {
					if(!jo.isNull("errmsg") && !jo.getString("errmsg").equals("")) {
						AlertDialog alert = new AlertDialog(mContext, jo.getString("errmsg"), false);
						alert.show();
					}
				}
			}
			catch(Exception e) {
			}
		}
	};
}
