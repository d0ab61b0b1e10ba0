/*
 * Lists signed service packages for each family member. onCreate reads a preferred member's mpiId
 * from "Key1" and starts GetFamilyInfoTask, which keeps only members whose status is "2".
 * sortFamily then moves the member matching mpiId to the front, and initHead draws one header
 * entry per kept member. GetPackageInfoTask loads the chosen member's packages into listData,
 * which the inline adapter shows. index marks the highlighted header entry; it starts at 0, the
 * member moved to the front. Tapping a package row opens ServiceHistoryListActivity with that
 * package.
 */
package com.dallavan.hcn.pub.activity.my.servicerecord;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.ylibs.core.bridge.IntentHelper;
import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.model.FamilymenberVo;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.model.servicerecord.ServicePackageBean;
import com.dallavan.hcn.pub.util.BitmapUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**我的服务记录
 */
public class ServiceListActivity extends BaseActivity {
	String mpiId;
	BaseAdapter baseAdapter;
	ListView listView;
	LinearLayout llHead;
	LinearLayout llAll;
	List<ServicePackageBean> listData;
	ArrayList<FamilymenberVo> familymenberVos;
	/**
	 * Position in familymenberVos of the highlighted header entry; initHead reads it, and header
	 * clicks change it.
	 */
	int index = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aaa_activity_service_record);
		mpiId = getIntent().getStringExtra("Key1");
		initUI();
		// The loading view stays until the family query keeps at least one member; every other
		// outcome replaces it with the empty view.
		showLoadView();
		getFamilyInfoTask = new GetFamilyInfoTask();
		getFamilyInfoTask.execute();
	}

	@Override
	public void findView() {

	}

	private void initUI(){
		addActionBar("服务记录");
		llHead = (LinearLayout) findViewById(R.id.ll_head);
		llAll = (LinearLayout) findViewById(R.id.lin_all);
		listData = new ArrayList<>();
		listView = (ListView) findViewById(R.id.list);
		// The adapter reads the listData field on every call, so GetPackageInfoTask must notify
		// after it clears or reassigns that field.
		baseAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return listData.size();
			}

			@Override
			public Object getItem(int position) {
				return listData.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view;
				ViewHolder holder;

				if (convertView == null){
					holder = new ViewHolder();
					view = LayoutInflater.from(ServiceListActivity.this).inflate(R.layout.adapter_service_package, null);
					holder.tvName = (TextView) view.findViewById(R.id.name);
					holder.line1 = view.findViewById(R.id.line1);
					holder.line2 = view.findViewById(R.id.line2);
					view.setTag(holder);
				}else{
					view = convertView;
					holder = (ViewHolder) view.getTag();
				}
				final ServicePackageBean bean = listData.get(position);
				holder.tvName.setText(bean.spPackName);
				// A row is drawn dark when its end date is on or after currentDate and finished is
				// "n", and grey otherwise. If either date is empty or fails to parse, no color is
				// set.
				if(!StringUtil.isEmpty(bean.currentDate) && !StringUtil.isEmpty(bean.endDate)) {
					try {
						// Only the leading yyyy-MM-dd part matters, since
						// SimpleDateFormat.parse(String) stops reading after the pattern and
						// ignores trailing text.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Date d1 = sdf.parse(bean.currentDate);
						Date d2 = sdf.parse(bean.endDate);
						if ((d2.after(d1) || d2.equals(d1)) && bean.finished.equals("n")) {
							holder.tvName.setTextColor(Color.parseColor("#323232"));
						} else {
							holder.tvName.setTextColor(Color.parseColor("#999999"));
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// line1 is shown on the last row only and line2 on every other row, so the bottom
				// row ends differently from the rest.
				if (position == listData.size()-1){
					holder.line1.setVisibility(View.VISIBLE);
					holder.line2.setVisibility(View.GONE);
				}else{
					holder.line1.setVisibility(View.GONE);
					holder.line2.setVisibility(View.VISIBLE);
				}

				// A new listener is attached on each bind, so a reused view always opens the bean
				// of its current position.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						// ServiceHistoryListActivity reads this package back from the same "Key1"
						// extra.
						bundle.putSerializable("Key1",bean);
						IntentHelper.openClass(mContext,ServiceHistoryListActivity.class,bundle);
					}
				});



				return view;
			}
			class ViewHolder{
				TextView tvName;
				View line1;
				View line2;

			}
		};
		listView.setAdapter(baseAdapter);
	}
	GetFamilyInfoTask getFamilyInfoTask;
	private class GetFamilyInfoTask extends AsyncTask<Void, Void, ResultModel<ArrayList<FamilymenberVo>>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ResultModel<ArrayList<FamilymenberVo>> doInBackground(Void... params) {
			List<Object> pars = new ArrayList<Object>();
			// The request sends a fixed first parameter followed by the logged-in user's id.
			pars.add("hcn.zhongshan");
			pars.add(loginUserVo.userId);
			return HttpApi2.parserArray(FamilymenberVo.class, "*.jsonRequest", "pcn.residentSignService", "queryFamily", pars);
		}


		@Override
		protected void onPostExecute(ResultModel<ArrayList<FamilymenberVo>> result) {
			super.onPostExecute(result);
			// A failed or null result shows a failure toast, and an empty list shows a no-family
			// toast. A list with no member of status "2" hides the content area. All three
			// outcomes end in the empty view.
			if(result.statue == 1 && result.list != null){
				if(result.list.size() > 0){
					familymenberVos = new ArrayList<>();
					for (FamilymenberVo vo : result.list){
						if (vo.getStatus() != null && vo.getStatus().equals("2")){
							familymenberVos.add(vo);
						}
					}
					// Only status "2" members count here, e.g. results with statuses "1", "2", "2"
					// leave two members and continue to sortFamily.
					if(familymenberVos.size() > 0){
						hideLoadView();
						sortFamily();
					}else{
						llAll.setVisibility(View.GONE);
						showEmptyView("暂无服务记录", R.drawable.icon_no_data);
					}
				}else {
					Toast.makeText(baseContext, "没有家人信息", Toast.LENGTH_SHORT).show();
					showEmptyView("暂无服务记录", R.drawable.icon_no_data);
				}
			}else{
				Toast.makeText(baseContext, "查询家人信息失败", Toast.LENGTH_SHORT).show();
				showEmptyView("暂无服务记录", R.drawable.icon_no_data);
			}
		}
	}

	/**
	 * Both task fields are passed even though the package task is never created when no family
	 * member was kept.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskUtil.cancelTask(getFamilyInfoTask);
		AsyncTaskUtil.cancelTask(getPackageInfoTask);
	}

	/**
	 * Runs only after familymenberVos has at least one member, so the get(0) below always finds an
	 * element. The member matching mpiId, if any, becomes that element.
	 */
	public void sortFamily() {
		//进入该页面的时候需要显示的用户是哪一个
		FamilymenberVo defaultFamily = null;
		for (FamilymenberVo familyMenberVo : familymenberVos) {
			if (familyMenberVo.getMpiId().equals(mpiId)) {
				defaultFamily = familyMenberVo;
				break;
			}
		}
		if (defaultFamily != null) {
			//把这个人从列表中原来的位置移除
			familymenberVos.remove(defaultFamily);
			//重新添加到第一个位置
			familymenberVos.add(0,defaultFamily);
		}
		initHead();
		getPackageInfoTask = new GetPackageInfoTask();
		// Loads packages for entry 0, which is the highlighted entry because index is still at its
		// starting value 0 here.
		getPackageInfoTask.execute(familymenberVos.get(0).getMpiId());
	}

	private void initHead() {
		// The header is rebuilt from scratch on each selection change, because selected and
		// unselected entries use different layouts.
		llHead.removeAllViews();
		for (int i = 0; i < familymenberVos.size(); i++) {
			View v = null;
			TextView tvName = null;
			if (i == index) {
				v = View.inflate(baseContext, R.layout.aaa_item_mydoctor_head, null);
				tvName = (TextView) v.findViewById(R.id.tv_name);
				tvName.setTextColor(getResources().getColor(R.color.green20));
			} else {
				v = View.inflate(baseContext, R.layout.aaa_item_mydoctor_head_little, null);
				tvName = (TextView) v.findViewById(R.id.tv_name);
				tvName.setTextColor(getResources().getColor(R.color.gray_text));
			}

			RelativeLayout llMain = (RelativeLayout) v.findViewById(R.id.ll_main);
			RoundImageView rivHead = (RoundImageView) v.findViewById(R.id.riv_head);

			// The entry whose id number equals the logged-in user's certificate number is labelled
			// "我" instead of the member's name.
			if (AppApplication.userInfoVo.certificate.certificateNo.equals(familymenberVos.get(i).getIdOrNo())) {
				tvName.setText("我");
			} else {
				tvName.setText(familymenberVos.get(i).getPersonName());
			}

			// The avatar is fetched from a fixed file-server prefix plus the member's avatar
			// value, with avatar_none as the placeholder.
			BitmapUtil.showNetWorkImage(baseContext, rivHead, "http://files.example/web/upload/" + familymenberVos.get(i).getAvatar(), R.drawable.avatar_none);

			// The tag and innerI both hold i. The tag is compared with index, and innerI picks the
			// member whose packages to load.
			v.setTag(i);
			final int innerI = i;
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index_ = (int) v.getTag();
					// Tapping the entry that is already highlighted does nothing, so no repeated
					// request is sent.
					if (index != index_) {
						index = index_;
						initHead();
						getPackageInfoTask = new GetPackageInfoTask();
						getPackageInfoTask.execute(familymenberVos.get(innerI).getMpiId());
					}
				}
			});
			llHead.addView(v);
		}
	}
	GetPackageInfoTask getPackageInfoTask;
	private class GetPackageInfoTask extends AsyncTask<String, Void, ResultModel<ArrayList<ServicePackageBean>>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ResultModel<ArrayList<ServicePackageBean>> doInBackground(String... params) {
			List<Object> pars = new ArrayList<Object>();
			// The only parameter is the mpiId passed to execute by sortFamily or a header click.
			pars.add(params[0]);
			return HttpApi2.parserArray(ServicePackageBean.class, "*.jsonRequest", "pcn.pcnSignPackService", "queryPcnSignPack", pars);
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<ServicePackageBean>> result) {
			super.onPostExecute(result);
			// The list is emptied and redrawn before the result is checked, so the previous
			// member's packages are gone from the screen after a switch.
			listData.clear();
			baseAdapter.notifyDataSetChanged();
			if(result.statue == 1 && result.list != null){
				if(result.list.size() > 0){
					// The list is cleared first and replaced when the result is non-empty; on an
					// empty or failed result the list stays empty and a toast is shown.
					listData = result.list;
					baseAdapter.notifyDataSetChanged();
				}else {
					Toast.makeText(baseContext, "没有服务包", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(baseContext, "获取服务包失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
