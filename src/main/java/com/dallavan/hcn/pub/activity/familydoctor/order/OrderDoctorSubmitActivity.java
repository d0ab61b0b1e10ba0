/*
 * Collects a booking for one chosen service item and sends it after a duplicate check. onCreate
 * reads the package and item IDs and the contract object passed from the package list, then
 * findView fills the summary labels and wires the date row, the plan row and the submit button.
 * Submit first runs JudgeOrderTask, which asks the server whether signServiceId is already booked.
 * Only a "0" reply starts SumbitTask, which posts one map built from the contract, the chosen IDs,
 * the optional plan held in vo, the date text in tv_time and the remark. A successful save
 * finishes the screen.
 */
package com.dallavan.hcn.pub.activity.familydoctor.order;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.familydoctor.QuerySignListVo;
import com.dallavan.hcn.pub.activity.familydoctor.SerivicePlanVo;
import com.dallavan.hcn.pub.activity.familydoctor.service.ServicePlanRecordActivity;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.util.DateUtil;
import com.dallavan.hcn.pub.util.ToastSingle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class OrderDoctorSubmitActivity extends BaseActivity {

    private RelativeLayout rl_plan,rl_time;

    private TextView tv_name, tv_team,tv_bag, tv_item,tv_time,tv_plan,tv_room_to_input,tv_submit;
    private EditText et_feedback;
    private QuerySignListVo querySignListVo; /*客户对象*/
    /**
     * Filled from intent extras in onCreate and sent back unchanged in the save request.
     */
    private String signPackId,spPackId,spPackName,signServiceId,spServiceId,serviceName;
    private JudgeOrderTask judgeOrderTask;
    private SumbitTask sumbitTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_doctor_submit);
        signPackId=getIntent().getStringExtra("signPackId");
        spPackId=getIntent().getStringExtra("spPackId");
        spPackName=getIntent().getStringExtra("spPackName");
        signServiceId=getIntent().getStringExtra("signServiceId");
        spServiceId=getIntent().getStringExtra("spServiceId");//服务ID
        serviceName=getIntent().getStringExtra("serviceName");
        // Read before findView, which uses it for the name and team labels and the plan intent.
        querySignListVo=(QuerySignListVo)getIntent().getSerializableExtra("QuerySignListVo");
        findView();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("预约家医");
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
        rl_plan=(RelativeLayout)findViewById(R.id.rl_plan);
        rl_time=(RelativeLayout)findViewById(R.id.rl_time);
        et_feedback =(EditText)findViewById(R.id.et_feedback);
        tv_name=(TextView)findViewById(R.id.tv_name);
        tv_team=(TextView)findViewById(R.id.tv_team);
        tv_bag=(TextView)findViewById(R.id.tv_bag);
        tv_item=(TextView)findViewById(R.id.tv_item);
        tv_time=(TextView)findViewById(R.id.tv_time);
        tv_plan=(TextView)findViewById(R.id.tv_plan);
        tv_room_to_input=(TextView)findViewById(R.id.tv_room_to_input);
        tv_submit=(TextView)findViewById(R.id.tv_submit);

        // The package and item labels only display what was passed in; the submit request uses the
        // ID fields, not these views.
        tv_name.setText(querySignListVo.personName);
        tv_team.setText(querySignListVo.teamName);
        tv_bag.setText(spPackName);
        tv_item.setText(serviceName);

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                taskJudgeOrder();//判断是否已经预约过本次服务
            }
        });

        et_feedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the typed length against 200; for example, 37 characters give "37/200".
                // The length is not limited here.
                tv_room_to_input.setText(s.length() + "/200");
            }
        });

        /*选择预约时间*/
        rl_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBirthdayPicker();
            }
        });

        /*选择预约计划*/
        rl_plan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseContext, ServicePlanRecordActivity.class);
                intent.putExtra("signServiceId",signServiceId);
                intent.putExtra("teamName",querySignListVo.teamName);
                // The chosen plan comes back through onActivityResult under PLAN_CODE.
                startActivityForResult(intent, PLAN_CODE);
            }
        });
    }

    /**
     * Hold the last chosen date, but showBirthdayPicker resets them to today each time, so the
     * dialog always opens on today.
     */
    public int m_year, m_month, m_day;

    /**
     * 选择预约日期
     */
    private void showBirthdayPicker() {
        Calendar c = Calendar.getInstance();
        m_year = c.get(Calendar.YEAR);
        m_month = c.get(Calendar.MONTH);
        m_day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(baseContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                String month_str, day_str;

                // DatePicker months are 0-based, so 1 is added, and month and day are zero-padded
                // to two digits; month 0 with day 5 gives "-01-05", and month 9 with day 12 gives
                // "-10-12".
                if (month <= 8) {
                    month_str = "0" + (month + 1);
                } else {
                    month_str = (month + 1) + "";
                }
                if (dayOfMonth <= 9) {
                    day_str = "0" + dayOfMonth;
                } else {
                    day_str = dayOfMonth + "";
                }
                // This text is what SumbitTask sends as the service date. Submit does not check
                // that a date was picked.
                tv_time.setText(year + "-" + month_str + "-" + day_str);
                m_year = year;
                m_month = month;
                m_day = dayOfMonth;

            }
        }, m_year, m_month, m_day);
        // Blocks days before today; the minimum is the current moment.
        datePickerDialog.getDatePicker().setMinDate(new Date().getTime());
        datePickerDialog.show();
    }


    private void taskJudgeOrder(){
        // Each task closes the dialog in onPostExecute, and the check reopens it through
        // taskSubmit when it goes ahead.
        showLoadingDialog();
        judgeOrderTask=new JudgeOrderTask();
        judgeOrderTask.execute();
    }

    private void taskSubmit(){
        showLoadingDialog();
        sumbitTask=new SumbitTask();
        sumbitTask.execute();
    }


    class JudgeOrderTask extends AsyncTask<Object,Void, ResultModel<String>> {

        @Override
        protected ResultModel<String> doInBackground(Object... params) {
           List<Object > list=new ArrayList<Object>();
            list.add(signServiceId);
          // The server's string reply decides whether the item may be booked again.
          return  HttpApi2.parserData(String.class,"*.jsonRequest","pcn.signOrderService", "checkResService", list);

        }

        @Override
        protected void onPostExecute(ResultModel<String> result) {
            closeLoadingDialog();
            if (result != null) {
                // Any value other than "0" is treated as already booked. Null data only closes the
                // dialog, with no message.
                if (result.data!=null){
                    if (result.data.equals("0")){
                       taskSubmit();
                    }else {
                        showToast("您已经预约过该服务！");
                    }
                }

            } else if (result == null) {
                showToast("请求失败");
            }
        }
    }

    class SumbitTask extends AsyncTask<Object,Void, ResultModel<String>> {

        @Override
        protected ResultModel<String> doInBackground(Object... params) {
            List<Object> list=new ArrayList<Object>();
            // The request body is a single map, wrapped as the only positional argument.
            HashMap<String,Object> hashMap=new HashMap<String,Object>();
            hashMap.put("tenantId","hcn") ;//租户ID
            hashMap.put("mpiId",querySignListVo.mpiId) ;//用户mpiID
            hashMap.put("personName",querySignListVo.personName) ;//人员姓名
            hashMap.put("teamId",querySignListVo.teamId) ;
            hashMap.put("teamName",querySignListVo.teamName) ;
            // vo stays null until a plan is returned; the string "0" is then sent as the plan ID.
            if (vo!=null){
                hashMap.put("execPlanId",vo.execPlanId+"") ;//服务计划ID
            }else {
                hashMap.put("execPlanId","0") ;//服务计划ID
            }
            hashMap.put("signPackId",signPackId) ;//签约中包ID
            hashMap.put("spPackId",spPackId) ;//服务包ID
            hashMap.put("packName",spPackName) ;//服务包名称
            hashMap.put("signServiceId",signServiceId) ;
            hashMap.put("spServiceId",spServiceId) ;
            hashMap.put("serviceName",serviceName) ;//服务项名称
            // Sends whatever tv_time shows, trimmed, whether or not a date was picked.
            hashMap.put("servceDate",tv_time.getText().toString().trim()) ;//服务时间
            hashMap.put("remark",et_feedback.getText().toString()) ;//备注
            list.add(hashMap);
         return   HttpApi2.parserData(String.class,"*.jsonRequest","pcn.signOrderService", "saveApptDoctorInfo", list);

        }

        @Override
        protected void onPostExecute(ResultModel<String> result) {
            closeLoadingDialog();
            if (result != null) {
                // Any non-null data counts as success; the screen closes and the toast uses this
                // activity as its context.
                if (result.data!=null){
                    finish();
                    ToastSingle.showToast(OrderDoctorSubmitActivity.this, "预约成功");
                }

            } else if (result == null) {
                showToast("请求失败");
            }
        }
    }

    /**
     * Request code that links the plan picker launch to its result.
     */
    private final int PLAN_CODE = 1;
    /**
     * Plan returned by ServicePlanRecordActivity; it stays null until one is picked.
     */
    private SerivicePlanVo vo = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the earlier vo and plan label in place.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PLAN_CODE:
                vo = (SerivicePlanVo) data.getSerializableExtra("serivicePlanVo");
                // execPlanDate is parsed as "yyyy-MM-dd HH:mm:ss" and only its date part is shown,
                // followed by a label suffix.
                tv_plan.setText(DateUtil.formatDateStr(vo.execPlanDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd") + "计划");
                break;
        }
    }
}
