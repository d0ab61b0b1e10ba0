/*
 * Lists the physical-check records of the selected patient and opens one in CheckProjectActivity
 * when tapped. A new GetDataTask is started on create, on pull-to-refresh, from the error view's
 * button, and after a new patient comes back from AppointChangePatientActivity. The task queries
 * the records by certificate number in the background, then hands the list to the adapter or shows
 * the empty or error view. familyVo is the shared state that decides whose records are loaded, and
 * the latest task is cancelled on destroy.
 */
package com.dallavan.hcn.pub.activity.OldPeopleCheck;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.EmptyLayout;
import com.app.tanklib.waterdroplistview.WaterDropListView;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.appoint.area.AppointChangePatientActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.PeopleCheckListVo;
import com.dallavan.hcn.pub.model.my.FamilyVo;
import com.dallavan.hcn.pub.util.CommonUtil;
import com.dallavan.hcn.pub.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class OldPeopleCheckRecodeListActivity extends BaseActivity implements WaterDropListView.IWaterDropListViewListener{

	ProgressBar emptyProgress;
	WaterDropListView waterDropListView;
	OldPeopleCheckRecodeListAdapter adapter;
	/**
	 * After a successful load this is the same list object the adapter displays, so clearing it
	 * also clears the adapter's rows.
	 */
	List<PeopleCheckListVo> listfirst;
	GetDataTask getDataTask;

	public LayoutInflater mLayoutInflater;
	boolean firstLoad = false;
	public FamilyVo familyVo;  //当前切换的就诊人  带过来

	private TextView mRightBtn;
	private int freedom_mode = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oldpeoplecheck_list);
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		familyVo = AppApplication.selectFamilyVo;//当前的就诊人，可以被切换
		findView();
		setClick();
		// With no network nothing is loaded here, so the list stays empty until a pull-to-refresh
		// starts a task.
		if (CommonUtil.isNetworkAvailable(this)) {
			getDataTask = new GetDataTask();
			getDataTask.execute();
		}
	}
	void setClick() {
		waterDropListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The clicked position is one ahead of the index into listfirst, so one is
				// subtracted before the record is passed on under the key "PeopleCheckListVo".
				PeopleCheckListVo vo=listfirst.get(i-1);
				Intent intent=new Intent(OldPeopleCheckRecodeListActivity.this,CheckProjectActivity.class);
				intent.putExtra("PeopleCheckListVo",vo);
				startActivity(intent);
			}
		});
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("老年人体检");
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
		actionBar.setRefreshTextView("切换就诊人", new BsoftActionBar.Action() {
			@Override
			public void performAction(View view) {
				Intent intent = new Intent(baseContext, AppointChangePatientActivity.class);
				intent.putExtra("vo", familyVo);
				// Request code 100 is the one onActivityResult checks before reading the returned
				// patient.
				startActivityForResult(intent, 100);
			}
			@Override
			public int getDrawable() {
				return 0;
			}
		});

		emptyProgress = (ProgressBar) findViewById(R.id.emptyProgress);
		adapter = new OldPeopleCheckRecodeListAdapter(this);
		waterDropListView = (WaterDropListView) findViewById(R.id.waterDropListView);
		waterDropListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		waterDropListView.setAdapter(adapter);
		waterDropListView.setWaterDropListViewListener(this);
		// Only pull-to-refresh is used, which is why onLoadMore does nothing.
		waterDropListView.setPullLoadEnable(false); // 加载更多

		mEmptyLayout = new EmptyLayout(baseContext, waterDropListView);
		mEmptyLayout.setEmptyViewRes(R.layout.my_view_empty);
		mEmptyLayout.setEmptyMessage("暂无体检记录", R.id.textViewMessage);
		mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
	}


	private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getDataTask = new GetDataTask();
			getDataTask.execute();
		}
	};


	@Override
	public void onRefresh() {
		getDataTask = new GetDataTask();
		getDataTask.execute();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode && requestCode == 100) {
			// The picker returns the new patient under "data", and the list is reloaded for that
			// patient straight away.
			familyVo = (FamilyVo) data.getSerializableExtra("data");
			getDataTask = new GetDataTask();
			getDataTask.execute();
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<PeopleCheckListVo>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingView();
		}

		@Override
		protected ResultModel<ArrayList<PeopleCheckListVo>> doInBackground(
				Void... params) {
			// Exactly one parameter, a certificate number, is sent: the switched patient's when
			// present and non-empty, otherwise the logged-in user's from
			// AppApplication.userInfoVo, with a message shown when a switched patient lacks one.
			ArrayList<Object> param = new ArrayList<>();
			if (familyVo != null) {
				if (familyVo.certificate != null) {
					if (!StringUtil.isEmpty(familyVo.certificate.certificateNo)) {
						param.add(familyVo.certificate.certificateNo);  //切换就诊人身份证号
					} else {
						//提醒  ，切换就诊人身份证号不存在
						ToastUtils.showMessage(mContext, "切换就诊人的证件信息不完善");
						//使用默认就诊人
						param.add(AppApplication.userInfoVo.certificate.certificateNo);
					}
				} else {
					//提醒  ，切换就诊人身份证号不存在
					ToastUtils.showMessage(mContext, "切换就诊人的证件信息不完善");
					//使用默认就诊人
					param.add(AppApplication.userInfoVo.certificate.certificateNo);
				}
			} else {
				//使用默认就诊人
				param.add(AppApplication.userInfoVo.certificate.certificateNo);
			}

			// Sends the number to queryPeopleHealthCheckList of hcn.payTradeSynService and parses
			// the response as a list of PeopleCheckListVo.
			return HttpApi
					.parserArray(PeopleCheckListVo.class, "*.jsonRequest",
							"hcn.payTradeSynService", "queryPeopleHealthCheckList",     //通过证件号查询体检记录
							param);
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<PeopleCheckListVo>> result) {
			super.onPostExecute(result);
			// A null result, or any status other than 1, shows the error view, whose button starts
			// a new task.
			if (result == null) {
				showErrorView();
			} else if (result.statue == 1) { //成功
				if (result.list == null || result.list.size() <= 0) { //空
					// listfirst is the adapter's own list from an earlier load, so clearing it and
					// notifying removes the old rows before the empty view appears.
					if (listfirst != null) {
						listfirst.clear();
						adapter.notifyDataSetChanged();
					}
					mEmptyLayout.showEmpty();
				} else {
					listfirst = new ArrayList<>();
					listfirst = result.list;
					// The adapter keeps this list object itself, so clicks and later clearing both
					// work through listfirst.
					adapter.addData(listfirst);
					firstLoad = true;
				}
			} else {
				showErrorView();
			}
			// Refresh is stopped on every outcome so the pull-to-refresh indicator does not stay
			// visible.
			waterDropListView.stopRefresh();
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the most recently started task is referenced here for cancelling.
		AsyncTaskUtil.cancelTask(getDataTask);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
