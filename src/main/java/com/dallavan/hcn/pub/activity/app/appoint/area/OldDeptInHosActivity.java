/*
 * Lets the user pick a department in one hospital for booking, loading first-level departments
 * from the registration service and then the second-level departments under each one. onCreate
 * reads the intent, builds the area popup, the views and the history chips, then starts
 * GetDataTask. Its result goes to setData, which either fills the area popup when several areas
 * come back or shows the departments of a single area. showView binds the left list and fetches
 * sub-departments for its first entry. Later clicks on the left list reuse cacheList or start
 * GetSubDataTask, which caches its result and hands it to the right list.
 */
package com.dallavan.hcn.pub.activity.app.appoint.area;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.appoint.search.SearchAppointDeptActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.adapter.appoint.AppointDeptAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.DeptModelVo;
import com.dallavan.hcn.pub.model.FirstDeptModelVo;
import com.dallavan.hcn.pub.model.HosAreaVo;
import com.dallavan.hcn.pub.model.HosVo;
import com.dallavan.hcn.pub.model.region.BaseRegionVo;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预约挂号-选择科室所在医院（先选医院再选科室）
 */
@Deprecated public class OldDeptInHosActivity extends BaseActivity {
    /**
     * type also selects which service method both tasks call, and whether expertFlag is sent as an
     * extra parameter.
     */
    private int type;// 0:按科室预约 1:按专家预约
    /**
     * Read only when type is 0; in other modes it stays null and null is what gets passed as the
     * "area" extra.
     */
    BaseRegionVo currentCity;
    /**
     * Read only when type is 1, and then appended as the last request parameter in both tasks.
     */
    int expertFlag;
    AppointDeptAdapter adapter;
    AppointDeptAdapter subAdapter;
    HosVo hosVo;
    String title;
    /**
     * Normalized to "" in getIntentData, so the equals call in createHisView and the request
     * parameters never see null.
     */
    String hospitalid;
    ListView list_depts;
    ListView list_sub_depts;
    LinearLayout hisLay;
    LinearLayout hisDeptLay;

