/*
 * Lists the execution records of one signed service. The ServiceRecordItemBean from "Key1"
 * supplies the title and the signServiceId. GetDataTask queries pcn.serviceExecService
 * queryExeListBySignServiceId and hands the list to ServiceRecordDetailAdapter, with evaluation
 * shown. A returning result with request code 111 and RESULT_OK runs the query again.
 */
package com.dallavan.hcn.pub.activity.my.servicerecord;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.model.servicerecord.ServiceRecordExeList;
import com.dallavan.hcn.pub.model.servicerecord.ServiceRecordItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务记录详情：一个服务项（"Key1"）的各次执行记录，未评价的可去评价
 */
public class ServiceDetailActivity extends BaseActivity {
	ServiceRecordItemBean bean;
	ServiceRecordDetailAdapter adapter;
	GetDataTask getDataTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_detail);
		// The bean must be present: findView reads serviceName from it, and the task reads
		// signServiceId.
		bean = (ServiceRecordItemBean) getIntent().getSerializableExtra("Key1");
		// findView has to run before the task starts, because onPostExecute writes into the
		// adapter that findView creates.
		findView();
		getDataTask = new GetDataTask();
		getDataTask.execute();
	}

	@Override
	public void findView() {
		addActionBar(bean.serviceName);
		ListView listView = (ListView) findViewById(R.id.list);
		adapter = new ServiceRecordDetailAdapter(this);
		adapter.setShowEvaluate(true);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 评价后重新取记录
		if (requestCode == 111 && resultCode == RESULT_OK) {
			getDataTask = new GetDataTask();
			getDataTask.execute();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskUtil.cancelTask(getDataTask);
	}

	class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<ServiceRecordExeList>>> {
		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}

		@Override
		protected ResultModel<ArrayList<ServiceRecordExeList>> doInBackground(Void... params) {
			List<Object> pars = new ArrayList<>();
			pars.add(bean.signServiceId);
			return HttpApi2.parserArray(ServiceRecordExeList.class, "*.jsonRequest",
					"pcn.serviceExecService", "queryExeListBySignServiceId", pars);
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<ServiceRecordExeList>> result) {
			closeLoadingDialog();
			// A failed call or a null list leaves the previous rows on screen and shows the
			// server's message.
			if (result.statue == 1 && result.list != null) {
				adapter.setData(result.list);
				adapter.notifyDataSetChanged();
			} else {
				result.showToast(baseContext);
			}
		}
	}
}
