/*
 * Lists update notes fetched from the server, keeping only entries whose version is not newer than
 * the installed app, and opens ExplainActivity with the tapped entry. UpdateExplainTask requests
 * the list, filters it with compareVersion against the installed version name and builds the
 * adapter from the filtered list. updateVoList stays null until that succeeds, and item clicks
 * read from it by position.
 */
package com.dallavan.hcn.pub.activity.my.set;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AppInfoUtil;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.adapter.my.set.UpdateExplainAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.update.UpdateVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 更新说明列表界面
 */
public class UpdateExplainActivity extends BaseActivity {

	private ListView lv_listview; // 更新说明列表
	private List<UpdateVo> updateVoList; // 更新说明列表数据集合
	private UpdateExplainAdapter updateExplainAdapter; // 更新说明列表适配器
	private UpdateExplainTask updateExplainTask; // 请求更新说明内容的异步任务

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_explain);
		findView();
		initID();
		initData();
		initListener();
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("更新说明");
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
		lv_listview = (ListView) findViewById(R.id.lv_listview);
	}

	private void initData() {
		updateExplainTask = new UpdateExplainTask();
		updateExplainTask.execute();
	}

	private void initListener() {
		lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(UpdateExplainActivity.this, ExplainActivity.class);
				// The entry is passed whole as a Serializable extra under "vo"; positions match
				// because the adapter is built from this same list.
				intent.putExtra("vo", (Serializable) updateVoList.get(position));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskUtil.cancelTask(updateExplainTask);
	}

	// 按点分段逐段比较版本号
	private static int compareVersion(String a, String b) {
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			long x = versionPart(pa, i);
			long y = versionPart(pb, i);
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private static long versionPart(String[] parts, int i) {
		if (i >= parts.length) {
			return 0;
		}
		// Keeps only the leading digits, at most 18, so parseLong cannot overflow a long; "3beta"
		// gives 3 and "rc1" gives 0.
		String digits = parts[i].replaceAll("^(\\d{0,18}).*$", "$1");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}

	// 请求更新说明内容的异步任务
	class UpdateExplainTask extends AsyncTask<Void, Void, ResultModel<List<UpdateVo>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected ResultModel<List<UpdateVo>> doInBackground(Void... params) {
			List<Object> list = new ArrayList<>();
			list.add("hcn.zhongshan.patient_android");
			// Asks findVersions on hcn.version with this one product argument and parses the reply
			// as a list of UpdateVo.
			return HttpApi.parserArray(UpdateVo.class, "*.jsonRequest", "hcn.version", "findVersions", list);
		}

		@Override
		protected void onPostExecute(ResultModel<List<UpdateVo>> result) {
			super.onPostExecute(result);
			closeLoadingDialog();
			// A failed call or an empty list shows a toast; a list emptied by the filter below
			// still gets an adapter and shows no rows.
			if (result.statue == 1 && result.list != null && result.list.size() > 0) {
				updateVoList = result.list;
				// 剔除高于当前版本的版本说明
				for(int i=0; i< updateVoList.size(); i++){
					// Version strings are compared part by part as numbers, for example "2.10"
					// against "2.9". With that pair, the 2.10 entry is dropped.
					if(compareVersion(updateVoList.get(i).version, AppInfoUtil.getVersionName(baseContext)) > 0){
						// Stepping i back after a removal makes the loop check index i again,
						// which now holds the next element; removing index 1 of three entries
						// moves the third to index 1, and it is still checked.
						updateVoList.remove(i);
						i--;
					}
				}

				updateExplainAdapter = new UpdateExplainAdapter(UpdateExplainActivity.this, updateVoList);
				lv_listview.setAdapter(updateExplainAdapter);
			} else {
				Toast.makeText(UpdateExplainActivity.this, "暂无更新说明", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
