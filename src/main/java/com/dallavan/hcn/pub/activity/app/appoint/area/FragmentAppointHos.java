/*
 * Shows the hospitals open for appointment booking. The list is loaded once from a distance-based
 * request and can be narrowed with drop-down menus for grade, nature and distance; two more menus
 * change only their own label. On creation the fragment reads the stored coordinates, builds the
 * first three filter pop-ups and starts PMSelectHospitalTask. The task's result goes through
 * showData, which converts the rows, buckets them in dealData and fills the menu option lists and
 * the list adapter. Menu picks call filterHos, which combines the three current choices and hands
 * the subset to the adapter, and after the first load a chain of guide overlays runs.
 */
package com.dallavan.hcn.pub.activity.app.appoint.area;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.xlibs.core.cache.SessionData;
import com.app.tanklib.TPreferences;
import com.app.tanklib.model.ChoiceItem;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.adapter.FilterAdapter;
import com.dallavan.hcn.pub.adapter.appoint.NewAppointHosAdater;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.fragment.BaseFragment;
import com.dallavan.hcn.pub.model.DeptModelVo;
import com.dallavan.hcn.pub.model.HosVo;
import com.dallavan.hcn.pub.model.app.payment.PMSelectHospitalVo;
import com.dallavan.hcn.pub.model.region.BaseRegionVo;
import com.dallavan.hcn.pub.util.CommonUtil;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.dallavan.hcn.pub.view.guide.Guide;
import com.dallavan.hcn.pub.view.guide.GuideBuilder;
import com.dallavan.hcn.pub.view.guide.component.AppointFilterComponent;
import com.dallavan.hcn.pub.view.guide.component.AppointHosItemComponent;
import com.dallavan.hcn.pub.view.guide.component.AppointSearchComponent;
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

/**
 * The fragment must be hosted by AppointByHosAndDeptActivity, because the task callbacks, the item
 * dialog and every guide cast getActivity() to it and read its views.
 */
public class FragmentAppointHos extends BaseFragment implements View.OnClickListener {
    /**
     * Every hospital received so far, in server order; showData only appends to it, and the
     * distance branch of filterHos filters from it.
     */
    List<HosVo> datas = new ArrayList<>();
    /**
     * These three maps group hospitals by their raw level, nature and distance strings; dealData
     * rebuilds them, and filterHos uses the level and nature ones as starting sets.
     */
    Map<String, List<HosVo>> HosLevelmap;
    Map<String, List<HosVo>> HosNaturemap;
    Map<String, List<HosVo>> Distancemap;
    /**
     * Option texts for the five menus; dealData appends to them after the menus already hold
     * references to the same list objects.
     */
    List<String> levelFilters = new ArrayList<>();
    List<String> natureFilters = new ArrayList<>();
    List<String> distanceFilters = new ArrayList<>();
    List<String> renqiFilters = new ArrayList<>();
    List<String> commentFilters = new ArrayList<>();
    FilterAdapter renqifilterAdater;
    FilterAdapter commentfilterAdater;
    FilterAdapter gradefilterAdater;
    FilterAdapter categoryfilterAdater;
    FilterAdapter distancefilterAdater;
    NewAppointHosAdater adapter;
    ListView lv_gradefilter;
    ListView lv_categoryfilter;
    ListView lv_distancefilter;
    ListView lv_renqifilter;
    ListView lv_commentfilter;
    /**
     * Created lazily by showPopupWindow and then reused, so each menu keeps its adapter and
     * current choice between openings.
     */
    private PopupWindow popView_grade, popView_category, popView_distance, popView_renqi, popView_comment;
    private String mLatitude;
    private String mLongitude;
    private int type;

