package tordalix.app.libs.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import tordalix.app.libs.model.RetrofitModel;

import org.json.JSONObject;

/**
 * 온라인 결제(계좌이체)를 위해 사전 정보를 입력받는 Activity
 * Activity를 상속하여 추가해야 함.
 * ActivityManifest.xml에 등록해야 함.
 */
public abstract class HandaPaymentByBankActivity extends Activity
{
	private String strUserNo = null;
	String strFromMethod = null;
	String strItemCodeOtp = null;
	String strItemNo = null;
	
	/**
	 * 결제가 성공적으로 이루어졌을 때 호출되는 추상 함수.
	 * @param item_no 상품번호
	 */
	public abstract void onSuccessPayment(String item_no);
	/**
	 * 결제에 실패했을 때 호출되는 추상 함수.
	 */
	public abstract void onFailedPayment();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);

	    Intent intent = getIntent();
	    
	    strUserNo = intent.getExtras().getString("mem_no");
		
		if (strUserNo == null || strUserNo.length() == 0)
		{
			finish();
			return;
		}
		
		strItemNo = intent.getExtras().getString("item_no");
		
		if ( (strItemNo == null || strItemNo.toString().length() == 0) )
		{
			finish();
			return;
		}

	    if ( intent.hasExtra("item_code_opt") ) strItemCodeOtp = intent.getExtras().getString("item_code_opt");
	    if ( intent.hasExtra("from_method")   ) strFromMethod = intent.getExtras().getString("from_method");
	}
	
	/**
	 * 입력받은 온라인 결제를 위한 정보를 전송하는 함수. 입력화면은 별도로 화면구성하면 됨.
	 * @param bank_name 은행명
	 * @param bank_mobile1 폰번호 첫번째 구역
	 * @param bank_mobile2 폰번호 두번째 구역
	 * @param bank_mobile3 폰번호 세번째 구역
	 */
	protected void sendInfoForRequest(String bank_name, String bank_mobile1, String bank_mobile2, String bank_mobile3)
	{
		RetrofitModel req = new RetrofitModel(HandaPaymentByBankActivity.this);
	    req.addParam("mem_no", strUserNo);
	    req.addParam("item_no", strItemNo);
	    if ( strItemCodeOtp != null ) req.addParam("item_code_opt", strItemCodeOtp);
	    req.addParam("bank_name", bank_name);
        req.addParam("bank_mobile1", bank_mobile1);
        req.addParam("bank_mobile2", bank_mobile2);
        req.addParam("bank_mobile3", bank_mobile3);
        if ( strFromMethod != null ) req.addParam("from_method", strFromMethod);
        req.setResultHandler(httpResultHandler);
        req.callBackHttp("pay.bank.post");	
	}
	
	/**
	 * 입력된 정보를 전송한 후 값을 받아서 결제가 성공했는지 여부를 전달.
	 * 전달받은 값이 true일 경우 {@link #onSuccessPayment}를 호출하고 false일 경우 {@link #onFailedPayment}를 호출함.
	 */
	Handler httpResultHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			JSONObject m = (JSONObject)msg.obj;

			try {
				if ( m.getBoolean("result") )
				{
					onSuccessPayment(strItemNo);
				}
				else
				{
					onFailedPayment();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
