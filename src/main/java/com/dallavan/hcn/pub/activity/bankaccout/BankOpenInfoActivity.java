/*
 * Collects the details for opening a bank card: the name and certificate number are prefilled from
 * the logged-in user's profile, and the user enters card number, phone, SMS code and two
 * certificate validity dates. Tapping the code label checks the phone, then runs CheckTask, which
 * calls sendmsg with the sid from the starting intent. On success, CheckTask starts a 60-second
 * countdown and keeps msgVerLog from the reply. Tapping submit runs varSumbitInfo, and if every
 * field is filled, forwards the values to BankCertPicActivity with both dates converted to
 * yyyyMMdd. The two date fields are filled through a DatePickerDialog that opens on the
 * certificate's birth date when one can be read.
 */
package com.dallavan.hcn.pub.activity.bankaccout;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.time.JudgeDate;
import com.app.tanklib.time.ScreenInfo;
import com.app.tanklib.time.WheelMain;
import com.app.tanklib.util.IDCard;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.util.DateUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BankOpenInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the intent extra "sid", which BankOverageActivity takes from its qryAccount reply;
     * it is sent with the SMS request and forwarded to BankCertPicActivity.
     */
    private String sid;

    private EditText bankCardNo, phoneNo, bank_phone_var;

    private TextView cardName, certNo, tv_get_var, bank_cert_begindate, bank_cert_enddate;

    /**
     * Snapshot of the form taken by varSumbitInfo on each submit tap, except cert, which findView
     * sets once. msgVerLog is written only by CheckTask after a successful send and stays null
     * until then.
     */
    private String name, bankNo, cert, phone, varNo, DidiEndTime, DidiStartTime, msgVerLog;

    private CountDownTimer countDownTimer;

    private SumbitInfoTask sumbitInfoTask;

    public CheckTask checkTask;

    LayoutInflater mInflater;

    /**
     * Start date for the next picker, with the month 0-based as Calendar and DatePicker use it;
     * showBirthdayPicker overwrites these each time it opens, so the last picked date is not
     * reused.
     */
    public int m_month;
    public int m_day;
    public int m_year;
    WheelMain wheelMain;

    /**
     * Parses the birth date taken from the certificate number to seed the picker.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bank_openinfo);
        // getStringExtra returns null when the extra is absent, and that null is then what gets
        // sent and forwarded.
        sid = getIntent().getStringExtra("sid");
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        findView();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("填写信息");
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
        bankCardNo = (EditText) findViewById(R.id.bank_card_no);
        cardName = (TextView) findViewById(R.id.card_name);
        certNo = (TextView) findViewById(R.id.bank_cert_no);
        phoneNo = (EditText) findViewById(R.id.bank_phone_no);
        bank_phone_var = (EditText) findViewById(R.id.bank_phone_var);
        tv_get_var = (TextView) findViewById(R.id.tv_get_var);
        bank_cert_begindate = (TextView) findViewById(R.id.bank_cert_begindate);
        bank_cert_enddate = (TextView) findViewById(R.id.bank_cert_enddate);

        // Requires AppApplication.userInfoVo and its certificate to be set before this screen
        // opens; otherwise these lines throw.
        cardName.setText(AppApplication.userInfoVo.personName);
        certNo.setText(AppApplication.userInfoVo.certificate.certificateNo);
        // cert is captured here with all spaces removed and is never re-read from the view, so
        // varSumbitInfo and the picker both use this value.
        cert = certNo.getText().toString().trim().replace(" ", "");
        findViewById(R.id.rl_cert_begindate).setOnClickListener(this);
        findViewById(R.id.rl_cert_enddate).setOnClickListener(this);
        ((TextView) $(R.id.bank_info_tips))
                .setText(Html.fromHtml("提交即代表同意<font color='#35b46f'>开通协议<font color='#35b46f'>"));
        // Counts down 60 seconds with a 1 ms tick interval; the label stays disabled until
        // onFinish or resetCheckcard enables it again.
        countDownTimer = new CountDownTimer(60 * 1000, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 15 before the integer division shifts the rounding: 59990 ms gives
                // 60005/1000 = 60, shown as "(60秒)", and 984 ms gives 999/1000 = 0.
                tv_get_var.setText("(" + (millisUntilFinished + 15) / 1000 + "秒)");
            }

            @Override
            public void onFinish() {
                resetCheckcard();
            }
        };
        tv_get_var.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both phone checks run before any network call; a failure moves focus back to the
                // phone field.
                if (StringUtil.isEmpty(phoneNo.getText().toString())) {
                    phoneNo.requestFocus();
                    Toast.makeText(baseContext, "手机号不能为空，请输入", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!StringUtil.isMobilPhoneNumber(phoneNo.getText().toString())) {
                    phoneNo.requestFocus();
                    Toast.makeText(baseContext, "手机号不符合规则，请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each tap makes a new task because an AsyncTask instance can execute only once;
                // onPreExecute disables the label, so no second tap arrives until it is
                // re-enabled.
                checkTask = new CheckTask();
                checkTask.execute(phoneNo.getText().toString());
            }
        });
        $(R.id.sumbit_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked here; the SMS code is not verified on this screen but
                // passed on as varNo.
                if (varSumbitInfo()) {
                    Intent intent = new Intent(baseContext, BankCertPicActivity.class);
                    intent.putExtra("Acc", bankNo);
                    intent.putExtra("varNo", varNo);
                    intent.putExtra("sid", sid);
                    // Both dates are rewritten from the picker's format, e.g. "2020-03-05" becomes
                    // "20200305".
                    intent.putExtra("DidiEndTime", DateUtil.formatDateStr(DidiEndTime, "yyyy-MM-dd", "yyyyMMdd"));
                    intent.putExtra("DidiStartTime", DateUtil.formatDateStr(DidiStartTime, "yyyy-MM-dd", "yyyyMMdd"));
                    // This is null if no code was sent successfully on this screen.
                    intent.putExtra("MsgVerLog", msgVerLog);
                    intent.putExtra("phone", phone);
                    baseContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cert_begindate:
                showBirthdayPicker(bank_cert_begindate);
                break;
            case R.id.rl_cert_enddate:
                showBirthdayPicker(bank_cert_enddate);
                break;
        }
    }

    /**
     * 发送短信计时结束
     */
    private void resetCheckcard() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        tv_get_var.setText("获取验证码");
        tv_get_var.setEnabled(true);
    }

    /**
     * 提交信息验证
     *
     * @return 信息是否可提交
     */
    private boolean varSumbitInfo() {
        name = cardName.getText().toString().trim();
        bankNo = bankCardNo.getText().toString().trim().replace(" ", "");
        phone = phoneNo.getText().toString().trim();
        varNo = bank_phone_var.getText().toString().trim();
        DidiStartTime = bank_cert_begindate.getText().toString().trim();
        DidiEndTime = bank_cert_enddate.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast("请输入姓名");
            return false;
        }
        if (TextUtils.isEmpty(bankNo)) {
            showToast("请输入银行卡号");
            return false;
        }
        // Tests the cert captured in findView, not the current text of the view.
        if (TextUtils.isEmpty(cert)) {
            showToast("请输入身份证号码");
            return false;
        }
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号码");
            return false;
        }
        if (TextUtils.isEmpty(varNo)) {
            showToast("请输入验证码");
            return false;
        }
        if (TextUtils.isEmpty(DidiStartTime)) {
            showToast("请选择证件有效期开始时间");
            return false;
        }
        if (TextUtils.isEmpty(DidiEndTime)) {
            showToast("请选择证件有效期结束时间");
            return false;
        }
        return true;
    }

    /**
     * Requests an SMS code for the phone passed to execute, through hcn.payTradeSynService/sendmsg
     * with the current sid.
     */
    class CheckTask extends AsyncTask<String, Object, ResultModel<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tv_get_var.setEnabled(false);
            tv_get_var.setText("获取中...");
        }

        @Override
        protected ResultModel<String> doInBackground(String... params) {
            ArrayList<Object> arrayList = new ArrayList<>();
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("sid", sid);
            hashMap.put("MobileCheck", params[0]);
            arrayList.add(hashMap);
            // Runs off the UI thread; a null result, a statue other than 1, or null data are all
            // handled as failure in onPostExecute.
            return HttpApi.parserData(String.class, "*.jsonRequest", "hcn.payTradeSynService", "sendmsg", arrayList);
        }

        @Override
        protected void onPostExecute(ResultModel<String> result) {
            // All three failure cases show the same toast and re-enable the label through
            // resetCheckcard.
            if (result == null) {
                Toast.makeText(baseContext, "请检查你的手机号", Toast.LENGTH_SHORT).show();
                resetCheckcard();
                return;
            }
            if (result.statue != 1) {
                Toast.makeText(baseContext, "请检查你的手机号", Toast.LENGTH_SHORT).show();
                resetCheckcard();
                return;
            } else {
                if (result.data == null) {
                    Toast.makeText(baseContext, "请检查你的手机号", Toast.LENGTH_SHORT).show();
                    resetCheckcard();
                    return;
                }
                // The countdown starts before the reply is parsed, so the label stays disabled
                // even when msgVerLog cannot be read.
                countDownTimer.start();
                Toast.makeText(baseContext, "已成功发送短信", Toast.LENGTH_SHORT).show();
                try {
                    JSONObject jsonObject = new JSONObject(result.data);
                    // getString throws JSONException if the key is missing; the catch only logs
                    // it, leaving msgVerLog unchanged.
                    msgVerLog = jsonObject.getString("msgVerLog");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shared by both validity date rows; the chosen date is written into the TextView passed in.
     */
    private void showBirthdayPicker(final TextView textView) {
        View timepickerview = mInflater.inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(timepickerview, false);
        wheelMain.screenheight = screenInfo.getHeight();
        Calendar calendar = Calendar.getInstance();
        // Seeds the picker with the birth date from the certificate when IDCard.getBirthDay yields
        // a yyyy-MM-dd string; otherwise the calendar keeps today's date.
        if (JudgeDate.isDate(IDCard.getBirthDay(cert), "yyyy-MM-dd")) {
            try {
                calendar.setTime(dateFormat.parse(IDCard.getBirthDay(cert)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The fields take either the birth date or today, and the dialog opens on them.
        m_year = calendar.get(Calendar.YEAR);
        m_month = calendar.get(Calendar.MONTH);
        m_day = calendar.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                String monthStr;
                String dayStr;
                // The month from DatePicker is 0-based: month of 0 to 8 is January to September and
                // gets a leading zero after adding one, e.g. 2 becomes "03".
                if (month <= 8) {
                    monthStr = "0" + (month + 1);
                } else {
                    monthStr = String.valueOf(month + 1);
                }
                // Pads single-digit days, e.g. 7 becomes "07", so the text is always yyyy-MM-dd
                // for the later format conversion.
                if (dayOfMonth <= 9) {
                    dayStr = "0" + dayOfMonth;
                } else {
                    dayStr = String.valueOf(dayOfMonth);
                }
                textView.setText(year + "-" + monthStr + "-" + dayStr);
                m_year = year;
                m_month = month;
                m_day = dayOfMonth;
            }
        }, m_year,
                m_month, m_day).show();
    }
    /**
     * Posts name, certificate number, mpiId, card number, phone and SMS code to
     * hcn.person/validBankCard through HttpApi2.
     */
    private class SumbitInfoTask extends AsyncTask<Void, Void, ResultModel<String>> {

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
            super.onPreExecute();
        }

        @Override
        protected ResultModel<String> doInBackground(Void... param) {
            List<Object> list = new ArrayList<>();

            HashMap<String, Object> map = new HashMap<>();

            map.put("name", name);
            map.put("idCardNo", cert);
            map.put("mpiId", AppApplication.userInfoVo.mpiId);
            map.put("bankCardNo", bankNo);
            map.put("phoneNo", phone);
            map.put("identifyingCode", varNo);

            list.add(map);

            return HttpApi2.parserData(String.class, "*.jsonRequest",
                    "hcn.person",
                    "validBankCard",
                    list
            );
        }

        @Override
        protected void onPostExecute(ResultModel<String> result) {
            // Closes the loading dialog opened in onPreExecute before the result is examined.
            closeLoadingDialog();
            super.onPostExecute(result);
            // A statue other than 1 or missing data shows the result's own message and stops.
            if (result.statue != 1 || result.data == null) {
                result.showToast(baseContext);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result.data);
                jsonObject.getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
