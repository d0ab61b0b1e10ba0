/*
 * Shows an inpatient's daily bill for one hospital and one day before today. On start it takes the
 * first locally stored hospital for service code "0111"; if there is none and the network is up, a
 * location fix triggers PMSelectHospitalTask, which takes the first nearby hospital instead. Once
 * a hospital is set, refresh starts GetDataTask, whose first returned bill goes to setData, which
 * fills the header views and replaces the mDailyListVo that CostAdapter reads. Date arrows, the
 * date picker, the hospital and patient pickers and a hospital-change broadcast each update state
 * and then call refresh.
 */
package com.dallavan.hcn.pub.activity.app.recharge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.xlibs.utils.StringUtils;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dalroro.android.common.utils.ViewHolder;
import com.dallavan.hcn.pub.activity.app.appoint.area.AppointChangePatientActivity;
import com.dallavan.hcn.pub.activity.app.payment.PMSelectHospitalActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.app.payment.PMSelectHospitalVo;
import com.dallavan.hcn.pub.model.my.FamilyVo;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.dallavan.hcn.pub.util.CommonUtil;
import com.dallavan.hcn.pub.util.DateUtil;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.dallavan.hcn.pub.util.ToastSingle;
import com.dallavan.hcn.pub.view.pickerview.TimePickerView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 在院缴费-住院日账单
 */
