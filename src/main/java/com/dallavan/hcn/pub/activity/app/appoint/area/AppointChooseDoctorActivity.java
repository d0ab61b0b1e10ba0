/*
 * Loads the schedule of one department, lists its doctors, and opens a doctor's page when one is
 * tapped. The department comes from the "data" extra, and the hospital id from the "hospitalid"
 * extra or, when that is empty, from the department's orgId. onCreate starts GetDoctorTask, which
 * sends the hospital, department, registration department and hospital code to
 * getAllRegPlanListFromThird and appends the reply to the adapter.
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
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.map.DoctorActivity1;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.adapter.appoint.AppointDoctorAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.DeptModelVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约挂号：选医生。一个科室里排了班的医生（及科室普通门诊），有号无号；选一位到他的号源
 */
public class AppointChooseDoctorActivity extends BaseActivity {
    private DeptModelVo dept;
    private String hospitalid;
    private ListView lv_doctors;
    private AppointDoctorAdapter adapter;
    private GetDoctorTask getDoctorTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_choose_doctor);
        dept = (DeptModelVo) getIntent().getSerializableExtra("data");
        hospitalid = getIntent().getStringExtra("hospitalid");
        // When StringUtil.isEmpty reports hospitalid as empty, the department's own orgId is used
        // instead. The data extra is required, because dept is read here and again in findView.
        if (StringUtil.isEmpty(hospitalid)) {
            hospitalid = dept.orgId;
        }
        findView();
        getDoctorTask = new GetDoctorTask();
        getDoctorTask.execute();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle(StringUtil.getTextLimit(dept.regDeptName, 10));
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
        lv_doctors = (ListView) findViewById(R.id.lv_doctors);
        adapter = new AppointDoctorAdapter(baseContext, null);
        lv_doctors.setAdapter(adapter);
        lv_doctors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(baseContext, DoctorActivity1.class);
                // The tapped schedule row, itself a DeptModelVo taken from the adapter, is passed
                // on under data.
                intent.putExtra("data", adapter.getItem(position));
                startActivity(intent);
            }
        });
    }

    /**
     * 科室的排班：医院、科室、挂号科室、院区
     */
    private class GetDoctorTask extends AsyncTask<Void, Void, ResultModel<ArrayList<DeptModelVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<ArrayList<DeptModelVo>> doInBackground(Void... params) {
            List<Object> list = new ArrayList<>();
            list.add(hospitalid);
            list.add(dept.localDeptId);
            // A null regDeptId is sent as an empty string, while the other three values are sent
            // as they are, null included.
            list.add(dept.regDeptId == null ? "" : dept.regDeptId);
            list.add(dept.hosOrgCode);
            return HttpApi.parserArray(DeptModelVo.class, "*.jsonRequest", "hcn.registration", "getAllRegPlanListFromThird", list);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<DeptModelVo>> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            // With statue 1 the list is appended even when it is null or empty, and an empty reply
            // then gets a toast. For any other status the server's message is shown, and a generic
            // toast appears when no result came back.
            if (result != null && result.statue == 1) {
                adapter.addData(result.list);
                if (result.list == null || result.list.isEmpty()) {
                    Toast.makeText(baseContext, "暂无排班医生", Toast.LENGTH_SHORT).show();
                }
            } else if (result != null) {
                result.showToast(baseContext);
            } else {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the schedule request when the screen is destroyed, since its callback closes the
        // dialog and writes to the adapter.
        AsyncTaskUtil.cancelTask(getDoctorTask);
    }
}
