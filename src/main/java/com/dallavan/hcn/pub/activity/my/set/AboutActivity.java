/*
 * Shows the app name, the installed version name and a company introduction fetched from the
 * server, and opens the welcome guide, the function introduction or the update notes when their
 * rows are tapped. onCreate binds views in findView before initData fills them and starts
 * FunctionExplainTask, whose result is written into the company introduction text in
 * onPostExecute.
 */
package com.dallavan.hcn.pub.activity.my.set;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AppInfoUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.guide.GuideActivity;
import com.dallavan.hcn.pub.api.HttpApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_app_name, tv_app_version; // 应用程序名称和版本
	private LinearLayout ll_welcome, ll_funtion, ll_explain;// 欢迎界面,功能介绍,更新说明布局
	private FunctionExplainTask functionExplainTask;
	private TextView tv_company_intro;// 公司介绍

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		findView();
		// Must follow findView, since it writes to the text views found there.
		initData();
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("关于我们");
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
		tv_app_name = (TextView) findViewById(R.id.tv_app_name);
		tv_app_version = (TextView) findViewById(R.id.tv_app_version);
		ll_welcome = (LinearLayout) findViewById(R.id.ll_welcome);
		ll_funtion = (LinearLayout) findViewById(R.id.ll_function);
		ll_explain = (LinearLayout) findViewById(R.id.ll_explain);
		tv_company_intro = (TextView) findViewById(R.id.tv_company_intro);
		ll_welcome.setOnClickListener(this);
		ll_funtion.setOnClickListener(this);
		ll_explain.setOnClickListener(this);
	}

	private void initData() {
		tv_app_name.setText("健康武汉");
		// The version name is read from the installed package and prefixed with V.
		tv_app_version.setText("V"
				+ AppInfoUtil.getVersionName(baseContext));
		functionExplainTask = new FunctionExplainTask();
		functionExplainTask.execute();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_welcome:
			intent = new Intent(baseContext, GuideActivity.class);
			intent.putExtra("flag", 2);
			startActivity(intent);
			break;
		case R.id.ll_function:
			intent = new Intent(this, FunctionActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_explain:
			intent = new Intent(this, UpdateExplainActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 获取公司介绍文本内容
	class FunctionExplainTask extends AsyncTask<Void, Void, ResultModel<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog opened here is closed in onPostExecute whatever the result.
			showLoadingDialog();
		}

		@Override
		protected ResultModel<String> doInBackground(Void... params) {
			List<Object> list = new ArrayList<>();
			list.add("hcn.zhongshan.patient_android");
			// Sends one string argument to companyDescription on hcn.tenantProductsService and
			// parses the reply as a String.
			return HttpApi.parserData(String.class, "*.jsonRequest", "hcn.tenantProductsService", "companyDescription", list);
		}

		@Override
		protected void onPostExecute(ResultModel<String> result) {
			super.onPostExecute(result);
			closeLoadingDialog();
			// On a status other than 1 or null data the introduction text is left unchanged and no
			// message is shown.
			if (result.statue == 1 && result.data != null) {
				tv_company_intro.setText(result.data);
			}
		}
	}

}
