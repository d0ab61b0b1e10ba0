/*
 * Shows the result of an elderly daily-living ability assessment. onCreate calls findView first,
 * which reads the assessment record passed as extra "Key1". Only then does it start
 * GetResultTaskTask, whose background step needs that record's bauId. The task shows a loading
 * dialog, asks the server for the result, and writes the returned text into tv_result or shows a
 * toast. onDestroy cancels the task.
 */
package com.dallavan.hcn.pub.activity.assessment.oldman;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.service.body.AssessmentOldHistoryVo;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.model.assessment.AssessmentResultBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 老年人生活能力评估
 *
 * @category 老年人生活能力评估
 */
public class OldManResultActivity extends com.dallavan.hcn.pub.activity.base.BaseActivity {

	private AssessmentOldHistoryVo assessmentOldHistoryVo;
	GetResultTaskTask getResultTask;

	private String bauId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_oldman_result);
		findView();
		getResultTask = new GetResultTaskTask();
		getResultTask.execute();
	}

	@Override
	public void findView() {
		addActionBar("老年人生活能力评估");
		assessmentOldHistoryVo = (AssessmentOldHistoryVo) getIntent().getExtras().get("Key1");
	}

	private class GetResultTaskTask extends
			AsyncTask<Void, Void, ResultModel<AssessmentResultBean>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// No dialog is shown if the activity is already finishing.
			if (!OldManResultActivity.this.isFinishing()) {
				showLoadingDialog();
			}
		}

		@Override
		protected ResultModel<AssessmentResultBean> doInBackground(
				Void... params) {
			List<Object> list = new ArrayList<>();
			HashMap<String, Object> hashMap = new HashMap<>();
			// The request body is a list holding one map, which carries the bauId of the record
			// from the starting intent.
			hashMap.put("bauId", assessmentOldHistoryVo.bauId);
			list.add(hashMap);
			return HttpApi2.parserData(AssessmentResultBean.class,
					"*.jsonRequest",
					"pcn.basAssessmentUserService",
					"getAssessmentResult", list);
		}

		@Override
		protected void onPostExecute(
				ResultModel<AssessmentResultBean> resultModel) {
			super.onPostExecute(resultModel);
			closeLoadingDialog();
			// The result is shown only when the status is 1 and data is non-null. Every other
			// reply gets the same no-result toast.
			if (resultModel.statue == 1 && resultModel.data != null) {
				setText(R.id.tv_result,resultModel.data.result);
			} else {
				Toast.makeText(baseContext, "没有评价结果", Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskUtil.cancelTask(getResultTask);
	}
}
