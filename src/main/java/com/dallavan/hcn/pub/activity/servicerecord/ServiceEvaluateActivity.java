/*
 * Collects a text evaluation for one service execution and submits it. The execution id comes from
 * the launching intent, and the submit button rejects empty input. SubmitTask then posts the id
 * and the text to the service-execution service while a loading dialog shows. On success the
 * caller gets RESULT_OK and the screen closes; on failure the result's toast appears and the text
 * stays for another try.
 */
package com.dallavan.hcn.pub.activity.servicerecord;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务评价：对一次服务执行（"Key2" 为执行编号）写评价，提交成功后返回 RESULT_OK
 */
public class ServiceEvaluateActivity extends BaseActivity {
	EditText et_content;
	String exeId;
	SubmitTask submitTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_evaluate);
		// May be null if the caller omitted the extra; it is sent to the server as it stands.
		exeId = getIntent().getStringExtra("Key2");
		findView();
	}

	@Override
	public void findView() {
		addActionBar("服务评价");
		et_content = (EditText) findViewById(R.id.et_content);
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtil.isEmpty(et_content.getText().toString())) {
					showToast("请输入评价内容");
					return;
				}
				submitTask = new SubmitTask();
				submitTask.execute();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskUtil.cancelTask(submitTask);
	}

	class SubmitTask extends AsyncTask<Void, Void, ResultModel<NullModel>> {
		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}

		@Override
		protected ResultModel<NullModel> doInBackground(Void... params) {
			List<Object> pars = new ArrayList<>();
			Map<String, String> map = new HashMap<>();
			map.put("exeId", exeId);
			map.put("evaluateContent", et_content.getText().toString());
			pars.add(map);
			return HttpApi2.parserData(NullModel.class, "*.jsonRequest",
					"pcn.serviceExecService", "saveExeEvaluate", pars);
		}

		@Override
		protected void onPostExecute(ResultModel<NullModel> result) {
			// The dialog is closed before either branch, so it never stays up after a reply.
			closeLoadingDialog();
			// Only statue 1 counts as success.
			if (result.statue == 1) {
				setResult(RESULT_OK);
				finish();
			} else {
				result.showToast(baseContext);
			}
		}
	}
}
