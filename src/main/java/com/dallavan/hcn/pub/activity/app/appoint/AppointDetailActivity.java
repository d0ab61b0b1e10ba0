/*
 * Shows the details of one past appointment. The AppointHistoryVo passed under "vo" supplies the
 * id, and GetDataTask uses that id to fetch the full AppointDetailVo in the background. setView
 * then fills the labels, and setAppointStatus sets the status text and decides what the top and
 * bottom buttons do: evaluate, view or add to an evaluation, book again, or cancel. Cancelling
 * runs CancelTask, which calls the cancelRegistration service, sends broadcasts on success and
 * closes the screen. The detail is fetched again on return from the add-evaluation screen.
 * appointDetailVO is shared by setView, the status logic and every click handler, so it must be
 * loaded before any of them runs.
 */
package com.dallavan.hcn.pub.activity.app.appoint;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.dialog.ProgressDialog;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.evaluate.EvaluateInfoActivity;
import com.dallavan.hcn.pub.activity.app.evaluate.EvaluateInfoDetailActivity;
import com.dallavan.hcn.pub.activity.app.map.DoctorActivity;
import com.dallavan.hcn.pub.activity.app.map.DoctorActivity1;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.my.info.MyInfoActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.model.DeptModelVo;
import com.dallavan.hcn.pub.model.DoctorVo;
import com.dallavan.hcn.pub.model.app.appoint.AppointDetailVo;
import com.dallavan.hcn.pub.model.app.appoint.AppointHistoryVo;
import com.dallavan.hcn.pub.model.app.evaluate.EvaluateListVo;
import com.dallavan.hcn.pub.model.app.map.HotDoctorVo;
import com.dallavan.hcn.pub.util.CommonUtil;
import com.dallavan.hcn.pub.util.DateUtil;
import com.dallavan.hcn.pub.util.ToastSingle;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 历史预约挂号
 */
public class AppointDetailActivity extends BaseActivity {
    /**
     * tv_top is the main action button; setAppointStatus and its helpers rewrite its label,
     * background and click handler for each status. tv_bottom is used only for the view or add
     * evaluation button after an evaluation exists.
     */
    private TextView tv_expalin, tv_hospital_name, tv_dept, tv_doctor_name, tv_area, tv_charge, tv_date, tv_appoint_man, tv_appoint_card, tv_pay_type, tv_top, tv_bottom, tv_diagnosis_type;
    /**
     * Appointment id taken from the history record; it is sent to both the detail request and the
     * cancel request.
     */
    private String id;
    private LinearLayout ll_main;
    /**
     * Kept in a field so it can be cancelled before a reload and in onDestroy.
     */
    private GetDataTask getDataTask;
    /**
     * Null until the first successful load; setView, setAppointStatus and all button handlers
     * dereference it.
     */
    private AppointDetailVo appointDetailVO;
    private AppointHistoryVo appointHistoryVo;
    /**
     * Request code 0. onActivityResult checks only the request code, so the detail is reloaded
     * even when the evaluation screen is left without a result.
     */
    private int ADD_EVALUATE = 0;

