/*
 * Runs one of two flows, picked by the "fromWhere" extra. When launched by BankProtocolActivity,
 * it takes an SMS verification code for the order in "orderNo" and runs a 60-second resend
 * countdown on the tips label. The label can request a new code through CheckTask, and the submit
 * button sends the code through ConfrimPayAuthTask. Otherwise it sets a six-digit pay password in
 * two passes: the first instance starts a second instance of itself carrying the first entry, and
 * the second instance compares both entries before PassTask submits the password. In both flows
 * the EditText's text is mirrored into six digit boxes, and submit is clickable only at exactly
 * six characters; a successful submit in either flow opens BankOpenResultActivity.
 */
package com.dallavan.hcn.pub.activity.bankaccout;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.IdentifyingCodeVo;
import com.dallavan.hcn.pub.util.CommonUtil;
import com.dallavan.hcn.pub.util.ToastSingle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置支付密码
 */
public class BankPayPassportActivity extends BaseActivity {
    /**
     * The digit boxes run from tv_checknum0 (first character) to tv_checknum5 (sixth);
     * tv_get_checkno is the submit button, and tv_bank_ps_tips serves as both the countdown text
     * and the resend trigger.
     */
    private TextView tv_checknum5, tv_checknum4, tv_checknum3, tv_checknum2, tv_checknum1, tv_checknum0, tv_get_checkno, tv_bank_ps_tips, bank_passport_phone, tv_bank_ps_again;
    private EditText et_checknum;
    /**
     * etBankPayPsOne is non-null only on the confirming pass of the password flow; acc, phone and
     * orderNo are supplied only in the verification-code flow.
     */
    private String etBankPayPsOne, acc, fromWhere, phone, orderNo;
    private LinearLayout ll_bank_tips;
    //60秒倒计时
    private CountDownTimer countDownTimer;
    public CheckTask checkTask;
    private ConfrimPayAuthTask confrimPayAuthTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bank_paypassport);
        // "bankPayPsOne" is only set by this class's own click handler when it starts the second
        // pass.
        etBankPayPsOne = getIntent().getStringExtra("bankPayPsOne");
        fromWhere = getIntent().getStringExtra("fromWhere");
        acc = getIntent().getStringExtra("Acc");
        phone = getIntent().getStringExtra("phone");
        orderNo = getIntent().getStringExtra("orderNo");

        findView();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("设置支付密码");
        tv_checknum5 = (TextView) findViewById(R.id.tv_checknum5);
        tv_checknum4 = (TextView) findViewById(R.id.tv_checknum4);
        tv_checknum3 = (TextView) findViewById(R.id.tv_checknum3);
        tv_checknum2 = (TextView) findViewById(R.id.tv_checknum2);
        tv_checknum1 = (TextView) findViewById(R.id.tv_checknum1);
        tv_checknum0 = (TextView) findViewById(R.id.tv_checknum0);
        et_checknum = (EditText) findViewById(R.id.et_checknum);
        ll_bank_tips = (LinearLayout) findViewById(R.id.ll_bank_tips);
        tv_get_checkno = (TextView) findViewById(R.id.tv_get_checkno);
        tv_bank_ps_tips = (TextView) findViewById(R.id.tv_bank_ps_tips);
        bank_passport_phone = (TextView) findViewById(R.id.bank_passport_phone);
        tv_bank_ps_again = (TextView) findViewById(R.id.tv_bank_ps_again);
        ll_bank_tips.setVisibility(View.GONE);
        tv_bank_ps_again.setVisibility(View.VISIBLE);
        tv_bank_ps_tips.setVisibility(View.VISIBLE);
        // On the confirming pass the prompt changes and the tips label is hidden but still takes
        // up its space.
        if (!TextUtils.isEmpty(etBankPayPsOne)) {
            tv_bank_ps_again.setText("请再次输入，以确认密码");
            tv_bank_ps_tips.setVisibility(View.INVISIBLE);
        }

        // The verification-code flow overrides the visibility set above: it hides the re-entry
        // prompt, shows the phone tip row and turns the tips label into the countdown.
        if ("BankProtocolActivity".equals(fromWhere)) {
            tv_bank_ps_again.setVisibility(View.GONE);
            ll_bank_tips.setVisibility(View.VISIBLE);
            tv_bank_ps_tips.setText("60秒后可点此重新发送");
            bank_passport_phone.setText(CommonUtil.getPhoneStr(phone));
            // The timer counts 60000 ms with a 1 ms tick interval, so onTick rewrites the label as
            // often as ticks are delivered.
            countDownTimer = new CountDownTimer(60 * 1000, 1) {
                public void onTick(long millisUntilFinished) {
                    // Integer division gives whole seconds; for example 59990 ms gives
                    // (59990+15)/1000 = 60, and 985 ms gives 1000/1000 = 1.
                    tv_bank_ps_tips.setText("(" + (millisUntilFinished + 15) / 1000 + "秒)后可点此重新发送");
                }

                public void onFinish() {
                    // When the countdown ends, the label becomes "获取验证码" and is enabled, so a tap
                    // runs CheckTask.
                    resetCheckcard();
                }
            }.start();
        }

        et_checknum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each character goes through Integer.parseInt, which throws NumberFormatException
                // for anything but a digit.
                char[] arr = s.toString().toCharArray();
                // All six boxes are blanked before refilling, so deleted characters disappear;
                // going from "123" to "12" empties the third box.
                for (int i = 0; i < 6; i++) {
                    show(i + 1, 0, false);
                }
                // Characters past the sixth map to tags 7 and up, which show ignores.
                for (int i = 0; i < arr.length; i++) {
                    show(i + 1, Integer.parseInt(String.valueOf(arr[i])), true);
                }

                // Only a length of exactly six enables submit; five or seven characters grey it
                // out and make it unclickable.
                if (s.toString().length() == 6) {
                    tv_get_checkno.setClickable(true);
                    tv_get_checkno.setBackgroundResource(R.drawable.btn_green);
                } else {
                    tv_get_checkno.setBackgroundResource(R.drawable.gray_oval);
                    tv_get_checkno.setClickable(false);
                }
            }
        });
        // Submit starts greyed and unclickable until the watcher sees six characters.
        tv_get_checkno.setBackgroundResource(R.drawable.gray_oval);
        tv_get_checkno.setClickable(false);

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

        $(R.id.tv_get_checkno).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String trim = et_checknum.getText().toString().trim();
                // The verification-code flow checks only that the code is non-empty before sending
                // it.
                if ("BankProtocolActivity".equals(fromWhere)) {
                    if (TextUtils.isEmpty(trim)) {
                        ToastSingle.showToast(baseContext, "请输入验证码");
                        return;
                    }
                    confrimPayAuthTask = new ConfrimPayAuthTask();
                    confrimPayAuthTask.execute(trim);
                } else {
                    if (TextUtils.isEmpty(trim)) {
                        ToastSingle.showToast(baseContext, "请输入密码");
                        return;
                    }
                    if (trim.length() != 6) {
                        ToastSingle.showToast(baseContext, "密码格式错误");
                        return;
                    }
                    // On the first pass a new instance receives the entry as "bankPayPsOne";
                    // "fromWhere" is not forwarded, so the new instance always runs the password
                    // flow.
                    if (TextUtils.isEmpty(etBankPayPsOne)) {
                        Intent intent = new Intent(baseContext, BankPayPassportActivity.class);
                        intent.putExtra("bankPayPsOne", trim);
                        startActivity(intent);
                    } else {
                        // On a mismatch only a toast appears, and the entered text stays in the
                        // field.
                        if (!etBankPayPsOne.equals(trim)) {
                            ToastSingle.showToast(baseContext, "两次密码输入不一样，请重新输入");
                        } else {
                            // The two entries are equal here, so etBankPayPsOne is the password
                            // that is sent.
                            new PassTask().execute(etBankPayPsOne);
                        }
                    }
                }

            }
        });

        // A tap on the tips label asks the server to resend the SMS code for the current order.
        tv_bank_ps_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkTask = new CheckTask();
                checkTask.execute();
            }
        });
    }

    /**
     * Tags 1 to 6 map to tv_checknum0 to tv_checknum5; with show false the box is cleared and num
     * is ignored, and tags outside 1 to 6 change nothing.
     */
    private void show(int tag, int num, boolean show) {
        switch (tag) {
            case 1:
                if (show) {
                    tv_checknum0.setText(String.valueOf(num));
                    break;
                }
                tv_checknum0.setText("");
                break;
            case 2:
                if (show) {
                    tv_checknum1.setText(String.valueOf(num));
                    break;
                }
                tv_checknum1.setText("");
                break;
            case 3:
                if (show) {
                    tv_checknum2.setText(String.valueOf(num));
                    break;
                }
                tv_checknum2.setText("");
                break;
            case 4:
                if (show) {
                    tv_checknum3.setText(String.valueOf(num));
                    break;
                }
                tv_checknum3.setText("");
                break;
            case 5:
                if (show) {
                    tv_checknum4.setText(String.valueOf(num));
                    break;
                }
                tv_checknum4.setText("");
                break;
            case 6:
                if (show) {
                    tv_checknum5.setText(String.valueOf(num));
                    break;
                }
                tv_checknum5.setText("");
                break;
        }
    }


    /**
     * 重置验证码按钮状态
     */
    private void resetCheckcard() {
        // countDownTimer is created only in the verification-code flow, so it is null in the
        // password flow.
        if (countDownTimer != null)
            countDownTimer.cancel();
        tv_bank_ps_tips.setText("获取验证码");
        tv_bank_ps_tips.setEnabled(true);
    }

    /**
     * Sends the typed verification code with the order number to QuickAgentSignConfirm, and opens
     * the result screen on success.
     */
    class ConfrimPayAuthTask extends AsyncTask<String, Object, ResultModel<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This changes the resend label even though this task confirms the code rather than
            // resending it; the label is reset through resetCheckcard on failure.
            tv_bank_ps_tips.setEnabled(false);
            tv_bank_ps_tips.setText("获取中...");
        }

        @Override
        protected ResultModel<String> doInBackground(String... params) {
            // The request body is a list holding one map, which HttpApi.parserData posts with the
            // service and method names.
            List<Object> requstSession = new ArrayList<Object>();

            Map<String, String> map = new HashMap<>();
            map.put("OrderNo", orderNo);
            map.put("VerifyCode", params[0]);

            requstSession.add(map);

            return HttpApi.parserData(String.class, "*.jsonRequest", "hcn.payTradeSynService", "QuickAgentSignConfirm", requstSession);
        }

        @Override
        protected void onPostExecute(ResultModel<String> resultModel) {
            // A null result, a status other than 1, and null data all end the same way: a "请求失败"
            // toast and a reset label.
            if (resultModel == null) {
                Toast.makeText(baseContext, "请求失败", Toast.LENGTH_SHORT).show();
                resetCheckcard();
                return;
            }
            if (resultModel.statue != 1) {
                Toast.makeText(baseContext, "请求失败", Toast.LENGTH_SHORT).show();
                resetCheckcard();
                return;
            }
            if (resultModel.data == null) {
                Toast.makeText(baseContext, "请求失败", Toast.LENGTH_SHORT).show();
                resetCheckcard();
                return;
            }

            // The result screen is started without finishing this activity, so it stays on the
            // back stack.
            Intent intent = new Intent(baseContext, BankOpenResultActivity.class);
            startActivity(intent);

            try {
                JSONObject object = new JSONObject(resultModel.data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Asks QuickAgentSignResend for a new SMS code, using the order number and card number from
     * the intent.
     */
    class CheckTask extends AsyncTask<String, Object, ResultModel<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tv_bank_ps_tips.setEnabled(false);
            tv_bank_ps_tips.setText("获取中...");
        }

        @Override
        protected ResultModel<String> doInBackground(String... params) {
            List<Object> requstSession = new ArrayList<Object>();

            Map<String, String> map = new HashMap<>();
            map.put("OrderNo", orderNo);
            map.put("CardNo", acc);

            requstSession.add(map);

            return HttpApi.parserData(String.class, "*.jsonRequest", "hcn.payTradeSynService", "QuickAgentSignResend", requstSession);
        }

        @Override
        protected void onPostExecute(ResultModel<String> resultModel) {
            if (resultModel == null) {
                Toast.makeText(baseContext, "请求失败", Toast.LENGTH_SHORT).show();
                resetCheckcard();
                return;
            }
            if (resultModel.statue != 1) {
                Toast.makeText(baseContext, "请求失败", Toast.LENGTH_SHORT).show();
                resetCheckcard();
                return;
            }
            if (resultModel.data == null) {
                Toast.makeText(baseContext, "请求失败", Toast.LENGTH_SHORT).show();
                resetCheckcard();
                return;
            }

            //开始倒计时
            countDownTimer.start();
            // On success the 60-second countdown starts again from full.
            Toast.makeText(baseContext, "已成功发送短信", Toast.LENGTH_SHORT).show();

            try {
                JSONObject object = new JSONObject(resultModel.data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Submits the confirmed pay password to PayPwdMng with OPER_TYPE "1", plus the user id and
     * certificate data.
     */
    class PassTask extends AsyncTask<String, Object, ResultModel<IdentifyingCodeVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<IdentifyingCodeVo> doInBackground(String... params) {
            List<Object> requstSession = new ArrayList<>();

            Map<String, String> map = new HashMap<>();
            map.put("OPER_TYPE", "1");
            map.put("PAY_PWD", params[0]);
            // The user id and certificate fields are read from AppApplication's static loginUserVo
            // and userInfoVo, so both must be populated before this runs.
            map.put("CUST_ID", AppApplication.loginUserVo.userId);
            map.put("CERT_TYPE", AppApplication.userInfoVo.certificate.certificateType);
            map.put("CERT_NO", AppApplication.userInfoVo.certificate.certificateNo);

            requstSession.add(map);

            return HttpApi.parserData(IdentifyingCodeVo.class, "*.jsonRequest", "hcn.payTradeSynService", "PayPwdMng", requstSession);
        }

        @Override
        protected void onPostExecute(ResultModel<IdentifyingCodeVo> resultModel) {
            // The loading dialog is closed before the result is checked, so every outcome
            // dismisses it.
            closeLoadingDialog();
            if (resultModel != null) {
                // Status 1 opens the result screen; any other status shows the server's message
                // through resultModel.showToast.
                if (resultModel.statue == 1) {
                    Intent intent = new Intent(baseContext, BankOpenResultActivity.class);
                    startActivity(intent);
                } else
                    resultModel.showToast(baseContext);
            } else
                Toast.makeText(baseContext, "操作失败", Toast.LENGTH_SHORT).show();
        }
    }
}
