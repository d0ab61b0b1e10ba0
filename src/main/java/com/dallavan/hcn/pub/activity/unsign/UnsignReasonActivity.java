/*
 * Lets the user pick a reason for cancelling a signing, optionally with free text, and submits the
 * cancellation request. The commit button checks the choice, builds one reason string and starts
 * UnsignTask. UnsignTask posts the sign id from the intent and that string to the sign-cancel
 * service while a loading dialog shows. On success the screen shows a toast, broadcasts the cancel
 * action, returns RESULT_OK and finishes; on failure it stays open and shows the result's toast.
 */
package com.dallavan.hcn.pub.activity.unsign;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 解约原因。Key1 为签约 id；提交解约申请后广播 com.dallavan.mhealthp.sign.cancel，并以 RESULT_OK 返回。
 */
public class UnsignReasonActivity extends BaseActivity {
    RadioGroup rgReason;
    EditText etReason;
    UnsignTask unsignTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unsign_reason);
        findView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(unsignTask);
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("解约原因");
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
        rgReason = (RadioGroup) findViewById(R.id.rg_reason);
        etReason = (EditText) findViewById(R.id.et_reason);
        findViewById(R.id.bt_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RadioGroup reports -1 when no button is checked, so nothing can be sent without
                // a choice.
                if (rgReason.getCheckedRadioButtonId() == -1) {
                    showToast("请选择解约原因");
                    return;
                }
                // The reason text is the label of the checked radio button itself.
                String reason = ((RadioButton) findViewById(rgReason.getCheckedRadioButtonId())).getText().toString();
                String desc = etReason.getText().toString().trim();
                // Free text is required only for the "other" option; for every other option it is
                // optional.
                if (rgReason.getCheckedRadioButtonId() == R.id.rb_other && StringUtil.isEmpty(desc)) {
                    showToast("请填写解约原因");
                    return;
                }
                unsignTask = new UnsignTask();
                // A non-empty description follows a full-width colon: reason "A" with description
                // "B" sends "A：B", while an empty description sends "A" alone.
                unsignTask.execute(StringUtil.isEmpty(desc) ? reason : reason + "：" + desc);
            }
        });
    }

    private class UnsignTask extends AsyncTask<String, Void, ResultModel<NullModel>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<NullModel> doInBackground(String... params) {
            List<Object> list = new ArrayList<>();
            Map<String, Object> map = new HashMap<>();
            // The sign id is read from the intent when the request runs; a missing Key1 sends
            // null.
            map.put("signId", getIntent().getStringExtra("Key1"));
            map.put("cancelReason", params[0]);
            list.add(map);
            return HttpApi2.parserData(NullModel.class, "*.jsonRequest", "pcn.pcnSignCancelService", "save", list);
        }

        @Override
        protected void onPostExecute(ResultModel<NullModel> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            // Only statue 1 is success; otherwise the screen stays open so the user can retry.
            if (result.statue == 1) {
                showToast("解约申请已提交");
                sendBroadcast(new Intent("com.dallavan.mhealthp.sign.cancel"));
                setResult(RESULT_OK);
                finish();
            } else {
                result.showToast(baseContext);
            }
        }
    }
}
