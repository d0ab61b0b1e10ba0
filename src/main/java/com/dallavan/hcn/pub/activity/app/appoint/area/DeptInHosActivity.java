/*
 * Shows a hospital's departments in two levels: the main departments of one branch on the left,
 * and the sub-departments of the selected one on the right. When it starts, it reads the hospital
 * and its mode from the intent and runs GetDataTask, which loads every branch with its first-level
 * departments. setData and setView pass the chosen branch to showView, and showView starts
 * GetSubDataTask for the selected department. The two tab indicators switch the sub-department
 * request between two server methods. Results are cached in cacheList under the tab number plus
 * the department id, so going back to a tab or department shows the cached list without a new
 * request.
 */
package com.dallavan.hcn.pub.activity.app.appoint.area;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.xlibs.core.cache.SessionData;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.LinearLineWrapLayout;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.appoint.search.SearchAppointDeptActivity;
import com.dallavan.hcn.pub.activity.app.map.DoctorActivity1;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.adapter.appoint.AppointDeptAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.DeptModelVo;
import com.dallavan.hcn.pub.model.FirstDeptModelVo;
import com.dallavan.hcn.pub.model.HosAreaVo;
import com.dallavan.hcn.pub.model.HosVo;
import com.dallavan.hcn.pub.model.region.BaseRegionVo;
import com.dallavan.hcn.pub.util.BitmapUtil;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 院科两级排班
 */
public class DeptInHosActivity extends BaseActivity
{
	/**
	 * The left list shows first-level departments through adapter; the right list shows
	 * sub-departments through subAdapter.
	 */
	ListView list_depts, list_sub_depts;
	LayoutInflater mLayoutInflater;
	String hospitalid;//院区id
	HosVo hosVo;
	BaseRegionVo currentCity;//选择的地区
	private View tv_flag1, tv_flag2;
	private LinearLayout ll_filter;
	/**
	 * 0:带地区参数  1:带专家标识
	 */
	private int type;
	/**
	 * 专家标识
	 */
	int expertFlag;
	/**
	 * 显示历史挂号的科室名
	 */
	LinearLayout hisLay, hisDeptLay;
	/**
	 * Full-screen branch picker that the "切换" action opens and closes; its rows read listHosArea.
	 */
	PopupWindow pp;
	AppointDeptAdapter adapter, subAdapter;
	String title;
	//定位经纬度
	private String mLatitude;
	private String mLongitude;
	/**
	 * 1排班挂号 2预约挂号
	 */
	private int subDataType = 1;
	boolean isFirstLoad = true;
	private TextView tv_indicator1, tv_indicator2;
	private int layWidth;
	private Dialog builder;
	private LinearLineWrapLayout linearLineWrapLayout;
	/**
	 * Id of the first-level department whose sub-departments are shown; GetSubDataTask requests it
	 * and it is the second part of every cacheList key.
	 */
	private String localDeptId;
	private View divider_line;

	/**
	 * The order matters: getIntentData must fill hospitalid before createHisView compares it,
	 * findView must create the list views and subAdapter before any task result arrives, and
	 * GetDataTask reads hosVo, so the intent must carry "hosVo".
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appoint_changdept_new);
		mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLatitude = SessionData.getObject(mContext, "SP_LATITUDE", "").toString();
		mLongitude = SessionData.getObject(mContext, "SP_LONGITUDE", "").toString();
		getIntentData();
		initPopupWindow();
		findView();
		createHisView();
		getDataTask = new GetDataTask();
		getDataTask.execute();
	}

	/**
	 * Takes 1 or 2, the same values as subDataType; the selected indicator is disabled so it
	 * cannot be clicked again, and its flag view is shown.
	 */
	private void toggleButton(int type)
	{
		// Clicking the tab that is already selected does nothing, so no reload is started.
		if (type == subDataType)
			return;
		subDataType = type;
		if (type == 1)
		{
			tv_indicator1.setEnabled(false);
			tv_flag1.setVisibility(View.VISIBLE);
			tv_indicator2.setEnabled(true);
			tv_flag2.setVisibility(View.INVISIBLE);
		} else
		{
			tv_indicator2.setEnabled(false);
			tv_flag2.setVisibility(View.VISIBLE);
			tv_indicator1.setEnabled(true);
			tv_flag1.setVisibility(View.INVISIBLE);
		}
		// 切换门诊类型,刷新医生列表
		refreshSubData(subDataType);
	}

