/*
 * Collects a name, bank card number, ID number, phone number and SMS code, then verifies the bank
 * card against the server and marks the signed-in user as authenticated. Intent extras prefill the
 * name, ID and phone fields. Tapping the code link runs CheckTask to request an SMS code and
 * starts a 60-second countdown that keeps the link disabled. The submit button runs varSumbitInfo,
 * which copies the trimmed inputs into fields, and then SumbitInfoTask, which sends those fields
 * to the server. On success the global user state is updated, saved locally and announced by
 * broadcasts.
 */
package com.dallavan.hcn.pub.activity.accout;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.ylibs.utils.ApiUtils;
import com.ralvomex.ylibs.utils.ViewUtil;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.DensityUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.model.my.PropertiesVo;
import com.dallavan.hcn.pub.util.FilterEmoji;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.dallavan.hcn.pub.util.XDialog;
import com.dallavan.hcn.pub.view.MallNestedScrollView;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡认证
 *
 */
public class BankAuthenticationActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Input fields; the string fields below hold the snapshot taken by varSumbitInfo, which
     * SumbitInfoTask later reads on its background thread.
     */
    private EditText et_bank_card, et_name, et_cert_card, et_phone, et_var;
    private String name, bankNo, certNo, phoneNo, regphoneNo, varNo;
    /**
     * Filled from intent extras in onCreate before findView runs, because findView copies them
     * into the edit texts.
     */
    private String certificateNo;
    private String personName;
    private Button bt_bank_var;
    private CountDownTimer countDownTimer;
    public CheckTask checkTask;
    private TextView tv_get_var;
    private RelativeLayout rl_top;

    /**
     * Binds views and attaches FilterEmoji to every input; the card field also gets the grouping
     * watcher, so each keystroke passes through both.
     */
    @Override
    public void findView() {
        et_bank_card = (EditText) $(R.id.et_bank_card);
        et_name = (EditText) $(R.id.et_name);
        et_name.setText(personName);
        et_cert_card = (EditText) $(R.id.et_cert_card);
        et_phone = (EditText) $(R.id.et_phone);
        et_var = (EditText) $(R.id.et_var);
        tv_get_var = (TextView) $(R.id.tv_get_var);
        bt_bank_var = (Button) $(R.id.bt_bank_var);

        et_bank_card.addTextChangedListener(new FilterEmoji(et_bank_card, this));
        et_name.addTextChangedListener(new FilterEmoji(et_name, this));
        et_cert_card.addTextChangedListener(new FilterEmoji(et_cert_card, this));
        et_cert_card.setText(certificateNo);
        et_phone.addTextChangedListener(new FilterEmoji(et_phone, this));
        et_phone.setText(regphoneNo);

        et_var.addTextChangedListener(new FilterEmoji(et_var, this));
        et_bank_card.addTextChangedListener(watcher);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        // On KitKat and later the top bar grows by the status bar height plus 50dp; the supportbg
        // view is shown only when none of the three OS or version checks match.
        if(ApiUtils.isKitKat()) {
            int statusBarHeight = ViewUtil.getStateBarHeight(this);
            rl_top.getLayoutParams().height = statusBarHeight + DensityUtil.dip2px(this, 50);
            if(!ApiUtils.isMeizuFlymeOS() && !ApiUtils.isXiaomiMIUIOS() && !ApiUtils.isMarshmallow()) {
                findViewById(R.id.supportbg).setVisibility(View.VISIBLE);
            }
        }
        TextView tvNotice= (TextView)findViewById(R.id.bank_auth_notice);
        tvNotice.setText(Html.fromHtml("* 短信验证码将发送到<font color='#35b46f'>银联卡</font>的<font color='#35b46f'>预留手机号上</font>"));

        bt_bank_var.setOnClickListener(this);
        $(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_auth_bank);
        // These extras must be read before findView, which uses them to prefill the name, ID and
        // phone fields; a missing extra gives null.
        personName = getIntent().getStringExtra("name");
        certificateNo = getIntent().getStringExtra("certificateNo");
        regphoneNo = getIntent().getStringExtra("phoneNo");
        findView();
        initUI();

    }

    private  void initUI(){
        View backgroud =$(R.id.title_backgroud);
        backgroud.setBackgroundColor(Color.WHITE);
        ViewHelper.setAlpha(backgroud, 0);
        MallNestedScrollView scrollView = (MallNestedScrollView) findViewById(R.id.scrollView);
        // Fades the title in as the page scrolls: alpha is scrollY over topHeight, capped at 1.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Example: a value of 1080 and a bar height of 200 give topHeight 340, so scrollY
                // 170 gives alpha 0.5 and the bar stays transparent.
                int topHeight = AppApplication.getWidthPixels() / 2 - rl_top.getHeight() ;
                Float alpha = Float.parseFloat(scrollY+"")/topHeight;
                if(alpha>1) alpha = 1f;
                ViewHelper.setAlpha($(R.id.title), alpha);
                // Above 0.6 the bar turns white with dark title text; otherwise the bar and the
                // title text are both transparent.
                if(alpha>0.6f){
                    rl_top.setBackgroundResource(R.color.white);
                    ((TextView)$(R.id.title)).setTextColor(Color.parseColor("#333333"));
                } else {
                    rl_top.setBackgroundResource(R.color.transparent);
                    ((TextView)$(R.id.title)).setTextColor(Color.parseColor("#00000000"));
                }
            }
        });
        // Runs 60 seconds; resetCheckcard on finish re-enables the code link.
        countDownTimer = new CountDownTimer(60000, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: millisUntilFinished 59985 gives (15 + 59985) / 1000 = 60 seconds.
                tv_get_var.setText("("
                        + (15L + millisUntilFinished) / 1000L + "秒)");
            }

            @Override
            public void onFinish() {
                resetCheckcard();
            }
        };

        tv_get_var.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The phone must be non-empty and pass StringUtil.isMobilPhoneNumber before any
                // request is sent; on failure focus returns to the phone field.
                if (StringUtil.isEmpty(et_phone.getText().toString())) {
                    et_phone.requestFocus();
                    Toast.makeText(BankAuthenticationActivity.this.baseContext,
                            "手机号不能为空，请输入", Toast.LENGTH_SHORT).show();
                } else if (!StringUtil.isMobilPhoneNumber(et_phone.getText()
                        .toString())) {
                    et_phone.requestFocus();
                    Toast.makeText(BankAuthenticationActivity.this.baseContext,
                            "手机号不符合规则，请重新输入", Toast.LENGTH_SHORT).show();
                } else {
                    MobclickAgent.onEvent(BankAuthenticationActivity.this.baseContext,"register");
                    checkTask = new CheckTask();
                    checkTask.execute(et_phone.getText().toString());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hidekybroad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Submit only starts the network task when every field is non-empty.
        switch (v.getId()) {
            case R.id.bt_bank_var: {
                if (varSumbitInfo()) {
                    sumbitInfoTask = new SumbitInfoTask();
                    sumbitInfoTask.execute();
                }
                break;
            }
            case R.id.iv_back:
                back();
                break;
        }
    }

    // 验证信息
    private boolean varSumbitInfo() {
        // Spaces are stripped from the card and ID numbers because the watcher inserts a space
        // after every four card digits. Fields are checked in order, and only the first empty one
        // gets a toast; beyond emptiness no format is checked.
        name = et_name.getText().toString().trim();
        bankNo = et_bank_card.getText().toString().trim().replace(" ", "");
        certNo = et_cert_card.getText().toString().trim().replace(" ", "");
        phoneNo = et_phone.getText().toString().trim();
        varNo = et_var.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            showToast("请输入姓名");
            return false;
        }
        if (TextUtils.isEmpty(bankNo)) {
            showToast("请输入银行卡号");
            return false;
        }
        if (TextUtils.isEmpty(certNo)) {
            showToast("请输入身份证号码");
            return false;
        }
        if (TextUtils.isEmpty(phoneNo)) {
            showToast("请输入手机号码");
            return false;
        }
        if (TextUtils.isEmpty(varNo)) {
            showToast("请输入验证码");
            return false;
        }

        return true;
    }

    /**
     * Cancels any running countdown and restores the link text and enabled state; used both when
     * the countdown finishes and when a request fails.
     */
    private void resetCheckcard() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        tv_get_var.setText("获取验证码");
        tv_get_var.setEnabled(true);
    }

    /**
     * Requests an SMS code for the phone number given as the first execute argument.
     */
    class CheckTask extends
            AsyncTask<String, Object, ResultModel<NullModel>> {
        CheckTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The link stays disabled from here until resetCheckcard, so the countdown keeps it
            // locked while it runs.
            tv_get_var.setEnabled(false);
            tv_get_var.setText("获取中...");
        }

        @Override
        protected ResultModel<NullModel> doInBackground(
                String... params) {
            // Positional arguments: two fixed strings, the phone number, then the fixed purpose
            // "bankvar".
            List<Object> param = new ArrayList<Object>();
            param.add("hcn.zhongshan");
            param.add("patient");
            param.add(params[0]);
            param.add("bankvar");
            return HttpApi.parserData(
                    NullModel.class, "*.jsonRequest", "hcn.smsService",
                    "getIdentifyingCode", param);
        }

        @Override
        protected void onPostExecute(ResultModel<NullModel> resultModel) {

            // A status of 1 starts the countdown. Any other status shows the server message, and a
            // null result shows a check-your-phone toast; both of these re-enable the link at
            // once.
            if (resultModel != null) {
                if (resultModel.statue == 1) {
                    countDownTimer.start();
                    Toast.makeText(BankAuthenticationActivity.this.baseContext,
                            "已成功发送短信", Toast.LENGTH_SHORT).show();
                } else {
                    resultModel.showToast(BankAuthenticationActivity.this.baseContext);
                    resetCheckcard();
                }
            } else {
                Toast.makeText(BankAuthenticationActivity.this.baseContext,
                        "请检查你的手机号", Toast.LENGTH_SHORT).show();
                resetCheckcard();
            }
        }
    }

    // 银行卡号每4位插入一个空格
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: typing the ninth digit of "123456789" rebuilds the text as "1234 5678 9".
            // Below four digits nothing is rewritten.
            String s1 = s.toString().trim().replace(" ", "");

            if (s1.length() >= 4) {
                // The watcher removes itself before setText and re-adds itself after, so its own
                // edit does not trigger it again.
                et_bank_card.removeTextChangedListener(watcher);
                String add4 = "";
                for (int i = 0; i < s1.length(); ) {
                    add4 += s1.charAt(i);
                    i = i + 1;
                    if (i % 4 == 0) {
                        add4 += " ";
                    }
                }
                // With a multiple of four digits the loop ends on a space, for example "12345678"
                // becomes "1234 5678 ", so the trailing space is cut.
                if (add4.endsWith(" ")) add4 = add4.substring(0, add4.length() - 1);
                et_bank_card.setText(add4);
                et_bank_card.addTextChangedListener(watcher);
                // Rewriting the text would otherwise leave the cursor away from the end, so it is
                // moved after the last character.
                et_bank_card.setSelection(et_bank_card.getText().toString().length());
            }

        }
    };

    /**
     * Sends the snapshot fields from varSumbitInfo, so it must only be executed after that method
     * returns true.
     */
    private class SumbitInfoTask extends
            AsyncTask<Void, Void, ResultModel<String>> {
        @Override
        protected void onPreExecute() {
            showLoadingDialog();
            super.onPreExecute();
        }

        @Override
        protected ResultModel<String> doInBackground(Void... params) {
            ResultModel<String> result = null;
            List<Object> param = new ArrayList<Object>();
            HashMap<String, String> mp = new HashMap<>();
            mp.put("name", name);
            mp.put("idCardNo", certNo);
            // Reads mpiId from the global user info, so a signed-in user is assumed.
            mp.put("mpiId", AppApplication.userInfoVo.mpiId);
            mp.put("bankCardNo", bankNo);
            mp.put("phoneNo", phoneNo);
            mp.put("identifyingCode", varNo);
            param.add(mp);
            result = HttpApi2.parserData(String.class,
                    "*.jsonRequest", "hcn.person", "validBankCard", param);
            return result;
        }

        @Override
        protected void onPostExecute(ResultModel<String> result) {
            closeLoadingDialog();
            super.onPostExecute(result);
            // The outer status only says the call succeeded; result.data is itself a JSON string
            // whose own "status" of "1" means the card was verified.
            if (result != null && result.statue == 1 && result.data != null) {
                try {
                    JSONObject object = new JSONObject(result.data);
                    // On success the shared properties and user info are updated in memory and
                    // then persisted through LocalDataUtil before the broadcasts go out.
                    if ("1".equals(object.getString("status"))) {
                        AppApplication.propertiesVo.authentication = true;
                        PropertiesVo properties = AppApplication.propertiesVo;
                        AppApplication.userInfoVo.personName = name;
                        AppApplication.userInfoVo.certificate.certificateNo = certNo;
                        LocalDataUtil.getInstance().setProperties(properties);
                        LocalDataUtil.getInstance().setUserInfo(
                                AppApplication.userInfoVo);
                        LocalDataUtil.getInstance().setProperties(properties);
                        // Two broadcasts let other listeners in the app refresh after
                        // authentication.
                        sendBroadcast(new Intent(
                                "com.dallavan.hcn.pub.info.action"));
                        sendBroadcast(new Intent(
                                "com.dallavan.mhealthp.my.family.apply.fudancard"));
                        // Both dialog callbacks are empty, so closing the dialog here triggers no
                        // further action.
                        XDialog.ShowVarSucessDialog(baseContext, new XDialog.DialogClickListener() {
                            @Override
                            public void cancel() {

                            }

                            @Override
                            public void confirm() {

                            }
                        }, BankAuthenticationActivity.this);
                    } else {
                        showToast("认证失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (result != null) {
                // A non-null result that failed shows the server's own message; a null result
                // falls through to the generic failure toast.
                result.showToast(baseContext);
            } else {
                showToast("认证失败");
            }
        }
    }

    /**
     * Replaced by a new task on each valid submit tap.
     */
    private SumbitInfoTask sumbitInfoTask;
}
