/*
 * Loads the hospitals for one standard department from the registration service, lists them, and
 * lets the user narrow the list through drop-down filter popups. onCreateView reads the
 * department, a preselected distance and a preselected speciality from the arguments. It
 * pre-creates the grade, nature, distance and speciality popups, then starts GetHosTask when the
 * network is up. The task's result goes to showData, which copies rows into HosVo objects, has
 * dealData group them and fill the option lists, hands them to the adapter and reapplies the
 * preselected filters. filterHos reads the current choice from all four pre-created filter
 * adapters, so they must exist before any option is picked.
 */
package com.dallavan.hcn.pub.activity.app.appoint.area;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.xlibs.core.cache.SessionData;
import com.alibaba.fastjson.JSON;
import com.app.tanklib.TPreferences;
import com.app.tanklib.model.ChoiceItem;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.adapter.FilterAdapter;
import com.dallavan.hcn.pub.adapter.appoint.StandardAppointHosAdater;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.fragment.BaseFragment;
import com.dallavan.hcn.pub.model.DeptModelVo;
import com.dallavan.hcn.pub.model.HosVo;
import com.dallavan.hcn.pub.model.StandardDeptModelVo;
import com.dallavan.hcn.pub.model.app.appoint.AppointStandardDeptHosVo;
import com.dallavan.hcn.pub.util.CommonUtil;
import com.dallavan.hcn.pub.view.guide.Guide;
import com.dallavan.hcn.pub.view.guide.GuideBuilder;
import com.dallavan.hcn.pub.view.guide.component.AppointStandardHosItemComponent;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAppointStandardHos extends BaseFragment implements View.OnClickListener {
	ListView lv_hospitals;
	View layoutView;
	ListView lv_gradefilter;
	
	ListView lv_categoryfilter;
	ListView lv_distancefilter;
	FilterAdapter gradefilterAdater;
	FilterAdapter categoryfilterAdater;
	FilterAdapter distancefilterAdater;
	ListView lv_renqifilter;
	ListView lv_commentfilter;
	FilterAdapter renqifilterAdater;
	FilterAdapter commentfilterAdater;
	ListView lv_zhuanyefilter;
	FilterAdapter zhuanyefilterAdater;
	
	private ImageView iv_grade;
	private ImageView iv_category;
	private ImageView iv_distance;
	private LinearLayout ll_filter;
	private PopupWindow popView_grade;
	private PopupWindow popView_category;
	private PopupWindow popView_distance;
	private PopupWindow popView_renqi;
	private PopupWindow popView_comment;
	private PopupWindow popView_zhuanye;
	private RelativeLayout rl_grade;
	private RelativeLayout rl_category;
	private RelativeLayout rl_distance;
	private RelativeLayout rl_renqi;
	private RelativeLayout rl_comment;
	private RelativeLayout rl_zhuanye;
	private TextView tv_grade;
	private TextView tv_category;
	private TextView tv_distance;
	private TextView tv_renqi;
	private TextView tv_comment;
	private TextView tv_zhuanye;
	
	private ImageView iv_renqi;
	private ImageView iv_comment;
	private ImageView iv_zhuanye;
	
	StandardAppointHosAdater adapter;
	/**
	 * Every hospital received so far, appended by showData; distance filtering starts from this
	 * list.
	 */
	List<HosVo> datas = new ArrayList<>();
	/**
	 * Hospitals grouped by raw level code, rebuilt by dealData and read by filterHos when a grade
	 * is picked.
	 */
	Map<String, List<HosVo>> HosLevelmap;
	/**
	 * Option labels for the grade popup, "全部" first. The popup's click handler indexes into this
	 * same list object, so entries dealData adds after the popup was created are still the ones
	 * looked up.
	 */
	List<String> levelFilters = new ArrayList<>();
	/**
	 * Hospitals grouped by raw nature code, read by filterHos when a nature is picked.
	 */
	Map<String, List<HosVo>> HosNaturemap;
	List<String> natureFilters = new ArrayList<>();
	/**
	 * Hospitals grouped by their exact distance string, filled by dealData.
	 */
	Map<String, List<HosVo>> Distancemap;
	List<String> distanceFilters = new ArrayList<>();
	/**
	 * Options for the popularity popup, which only changes its label: "综合", "升序", "降序".
	 */
	List<String> renqiFilters = new ArrayList<>();
	List<String> commentFilters = new ArrayList<>();
	/**
	 * Hospitals grouped by keyDeptCode, used by the speciality filter both from the arguments and
	 * from the popup.
	 */
	Map<String, List<HosVo>> Zhuanyemap;
	List<String> zhuanyeFilters = new ArrayList<>();
	/**
	 * Department passed in the arguments; its stardardDeptId is the only department sent in the
	 * request.
	 */
	private StandardDeptModelVo standardDeptModelVo;
	GetHosTask getHosTask;
	boolean isLoading;
	// 定位相关信息
	private String mLatitude;
	private String mLongitude;
	/**
	 * Distance label preselected by the caller; filterHosFromPre applies it once data arrives
	 * unless it is empty, "距离" or "全城".
	 */
	private String distance;
	/**
	 * Speciality label preselected by the caller; filterHosFromPre applies it unless it is empty,
	 * "全部" or "专业".
	 */
	private String zhuanye;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// mainView must be inflated before findView, which looks up every child view from it.
		mainView = inflater.inflate(R.layout.fragment_standard_appoint_hos, container, false);
		findView();
		setOnClick();
		// getArguments() must be non-null here; the department read here is needed later by
		// GetHosTask.doInBackground.
		standardDeptModelVo = (StandardDeptModelVo) getArguments().getSerializable("standardDeptModelVo");
		distance = getArguments().getString("distance");
		zhuanye = getArguments().getString("zhuanye");
		// 获取经纬度
		mLatitude = SessionData.getObject(mContext, "SP_LATITUDE", "").toString();
		mLongitude = SessionData.getObject(mContext, "SP_LONGITUDE", "").toString();
		// Only creates these popups, since show is false; filterHos needs the grade, nature,
		// distance and speciality adapters that creation builds. The popularity and comment popups
		// are created on their first click instead.
		showPopupWindow(false, 0);
		showPopupWindow(false, 1);
		showPopupWindow(false, 2);
		showPopupWindow(false, 5);
		// Without a network no request is made and the list stays empty.
		if (CommonUtil.isNetworkAvailable(baseContext)) {
			getHosTask = new GetHosTask();
			getHosTask.execute();
		}
		return mainView;
	}
	
	/**
	 * Looks up all header controls and the hospital list; the list adapter starts with no data and
	 * is filled by showData.
	 */
	public void findView() {
		layoutView = mainView.findViewById(R.id.layoutView);
		rl_renqi = (RelativeLayout) mainView.findViewById(R.id.rl_renqi);
		iv_renqi = (ImageView) mainView.findViewById(R.id.iv_renqi);
		tv_renqi = (TextView) mainView.findViewById(R.id.tv_renqi);
		rl_comment = (RelativeLayout) mainView.findViewById(R.id.rl_comment);
		iv_comment = (ImageView) mainView.findViewById(R.id.iv_comment);
		tv_comment = (TextView) mainView.findViewById(R.id.tv_comment);
		rl_zhuanye = (RelativeLayout) mainView.findViewById(R.id.rl_zhuanye);
		iv_zhuanye = (ImageView) mainView.findViewById(R.id.iv_zhuanye);
		tv_zhuanye = (TextView) mainView.findViewById(R.id.tv_zhuanye);
		
		iv_grade = (ImageView) mainView.findViewById(R.id.iv_grade);
		iv_category = (ImageView) mainView.findViewById(R.id.iv_category);
		iv_distance = (ImageView) mainView.findViewById(R.id.iv_distance);
		ll_filter = (LinearLayout) mainView.findViewById(R.id.ll_filter);
		rl_grade = (RelativeLayout) mainView.findViewById(R.id.rl_grade);
		rl_distance = (RelativeLayout) mainView.findViewById(R.id.rl_distance);
		rl_category = (RelativeLayout) mainView.findViewById(R.id.rl_category);
		tv_grade = (TextView) mainView.findViewById(R.id.tv_grade);
		tv_category = (TextView) mainView.findViewById(R.id.tv_category);
		tv_distance = (TextView) mainView.findViewById(R.id.tv_distance);
		lv_hospitals = (ListView) mainView.findViewById(R.id.lv_hospitals);
		adapter = new StandardAppointHosAdater(baseContext, null);
		lv_hospitals.setAdapter(adapter);
	}
	
	private void setOnClick() {
		rl_grade.setOnClickListener(this);
		rl_category.setOnClickListener(this);
		rl_distance.setOnClickListener(this);
		rl_renqi.setOnClickListener(this);
		rl_comment.setOnClickListener(this);
		rl_zhuanye.setOnClickListener(this);
		// Row clicks open doctor selection, except for hospitals whose full name contains "皮肤病防治"
		// or "职业病防治". For those, the host activity shows a notice to register directly at the
		// hospital instead.
		lv_hospitals.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HosVo vo = adapter.getItem(position);
				if (vo.fullName.contains("皮肤病防治") || vo.fullName.contains("职业病防治")) {
					((AppointByHosAndDeptActivity) getActivity()).showDialog("提示", "医院号源充足，请直接去医院挂号就诊", "确定", "", null, null);
				} else {
					itemClick(adapter.getItem(position));
				}
			}
		});
	}
	@Override
	public void endHint() {
		
	}
	@Override
	public void startHint() {
		
	}
	
	/**
	 * Each header tab shows a loading toast and stops while isLoading is true; otherwise it opens
	 * its popup. Tab-to-type mapping: grade 0, nature 1, distance 2, popularity 3, comment 4,
	 * speciality 5.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_grade:  //等级筛选
				if (isLoading) {
					Toast.makeText(baseContext, "正在加载数据", Toast.LENGTH_LONG).show();
					return;
				}
				showPopupWindow(true, 0);
				break;
			case R.id.rl_category: //性质筛选
				if (isLoading) {
					Toast.makeText(baseContext, "正在加载数据", Toast.LENGTH_LONG).show();
					return;
				}
				showPopupWindow(true, 1);
				break;
			case R.id.rl_distance: // 距离筛选
				if (isLoading) {
					Toast.makeText(baseContext, "正在加载数据", Toast.LENGTH_LONG).show();
					return;
				}
				showPopupWindow(true, 2);
				break;
			case R.id.rl_renqi: // 人气筛选
				if (isLoading) {
					Toast.makeText(baseContext, "正在加载数据", Toast.LENGTH_LONG).show();
					return;
				}
				showPopupWindow(true, 3);
				break;
			case R.id.rl_zhuanye: // 专业筛选
				if (isLoading) {
					Toast.makeText(baseContext, "正在加载数据", Toast.LENGTH_LONG).show();
					return;
				}
				showPopupWindow(true, 5);
				break;
			case R.id.rl_comment: // 综合筛选
				if (isLoading) {
					Toast.makeText(baseContext, "正在加载数据", Toast.LENGTH_LONG).show();
					return;
				}
				showPopupWindow(true, 4);
				break;
		}
	}
	
	/**
	 * Turns the clicked hospital into the DeptModelVo that AppointChooseDoctorActivity receives
	 * under the "data" extra; only the ids and the department name are carried over.
	 */
	public void itemClick(HosVo hosVo) {
		Intent intent = new Intent(baseContext, AppointChooseDoctorActivity.class);
		DeptModelVo deptModelVo = new DeptModelVo();
		deptModelVo.orgId = hosVo.orgId;
		deptModelVo.regDeptId = hosVo.regDeptId;//对应AppointStandardDeptHosVo的regDeptId---专业编码
		deptModelVo.regDeptName = hosVo.regDeptName;
		deptModelVo.hosOrgCode = hosVo.hosOrgCode;//---医院机构编码
		deptModelVo.localDeptId = hosVo.localDeptId;//---科室编码
		intent.putExtra("data", deptModelVo);
		startActivity(intent);
	}
	
	/**
	 * Converts the service rows into HosVo objects and appends them to datas rather than replacing
	 * its contents.
	 */
	public void showData(List<AppointStandardDeptHosVo> deptlist) {
		for (int i = 0; i < deptlist.size(); i++) {
			HosVo hosVo = new HosVo();
			hosVo.fullName = deptlist.get(i).fullName;
			hosVo.orgId = deptlist.get(i).orgId;
			hosVo.level = deptlist.get(i).level;
			hosVo.nature = deptlist.get(i).nature;
			hosVo.distance = deptlist.get(i).distance;
			hosVo.address = deptlist.get(i).address;
			hosVo.hosOrgCode = deptlist.get(i).hosOrgCode;
			hosVo.regDeptId = deptlist.get(i).regDeptId;
			hosVo.keyDeptName = deptlist.get(i).keyDeptName;
			hosVo.keyDeptCode = deptlist.get(i).keyDeptCode;
			hosVo.regDeptId = deptlist.get(i).regDeptId;
			hosVo.regDeptName = deptlist.get(i).regDeptName;
			hosVo.localDeptId = deptlist.get(i).localDeptId;
			datas.add(hosVo);
		}
		// dealData fills the grouping maps and option lists; filterHosFromPre below reads
		// Zhuanyemap, so this call must come first.
		dealData(datas);
		adapter.addData(datas);
		filterHosFromPre();
		// The guide overlays appear only until the preference "appoint_standardhos" holds "1",
		// which the item guide writes when it is dismissed.
		if(!"1".equals(TPreferences.getInstance().getStringData("appoint_standardhos"))){
			// Waiting for the next global layout lets the list create its first row, which
			// showAppointItemGuideView highlights. The listener removes itself, so the guides are
			// built once per showData call.
			getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// removeOnGlobalLayoutListener exists from API 16; older versions only have
					// the deprecated removeGlobalOnLayoutListener.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						getActivity().getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					// The tab guide is shown before the item guide.
					showAppointTabGuideView();
					showAppointItemGuideView();
				}
			});
		}
	}
	
	/**
	 * Reapplies the distance and speciality chosen before this screen opened and writes them into
	 * the header labels. Each block builds its list from the full data or the speciality group,
	 * not from the other block's result.
	 */
	private void filterHosFromPre() {
		if(!"距离".equals(distance) && !TextUtils.isEmpty(distance) && !"全城".equals(distance)){
			tv_distance.setText(distance);
			// The label is mapped to a ChoiceItem whose index selects a threshold; with no
			// matching item, the adapter's full data is passed through unfiltered.
			ChoiceItem item = ModelCache.getInstance().getDistanceByName(distance);
			List<HosVo> datas =null;
			if(item!=null){
				datas =this.datas;
			} else {
				datas = adapter.getAllDatas();
			}
			if(!"全城".equals(distance) && datas!=null && item!=null){
				List<HosVo> filters = new ArrayList<HosVo>();
				for (HosVo hosVo : datas) {
					// Indices "1" to "4" keep hospitals whose numeric distance is below 500, 1000,
					// 2000 or 5000. For example, a distance of "1200" passes index "3" (1200 <
					// 2000) but not index "2". Any other index keeps nothing, and a distance
					// string that is not a number makes new Float throw NumberFormatException.
					if (item.index.equals("1")){
						if(new Float(hosVo.distance) < 500){
							filters.add(hosVo);
						}
					} else if (item.index.equals("2")){
						if(new Float(hosVo.distance) < 1000){
							filters.add(hosVo);
						}
					} else if (item.index.equals("3")){
						if(new Float(hosVo.distance) < 2000){
							filters.add(hosVo);
						}
					} else if (item.index.equals("4")){
						if(new Float(hosVo.distance) < 5000){
							filters.add(hosVo);
						}
					}
				}
				adapter.doFilter(filters);
			} else {
				adapter.doFilter(datas);
			}
		}
		if(!"全部".equals(zhuanye) && !TextUtils.isEmpty(zhuanye) && !"专业".equals(zhuanye)){
			tv_zhuanye.setText(zhuanye);
			// The item's index is a keyDeptCode. Zhuanyemap already groups by it, so the loop
			// below keeps the whole group. If no hospital has that code, the map returns null and
			// null is passed to doFilter.
			ChoiceItem item = ModelCache.getInstance().getZhuanyeByName(zhuanye);
			List<HosVo> datas =null;
			if(item!=null){
				datas =Zhuanyemap.get(item.index);
			} else {
				datas = adapter.getAllDatas();
			}
			if(!"全部".equals(zhuanye) && datas!=null && item!=null){
				List<HosVo> filters = new ArrayList<HosVo>();
				for (HosVo hosVo : datas) {
					if (item.index.equals(hosVo.keyDeptCode)){
						filters.add(hosVo);
					}
				}
				adapter.doFilter(filters);
			} else {
				adapter.doFilter(datas);
			}
		}
	}
	
	/**
	 * Groups the list four ways (level, nature, distance string, keyDeptCode) into fresh maps,
	 * skipping empty values, and appends the options for every filter popup. The option lists are
	 * appended to rather than recreated. It returns the hospitals ordered by level bucket;
	 * hospitals with a null level or another leading digit are left out of that result.
	 */
	private List<HosVo> dealData(List<HosVo> list) {
		HosLevelmap = new HashMap<>();
		HosNaturemap = new HashMap<>();
		Distancemap = new HashMap<>();
		Zhuanyemap = new HashMap<>();
		List<HosVo> result = new ArrayList<>();
		List<HosVo> lv1 = new ArrayList<HosVo>();
		List<HosVo> lv2 = new ArrayList<HosVo>();
		List<HosVo> lv3 = new ArrayList<HosVo>();
		List<HosVo> lv4 = new ArrayList<HosVo>();
		List<HosVo> lv5 = new ArrayList<HosVo>();
		
		for (HosVo hosVo : list) {
			if (!StringUtil.isEmpty(hosVo.level)) {
				String type = hosVo.level;
				if (HosLevelmap.containsKey(type)) {
					HosLevelmap.get(type).add(hosVo);
				} else {
					List<HosVo> tmp = new ArrayList<>();
					tmp.add(hosVo);
					HosLevelmap.put(type, tmp);
				}
			}
			if (!StringUtil.isEmpty(hosVo.nature)) {
				String type = hosVo.nature;
				if (HosNaturemap.containsKey(type)) {
					HosNaturemap.get(type).add(hosVo);
				} else {
					List<HosVo> tmp = new ArrayList<>();
					tmp.add(hosVo);
					HosNaturemap.put(type, tmp);
				}
			}
			if (!StringUtil.isEmpty(hosVo.distance)) {
				String distance = hosVo.distance;
				if (Distancemap.containsKey(distance)) {
					Distancemap.get(distance).add(hosVo);
				} else {
					List<HosVo> tmp = new ArrayList<>();
					tmp.add(hosVo);
					Distancemap.put(distance, tmp);
				}
			}
			if (!StringUtil.isEmpty(hosVo.keyDeptCode)) {
				String type = hosVo.keyDeptCode;
				if (Zhuanyemap.containsKey(type)) {
					Zhuanyemap.get(type).add(hosVo);
				} else {
					List<HosVo> tmp = new ArrayList<>();
					tmp.add(hosVo);
					Zhuanyemap.put(type, tmp);
				}
			}
			// Level codes are bucketed by their first digit, so a code like "31" goes to lv3. Only
			// the prefixes "1", "2" and "3" are bucketed here.
			if (hosVo.level != null) {
				if (hosVo.level.startsWith("1")) {
					lv1.add(hosVo);
				}
				if (hosVo.level.startsWith("2")) {
					lv2.add(hosVo);
				}
				if (hosVo.level.startsWith("3")) {
					lv3.add(hosVo);
				}
			}
		}
		
		// Each bucket is sorted by its level parsed as an integer, so a non-numeric level throws
		// NumberFormatException.
		sort(lv1);
		sort(lv2);
		sort(lv3);
		sort(lv4);
		
		levelFilters.add("全部");
		// getLevels returns a HashSet, so the names within one bucket are added in no defined
		// order, while the buckets themselves are added in the order 1, 2, 3, 4.
		levelFilters.addAll(getLevels(lv1));
		levelFilters.addAll(getLevels(lv2));
		levelFilters.addAll(getLevels(lv3));
		levelFilters.addAll(getLevels(lv4));
		
		List<String> categories = new ArrayList<>();
		for (String s : levelFilters) {
			categories.add(ModelCache.getInstance().getHosNatureStr(s));
		}
		natureFilters.add("全部");
		natureFilters.addAll(getNatures(list));
		
		// The distance options come from ModelCache indices "0" to "4", independent of the
		// hospitals' actual distances.
		distanceFilters.add("全城");
		distanceFilters.addAll(getDistance(list));
		
		zhuanyeFilters.add("全部");
		zhuanyeFilters.addAll(getZhuanye(list));
		
		renqiFilters.add("综合");
		renqiFilters.add("升序");
		renqiFilters.add("降序");
		commentFilters.add("综合");
		commentFilters.add("升序");
		commentFilters.add("降序");
		
		// The buckets are concatenated from highest to lowest. Clearing them afterwards does not
		// empty result, because addAll copied their elements into it.
		result.addAll(lv5);
		result.addAll(lv4);
		result.addAll(lv3);
		result.addAll(lv2);
		result.addAll(lv1);
		lv5.clear();
		lv4.clear();
		lv3.clear();
		lv2.clear();
		lv1.clear();
		System.gc();
		return result;
	}
	
	/**
	 * Maps each hospital's level code to its full display name and drops null or empty names. The
	 * set merges duplicates, so three hospitals of the same level yield one entry.
	 */
	public Set<String> getLevels(List<HosVo> list) {
		Set<String> set = new HashSet<>();
		for (HosVo hosVo : list) {
			String str = ModelCache.getInstance().getHosFullLevelStr(hosVo.level);
			if (str != null && !str.equals("")) {
				set.add(str);
			}
		}
		return set;
	}
	
	/**
	 * Same as getLevels, but for nature codes, giving the nature option names.
	 */
	public Set<String> getNatures(List<HosVo> list) {
		Set<String> set = new HashSet<>();
		for (HosVo hosVo : list) {
			String str = ModelCache.getInstance().getHosNatureStr(hosVo.nature);
			if (str != null && !str.equals("")) {
				set.add(str);
			}
		}
		return set;
	}
	
	/**
	 * Same as getLevels, but for keyDeptCode, giving the speciality option names.
	 */
	public Set<String> getZhuanye(List<HosVo> list) {
		Set<String> set = new HashSet<>();
		for (HosVo hosVo : list) {
			String str = ModelCache.getInstance().getZhuanyeStr(hosVo.keyDeptCode);
			if (str != null && !str.equals("")) {
				set.add(str);
			}
		}
		return set;
	}
	/**
	 * Asks ModelCache for the label at indices "0" through "4" and keeps the non-empty ones in
	 * that order.
	 */
	public List<String> getDistance(List<HosVo> list) {
		List<String> filters = new ArrayList<>();
		for(int  i= 0;i<5;i++){
			String str = ModelCache.getInstance().getDistanceStr(""+i);
			if (str != null && !str.equals("")) {
				filters.add(str);
			}
		}
		return filters;
	}
	
	/**
	 * Sorts in place, ascending by integer level, and returns the same list. For example,
	 * "32","31" becomes "31","32".
	 */
	private List<HosVo> sort(List<HosVo> list) {
		Collections.sort(list, new Comparator<HosVo>() {
			@Override
			public int compare(HosVo lhs, HosVo rhs) {
				int level1 = Integer.parseInt(lhs.level);
				int level2 = Integer.parseInt(rhs.level);
				if (level1 > level2) {
					return 1;
				}
				if (level1 < level2) {
					return -1;
				}
				return 0;
			}
		});
		return list;
	}
	
	/**
	 * The type selects one popup: 0 grade, 1 nature, 2 distance, 3 popularity, 4 comment, 5
	 * speciality. Each popup is created on first use and then reused, so its adapter and current
	 * selection persist. With show true, it also rotates the arrow, drops the popup below the
	 * filter bar and highlights the label.
	 */
	private void showPopupWindow(boolean show, final int type) {
		if (type == 0) {
			if (popView_grade == null) {
				popView_grade = createPopWindow(type);
			}
			if (show) {
				arrowAnim(show, iv_grade);
				popView_grade.showAsDropDown(ll_filter);
				tv_grade.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
			}
		} else if (type == 1) {
			if (popView_category == null) {
				popView_category = createPopWindow(type);
			}
			if (show) {
				arrowAnim(show, iv_category);
				popView_category.showAsDropDown(ll_filter);
				tv_category.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
			}
		} else if (type == 2) {
			if (popView_distance == null) {
				popView_distance = createPopWindow(type);
			}
			if (show) {
				arrowAnim(show, iv_distance);
				popView_distance.showAsDropDown(ll_filter);
				tv_distance.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
			}
		} else if (type == 3) {
			if (popView_renqi == null) {
				popView_renqi = createPopWindow(type);
			}
			if (show) {
				arrowAnim(show, iv_renqi);
				popView_renqi.showAsDropDown(ll_filter);
				tv_renqi.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
			}
		} else if (type == 4) {
			if (popView_comment == null) {
				popView_comment = createPopWindow(type);
			}
			if (show) {
				arrowAnim(show, iv_comment);
				popView_comment.showAsDropDown(ll_filter);
				tv_comment.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
			}
		} else if (type == 5) {
			if (popView_zhuanye == null) {
				popView_zhuanye = createPopWindow(type);
			}
			if (show) {
				arrowAnim(show, iv_zhuanye);
				popView_zhuanye.showAsDropDown(ll_filter);
				tv_zhuanye.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
			}
		}
	}
	
	/**
	 * Rotates the tab arrow up or back down. On opening, the dimming layoutView is shown at half
	 * opacity once the rotation ends; the popup's dismiss listener hides it again.
	 */
	private void arrowAnim(boolean show, ImageView iv) {
		if (show) {
			ObjectAnimator anim = ObjectAnimator.ofFloat(iv, "rotation", 0.0F, 180.0F);
			anim.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator arg0) {
				}
				
				@Override
				public void onAnimationRepeat(Animator arg0) {
				}
				
				@Override
				public void onAnimationEnd(Animator arg0) {
					ViewHelper.setAlpha(layoutView, 0.5f);
					layoutView.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationCancel(Animator arg0) {
				}
			});
			anim.start();
		} else {
			ObjectAnimator anim = ObjectAnimator.ofFloat(iv, "rotation", 180.0F, 0.0F);
			anim.start();
		}
	}
	
	/**
	 * Filters by the dimension just changed, combined with at most one other: grade with nature,
	 * or nature with grade. Distance and speciality are each applied on their own. When grade,
	 * nature and speciality are all "全部" and distance is "全城", the adapter is reset instead. Types
	 * 3 and 4 change nothing here.
	 */
	private void filterHos(int type) {
		String category = categoryfilterAdater.getCurrentFilter();
		String level = gradefilterAdater.getCurrentFilter();
		String distance = distancefilterAdater.getCurrentFilter();
		String zhuanye = zhuanyefilterAdater.getCurrentFilter();
		
		if ("全部".equals(zhuanye) && "全部".equals(category) && "全部".equals(level) && "全城".equals(distance)) {
			adapter.filterReset();
		} else {
			ChoiceItem levelItem = ModelCache.getInstance().getFullLevelByName(level);
			ChoiceItem natureItem = ModelCache.getInstance().getNatureByName(category);
			ChoiceItem distanceItem = ModelCache.getInstance().getDistanceByName(distance);
			ChoiceItem zhuanyeItem = ModelCache.getInstance().getZhuanyeByName(zhuanye);
			// When grade changes, it starts from the hospitals with that level code, or from all
			// adapter data when the name has no ChoiceItem. It then keeps those whose nature code
			// matches. For example, level code "31" with nature code "1" keeps the rows of
			// HosLevelmap["31"] whose nature is "1".
			if(type == 0){
				List<HosVo> alldate = null;
				if(levelItem!=null){
					alldate = HosLevelmap.get(levelItem.index);
				} else {
					alldate = adapter.getAllDatas();
				}
				if(!"全部".equals(category) && alldate!=null && natureItem!=null){
					
					List<HosVo> filters = new ArrayList<HosVo>();
					for (HosVo hosVo : alldate) {
						if(natureItem.index.equals(hosVo.nature)){
							filters.add(hosVo);
						}
					}
					adapter.doFilter(filters);
				} else {
					adapter.doFilter(alldate);
				}
			} else if(type == 1){
				List<HosVo> alldate = null;
				if(natureItem!=null){
					alldate = HosNaturemap.get(natureItem.index);
				} else {
					alldate = adapter.getAllDatas();
				}
				if(!"全部".equals(level) && alldate!=null && levelItem!=null){
					
					List<HosVo> filters = new ArrayList<HosVo>();
					for (HosVo hosVo : alldate) {
						if(levelItem.index.equals(hosVo.level)){
							filters.add(hosVo);
						}
					}
					adapter.doFilter(filters);
				} else{
					adapter.doFilter(alldate);
				}
			} else if(type == 2){
				List<HosVo> alldate = null;
				if(distanceItem!=null){
					alldate = this.datas;
				} else {
					alldate = adapter.getAllDatas();
				}
				if(!"全城".equals(distance) && alldate!=null ){
					List<HosVo> filters = new ArrayList<HosVo>();
					for (HosVo hosVo : alldate) {
						if (distanceItem.index.equals("1")){
							if(new Float(hosVo.distance) < 500){
								filters.add(hosVo);
							}
						} else if (distanceItem.index.equals("2")){
							if(new Float(hosVo.distance) < 1000){
								filters.add(hosVo);
							}
						} else if (distanceItem.index.equals("3")){
							if(new Float(hosVo.distance) < 2000){
								filters.add(hosVo);
							}
						} else if (distanceItem.index.equals("4")){
							if(new Float(hosVo.distance) < 5000){
								filters.add(hosVo);
							}
						}
					}
					adapter.doFilter(filters);
				} else {
					adapter.doFilter(alldate);
				}
			}else if(type == 5){
				List<HosVo> alldate = null;
				if(zhuanyeItem!=null){
					alldate =Zhuanyemap.get(zhuanyeItem.index);
				} else {
					alldate = adapter.getAllDatas();
				}
				if(!"全部".equals(zhuanye) && alldate!=null){
					List<HosVo> filters = new ArrayList<HosVo>();
					for (HosVo hosVo : alldate) {
						if (zhuanyeItem.index.equals(hosVo.keyDeptCode)){
							filters.add(hosVo);
						}
					}
					adapter.doFilter(filters);
				} else {
					adapter.doFilter(alldate);
				}
			}
		}
	}
	
	/**
	 * Each popup gets its own inflated layout_hos_filter, whose list view the matching initView
	 * method binds. The popup is focusable and touchable outside; the background drawable is what
	 * lets an outside touch dismiss it.
	 */
	public PopupWindow createPopWindow(final int type) {
		View view = LayoutInflater.from(baseContext).inflate(R.layout.layout_hos_filter, null);
		if (type == 0) {
			initViewGrade(view);
		} else if (type == 1) {
			initViewCategory(view);
		} else if (type == 2) {
			initViewDistance(view);
		} else if (type == 3) {
			initViewRenqi(view);
		} else if (type == 4) {
			initViewComment(view);
		} else {
			initViewZhuanye(view);
		}
		
		PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// On every dismiss, however triggered, the arrow turns back, the label returns to the
		// normal text color and the dimming overlay is hidden.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (type == 0) {
					arrowAnim(false, iv_grade);
					tv_grade.setTextColor(getResources().getColor(R.color.black_text));
				} else if (type == 1) {
					arrowAnim(false, iv_category);
					tv_category.setTextColor(getResources().getColor(R.color.black_text));
				} else if (type == 2) {
					arrowAnim(false, iv_distance);
					tv_distance.setTextColor(getResources().getColor(R.color.black_text));
				} else if (type == 3) {
					arrowAnim(false, iv_renqi);
					tv_renqi.setTextColor(getResources().getColor(R.color.black_text));
				} else if (type == 4) {
					arrowAnim(false, iv_comment);
					tv_comment.setTextColor(getResources().getColor(R.color.black_text));
				} else {
					arrowAnim(false, iv_zhuanye);
					tv_zhuanye.setTextColor(getResources().getColor(R.color.black_text));
				}
				layoutView.setVisibility(View.GONE);
			}
		});
		return popupWindow;
	}
	
	/**
	 * Binds the grade option list. Picking the current option only closes the popup. Otherwise,
	 * the new choice is stored before filterHos(0), which reads it back through getCurrentFilter.
	 */
	private void initViewGrade(View view) {
		// 筛选等级
		final List<String> filters = levelFilters;
		lv_gradefilter = (ListView) view.findViewById(R.id.list);
		gradefilterAdater = new FilterAdapter(baseContext, filters, 1);
		gradefilterAdater.setCurrentFilter("全部");
		lv_gradefilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String data = filters.get(position);
				String oldSel = gradefilterAdater.getCurrentFilter();
				if (oldSel.equals(data)) {
					popView_grade.dismiss();
					return;
				}
				
				gradefilterAdater.setCurrentFilter(data);
				if ("全部".equals(data)) {
					tv_grade.setText("全部");
				} else {
					tv_grade.setText(data);
				}
				gradefilterAdater.notifyDataSetChanged();
				popView_grade.dismiss();
				// 开始筛选
				filterHos(0);
			}
		});
		lv_gradefilter.setAdapter(gradefilterAdater);
	}
	
	/**
	 * Binds the nature option list with the same flow as grade, but the label shows "全部类型" when
	 * "全部" is picked.
	 */
	private void initViewCategory(View view) {
		// 筛选性质
		final List<String> filters = natureFilters;
		lv_categoryfilter = (ListView) view.findViewById(R.id.list);
		categoryfilterAdater = new FilterAdapter(baseContext, filters, 1);
		categoryfilterAdater.setCurrentFilter("全部");
		lv_categoryfilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String data = filters.get(position);
				String oldSel = categoryfilterAdater.getCurrentFilter();
				if (oldSel.equals(data)) {
					popView_category.dismiss();
					return;
				}
				categoryfilterAdater.notifyDataSetChanged();
				if ("全部".equals(data)) {
					tv_category.setText("全部类型");
				} else {
					tv_category.setText(data);
				}
				// Must be set before filterHos(1), which reads the choice back from this adapter.
				categoryfilterAdater.setCurrentFilter(data);
				popView_category.dismiss();
				// 开始筛选
				filterHos(1);
			}
		});
		lv_categoryfilter.setAdapter(categoryfilterAdater);
	}
	/**
	 * Binds the distance option list. There is no same-choice check, so picking the current
	 * distance again re-runs the filter.
	 */
	private void initViewDistance(View view) {
		// 筛选距离
		final List<String> filters = distanceFilters;
		lv_distancefilter = (ListView) view.findViewById(R.id.list);
		distancefilterAdater = new FilterAdapter(baseContext, filters, 1);
		distancefilterAdater.setCurrentFilter("全城");
		lv_distancefilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String data = filters.get(position);
				String oldSel = distancefilterAdater.getCurrentFilter();
				
				distancefilterAdater.notifyDataSetChanged();
				if ("全城".equals(data)) {
					tv_distance.setText("全城");
				} else {
					tv_distance.setText(data);
				}
				distancefilterAdater.setCurrentFilter(data);
				popView_distance.dismiss();
				//开始筛选
				filterHos(2);
			}
		});
		lv_distancefilter.setAdapter(distancefilterAdater);
	}
	/**
	 * Cancels the hospital request when the fragment is destroyed; getHosTask stays null if no
	 * request was started.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskUtil.cancelTask(getHosTask);
	}
	
	/**
	 * Popularity options only change the label and highlight; no filtering follows. The initial
	 * value "全部" is not one of the options, so the first pick always goes through.
	 */
	private void initViewRenqi(View view) {
		// 筛选人气
		final List<String> filters = renqiFilters;
		lv_renqifilter = (ListView) view.findViewById(R.id.list);
		renqifilterAdater = new FilterAdapter(baseContext, filters, 1);
		renqifilterAdater.setCurrentFilter("全部");
		lv_renqifilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String data = filters.get(position);
				String oldSel = renqifilterAdater.getCurrentFilter();
				if (oldSel.equals(data)) {
					popView_renqi.dismiss();
					return;
				}
				
				renqifilterAdater.setCurrentFilter(data);
				if ("全部".equals(data)) {
					tv_renqi.setText("全部");
				} else {
					tv_renqi.setText(data);
				}
				renqifilterAdater.notifyDataSetChanged();
				popView_renqi.dismiss();
			}
		});
		lv_renqifilter.setAdapter(renqifilterAdater);
	}
	
	/**
	 * Comment options behave like popularity: they only update the label.
	 */
	private void initViewComment(View view) {
		// 筛选评论
		final List<String> filters = commentFilters;
		lv_commentfilter = (ListView) view.findViewById(R.id.list);
		commentfilterAdater = new FilterAdapter(baseContext, filters, 1);
		commentfilterAdater.setCurrentFilter("全部");
		lv_commentfilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String data = filters.get(position);
				String oldSel = commentfilterAdater.getCurrentFilter();
				if (oldSel.equals(data)) {
					popView_comment.dismiss();
					return;
				}
				commentfilterAdater.setCurrentFilter(data);
				if ("全部".equals(data)) {
					tv_comment.setText("全部");
				} else {
					tv_comment.setText(data);
				}
				commentfilterAdater.notifyDataSetChanged();
				popView_comment.dismiss();
			}
		});
		lv_commentfilter.setAdapter(commentfilterAdater);
	}
	
	/**
	 * Binds the speciality option list; like distance, it re-filters even when the same option is
	 * picked again.
	 */
	private void initViewZhuanye(View view) {
		// 筛选专业
		final List<String> filters = zhuanyeFilters;
		lv_zhuanyefilter = (ListView) view.findViewById(R.id.list);
		zhuanyefilterAdater = new FilterAdapter(baseContext, filters, 1);
		zhuanyefilterAdater.setCurrentFilter("全部");
		lv_zhuanyefilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String data = filters.get(position);
				String oldSel = zhuanyefilterAdater.getCurrentFilter();
				zhuanyefilterAdater.setCurrentFilter(data);
				if ("全部".equals(data)) {
					tv_zhuanye.setText("全部");
				} else {
					tv_zhuanye.setText(data);
				}
				zhuanyefilterAdater.notifyDataSetChanged();
				popView_zhuanye.dismiss();
				// 开始筛选
				filterHos(5);
			}
		});
		lv_zhuanyefilter.setAdapter(zhuanyefilterAdater);
	}
	
	/**
	 * The guide overlays are kept as fields so either guide's dismiss listener can close both.
	 */
	public Guide appiontItemGuide;
	public Guide appiontTabGuide;
	/**
	 * Description 创建区域ListView item指示蒙板
	 */
	public void showAppointItemGuideView() {
		// Highlights the first visible hospital row inside the view pager area. When this guide is
		// dismissed, both guides close and "appoint_standardhos" is set to "1" so showData skips
		// the guides from then on. The pager then jumps to page 1 without animation.
		final ViewPager mViewPager = ((AppointByStandardDeptActivity)getActivity()).mViewPager;
		View targetView = lv_hospitals.getChildAt(0);
		// If no row exists yet, for example after an empty result, no item guide is shown.
		if (targetView != null) {
			//setTargetView——传入目标控件；setFullingViewId——设置在哪一个布局中添加蒙板；setAlpha——设置阴影部分的透明度；
			//setHighTargetGraphStyle——设置高亮区域的形状；setOverlayTarget——设置是否覆盖目标控件；setHighTargetCorner——设置目标区域的圆角程度；
			//setOutsideTouchable——设置点击蒙板区域是否可以取消
			GuideBuilder builder = new GuideBuilder();
			builder.setTargetView(targetView)
					.setFullingViewId(R.id.id_viewpager)
					.setAlpha(150)
					.setHighTargetGraphStyle(0)
					.setOverlayTarget(false)
					.setHighTargetCorner(20)
					.setOutsideTouchable(false);
			builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
				@Override
				public void onShown() {
				}
				
				@Override
				public void onDismiss() {
					if (appiontTabGuide != null) {
						appiontTabGuide.dismiss();
					}
					if (appiontItemGuide != null) {
						appiontItemGuide.dismiss();
					}
					TPreferences.getInstance().setStringData("appoint_standardhos","1");
					mViewPager.setCurrentItem(1, false);
				}
			});
			builder.addComponent(new AppointStandardHosItemComponent());
			appiontItemGuide = builder.createGuide();
			appiontItemGuide.setShouldCheckLocInWindow(true);
			appiontItemGuide.show(getActivity());
		}
	}
	/**
	 * Description 创建区域布局tab指示蒙板
	 */
	public void showAppointTabGuideView() {
		// Highlights the host activity's first tab indicator inside ll_tab. Dismissing it closes
		// both guides but does not write the preference.
		View targetView = ((AppointByStandardDeptActivity)getActivity()).index_indicator1;
		if (targetView != null) {
			GuideBuilder builder = new GuideBuilder();
			builder.setTargetView(targetView)
					.setFullingViewId(R.id.ll_tab)
					.setAlpha(150)
					.setHighTargetGraphStyle(0)
					.setOverlayTarget(false)
					.setHighTargetCorner(20)
					.setOutsideTouchable(false);
			builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
				@Override
				public void onShown() {
				}
				
				@Override
				public void onDismiss() {
					if (appiontTabGuide != null) {
						appiontTabGuide.dismiss();
					}
					if (appiontItemGuide != null) {
						appiontItemGuide.dismiss();
					}
				}
			});
			appiontTabGuide = builder.createGuide();
			appiontTabGuide.setShouldCheckLocInWindow(true);
			appiontTabGuide.show(getActivity());
		}
	}
	
	/**
	 * Fetches hospitals for the department off the UI thread; the host activity's loading dialog
	 * stays up for the duration of the request.
	 */
	class GetHosTask extends AsyncTask<Void, Void, ResultModel<String>> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			((AppointByStandardDeptActivity) getActivity()).showLoadingDialog();
		}
		
		@Override
		protected ResultModel<String> doInBackground(Void... params) {
			// The service takes a list of arguments. Here it gets one map with the department id
			// list, page 0 of up to 1000 rows, the stored coordinates and type "0".
			List<Object> list = new ArrayList<>();
			HashMap<String, Object> item = new HashMap<>();
			List<String> deptlist = new ArrayList<>();
			deptlist.add(standardDeptModelVo.stardardDeptId);
			item.put("departments", deptlist);

			item.put("pageNo", 0);
			item.put("pageSize", 1000);
			item.put("longitude", mLongitude);
			item.put("latitude", mLatitude);
			item.put("type","0");
			list.add(item);
			return HttpApi.parserData(String.class, "*.jsonRequest", "hcn.registration", "querySourceList", list);
		}
		
		@Override
		protected void onPostExecute(final ResultModel<String> result) {
			((AppointByStandardDeptActivity) getActivity()).closeLoadingDialog();
			// On statue 1, the data string is read as a JSON object whose "deptList" field is
			// parsed into AppointStandardDeptHosVo rows. A JSONException only prints its stack
			// trace, leaving the list empty.
			if (result.statue == 1) {
				List<AppointStandardDeptHosVo> moduleVoList;
				try {
					JSONObject jsonObject = new JSONObject(result.data);
					moduleVoList = JSON.parseArray(jsonObject.getString("deptList"), AppointStandardDeptHosVo.class);
					showData(moduleVoList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Any other status shows a toast saying no hospitals are open for appointment
				// registration yet.
				Toast.makeText(baseContext, "暂无开通预约挂号的医院", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