	private void refreshSubData(int type)
	{
		// The key is the tab number joined to the department id as a string, so tab 1 with
		// department "D01" gives "1D01"; an empty cached list counts as a miss and is fetched
		// again.
		List<DeptModelVo> tempList = cacheList.get(type + localDeptId);
		if (tempList != null && tempList.size() > 0)
		{
			subdataList = tempList;
			setSubData(subdataList);
		} else
		{
			// If no first-level departments are loaded yet, there is no hosOrgCode to send, and
			// the right list just stays empty.
			subAdapter.clear();
			if (dataList != null && dataList.size() > 0)
			{
				getSubDataTask = new GetSubDataTask();
				getSubDataTask.execute(localDeptId, dataList.get(0).hosOrgCode);
			}
		}
	}

	/**
	 * type 0 reads the region in "area", which is later passed on to the doctor screens; type 1
	 * reads "expertFlag", which is added as an extra request parameter.
	 */
	private void getIntentData()
	{
		type = getIntent().getIntExtra("type", 0);
		hosVo = (HosVo)getIntent().getSerializableExtra("hosVo");
		if (hosVo != null)
		{
			this.title = hosVo.fullName;
			this.hospitalid = hosVo.orgId;
		}
		if (type == 0)
		{
			currentCity = (BaseRegionVo)getIntent().getSerializableExtra("area");
		} else if (type == 1)
		{
			expertFlag = getIntent().getIntExtra("expertFlag", 0);
		}
		// hospitalid is set to "" when empty, so that hospitalid.equals in createHisView works
		// even when the intent has no hosVo.
		if (StringUtil.isEmpty(hospitalid))
		{
			hospitalid = "";
		}
	}