    boolean isFirstLoad = true;
    /**
     * Indexed in parallel with listHosArea: a popup row at position i opens the area stored at
     * index i here.
     */
    public List<FirstDeptModelVo> firstDeptData = new ArrayList<>();//一级科室数据
    public List<DeptModelVo> dataList = new ArrayList<>();//一级科室数据内容
    public List<DeptModelVo> subdataList = new ArrayList<>();//二级科室数据内容
    /**
     * Keyed by localDeptId; cleared when showView rebinds the left list after the first binding.
     */
    public Map<String, List<DeptModelVo>> cacheList = new HashMap<>();//二级科室数据内容
    GetDataTask getDataTask;
    /**
     * Passed to AsyncTaskUtil.cancelTask before each new sub-department request is started.
     */
    GetSubDataTask getSubDataTask;
    LayoutInflater mLayoutInflater;
    private View divider_line;
    PopupWindow pp;//弹出窗口
    /**
     * Filled by setData and read by the popup adapter, so the popup is empty until GetDataTask
     * returns with more than one area.
     */
    List<HosAreaVo> listHosArea = new ArrayList<>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_changdept);
        // The inflater must be set here, before initPopupWindow and createHisView use it.
        mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // getIntentData must run first, because createHisView filters on hospitalid. findView must
        // run before createHisView, because it looks up hisDeptLay.
        getIntentData();
        initPopupWindow();
        findView();
        createHisView();
        getDataTask = new GetDataTask();
        getDataTask.execute();
    }

    private void getIntentData() {
        // Defaults to 0 (by department) when the extra is absent.
        type = getIntent().getIntExtra("type", 0);
        hosVo = (HosVo) getIntent().getSerializableExtra("hosVo");
        if (hosVo != null) {
            title = hosVo.fullName;
            hospitalid = hosVo.orgId;
        }
        if (type == 0) {
            currentCity = (BaseRegionVo) getIntent().getSerializableExtra("area");
        } else if (type == 1) {
            expertFlag = getIntent().getIntExtra("expertFlag", 0);
        }
        // StringUtil.isEmpty covers a missing hosVo as well as an empty orgId, so both end up as
        // "".
        if (StringUtil.isEmpty(hospitalid)) hospitalid = "";
    }

    @Override public void findView() {
        findActionBar();
        actionBar.setBackAction(new BsoftActionBar.Action() {

            @Override public void performAction(View view) {
                back();
            }

            @Override public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        // The search action carries the current hospitalid to SearchAppointDeptActivity.
        actionBar.addAction(new BsoftActionBar.Action() {

            @Override public void performAction(View view) {
                Intent it = new Intent(baseContext, SearchAppointDeptActivity.class);
                it.putExtra("hospitalid", hospitalid);
                startActivity(it);
            }

            @Override public int getDrawable() {
                return R.drawable.btn_top_search;
            }
        });

        divider_line = findViewById(R.id.divider_line);
        list_depts = (ListView) findViewById(R.id.list_dept);
        list_sub_depts = (ListView) findViewById(R.id.list_subdept);

        hisLay = (LinearLayout) findViewById(R.id.hisLay);
        hisDeptLay = (LinearLayout) findViewById(R.id.hisDeptLay);

        // subAdapter is created once over the initial subdataList in mode 3. Later results reach
        // it only through addData, even though subdataList itself is reassigned.
        subAdapter = new AppointDeptAdapter(baseContext, subdataList, 3);
        list_sub_depts.setAdapter(subAdapter);
        list_sub_depts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // Opens doctor selection with the clicked sub-department, the hospital id and the
                // city.
                Intent it = new Intent(baseContext, AppointChooseDoctorActivity.class);
                it.putExtra("data", subAdapter.getItem(position));
                it.putExtra("hospitalid", hospitalid);
                it.putExtra("area", currentCity);
                startActivity(it);
            }
        });
    }

    private void initPopupWindow() {
        View contentView = mLayoutInflater.inflate(R.layout.popupwindow_address, null);
        // Taps on the popup's content view dismiss it.
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                pp.dismiss();
            }
        });

        ListView listview = (ListView) contentView.findViewById(R.id.listview);
        listview.setBackgroundColor(getResources().getColor(R.color.white));

        // Backs the area list with listHosArea; getView builds a new TextView on every call and
        // ignores convertView.
        BaseAdapter adapter = new BaseAdapter() {
            @Override public int getCount() {
                return listHosArea.size();
            }

            @Override public Object getItem(int position) {
                return listHosArea.get(position);
            }

            @Override public long getItemId(int position) {
                return position;
            }

            @Override public View getView(final int position, View convertView, ViewGroup parent) {
                TextView tv = new TextView(baseContext);
                tv.setTextSize(16);
                tv.setTextColor(getResources().getColor(R.color.theme_color));
                tv.setPadding(0, 40, 0, 40);
                tv.setText(listHosArea.get(position).hosName);
                tv.setOnClickListener(new View.OnClickListener() {
                    // Sets the title to the chosen area's name, closes the popup and shows that
                    // area through setView. This relies on setData adding entries to listHosArea
                    // in the same order as firstDeptData.
                    @Override public void onClick(View v) {
                        actionBar.changTitleArrow(R.drawable.white_down);
                        actionBar.setTitle(listHosArea.get(position).hosName);
                        pp.dismiss();
                        setView(firstDeptData.get(position));
                    }
                });
                return tv;
            }
        };
        listview.setAdapter(adapter);

        // Popup content fills the whole width and height.
        pp = new PopupWindow(contentView);
        pp.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);//设置显示宽度
        pp.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);//设置显示高度
    }

    /**
     * 显示选择院区pop
     */
    private void showPopuWindow() {
        // Toggles the popup; the title arrow drawable is switched to match, down when closed and
        // up when open.
        if (pp.isShowing()) {
            pp.dismiss();
            actionBar.changTitleArrow(R.drawable.white_down);
        } else {
            // Below Android N (API 24) the popup drops down under divider_line. On N and later it
            // is placed from the action bar's screen position: with the bar at y=72 and 144px
            // tall, the popup's top lands at y=216.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                pp.showAsDropDown(divider_line);
            } else {
                int[] location = new int[2];
                actionBar.getLocationOnScreen(location);
                pp.showAtLocation(actionBar, Gravity.NO_GRAVITY, 0,
                        location[1] + actionBar.getHeight());
            }
            actionBar.changTitleArrow(R.drawable.white_up);
        }
    }

    void createHisView() {
        // Reads locally stored recently used departments, which may come from any hospital.
        List<DeptModelVo> histiryDepts =
                LocalDataUtil.getInstance().getHistiryDepts(baseContext);
        if (null != histiryDepts && histiryDepts.size() > 0) {
            //手机的宽度px
            int widthPixels = AppApplication.getWidthPixels();
            int padding = getResources().getDimensionPixelOffset(R.dimen.padding10);
            int childWidth = widthPixels / 4;
            for (final DeptModelVo vo : histiryDepts) {
                // Only entries whose orgId equals this hospital's id get a chip.
                if (!hospitalid.equals(vo.orgId)) continue;
                View item = mLayoutInflater.inflate(R.layout.city_popup_item, null);
                item.setLayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                item.setPadding(padding / 2, 0, padding / 2, 0);
                TextView text = (TextView) item.findViewById(R.id.text);
                text.setText(vo.regDeptName);
                text.setPadding(padding / 2, 0, padding / 2, 0);
                text.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                text.setBackgroundResource(R.drawable.appoint_green_his_item_selector1);
                text.setOnClickListener(new View.OnClickListener() {

                    @Override public void onClick(View v) {
                        // A history chip jumps straight to doctor selection for that stored
                        // department, with the current city.
                        Intent it = new Intent(baseContext, AppointChooseDoctorActivity.class);
                        it.putExtra("data", vo);
                        it.putExtra("area", currentCity);
                        startActivity(it);
                    }
                });
                hisDeptLay.addView(item);
            }
            // The history row stays hidden unless at least one chip was added. For example, if
            // three stored departments all belong to other hospitals, the row is not shown.
            if (hisDeptLay.getChildCount() > 0) {
                hisLay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Callers pass a non-empty list. With two or more entries, each entry is treated as a hospital
     * area: the first is shown and all are added to the popup. With exactly one entry, the title
     * is set directly and no popup handler is attached.
     */
    public void setData(List<FirstDeptModelVo> list) {
        if (list.size() > 1) {
            firstDeptData = list;
            setView(list.get(0));
            // Entries are appended to listHosArea in list order, matching firstDeptData index by
            // index.
            for (int i = 0; i < firstDeptData.size(); i++) {
                HosAreaVo area = new HosAreaVo();
                FirstDeptModelVo vo = list.get(i);
                area.hosName = vo.hosName;
                area.hosOrgCode = vo.hosOrgCode;
                listHosArea.add(area);
            }
        } else {
            // The title is limited to 12 characters by StringUtil.getTextLimit.
            actionBar.setTitle(StringUtil.getTextLimit(list.get(0).hosName, 12));
            if (null != list.get(0).deptData && list.get(0).deptData.size() > 0) {
                showView(list.get(0).deptData);
            } else {
                Toast.makeText(baseContext, "暂无排班科室", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Makes the title tappable to toggle the area popup, resets the arrow to down and shows that
     * area's departments, or a toast when it has none.
     */
    public void setView(FirstDeptModelVo vo) {
        actionBar.setTitleClick(vo.hosName, new View.OnClickListener() {

            @Override public void onClick(View v) {
                showPopuWindow();
            }
        });
        actionBar.changTitleArrow(R.drawable.white_down);
        ArrayList<DeptModelVo> data = vo.deptData;
        if (null != data && data.size() > 0) {
            showView(data);
        } else {
            Toast.makeText(baseContext, "暂无排班科室", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies data into dataList, but the new left adapter (mode 2) is built over the passed list
     * itself.
     */
    public void showView(List<DeptModelVo> data) {
        dataList.clear();
        dataList.addAll(data);

        // An existing adapter means this is an area switch, so sub-department lists cached for the
        // previous area are dropped.
        if (adapter != null) {
            cacheList.clear();
        }
        adapter = new AppointDeptAdapter(baseContext, data, 2);
        list_depts.setAdapter(adapter);
        list_depts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // Tapping the already-selected row does nothing.
                if (adapter.getCurrIndex() == position) return;
                adapter.changeState(position);
                // Any sub-department request still in flight is cancelled before the new selection
                // is served.
                AsyncTaskUtil.cancelTask(getSubDataTask);
                List<DeptModelVo> cache = cacheList.get(adapter.getItem(position).localDeptId);
                // Only a non-empty cached list counts as a hit; a null or empty cached result is
                // fetched again.
                if (null != cache && cache.size() > 0) {
                    subdataList = cache;
                    setSubData(subdataList);
                } else {
                    getSubDataTask = new GetSubDataTask();
                    getSubDataTask.execute(adapter.getItem(position).localDeptId,
                            adapter.getItem(position).hosOrgCode);
                }
            }
        });
        // Loads sub-departments for the first row right away. dataList is non-empty here because
        // both callers check size before calling showView.
        AsyncTaskUtil.cancelTask(getSubDataTask);
        getSubDataTask = new GetSubDataTask();
        getSubDataTask.execute(dataList.get(0).localDeptId, dataList.get(0).hosOrgCode);
    }

    /**
     * Replaces nothing itself; whether the list is appended or replaced depends on
     * AppointDeptAdapter.addData.
     */
    public void setSubData(List<DeptModelVo> data) {
        subAdapter.addData(data);
    }

    /**
     * 获取一级科室数据
     */
    private class GetDataTask extends AsyncTask<String, Void, ResultModel<ArrayList<FirstDeptModelVo>>> {
        @Override protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        /**
         * Sends orgId, an empty string and hosOrgCode. Mode 0 calls getDeptByOrg; other modes
         * append expertFlag and call getDeptByExpert.
         */
        @Override protected ResultModel<ArrayList<FirstDeptModelVo>> doInBackground(String... params) {
            List<Object> p = new ArrayList<>();
            p.add(hosVo.orgId);
            p.add("");
            p.add(hosVo.hosOrgCode);
            if (type == 0) {
                return HttpApi.parserArray(FirstDeptModelVo.class, "*.jsonRequest",
                        "hcn.registration", "getDeptByOrg", p);
            } else {
                p.add(expertFlag);
                return HttpApi.parserArray(FirstDeptModelVo.class, "*.jsonRequest", "hcn.registration",
                        "getDeptByExpert", p);
            }
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<FirstDeptModelVo>> result) {
            super.onPostExecute(result);
            // A null result shows "load failed". A status other than 1 shows the server's message.
            // An empty list with status 1 falls back to the intent's title, limited to 12
            // characters, plus a "no scheduled departments" toast.
            if (null != result) {
                if (result.statue == 1) {
                    if (null != result.list && result.list.size() > 0) {
                        setData(result.list);
                    } else {
                        actionBar.setTitle(
                                StringUtil.getTextLimit(title, 12));
                        Toast.makeText(baseContext, "暂无排班科室", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    result.showToast(baseContext);
                }
            } else {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
            // The loading dialog is closed on every path that reaches onPostExecute.
            closeLoadingDialog();
        }
    }

    /**
     * 获取二级科室数据
     */
    private class GetSubDataTask extends AsyncTask<String, Void, ResultModel<ArrayList<DeptModelVo>>> {
        /**
         * Recorded in doInBackground, so onPostExecute caches under the department that was
         * actually requested.
         */
        public String localDeptId;

        @Override protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        /**
         * params[0] is localDeptId and params[1] is the area's hosOrgCode, sent after hospitalid.
         * Mode 0 reuses getDeptByOrg; other modes append expertFlag and call getDeptRegByExpert.
         */
        @Override protected ResultModel<ArrayList<DeptModelVo>> doInBackground(String... params) {
            localDeptId = params[0];
            List<Object> p = new ArrayList<>();
            p.add(hospitalid);
            p.add(params[0]);
            p.add(params[1]);// 所在医院编码
            if (type == 0) {
                return HttpApi.parserArray(DeptModelVo.class, "*.jsonRequest",
                        "hcn.registration", "getDeptByOrg", p);
            } else {
                p.add(expertFlag);
                return HttpApi.parserArray(DeptModelVo.class, "*.jsonRequest", "hcn.registration",
                        "getDeptRegByExpert", p);
            }
        }

        @Override protected void onPostExecute(ResultModel<ArrayList<DeptModelVo>> result) {
            super.onPostExecute(result);
            if (null != result) {
                if (result.statue == 1) {
                    // The result is cached before it is shown. A null or empty list is cached too,
                    // but the click handler ignores such entries and fetches again.
                    cacheList.put(localDeptId, result.list);
                    subdataList = result.list;
                    setSubData(subdataList);
                } else {
                    result.showToast(baseContext);
                }
            } else {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
            closeLoadingDialog();
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Cancels the first-level request when the activity is destroyed.
        AsyncTaskUtil.cancelTask(getDataTask);
    }

    @Override protected void onResume() {
        super.onResume();
        // Reports the page name to Umeng analytics; onPause ends it under the same name, so the
        // two strings must match.
        MobclickAgent.onPageStart("NewDeptInHosActivity");
        MobclickAgent.onResume(baseContext);
    }

    @Override protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NewDeptInHosActivity");
        MobclickAgent.onPause(baseContext);
    }
}
