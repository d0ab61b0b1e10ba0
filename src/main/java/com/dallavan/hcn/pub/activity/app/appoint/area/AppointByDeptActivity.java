/*
 * Shows two linked lists of standard departments: first-level departments on the left and the
 * selected one's second-level departments on the right. A single GetDeptTask class serves both
 * loads, and its parentId chooses both the remote method it calls and the adapter that receives
 * the result. onCreate starts the first-level load, and when that returns the first department's
 * children are fetched at once; each later left-hand click reloads the right list. searchClick
 * copies the chosen department's id and name into a StandardDeptModelVo and opens
 * AppointByStandardDeptActivity with it.
 */
package com.dallavan.hcn.pub.activity.app.appoint.area;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.adapter.appoint.AppointDeptAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.DeptModelVo;
import com.dallavan.hcn.pub.model.StandardDeptModelVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约挂号：按科室预约。左边一级标准科室，右边它的二级科室；选中二级科室后看有这个科室号源的医院和医生
 */
public class AppointByDeptActivity extends BaseActivity {
    private ListView list_depts, list_sub_depts;
    private AppointDeptAdapter adapter, subAdapter;
    private GetDeptTask getDeptTask;
    /**
     * Only the latest child-department request is kept, so loadSubDepts can cancel the previous
     * one whenever the left-hand selection changes.
     */
    private GetDeptTask getSubDeptTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_by_dept);
        findView();
        getDeptTask = new GetDeptTask(null);
        getDeptTask.execute();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("按科室预约");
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
        list_depts = (ListView) findViewById(R.id.list_dept);
        list_sub_depts = (ListView) findViewById(R.id.list_subdept);
        adapter = new AppointDeptAdapter(baseContext, null, 0);
        list_depts.setAdapter(adapter);
        list_depts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking the department that is already current is ignored, so its right-hand
                // list is not cleared and fetched again.
                if (adapter.getCurrIndex() == position) {
                    return;
                }
                adapter.changeState(position);
                loadSubDepts(adapter.getItem(position));
            }
        });
        // 二级科室的点击由适配器接到 searchClick
        subAdapter = new AppointDeptAdapter(baseContext, null, 1);
        subAdapter.setSearch(true);
        list_sub_depts.setAdapter(subAdapter);
    }

    private void loadSubDepts(DeptModelVo parent) {
        AsyncTaskUtil.cancelTask(getSubDeptTask);
        // The right list is emptied before the new request starts, so the previous department's
        // children are not shown while the new ones load; the task later appends with addData.
        subAdapter.clear();
        getSubDeptTask = new GetDeptTask(parent.stardardDeptId);
        getSubDeptTask.execute();
    }

    /**
     * 选中了二级科室：去看有这个科室号源的医院和医生
     */
    public void searchClick(DeptModelVo vo) {
        StandardDeptModelVo standardDept = new StandardDeptModelVo();
        standardDept.stardardDeptId = vo.stardardDeptId;
        standardDept.stardardDeptName = vo.stardardDeptName;
        Intent intent = new Intent(this, AppointByStandardDeptActivity.class);
        intent.putExtra("standardDeptModelVo", standardDept);
        startActivity(intent);
    }

    /**
     * parentId 为空时取一级标准科室，否则取它的二级科室
     */
    private class GetDeptTask extends AsyncTask<Void, Void, ResultModel<ArrayList<DeptModelVo>>> {
        private final String parentId;

        GetDeptTask(String parentId) {
            this.parentId = parentId;
        }

        @Override
        protected ResultModel<ArrayList<DeptModelVo>> doInBackground(Void... params) {
            // A null parentId means the top level: getParentStandardDept takes no parameters,
            // while getChildStandardDept takes the parent's standard department id as its single
            // parameter.
            if (parentId == null) {
                return HttpApi.parserArray(DeptModelVo.class, "*.jsonRequest", "hcn.department", "getParentStandardDept", null);
            }
            List<Object> list = new ArrayList<>();
            list.add(parentId);
            return HttpApi.parserArray(DeptModelVo.class, "*.jsonRequest", "hcn.department", "getChildStandardDept", list);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<DeptModelVo>> result) {
            super.onPostExecute(result);
            // A null result or any statue other than 1 is a failure: the server's own message is
            // shown when a result exists, otherwise a generic toast, and neither list is changed.
            if (result == null || result.statue != 1) {
                if (result != null) {
                    result.showToast(baseContext);
                } else {
                    Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // A child load appends whatever came back, even an empty list; only the top-level load
            // checks for an empty reply.
            if (parentId != null) {
                subAdapter.addData(result.list);
            } else if (result.list != null && result.list.size() > 0) {
                adapter.addData(result.list);
                // Loading the first department's children here fills the right list without
                // waiting for a click.
                loadSubDepts(result.list.get(0));
            } else {
                Toast.makeText(baseContext, "无排班科室", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both requests are cancelled when the screen goes away, because their callbacks write to
        // the adapters and show toasts.
        AsyncTaskUtil.cancelTask(getDeptTask);
        AsyncTaskUtil.cancelTask(getSubDeptTask);
    }
}
