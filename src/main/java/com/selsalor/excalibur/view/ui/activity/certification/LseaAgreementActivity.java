/*
 * Shows agreement text fetched from the server as HTML. logicData starts a LSeaLocalDataTask on
 * the agreement URL, with a data parameter holding the code A001. Its listener shows a loading
 * dialog on start, then renders data.content on success or shows a toast on failure, closing the
 * dialog in both cases. The task is kept in a field so onDestroy can cancel it.
 */
package com.selsalor.excalibur.view.ui.activity.certification;

import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.selsalor.excalibur.R;
import com.selsalor.excalibur.controller.net.LSeaLocalDataTask;
import com.selsalor.excalibur.controller.net.LSeaNetListener;
import com.selsalor.excalibur.controller.net.LSeaNetUrl;
import com.selsalor.excalibur.utils.LSeaAsyncTaskUtils;
import com.selsalor.excalibur.utils.LSeaDataUtils;
import com.selsalor.excalibur.utils.LSeaToastUtils;
import com.selsalor.excalibur.view.ui.activity.LSeaActionBarActivity;
import com.selsalor.excalibur.view.ui.dialog.LSeaLoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LseaAgreementActivity extends LSeaActionBarActivity{

	/**协议的标识*/
	private String  A001 = "A001";
	/**
	 * Kept so onDestroy can cancel a request still running when the screen closes.
	 */
	private LSeaLocalDataTask task = null;
	/**
	 * Created lazily in onStart and then reused. The dismiss calls below assume that onStart has
	 * already run.
	 */
	private LSeaLoadingDialog dialog = null;
	
	private TextView tv_agreement;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LSeaAsyncTaskUtils.cancelTask(task);
	}
	
	@Override
	protected void loadViewLayout() {
		tv_title_center.setText("协议详情");
		setContentView(R.layout.activity_lsea_agreement);
	}
	
	@Override
	protected void findViews() {
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
	}
	
	@Override
	protected void addListener() {
		
		iv_title_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LseaAgreementActivity.this.finish();
			}
		});
		
	}
	@Override
	protected void logicData() {
		getAgreement();
	}
	
	private void getAgreement(){
		task = new LSeaLocalDataTask("get", new LSeaNetListener() {

			@Override
			public void onStart() {
				if (dialog == null) {
					dialog = new LSeaLoadingDialog(LseaAgreementActivity.this);
				}
				dialog.show();
			}

			@Override
			public void onSuccess(String localUrl, String data) {
				try {
					JSONObject object = new JSONObject(data);
					object = object.getJSONObject("data");
					// Expects a response shaped like {"data":{"content":"..."}}. A missing key
					// throws JSONException, which is only printed, and the text view then stays
					// unchanged.
					String content = object.getString("content");
				
					// The flags overload exists from API 24. Flag 0 selects legacy parsing,
					// matching the one-argument call used on older versions.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						tv_agreement.setText(Html.fromHtml(content,0));
					} else {
						tv_agreement.setText(Html.fromHtml(content));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the catch, so the dialog closes even when parsing fails.
				dialog.dismiss();
			}

			@Override
			public void onFailure(String localUrl, String error) {
				LSeaToastUtils.show(baseContext, "获取协议失败");
				dialog.dismiss();
			}
		});
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cd", A001);
		
		// The map is converted to JSON, percent-encoded with Uri.encode and appended as data after
		// the acl parameter that getAgreement already includes.
		task.execute(LSeaNetUrl.getInstance().getAgreement()+"&data="+Uri.encode(LSeaDataUtils.hashMapToJson((HashMap) map)), null);
	}

}
