/*
 * Submits the logged-in user's real-name verification. findView reads the shared user record once
 * and fills the name and the ID number, formatted by CommonUtil.getCardStr. The commit click
 * checks the record before starting a SubmitTask, which sends four fields as one map. On success
 * the task broadcasts a change notice, opens TemplatIngActivity with the returned status and
 * finishes this screen. Each click cancels the previous task before starting a new one.
 */
package com.dallavan.hcn.pub.activity.my.authentication;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.my.AuthenticationQueryVo;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.dallavan.hcn.pub.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 实名认证：以个人信息中的姓名与证件提交认证（hcn.realNameVerifyService.verifyInfoSubmit），
 * 提交后发送 com.dallavan.mhealthp.my.auth 并显示审核中。
 */
public class AuthenticationActivity extends BaseActivity {
    /**
     * The task started by the latest commit click. It is replaced on each click and cancelled in
     * onDestroy.
     */
    SubmitTask submitTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        findView();
    }

    @Override
    public void findView() {
        setTitle("实名认证", true);
        // Captured once as a final local, so the click handler uses this object even if
        // AppApplication.userInfoVo is later assigned a different one.
        final UserInfoVo user = AppApplication.userInfoVo;
        // Without a user or a certificate, both fields keep their layout defaults.
        if (user != null && user.certificate != null) {
            ((TextView) findViewById(R.id.tv_name)).setText(user.personName);
            ((TextView) findViewById(R.id.tv_idcard)).setText(CommonUtil.getCardStr(user.certificate.certificateNo));
        }
        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only mpiId and certificateNo must be non-empty; personName and certificateType
                // are sent unchecked. A null user or certificate stops here, before the task reads
                // their fields.
                if (user == null || StringUtil.isEmpty(user.mpiId) || user.certificate == null
                        || StringUtil.isEmpty(user.certificate.certificateNo)) {
                    Toast.makeText(baseContext, "请先完善个人信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Drops the earlier task before starting the new one on a repeated tap.
                AsyncTaskUtil.cancelTask(submitTask);
                submitTask = new SubmitTask();
                submitTask.execute(user);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(submitTask);
    }

    class SubmitTask extends AsyncTask<UserInfoVo, Object, ResultModel<AuthenticationQueryVo>> {

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        @Override
        protected ResultModel<AuthenticationQueryVo> doInBackground(UserInfoVo... params) {
            UserInfoVo user = params[0];
            // The server call takes a single argument: this four-key map, wrapped in a one-element
            // list.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("mpiId", user.mpiId);
            map.put("personName", user.personName);
            map.put("certificateType", user.certificate.certificateType);
            map.put("certificateNo", user.certificate.certificateNo);
            List<Object> parms = new ArrayList<Object>();
            parms.add(map);
            return HttpApi.parserData(AuthenticationQueryVo.class, "*.jsonRequest",
                    "hcn.realNameVerifyService", "verifyInfoSubmit", parms);
        }

        @Override
        protected void onPostExecute(ResultModel<AuthenticationQueryVo> result) {
            closeLoadingDialog();
            // A null result stops here after the dialog is closed, with no message shown.
            if (result == null) {
                return;
            }
            if (result.statue == 1) {
                // The broadcast is sent before the status screen opens. finish then removes this
                // form from the back stack, so back does not return to it.
                sendBroadcast(new Intent("com.dallavan.mhealthp.my.auth"));
                Intent intent = new Intent(baseContext, TemplatIngActivity.class);
                // result.data is the returned review status, passed under the key "vo" that
                // TemplatIngActivity reads.
                intent.putExtra("vo", result.data);
                startActivity(intent);
                finish();
            } else {
                result.showToast(baseContext);
            }
        }
    }
}
