/*
 * Shows a doctor's details and the departments where the doctor sees patients, each marked as
 * having slots or fully booked. The header first shows the values from the passed-in HotDoctorVo,
 * then getDoctorRegPlanList fills depts and setView replaces the header with the first
 * department's data. Tapping a department opens DoctorActivity1 with that DeptModelVo. The loading
 * task is kept in a field so onDestroy can cancel it.
 */
package com.dallavan.hcn.pub.activity.app.map;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.model.DeptModelVo;
import com.dallavan.hcn.pub.model.app.map.HotDoctorVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生主页：医生的介绍和他出诊的医院科室（有号无号），选一个科室看号源、预约
 */
public class DoctorActivity extends BaseActivity {
    private HotDoctorVo vo;
    private TextView tv_name, tv_level, tv_dept, tv_speciality;
    private ListView lv_depts;
    /**
     * Shared by the adapter, the click handler and setView; it is replaced only in onPostExecute,
     * on the main thread.
     */
    private final List<DeptModelVo> depts = new ArrayList<>();
    private DeptAdapter adapter;
    /**
     * Held only so that onDestroy can cancel it.
     */
    private GetDataTask getDataTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor);
        vo = (HotDoctorVo) getIntent().getSerializableExtra("vo");
        findView();
        getDataTask = new GetDataTask();
        getDataTask.execute();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("医生主页");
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
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_level = (TextView) findViewById(R.id.tv_level);
        tv_dept = (TextView) findViewById(R.id.tv_dept);
        tv_speciality = (TextView) findViewById(R.id.tv_speciality);
        // These are shown until the request returns, and setView may overwrite them.
        tv_name.setText(vo.doctorName);
        tv_dept.setText(vo.hospitalName);
        lv_depts = (ListView) findViewById(R.id.lv_depts);
        adapter = new DeptAdapter();
        lv_depts.setAdapter(adapter);
        lv_depts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(baseContext, DoctorActivity1.class);
                // The whole department record is passed, so the next screen can request slots
                // without another lookup.
                intent.putExtra("data", depts.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * Must be called only when depts is non-empty; onPostExecute makes sure of that before calling
     * it.
     */
    private void setView() {
        DeptModelVo first = depts.get(0);
        // When the first entry has no doctor, the name, title and speciality keep their earlier
        // values and only the hospital line and the list are updated.
        if (first.doctor != null) {
            tv_name.setText(first.doctor.name);
            // The level code is turned into a title through the shared cache.
            tv_level.setText(ModelCache.getInstance().getDoctorTitleStr(first.doctor.level));
            // The introduction goes on its own line after the speciality and is left out when
            // empty, for example "擅长: 暂无" with nothing after it.
            String introduce = TextUtils.isEmpty(first.doctor.introduce) ? "" : "\n" + first.doctor.introduce;
            tv_speciality.setText("擅长: " + (TextUtils.isEmpty(first.doctSpeciality) ? "暂无" : first.doctSpeciality) + introduce);
        }
        // Shows the first department's organization, even when the doctor works at several.
        tv_dept.setText(first.orgFullName);
        adapter.notifyDataSetChanged();
    }

    private class DeptAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return depts.size();
        }

        @Override
        public Object getItem(int position) {
            return depts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(baseContext).inflate(R.layout.item_appoint_search, parent, false);
            }
            DeptModelVo item = depts.get(position);
            ((TextView) convertView.findViewById(R.id.tv_search_name)).setText(item.regDeptName + "  " + (item.signSoure > 0 ? "有号" : "约满"));
            ((TextView) convertView.findViewById(R.id.tv_search_hos)).setText(item.orgFullName);
            return convertView;
        }
    }

    /**
     * 医生出诊的科室（科室 id 给出时只看那个科室）
     */
    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<DeptModelVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<ArrayList<DeptModelVo>> doInBackground(Void... params) {
            // A departmentId extra on the intent takes priority over the one in vo; if neither is
            // set, an empty string is sent.
            String departmentId = getIntent().getStringExtra("departmentId");
            List<Object> list = new ArrayList<>();
            list.add(vo.doctorId);
            // For example, with no extra and vo.departmentId equal to "12", the parameters are the
            // doctor id and "12".
            list.add(TextUtils.isEmpty(departmentId) ? (vo.departmentId == null ? "" : vo.departmentId) : departmentId);
            return HttpApi.parserArray(DeptModelVo.class, "*.jsonRequest", "hcn.registration", "getDoctorRegPlanList", list);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<DeptModelVo>> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            if (result != null && result.statue == 1) {
                // Cleared before adding, so a repeat load does not duplicate rows; a null list
                // counts as empty.
                depts.clear();
                if (result.list != null) {
                    depts.addAll(result.list);
                }
                // An empty list shows a toast and leaves the header as it came from vo.
                if (depts.isEmpty()) {
                    Toast.makeText(baseContext, "该医生暂无排班", Toast.LENGTH_SHORT).show();
                } else {
                    setView();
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
        // Cancels the plan request so its callback does not run after the screen is gone.
        AsyncTaskUtil.cancelTask(getDataTask);
    }
}
