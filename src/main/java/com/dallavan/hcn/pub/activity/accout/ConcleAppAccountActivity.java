/*
 * Runs a three-step screen that cancels the signed-in account. Step one is an opening panel, step
 * two picks one of five reasons through check boxes that act as a single choice, and step three
 * requests an SMS code and submits. The btn_next handler works out the current step from which of
 * ll_step1 to ll_step3 is visible, so panel visibility is the only step state. CheckTask requests
 * the code and starts the timer built by setClick. CancleAccountTask sends the phone, code and
 * reason, and on success logs out and opens LoginActivity.
 */
package com.dallavan.hcn.pub.activity.accout;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.my.info.MyInfoSexActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.util.ToastSingle;
import com.dallavan.hcn.pub.util.WindowUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ConcleAppAccountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Replaced by a new task on every code request, because an AsyncTask instance can run only
     * once.
     */
    private CheckTask checkTask;
    private InputMethodManager imm;
    private EditText et_identifycode;
    private Button btn_next;
    /**
     * Read from the field by CancleAccountTask on its background thread, so it must be assigned
     * before that task is executed.
     */
    private String identifyCode;
    private TextView tv_step1, tv_step2, tv_step3, tv_checkcard, tv_oval_step1, tv_oval_step2, tv_oval_step3, tv_phone_step3;
    private LinearLayout ll_step1, ll_step2, ll_step3;
    /**
     * Created in setClick and started only by CheckTask.onPostExecute, so setClick must run before
     * the first CheckTask finishes.
     */
    private CountDownTimer countDownTimer;
    private ImageView iv_step1, iv_step2, iv_step3;
    /**
     * Each array gets its icon's window position from the layout runnable, and only index 0, the x
     * coordinate, is used.
     */
    private int[] step1Location, step2Location, step3Location;
    private CheckBox checkBox1, checkBox2, checkBox3, checkBox4, checkBox5;
    private boolean ifAccountRegister = false;
    /**
     * Kept in step with cancleReasons: the check box at index i maps to the reason string at the
     * same index.
     */
    private ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();
    private ArrayList<String> cancleReasons = new ArrayList<String>();
    /**
     * Set when leaving step two and sent as the third server argument at submit.
     */
    private String cancleReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concel_app_account);
        // findView must run first because it sets up actionBar, which initData uses to set the
        // title.
        findView();
        initID();
        // initData comes after initID because it posts to iv_step1 and attaches a watcher to
        // et_identifycode, which are null until initID assigns them.
        initData();
    }

    private void initID() {
        ll_step1 = (LinearLayout) findViewById(R.id.ll_step1);
        ll_step2 = (LinearLayout) findViewById(R.id.ll_step2);
        ll_step3 = (LinearLayout) findViewById(R.id.ll_step3);
        iv_step1 = (ImageView) findViewById(R.id.iv_step1);
        iv_step2 = (ImageView) findViewById(R.id.iv_step2);
        iv_step3 = (ImageView) findViewById(R.id.iv_step3);
        tv_step1 = (TextView) findViewById(R.id.tv_step1);
        tv_step2 = (TextView) findViewById(R.id.tv_step2);
        tv_step3 = (TextView) findViewById(R.id.tv_step3);
        tv_checkcard = (TextView) findViewById(R.id.tv_checkcard);
        tv_oval_step1 = (TextView) findViewById(R.id.tv_oval_step1);
        tv_oval_step2 = (TextView) findViewById(R.id.tv_oval_step2);
        tv_oval_step3 = (TextView) findViewById(R.id.tv_oval_step3);
        tv_phone_step3 = (TextView) findViewById(R.id.tv_phone_step3);

        et_identifycode = (EditText) findViewById(R.id.et_identifycode);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        tv_checkcard.setOnClickListener(this);

        // The rows, not the check boxes, get the click listener, so selection goes through
        // changeStatue.
        findViewById(R.id.ll_check1).setOnClickListener(this);
        findViewById(R.id.ll_check2).setOnClickListener(this);
        findViewById(R.id.ll_check3).setOnClickListener(this);
        findViewById(R.id.ll_check4).setOnClickListener(this);
        findViewById(R.id.ll_check5).setOnClickListener(this);
        checkBox1 = (CheckBox) findViewById(R.id.checkbox1);
        checkBox2 = (CheckBox) findViewById(R.id.checkbox2);
        checkBox3 = (CheckBox) findViewById(R.id.checkbox3);
        checkBox4 = (CheckBox) findViewById(R.id.checkbox4);
        checkBox5 = (CheckBox) findViewById(R.id.checkbox5);

        // The add order must match the indices 0 to 4 that onClick passes to changeStatue for
        // ll_check1 to ll_check5.
        checkBoxes.add(checkBox1);
        checkBoxes.add(checkBox2);
        checkBoxes.add(checkBox3);
        checkBoxes.add(checkBox4);
        checkBoxes.add(checkBox5);

        // The reason strings are added in the same order as the check boxes, and the chosen text
        // is sent to the server as it stands.
        cancleReasons.add("需要实名认证");
        cancleReasons.add("需要绑定手机");
        cancleReasons.add("安全隐私疑虑");
        cancleReasons.add("使用频率较低");
        cancleReasons.add("其他原因");
        /**
         * 默认进入页面 第一步的界面有效
         */
        ll_step1.setVisibility(View.VISIBLE);
        ll_step2.setVisibility(View.GONE);
        ll_step3.setVisibility(View.GONE);

        // The step labels stay hidden until the runnable has moved them under their icons, so they
        // never show at their default spot.
        tv_step1.setVisibility(View.INVISIBLE);
        tv_step2.setVisibility(View.INVISIBLE);
        tv_step3.setVisibility(View.INVISIBLE);
        tv_step1.setTextColor(getResources().getColor(R.color.money_color));
        tv_step2.setTextColor(getResources().getColor(R.color.gray_text));
        tv_step3.setTextColor(getResources().getColor(R.color.gray_text));
    }

    private void initData() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        actionBar.setTitle("注销账户");

        step1Location = new int[2];
        step2Location = new int[2];
        step3Location = new int[2];
        // Posting defers the runnable until after layout; before then getWidth and
        // getLocationInWindow return zeros.
        iv_step1.post(runnable);

        et_identifycode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the button colour changes here; the button stays clickable, and step three
                // checks again for an empty code.
                String code = et_identifycode.getText().toString().trim();
                if (TextUtils.isEmpty(code) || code.length() <= 0) {
                    btn_next.setBackgroundResource(R.drawable.gray_oval);
                } else {
                    btn_next.setBackgroundResource(R.drawable.btn_green);
                }
            }
        });
    }

    @Override
    public void findView() {
        findActionBar();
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // The visible panel decides the step, and each branch hides the current panel and
                // shows the next one.
                if (ll_step1.getVisibility() == View.VISIBLE) {
                    ll_step2.setVisibility(View.GONE);
                    ll_step3.setVisibility(View.GONE);
                    ll_step1.setVisibility(View.GONE);
                    ll_step2.setVisibility(View.VISIBLE);
                    ll_step3.setVisibility(View.GONE);
                    iv_step1.setImageResource(R.drawable.tick);
                    tv_oval_step1.setVisibility(View.GONE);
                    iv_step2.setImageResource(R.drawable.orange_solid_oval);
                    iv_step3.setImageResource(R.drawable.gray_solid_oval);

                    tv_step1.setTextColor(getResources().getColor(R.color.money_color));
                    tv_step2.setTextColor(getResources().getColor(R.color.money_color));
                    tv_step3.setTextColor(getResources().getColor(R.color.gray_text));

                    // The button goes grey again until a reason is picked, because changeStatue is
                    // what turns it green.
                    btn_next.setBackgroundResource(R.drawable.gray_oval);
                } else if (ll_step2.getVisibility() == View.VISIBLE) {
                    // The first checked box in list order wins and the loop breaks; the toast is
                    // shown only when the last index is reached with nothing checked.
                    for (int i = 0; i < checkBoxes.size(); i++) {
                        if (checkBoxes.get(i).isChecked()) {
                            ll_step2.setVisibility(View.GONE);
                            ll_step3.setVisibility(View.VISIBLE);
                            ll_step1.setVisibility(View.GONE);
                            iv_step2.setImageResource(R.drawable.tick);
                            tv_oval_step2.setVisibility(View.GONE);
                            iv_step3.setImageResource(R.drawable.orange_solid_oval);

                            tv_step1.setTextColor(getResources().getColor(R.color.money_color));
                            tv_step2.setTextColor(getResources().getColor(R.color.money_color));
                            tv_step3.setTextColor(getResources().getColor(R.color.money_color));

                            btn_next.setBackgroundResource(R.drawable.gray_oval);
                            btn_next.setText("确定");
                            // Step three fills in the phone from AppApplication.phone, and that
                            // field is what both tasks send.
                            tv_phone_step3.setText(AppApplication.phone);

                            cancleReason = cancleReasons.get(i);
                            break;
                        } else if (i == checkBoxes.size() - 1) {
                            ToastSingle.showToast(ConcleAppAccountActivity.this, "请选择注销原因");
                        }
                    }
                } else if (ll_step3.getVisibility() == View.VISIBLE) {
                    if (StringUtil.isEmpty(tv_phone_step3.getText().toString())) {
                        tv_phone_step3.requestFocus();
                        ToastSingle.showToast(ConcleAppAccountActivity.this, "手机号不能为空，请输入");
                        return;
                    }
                    if (!StringUtil.isMobilPhoneNumber(tv_phone_step3.getText().toString())) {
                        tv_phone_step3.requestFocus();
                        ToastSingle.showToast(ConcleAppAccountActivity.this, "手机号不符合规则，请重新输入");
                        return;
                    }

                    // The code is trimmed, so input made only of spaces counts as empty and blocks
                    // the submit.
                    identifyCode = et_identifycode.getText().toString().trim();
                    if (TextUtils.isEmpty(identifyCode)) {
                        ToastSingle.showToast(ConcleAppAccountActivity.this, "请先获取验证码");
                        return;
                    }
                    // The task reads identifyCode and cancleReason from the fields, so both must
                    // be set before this call.
                    new CancleAccountTask().execute();
                }
                break;
            case R.id.tv_checkcard:
                if (TextUtils.isEmpty(tv_phone_step3.getText().toString())) {
                    tv_phone_step3.requestFocus();
                    ToastSingle.showToast(ConcleAppAccountActivity.this,
                            "手机号不能为空，请输入");
                } else if (!StringUtil.isMobilPhoneNumber(tv_phone_step3
                        .getText().toString())) {
                    tv_phone_step3.requestFocus();
                    ToastSingle.showToast(ConcleAppAccountActivity.this,
                            "手机号不符合规则，请重新输入");
                } else {
                    // setClick builds the timer that CheckTask.onPostExecute starts. It also swaps
                    // this view's click listener, so later clicks go to the inner listener and do
                    // not build a second timer.
                    setClick();
                    checkTask = new CheckTask();
                    checkTask.execute(tv_phone_step3.getText().toString());
                }
                break;
            case R.id.rl_sex:
                startActivity(new Intent(this, MyInfoSexActivity.class));
                break;
            case R.id.ll_check5:
                changeStatue(checkBoxes, 4);
                break;
            case R.id.ll_check4:
                changeStatue(checkBoxes, 3);
                break;
            case R.id.ll_check3:
                changeStatue(checkBoxes, 2);
                break;
            case R.id.ll_check2:
                changeStatue(checkBoxes, 1);
                break;
            case R.id.ll_check1:
                changeStatue(checkBoxes, 0);
                break;

        }
    }

    private void setClick() {
        // Counts down 60 seconds with a 1 ms tick interval, and each tick rewrites the label.
        countDownTimer = new CountDownTimer(60000, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division after adding 15 ms: 59990 gives 60005/1000 = 60, 999 gives
                // 1014/1000 = 1, and 984 gives 999/1000 = 0.
                tv_checkcard.setText("(" + (millisUntilFinished + 15) / 1000 + "秒)");
            }

            @Override
            public void onFinish() {
                resetCheckcard();
            }
        };
        // This listener repeats the phone checks, logs a "register" analytics event and starts a
        // new CheckTask, reusing the timer created above.
        tv_checkcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(tv_phone_step3.getText().toString())) {
                    tv_phone_step3.requestFocus();
                    ToastSingle.showToast(ConcleAppAccountActivity.this, "手机号不能为空，请输入");
                    return;
                }
                if (!StringUtil.isMobilPhoneNumber(tv_phone_step3.getText().toString())) {
                    tv_phone_step3.requestFocus();
                    ToastSingle.showToast(ConcleAppAccountActivity.this, "手机号不符合规则，请重新输入");
                    return;
                }
                MobclickAgent.onEvent(baseContext, "register");
                checkTask = new CheckTask();
                checkTask.execute(tv_phone_step3.getText().toString());
            }
        });
    }

    /**
     * Called when the countdown ends and when a code request fails. The null check covers any call
     * made before setClick has built the timer.
     */
    private void resetCheckcard() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        tv_checkcard.setText("获取验证码");
        tv_checkcard.setEnabled(true);
        tv_checkcard.setBackgroundResource(R.drawable.btn_yellow);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard tied to the code field as the screen is destroyed.
        WindowUtil.hideSoftKeyboard(et_identifycode, this);
    }

    /**
     * Clears every box and then checks only pos, so at most one reason stays selected. pos must be
     * 0 to 4, or get throws IndexOutOfBoundsException.
     */
    private void changeStatue(ArrayList<CheckBox> cacheFasts, int pos) {
        for (int i = 0; i < cacheFasts.size(); i++) {
            cacheFasts.get(i).setChecked(false);
        }
        cacheFasts.get(pos).setChecked(true);

        btn_next.setBackgroundResource(R.drawable.btn_green);
    }

    /**
     * Submits the cancellation while a loading dialog is shown, and on success logs out and
     * returns to the login screen.
     */
    class CancleAccountTask extends AsyncTask<Void, Object, ResultModel<NullModel>> {
        private String barCode = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<NullModel> doInBackground(Void... params) {
            // The server reads its arguments by position: phone, then verification code, then
            // reason.
            List<Object> arrayList = new ArrayList<Object>();
            arrayList.add(AppApplication.phone);
            arrayList.add(identifyCode);
            arrayList.add(cancleReason);
            return HttpApi.parserData(NullModel.class, "*.jsonRequest", "hcn.register", "cancellation", arrayList);
        }

        @Override
        protected void onPostExecute(ResultModel<NullModel> result) {
            // The dialog is closed before any branch, so it is dismissed on success, server error
            // and null result alike.
            closeLoadingDialog();
            if (result != null) {
                // A statue value of 1 means success; any other value lets the result show its own
                // message.
                if (result.statue == 1) {
                    ToastSingle.showToast(ConcleAppAccountActivity.this,
                            "注销提交成功");

                    /**
                     * 通知网络登出
                     */
                    new Thread() {
                        @Override
                        public void run() {
                            HttpApi.logout(NullModel.class, "logon/logout");
                        }
                    }.start();

                    /**
                     * 发送广播，执行登出逻辑
                     */
                    Intent intent = new Intent();
                    intent.setAction("com.dallavan.hcn.pub.logout.action");
                    sendBroadcast(intent);

                    // The login screen is started before this activity finishes, so the user lands
                    // there instead of on the previous screen.
                    Intent linkIntent = new Intent(ConcleAppAccountActivity.this, LoginActivity.class);
                    startActivity(linkIntent);
                    finish();

                    finish();
                } else {
                    result.showToast(ConcleAppAccountActivity.this);
                }
            } else {
                ToastSingle.showToast(ConcleAppAccountActivity.this,
                        "注销提交失败");
            }
        }
    }

    /**
     * Requests an SMS code. The button is disabled here and stays disabled until success starts
     * the countdown or failure calls resetCheckcard.
     */
    class CheckTask extends AsyncTask<String, Object, ResultModel<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tv_checkcard.setBackgroundResource(R.drawable.yellow_corners_p);
            tv_checkcard.setEnabled(false);
            tv_checkcard.setText("获取中...");
        }

        @Override
        protected ResultModel<String> doInBackground(String... params) {
            List<Object> searchs = new ArrayList<Object>();
            // The single argument is AppApplication.phone, which is the same number step three
            // shows in tv_phone_step3.
            searchs.add(AppApplication.phone);

            return HttpApi.parserData(NullModel.class, "*.jsonRequest", "hcn.smsService", "getDocIdentifyingCode", searchs);
        }

        @Override
        protected void onPostExecute(ResultModel<String> result) {
            if (result != null) {
                if (result.statue == 1) {
                    // On success the countdown keeps the button disabled, and onFinish re-enables
                    // it after 60 seconds.
                    countDownTimer.start();
                    ToastSingle.showToast(ConcleAppAccountActivity.this,
                            "已成功发送短信");
                } else {
                    result.showToast(ConcleAppAccountActivity.this);
                    resetCheckcard();
                }
            } else {
                ToastSingle.showToast(ConcleAppAccountActivity.this,
                        "请检查你的手机号");
                resetCheckcard();
            }
        }
    }

    /**
     * Moves each step label so it sits centred under its icon: left margin = icon x + half icon
     * width − half label width. For example, an icon at x 100 with width 40 and a label of width
     * 60 gives 100 + 20 − 30 = 90.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            iv_step1.getLocationInWindow(step1Location);
            iv_step2.getLocationInWindow(step2Location);
            iv_step3.getLocationInWindow(step3Location);

            int w1 = tv_step1.getWidth();
            int w3 = tv_step3.getWidth();

            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) tv_step1.getLayoutParams();
            // Window x is used as the margin, which lines up only if the label's RelativeLayout
            // starts at the window's left edge.
            params1.setMargins(step1Location[0] + iv_step1.getWidth() / 2 - w1 / 2, 0, 0, 0);
            tv_step1.setLayoutParams(params1);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) tv_step2.getLayoutParams();
            params2.setMargins(step2Location[0] + iv_step2.getWidth() / 2 - w1 / 2, 0, 0, 0);
            tv_step2.setLayoutParams(params2);

            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) tv_step3.getLayoutParams();
            params3.setMargins(step3Location[0] + iv_step3.getWidth() / 2 - w3 / 2, 0, 0, 0);
            tv_step3.setLayoutParams(params3);

            // Shown only now, after their margins are set, so they never appear at their default
            // position.
            tv_step1.setVisibility(View.VISIBLE);
            tv_step2.setVisibility(View.VISIBLE);
            tv_step3.setVisibility(View.VISIBLE);
        }
    };
}
