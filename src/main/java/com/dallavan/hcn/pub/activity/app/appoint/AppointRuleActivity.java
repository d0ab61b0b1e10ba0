/*
 * Fetches and shows the appointment rules for one organisation. initData reads the "orgId" and
 * "from" extras and starts GetDataTask. That task shows a loading dialog, calls getRegRule on
 * hcn.serviceOpen in the background, and then on the UI thread puts the returned text into
 * tv_rule. When the rule text arrives and "from" equals "appointruleactivity", the "showrule"
 * preference is set to "yes". A non-success status or null data leaves the text view empty.
 */
package com.dallavan.hcn.pub.activity.app.appoint;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.tanklib.TPreferences;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.DeptModelVo;

import java.util.ArrayList;
import java.util.List;

public class AppointRuleActivity extends BaseActivity {
    private TextView tv_rule;
    public GetDataTask getDataTask;
    private String orgId;
    /**
     * Holds the last rule text that was received; it stays null until a successful response with
     * data.
     */
    public String rule;
    public String from;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_rule_tv);
        findView();
        initData();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("预约规则");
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
        tv_rule= (TextView) findViewById(R.id.tv_rule);
    }

    private void initData() {
        // A missing "orgId" extra yields null, which is still sent as the first request argument.
        orgId = getIntent().getStringExtra("orgId");
        from = getIntent().getStringExtra("from");
        getDataTask=new GetDataTask();
        getDataTask.execute();
    }

    class GetDataTask extends AsyncTask<String, Void, ResultModel<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<String> doInBackground(String... params) {
            List<Object> parmas = new ArrayList<Object>();
            // The server reads these arguments by position: the organisation id first, then the
            // fixed second value.
            parmas.add(orgId);
            parmas.add("hcn.zhongshan");
            return HttpApi.parserData(DeptModelVo.class, "*.jsonRequest",
                    "hcn.serviceOpen", "getRegRule", parmas);
        }

        @Override
        protected void onPostExecute(ResultModel<String> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            // Only a statue of 1 counts as success; any other status just closes the dialog and
            // shows nothing.
            if (result.statue == 1) {
                if (result.data != null) {
                    rule = result.data;
                    tv_rule.setText(rule);
                    // Calling equals on the literal means a null "from" simply fails the test, so
                    // the preference is written only for that one caller value.
                    if("appointruleactivity".equals(AppointRuleActivity.this.from)){
                        TPreferences.getInstance().setStringData("showrule", "yes");
                    }
                }
            }
        }
    }


}
