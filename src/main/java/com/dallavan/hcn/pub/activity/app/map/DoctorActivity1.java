/*
 * Lists the booking slots of one doctor, or of a department's general clinic when no doctor is
 * named, and books one for the signed-in user. GetSourceTask fills sources through
 * getRegSourceList. A tap on a row passes through login and profile checks and a confirm dialog,
 * then SubmitTask calls saveRegprepare with the slot id and the user's mpiId. On failure the slots
 * are fetched again. On success the department is saved locally, a broadcast is sent, and the
 * screen moves to the booking success page.
 */
package com.dallavan.hcn.pub.activity.app.map;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.appoint.area.AppointSuccessActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.model.DeptModelVo;
import com.dallavan.hcn.pub.model.app.appoint.AppointHistoryVo;
import com.dallavan.hcn.pub.model.app.appoint.AppointSourceVo;
import com.dallavan.hcn.pub.model.app.appoint.AppointSuccessVo;
import com.dallavan.hcn.pub.util.CommonUtil;
import com.dallavan.hcn.pub.util.DateUtil;
import com.dallavan.hcn.pub.util.LocalDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 医生主页（号源）：一位医生（没有医生时为科室的普通门诊）在一个科室的号源，选一个号为本人预约，
 * 成功后到预约成功页
 */
