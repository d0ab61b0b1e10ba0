/*
 * Shows the details of one planned service execution, identified by the execPlanId extra. onCreate
 * reads that extra, binds the views, and then starts WaitTask. WaitTask asks
 * getServiceExecPlanInfo for the plan off the main thread and, if data comes back, stores it in
 * waitServiceVo and fills the views through initViewData.
 */
package com.dallavan.hcn.pub.activity.familydoctor.service;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class WaitServiceActivity extends BaseActivity {
    private TextView tv_object, tv_package, tv_service_name, tv_plan_time, tv_docRemind;

    private WaitTask waitTask;
    private String execPlanId;
    private WaitServiceVo waitServiceVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_service);
        // Read before the task starts, because doInBackground sends this string as the request's
        // only parameter; it is null if the caller gave no such extra.
        execPlanId = getIntent().getStringExtra("execPlanId");
        findView();
        taskWait();

    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("记录");
        actionBar.setBackGround(ContextCompat.getColor(baseContext, R.color.actionbar_bg));

        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                back();
            }

            @Override
            public int getDrawable() {
                return R.drawable.back_p;
            }
        });

        tv_service_name = (TextView) findViewById(R.id.tv_service_name);
        tv_package = (TextView) findViewById(R.id.tv_package);
        tv_object = (TextView) findViewById(R.id.tv_object);
        tv_plan_time = (TextView) findViewById(R.id.tv_plan_time);
        tv_docRemind = (TextView) findViewById(R.id.tv_docRemind);
    }

    private void initViewData() {
        tv_service_name.setText(waitServiceVo.serviceName);
        tv_package.setText(waitServiceVo.spPackName);
        tv_object.setText(waitServiceVo.personName);
        // Reformats the stored date-time to a date only, so a value in yyyy-MM-dd HH:mm:ss form
        // keeps just its yyyy-MM-dd part.
        tv_plan_time.setText(DateUtil.formatDateStr(waitServiceVo.execPlanDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        tv_docRemind.setText(waitServiceVo.mpiMessage);
        waitServiceVo.isOrder();
    }

    private void taskWait() {
        // A new task is created per call, since an AsyncTask instance runs at most once.
        waitTask = new WaitTask();
        waitTask.execute();
    }

    class WaitTask extends AsyncTask<Object, Void, ResultModel<WaitServiceVo>> {

        @Override
        protected ResultModel<WaitServiceVo> doInBackground(Object... arg0) {
            List<Object> list = new ArrayList<Object>();
            list.add(execPlanId);
            return HttpApi2.parserData(WaitServiceVo.class, "*.jsonRequest",
                    "pcn.serviceExecPlanService", "getServiceExecPlanInfo", list);
        }

        @Override
        protected void onPostExecute(ResultModel<WaitServiceVo> result) {
            closeLoadingDialog();
            // When the result or its data is null, the views keep their layout defaults and
            // waitServiceVo stays unset.
            if (result != null) {
                if (result.data != null) {
                    // Stored in the field before initViewData runs, because that method reads the
                    // field rather than taking a parameter.
                    waitServiceVo = result.data;
                    initViewData();
                }
            }
        }
    }
}
