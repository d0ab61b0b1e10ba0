/*
 * Shows the confirmation screen for a booked appointment, filled from intent extras, and lets the
 * user share it, cancel it or pay for it online. Paying runs GetMolianVoTask, which asks the
 * server for a payment trade for this booking id and opens the payment web page. Cancelling asks
 * for confirmation, then CancelTask sends the id and hospital code, broadcasts the change and
 * leaves the screen. When a pay time is supplied, a countdown shows the time left and disables the
 * pay button when it ends. onDestroy stops that timer. Both the back key and the back action
 * reopen the main tab screen before leaving.
 */
package com.dallavan.hcn.pub.activity.app.appoint.area;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.dialog.ProgressDialog;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.MainTabActivity2;
import com.dallavan.hcn.pub.activity.app.appoint.history.AppointHistroyActivity;
import com.dallavan.hcn.pub.activity.app.payment.PaymentTomolianWebActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.app.appoint.AppointSuccessVo;
import com.dallavan.hcn.pub.model.app.payment.MoLianPayVo;
import com.dallavan.hcn.pub.util.DateUtil;
import com.dallavan.hcn.pub.util.ToastSingle;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

/**
 * 预约成功退出时，返回主界面
 *
 */
public class AppointSuccessActivity extends BaseActivity {
    private TextView tv_expalin, tv_dept, tv_doctor, tv_hospital, tv_price, tv_address,
            tv_time, tv_name, tv_pay_type, tv_appoint_card;
    private Button btn_share, cancle_appoint, appoint_pay;
    private AppointSuccessVo vo;
    /**
     * All five are read once from the launching intent in initData; id and hosOrgCode are the keys
     * sent with both server requests.
     */
    private String payWayFlag, payTimeLimitStatus, payShowTime, hosOrgCode, id;
    private CountDownTimer countDownTimer;
    private GetMolianVoTask getMolianVoTask;
    private CancelTask cancelTask;
    /**
     * Created lazily on each cancel and set back to null once the request finishes, so a later
     * cancel builds a fresh dialog.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_success);
        findView();
        initData();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("预约挂号");
        // Leaving by the back arrow reopens the main tab screen first rather than returning to the
        // booking screens behind this one.
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                Intent intent = new Intent(baseContext, MainTabActivity2.class);
                startActivity(intent);
                back();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        actionBar.setRefreshTextView("历史预约", new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                Intent intent = new Intent(baseContext, AppointHistroyActivity.class);
                // Type 1 is passed to the history screen, and this screen then finishes itself
                // instead of calling back().
                intent.putExtra("type", 1);
                startActivity(intent);
                finish();
            }

            @Override
            public int getDrawable() {
                return 0;
            }

        });
        tv_expalin = (TextView) findViewById(R.id.tv_expalin);
        tv_dept = (TextView) findViewById(R.id.tv_dept);
        tv_doctor = (TextView) findViewById(R.id.tv_doctor);
        tv_hospital = (TextView) findViewById(R.id.tv_hospital);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
        tv_address = (TextView) findViewById(R.id.tv_address);
        btn_share = (Button) findViewById(R.id.btn_share);
        tv_appoint_card = (TextView) findViewById(R.id.tv_appoint_card);
        cancle_appoint = (Button) findViewById(R.id.cancel_appoint);
        appoint_pay = (Button) findViewById(R.id.apppoint_pay);
    }

    private void initData() {
        // The "vo" extra must be present: its fields are read directly below with no null check.
        vo = (AppointSuccessVo) getIntent().getSerializableExtra("vo");
        payWayFlag = getIntent().getStringExtra("payWayFlag");
        payTimeLimitStatus = getIntent().getStringExtra("payTimeLimitStatus");
        payShowTime = getIntent().getStringExtra("payShowTime");
        hosOrgCode = getIntent().getStringExtra("hosOrgCode");
        id = getIntent().getStringExtra("id");

        tv_hospital.setText(vo.hospital);
        tv_price.setText(vo.price);
        tv_dept.setText(vo.dept);
        tv_doctor.setText(vo.doctor);
        tv_name.setText(vo.name);
        // Only the flag "01" shows the at-hospital label and disables paying; any other value,
        // null included, is treated as online payment and keeps the button enabled with a green
        // background.
        if ("01".equals(payWayFlag)) {
            tv_pay_type.setText("到院支付");
            appoint_pay.setEnabled(false);
        } else {
            tv_pay_type.setText("在线支付");
            appoint_pay.setBackgroundResource(R.drawable.bigbut_green);
        }
        tv_time.setText(vo.time);
        // The literal text "null" is handled like an empty address, so a serialized null never
        // reaches the screen.
        if (!TextUtils.isEmpty(vo.address) && !"null".equals(vo.address)) {
            tv_address.setText(vo.address);
        } else {
            tv_address.setText("");
        }
        // This label shows the separate "address" extra, not the vo address shown above.
        tv_appoint_card.setText(getIntent().getStringExtra("address"));
        btn_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSharePlatform();
            }
        });
        cancle_appoint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog("取消提醒", "取消预约后无法就诊，是否继续？", "确定", "取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The cancel request starts before the confirmation dialog closes; the
                        // dialog's second button has no listener.
                        cancelTask = new CancelTask();
                        cancelTask.execute();
                        dialog.dismiss();
                    }
                }, null);
            }
        });

        appoint_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getMolianVoTask = new GetMolianVoTask();
                getMolianVoTask.execute();
            }
        });

        // With no pay time, the countdown text stays hidden and no timer is made, so the pay
        // button never expires here.
        if (payShowTime == null || "".equals(payShowTime)) {
            tv_expalin.setVisibility(View.GONE);
        } else {
            tv_expalin.setVisibility(View.VISIBLE);
            final long millsCount = DateUtil.getMillsCount(payShowTime);
            // count down the remaining online payment time
            countDownTimer = new CountDownTimer(millsCount * 1000, 1) {

                @Override
                public void onTick(long millisUntilFinished) {
                    tv_expalin.setText("支付剩余时间 "
                            + DateUtil.getDateTime("mm:ss",
                            millisUntilFinished)
                            + ",超时自动失效");
                }

                @Override
                public void onFinish() {
                    // On expiry the button is disabled and grayed, the same state used after a
                    // successful payment request.
                    tv_expalin.setText("在线支付时间已超时");
                    appoint_pay.setEnabled(false);
                    appoint_pay
                            .setBackgroundResource(R.drawable.bigbut_gray);
                }
            };
            countDownTimer.start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After the back key reopens the main tab screen, the event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(baseContext, MainTabActivity2.class));
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the share library so that shares started from showSharePlatform
        // can finish their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is also passed to onPageEnd in onPause, so the two calls mark the span
        // this screen is visible.
        MobclickAgent.onPageStart("AppointSuccessActivity");
        MobclickAgent.onResume(baseContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AppointSuccessActivity");
        MobclickAgent.onPause(baseContext);
    }

    /**
     * 获取在线支付的信息
     */
    private class GetMolianVoTask extends
            AsyncTask<Void, Void, ResultModel<MoLianPayVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<MoLianPayVo> doInBackground(Void... params) {
            // Parameters are sent by position: the booking id, then the fixed value "1".
            ArrayList<Object> data = new ArrayList<>();
            data.add(id);
            data.add("1");
            return HttpApi.parserData(MoLianPayVo.class, "*.jsonRequest",
                    "hcn.registration",
                    "getRegPayTrade", data);
        }