public class DoctorActivity1 extends BaseActivity {
    /**
     * The department and doctor passed in; the header, the request parameters and the success page
     * all read it.
     */
    private DeptModelVo data;
    private TextView tv_name, tv_level, tv_dept, tv_speciality;
    private ListView lv_sources;
    private final List<AppointSourceVo> sources = new ArrayList<>();
    private SourceAdapter adapter;
    /**
     * Replaced on each fetch; onDestroy cancels only this task.
     */
    private GetSourceTask getSourceTask;
    /**
     * Kept so that a new confirmation can cancel an unfinished submit before starting another.
     */
    private SubmitTask submitTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_source);
        data = (DeptModelVo) getIntent().getSerializableExtra("data");
        findView();
        getSourceTask = new GetSourceTask();
        getSourceTask.execute();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("预约挂号");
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
        // A doctor with an empty name counts as no doctor, and the screen then shows the
        // department name with "普通门诊" as the title.
        boolean hasDoctor = data.doctor != null && !TextUtils.isEmpty(data.doctor.name);
        tv_name.setText(hasDoctor ? data.doctor.name : data.regDeptName);
        tv_level.setText(hasDoctor ? ModelCache.getInstance().getDoctorTitleStr(data.doctor.level) : "普通门诊");
        // When orgFullName is null only the department name is shown, without a leading gap.
        tv_dept.setText((data.orgFullName == null ? "" : data.orgFullName + "  ") + data.regDeptName);
        // The department's doctSpeciality wins, then the doctor's own speciality, then "暂无".
        String speciality = !TextUtils.isEmpty(data.doctSpeciality) ? data.doctSpeciality
                : hasDoctor && !TextUtils.isEmpty(data.doctor.speciality) ? data.doctor.speciality : "暂无";
        tv_speciality.setText("擅长: " + speciality);
        lv_sources = (ListView) findViewById(R.id.lv_sources);
        adapter = new SourceAdapter();
        lv_sources.setAdapter(adapter);
    }

    /**
     * 选了一个号：要登录、要完善信息（登录或完善后再点一次），确认后提交
     */
    private void chooseSource(View view, final AppointSourceVo source) {
        // A full slot is refused at once, before any login check.
        if (source.leftNum <= 0) {
            Toast.makeText(baseContext, "该时段已约满", Toast.LENGTH_SHORT).show();
            return;
        }
        // Short-circuits, so isCompleteInfo runs only when isLogin returns true; if either returns
        // false nothing is booked.
        if (!isLogin(view, false) || !isCompleteInfo()) {
            return;
        }
        // The dialog reuses the header text already shown, so the confirmed department and doctor
        // match what is on screen.
        showDialog("确认预约", "就诊人：" + AppApplication.userInfoVo.personName
                + "\n" + tv_dept.getText() + "  " + tv_name.getText()
                + "\n就诊时间：" + timeText(source) + "\n挂号费：￥" + source.regFee, "确定", "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Drops any earlier submit that is still running, so only the latest
                        // confirmed slot is sent.
                        AsyncTaskUtil.cancelTask(submitTask);
                        submitTask = new SubmitTask(source);
                        submitTask.execute();
                    }
                }, null);
    }

    /**
     * Joins workDate with the start and end times reduced from yyyy-MM-dd HH:mm:ss to HH:mm; for
     * example, time parts 08:30:00 and 09:00:00 give "08:30-09:00" after the date.
     */
    private static String timeText(AppointSourceVo source) {
        return source.workDate + " " + DateUtil.formatDateStr(source.startDt, "yyyy-MM-dd HH:mm:ss", "HH:mm")
                + "-" + DateUtil.formatDateStr(source.endDt, "yyyy-MM-dd HH:mm:ss", "HH:mm");
    }

    private class SourceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return sources.size();
        }

        @Override
        public Object getItem(int position) {
            return sources.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(baseContext).inflate(R.layout.item_appoint_source, parent, false);
            }
            final AppointSourceVo source = sources.get(position);
            // 点的是这一行（登录回来后会再点它一次）
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseSource(v, source);
                }
            });
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(timeText(source));
            ((TextView) convertView.findViewById(R.id.tv_price)).setText("￥" + source.regFee);
            TextView left = (TextView) convertView.findViewById(R.id.tv_left);
            // With leftNum 3 the label reads "余3" and is enabled; with 0 or less it reads "约满" and
            // is disabled.
            left.setText(source.leftNum > 0 ? "余" + source.leftNum : "约满");
            left.setEnabled(source.leftNum > 0);
            return convertView;
        }
    }

    private class GetSourceTask extends AsyncTask<Void, Void, ResultModel<ArrayList<AppointSourceVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<ArrayList<AppointSourceVo>> doInBackground(Void... params) {
            List<Object> list = new ArrayList<>();
            // The parameters are sent in this order: organization, hospital code, local department
            // and local doctor. A null local doctor id is sent as an empty string, as for a
            // general clinic.
            list.add(data.orgId);
            list.add(data.hosOrgCode);
            list.add(data.localDeptId);
            list.add(data.localDoctorId == null ? "" : data.localDoctorId);
            return HttpApi.parserArray(AppointSourceVo.class, "*.jsonRequest", "hcn.registration", "getRegSourceList", list);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<AppointSourceVo>> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            if (result != null && result.statue == 1) {
                // Cleared before adding, so a refetch after a failed booking replaces the list
                // instead of adding to it.
                sources.clear();
                if (result.list != null) {
                    sources.addAll(result.list);
                }
                adapter.notifyDataSetChanged();
                if (sources.isEmpty()) {
                    Toast.makeText(baseContext, "暂无号源", Toast.LENGTH_SHORT).show();
                }
            } else if (result != null) {
                result.showToast(baseContext);
            } else {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 提交预约：号源与就诊人（本人）
     */
    private class SubmitTask extends AsyncTask<Void, Void, ResultModel<AppointHistoryVo>> {
        /**
         * The slot chosen when this task was created; the success page takes its fee and time from
         * it.
         */
        private final AppointSourceVo source;

        SubmitTask(AppointSourceVo source) {
            this.source = source;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<AppointHistoryVo> doInBackground(Void... params) {
            Map<String, Object> map = new HashMap<>();
            map.put("sourceId", source.id);
            // The booking is always made for the signed-in user, not for another patient.
            map.put("mpiId", AppApplication.userInfoVo.mpiId);
            List<Object> list = new ArrayList<>();
            list.add(map);
            return HttpApi.parserData(AppointHistoryVo.class, "*.jsonRequest", "hcn.registration", "saveRegprepare", list);
        }

        @Override
        protected void onPostExecute(ResultModel<AppointHistoryVo> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            if (result == null) {
                Toast.makeText(baseContext, "预约失败", Toast.LENGTH_SHORT).show();
                return;
            }
            // A success with no record counts as a failure. The slots are fetched again so that
            // their remaining counts are current.
            if (result.statue != 1 || result.data == null) {
                result.showToast(baseContext);
                // 号可能刚被别人约走：重新取号源
                getSourceTask = new GetSourceTask();
                getSourceTask.execute();
                return;
            }
            // Saves the booked department locally before leaving.
            LocalDataUtil.getInstance().saveHistiryDept(data);
            // Tells listeners for this action that a booking succeeded so they can refresh.
            sendBroadcast(new Intent("com.dallavan.hcn.pub.fragment.gettodayappointtask.success"));
            AppointHistoryVo record = result.data;
            AppointSuccessVo vo = new AppointSuccessVo();
            vo.hospital = record.organizationName;
            vo.dept = record.regDeptName;
            vo.doctor = record.doctorName;
            // The fee and time come from the chosen slot; the names come from the server's record.
            vo.price = "￥" + source.regFee;
            vo.name = record.regName;
            vo.time = timeText(source);
            // The address comes from the department passed in, since the booking record does not
            // supply it here.
            vo.address = data.deptAddress;
            Intent intent = new Intent(baseContext, AppointSuccessActivity.class);
            intent.putExtra("vo", vo);
            intent.putExtra("payWayFlag", record.payWay);
            intent.putExtra("payTimeLimitStatus", record.payTimeLimitStatus);
            intent.putExtra("payShowTime", record.payShowTime);
            intent.putExtra("hosOrgCode", record.hosOrgCode);
            intent.putExtra("id", record.id);
            // The "address" extra carries the ID card type and the formatted card number; it is
            // empty when the record has no identityNo.
            intent.putExtra("address", TextUtils.isEmpty(record.identityNo) ? "" : ModelCache.getInstance().getMyCardTypeStr1(record.identityType)
                    + "-" + CommonUtil.getCardStr(record.identityNo));
            startActivity(intent);
            // Closes this screen so going back from the success page does not return to the slots.
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only the slot fetch; a submit already running is not cancelled here.
        AsyncTaskUtil.cancelTask(getSourceTask);
    }
}
