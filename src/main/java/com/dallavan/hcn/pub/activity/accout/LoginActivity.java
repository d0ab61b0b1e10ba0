/*
 * Logs in with a phone number and the MD5 of the password. LoginTask stores the access token, then
 * fetches device and app info and loads the region cache in the background. On success,
 * onPostExecute saves the login user, user info, properties and cards, then finishes with
 * RESULT_LOGIN. A failed info request clears the stored token again. Each tap cancels any earlier
 * task through AsyncTaskUtil before starting a new one, and onDestroy cancels the current task.
 */
package com.dallavan.hcn.pub.activity.accout;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.MD5;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.MainTabActivity2;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.cache.RegionCache;
import com.dallavan.hcn.pub.model.DeviceVo;
import com.dallavan.hcn.pub.model.LoginUserVo;
import com.dallavan.hcn.pub.util.LocalDataUtil;

/**
 * 登录：手机号和密码（密码与注册时一样做 MD5）。
 * 成功后保存令牌、登录用户、个人信息、属性和卡，setResult(99) 返回给 isLogin 打开登录页的界面；
 * 不是为结果打开时（登录失效、退出后）回到首页。
 */
public class LoginActivity extends BaseActivity {
    /**
     * The result code 99 tells the caller that login succeeded.
     */
    public static final int RESULT_LOGIN = 99;

    private EditText etUser, etPwd;
    private ImageView ivUserclear, ivPwdclear;
    private LoginTask loginTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 注册成功后带出注册的手机号
        if (!StringUtil.isEmpty(AppApplication.phone) && StringUtil.isEmpty(etUser.getText().toString())) {
            etUser.setText(AppApplication.phone);
        }
    }

    @Override
    public void findView() {
        etUser = (EditText) findViewById(R.id.et_user);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        ivUserclear = (ImageView) findViewById(R.id.iv_userclear);
        ivPwdclear = (ImageView) findViewById(R.id.iv_pwdclear);
        // Each clear icon follows its field: hidden with INVISIBLE when the text is empty and
        // shown otherwise. Tapping the icon empties the field, which hides the icon again through
        // the watcher. The watcher fires only on changes, so the first visibility comes from the
        // layout.
        clearWith(etUser, ivUserclear);
        clearWith(etPwd, ivPwdclear);
        findViewById(R.id.iv_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        findViewById(R.id.tv_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(baseContext, RegisterActivity.class));
            }
        });
        findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etUser.getText().toString().trim();
                // Unlike the phone, the password is not trimmed, so spaces count as part of it.
                String pwd = etPwd.getText().toString();
                // Checks run in order: empty phone, bad mobile format, empty password. The first
                // failure focuses that field, shows a toast and stops.
                if (StringUtil.isEmpty(phone)) {
                    etUser.requestFocus();
                    Toast.makeText(LoginActivity.this, "手机号不能为空，请输入", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!StringUtil.isMobilPhoneNumber(phone)) {
                    etUser.requestFocus();
                    Toast.makeText(LoginActivity.this, "手机号不符合规则，请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                } else if (StringUtil.isEmpty(pwd)) {
                    etPwd.requestFocus();
                    Toast.makeText(LoginActivity.this, "密码不能为空，请输入", Toast.LENGTH_SHORT).show();
                    return;
                }
                hidekybroad();
                AsyncTaskUtil.cancelTask(loginTask);
                loginTask = new LoginTask();
                // The task gets the phone and the MD5 digest of the password, not the typed
                // password.
                loginTask.execute(phone, MD5.getMD5(pwd));
            }
        });
    }

    private void clearWith(final EditText editText, final ImageView clear) {
        editText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                clear.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
    }

    /**
     * 登录，再取当前用户的个人信息、属性和卡，以及地区字典（签约等界面从中取地区名称）
     */
    private class LoginTask extends AsyncTask<String, Void, ResultModel<DeviceVo>> {
        /**
         * login is kept as a field so onPostExecute can show its message when doInBackground
         * returned null.
         */
        private ResultModel<LoginUserVo> login;
        private String phone;

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        @Override
        protected ResultModel<DeviceVo> doInBackground(String... params) {
            phone = params[0];
            login = HttpApi.login(LoginUserVo.class, "logon/login", params[0], params[1]);
            // Returning null marks a failed login, so onPostExecute can tell it apart from a
            // failed info request.
            if (login.statue != 1 || login.data == null) {
                return null;
            }
            // The token is stored before the info request and cleared in onPostExecute if that
            // request fails.
            LocalDataUtil.getInstance().setAccessToken(login.data.accessToken);
            ResultModel<DeviceVo> info = HttpApi.parserData(DeviceVo.class, "*.jsonRequest", "hcn.device", "getAppInfoByDevice", null);
            // The region load result is not checked; the login goes on either way.
            RegionCache.getInstance().load();
            return info;
        }

        @Override
        protected void onPostExecute(ResultModel<DeviceVo> result) {
            closeLoadingDialog();
            if (result == null) {
                login.showToast(LoginActivity.this);
                return;
            }
            // A failed info request clears the token just saved, so no token remains for a login
            // whose user data was not stored.
            if (result.statue != 1 || result.data == null) {
                LocalDataUtil.getInstance().setAccessToken("");
                result.showToast(LoginActivity.this);
                return;
            }
            LocalDataUtil localData = LocalDataUtil.getInstance();
            localData.setLoginUser(login.data);
            localData.setUserInfo(result.data.user);
            localData.setProperties(result.data.properties);
            localData.setCardVoList(result.data.cards);
            // Keeping the phone lets onResume fill the field on a later visit.
            AppApplication.phone = phone;
            Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
            // getCallingActivity is null when this screen was not started for a result. The main
            // screen is then opened with CLEAR_TOP and SINGLE_TOP, which reuse an existing
            // instance and close the screens above it.
            if (getCallingActivity() == null) {
                startActivity(new Intent(baseContext, MainTabActivity2.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
            setResult(RESULT_LOGIN);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling on destroy stops a pending login once the screen is gone.
        AsyncTaskUtil.cancelTask(loginTask);
        super.onDestroy();
    }
}
