/*
 * Searches one hospital's registration departments by name and opens doctor selection for the
 * chosen one. onCreate reads the hospital id from the "hospitalid" extra once. The search box
 * starts a SearchTask, which pages through the search service in the background; its onPostExecute
 * keeps only this hospital's rows and refills the adapter. Tapping a row copies its department
 * fields into a DeptModelVo and passes that object, with the same hospital id, to
 * AppointChooseDoctorActivity.
 */
package com.dallavan.hcn.pub.activity.app.appoint.search;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.appoint.area.AppointChooseDoctorActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.adapter.appoint.AppointSearchAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.DeptModelVo;
import com.dallavan.hcn.pub.model.app.appoint.AppointSearchVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索科室：在一家医院（hospitalid）里按名称找挂号科室，选中后去选医生
 */
public class SearchAppointDeptActivity extends BaseActivity {
    /** 一次取回的搜索结果条数 */
    private static final int PAGE_SIZE = 50;
    private String hospitalid;
    private EditText edt_appoint_search;
    private ListView lv_result;
    private AppointSearchAdapter adapter;
    /**
     * The latest search task. It is handed to AsyncTaskUtil.cancelTask before a new one replaces
     * it and again in onDestroy, so only the newest search is tracked.
     */
    private SearchTask searchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_appoint_dept);
        hospitalid = getIntent().getStringExtra("hospitalid");
        findView();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("搜索科室");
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
        edt_appoint_search = (EditText) findViewById(R.id.edt_appoint_search);
        edt_appoint_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        edt_appoint_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs for every editor action and returns true, so the action is always consumed.
                // A blank or whitespace-only query only hides the keyboard.
                hidekybroad();
                String key = edt_appoint_search.getText().toString().trim();
                if (!TextUtils.isEmpty(key)) {
                    AsyncTaskUtil.cancelTask(searchTask);
                    searchTask = new SearchTask();
                    searchTask.execute(key);
                }
                return true;
            }
        });
        lv_result = (ListView) findViewById(R.id.lv_result);
        // Starts with no rows; each successful search clears and refills it.
        adapter = new AppointSearchAdapter(baseContext, null);
        lv_result.setAdapter(adapter);
        lv_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Mapping from search row to DeptModelVo: hospitalId becomes orgId and
                // departmentName becomes regDeptName, the other ids copy across, and isSearch is
                // set to true.
                AppointSearchVo searchVo = adapter.getItem(position);
                DeptModelVo vo = new DeptModelVo();
                vo.orgId = searchVo.hospitalId;
                vo.hosOrgCode = searchVo.hosOrgCode;
                vo.localDeptId = searchVo.localDeptId;
                vo.regDeptId = searchVo.regDeptId;
                vo.regDeptName = searchVo.departmentName;
                vo.isSearch = true;
                Intent intent = new Intent(baseContext, AppointChooseDoctorActivity.class);
                intent.putExtra("data", vo);
                // Passes the screen's own hospital id, not the row's; after filtering in
                // onPostExecute the two are equal.
                intent.putExtra("hospitalid", hospitalid);
                startActivity(intent);
            }
        });
    }

    /**
     * 用预约的搜索服务，只留这家医院的科室（bizType 03）
     */
    private class SearchTask extends AsyncTask<String, Void, ResultModel<ArrayList<AppointSearchVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog opened here is closed in onPostExecute on every path.
            showLoadingDialog();
        }

        @Override
        protected ResultModel<ArrayList<AppointSearchVo>> doInBackground(String... params) {
            // 搜索服务不按医院查：逐页取完，再在 onPostExecute 里只留这家医院的
            ArrayList<AppointSearchVo> all = new ArrayList<>();
            ResultModel<ArrayList<AppointSearchVo>> result;
            // Each request sends "", the query, the page number and PAGE_SIZE. Paging stops at a
            // page shorter than PAGE_SIZE or one with no list. Example: 120 matches come back as
            // pages of 50, 50 and 20, three requests. Exactly 100 matches take a third request
            // that returns an empty page.
            int pageNo = 1;
            do {
                List<Object> list = new ArrayList<>();
                list.add("");
                list.add(params[0]);
                list.add(pageNo++);
                list.add(PAGE_SIZE);
                result = HttpApi.parserArray(AppointSearchVo.class, "*.jsonRequest", "hcn.hospitalResourceManager", "search", list);
                // A failed page is returned as is and rows already collected are dropped, so
                // onPostExecute sees the failure.
                if (result == null || result.statue != 1) {
                    return result;
                }
                if (result.list != null) {
                    all.addAll(result.list);
                }
            } while (result.list != null && result.list.size() == PAGE_SIZE);
            // The last page's result object carries the merged rows of every page.
            result.list = all;
            return result;
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<AppointSearchVo>> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            if (result == null || result.statue != 1) {
                if (result != null) {
                    result.showToast(baseContext);
                } else {
                    Toast.makeText(baseContext, "请求失败", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // Keeps only rows with bizType "03" whose hospitalId equals this screen's id;
            // TextUtils.equals also treats two nulls as equal.
            List<AppointSearchVo> depts = new ArrayList<>();
            if (result.list != null) {
                for (AppointSearchVo vo : result.list) {
                    if ("03".equals(vo.bizType) && TextUtils.equals(hospitalid, vo.hospitalId)) {
                        depts.add(vo);
                    }
                }
            }
            // Clearing first makes each search replace the list rather than add to it.
            adapter.clear();
            adapter.addData(depts);
            // Also shown when the service returned rows but none belonged to this hospital.
            if (depts.isEmpty()) {
                Toast.makeText(baseContext, "未搜索到相关科室", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops an in-flight search once the activity is gone.
        AsyncTaskUtil.cancelTask(searchTask);
    }
}