    /**
     * The action bar and views are bound first, so they already exist when initData starts the
     * load and the load's result handler writes to them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_detail);
        findView();
        initID();
        initData();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("预约详情");
        // The back arrow closes the screen through the base class's back().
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
    }

    private void initID() {
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        tv_expalin = (TextView) findViewById(R.id.tv_expalin);
        tv_hospital_name = (TextView) findViewById(R.id.tv_hospital_name);
        tv_dept = (TextView) findViewById(R.id.tv_dept);
        tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_charge = (TextView) findViewById(R.id.tv_charge);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_appoint_man = (TextView) findViewById(R.id.tv_appoint_man);
        tv_appoint_card = (TextView) findViewById(R.id.tv_appoint_card);
        tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
        tv_top = (TextView) findViewById(R.id.tv_top);
        tv_bottom = (TextView) findViewById(R.id.tv_bottom);
        tv_diagnosis_type = (TextView) findViewById(R.id.tv_diagnosis_type);
    }


    private void initData() {
        // The caller must put a non-null AppointHistoryVo under "vo", otherwise the next line
        // throws. The id and the evaluation flag come from this record, not from the detail
        // response.
        appointHistoryVo = (AppointHistoryVo) getIntent().getSerializableExtra("vo");
        id = appointHistoryVo.id;
        // True means the visit is already evaluated; setAppointStatus uses it to choose between
        // the evaluate button and the view or add evaluation buttons.
        evaluationFlag = appointHistoryVo.evaluationFlag;
        getDataTask = new GetDataTask();
        getDataTask.execute(id);
    }

    private void setView() {
        // The label changes only for payWay "02" (online payment); for any other value the
        // layout's own text stays.
        if ("02".equals(appointHistoryVo.payWay)) {
            tv_pay_type.setText("在线支付");
        }
        tv_hospital_name.setText(appointDetailVO.orgName);
        // A blank charge, or the literal string "null", shows as ￥0; otherwise the value is shown
        // as-is after the ￥ sign.
        if (TextUtils.isEmpty(appointDetailVO.charge) || "null".equals(appointDetailVO.charge)) {
            tv_charge.setText("￥0");
        } else {
            tv_charge.setText("￥" + appointDetailVO.charge);
        }
        tv_area.setText(appointDetailVO.area);
        tv_doctor_name.setText(appointDetailVO.doctorName);
        // Without odsRegprepare the screen shows a network error toast and stops. Hospital,
        // charge, area and doctor are already filled, but department, time, status and buttons are
        // never set.
        if (appointDetailVO.odsRegprepare == null) {
            ToastSingle.showToast(this, "网络加载错误");
            return;
        }
        tv_dept.setText(appointDetailVO.odsRegprepare.regDeptName);
        // Both timestamps are parsed as "yyyy-MM-dd HH:mm:ss". A start ending 08:00:00 and an end
        // ending 08:30:00 give the start's day followed by "08:00-08:30".
        String date = DateUtil.formatDateStr(appointDetailVO.odsRegprepare.startDt, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        String startTime = DateUtil.formatDateStr(appointDetailVO.odsRegprepare.startDt, "yyyy-MM-dd HH:mm:ss", "HH:mm");
        String endTime = DateUtil.formatDateStr(appointDetailVO.odsRegprepare.endDt, "yyyy-MM-dd HH:mm:ss", "HH:mm");
        tv_date.setText(date + " " + startTime + "-" + endTime);
        tv_appoint_man.setText(appointDetailVO.odsRegprepare.regName);
        // The identity document is set first and is then overwritten by the medical card when both
        // cardNo and cardType are present, so the card wins. If neither is present, the label is
        // empty.
        String cardStr = "";

        if (!StringUtil.isEmpty(appointDetailVO.odsRegprepare.identityType)) {
            cardStr = ModelCache.getInstance().getMyCardTypeStr1(appointDetailVO.odsRegprepare.identityType) + "-" + CommonUtil.getCardStr(appointDetailVO.odsRegprepare.identityNo);
        }

        if (!StringUtil.isEmpty(appointDetailVO.odsRegprepare.cardNo) && !StringUtil.isEmpty(appointDetailVO.odsRegprepare.cardType)) {
            cardStr = ModelCache.getInstance().getCardTypeStr(appointDetailVO.odsRegprepare.cardType) + "-" + CommonUtil.getCardStr(appointDetailVO.odsRegprepare.cardNo);
        }
        tv_appoint_card.setText(cardStr);

        // reviewFlag "1" means first visit and "2" means return visit; any other value, including
        // null, shows "other".
        if ("1".equals(appointDetailVO.odsRegprepare.reviewFlag)) {
            tv_diagnosis_type.setText("初诊");
        } else if ("2".equals(appointDetailVO.odsRegprepare.reviewFlag)) {
            tv_diagnosis_type.setText("复诊");

        } else {
            tv_diagnosis_type.setText("其他");
        }

        // Reached only after the null check on odsRegprepare above, which setAppointStatus depends
        // on.
        setAppointStatus();

    }

    private boolean evaluationFlag;

    /**
     * clinicFlag "1" is checked first, then failFlag "1", then the status codes. So a visited
     * record ignores its status. A status not listed below leaves the label and tv_top as the
     * layout set them.
     */
    private void setAppointStatus() {
        String status = appointDetailVO.odsRegprepare.status;
        if ("1".equals(appointDetailVO.odsRegprepare.clinicFlag)) {
            // Not yet evaluated: tv_top becomes a yellow evaluate button. It opens
            // EvaluateInfoActivity with the history record under "appoint" and closes this screen;
            // tv_bottom stays as the layout set it.
            if (!evaluationFlag) {
                tv_top.setText("评  价");
                tv_expalin.setText("预约状态:" + "已就诊");
                tv_top.setBackgroundResource(R.drawable.btn_yellow);
                tv_top.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(AppointDetailActivity.this, EvaluateInfoActivity.class);
                        intent.putExtra("appoint", appointHistoryVo);
                        startActivity(intent);
                        back();

                    }
                });

            } else {
                // Already evaluated: an EvaluateListVo is built from the detail, with the existing
                // evaluation's id taken from evaluationId, and both bottom button handlers pass it
                // on.
                final EvaluateListVo evaluateListVo = new EvaluateListVo();
                evaluateListVo.businessId = appointDetailVO.odsRegprepare.id;
                evaluateListVo.doctName = appointDetailVO.doctorName;
                evaluateListVo.id = appointDetailVO.evaluationId;
                evaluateListVo.deptName = appointDetailVO.doctorName;
                evaluateListVo.orgName = appointDetailVO.orgName;
                evaluateListVo.regDt = appointDetailVO.odsRegprepare.regDt;
                // addFlag false allows adding to the evaluation; true only allows viewing it. Both
                // require complete profile info and otherwise show the dialog. Adding is started
                // for a result so the detail reloads when it returns.
                if (!appointDetailVO.addFlag) {
                    tv_bottom.setText("追加评价");
                    tv_bottom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!AppApplication.hasCompleteInfo()) {
                                showPerfectInfoDialog();
                                ll_main.setVisibility(View.VISIBLE);
                                return;
                            }
                            Intent intent1 = new Intent(AppointDetailActivity.this, EvaluateInfoActivity.class);
                            intent1.putExtra("vo", evaluateListVo);
                            startActivityForResult(intent1, ADD_EVALUATE);
                        }
                    });

                } else {
                    tv_bottom.setText("查看评价");
                    tv_bottom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!AppApplication.hasCompleteInfo()) {
                                showPerfectInfoDialog();
                                ll_main.setVisibility(View.VISIBLE);
                                return;
                            }
                            Intent intent1 = new Intent(AppointDetailActivity.this, EvaluateInfoDetailActivity.class);
                            intent1.putExtra("vo", evaluateListVo);
                            startActivity(intent1);

                        }
                    });

                }
                tv_bottom.setVisibility(View.VISIBLE);
                tv_expalin.setText("预约状态:" + "已评价");
                tv_bottom.setBackgroundResource(R.drawable.btn_stroke_orange);
                // After the evaluation buttons are set, tv_top is reconfigured as the book-again
                // button.
                againGotoAppoint();
            }
        } else if ("1".equals(appointDetailVO.odsRegprepare.failFlag)) {
            tv_expalin.setText("预约状态:" + "预约未就诊");
            againGotoAppoint();
        } else if ("6".equals(status)) {
            tv_expalin.setText("预约状态:" + "取消预约失败");
            tv_expalin.setTextColor(getResources().getColor(R.color.red_text));
            // Status "6" (cancel failed). The current time is formatted to the minute and passed
            // with the slot's end to DateUtil.check. When check returns false the button is
            // hidden; otherwise cancelling is offered again.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String currTime = sdf.format(new Date());
            if (!DateUtil.check(appointDetailVO.odsRegprepare.endDt,
                    currTime)) {
                // 隐藏按钮
                tv_top.setVisibility(View.GONE);
                ll_main.setVisibility(View.VISIBLE);
                // Visibility is set before returning because the final line of this method is
                // skipped here.
                return;
            } else {
                // 取消预约
                cancelAppoint();
            }
        } else if ("7".equals(status)) {
            // Statuses "7", "8", "9" and "4" only show a label and hide tv_top, so there is no
            // action.
            tv_expalin.setText("预约状态:" + "已就诊");
            tv_top.setVisibility(View.GONE);
        } else if ("8".equals(status)) {
            tv_expalin.setText("预约状态:" + "预约未就诊");
            tv_top.setVisibility(View.GONE);
        } else if ("9".equals(status)) {
            tv_expalin.setText("预约状态:" + "已评价");
            tv_top.setVisibility(View.GONE);
        } else if ("4".equals(status)) {
            tv_expalin.setText("预约状态:" + "取消预约中");
            tv_top.setVisibility(View.GONE);
        } else if ("3".equals(status)) {
            // Statuses "3" (booking failed) and "5" (cancelled) offer booking again.
            tv_expalin.setText("预约状态:" + "预约失败");
            tv_expalin.setTextColor(getResources().getColor(R.color.red_text));
            againGotoAppoint();
        } else if ("5".equals(status)) {
            tv_expalin.setText("预约状态:" + "取消预约成功");
            againGotoAppoint();
        } else if ("2".equals(status)) {
            // Status "2" (booked) follows the same time check as status "6": cancel while check
            // passes, otherwise the button is hidden.
            tv_expalin.setText("预约状态:" + "预约成功");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String currTime = sdf.format(new Date());
            if (!DateUtil.check(appointDetailVO.odsRegprepare.endDt,
                    currTime)) {
                // 隐藏按钮
                tv_top.setVisibility(View.GONE);
                ll_main.setVisibility(View.VISIBLE);
                return;
            } else {
                // 取消预约
                cancelAppoint();
            }

        } else if ("1".equals(status)) {
            // Status "1" (booking in progress) is always cancellable, with no time check.
            tv_expalin.setText("预约状态:" + "预约中");
            cancelAppoint();
        }
        ll_main.setVisibility(View.VISIBLE);
    }

    /**
     * The left button only closes the dialog; the right one closes it and opens MyInfoActivity so
     * the user can complete the required document information.
     */
    public void showPerfectInfoDialog() {
        showDialog("提示", "请先完善证件信息", "取消", "完善信息", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(baseContext, MyInfoActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The button is hidden when the detail has no doctorId but the registration has a
     * localDoctorId. The click handler is attached in every case, but a hidden button cannot be
     * tapped. The background is left as earlier code set it.
     */
    private void againGotoAppoint() {
        if (TextUtils.isEmpty(appointDetailVO.doctorId)
                && !TextUtils.isEmpty(appointDetailVO.odsRegprepare.localDoctorId)) {

            tv_top.setVisibility(View.GONE);

        } else {
            tv_top.setText("再次预约");
        }

        tv_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Without a doctorId, booking goes through the department via DoctorActivity1 with
                // a DeptModelVo. Otherwise it opens that doctor's page in DoctorActivity with a
                // HotDoctorVo.
                if (TextUtils.isEmpty(appointDetailVO.doctorId)) {
                    DeptModelVo deptModelVo = new DeptModelVo();
                    deptModelVo.doctor = new DoctorVo();
                    deptModelVo.orgFullName = appointDetailVO.orgName;
                    deptModelVo.doctor.doctorId = appointDetailVO.doctorId;
                    deptModelVo.regDeptName = appointDetailVO.odsRegprepare.regDeptName;
                    deptModelVo.doctor.name = appointDetailVO.odsRegprepare.regDeptName;
                    deptModelVo.doctor.rmRegDeptId = appointDetailVO.deptId;
                    // seqId 以 "|" 分隔：机构编码|本地科室|挂号科室|...|科室来源
                    String[] as = appointDetailVO.odsRegprepare.seqId.split("\\|");
                    deptModelVo.hosOrgCode = as[0];
                    deptModelVo.regDeptId = as[2];
                    deptModelVo.orgId = appointDetailVO.odsRegprepare.orgId;
                    deptModelVo.localDeptId = as[1];
                    deptModelVo.deptSourceCode = as[5];

                    Intent intent = new Intent(baseContext, DoctorActivity1.class);
                    intent.putExtra("data", deptModelVo);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(AppointDetailActivity.this,
                            DoctorActivity.class);
                    HotDoctorVo hotDoctorVo = new HotDoctorVo();
                    hotDoctorVo.doctorId = appointDetailVO.doctorId;
                    hotDoctorVo.doctorName = appointDetailVO.doctorName;
                    hotDoctorVo.departmentId = appointDetailVO.deptId;
                    intent.putExtra("vo", hotDoctorVo);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 预约记录详情页面，取消预约
     */
    public void cancelAppoint() {
        // A tap asks for confirmation first. Confirming records a "regCancel" analytics event,
        // disables tv_top so repeated taps cannot start a second request, and runs CancelTask. The
        // negative button has no handler.
        tv_top.setText("取消预约");
        tv_top.setBackgroundResource(R.drawable.btn_red);
        tv_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(
                        "取消提醒",
                        "取消预约后无法就诊，是否继续？\n\n\n备注：一天之内允许最多取消5次",
                        "确定", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MobclickAgent.onEvent(baseContext, "regCancel");
                                tv_top.setClickable(false);
                                cancelTask = new CancelTask();
                                cancelTask.execute();
                                dialog.dismiss();
                            }
                        }, null);
            }
        });
    }


    /**
     * Created lazily in onPreExecute and set back to null after each cancel, so every run gets a
     * fresh dialog.
     */
    private ProgressDialog progressDialog;
    private CancelTask cancelTask;

    /**
     * Runs the cancel request off the main thread and reports the outcome on it; it takes no
     * parameters and reads id and appointHistoryVo directly.
     */
    private class CancelTask extends AsyncTask<Void, Void, ResultModel<NullModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(baseContext).message("正在取消预约...");
            }
            progressDialog.show();
        }

        @Override
        protected ResultModel<NullModel> doInBackground(Void... params) {
            ArrayList<Object> list = new ArrayList<>();
            // The service receives the appointment id and then the hospital code, both from the
            // history record.
            list.add(id);
            list.add(appointHistoryVo.hosOrgCode);
            return HttpApi.parserData(NullModel.class, "*.jsonRequest", "hcn.registration", "cancelRegistration", list);
        }

        @Override
        protected void onPostExecute(ResultModel<NullModel> result) {
            super.onPostExecute(result);
            // statue 1 means success: three broadcast actions announce the cancellation before the
            // toast. Any other status shows the server's own message through result.showToast.
            if (result != null) {
                if (result.statue == 1) {
                    sendBroadcast(new Intent("com.dallavan.hcn.pub.fragment.gettodayappointtask.cancel"));
                    sendBroadcast(new Intent("appoint_cancel"));
                    sendBroadcast(new Intent("reloadData"));
                    ToastSingle.showToast(AppointDetailActivity.this,"取消预约成功");
                } else {
                    result.showToast(baseContext);
                }
            } else {
                Toast.makeText(baseContext, "请求失败", Toast.LENGTH_SHORT).show();
            }
            // Whatever the outcome, the progress dialog is dismissed, the button is re-enabled and
            // the screen closes, so a failed cancel also returns to the previous screen.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            tv_top.setClickable(true);
            back();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any running load is cancelled before a new one starts, so two loads do not both write
        // appointDetailVO.
        if (requestCode == ADD_EVALUATE) {
            AsyncTaskUtil.cancelTask(getDataTask);
            getDataTask = new GetDataTask();
            getDataTask.execute(id);
        }
    }

    /**
     * Loads the appointment detail for the id passed as the single parameter and hands it to
     * setView.
     */
    class GetDataTask extends AsyncTask<String, Void, ResultModel<AppointDetailVo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is skipped when the activity is already finishing, so it is not
            // shown over a closing screen.
            if (!isFinishing()) {
                showLoadingDialog();
            }
        }

        @Override
        protected ResultModel<AppointDetailVo> doInBackground(String... params) {
            List<Object> list = new ArrayList<Object>();
            list.add(params[0]);
            return HttpApi.parserData(AppointDetailVo.class, "*.jsonRequest",
                    "hcn.registration", "getRegprepareDetail", list);
        }

        @Override
        protected void onPostExecute(ResultModel<AppointDetailVo> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            // A null result shows "request failed"; statue 1 with null data does nothing; any
            // other status shows the server message.
            if (result == null) {
                Toast.makeText(baseContext, "请求失败", Toast.LENGTH_SHORT).show();
                return;
            }
            if (result.statue == 1) {
                if (result.data == null) {
                    return;
                }
                // Stored before setView because setView and the click handlers it installs read
                // this field.
                appointDetailVO = result.data;
                setView();
            } else {
                ToastSingle.showToast(AppointDetailActivity.this, result.message);
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending detail load once the activity is destroyed.
        AsyncTaskUtil.cancelTask(getDataTask);
    }
}
