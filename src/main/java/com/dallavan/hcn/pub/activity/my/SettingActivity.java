/*
 * A settings screen whose rows open account settings, account cancellation, about and an update
 * check, plus a logout action. Whether the account, cancellation and logout rows show is decided
 * once, when findView runs, from whether a login user is held. Logout and the update check each
 * run in a background task behind a loading dialog.
 */
package com.dallavan.hcn.pub.activity.my;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.accout.ConcleAppAccountActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.my.set.AboutActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.update.UpdateVersion_Old;

/**
 * 设置：账号设置、注销账户、退出登录
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findView();
    }

    @Override
    public void findView() {
        setTitle(getString(R.string.setting), true);
        // 账号设置与注销账户：登录后才有
        View account = findViewById(R.id.tv_setting_account);
        View cancel = findViewById(R.id.tv_cancel_account);
        // GONE hides the rows and frees their space when no user is logged in.
        account.setVisibility(AppApplication.loginUserVo == null ? View.GONE : View.VISIBLE);
        cancel.setVisibility(AppApplication.loginUserVo == null ? View.GONE : View.VISIBLE);
        account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, SettingAccountActivity.class));
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, ConcleAppAccountActivity.class));
            }
        });
        findViewById(R.id.rl_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(baseContext, AboutActivity.class));
            }
        });
        findViewById(R.id.rl_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CheckUpdateTask().execute();
            }
        });
        View logout = findViewById(R.id.tv_logout);
        logout.setVisibility(AppApplication.loginUserVo == null ? View.GONE : View.VISIBLE);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout starts only after the user confirms in this dialog.
                showDialog("提示", "确定退出登录吗？", "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new LogoutTask().execute();
                    }
                }, null);
            }
        });
    }

    /**
     * 通知平台登出，再发送退出广播清除本地会话
     */
    private class LogoutTask extends AsyncTask<Void, Void, ResultModel<NullModel>> {
        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        @Override
        protected ResultModel<NullModel> doInBackground(Void... params) {
            return HttpApi.logout(NullModel.class, "logon/logout");
        }

        @Override
        protected void onPostExecute(ResultModel<NullModel> result) {
            closeLoadingDialog();
            // The broadcast is sent and the screen finishes whatever status the server returned.
            sendBroadcast(new Intent(AppApplication.ACTION_LOGOUT));
            finish();
        }
    }

    /**
     * 检查更新：有新版本时提示下载，没有时提示已是最新版本
     */
    private class CheckUpdateTask extends AsyncTask<Void, Void, Boolean> {
        private UpdateVersion_Old updateVersion;

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
            // Built on the UI thread with a download folder named update under the external cache
            // directory; isUpdate then runs in the background.
            updateVersion = new UpdateVersion_Old(SettingActivity.this, getExternalCacheDir() + "/update");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return updateVersion.isUpdate();
        }

        @Override
        protected void onPostExecute(Boolean hasNew) {
            closeLoadingDialog();
            // Skips the prompts when the screen is already finishing, for example after a back
            // press during the check.
            if (isFinishing()) {
                return;
            }
            // The result of isUpdate alone picks the branch: true shows the download prompt, and
            // false shows the up-to-date notice.
            if (hasNew) {
                updateVersion.doNewVersionUpdate();
            } else {
                updateVersion.notNewVersionShow();
            }
        }
    }
}