public class DailyListActivity extends BaseActivity
		implements OnClickListener, BDLocationListener {
	private ImageView iv_back;
	private ImageView iv_refresh;
	private RelativeLayout rl_hospital_name;
	private TextView tv_hospital_name;
	private ImageView iv_hospital_more;
	private ImageView iv_hospital_loc;

	private TextView mPatientTv;
	private TextView mInNumTv;
	private TextView mBedNumTv;
	private TextView mDeptTv;
	private TextView mInDateTv;
	private TextView mPrepayTv;
	private TextView mTotalCostTv;
	private TextView mCreditTv;
	private ImageView mDateMinusIv;
	private ImageView mDatePlusTv;
	private TextView mCostDateTv;  //查询账单时间
	private TextView mDailyCostTv;  //本日合计
	private ExpandableListView mExpandableListView;
	private CostAdapter mCostAdapter;

	/**
	 * Shared with CostAdapter, which reads it on every call, and replaced as a whole by setData;
	 * it starts as an empty bill until the first load.
	 */
	private DailyListVo mDailyListVo = new DailyListVo();
	/**
	 * Bill day as "yyyy-MM-dd", sent as endDay; it starts at yesterday and the arrows and picker
	 * keep it before today.
	 */
	private String mDate;
	private TimePickerView mDatePickerView;

	private PMSelectHospitalVo pmSelectHospitalVo;
	public static final String defaultHos="defaultPayHos";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_list);

		// findView must run first: initData may set the hospital name and call refresh, which
		// needs the views and the mDate that findView sets.
		findView();
		initData();
        setClick();

		mDateMinusIv.setClickable(true);
		// The forward arrow starts disabled because mDate starts at yesterday, the latest day that
		// can be shown.
		mDatePlusTv.setClickable(false);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dallavan.hospital.hosp");
		// Unregistered in onDestroy.
		registerReceiver(mBroadcastReceiver, intentFilter);
    }
	/**
	 * 监听医院发生改变的广播接收者
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Reloads with the hospital already held; the intent's extras are not read.
			if ("com.dallavan.hospital.hosp".equals(intent.getAction())) {
				refresh();
			}
		}
	};
	/**
	 * Precondition: a hospital must be chosen, else only a toast. Each call starts a new task, and
	 * only the newest is kept for cancelling in onDestroy.
	 */
	private void refresh(){
		if (pmSelectHospitalVo == null) {
			ToastSingle.showToast(DailyListActivity.this,getResources().getString(R.string.hosp_unselected_toast));
			return;
		}
		mGetDataTask = new GetDataTask();
		mGetDataTask.execute();
	}
    /**
     * Snapshots taken in initData; familyVo is replaced by the patient picker result, and
     * GetDataTask prefers its mpiId over the user's.
     */
    FamilyVo familyVo;
    UserInfoVo userInfoVo;
    private void initData() {
         // "0111" is the service code also sent to the hospital picker and to the location query.
         List<PMSelectHospitalVo> list = LocalDataUtil.getInstance().getHasVisitHospital("0111");
         if(!StringUtils.isEmpty(list)) {
             pmSelectHospitalVo = list.get(0);
         }

        // With no stored hospital and no network nothing is loaded; the name stays blank and
        // refresh only toasts until a hospital is picked.
        if(pmSelectHospitalVo==null){
            if(CommonUtil.isNetworkAvailable(baseContext)){
                // This dialog is closed in PMSelectHospitalTask.onPostExecute once the
                // location-based query returns.
                showLoadingDialog();
                initLocation();
                mLocClient.registerLocationListener(this);
                mLocClient.start();
            }
        }else {
			tv_hospital_name.setText(pmSelectHospitalVo.fullName);
			refresh();
		}
        userInfoVo = AppApplication.userInfoVo;
        familyVo = AppApplication.selectFamilyVo;
    }


	protected void setClick() {
        mDateMinusIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pmSelectHospitalVo==null){
					ToastSingle.showToast(DailyListActivity.this,getResources().getString(R.string.hosp_unselected_toast));
					return;
				}
				// No lower bound on the date; after stepping back the day is at most two days ago,
				// so the forward arrow is always re-enabled.
				mDate = DateUtil.getLastDay(mDate);
				mCostDateTv.setText(mDate);
				mDatePlusTv.setClickable(true);
				mDatePlusTv.setImageResource(R.drawable.arrow_round_right_green);
				refresh();
			}
		});
		mDatePlusTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pmSelectHospitalVo==null){
					ToastSingle.showToast(DailyListActivity.this,getResources().getString(R.string.hosp_unselected_toast));
					return;
				}
				mDate = DateUtil.getNextDay(mDate);
				mCostDateTv.setText(mDate);
				// For example, from two days back one step forward reaches yesterday, which
				// disables the arrow again.
				if (DateUtil.isYesterday(mDate)){
					mDatePlusTv.setClickable(false);
					mDatePlusTv.setImageResource(R.drawable.arrow_round_right_gray);
				}
				refresh();
			}
		});
		mCostDateTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDatePickerView == null) {
					initDatePicker();
				}
				// The picker opens on the day currently shown.
				mDatePickerView.setTime(DateUtil.getDateTime("yyyy-MM-dd", mDate));
				mDatePickerView.show();
			}
		});
        // Replaces the listener set on iv_back in findView, so back finishes directly instead of
        // going through onClick's back().
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void findView() {
		rl_hospital_name = (RelativeLayout) findViewById(R.id.rl_hospital_name);
		rl_hospital_name.setOnClickListener(this);
		tv_hospital_name = (TextView) findViewById(R.id.tv_hospital_name);
		tv_hospital_name.setOnClickListener(this);
		iv_hospital_more = (ImageView) findViewById(R.id.iv_hospital_more);
		iv_hospital_more.setOnClickListener(this);
		iv_hospital_loc = (ImageView) findViewById(R.id.iv_hospital_loc);
        iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_hospital_loc.setOnClickListener(this);
		iv_back.setOnClickListener(this);
        iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		iv_refresh.setOnClickListener(this);

		findViewById(R.id.daily_other_patient).setOnClickListener(this);
		mPatientTv = (TextView) findViewById(R.id.tv_patient);
		mInNumTv = (TextView) findViewById(R.id.tv_in_num);
		mBedNumTv = (TextView) findViewById(R.id.tv_bed_num);
		mDeptTv = (TextView) findViewById(R.id.tv_dept);
		mInDateTv = (TextView) findViewById(R.id.tv_in_date);
		mPrepayTv = (TextView) findViewById(R.id.tv_prepay);
		mTotalCostTv = (TextView) findViewById(R.id.tv_total_cost);
		mCreditTv = (TextView) findViewById(R.id.tv_credit);
		mDateMinusIv = (ImageView) findViewById(R.id.iv_date_minus);
		mCostDateTv = (TextView) findViewById(R.id.tv_cost_date);
		mDatePlusTv = (ImageView) findViewById(R.id.iv_date_plus);
		mDailyCostTv = (TextView) findViewById(R.id.tv_daily_cost);
        mExpandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        iv_back = (ImageView) findViewById(R.id.iv_back);

        // Starts at yesterday because today and later days are rejected.
        mDate = DateUtil.getLastDay(DateUtil.getToday());
        mCostDateTv.setText(mDate);

        mCostAdapter = new CostAdapter();
        mExpandableListView.setAdapter(mCostAdapter);
        mExpandableListView.setDividerHeight(0);
        // Consuming group clicks stops groups from collapsing; together with expandGroup in
        // setData every group stays open.
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // Created here eagerly, so the null check in the date text listener only matters if this
        // line is removed.
        initDatePicker();
    }

    private void initDatePicker() {
        mDatePickerView = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        mDatePickerView.setCyclic(false);
        mDatePickerView.setTitle("请选择日期");
        mDatePickerView.setCancelable(true);
        mDatePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                String date1 = DateUtil.dateFormate(date, "yyyy-MM-dd");
                // The picker itself allows any date, so days from today on are refused here; the
                // forward arrow state is then set from the new day.
                if (!DateUtil.isBeforeToday(date1)) {
                    ToastSingle.showToast(DailyListActivity.this, "无法选择今天及以后的日期");
                    return;
                }
                mDate = date1;
                mCostDateTv.setText(mDate);
                if (DateUtil.isYesterday(mDate)){
					mDatePlusTv.setClickable(false);
					mDatePlusTv.setImageResource(R.drawable.arrow_round_right_gray);
				}else {
					mDatePlusTv.setClickable(true);
					mDatePlusTv.setImageResource(R.drawable.arrow_round_right_green);
				}
                refresh();
            }
        });
    }

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops a pending bill request from updating views after the activity is gone.
		AsyncTaskUtil.cancelTask(mGetDataTask);

		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
			// Cleared so a second onDestroy call would not unregister twice.
			mBroadcastReceiver = null;
		}
	}

	@Override
    public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
            case R.id.iv_back:
				back();
				break;
			// All four hospital-header views open the same picker with request code 1; the choice
			// returns through onActivityResult.
			case R.id.iv_hospital_loc:
			case R.id.iv_hospital_more:
			case R.id.rl_hospital_name:
			case R.id.tv_hospital_name:
				MobclickAgent.onEvent(baseContext,"diagExchangeOrg");
				 intent = new Intent(DailyListActivity.this, PMSelectHospitalActivity.class);
				intent.putExtra("type","0111");
				startActivityForResult(intent,1);
				break;

            case R.id.iv_refresh:
				refresh();
                break;
            case R.id.daily_other_patient:
                intent = new Intent(baseContext, AppointChangePatientActivity.class);
                // Passes the current family member as "vo"; the choice returns through request
                // code 100.
                intent.putExtra("vo", familyVo);
                startActivityForResult(intent, 100);
                break;
        }
    }

	@Override
	public void onReceiveLocation(BDLocation mBdLocation) {
		// Stopping the client after the first fix runs the hospital query only once per start.
		this.mBdLocation = mBdLocation;
		mLocClient.stop();
		dailyListHospitalTask = new PMSelectHospitalTask();
		dailyListHospitalTask.execute();
	}

	private GetDataTask mGetDataTask;
    PMSelectHospitalTask dailyListHospitalTask;
	/**
	 * Loads one day's bill; the server returns a list, of which only the first entry is used.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<DailyListVo>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected ResultModel<ArrayList<DailyListVo>> doInBackground(Void... params) {
			List<Object> list = new ArrayList<>();
			HashMap<String, Object> map = new HashMap<>();
			// Patient id is the selected family member's, else the logged-in user's; with no user
			// info no mpiId is sent.
			if (userInfoVo != null) {
                if (familyVo != null) {
                    map.put("mpiId", familyVo.mpiId);
                } else {
                    map.put("mpiId", userInfoVo.mpiId);
                }
			}
			map.put("orgId", pmSelectHospitalVo.orgId);
			map.put("endDay", mDate);
			// The key is always present, empty when the hospital has no branch id.
			if(pmSelectHospitalVo.branchCourtsId!=null){
				map.put("branchCourtsId",pmSelectHospitalVo.branchCourtsId);
			}else {
				map.put("branchCourtsId","");
			}
			list.add(map);
			// Parameters go as a one-element list, the argument list of the remote method.
			return HttpApi.parserArray(DailyListVo.class, "*.jsonRequest", "hcn.inpatientPayTrade", "getDailybillListByAreaCode", list);
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<DailyListVo>> resultModel) {
			super.onPostExecute(resultModel);

			// Null means a failed request; statue 1 with items shows the first bill; statue 1 with
			// none shows an empty bill so old figures are cleared; other statues show the server's
			// message. The dialog closes in every case.
			if (resultModel != null) {
				if (resultModel.statue == 1) {
					if (resultModel.list != null && resultModel.list.size() > 0) {
						setData(resultModel.list.get(0));
					} else {
						setData(new DailyListVo());
						ToastSingle.showToast(DailyListActivity.this,getResources().getString(R.string.request_empty_toast));
					}
				} else {
					resultModel.showToast(baseContext);
				}
			} else {
				ToastSingle.showToast(DailyListActivity.this,getResources().getString(R.string.request_error_toast));
			}

			closeLoadingDialog();
		}
	}

	/**
	 * Replaces the shared model before notifying the adapter, and expands groups only after the
	 * notify so the group count matches the new bill.
	 */
	private void setData(DailyListVo dailyListVo) {
		mDailyListVo = dailyListVo;

		mPatientTv.setText(dailyListVo.patientName);
		mInNumTv.setText(dailyListVo.inHospitalRecordNumber);
		mBedNumTv.setText(dailyListVo.bedNumber);
		mDeptTv.setText(dailyListVo.departmentName);
		mInDateTv.setText(dailyListVo.inDate);
		mPrepayTv.setText(com.dallavan.hcn.pub.util.StringUtils.formatFeeWithLabel(dailyListVo.balance));
		mTotalCostTv.setText(com.dallavan.hcn.pub.util.StringUtils.formatFeeWithLabel(dailyListVo.totalFee));

		//信用额小于0红色显示，否则橙色显示
		mCreditTv.setTextColor(ContextCompat.getColor(this, dailyListVo.credit < 0 ? R.color.text_red : R.color.text_orange));
		mCreditTv.setText(com.dallavan.hcn.pub.util.StringUtils.formatFeeWithLabel(dailyListVo.credit));
		mDailyCostTv.setText(com.dallavan.hcn.pub.util.StringUtils.formatFeeWithLabel(dailyListVo.totalCost));
		mCostAdapter.notifyDataSetChanged();
		//默认展开所有
		for (int i = 0; i < mDailyListVo.mainCostList.size(); i++) {
			mExpandableListView.expandGroup(i);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only confirmed results are handled, so data is read without a null check.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 100:
                    familyVo = (FamilyVo) data.getSerializableExtra("data");
					refresh();
                    break;
				case 1:
					PMSelectHospitalVo vo = (PMSelectHospitalVo) data.getSerializableExtra("vo");
					if (vo!=null){
						// Picking the hospital already shown, matched by orgId, returns without
						// reloading.
						if (pmSelectHospitalVo!=null && pmSelectHospitalVo.orgId.equals(vo.orgId))return;
						pmSelectHospitalVo = vo;
						if (pmSelectHospitalVo!=null){
							tv_hospital_name.setText(pmSelectHospitalVo.fullName);
						}
						refresh();
					}
					break;
			}
        }
	}

	/**
	 * Groups are the bill's charge categories (mainCostList) and children their item lines
	 * (costList); every call reads mDailyListVo live, so any replacement must be followed by
	 * notifyDataSetChanged.
	 */
	private class CostAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			return mDailyListVo.mainCostList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mDailyListVo.mainCostList.get(groupPosition).costList.size();
		}

		@Override
		public DailyListMainCostVo getGroup(int groupPosition) {
			return mDailyListVo.mainCostList.get(groupPosition);
		}

		@Override
		public DailyListCostVo getChild(int groupPosition, int childPosition) {
			return mDailyListVo.mainCostList.get(groupPosition).costList.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids come from hashCode, so they are not stable, matching hasStableIds returning
			// false.
			return mDailyListVo.mainCostList.get(groupPosition).hashCode();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return mDailyListVo.mainCostList.get(groupPosition).costList.get(childPosition).hashCode();
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(DailyListActivity.this).inflate(R.layout.item_daily_list_group, null);
			}
			ImageView dividerIv = ViewHolder.get(convertView, R.id.iv_divider);
			TextView itemTv = ViewHolder.get(convertView, R.id.tv_item);
			TextView amountTv = ViewHolder.get(convertView, R.id.tv_amount);

			DailyListMainCostVo vo = getGroup(groupPosition);
			// The first group hides its top divider so the list does not open with a line.
			if (groupPosition == 0) {
				dividerIv.setVisibility(View.GONE);
			} else {
				dividerIv.setVisibility(View.VISIBLE);
			}
			itemTv.setText(vo.chargeName);
			amountTv.setText(com.dallavan.hcn.pub.util.StringUtils.formatFeeWithLabel(vo.amount));

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(DailyListActivity.this).inflate(R.layout.item_daily_list_child, null);
			}
			TextView itemTv = ViewHolder.get(convertView, R.id.tv_item);
			TextView costTv = ViewHolder.get(convertView, R.id.tv_cost);
			TextView quantityTv = ViewHolder.get(convertView, R.id.tv_quantity);
			TextView totalCostTv = ViewHolder.get(convertView, R.id.tv_total_cost);
			ImageView dividerIv = ViewHolder.get(convertView, R.id.iv_divider);

			DailyListCostVo vo = getChild(groupPosition, childPosition);
			itemTv.setText(vo.costName);
			costTv.setText(com.dallavan.hcn.pub.util.StringUtils.formatFeeWithLabel(vo.costUnitPrice));
			quantityTv.setText(com.dallavan.hcn.pub.util.StringUtils.formatQuantityWithLabel(vo.costQuantity));
			totalCostTv.setText(com.dallavan.hcn.pub.util.StringUtils.formatFeeWithLabel(vo.costSubtotal));

			// The last item of a group gets the gray divider that closes the group; earlier items
			// get the lighter one.
			if (childPosition == getChildrenCount(groupPosition) - 1) {
				dividerIv.setImageResource(R.drawable.divider_gray);
			} else {
				dividerIv.setImageResource(R.drawable.divider_white_gray);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}

	/**
	 * Rounds to at most two decimals with US symbols so the separator is always '.', then
	 * reparses; for example 113.456789 gives "113.46", while 120.0 gives "120" and then "120.0".
	 */
	private String parseDouble2String(double doubleValue) {
		DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
		return String.valueOf(Double.parseDouble(df.format(doubleValue)));
	}

	/**
	 * 按定位获取开通该服务的医院
	 *
	 */
	class PMSelectHospitalTask extends AsyncTask<String,Void,ResultModel<List<PMSelectHospitalVo>>>{
		String key;
		@Override
		protected ResultModel<List<PMSelectHospitalVo>> doInBackground(String... strings) {

			List<Object> list = new ArrayList<>();
			// Same service code used for stored hospitals and the hospital picker.
			key = "0111";
			HashMap<String, Object> param = new HashMap<>();
			param.put("tenantId", "hcn.zhongshan");
			param.put("serviceCode", key);
			param.put("longitude", parseDouble2String(mBdLocation.getLongitude()));
			param.put("latitude", parseDouble2String(mBdLocation.getLatitude()));
			list.add(param);

			return HttpApi.parserArray(PMSelectHospitalVo.class, "*.jsonRequest", "hcn.serviceOpen", "getOrgByServiceCodeAndAreaCode", list);
		}
		@Override
		protected void onPostExecute(ResultModel<List<PMSelectHospitalVo>> resultModel) {
			// Closes the dialog opened in initData before location started.
			closeLoadingDialog();
			if (resultModel == null) {
				ToastSingle.showToast(DailyListActivity.this,getResources().getString(R.string.request_error_toast));
				return;
			}
			if (resultModel.statue == 1) {
				if (resultModel.list != null && resultModel.list.size() > 0) {
					List<PMSelectHospitalVo> data = resultModel.list;
					// The first returned hospital is taken and loaded at once; the user can change
					// it through the picker.
					pmSelectHospitalVo = data.get(0);
					tv_hospital_name.setText(pmSelectHospitalVo.fullName);
					refresh();
				} else {
					Toast.makeText(baseContext, "暂无可选择的医院", Toast.LENGTH_SHORT).show();
				}
			} else {
				resultModel.showToast(baseContext);
			}
		}
	}
}