    private RelativeLayout rl_renqi, rl_comment, rl_grade, rl_category, rl_distance;
    private TextView tv_renqi, tv_grade, tv_category, tv_distance, tv_comment;
    private ImageView iv_renqi, iv_grade, iv_category, iv_distance, iv_comment;
    private LinearLayout ll_filter;
    public Guide appiontSearchGuide;
    public Guide appiontFilterGuide;//筛选标签
    public Guide appiontTabGuide;//科室，医院的tab标签
    public Guide appiontItemGuide;//医院或科室的item标签
    BaseRegionVo currentCity;
    int expertFlag;
    View layoutView;
    ListView lv_hospitals;
    /**
     * Org ids from the locally stored department history, loaded once on the first isHis call.
     */
    List<String> hisId;
    /**
     * While true, a toast replaces every filter menu; the shown code only reads it.
     */
    boolean isLoading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_appoint_hos, container, false);
        findView();
        setOnClick();
        // Missing coordinates come back as empty strings, which PMSelectHospitalTask later sends
        // as 0.
        mLatitude = SessionData.getObject(mContext, "SP_LATITUDE", "").toString();
        mLongitude = SessionData.getObject(mContext, "SP_LONGITUDE", "").toString();
        // With isScale false these calls only build the grade, category and distance pop-ups, so
        // all three filter adapters exist before any filterHos call, which reads every one of
        // them.
        showPopupWindow(false, 0);
        showPopupWindow(false, 1);
        showPopupWindow(false, 2);
        // Without a network no request is made, no loading dialog appears and the list stays
        // empty.
        if (CommonUtil.isNetworkAvailable(baseContext)) {
            pmSelectHospitalTask = new PMSelectHospitalTask();
            pmSelectHospitalTask.execute();
        }
        return mainView;
    }

    public void findView() {
        layoutView = mainView.findViewById(R.id.layoutView);
        rl_renqi = (RelativeLayout) mainView.findViewById(R.id.rl_renqi);
        iv_renqi = (ImageView) mainView.findViewById(R.id.iv_renqi);
        tv_renqi = (TextView) mainView.findViewById(R.id.tv_renqi);

        rl_comment = (RelativeLayout) mainView.findViewById(R.id.rl_comment);
        iv_comment = (ImageView) mainView.findViewById(R.id.iv_comment);
        tv_comment = (TextView) mainView.findViewById(R.id.tv_comment);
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
        // The adapter starts with no rows; showData supplies them after the request returns.
        adapter = new NewAppointHosAdater(baseContext, null, type);
        lv_hospitals.setAdapter(adapter);
    }

    private void setOnClick() {
        rl_grade.setOnClickListener(this);
        rl_category.setOnClickListener(this);
        rl_distance.setOnClickListener(this);

        rl_renqi.setOnClickListener(this);
        rl_comment.setOnClickListener(this);

        lv_hospitals.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only hospitals whose openFlag is "1" open the department screen. Any other row
                // does nothing, unless its full name contains one of two fixed phrases, in which
                // case the host activity shows an informational dialog.
                final HosVo item = adapter.getItem(position);
                if ("1".equals(adapter.getItem(position).openFlag))
                    itemClick(adapter.getItem(position));
                else {
                    if (item.fullName.contains("皮肤病防治") || item.fullName.contains("职业病防治")) {
                        ((AppointByHosAndDeptActivity) getActivity()).showDialog("提示", "医院号源充足，请直接去医院挂号就诊", "确定", "", null, null);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each header maps to a showPopupWindow flag: grade 0, category 1, distance 2, renqi 3,
        // comment 4.
        switch (view.getId()) {
            case R.id.rl_grade:
                if (isLoading) {
                    Toast.makeText(baseContext, "正在加载数据", Toast.LENGTH_LONG).show();
                } else
                    showPopupWindow(true, 0);
                break;
            case R.id.rl_category:
                if (isLoading) {
                    Toast.makeText(baseContext, "正在加载数据", Toast.LENGTH_LONG).show();
                } else
                    showPopupWindow(true, 1);
                break;
            case R.id.rl_distance:
                if (isLoading) {
                    Toast.makeText(baseContext, "正在加载数据", Toast.LENGTH_LONG).show();
                } else
                    showPopupWindow(true, 2);
                break;
            case R.id.rl_comment:
                if (isLoading) {
                    Toast.makeText(baseContext, "正在加载数据", Toast.LENGTH_LONG).show();
                } else
                    showPopupWindow(true, 4);

                break;
            case R.id.rl_renqi:
                if (isLoading) {
                    Toast.makeText(baseContext, "正在加载数据", Toast.LENGTH_LONG).show();
                } else
                    showPopupWindow(true, 3);
                break;
        }
    }

    public void itemClick(HosVo hosVo) {
        // Passes the chosen hospital together with currentCity, expertFlag and type to
        // DeptInHosActivity.
        Intent intent = new Intent(baseContext, DeptInHosActivity.class);
        intent.putExtra("hosVo", hosVo);
        intent.putExtra("area", currentCity);
        intent.putExtra("expertFlag", expertFlag);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    public void showData(List<PMSelectHospitalVo> list) {
        // Copies the listed fields of each server row into a new HosVo; any other fields keep
        // HosVo's defaults.
        for (int i = 0; i < list.size(); i++) {
            HosVo vo = new HosVo();
            vo.fullName = list.get(i).fullName;
            vo.distance = list.get(i).distance;
            vo.orgId = list.get(i).orgId;
            vo.regPhone = list.get(i).regPhone;

            vo.contactNo = list.get(i).contactNo;
            vo.level = list.get(i).level;
            vo.nature = list.get(i).nature;
            vo.hosOrgFlag = list.get(i).hosOrgFlag;
            vo.address = list.get(i).address;
            vo.hosOrgCode = list.get(i).hosOrgCode;
            vo.openFlag = list.get(i).openFlag;
            vo.avatarField = list.get(i).avatarField;

            // datas is never cleared, so a second call would keep the earlier rows and append the
            // new ones.
            datas.add(vo);
        }
        // dealData fills the buckets and menu option lists from every row in datas; the adapter
        // then receives the rows in server order.
        dealData(datas);
        adapter.addData(datas);
        // The guide chain starts on every load until the filter guide's dismissal stores "1" under
        // "appoint_hos".
        if (!"1".equals(TPreferences.getInstance().getStringData("appoint_hos"))) {
            showAppointSearchGuideView();
        }
    }

    /**
     * 数据处理
     */
    private List<HosVo> dealData(List<HosVo> list) {
        // The maps are replaced rather than cleared, so filterHos always sees buckets built from
        // the latest list.
        HosLevelmap = new HashMap<>();
        HosNaturemap = new HashMap<>();
        Distancemap = new HashMap<>();
        List<HosVo> arrLevel = new ArrayList<>();
        List<HosVo> levelLevel1 = new ArrayList<>(), levelLevel2 = new ArrayList<>(), levelLevel3 = new ArrayList<>(), levelLevelhis = new ArrayList<>();
        for (HosVo vo : list) {
            if (!StringUtil.isEmpty(vo.level)) {
                String key = vo.level;
                // History hospitals are inserted at index 0, so they lead each bucket in reverse
                // arrival order. For example, arrivals A (history), B, C (history) give the bucket
                // [C, A, B].
                if (HosLevelmap.containsKey(key)) {
                    //常去医院排在前面
                    if (isHis(vo.orgId)) {
                        HosLevelmap.get(key).add(0, vo);
                    } else
                        HosLevelmap.get(key).add(vo);

                } else {
                    List<HosVo> data = new ArrayList<>();
                    if (isHis(vo.orgId)) {
                        data.add(0, vo);
                    } else {
                        data.add(vo);
                    }
                    HosLevelmap.put(key, data);
                }
            }
            if (!StringUtil.isEmpty(vo.nature)) {
                String key = vo.nature;
                if (HosNaturemap.containsKey(key)) {
                    if (isHis(vo.orgId)) {
                        HosNaturemap.get(key).add(0, vo);
                    } else
                        HosNaturemap.get(key).add(vo);
                } else {
                    List<HosVo> data = new ArrayList<>();
                    if (isHis(vo.orgId)) {
                        data.add(0, vo);
                    } else {
                        data.add(vo);
                    }
                    HosNaturemap.put(key, data);
                }
            }
            if (!StringUtil.isEmpty(vo.distance)) {
                String key = vo.distance;
                if (Distancemap.containsKey(key)) {
                    if (isHis(vo.orgId)) {
                        Distancemap.get(key).add(0, vo);
                    } else
                        Distancemap.get(key).add(vo);
                } else {
                    List<HosVo> data = new ArrayList<>();
                    if (isHis(vo.orgId)) {
                        data.add(0, vo);
                    } else {
                        data.add(vo);
                    }
                    Distancemap.put(key, data);
                }
            }
            // History hospitals go to their own group only, so they do not feed the level menu
            // options built below.
            if (isHis(vo.orgId)) {
                levelLevelhis.add(vo);
            } else {
                if (vo.level != null) {
                    // Matching is on the first character only: level "12" lands in the first
                    // group, and a level starting with any other character joins no group.
                    if (vo.level.startsWith("1")) {
                        levelLevel1.add(vo);
                    }
                    if (vo.level.startsWith("2")) {
                        levelLevel2.add(vo);
                    }
                    if (vo.level.startsWith("3")) {
                        levelLevel3.add(vo);
                    }
                }
            }
        }
        // 按等级排序
        levelLevel1 = sort(levelLevel1);
        // Each group is sorted by its level value as an integer, so every level here must parse
        // with Integer.parseInt.
        levelLevel2 = sort(levelLevel2);
        levelLevel3 = sort(levelLevel3);
        // The option lists are appended to, not cleared, so running dealData again would repeat
        // "全部" and every option. Each group's names come from a HashSet, so their order within a
        // group is not fixed.
        levelFilters.add("全部");
        levelFilters.addAll(getLevels(levelLevel1));
        levelFilters.addAll(getLevels(levelLevel2));
        levelFilters.addAll(getLevels(levelLevel3));

        List<String> natures = new ArrayList<>();
        for (String key : levelFilters) {
            natures.add(ModelCache.getInstance().getHosNatureStr(key));
        }

        natureFilters.add("全部");
        natureFilters.addAll(getNatures(list));

        distanceFilters.add("全城");
        distanceFilters.addAll(getDistance(list));

        renqiFilters.add("综合");
        renqiFilters.add("升序");
        renqiFilters.add("降序");
        commentFilters.add("综合");
        commentFilters.add("升序");
        commentFilters.add("降序");
        // The returned order is history hospitals first, then the groups starting with 3, 2 and 1.
        // Clearing the group lists afterwards leaves arrLevel intact, because addAll copied their
        // elements into it.
        arrLevel.addAll(levelLevelhis);
        arrLevel.addAll(levelLevel3);
        arrLevel.addAll(levelLevel2);
        arrLevel.addAll(levelLevel1);
        levelLevelhis.clear();
        levelLevel3.clear();
        levelLevel2.clear();
        levelLevel1.clear();
        Runtime.getRuntime().gc();
        return arrLevel;
    }

    /**
     * Turns raw level codes into display names through ModelCache and drops unknown or empty
     * names; the set removes duplicates when several hospitals share a level.
     */
    public Set<String> getLevels(List<HosVo> data) {
        Set<String> arr = new HashSet<>();
        for (HosVo vo : data) {
            String level = ModelCache.getInstance().getHosFullLevelStr(vo.level);
            if (level == null || level.equals("")) {
                continue;
            }
            arr.add(level);
        }
        return arr;
    }

    /**
     * Same as getLevels but for nature codes; every hospital in the list is considered, history
     * ones included.
     */
    public Set<String> getNatures(List<HosVo> data) {
        Set<String> arr = new HashSet<>();
        for (HosVo vo : data) {
            String level = ModelCache.getInstance().getHosNatureStr(vo.nature);
            if (level == null || level.equals("")) {
                continue;
            }
            arr.add(level);
        }
        return arr;
    }

    /**
     * The data argument is not read. The options are the display names for distance codes "0" to
     * "4", in that order, with empty or unknown names skipped.
     */
    public List<String> getDistance(List<HosVo> data) {
        List<String> arr = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            String level = ModelCache.getInstance().getDistanceStr(i + "");
            if (level == null || level.equals("")) {
                continue;
            }
            arr.add(level);
        }
        return arr;
    }

    /**
     * Sorts in place in ascending integer order of level and returns the same list object; a
     * non-numeric level throws NumberFormatException.
     */
    private List<HosVo> sort(List<HosVo> arrLevel) {
        Collections.sort(arrLevel, new Comparator<HosVo>() {
            @Override
            public int compare(HosVo o1, HosVo o2) {
                int mO1 = Integer.parseInt(o1.level);
                int mO2 = Integer.parseInt(o2.level);
                if (mO1 > mO2) return 1;
                if (mO1 < mO2) return -1;
                return 0;
            }
        });
        return arrLevel;
    }

    /**
     * The history is read once, so history changes after the first call do not affect this
     * fragment. Matching uses equals on orgId.
     */
    public boolean isHis(String hosCode) {
        if (hisId == null) {
            hisId = new ArrayList<>(3);
            List<DeptModelVo> dmvList = LocalDataUtil.getInstance().getHistiryDepts(baseContext);
            for (DeptModelVo dmv : dmvList) {
                hisId.add(dmv.orgId);
            }
        }
        return hisId.contains(hosCode);
    }

    /**
     * Creates the pop-up for the flag on first use. With isScale true it also turns the arrow,
     * drops the pop-up below the filter bar and highlights the label; onDismiss in createPopWindow
     * undoes the arrow and the color.
     */
    private void showPopupWindow(boolean isScale, int flag) {
        if (flag == 0) {
            if (popView_grade == null) {
                popView_grade = createPopWindow(flag);
            }
            if (isScale) {
                arrowAnim(isScale, iv_grade);
                popView_grade.showAsDropDown(ll_filter);
                tv_grade.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        } else if (flag == 1) {
            if (popView_category == null) {
                popView_category = createPopWindow(flag);
            }
            if (isScale) {
                arrowAnim(isScale, iv_category);
                popView_category.showAsDropDown(ll_filter);
                tv_category.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        } else if (flag == 2) {
            if (popView_distance == null) {
                popView_distance = createPopWindow(flag);
            }
            if (isScale) {
                arrowAnim(isScale, iv_distance);
                popView_distance.showAsDropDown(ll_filter);
                tv_distance.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        } else if (flag == 3) {
            if (popView_renqi == null) {
                popView_renqi = createPopWindow(flag);
            }
            if (isScale) {
                arrowAnim(isScale, iv_renqi);
                popView_renqi.showAsDropDown(ll_filter);
                tv_renqi.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        } else if (flag == 4) {
            if (popView_comment == null) {
                popView_comment = createPopWindow(flag);
            }
            if (isScale) {
                arrowAnim(isScale, iv_comment);
                popView_comment.showAsDropDown(ll_filter);
                tv_comment.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        }
    }

    /**
     * @param imageView 箭头
     */
    private void arrowAnim(boolean isScale, ImageView imageView) {
        // Opening turns the arrow 0 to 180 degrees and shows the dim overlay only when that
        // animation ends; closing turns it back from 180 without a listener, and the overlay is
        // hidden by the pop-up's dismiss listener instead.
        if (isScale) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 180f);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ViewHelper.setAlpha(layoutView, 0.5f);
                    layoutView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            objectAnimator.start();
        } else {
            ObjectAnimator.ofFloat(imageView, "rotation", 180f, 0f).start();
        }
    }

    /**
     * @param flag 0：按等级筛选 1：按性质筛选 2：按距离筛选
     */
    private void filterHos(int flag) {
        // The three current choices are read from the menu adapters, so each menu handler must set
        // its new choice before calling filterHos.
        String category = categoryfilterAdater.getCurrentFilter();
        String grade = gradefilterAdater.getCurrentFilter();
        String distance = distancefilterAdater.getCurrentFilter();
        //全部
        if ("全部".equals(category) && "全部".equals(grade) && "全城".equals(distance)) {
            adapter.filterReset();
            return;
        }

        // Display names are mapped back to ChoiceItems; a null item makes the matching step below
        // fall back to an unfiltered set.
        ChoiceItem itemk = ModelCache.getInstance().getFullLevelByName(grade);
        ChoiceItem itemp = ModelCache.getInstance().getNatureByName(category);
        ChoiceItem itemj = ModelCache.getInstance().getDistanceByName(distance);
        // Grade, category and distance combine: a chosen distance is filtered below together with
        // grade and category; otherwise flag tells which menu changed, and the other menu's current
        // choice then narrows the result.
        if ("全城".equals(distance) && flag != 1) {
            // For example, picking a grade whose index is "3" while category is "全部" shows
            // HosLevelmap.get("3") as is. A grade with no bucket yields null, which is also passed
            // to doFilter unchanged.
            List<HosVo> data;
            if (itemk != null)
                data = HosLevelmap.get(itemk.index);
            else
                data = adapter.getAllDatas();
            if ("全部".equals(category) || data == null || itemp == null) {
                adapter.doFilter(data);
                return;
            }
            // Narrows the grade bucket to hospitals whose raw nature equals the chosen category
            // index.
            List<HosVo> temp = new ArrayList<>();
            for (HosVo vo : data) {
                if (itemp.index.equals(vo.nature))
                    temp.add(vo);
            }
            adapter.doFilter(temp);
        } else if ("全城".equals(distance)) {
            List<HosVo> data;
            if (itemp != null)
                data = HosNaturemap.get(itemp.index);
            else
                data = adapter.getAllDatas();
            if ("全部".equals(grade) || data == null || itemk == null) {
                adapter.doFilter(data);
                return;
            }
            List<HosVo> temp = new ArrayList<>();
            for (HosVo vo : data) {
                // Keeps hospitals whose raw level equals the chosen grade index exactly.
                if (itemk.index.equals(vo.level))
                    temp.add(vo);
            }
            adapter.doFilter(temp);

        } else {
            // Distance has no bucket by range, so it starts from the whole loaded list and filters
            // by value, grade and category below.
            List<HosVo> data;
            // A known distance choice starts from every loaded hospital, not the adapter's current
            // subset.
            if (itemj != null)
                data = datas;
            else
                data = adapter.getAllDatas();
            if ("全城".equals(distance) || data == null || itemj == null) {
                adapter.doFilter(data);
                return;
            }
            List<HosVo> temp = new ArrayList<>();
            // Index "1" to "4" keep hospitals closer than 500, 1000, 2000 and 5000 in the unit of
            // vo.distance; for example a distance of "800" passes only "2", "3" and "4". Any other
            // index yields an empty list. Hospitals without a distance value, or of another chosen
            // grade or category, are left out.
            for (HosVo vo : data) {
                if (StringUtil.isEmpty(vo.distance) || itemk != null && !itemk.index.equals(vo.level) || itemp != null && !itemp.index.equals(vo.nature))
                    continue;
                // Each distance is parsed as a float, so a non-numeric distance string throws
                // NumberFormatException here; an empty one is skipped above.
                if (itemj.index.equals("1"))
                    if (new Float(vo.distance) < 500)
                        temp.add(vo);
                if (itemj.index.equals("2"))
                    if (new Float(vo.distance) < 1000)
                        temp.add(vo);
                if (itemj.index.equals("3"))
                    if (new Float(vo.distance) < 2000)
                        temp.add(vo);
                if (itemj.index.equals("4"))
                    if (new Float(vo.distance) < 5000)
                        temp.add(vo);
            }
            adapter.doFilter(temp);

        }
    }

    /**
     * 创建筛选菜单
     */

    public PopupWindow createPopWindow(final int type) {
        // Every menu shares one layout. Types 0 to 3 pick grade, category, distance and renqi, and
        // any other value builds the comment menu.
        View view = LayoutInflater.from(baseContext).inflate(R.layout.layout_hos_filter, null);
        if (type == 0) {
            initViewGrade(view);
        } else if (type == 1) {
            initViewCategory(view);
        } else if (type == 2) {
            initViewDistance(view);
        } else if (type == 3) {
            initViewRenqi(view);
        } else
            initViewComment(view);
        // The pop-up is focusable, full width and as tall as its list.
        PopupWindow PopView = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        PopView.setOutsideTouchable(true);
        PopView.setBackgroundDrawable(new ColorDrawable(0));

        // Runs for every way the pop-up closes, whether by a pick, the same pick again or a touch
        // outside. It resets the arrow and the label color and hides the dim overlay that
        // arrowAnim showed.
        PopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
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
                } else {
                    arrowAnim(false, iv_comment);
                    tv_comment.setTextColor(getResources().getColor(R.color.black_text));
                }
                layoutView.setVisibility(View.GONE);
            }
        });
        return PopView;
    }

    /*按级别筛选菜单*/
    private void initViewGrade(View view) {
        // The handler reads filters, which is levelFilters itself, so it indexes the options that
        // dealData appended after this menu was built.
        final List<String> filters = levelFilters;
        lv_gradefilter = (ListView) view.findViewById(R.id.list);
        gradefilterAdater = new FilterAdapter(baseContext, filters, 1);
        gradefilterAdater.setCurrentFilter("全部");
        lv_gradefilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filter = filters.get(position);
                // Choosing the current option again only closes the menu and leaves the list as it
                // is.
                if (gradefilterAdater.getCurrentFilter().equals(filter)) {
                    popView_grade.dismiss();
                    return;
                }
                // The choice is stored before filterHos(0), which reads it back from this adapter.
                gradefilterAdater.setCurrentFilter(filter);

                if ("全部".equals(filter)) {
                    // "全部" is shown as "全部等级" in the header; any other option is shown as its own
                    // text.
                    tv_grade.setText("全部等级");
                } else {
                    tv_grade.setText(filter);
                }
                gradefilterAdater.notifyDataSetChanged();
                popView_grade.dismiss();
                filterHos(0);
            }
        });
        lv_gradefilter.setAdapter(gradefilterAdater);
    }

    /*按分类筛选菜单*/
    private void initViewCategory(View view) {
        // Same flow as the grade menu over natureFilters; the header reads "全部类型" for "全部".
        final List<String> filters = natureFilters;
        lv_categoryfilter = (ListView) view.findViewById(R.id.list);
        categoryfilterAdater = new FilterAdapter(baseContext, filters, 1);
        categoryfilterAdater.setCurrentFilter("全部");
        lv_categoryfilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filter = filters.get(position);
                if (categoryfilterAdater.getCurrentFilter().equals(filter)) {
                    popView_category.dismiss();
                    return;
                }
                categoryfilterAdater.notifyDataSetChanged();
                if ("全部".equals(filter)) {
                    tv_category.setText("全部类型");
                } else {
                    tv_category.setText(filter);
                }
                // Stored before filterHos(1) reads it. The list refresh above runs before this
                // line, while the menu is about to close.
                categoryfilterAdater.setCurrentFilter(filter);
                popView_category.dismiss();
                filterHos(1);
            }
        });
        lv_categoryfilter.setAdapter(categoryfilterAdater);
    }

    /*按距离筛选菜单*/
    private void initViewDistance(View view) {
        // Same flow over distanceFilters, with "全城" as the starting choice; the header always
        // shows the chosen text.
        final List<String> filters = distanceFilters;
        lv_distancefilter = (ListView) view.findViewById(R.id.list);
        distancefilterAdater = new FilterAdapter(baseContext, filters, 1);
        distancefilterAdater.setCurrentFilter("全城");
        lv_distancefilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filter = filters.get(position);
                if (distancefilterAdater.getCurrentFilter().equals(filter)) {
                    popView_distance.dismiss();
                    return;
                }
                distancefilterAdater.notifyDataSetChanged();
                if ("全城".equals(filter)) {
                    tv_distance.setText("全城");
                } else {
                    tv_distance.setText(filter);
                }
                distancefilterAdater.setCurrentFilter(filter);
                popView_distance.dismiss();
                // Flag 2 sends filterHos to its first branch when "全城" is chosen and to the
                // distance branch otherwise.
                filterHos(2);
            }
        });
        lv_distancefilter.setAdapter(distancefilterAdater);
    }

    /*人气筛选菜单*/
    private void initViewRenqi(View view) {
        // Options are the three fixed texts added in dealData; a pick updates this menu's choice
        // and header only, and the hospital list is not changed.
        final List<String> filters = renqiFilters;
        lv_renqifilter = (ListView) view.findViewById(R.id.list);
        renqifilterAdater = new FilterAdapter(baseContext, filters, 1);
        renqifilterAdater.setCurrentFilter("全部");
        lv_renqifilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filter = filters.get(position);
                if (renqifilterAdater.getCurrentFilter().equals(filter)) {
                    popView_renqi.dismiss();
                    return;
                }
                renqifilterAdater.setCurrentFilter(filter);
                if ("全部".equals(filter)) {
                    tv_renqi.setText("全部等级");
                } else {
                    tv_renqi.setText(filter);
                }
                renqifilterAdater.notifyDataSetChanged();
                popView_renqi.dismiss();
            }
        });
        lv_renqifilter.setAdapter(renqifilterAdater);
    }

    /*评论筛选菜单*/
    private void initViewComment(View view) {
        // Same as the renqi menu over commentFilters: a pick changes this menu's choice and header
        // only.
        final List<String> filters = commentFilters;
        lv_commentfilter = (ListView) view.findViewById(R.id.list);
        commentfilterAdater = new FilterAdapter(baseContext, filters, 1);
        commentfilterAdater.setCurrentFilter("全部");
        lv_commentfilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filter = filters.get(position);
                if (commentfilterAdater.getCurrentFilter().equals(filter)) {
                    popView_comment.dismiss();
                    return;
                }
                commentfilterAdater.setCurrentFilter(filter);

                if ("全部".equals(filter)) {
                    tv_comment.setText("全部等级");
                } else {
                    tv_comment.setText(filter);
                }
                commentfilterAdater.notifyDataSetChanged();
                popView_comment.dismiss();
            }
        });
        lv_commentfilter.setAdapter(commentfilterAdater);
    }

    PMSelectHospitalTask pmSelectHospitalTask;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the hospital-list request to AsyncTaskUtil.cancelTask when the fragment is
        // destroyed.
        AsyncTaskUtil.cancelTask(pmSelectHospitalTask);
    }

    class PMSelectHospitalTask extends AsyncTask<Void, Void, ResultModel<List<PMSelectHospitalVo>>> {
        @Override
        protected ResultModel<List<PMSelectHospitalVo>> doInBackground(Void[] objects) {
            // The server receives longitude then latitude, with 0 in place of either one that was
            // not stored.
            List<Object> params = new ArrayList<>();
            if (StringUtil.isEmpty(mLongitude)) {
                params.add(0);
            } else {
                params.add(mLongitude);
            }
            if (StringUtil.isEmpty(mLatitude)) {
                params.add(0);
            } else {
                params.add(mLatitude);
            }
            // Runs off the main thread and returns the parsed result of getHospitalListByDistance
            // on the hcn.registration service.
            return HttpApi.parserArray(PMSelectHospitalVo.class, "*.jsonRequest", "hcn.registration", "getHospitalListByDistance", params);
        }

        @Override
        protected void onPostExecute(ResultModel<List<PMSelectHospitalVo>> data) {
            ((AppointByHosAndDeptActivity) getActivity()).closeLoadingDialog();
            // Only a statue of 1 with at least one row fills the list; any other result shows a
            // toast and leaves the list empty.
            if (data.statue == 1 && data.list != null && data.list.size() > 0) {
                showData(data.list);
            } else {
                Toast.makeText(baseContext, "暂无开通预约挂号的医院", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // The loading dialog opened here is closed in onPostExecute before the result is
            // checked.
            super.onPreExecute();
            ((AppointByHosAndDeptActivity) getActivity()).showLoadingDialog();
        }
    }

    @Override
    public void startHint() {

    }

    @Override
    public void endHint() {

    }

    /**
     * 显示医院查询引导
     */
    private void showAppointSearchGuideView() {
        // First guide step, targeting the host activity's search area. If that view is null
        // nothing is shown, the flag stays unset, and the chain starts again on the next load.
        View view = ((AppointByHosAndDeptActivity) getActivity()).ll_find_doc;
        if (view != null) {
            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(view)
                    .setAlpha(150)
                    .setHighTargetGraphStyle(0)
                    .setHighTargetCorner(20)
                    .setOverlayTarget(false)
                    .setOutsideTouchable(false);
            builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                @Override
                public void onShown() {

                }

                @Override
                public void onDismiss() {
                    if (appiontSearchGuide != null) {
                        appiontSearchGuide.dismiss();
                    }
                    // Dismissing the search guide shows the item guide and then the tab guide.
                    showAppointItemGuideView();
                    showAppointTabGuideView();
                }
            });
            builder.addComponent(new AppointSearchComponent());
            appiontSearchGuide = builder.createGuide();
            appiontSearchGuide.setShouldCheckLocInWindow(true);
            appiontSearchGuide.show(getActivity());
        }
    }

    /**
     * 显示tab引导
     */
    public void showAppointTabGuideView() {
        // Targets the host activity's first tab indicator; if it is null the chain stops here.
        View view = ((AppointByHosAndDeptActivity) getActivity()).index_indicator1;
        if (view != null) {
            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(view)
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
                    // Closing the tab guide also closes the item guide opened with it, and then
                    // moves on to the filter guide.
                    if (appiontTabGuide != null) {
                        appiontTabGuide.dismiss();
                    }
                    if (appiontItemGuide != null) {
                        appiontItemGuide.dismiss();
                    }
                    showAppointFilterGuideView();
                }
            });
            appiontTabGuide = builder.createGuide();
            appiontTabGuide.setShouldCheckLocInWindow(true);
            appiontTabGuide.show(getActivity());
        }
    }

    /**
     * 显示医院或科室item引导
     */
    public void showAppointItemGuideView() {

        // The first visible row is null until the list has laid out a row, in which case this step
        // is skipped.
        if (lv_hospitals.getChildAt(0) != null) {
            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(lv_hospitals.getChildAt(0))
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
                    // Dismissing the item guide closes only the guides and starts no further step.
                    if (appiontTabGuide != null) {
                        appiontTabGuide.dismiss();
                    }
                    if (appiontItemGuide != null) {
                        appiontItemGuide.dismiss();
                    }
                }
            });
            builder.addComponent(new AppointHosItemComponent());
            appiontItemGuide = builder.createGuide();
            appiontItemGuide.setShouldCheckLocInWindow(true);
            appiontItemGuide.show(getActivity());
        }
    }

    /**
     * 显示筛选栏引导
     */
    public void showAppointFilterGuideView() {
        // The pager is captured here so the dismiss listener can switch pages after the guide
        // closes.
        final ViewPager mViewPager = ((AppointByHosAndDeptActivity) getActivity()).mViewPager;
        if (ll_filter != null) {
            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(ll_filter)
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
                    if (appiontFilterGuide != null) {
                        appiontFilterGuide.dismiss();
                    }
                    // Storing "1" is what stops showData from starting the chain again, and only
                    // this last step stores it.
                    TPreferences.getInstance().setStringData("appoint_hos", "1");
                    // Moves the host pager to its second page without animation once the guides
                    // are done.
                    mViewPager.setCurrentItem(1, false);
                }
            });
            builder.addComponent(new AppointFilterComponent());
            appiontFilterGuide = builder.createGuide();
            appiontFilterGuide.setShouldCheckLocInWindow(true);
            appiontFilterGuide.show(getActivity());
        }
    }

}
