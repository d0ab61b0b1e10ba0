/*
 * Lets the user search a hospital's queuing departments by name and then shows the waiting queue
 * of the chosen department. The hospital comes from the "vo" extra, and its orgId is the first
 * parameter of both server calls, so onCreate must read it before findView runs. Typing a search
 * starts SearchTask, whose matches go to the search box's adapter. searchClick then starts
 * GetQueueTask, which fills lv_queue. Each task field holds the latest task of its kind;
 * cancelTask is applied to the old task before it is replaced, and again in onDestroy.
 */
package com.dallavan.hcn.pub.activity.app.queue;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.searchbox.SearchBox;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.adapter.appoint.AppointDeptAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.DeptModelVo;
import com.dallavan.hcn.pub.model.HosVo;
import com.dallavan.hcn.pub.model.app.queue.QueueVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索科室（排队叫号）：在医院 "vo" 有排队的科室中按名称查找，选中后显示该科室的候诊队列。
 */
public class DeptSearchActivity extends BaseActivity {
    private HosVo hosVo;
    private SearchBox searchBox;
    private AppointDeptAdapter deptAdapter;
    private ListView lv_queue;
    private SearchTask searchTask;
    private GetQueueTask getQueueTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_search);
        // findView uses this object right away for the title, and both tasks use it later, so a
        // missing extra fails at start-up.
        hosVo = (HosVo) getIntent().getSerializableExtra("vo");
        findView();
    }

    @Override
    public void findView() {
        setTitle(hosVo.fullName, true);
        lv_queue = (ListView) findViewById(R.id.lv_queue);
        searchBox = (SearchBox) findViewById(R.id.searchbox);
        // The adapter starts with no data, is switched to search mode and is given to the search
        // box as its result adapter.
        deptAdapter = new AppointDeptAdapter(this, null, 7);
        deptAdapter.setSearch(true);
        searchBox.setSearchAdapter(deptAdapter);
        searchBox.setSearchListener(new SearchBox.SearchListener() {
            @Override
            public void onSearchOpened() {
            }

            @Override
            public void onSearchClosed() {
                // Closing the search box leaves the screen entirely rather than returning to an
                // empty list.
                finish();
            }

            @Override
            public void onSearchTermChanged() {
            }

            @Override
            public void onSearch(String searchText) {
                // The task still running for an earlier search text is passed to cancelTask before
                // the field points at the new one.
                AsyncTaskUtil.cancelTask(searchTask);
                searchTask = new SearchTask();
                searchTask.execute(searchText);
            }

            @Override
            public void onSearchCleared() {
                // Clearing the text empties the match list without starting a request.
                deptAdapter.clear();
            }
        });
        searchBox.revealFromMenuItem(R.id.searchbox, this);
    }

    /**
     * 选中了科室：显示它的候诊队列
     */
    public void searchClick(DeptModelVo vo) {
        // The search box is hidden and the title changes from the hospital's name to the chosen
        // department's name before the queue is requested.
        searchBox.hideCircularly(this);
        setTitle(vo.regDeptName, true);
        // If another department is chosen before the last queue reply arrives, that earlier
        // request is handed to cancelTask first.
        AsyncTaskUtil.cancelTask(getQueueTask);
        getQueueTask = new GetQueueTask();
        getQueueTask.execute(vo.regDeptId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(searchTask);
        AsyncTaskUtil.cancelTask(getQueueTask);
    }

    /**
     * Runs the department search off the main thread. Its parameters are positional: the
     * hospital's orgId, then the search text, sent to searchQueueDept.
     */
    class SearchTask extends AsyncTask<String, Void, ResultModel<List<DeptModelVo>>> {
        @Override
        protected ResultModel<List<DeptModelVo>> doInBackground(String... keys) {
            List<Object> params = new ArrayList<>();
            params.add(hosVo.orgId);
            params.add(keys[0]);
            return HttpApi.parserArray(DeptModelVo.class, "*.jsonRequest", "hcn.queueService", "searchQueueDept", params);
        }

        @Override
        protected void onPostExecute(ResultModel<List<DeptModelVo>> result) {
            // statue 1 is the only value treated as success. Any other value shows the server's
            // message as a toast and leaves the match list unchanged.
            if (result.statue == 1) {
                deptAdapter.addData(result.list);
            } else {
                result.showToast(baseContext);
            }
        }
    }

    /**
     * Fetches one department's queue by orgId and regDeptId through getDeptQueue and shows it as
     * two-line rows.
     */
    class GetQueueTask extends AsyncTask<String, Void, ResultModel<List<QueueVo>>> {
        @Override
        protected ResultModel<List<QueueVo>> doInBackground(String... deptIds) {
            List<Object> params = new ArrayList<>();
            params.add(hosVo.orgId);
            params.add(deptIds[0]);
            return HttpApi.parserArray(QueueVo.class, "*.jsonRequest", "hcn.queueService", "getDeptQueue", params);
        }

        @Override
        protected void onPostExecute(ResultModel<List<QueueVo>> result) {
            if (result.statue != 1) {
                result.showToast(baseContext);
                return;
            }
            List<Map<String, String>> rows = new ArrayList<>();
            for (int i = 0; result.list != null && i < result.list.size(); i++) {
                QueueVo vo = result.list.get(i);
                Map<String, String> row = new HashMap<>();
                row.put("dept", vo.deptName + "（" + vo.doctorName + "）");
                row.put("state", "当前叫号：" + vo.callingNo + "号　候诊：" + vo.waitCount + "人");
                rows.add(row);
            }
            // A new SimpleAdapter replaces the old one on every reply, so the list shows only the
            // last department fetched.
            lv_queue.setAdapter(new SimpleAdapter(baseContext, rows, android.R.layout.simple_list_item_2,
                    new String[]{"dept", "state"}, new int[]{android.R.id.text1, android.R.id.text2}));
        }
    }
}
