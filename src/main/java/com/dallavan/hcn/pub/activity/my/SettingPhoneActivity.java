/*
 * Changes the account's phone number in two server calls made through one task class. The first
 * requests a code for the new number, and the second submits the number together with the code.
 * CallTask turns its string arguments into a positional parameter list, and its submit flag
 * decides what success leads to. Only the most recent task is held, so onDestroy cancels just that
 * one.
 */
package com.dallavan.hcn.pub.activity.my;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 更换手机号：新号码收验证码后提交
 */
public class SettingPhoneActivity extends BaseActivity {
    private AsyncTask<String, Void, ResultModel<NullModel>> task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_phone);
        findView();
    }

    @Override
    public void findView() {
        setTitle("更换手机号", true);
        findViewById(R.id.tv_get_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A code is requested only for a number that StringUtil accepts as a mobile
                // number.
                if (!StringUtil.isMobilPhoneNumber(getTextString(R.id.et_phone))) {
                    showToast("请输入正确的手机号");
                    return;
                }
                task = new CallTask("hcn.smsService", "getIdentifyingCode", false);
                // Positional parameters in order: two fixed strings, the entered number, then the
                // literal changephone.
                task.execute("hcn.zhongshan", "patient", getTextString(R.id.et_phone), "changephone");
            }
        });
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit checks only that a code was entered; the number is sent exactly as it
                // stands in the field.
                if (StringUtil.isEmpty(getTextString(R.id.et_code))) {
                    showToast("请输入验证码");
                    return;
                }
                task = new CallTask("hcn.user", "updatePhone", true);
                task.execute(getTextString(R.id.et_phone), getTextString(R.id.et_code));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(task);
    }

    class CallTask extends AsyncTask<String, Void, ResultModel<NullModel>> {
        final String service, method;
        final boolean submit;

        CallTask(String service, String method, boolean submit) {
            this.service = service;
            this.method = method;
            this.submit = submit;
        }

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        @Override
        protected ResultModel<NullModel> doInBackground(String... params) {
            List<Object> pars = new ArrayList<Object>();
            // Parameters keep the order of the execute call; for example, execute(phone, code)
            // sends [phone, code].
            for (String p : params) {
                pars.add(p);
            }
            return HttpApi.parserData(NullModel.class, "*.jsonRequest", service, method, pars);
        }

        @Override
        protected void onPostExecute(ResultModel<NullModel> result) {
            closeLoadingDialog();
            // statue 1 means success; any other value is reported through result.showToast and
            // leaves the screen open.
            if (result.statue != 1) {
                result.showToast(baseContext);
            } else if (submit) {
                // The number is read from the field again on completion and stored in
                // AppApplication.phone before the screen closes.
                AppApplication.phone = getTextString(R.id.et_phone);
                showToast("手机号已更换");
                finish();
            } else {
                showToast("验证码已发送");
            }
        }
    }
}
