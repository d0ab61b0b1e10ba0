/*
 * Collects the service date and a remark for a family-doctor service package appointment, then
 * saves it to the server. The intent extras "key1" to "key4" supply the package, family member,
 * team and service item, and findView shows their names. Tapping the date field opens a picker
 * bounded from tomorrow to the earlier of 15 days ahead or the package end date; the chosen day is
 * stored as a yyyy-MM-dd string. Submit requires that date, captures the trimmed remark and runs
 * SubmitTask, which posts one parameter map and, on status 1, opens the appointment history
 * screen.
 */
package com.dallavan.hcn.pub.aaa.activity.mydcotor;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.ralvomex.xlibs.utils.StringUtils;
import com.dalroro.android.common.utils.DateFormatUtils;
import com.dalroro.healthy.utils.IntentHelper;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.model.FamilymenberVo;
import com.dallavan.hcn.pub.aaa.activity.model.TeamModel;
import com.dallavan.hcn.pub.activity.app.appoint.history.AppointHistroyActivityV2;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.model.service.ServiceItemBean;
import com.dallavan.hcn.pub.model.service.ServicePackageAppointBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 家庭医生服务包预约服务时间确认
 */
public class ServiceAppointConfirmActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read once in onCreate from extra "key1"; supplies spPackName for display, endDate as the
     * picker's upper bound, and signPackId and packName for the request.
     */
    ServicePackageAppointBean packageBean;
    ServiceItemBean serviceItemBean;
    FamilymenberVo familymenberVo;
    TeamModel teamModel;
    String version;
    /**
     * Holds the latest SubmitTask; each submit tap replaces it, and onDestroy cancels whichever
     * task is held here.
     */
    SubmitTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aaa_activity_service_appoint_confirm);
        // All four beans are optional extras. Each one is null-checked before display,
        // submission or date selection.
        packageBean = (ServicePackageAppointBean) this.getIntent().getSerializableExtra("key1");
        familymenberVo = (FamilymenberVo) this.getIntent().getSerializableExtra("key2");
        teamModel = (TeamModel) this.getIntent().getSerializableExtra("key3");
        serviceItemBean = (ServiceItemBean) getIntent().getSerializableExtra("key4");
        findView();
    }

    @Override
    public void findView() {
        addActionBar("完善预约信息");
        if (familymenberVo != null && !StringUtils.isEmpty(familymenberVo.getPersonName()))
            setText(R.id.regUser, familymenberVo.getPersonName());
        if (teamModel != null && !StringUtils.isEmpty(teamModel.getTeamName()))
            setText(R.id.serviceTeam, teamModel.getTeamName());
        if (packageBean != null && !StringUtils.isEmpty(packageBean.spPackName))
            setText(R.id.servicePackage, packageBean.spPackName);
        if (serviceItemBean != null && !StringUtils.isEmpty(serviceItemBean.serviceName))
            setText(R.id.serviceTerm,  serviceItemBean.serviceName);
        $(R.id.submit, this);
        $(R.id.serviceDate, this);
        et_remark = (EditText) $(R.id.edit_remark);
        // The hint is cleared while the remark field has focus and restored from
        // hintForAppointRemark when focus leaves.
        et_remark.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_remark.setHint("");
                } else {
                    et_remark.setHint(R.string.hintForAppointRemark);
                }
            }
        });
        // Any touch on the scroll view calls hiddenKeybord and, 100 ms later, clears the remark
        // field's focus, which brings its hint back through the focus listener above; returning
        // false leaves the touch for the scroll view to handle as usual.
        $(R.id.scrollView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hiddenKeybord();
                et_remark.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        et_remark.clearFocus();
                    }
                }, 100);
                return false;
            }
        });
    }

    EditText et_remark;

    /** 日期的处理*/
    private String serviceTime;

    private void chooseDate() {

        // The dialog opens preselected on the current year, month and day taken from this Calendar
        // before it is moved below.
        final Calendar cl = Calendar.getInstance();
        int mYear = cl.get(Calendar.YEAR);
        int mMonth = cl.get(Calendar.MONTH);
        int mDay = cl.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpd = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are zero-based, so one is added; month and day are then
                // zero-padded to two digits, e.g. month index 2 and day 5 become "03" and "05".
                month=month+1;
                String mon;
                if((month+"").length()<=1){
                    mon="0"+month;
                }else{
                    mon=month+"";
                }
                String days;
                if((day+"").length()<=1){
                    days="0"+day;
                }else{
                    days=day+"";
                }
                serviceTime = year + "-" + mon + "-" + days;
                setText(R.id.serviceDate, serviceTime);
            }
        }, mYear, mMonth, mDay);
        // The same Calendar is moved twice: one day forward to make tomorrow the earliest
        // selectable day, then 14 more so it sits 15 days ahead for the upper limit.
        cl.add(Calendar.DAY_OF_YEAR, 1);
        dpd.getDatePicker().setMinDate(cl.getTime().getTime());

        cl.add(Calendar.DAY_OF_YEAR, 14);
        // Without the "key1" extra there is no package endDate, so only the 15-day cap applies.
        long long_d_time = packageBean != null
                ? DateFormatUtils.fromDateStringToLong(packageBean.endDate) : Long.MAX_VALUE;
        // Keeps the earlier of the two limits; if the package ends in 10 days, its end date wins
        // over the 15-day cap.
        if (cl.getTime().getTime() < long_d_time)
            long_d_time = cl.getTime().getTime();
        dpd.getDatePicker().setMaxDate(long_d_time);

        dpd.show();
    }

    private String remark;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.serviceDate:
                chooseDate();
                break;
            case R.id.submit:
                //服务时间必须选择
                if (StringUtils.isEmpty(serviceTime)) {
                    showToast("请选择服务时间~");
                    return;
                }

                // serviceTime and remark live in fields so that doInBackground can read them when
                // it builds the request off the UI thread.
                remark = et_remark.getText().toString().trim();//备注

                task = new SubmitTask();
                task.execute();

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(task);

    }


    /**
     * Sends the appointment in the background and reports the outcome on the UI thread with a
     * toast, based on the result's statue field.
     */
    private class SubmitTask extends AsyncTask<Void, Void, ResultModel<ArrayList<NullModel>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<ArrayList<NullModel>> doInBackground(Void... params) {

            // The API takes a list of arguments; here the list holds a single map carrying every
            // field of the appointment.
            List<Object> paramList = new ArrayList<>();

            Map<String, Object> requestParam = new HashMap<>();

            // apptExeDate and remark are always put in the map, while the keys of any bean whose
            // extra was absent are left out.
            requestParam.put("apptExeDate", serviceTime);

            if (familymenberVo != null) {
                requestParam.put("mpiId", familymenberVo.getMpiId());
                requestParam.put("personName", familymenberVo.getPersonName());
            }

            if (serviceItemBean != null) {
                requestParam.put("serviceName", serviceItemBean.serviceName);
                requestParam.put("signServiceId", serviceItemBean.signServiceId);
                requestParam.put("spServiceId", serviceItemBean.spServiceId);
                requestParam.put("spPackId", serviceItemBean.spPackId);
            }

            if (packageBean != null) {
                requestParam.put("signPackId", packageBean.signPackId);
                requestParam.put("packName", packageBean.spPackName);
            }


            if (teamModel != null) {
                requestParam.put("orgId", teamModel.getOrgId());
                requestParam.put("teamId", teamModel.getTeamId());
                requestParam.put("teamName", teamModel.getTeamName());
            }


            requestParam.put("remark", remark);


            paramList.add(requestParam);

            // Calls the save method of pcn.pcnApptFamilyDoctorService through the *.jsonRequest
            // endpoint and parses the reply as a list of NullModel, so only the returned status is
            // used.
            return HttpApi2.parserArray(
                    NullModel.class,
                    "*.jsonRequest",
                    "pcn.pcnApptFamilyDoctorService",
                    "save",
                    paramList);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<NullModel>> result) {
            super.onPostExecute(result);
            // Any status other than 1 counts as failure and shows one generic toast; on success
            // the history screen is opened with the int "type" set to 2.
            if (result.statue == 1) {
                //跳转到预约挂号记录列表
                showToast("预约成功");
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                IntentHelper.openClass(mContext, AppointHistroyActivityV2.class, bundle);
            } else {
                showToast("预约失败");
            }
        }
    }
}
