/*
 * Shows which test machine a login is for and, on confirm, sends the user details from the
 * launching intent to the server. The outcome is reported as local broadcasts. Both the cancel
 * button and the back key go through onBackPressed, which sends the cancel broadcast before
 * closing.
 */
package com.ralvomex.loginlib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.dalroro.android.common.netv2.ALDBaseHttpClient;
import com.dalroro.android.common.netv2.ALDResult;
import com.dalroro.android.common.netv2.HttpRequestPath;
import com.dalroro.healthy.net.IndexHttpClient;
import com.ralvomex.gasstation.api.AijkApi;
import com.ralvomex.jkjc.R;
import com.selverio.healthy.view.base.BaseActivity;

/**
 * 扫检测机二维码后的登录确认：extras 为用户（avatar、birthday、idcard、mobile、sex、title）、
 * 应用的 secret_id/secret_key 和检测机标识 identify。确认后登录检测机，结果以 AijkApi 的广播告知
 * （成功、失败带 error_message、取消）。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jkjc_activity_login);
        addActionBar("登录检测机");
        // A missing identify extra is shown as "null".
        setText(R.id.login_machine, "检测机：" + getIntent().getStringExtra("identify"));
        $(R.id.login_confirm, this);
        $(R.id.login_cancel, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_confirm) {
            login();
        } else {
            // The cancel button goes through onBackPressed, so it sends the same broadcast as the
            // back key.
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(AijkApi.BROADCAST_LOGIN_CANCEL));
        super.onBackPressed();
    }

    private void login() {
        showProgressDialog("登录中...");
        Intent in = getIntent();
        // The object getData returns is used to call HttpLogin with the intent's extras, and the
        // callback here handles the answer. sex defaults to 0 when missing.
        getData(new OnResult() {
            @Override
            public void onResult(ALDBaseHttpClient client, HttpRequestPath path, String stateCode, ALDResult result, String msg) {
                // The dialog is dismissed first on every outcome.
                dismissProgressDialog();
                // Only state code "1" counts as success.
                if ("1".equals(stateCode)) {
                    // Success calls finish directly rather than onBackPressed, so no cancel
                    // broadcast follows it.
                    LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(new Intent(AijkApi.BROADCAST_LOGIN_SUCCESS));
                    finish();
                } else {
                    // On failure the screen stays open for another try; a later cancel or back
                    // press then also sends the cancel broadcast.
                    showToast(msg);
                    LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(new Intent(AijkApi.BROADCAST_LOGIN_FAILED).putExtra(AijkApi.ERROR_MESSAGE_KEY, msg));
                }
            }
        }, IndexHttpClient.HttpLogin, IndexHttpClient.class).HttpLogin(in.getStringExtra("avatar"),
                in.getStringExtra("birthday"), in.getStringExtra("idcard"), in.getStringExtra("identify"),
                in.getStringExtra("mobile"), in.getIntExtra("sex", 0), in.getStringExtra("title"),
                in.getStringExtra("secret_id"), in.getStringExtra("secret_key"));
    }
}