	/**
	 * Sets up the back and search actions, the two tab indicators and both lists; on the right
	 * list, tab 2 opens DoctorActivity1 and tab 1 opens AppointChooseDoctorActivity.
	 */
	@Override
	public void findView()
	{
		findActionBar();
		actionBar.setBackAction(new BsoftActionBar.Action()
		{
			@Override
			public void performAction(View view)
			{
				back();
			}

			@Override
			public int getDrawable()
			{
				return R.drawable.btn_back;
			}
		});
		actionBar.addAction(new BsoftActionBar.Action()
		{
			@Override
			public void performAction(View view)
			{
				Intent intent = new Intent(baseContext, SearchAppointDeptActivity.class);
				intent.putExtra("hospitalid", hospitalid);
				startActivity(intent);
			}

			@Override
			public int getDrawable()
			{
				return R.drawable.btn_top_search;
			}
		});
		tv_flag1 = findViewById(R.id.tv_flag1);
		tv_flag2 = findViewById(R.id.tv_flag2);
		ll_filter = (LinearLayout)findViewById(R.id.ll_filter);
		tv_indicator1 = (TextView)findViewById(R.id.tv_indicator1);
		tv_indicator1.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				toggleButton(1);
			}
		});
		tv_indicator2 = (TextView)findViewById(R.id.tv_indicator2);
		tv_indicator2.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				toggleButton(2);
			}
		});
		divider_line = findViewById(R.id.divider_line);
		list_depts = (ListView)findViewById(R.id.list_dept);
		list_sub_depts = (ListView)findViewById(R.id.list_subdept);
		hisLay = (LinearLayout)findViewById(R.id.hisLay);
		hisDeptLay = (LinearLayout)findViewById(R.id.hisDeptLay);
		// subAdapter is created once and is reused for every department and tab; callers clear it
		// before each fetch.
		subAdapter = new AppointDeptAdapter(baseContext, subdataList, 3);
		list_sub_depts.setAdapter(subAdapter);
		list_sub_depts.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				if (subDataType == 2)
				{
					Intent intent = new Intent(baseContext, DoctorActivity1.class);
					intent.putExtra("data", subAdapter.getItem(i));
					startActivity(intent);
				} else
				{
					Intent intent = new Intent(baseContext, AppointChooseDoctorActivity.class);
					intent.putExtra("data", subAdapter.getItem(i));
					intent.putExtra("hospitalid", hospitalid);
					intent.putExtra("area", currentCity);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Builds the branch popup before any data has arrived; the adapter reads listHosArea each time
	 * the list is drawn, so branches added later by setData appear without setting a new adapter.
	 */
	private void initPopupWindow()
	{
		View anchortop = mLayoutInflater.inflate(R.layout.popupwindow_address, null);
		anchortop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				pp.dismiss();
			}
		});
		ListView listview = (ListView)anchortop.findViewById(R.id.listview);
		listview.setBackgroundColor(getResources().getColor(R.color.white));
		listview.setAdapter(new BaseAdapter()
		{
			@Override
			public int getCount()
			{
				return listHosArea.size();
			}

			@Override
			public Object getItem(int position)
			{
				return listHosArea.get(position);
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(final int i, View view, ViewGroup parent)
			{
				RelativeLayout tvWeek = new RelativeLayout(baseContext);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				tvWeek.setPadding(80, 40, 80, 40);
				TextView tv_name = new TextView(baseContext);
				TextView tv_distance = new TextView(baseContext);
				tv_name.setTextSize(16f);
				tv_distance.setTextSize(14f);
				tv_name.setTextColor(getResources().getColor(R.color.theme_color));
				tv_name.setText(listHosArea.get(i).hosName);
				// distance is divided by 1000 and shown with two decimals, so "1500" becomes
				// "1.50km"; an empty distance shows no text.
				tv_distance.setText(StringUtil.isEmpty(listHosArea.get(i).distance) ? "" : String.format("%.2f", Double.valueOf(listHosArea.get(i).distance) / 1000) + "km");
				tvWeek.addView(tv_name);
				tvWeek.addView(tv_distance, lp);
				tvWeek.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The row index i selects from listHosArea and also from firstDeptData;
						// this works because setData builds listHosArea from firstDeptData index
						// by index.
						actionBar.setTitle(StringUtil.getTextLimit(listHosArea.get(i).hosName, 8));
						pp.dismiss();
						setView(firstDeptData.get(i));
					}
				});
				return tvWeek;
			}
		});

		// Tapping the popup's root view, outside the list rows, dismisses it.
		pp = new PopupWindow(anchortop);
		pp.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		pp.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Each call of the "切换" action opens the popup if it is closed and closes it if it is open.
	 */
	private void showPopuWindow()
	{
		if (pp.isShowing())
		{
			pp.dismiss();
		} else
		{
			// Below Android N the popup drops down from divider_line; from N on it is placed by
			// absolute coordinates, with its top at the action bar's screen y plus its height, so
			// y 72 and height 144 put it at 216.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
			{
				pp.showAsDropDown(divider_line);
			} else
			{
				int[] location = new int[2];
				actionBar.getLocationOnScreen(location);
				pp.showAtLocation(actionBar, Gravity.NO_GRAVITY, 0, location[1] + actionBar.getHeight());
			}

		}
	}

	/**
	 * Adds a shortcut chip for each saved history department; a chip opens
	 * AppointChooseDoctorActivity for that department.
	 */
	void createHisView()
	{
		List<DeptModelVo> histiryDepts = LocalDataUtil.getInstance().getHistiryDepts(baseContext);
		if (histiryDepts != null && histiryDepts.size() > 0)
		{
			int width = AppApplication.getWidthPixels() / 4;
			int padding = getResources().getDimensionPixelOffset(R.dimen.padding10);
			for (final DeptModelVo vo : histiryDepts)
			{
				// Only departments saved for this hospital are shown; with hospitalid "" this
				// skips every entry whose orgId is not "".
				if (!hospitalid.equals(vo.orgId))
					continue;
				View view = mLayoutInflater.inflate(R.layout.city_popup_item, null);
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				view.setPadding(padding / 2, 0, padding / 2, 0);
				TextView text = (TextView)view.findViewById(R.id.text);
				text.setText(vo.regDeptName);
				text.setPadding(padding / 2, 0, padding / 2, 0);
				text.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
				text.setBackgroundResource(R.drawable.appoint_green_his_item_selector1);

				text.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(baseContext, AppointChooseDoctorActivity.class);
						intent.putExtra("data", vo);
						intent.putExtra("area", currentCity);
						startActivity(intent);
					}
				});
				hisDeptLay.addView(view);
			}
			// The history area stays hidden unless at least one department matched.
			if (hisDeptLay.getChildCount() > 0)
			{
				hisLay.setVisibility(View.VISIBLE);
			}
		}
	}

	GetDataTask getDataTask;
	GetSubDataTask getSubDataTask;
	/**
	 * One entry per branch, each holding that branch's first-level departments in deptData.
	 */
	public List<FirstDeptModelVo> firstDeptData = new ArrayList<>();
	/**
	 * Summary of each branch for the popup and the branch dialog, in the same order as
	 * firstDeptData.
	 */
	List<HosAreaVo> listHosArea = new ArrayList<>();

	/**
	 * The list must not be empty, and GetDataTask only calls this with a non-empty list.
	 */
	public void setData(List<FirstDeptModelVo> firstDeptData)
	{
		// With several branches, the first branch is shown and a HosAreaVo is built for each
		// branch. With one branch, its departments are shown directly and firstDeptData and
		// listHosArea are left as they are.
		if (firstDeptData.size() > 1)
		{
			this.firstDeptData = firstDeptData;
			setView(firstDeptData.get(0));
			for (int i = 0; i < this.firstDeptData.size(); i++)
			{
				HosAreaVo vo = new HosAreaVo();
				FirstDeptModelVo tempVo = firstDeptData.get(i);
				vo.hosName = tempVo.hosName;
				vo.address = tempVo.address;
				vo.contactNo = tempVo.contactNo;
				vo.avatarField = tempVo.avatarField;
				vo.distance = tempVo.distance;
				vo.hosOrgCode = tempVo.hosOrgCode;
				vo.fullHosName = tempVo.fullHosName;
				listHosArea.add(vo);
			}
		} else
		{
			actionBar.setTitle(StringUtil.getTextLimit(firstDeptData.get(0).hosName, 8));
			if (firstDeptData.get(0).deptData != null && firstDeptData.get(0).deptData.size() > 0)
			{
				showView(firstDeptData.get(0).deptData);
			} else
			{
				Toast.makeText(baseContext, "暂无排班科室", Toast.LENGTH_SHORT).show();
			}
		}
		// The branch dialog and the "切换" action appear only when there is more than one branch to
		// choose from.
		if (listHosArea.size() > 1)
		{
			showPoint(listHosArea);
			actionBar.setRefreshTextView("切换", new BsoftActionBar.Action()
			{
				@Override
				public void performAction(View view)
				{
					showPopuWindow();
				}

				@Override
				public int getDrawable()
				{
					return 0;
				}
			});
		}
	}

	/**
	 * Used for the first branch and for each branch choice from the popup or the dialog; it sets
	 * the title and then loads that branch's departments.
	 */
	public void setView(FirstDeptModelVo deptModelVo)
	{
		actionBar.setTitle(StringUtil.getTextLimit(deptModelVo.hosName, 8));
		ArrayList<DeptModelVo> deptData = deptModelVo.deptData;
		if (deptData != null && deptData.size() > 0)
		{
			showView(deptData);
		} else
		{
			Toast.makeText(baseContext, "暂无排班科室", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Replaces the left list and then loads the sub-departments of the first department; the list
	 * must not be empty, and setView and setData check this before they call.
	 */
	public void showView(List<DeptModelVo> dataList)
	{
		this.dataList.clear();
		this.dataList.addAll(dataList);
		// adapter is already set only when a branch has been shown before. Cache keys hold only
		// the tab and the department id, so entries from the old branch are dropped before the new
		// branch is shown.
		if (adapter != null)
		{
			cacheList.clear();
		}
		adapter = new AppointDeptAdapter(baseContext, dataList, 2);
		list_depts.setAdapter(adapter);
		list_depts.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{
				// Tapping the selected department again does nothing, so its right list is not
				// reloaded.
				if (adapter.getCurrIndex() == position)
				{
					return;
				}
				adapter.changeState(position);
				// A request still running for the previous department is cancelled, so its result
				// does not land after this department's list.
				AsyncTaskUtil.cancelTask(getSubDataTask);
				localDeptId = adapter.getItem(position).localDeptId;
				List<DeptModelVo> tempList = cacheList.get(subDataType + adapter.getItem(position).localDeptId);
				if (tempList != null && tempList.size() > 0)
				{
					subdataList = tempList;
					setSubData(subdataList);
				} else
				{
					subAdapter.clear();
					getSubDataTask = new GetSubDataTask();
					getSubDataTask.execute(adapter.getItem(position).localDeptId, adapter.getItem(position).hosOrgCode);
				}
			}
		});
		// The first department is selected by default, and any request from the previous branch is
		// cancelled first.
		if (getSubDataTask != null)
			AsyncTaskUtil.cancelTask(getSubDataTask);
		localDeptId = dataList.get(0).localDeptId;
		subAdapter.clear();
		getSubDataTask = new GetSubDataTask();
		getSubDataTask.execute(dataList.get(0).localDeptId, dataList.get(0).hosOrgCode);
	}

	public List<DeptModelVo> dataList = new ArrayList<>();
	public List<DeptModelVo> subdataList = new ArrayList<>();
	/**
	 * Maps the tab number plus localDeptId, for example "2D01", to the sub-department list from
	 * the server; entries are kept until the branch changes.
	 */
	public Map<String, List<DeptModelVo>> cacheList = new HashMap<>();

	//加载院区及一级科室
	private class GetDataTask extends AsyncTask<String, Void, ResultModel<ArrayList<FirstDeptModelVo>>>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showLoadingDialog();
		}

		/**
		 * The request is one map of orgId, hosOrgCode and the stored coordinates, with an empty
		 * deptCode. type 0 calls getDeptDistanceByOrg; any other type appends expertFlag as a
		 * second parameter and calls getDeptByExpert.
		 */
		@Override
		protected ResultModel<ArrayList<FirstDeptModelVo>> doInBackground(String... strings)
		{
			List<Object> params = new ArrayList<>();
			HashMap<String, String> map = new HashMap<>();
			map.put("orgId", hosVo.orgId);
			map.put("deptCode", "");
			map.put("hosOrgCode", hosVo.hosOrgCode);
			map.put("longitude", mLongitude);
			map.put("latitude", mLatitude);
			params.add(map);
			if (type == 0)
			{
				return HttpApi.parserArray(FirstDeptModelVo.class, "*.jsonRequest", "hcn.registration", "getDeptDistanceByOrg", params);
			} else
			{
				params.add(expertFlag);
				return HttpApi.parserArray(FirstDeptModelVo.class, "*.jsonRequest", "hcn.registration", "getDeptByExpert", params);
			}
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<FirstDeptModelVo>> result)
		{
			super.onPostExecute(result);
			// The filter bar is shown for every outcome, and the loading dialog is closed at the
			// end of every path.
			ll_filter.setVisibility(View.VISIBLE);
			if (result != null)
			{
				if (result.statue == 1)
				{
					// With status 1 but no branches, the title falls back to the hospital name
					// from the intent.
					if (result.list != null && result.list.size() > 0)
					{
						setData(result.list);
					} else
					{
						actionBar.setTitle(StringUtil.getTextLimit(title, 8));
						Toast.makeText(baseContext, "暂无排班科室", Toast.LENGTH_SHORT).show();
					}
				} else
				{
					result.showToast(baseContext);
				}
			} else
			{
				Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
			}
			closeLoadingDialog();
		}
	}

	private class GetSubDataTask extends AsyncTask<String, Void, ResultModel<ArrayList<DeptModelVo>>>
	{
		/**
		 * Hold the department and tab of this request, so that onPostExecute files the result
		 * under the right key even if the user has switched since.
		 */
		public String cache_localDeptId;
		public int cache_type;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			cache_type = subDataType;
			showLoadingDialog();
		}

		@Override
		protected ResultModel<ArrayList<DeptModelVo>> doInBackground(String... strings)
		{
			cache_localDeptId = strings[0];
			// The tab type is taken on the UI thread when the task starts, so the request follows
			// the tab in force at execute().
			if (cache_type == 2)
			{
				//预约挂号
				List<Object> params1 = new ArrayList<>();
				// Tab 2 sends positional parameters: hospital id, department id, an empty value
				// and hosOrgCode.
				params1.add(hospitalid);
				params1.add(strings[0]);
				params1.add("");
				params1.add(strings[1]);
				return HttpApi.parserArray(DeptModelVo.class, "*.jsonRequest", "hcn.registration", "getAllRegPlanListFromThird", params1);
			} else
			{
				List<Object> params2 = new ArrayList<>();
				HashMap<String, String> map = new HashMap<>();
				map.put("orgId", hospitalid);
				map.put("deptCode", strings[0]);
				map.put("hosOrgCode", strings[1]);
				map.put("longitude", mLongitude);
				map.put("latitude", mLatitude);
				params2.add(map);
				// Tab 1 sends the same map shape as the first-level request, with deptCode set.
				// Without expert mode it calls getDeptDistanceByOrg; in expert mode it appends
				// expertFlag and calls getDeptRegByExpert.
				if (type == 0)
				{
					return HttpApi.parserArray(DeptModelVo.class, "*.jsonRequest", "hcn.registration", "getDeptDistanceByOrg", params2);
				} else
				{
					params2.add(expertFlag);
					return HttpApi.parserArray(DeptModelVo.class, "*.jsonRequest", "hcn.registration", "getDeptRegByExpert", params2);
				}
			}
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<DeptModelVo>> result)
		{
			super.onPostExecute(result);
			if (result != null)
			{
				if (result.statue == 1)
				{
					// The result is stored under the tab type in force when the task started, and
					// shown only if that tab is still selected.
					cacheList.put(cache_type + cache_localDeptId, result.list);
					if (cache_type == subDataType)
					{
						subdataList = result.list;
						setSubData(subdataList);
					}
				} else
				{
					result.showToast(baseContext);
				}
			} else
			{
				Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
			}
			closeLoadingDialog();
		}
	}

	/**
	 * The adapter is set again after adding the data, so the list view redraws with the new rows.
	 */
	public void setSubData(List<DeptModelVo> subList)
	{
		subAdapter.addData(subList);
		list_sub_depts.setAdapter(subAdapter);
	}

	/**
	 * Cancels the first-level request when the screen is destroyed, so its onPostExecute does not
	 * run against views that are gone.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		AsyncTaskUtil.cancelTask(getDataTask);
	}

	/**
	 * Umeng page tracking: this onPageStart is paired with the onPageEnd in onPause under the same
	 * page name.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("OldDeptInHosActivity");
		MobclickAgent.onResume(baseContext);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("OldDeptInHosActivity");
		MobclickAgent.onPause(baseContext);
	}

	/**
	 * Opens a full-screen branch chooser with one card per branch; closing it keeps the department
	 * lists unchanged.
	 */
	private void showPoint(final List<HosAreaVo> listHosArea)
	{
		builder = new Dialog(baseContext, R.style.dialog_fullscreen);
		builder.show();
		View view = LayoutInflater.from(baseContext).inflate(R.layout.dialog_branch_hos, null);
		linearLineWrapLayout = (LinearLineWrapLayout)view.findViewById(R.id.linearLineWrapLayout);
		final View v_bottom = view.findViewById(R.id.v_bottom);
		// The cards need the width of v_bottom, which is known only after layout, so they are
		// built in a posted runnable.
		v_bottom.post(new Runnable()
		{
			@Override
			public void run()
			{
				layWidth = v_bottom.getWidth();
				setBranchHos(listHosArea);
			}
		});
		view.findViewById(R.id.rl_cancel).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				builder.dismiss();
			}
		});
		// The dialog content is sized to the full screen width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppApplication.getWidthPixels(), LinearLayout.LayoutParams.WRAP_CONTENT);
		builder.setContentView(view, lp);
		builder.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
			}
		});
	}

	/**
	 * Each card is as wide as v_bottom and shows the branch's name, address, phone, distance and
	 * image.
	 */
	void setBranchHos(final List<HosAreaVo> listHosArea)
	{
		// Old cards are removed first, so rebuilding the list does not add duplicates.
		linearLineWrapLayout.removeAllViews();
		for (int i = 0; i < listHosArea.size(); i++)
		{
			RelativeLayout layout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.layout_appoint_branch_hos_item, null);
			layout.setLayoutParams(new ViewGroup.LayoutParams(layWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The tag holds the branch index, which the click handler uses to pick the same entry
			// from listHosArea and firstDeptData.
			layout.setTag(i);
			TextView branch_name = (TextView)layout.findViewById(R.id.branch_name);
			branch_name.setText(listHosArea.get(i).hosName);
			TextView branch_address = (TextView)layout.findViewById(R.id.branch_address);
			branch_address.setText(listHosArea.get(i).address);
			TextView branch_tel = (TextView)layout.findViewById(R.id.branch_tel);
			branch_tel.setText(listHosArea.get(i).contactNo);
			TextView branch_distance = (TextView)layout.findViewById(R.id.branch_distance);
			// Same metres-to-km format as the popup rows, but parsed as a Float here: "2000" shows
			// "2.00km".
			branch_distance.setText(StringUtil.isEmpty(listHosArea.get(i).distance) ? "" : String.format("%.2f", Float.valueOf(listHosArea.get(i).distance) / 1000) + "km");
			ImageView branch_iv = (ImageView)layout.findViewById(R.id.branch_iv);
			// The image URL is a fixed upload path followed by avatarField, and hos_default_iv is
			// the default image.
			String avatarField = "http://images.hospital.example/hcn-web/upload/" + listHosArea.get(i).avatarField;
			BitmapUtil.showNetWorkImage(baseContext, branch_iv, avatarField, R.drawable.hos_default_iv);
			layout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					builder.dismiss();
					actionBar.setTitle(StringUtil.getTextLimit(listHosArea.get((Integer)view.getTag()).hosName, 8));
					setView(firstDeptData.get((Integer)view.getTag()));
				}
			});
			linearLineWrapLayout.addView(layout);
		}
	}
}
