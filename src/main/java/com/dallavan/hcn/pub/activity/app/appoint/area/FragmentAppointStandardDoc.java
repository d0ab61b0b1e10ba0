/*
 * Shows doctors that have bookable appointment sources for one standard department, fetched once
 * in a background task and listed under five drop-down filter bars. onCreateView reads the
 * fragment arguments and saved coordinates, builds the three data-driven popups early so their
 * adapters exist, then starts GetDocTask. Its result goes through showData, which groups the
 * doctors into maps by hospital level, doctor title and distance, fills the filter label lists and
 * applies any distance passed in. Each later pick in the grade, title or distance popup runs
 * filterHos, which combines the three current selections against those maps and narrows the
 * adapter's list. A first-run guide overlay highlights the tab indicator and the first row until
 * it is dismissed.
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
import com.dallavan.hcn.pub.activity.app.map.DoctorActivity1;
import com.dallavan.hcn.pub.adapter.FilterAdapter;
import com.dallavan.hcn.pub.adapter.appoint.StandardAppointDocAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.fragment.BaseFragment;
import com.dallavan.hcn.pub.model.DeptModelVo;
import com.dallavan.hcn.pub.model.DoctorVo;
import com.dallavan.hcn.pub.model.StandardDeptModelVo;
import com.dallavan.hcn.pub.model.app.appoint.AppointStandardDeptDocVo;
import com.dallavan.hcn.pub.util.CommonUtil;
import com.dallavan.hcn.pub.view.guide.Guide;
import com.dallavan.hcn.pub.view.guide.GuideBuilder;
import com.dallavan.hcn.pub.view.guide.component.AppointStandardDocItemComponent;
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

public class FragmentAppointStandardDoc extends BaseFragment implements View.OnClickListener {

    /**
     * Standard department read from the arguments under "standardDeptModelVo"; its stardardDeptId
     * is sent as the only entry of the departments list in the request.
     */
    private StandardDeptModelVo standardDeptModelVo;
    /**
     * Distance label handed in through the arguments. filterHosFromPre applies it once data
     * arrives, unless it is empty, "距离" or "全城".
     */
    private String distance;

    GetDocTask getDocTask;

    /**
     * Coordinates read from SessionData as strings, with "" passed as the default, and sent as
     * latitude and longitude in the query.
     */
    private String mLatitude;//当前经纬度
    private String mLongitude;

    /**
     * Overlay that is shown at half alpha when a filter arrow finishes opening, and hidden again
     * when any popup is dismissed.
     */
    View layoutView;

    private TextView tv_grade, tv_category, tv_distance, tv_renqi, tv_comment;
    private ImageView iv_grade, iv_category, iv_distance, iv_renqi, iv_comment;
    private RelativeLayout rl_grade, rl_category, rl_distance, rl_renqi, rl_comment;
    ListView lv_hospitals;
    private LinearLayout ll_filter;
    StandardAppointDocAdapter adapter;

    /**
     * One popup per filter bar. The first three are created in onCreateView, the last two on their
     * first click, and each is reused after that.
     */
    private PopupWindow popView_grade, popView_category, popView_distance, popView_renqi, popView_comment;
    ListView lv_gradefilter, lv_categoryfilter, lv_distancefilter, lv_renqifilter, lv_commentfilter;
    FilterAdapter gradefilterAdater, categoryfilterAdater, distancefilterAdater, renqifilterAdater, commentfilterAdater;

    /**
     * Groups built by dealData, keyed by the raw level, doctorLevel and distance strings, each key
     * holding every doctor with that exact value. filterHos looks up the first two by a ChoiceItem
     * index.
     */
    Map<String, List<AppointStandardDeptDocVo>> HosLevelmap;
    Map<String, List<AppointStandardDeptDocVo>> HosNaturemap;
    Map<String, List<AppointStandardDeptDocVo>> Distancemap;

    List<AppointStandardDeptDocVo> datas = new ArrayList<>();

    /**
     * Label lists shown by the five popups. The filter adapters are built on these same list
     * instances, and dealData appends to them after the first three adapters already exist.
     */
    List<String> levelFilters = new ArrayList<>();
    List<String> natureFilters = new ArrayList<>();
    List<String> distanceFilters = new ArrayList<>();
    List<String> renqiFilters = new ArrayList<>();
    List<String> commentFilters = new ArrayList<>();
    /**
     * While true, every filter bar click only shows a toast and opens no popup.
     */
    boolean isLoading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // findView must run before setOnClick, because the listeners are attached to the views it
        // looks up.
        mainView = inflater.inflate(R.layout.fragment_appoint_standrad_doc, container, false);
        findView();
        setOnClick();
        // getArguments() must carry both keys; the department is needed later, when GetDocTask
        // builds its request.
        standardDeptModelVo = (StandardDeptModelVo) getArguments().getSerializable("standardDeptModelVo");
        distance = getArguments().getString("distance");
        mLatitude = SessionData.getObject(mContext,"SP_LATITUDE", "").toString();
        mLongitude =SessionData.getObject(mContext,"SP_LONGITUDE", "").toString();

        // Creates the grade, title and distance popups without showing them. This ensures
        // gradefilterAdater, categoryfilterAdater and distancefilterAdater exist before filterHos,
        // which reads all three, can run.
        showPopupWindow(false, 0);
        showPopupWindow(false, 1);
        showPopupWindow(false, 2);

        // With no network, no task is started and the list stays empty.
        if (!CommonUtil.isNetworkAvailable(baseContext))
            return mainView;

        // This is the only fetch of the data; the task is kept in a field so onDestroy can cancel
        // it.
        getDocTask = new GetDocTask();
        getDocTask.execute();

        return mainView;
    }

    @Override
    public void startHint() {
        // The preference holds "1" once the item guide has been dismissed; any other value,
        // including none, lets the guides run.
        String tip = TPreferences.getInstance().getStringData("appoint_standarddoc");
        if (!"1".equals(tip)) {
            // Waits for the next layout pass of the decor view so target views have positions
            // before the guides are built. The listener removes itself first, so the guides start
            // once per startHint call.
            getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN); older versions
                    // only have removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        getActivity().getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    // The tab guide is created before the item guide. Dismissing either one
                    // dismisses both.
                    showAppointTabGuideView();
                    showAppointItemGuideView();

                }
            });
        }
    }

    @Override
    public void endHint() {

    }

    /**
     * Binds the filter bars and the list. The list adapter starts with null data and is filled
     * later through addData in showData.
     */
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

        // The second bar filters by doctor title (doctorLevel through HosNaturemap), and its label
        // is set to match.
        tv_category.setText("职称");

        adapter = new StandardAppointDocAdapter(baseContext, null);
        lv_hospitals.setAdapter(adapter);

    }

    private void setOnClick() {
        rl_grade.setOnClickListener(this);
        rl_category.setOnClickListener(this);
        rl_distance.setOnClickListener(this);
        rl_renqi.setOnClickListener(this);
        rl_comment.setOnClickListener(this);

        // Rows whose fullName contains either listed text get a notice dialog from the host
        // activity instead of opening the doctor page. All other rows go through itemClick.
        lv_hospitals.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppointStandardDeptDocVo  vo = adapter.getItem(position);
                if(vo.fullName.contains("皮肤病防治") || vo.fullName.contains("职业病防治")){
                    ((AppointByHosAndDeptActivity) getActivity()).showDialog("提示", "医院号源充足，请直接去医院挂号就诊", "确定", "", null, null);
                }else{
                    itemClick(adapter.getItem(position));
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every bar follows the same path. It is refused with a toast while isLoading is true;
        // otherwise its popup opens by type index 0 to 4, in the order grade, title, distance,
        // renqi, comment.
        switch (v.getId()) {
            case R.id.rl_grade:
                if (isLoading) {
                    Toast.makeText(baseContext, "正在加载数据", Toast.LENGTH_LONG).show();
                    return;
                }
                showPopupWindow(true, 0);
                break;

            case R.id.rl_category:
                if (isLoading) {
                    Toast.makeText(baseContext, "正在加载数据", Toast.LENGTH_LONG).show();
                    return;
                }
                showPopupWindow(true, 1);
                break;

            case R.id.rl_distance:
                if (isLoading) {
                    Toast.makeText(baseContext, "正在加载数据", Toast.LENGTH_LONG).show();
                    return;
                }
                showPopupWindow(true, 2);
                break;

            case R.id.rl_renqi:
                if (isLoading) {
                    Toast.makeText(baseContext, "正在加载数据", Toast.LENGTH_LONG).show();
                    return;
                }
                showPopupWindow(true, 3);
                break;
            case R.id.rl_comment:
                if (isLoading) {
                    Toast.makeText(baseContext, "正在加载数据", Toast.LENGTH_LONG).show();
                    return;
                }
                showPopupWindow(true, 4);
                break;
            default:
                break;
        }
    }


    /**
     * Copies the row's hospital, department and doctor fields into a DeptModelVo with a nested
     * DoctorVo, and hands it to DoctorActivity1 as the "data" extra. The next screen sees only the
     * fields copied here.
     */
    public void itemClick(final AppointStandardDeptDocVo item) {
        Intent intent = new Intent(baseContext, DoctorActivity1.class);
        DeptModelVo deptModelVo = new DeptModelVo();
        deptModelVo.orgId = item.orgId;
        deptModelVo.orgFullName = item.fullName;
        deptModelVo.regDeptId = item.regDeptId;
        deptModelVo.regDeptName = item.regDeptName;
        deptModelVo.localDoctorId = item.localDoctorId;
        deptModelVo.hosOrgCode = item.hosOrgCode;
        deptModelVo.localDeptId = item.localDeptId;
        DoctorVo doctorVo = new DoctorVo();
        doctorVo.name = item.doctorName;
        doctorVo.level = item.doctorLevel;
        doctorVo.introduce = item.doctorIntroduce;
        doctorVo.speciality = item.doctSpeciality;
        doctorVo.imageUrl = item.doctorImageUrl;
        deptModelVo.doctor = doctorVo;
        intent.putExtra("data", deptModelVo);
        startActivity(intent);
    }


    /**
     * Order matters here. dealData must fill the maps and labels before any filtering, and addData
     * must load the adapter before filterHosFromPre calls getAllDatas.
     */
    public void showData(List<AppointStandardDeptDocVo> list) {
        // The groups and labels built here are what later filtering reads. The adapter itself
        // receives list in the order the server sent it.
        dealData(list);

        adapter.addData(list);

        filterHosFromPre();
    }

    /**
     * Applies the distance chosen before this screen opened, using the same limits as filterHos.
     * Example: a ChoiceItem index of "2" keeps a doctor at "750" (750 < 1000) and drops one at
     * "1200". If ModelCache has no item for the name, the full list goes to doFilter unchanged.
     */
    private void filterHosFromPre() {
        // Skipped for an empty value and for the two default labels, which leaves the list
        // unfiltered and the bar text as set by the layout.
        if (!"距离".equals(distance) && !TextUtils.isEmpty(distance) && !"全城".equals(distance)) {
            tv_distance.setText(distance);
            ChoiceItem distance1 = ModelCache.getInstance().getDistanceByName(distance);
            List<AppointStandardDeptDocVo> al;
            if (distance1 != null) {
                al = adapter.getAllDatas();
            } else {
                al = adapter.getAllDatas();
            }
            if (!"全城".equals(distance) && al != null && distance1 != null) {
                List<AppointStandardDeptDocVo> data = new ArrayList<>();

                for ( AppointStandardDeptDocVo vo: al) {
                    // Indexes "1" to "4" map to strict limits of 500, 1000, 2000 and 5000, in the
                    // same units as vo.distance; any other index keeps nothing. A distance that
                    // new Float cannot parse throws NumberFormatException.
                    if (distance1.index.equals("1")){
                        if(new Float(vo.distance)<500){
                            data.add(vo);
                        }
                    }else if (distance1.index.equals("2")){
                        if(new Float(vo.distance)<1000){
                            data.add(vo);
                        }
                    }else  if (distance1.index.equals("3")){
                        if(new Float(vo.distance)<2000){
                            data.add(vo);
                        }
                    }else if (distance1.index.equals("4")){
                        if(new Float(vo.distance)<5000){
                            data.add(vo);
                        }
                    }
                }
                al = data;
                adapter.doFilter(al);
            } else {
                adapter.doFilter(al);
            }
        }
    }

    //根据等级和性质归类
    private List<AppointStandardDeptDocVo> dealData(List<AppointStandardDeptDocVo> list) {
        // Fresh maps on each call replace the earlier groups, so filterHos reads the latest load.
        HosLevelmap = new HashMap<>();
        HosNaturemap = new HashMap<>();
        Distancemap = new HashMap<>();
        List<AppointStandardDeptDocVo> finallist = new ArrayList<>();
        List<AppointStandardDeptDocVo> l1 = new ArrayList<>();
        List<AppointStandardDeptDocVo> l2 = new ArrayList<>();
        List<AppointStandardDeptDocVo> l3 = new ArrayList<>();
        List<AppointStandardDeptDocVo> l4 = new ArrayList<>();

        //对数据归类
        for (AppointStandardDeptDocVo vo : list) {
            //根据医院等级归类
            if (!StringUtil.isEmpty(vo.level)) {
                // Doctors with an empty level are left out of HosLevelmap but stay in the
                // adapter's full list.
                String key = vo.level;
                if (HosLevelmap.containsKey(key)) {
                    HosLevelmap.get(key).add(vo);
                } else {
                    List<AppointStandardDeptDocVo> l = new ArrayList<>();
                    l.add(vo);
                    HosLevelmap.put(key, l);
                }
            }

            //根据医生职称归类
            if (!StringUtil.isEmpty(vo.doctorLevel)) {
                String key = vo.doctorLevel;
                if (HosNaturemap.containsKey(key)) {
                    HosNaturemap.get(key).add(vo);
                } else {
                    List<AppointStandardDeptDocVo> l = new ArrayList<>();
                    l.add(vo);
                    HosNaturemap.put(key, l);
                }
            }

            //根据距离归类
            if (!StringUtil.isEmpty(vo.distance)) {
                String key = vo.distance;
                if (Distancemap.containsKey(key)) {
                    Distancemap.get(key).add(vo);
                } else {
                    List<AppointStandardDeptDocVo> l = new ArrayList<>();
                    l.add(vo);
                    Distancemap.put(key, l);
                }
            }

            //根据等级分成3种列表
            if (vo.level != null) {
                // A level is assigned to a list by its first character, so each doctor lands in at
                // most one list. Levels starting with any other character join no list and add no
                // grade label.
                if (vo.level.startsWith("1")) {
                    l1.add(vo);
                }
                if (vo.level.startsWith("2")) {
                    l2.add(vo);
                }
                if (vo.level.startsWith("3")) {
                    l3.add(vo);
                }
            }
        }

        // Each list is sorted ascending by its level parsed as an int; for example, "32" comes
        // before "33".
        l1 = sort(l1);
        l2 = sort(l2);
        l3 = sort(l3);

        //抬头的过滤类型赋值
        levelFilters.add("全部");
        // Labels go in list order 1, 2, 3 after "全部". Inside a list, getLevels returns a HashSet,
        // so that order is not defined. These are appended, so each dealData call adds another set
        // of labels to the shared lists.
        levelFilters.addAll(getLevels(l1));
        levelFilters.addAll(getLevels(l2));
        levelFilters.addAll(getLevels(l3));

        List<String> tempL = new ArrayList<>();
        for (String s : levelFilters) {
            tempL.add(ModelCache.getInstance().getHosNatureStr(s));
        }
        natureFilters.add("全部");
        natureFilters.addAll(getNatures(list));
        // Distance labels do not come from the data: getDistance asks ModelCache for keys "0" to
        // "4".
        distanceFilters.add("全城");
        distanceFilters.addAll(getDistance(list));

        // The renqi and comment bars offer three fixed choices.
        renqiFilters.add("综合");
        renqiFilters.add("升序");
        renqiFilters.add("降序");

        commentFilters.add("综合");
        commentFilters.add("升序");
        commentFilters.add("降序");

        //装载新的list
        finallist.addAll(l4);
        // The returned order is the level-3 list, then level 2, then level 1, each sorted
        // ascending inside. Doctors in no list are not included.
        finallist.addAll(l3);
        finallist.addAll(l2);
        finallist.addAll(l1);

        l4.clear();
        l3.clear();
        l2.clear();
        l1.clear();
        System.gc();
        return finallist;
    }

    /**
     * Maps each doctor's raw level to ModelCache's full name and collects the distinct non-empty
     * names. A level with no name yields no label, so its doctors can be listed only under "全部".
     */
    public Set<String> getLevels(List<AppointStandardDeptDocVo> list) {
        Set<String> levels = new HashSet<>();
        for (AppointStandardDeptDocVo vo : list) {
            String fullLevelStr = ModelCache.getInstance().getHosFullLevelStr(vo.level);
            if (fullLevelStr == null || fullLevelStr.equals("")) {
                continue;
            }
            levels.add(fullLevelStr);
        }
        return levels;
    }

    /**
     * Works like getLevels but for doctor titles, through getDoctorTitleStr. filterHos turns a
     * chosen label back into an index with getDoctorTitleByName and compares that index with
     * doctorLevel.
     */
    public Set<String> getNatures(List<AppointStandardDeptDocVo> list) {
        Set<String> natures = new HashSet<>();
        for (AppointStandardDeptDocVo vo : list) {
            String fullLevelStr = ModelCache.getInstance().getDoctorTitleStr(vo.doctorLevel);
            if (fullLevelStr == null || fullLevelStr.equals("")) {
                continue;
            }
            natures.add(fullLevelStr);
        }
        return natures;
    }

    /**
     * Builds the distance labels from ModelCache keys "0" through "4" in that order, skipping keys
     * with no name. The result depends only on ModelCache.
     */
    public List<String> getDistance(List<AppointStandardDeptDocVo> list) {
        List<String> distance = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            String fullLevelStr = ModelCache.getInstance().getDistanceStr(i + "");
            if (fullLevelStr == null || fullLevelStr.equals("")) {
                continue;
            }
            distance.add(fullLevelStr);
        }
        return distance;
    }

    /**
     * Loads up to 1000 doctors in one page for the department and the saved position, then hands
     * the parsed list to showData on the main thread.
     */
    class GetDocTask extends AsyncTask<Void, Void, ResultModel<String>> {

        @Override
        protected void onPreExecute() {
            // The host must be an AppointByStandardDeptActivity; its loading dialog stays up until
            // onPostExecute.
            super.onPreExecute();
            ((AppointByStandardDeptActivity) getActivity()).showLoadingDialog();
        }

        @Override
        protected ResultModel<String> doInBackground(Void... params) {
            List<Object> data = new ArrayList<Object>();
            Map<String, Object> map = new HashMap<>();

            List<String> stringList=new ArrayList<>();
            // The request carries a single-element departments list, pageNo 0 with pageSize 1000,
            // and type "1". Results beyond 1000 are not fetched.
            stringList.add(standardDeptModelVo.stardardDeptId);
            map.put("departments",stringList);
            map.put("pageNo", 0);
            map.put("pageSize", 1000);

            map.put("longitude",mLongitude);
            map.put("latitude",mLatitude);
            map.put("type","1");

            data.add(map);
            // The map is wrapped in a list and passed as the single argument of the
            // querySourceList call on hcn.registration. The body comes back as a raw String for
            // onPostExecute to parse.
            return HttpApi.parserData(String.class, "*.jsonRequest", "hcn.registration", "querySourceList", data);
        }

        @Override
        protected void onPostExecute(ResultModel<String> result) {
            ((AppointByStandardDeptActivity) getActivity()).closeLoadingDialog();
            // The dialog closes before the status check, so it also goes away on failure. Only
            // statue 1 counts as success; any other value shows a toast and leaves the list empty.
            if (result.statue == 1) {

                try {
                    // The response is a JSON object whose doctorList member is parsed again with
                    // fastjson into the row type. A missing member throws JSONException, which is
                    // printed, and showData is not called.
                    JSONObject jsonObject=new JSONObject(result.data);
                    String doctorList=jsonObject.getString("doctorList");
                    List<AppointStandardDeptDocVo> list = JSON.parseArray(doctorList, AppointStandardDeptDocVo.class);

                    showData(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(baseContext, "暂无开通预约挂号的医院", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sorts in place and returns the same list. Every level in the list must parse with
     * Integer.parseInt, or NumberFormatException is thrown.
     */
    private List<AppointStandardDeptDocVo> sort(List<AppointStandardDeptDocVo> list) {
        Collections.sort(list, new Comparator<AppointStandardDeptDocVo>() {
            @Override
            public int compare(AppointStandardDeptDocVo lhs, AppointStandardDeptDocVo rhs) {
                int left = Integer.parseInt(lhs.level);
                int right = Integer.parseInt(rhs.level);
                if (left > right) {
                    return 1;
                } else if (left < right) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        return list;
    }

    /**
     * Creates the popup for this type on first use and keeps it in its field. With show true, it
     * also turns the arrow, drops the popup under ll_filter and colours the bar text. With show
     * false, it only makes sure the popup exists. Types outside 0 to 4 do nothing.
     */
    private void showPopupWindow(boolean show, final int type) {
        if (type == 0) {
            if (popView_grade == null)
                popView_grade = createPopWindow(type);


            if (show) {
                arrowAnim(show, iv_grade);
                popView_grade.showAsDropDown(ll_filter);
                tv_grade.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        } else if (type == 1) {
            if (popView_category == null)
                popView_category = createPopWindow(type);

            if (show) {
                arrowAnim(show, iv_category);
                popView_category.showAsDropDown(ll_filter);
                tv_category.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        } else if (type == 2) {
            if (popView_distance == null)
                popView_distance = createPopWindow(type);


            if (show) {
                arrowAnim(show, iv_distance);
                popView_distance.showAsDropDown(ll_filter);
                tv_distance.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        } else if (type == 3) {
            if (popView_renqi == null)
                popView_renqi = createPopWindow(type);


            if (show) {
                arrowAnim(show, iv_renqi);
                popView_renqi.showAsDropDown(ll_filter);
                tv_renqi.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        } else if (type == 4) {
            if (popView_comment == null)
                popView_comment = createPopWindow(type);


            if (show) {
                arrowAnim(show, iv_comment);
                popView_comment.showAsDropDown(ll_filter);
                tv_comment.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        }
    }

    /**
     * Opening rotates the arrow from 0 to 180 degrees and, when the rotation ends, shows
     * layoutView at half alpha. Closing rotates the arrow back from 180 to 0. The popup's dismiss
     * listener hides the overlay; this method does not.
     */
    private void arrowAnim(boolean show, final ImageView iv) {
        if (show) {
            ObjectAnimator oanim = ObjectAnimator.ofFloat(iv, "rotation", 0f, 180f);
            oanim.addListener(new Animator.AnimatorListener() {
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
            oanim.start();
        } else {
            ObjectAnimator oanim = ObjectAnimator.ofFloat(iv, "rotation", 180f, 0f);
            oanim.start();
        }

    }

    /**
     * Filters the full list again from the three current selections, starting from the group of
     * the bar that changed. It reads all three filter adapters, which is why onCreateView creates
     * their popups in advance.
     */
    private void filterHos(int type) {
        String cate = categoryfilterAdater.getCurrentFilter();
        String grade = gradefilterAdater.getCurrentFilter();
        String distance = distancefilterAdater.getCurrentFilter();
        // When all three selections are at their defaults, the adapter is reset instead of
        // filtered.
        if ("全部".equals(cate) && "全部".equals(grade) && "全城".equals(distance)) {
            adapter.filterReset();
            return;
        }

        // Each label is turned back into a ChoiceItem; a null result means that filter is skipped.
        ChoiceItem fullLevelByName = ModelCache.getInstance().getFullLevelByName(grade);
        ChoiceItem titleByName = ModelCache.getInstance().getDoctorTitleByName(cate);
        ChoiceItem distance1 = ModelCache.getInstance().getDistanceByName(distance);

        if (type == 0) {
            List<AppointStandardDeptDocVo> al;
            if (fullLevelByName != null) {
                // Group for the chosen grade's index. It is null when no doctor has that level;
                // the later steps skip on null, and null is passed to doFilter.
                al = HosLevelmap.get(fullLevelByName.index);
            } else {
                al = adapter.getAllDatas();
            }

            // Example: from a grade group of 5 doctors with distance index "1", only those under
            // 500 stay. Then only the ones whose doctorLevel equals the title index remain.
            if (!"全城".equals(distance) && al != null && distance1 != null) {
                al = narrowByDistance(al, distance1);
            }
            if (!"全部".equals(cate) && al != null && titleByName != null) {
                List<AppointStandardDeptDocVo> data = new ArrayList<>();
                for (AppointStandardDeptDocVo hos : al) {
                    if (titleByName.index.equals(hos.doctorLevel)) {
                        data.add(hos);
                    }
                }
                al = data;
                adapter.doFilter(al);
            } else {
                adapter.doFilter(al);
            }
        } else if (type == 1) {
            // Title changed: the same steps run, starting with the title group, then distance,
            // then a match of level against fullLevelByName.index.
            List<AppointStandardDeptDocVo> al;
            if (titleByName != null) {
                al = HosNaturemap.get(titleByName.index);
            } else {
                al = adapter.getAllDatas();
            }

            if (!"全城".equals(distance) && al != null && distance1 != null) {
                al = narrowByDistance(al, distance1);
            }
            if (!"全部".equals(grade) && al != null && fullLevelByName != null) {
                List<AppointStandardDeptDocVo> data = new ArrayList<>();
                for (AppointStandardDeptDocVo hos : al) {
                    if (fullLevelByName.index.equals(hos.level)) {
                        data.add(hos);
                    }
                }
                al = data;
                adapter.doFilter(al);
            } else {
                adapter.doFilter(al);
            }
        } else if (type == 2) {
            // Distance changed: the grade group is narrowed by title first and by distance last.
            // The distance step is written inline with the same four limits as narrowByDistance.
            List<AppointStandardDeptDocVo> al;
            if (fullLevelByName != null) {
                al = HosLevelmap.get(fullLevelByName.index);

            } else {
                al = adapter.getAllDatas();
            }
            if (!"全部".equals(cate) && al != null && titleByName != null) {
                List<AppointStandardDeptDocVo> byTitle = new ArrayList<>();
                for (AppointStandardDeptDocVo hos : al) {
                    if (titleByName.index.equals(hos.doctorLevel)) {
                        byTitle.add(hos);
                    }
                }
                al = byTitle;
            }
            if (!"全城".equals(distance) && al != null && distance1 != null) {
                List<AppointStandardDeptDocVo> data = new ArrayList<>();

                for (AppointStandardDeptDocVo hos : al) {
                    if (distance1.index.equals("1")) {
                        if (new Float(hos.distance) < 500) {
                            data.add(hos);
                        }
                    } else if (distance1.index.equals("2")) {
                        if (new Float(hos.distance) < 1000) {
                            data.add(hos);
                        }
                    } else if (distance1.index.equals("3")) {
                        if (new Float(hos.distance) < 2000) {
                            data.add(hos);
                        }
                    } else if (distance1.index.equals("4")) {
                        if (new Float(hos.distance) < 5000) {
                            data.add(hos);
                        }
                    }

                }
                al = data;
                adapter.doFilter(al);
            } else {
                adapter.doFilter(al);
            }
        }
    }

    /**
     * Keeps doctors whose distance is below the limit for distance1.index ("1" 500, "2" 1000, "3"
     * 2000, "4" 5000). Any other index returns an empty list. Example: index "3" keeps "1999.5"
     * and drops "2000".
     */
    private List<AppointStandardDeptDocVo> narrowByDistance(List<AppointStandardDeptDocVo> al, ChoiceItem distance1) {
        List<AppointStandardDeptDocVo> data = new ArrayList<>();
        for (AppointStandardDeptDocVo hos : al) {
            // Because && short-circuits, the distance is parsed only for the matching index, so an
            // index that matches none of the four never parses it.
            if ((distance1.index.equals("1") && new Float(hos.distance) < 500)
                    || (distance1.index.equals("2") && new Float(hos.distance) < 1000)
                    || (distance1.index.equals("3") && new Float(hos.distance) < 2000)
                    || (distance1.index.equals("4") && new Float(hos.distance) < 5000)) {
                data.add(hos);
            }
        }
        return data;
    }

    /**
     * Every popup uses the same layout and its ListView with id list; type picks the init method.
     * Any type other than 0 to 3 is treated as the comment bar.
     */
    public PopupWindow createPopWindow(final int type) {
        View popupView = LayoutInflater.from(baseContext).inflate(R.layout.layout_hos_filter, null);
        if (type == 0) {
            initViewGrade(popupView);
        } else if (type == 1) {
            initViewCategory(popupView);
        } else if (type == 2) {
            initViewDistance(popupView);
        } else if (type == 3) {
            initViewRenqi(popupView);
        } else {
            initViewComment(popupView);
        }

        // The last argument makes the popup focusable. Together with outside-touchable and a
        // transparent background, this lets a tap outside dismiss it.
        PopupWindow popWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Dismissal, whether by a pick or an outside tap, undoes what showPopupWindow did: the
        // arrow turns back, the text turns black and the overlay is hidden.
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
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
        return popWindow;
    }

    /**
     * The selection starts at "全部". Picking the current label only closes the popup. Any other
     * label updates the adapter state and the bar text, closes the popup, then runs filterHos(0).
     */
    private void initViewGrade(View vi) {
        final List<String> filters = levelFilters;
        lv_gradefilter = (ListView) vi.findViewById(R.id.list);
        gradefilterAdater = new FilterAdapter(baseContext, filters, 1);
        gradefilterAdater.setCurrentFilter("全部");
        lv_gradefilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filter = filters.get(position);
                if (gradefilterAdater.getCurrentFilter().equals(filter)) {
                    popView_grade.dismiss();
                    return;
                }
                gradefilterAdater.setCurrentFilter(filter);
                if ("全部".equals(filter))
                    tv_grade.setText("全部等级");
                else
                    tv_grade.setText(filter);
                gradefilterAdater.notifyDataSetChanged();
                popView_grade.dismiss();

                // Runs after setCurrentFilter, because filterHos reads the selection back from
                // gradefilterAdater.
                filterHos(0);
            }
        });
        lv_gradefilter.setAdapter(gradefilterAdater);
    }

    /**
     * Same flow as the grade popup, for doctor titles. The bar reads "全部类型" for the default, and
     * filterHos(1) runs after the new selection is stored.
     */
    private void initViewCategory(View vi) {
        final List<String> filters = natureFilters;
        lv_categoryfilter = (ListView) vi.findViewById(R.id.list);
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

                if ("全部".equals(filter))
                    tv_category.setText("全部类型");
                else
                    tv_category.setText(filter);
                categoryfilterAdater.setCurrentFilter(filter);

                popView_category.dismiss();

                filterHos(1);
            }
        });
        lv_categoryfilter.setAdapter(categoryfilterAdater);
    }

    /**
     * Unlike the grade and title popups, this one has no early return for the current label, so
     * picking it again runs filterHos(2) again.
     */
    private void initViewDistance(View vi) {
        final List<String> filters = distanceFilters;
        lv_distancefilter = (ListView) vi.findViewById(R.id.list);
        distancefilterAdater = new FilterAdapter(baseContext, filters, 1);
        distancefilterAdater.setCurrentFilter("全城");
        lv_distancefilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filter = filters.get(position);
                distancefilterAdater.getCurrentFilter();
                distancefilterAdater.notifyDataSetChanged();
                if ("全城".equals(filter))
                    tv_distance.setText("全城");
                else
                    tv_distance.setText(filter);
                distancefilterAdater.setCurrentFilter(filter);
                popView_distance.dismiss();
                filterHos(2);
            }
        });
        lv_distancefilter.setAdapter(distancefilterAdater);
    }

    /**
     * Cancels the fetch through AsyncTaskUtil when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(getDocTask);
    }

    /**
     * Tracks the selection and updates the bar text only. No list filtering or sorting runs from
     * this popup.
     */
    private void initViewRenqi(View vi) {
        final List<String> filters = renqiFilters;
        lv_renqifilter = (ListView) vi.findViewById(R.id.list);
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
                if ("全部".equals(filter))
                    tv_renqi.setText("全部等级");
                else
                    tv_renqi.setText(filter);
                renqifilterAdater.notifyDataSetChanged();
                popView_renqi.dismiss();
            }
        });
        lv_renqifilter.setAdapter(renqifilterAdater);
    }

    /**
     * Like the renqi popup, it changes only the stored selection and the bar text, not the list.
     */
    private void initViewComment(View vi) {
        final List<String> filters = commentFilters;
        lv_commentfilter = (ListView) vi.findViewById(R.id.list);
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
                if ("全部".equals(filter))
                    tv_comment.setText("全部等级");
                else
                    tv_comment.setText(filter);
                commentfilterAdater.notifyDataSetChanged();
                popView_comment.dismiss();
            }
        });
        lv_commentfilter.setAdapter(commentfilterAdater);
    }

    /**
     * Kept in a field so the dismiss listener of either guide can close both.
     */
    public Guide appiontItemGuide;

    /**
     * Highlights the first visible row, not a fixed item. With no row yet, because the list is
     * empty or not laid out, it returns without a guide. The preference then stays unset, so a
     * later startHint call tries again.
     */
    public void showAppointItemGuideView() {
        final ViewPager mViewPager = ((AppointByStandardDeptActivity) getActivity()).mViewPager;

        if (lv_hospitals.getChildAt(0) == null) {
            return;
        }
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
                if (appiontTabGuide != null) {
                    appiontTabGuide.dismiss();
                }
                if (appiontItemGuide != null) {
                    appiontItemGuide.dismiss();
                }
                // Only this guide's dismissal records the preference, so the pair stops appearing
                // only after the item guide has been shown.
                TPreferences.getInstance().setStringData("appoint_standarddoc", "1");

            }
        });
        builder.addComponent(new AppointStandardDocItemComponent());
        appiontItemGuide = builder.createGuide();
        appiontItemGuide.setShouldCheckLocInWindow(true);
        appiontItemGuide.show(getActivity());
    }

    public Guide appiontTabGuide;

    /**
     * Highlights the host activity's index_indicator2 inside ll_tab and returns without a guide
     * when that view is null. Its dismissal closes both guides but does not set the preference.
     */
    public void showAppointTabGuideView() {
        View target = ((AppointByStandardDeptActivity) getActivity()).index_indicator2;
        if (target == null) {
            return;
        }

        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(target)
                .setFullingViewId(R.id.ll_tab)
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