        @Override
        protected void onPostExecute(ResultModel<MoLianPayVo> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            // A null result gives a generic failure toast, and a status other than 1 lets the
            // result show its own message. A status of 1 with no data does nothing beyond closing
            // the loading dialog.
            if (result != null) {
                if (result.statue == 1) {
                    if (result.data != null) {
                        Intent intent = new Intent(baseContext, PaymentTomolianWebActivity.class);
                        // The button is grayed and disabled before the payment page opens, so this
                        // screen cannot ask for a second trade.
                        appoint_pay.setBackgroundResource(R.drawable.bigbut_gray);
                        appoint_pay.setEnabled(false);
                        // The payment page gets the server's pay URL and the trade data string
                        // from the same response.
                        intent.putExtra("url", result.data.ServerPayUrl);
                        intent.putExtra("title", "在线支付");
                        intent.putExtra("data", result.data.getData());
                        Log.i("hcn", result.data.getData());
                        startActivity(intent);
                    }
                } else {
                    result.showToast(baseContext);
                }
            } else {
                Toast.makeText(baseContext, "获取支付方式失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 取消预约
     */
    private class CancelTask extends AsyncTask<Void, Void, ResultModel<NullModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is reused if it already exists and otherwise built with the cancelling
            // message.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(baseContext).message("正在取消预约...");
            }
            progressDialog.show();
        }

        @Override
        protected ResultModel<NullModel> doInBackground(Void... arg0) {
            ArrayList<Object> data = new ArrayList<>();
            // Parameters are sent by position: the booking id, then the hospital organisation
            // code.
            data.add(id);
            data.add(hosOrgCode);
            return HttpApi.parserData(NullModel.class, "*.jsonRequest",
                    "hcn.registration",
                    "cancelRegistration", data);
        }

        @Override
        protected void onPostExecute(ResultModel<NullModel> result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.statue == 1) {
                    // On success, three broadcasts go out so that receivers showing today's
                    // appointments, the appointment lists and other reloadable data can refresh.
                    sendBroadcast(new Intent(
                            "com.dallavan.hcn.pub.fragment.gettodayappointtask.cancel"));
                    sendBroadcast(new Intent("appoint_cancel"));
                    sendBroadcast(new Intent("reloadData"));
                    ToastSingle.showToast(AppointSuccessActivity.this, "取消预约成功");
                } else {
                    result.showToast(baseContext);
                }
            } else {
                Toast.makeText(baseContext, "请求失败", Toast.LENGTH_SHORT).show();
            }
            // The dialog is dismissed and cleared whatever the outcome, so onPreExecute always
            // finds it null next time.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // The screen closes after every outcome, including a failed request.
            back();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer exists only when a pay time was given; cancelling it stops onTick and onFinish
        // from touching views after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
