/*
 * Shows a function introduction text fetched from the server in one text view. onCreate sets up
 * the action bar, looks up the text view, then starts FunctionExplainTask, which shows a loading
 * dialog, requests the text in the background and either fills the view or shows a toast.
 */
package com.dallavan.hcn.pub.activity.my.set;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能介绍界面
 */
public class FunctionActivity extends BaseActivity {

	private TextView tv_textview; // 功能说明文本
	private FunctionExplainTask functionExplainTask; // 获取功能说明文本内容的异步任务

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explain);
		findView();
		// initID must run before initData so tv_textview is set when the task result arrives.
		initID();
		initData();
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("功能介绍");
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
	}

	private void initID() {
		tv_textview = (TextView) findViewById(R.id.tv_textview);
	}

	private void initData() {
		functionExplainTask = new FunctionExplainTask();
		functionExplainTask.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hands the task to AsyncTaskUtil.cancelTask once the screen is destroyed.
		AsyncTaskUtil.cancelTask(functionExplainTask);
	}

	// 获取功能介绍文本内容
	class FunctionExplainTask extends AsyncTask<Void, Void, ResultModel<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected ResultModel<String> doInBackground(Void... params) {
			List<Object> list = new ArrayList<>();
			list.add("hcn.zhongshan.patient_android");
			// Same request shape as the company description, but calls
			// getProductTenantByTenantPCode.
			return HttpApi.parserData(String.class, "*.jsonRequest", "hcn.tenantProductsService", "getProductTenantByTenantPCode", list);
		}

		@Override
		protected void onPostExecute(ResultModel<String> result) {
			super.onPostExecute(result);
			closeLoadingDialog();
			// Status 1 with non-null data fills the text; any other result only shows a short
			// toast.
			if (result.statue == 1 && result.data != null) {
				tv_textview.setText(result.data);
			} else {
				Toast.makeText(FunctionActivity.this, "暂无功能介绍说明", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
