/*
 * Lets the user change their password. The submit click checks the three fields and starts one
 * UpdatePwdTask only when every check passes, passing the hashed old and new passwords. The task
 * shows a loading dialog and calls hcn.user updatePassword on a background thread. It then closes
 * the dialog and either finishes the screen on success or shows the server's message. onDestroy
 * cancels whichever task was started last.
 */
package com.dallavan.hcn.pub.activity.my;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.MD5;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.util.PwdCheckUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改密码：原密码与新密码（与注册、登录一样做 MD5）
 */
public class SettingPwdActivity extends BaseActivity {
    /**
     * The task started most recently, kept so onDestroy can cancel it. A second submit replaces
     * this reference without cancelling the earlier task.
     */
    private UpdatePwdTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pwd);
        findView();
    }

    @Override
    public void findView() {
        setTitle("修改密码", true);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPwd = getTextString(R.id.et_old_pwd);
                String newPwd = getTextString(R.id.et_new_pwd);
                // The checks run in order and stop at the first failure, so an empty old password
                // is reported before a bad new one. For example, a new password of 5 or 21
                // characters gets the length message even when the confirmation matches.
                if (StringUtil.isEmpty(oldPwd)) {
                    showToast("请输入原密码");
                } else if (newPwd.length() < 6 || newPwd.length() > 20
                        || !PwdCheckUtil.isEglishCharacterAndNumber(newPwd)) {
                    showToast("新密码须为6-20位字母和数字");
                } else if (!newPwd.equals(getTextString(R.id.et_new_pwd2))) {
                    // The confirmation is compared exactly with equals, so an extra trailing space
                    // in either field makes the two entries differ.
                    showToast("两次输入的新密码不一致");
                } else {
                    task = new UpdatePwdTask();
                    task.execute(MD5.getMD5(oldPwd), MD5.getMD5(newPwd));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(task);
    }

    class UpdatePwdTask extends AsyncTask<String, Void, ResultModel<NullModel>> {
        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        @Override
        protected ResultModel<NullModel> doInBackground(String... params) {
            List<Object> pars = new ArrayList<>();
            // The old hash goes first and the new hash second, the same order as the execute call
            // in the click handler.
            pars.add(params[0]);
            pars.add(params[1]);
            return HttpApi.parserData(NullModel.class, "*.jsonRequest", "hcn.user", "updatePassword", pars);
        }

        @Override
        protected void onPostExecute(ResultModel<NullModel> result) {
            closeLoadingDialog();
            // Status 1 is the only success value. Any other result shows its own toast and keeps
            // the screen open so the user can try again.
            if (result.statue == 1) {
                showToast("密码已修改");
                finish();
            } else {
                result.showToast(baseContext);
            }
        }
    }
}
