/*
 * Shows the authorization-signing protocol page in a WebView, with a loading dialog tied to page
 * start and finish and a retryable error view. When launched with integer "fromWhere" equal to 3,
 * an agree button appears. A tap sends a QuickAgentSignContract request built from the card
 * number, the phone and the logged-in user's name and certificate. The reply's BODY.OrderNo then
 * starts BankPayPassportActivity in its verification-code flow, passing card number, phone and
 * order number.
 */
package com.dallavan.hcn.pub.activity.bankaccout;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授权签约协议页面
 */
public class BankProtocolActivity extends BaseActivity{
	private TextView agree_to_go;
	/**
	 * Here "fromWhere" is read as an int defaulting to -1, while BankPayPassportActivity reads a
	 * String extra with the same key.
	 */
	private int fromWhere;
	private WebView wv_protocol;
	private String phone,acc;
	private BankProtocolInfoTask bankProtocolInfoTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_protocol);
		fromWhere= getIntent().getIntExtra("fromWhere",-1);
		phone=getIntent().getStringExtra("phone");
		acc=getIntent().getStringExtra("Acc");
		findView();
		initData();
	}
	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("授权签约");
		actionBar.setBackAction(new BsoftActionBar.Action() {
			@Override
			public void performAction(View view) {
				back();
			}

			@Override
			public int getDrawable() {
				return R.drawable.btn_back;
			}
		});
		agree_to_go=(TextView)findViewById(R.id.agree_to_go);
		wv_protocol=(WebView)findViewById(R.id.wv_protocol);
		// Only the value 3 makes the button visible; otherwise its visibility comes from the
		// layout, and the click handler repeats the check.
		if(fromWhere==3){
			agree_to_go.setVisibility(View.VISIBLE);
		}
		agree_to_go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(fromWhere==3){
					bankProtocolInfoTask=new BankProtocolInfoTask();
					bankProtocolInfoTask.execute();
				}
			}
		});
	}
	private void initData() {
		Log.i("hcn","https://app.portal.example/hcn-web/protocol.html");
		wv_protocol.loadUrl("https://app.portal.example/hcn-web/protocol.html");
		wv_protocol.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showLoadingDialog();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				closeLoadingDialog();
			}

			@Override
			public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
				// The retry callback hides the load view and reloads the same WebView.
				showEmptyView("加载错误", R.drawable.bad, false, new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						hideLoadView();
						view.reload();
						return false;
					}
				});
			}
		});
	}

	/**
	 * 提交签约信息并获取订单号
	 */
	private class BankProtocolInfoTask extends AsyncTask<Void,Void, ResultModel<String>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected ResultModel<String> doInBackground(Void... params) {
			List<Object> requstSession = new ArrayList<Object>();

			Map<String, String> map = new HashMap<>();
			// Date and time are formatted separately from two Date instances. Time uses the 24-hour
			// clock ("HH"), so 13:05 and 01:05 produce different OrderTime values.
			map.put("OrderDate", DateUtil.dateFormate(new Date(),"yyyy/MM/dd"));
			map.put("OrderTime", DateUtil.dateFormate(new Date(),"HH:mm:ss"));
			// OrderNo and AgentSignNo are sent as empty strings; the order number used afterwards
			// comes from the reply's BODY.
			map.put("OrderNo", "");
			map.put("PaymentLinkType", "2");
			map.put("MerCustomNo", AppApplication.loginUserVo.userId);
			map.put("AgentSignNo", "");
			map.put("CardNo", acc);
			map.put("CardType","1");
			map.put("MobileNo",phone);
			map.put("InvaidDate","");
			map.put("IsSign","Sign");
			map.put("AccName",AppApplication.userInfoVo.personName);
			map.put("CertificateNo",AppApplication.userInfoVo.certificate.certificateNo);
			map.put("CertificateType",AppApplication.userInfoVo.certificate.certificateType);
			map.put("CardDueDate","");
			map.put("CVV2","");

			requstSession.add(map);

			return HttpApi.parserData(String.class, "*.jsonRequest", "hcn.payTradeSynService", "QuickAgentSignContract", requstSession);
		}

		@Override
		protected void onPostExecute(ResultModel<String> resultModel) {
			// The dialog is closed first so that every failure branch below leaves it dismissed.
			super.onPostExecute(resultModel);
			closeLoadingDialog();
			if (resultModel == null) {
				Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			if (resultModel.statue != 1) {
				Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			if (resultModel.data == null) {
				Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				// The data is parsed as JSON whose HEAD and BODY are read as strings and parsed
				// again; a missing key throws JSONException, which shows "加载失败".
				JSONObject jObj = new JSONObject(resultModel.data);
				String HEAD = jObj.getString("HEAD");
				JSONObject HEAD_obj = new JSONObject(HEAD);
				String BODY = jObj.getString("BODY");
				JSONObject BODY_obj = new JSONObject(BODY);
				String orderNo = BODY_obj.getString("OrderNo");
				// An empty OrderNo means no signing order, so HEAD.retMsg is shown instead of
				// moving on.
				if(TextUtils.isEmpty(orderNo)){
					String retMsg = HEAD_obj.getString("retMsg");
					Toast.makeText(baseContext, retMsg, Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent=new Intent(baseContext,BankPayPassportActivity.class);
				// The string "BankProtocolActivity" is the value that switches
				// BankPayPassportActivity into its verification-code flow and starts its
				// countdown.
				intent.putExtra("fromWhere","BankProtocolActivity");
				intent.putExtra("Acc",acc);
				intent.putExtra("orderNo",orderNo);
				intent.putExtra("phone",phone);
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
