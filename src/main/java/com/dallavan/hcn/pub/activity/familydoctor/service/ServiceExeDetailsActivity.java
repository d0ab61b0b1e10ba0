/*
 * Shows a finished service execution, loaded by exeId from queryServiceExecedInfo of
 * pcn.signOrderService into ServiceExecutionVo. onCreate binds the views, then starts WaitTask.
 * Its onPostExecute stores executionVo and calls initViewData, which fills the text, builds at
 * most one evaluation card, and only then attaches the order-details and evaluate click handlers.
 * Both handlers read executionVo, so they work from the data of that single load. The evaluation
 * screen is started without a result, so this screen does not reload when the user comes back.
 */
package com.dallavan.hcn.pub.activity.familydoctor.service;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.LinearLineWrapLayout;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.familydoctor.OrderRecoedVo;
import com.dallavan.hcn.pub.activity.familydoctor.order.OrderDetailsActivity;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.util.DateUtil;
import com.dallavan.hcn.pub.view.CustomRatingBar;

import java.util.ArrayList;
import java.util.List;

public class ServiceExeDetailsActivity extends BaseActivity {
    private TextView tv_service_name;
    private TextView tv_package;//签约服务包
    private TextView tv_object;
    private TextView tv_plan_time;
    private TextView tv_docRemind;//医嘱
    private TextView tv_exeName;
    private TextView tv_service_time;
    private TextView tv_service_mode;
    //服务详情
    private TextView tv_service_address;
    private LinearLineWrapLayout layApp;
    //评价
    private LinearLayout ll_evaluate_title;

    private TextView tv_evaluate;
    private TextView tv_detail;

    /**
     * Filled by WaitTask and later read by both click handlers, which are attached only after it
     * is set.
     */
    private ServiceExecutionVo executionVo;

    private String exeId;
    private WaitTask waitTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_exe_details);
        exeId = getIntent().getStringExtra("exeId");
        findView();
        // The only load for this activity. It runs after findView because initViewData writes into
        // the bound views.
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
        tv_exeName = (TextView) findViewById(R.id.tv_exeName);
        tv_service_time = (TextView) findViewById(R.id.tv_service_time);
        tv_service_mode = (TextView) findViewById(R.id.tv_service_mode);
        tv_service_address = (TextView) findViewById(R.id.tv_service_address);
        layApp = (LinearLineWrapLayout) findViewById(R.id.layApp);

        ll_evaluate_title = (LinearLayout) findViewById(R.id.ll_evaluate_title);

        tv_evaluate = (TextView) findViewById(R.id.tv_evaluate);

        tv_detail = (TextView) findViewById(R.id.tv_detail);
    }

    /**
     * Needs executionVo with non-null projectMsg, serviceExecMsg and evalutionRecordlist, since
     * all three are read directly.
     */
    private void initViewData() {
        tv_service_name.setText(executionVo.projectMsg.serviceName);
        tv_package.setText(executionVo.projectMsg.spPackName);
        tv_object.setText(executionVo.projectMsg.personName);
        // The plan date goes through DateUtil.formatDateStr with a full date-time pattern and a
        // date-only pattern, while the service time below is shown exactly as received.
        tv_plan_time.setText(DateUtil.formatDateStr(executionVo.projectMsg.execPlanDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        tv_docRemind.setText(executionVo.projectMsg.mpiMessage);
        tv_exeName.setText(executionVo.serviceExecMsg.exeUserName);
        tv_service_time.setText(executionVo.serviceExecMsg.exeDt);
        tv_service_mode.setText(executionVo.serviceExecMsg.exeWayText);
        tv_service_address.setText(executionVo.serviceExecMsg.exeAddr);

        executionVo.projectMsg.isOrder();
        // The choice depends on the item list, not on the record itself: a null list offers the
        // evaluate button, and any list shows the evaluation section.
        if (executionVo.evalutionRecordlist.list == null) {
            tv_evaluate.setVisibility(View.VISIBLE);
            ll_evaluate_title.setVisibility(View.GONE);
        } else {
            tv_evaluate.setVisibility(View.GONE);
            ll_evaluate_title.setVisibility(View.VISIBLE);
            // No removeAllViews here, because initViewData runs once per activity: only onCreate
            // starts a load. So a single card is added.
            layApp.addView(createEvaluateView(executionVo.evalutionRecordlist.content, executionVo.evalutionRecordlist.userName,
                    executionVo.evalutionRecordlist.addTime, executionVo.evalutionRecordlist.list));
        }

        // Builds a minimal OrderRecoedVo from projectMsg. The + "" turns each value into a String,
        // so an apptId of 15851 becomes "15851".
        tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseContext, OrderDetailsActivity.class);
                OrderRecoedVo mOrderVo = new OrderRecoedVo();
                mOrderVo.apptId = executionVo.projectMsg.apptId + "";
                mOrderVo.mpiId = executionVo.projectMsg.mpiId + "";
                mOrderVo.personName = executionVo.projectMsg.personName + "";
                mOrderVo.apptStatus = "";
                intent.putExtra("OrderRecoedVo", mOrderVo);
                startActivity(intent);
            }
        });

        // Builds a ServiceDetailsVo holding only the copied execution fields and leaves
        // evalutionRecord null. startActivity is used, so no result comes back here.
        tv_evaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceDetailsVo detailsVo = new ServiceDetailsVo();
                ServiceRecordVo serviceRecordVo = new ServiceRecordVo();
                serviceRecordVo.exeId = executionVo.serviceExecMsg.exeId + "";
                serviceRecordVo.serviceName = executionVo.projectMsg.serviceName + "";
                serviceRecordVo.serviceId = executionVo.serviceExecMsg.serviceId + "";
                serviceRecordVo.exeUserId = executionVo.serviceExecMsg.exeUserId + "";
                serviceRecordVo.exeUserName = executionVo.serviceExecMsg.exeUserName + "";
                detailsVo.serviceExec = serviceRecordVo;

                Intent intent = new Intent(baseContext, IssueEvaluateActivity.class);
                intent.putExtra("ServiceDetailsVo", detailsVo);
                startActivity(intent);
            }
        });
    }

    //评价里面的评价
    private View createEvaluateView(String content, String name, String time, List<EvalutionItemVo> list) {
        // The same card builder as in ServiceDetailMineActivity, but this caller passes the whole
        // item list, not only the first-round items.
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_service_service_details, null);
        LinearLineWrapLayout.LayoutParams params = new LinearLineWrapLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tv_content = (TextView) layout.findViewById(R.id.tv_content);
        TextView tv_name = (TextView) layout.findViewById(R.id.tv_name);
        TextView tv_time = (TextView) layout.findViewById(R.id.tv_time);
        LinearLayout ll_star = (LinearLayout) layout.findViewById(R.id.ll_star);
        LinearLineWrapLayout layApp = (LinearLineWrapLayout) layout.findViewById(R.id.layApp);
        tv_content.setText(StringUtil.isEmpty(content) ? "无" : content);
        tv_name.setText(name);
        tv_time.setText(time);
        // An empty list hides the rating row. Otherwise each item gets its own row in list order.
        if (list.size() == 0) {
            ll_star.setVisibility(View.GONE);
        } else {
            for (EvalutionItemVo evalutionItemVo : list) {
                layApp.addView(createEvaluateStarView(evalutionItemVo));
            }
        }


        layout.setLayoutParams(params);
        return layout;
    }

    //评价里面的评分
    private View createEvaluateStarView(EvalutionItemVo evalutionItemVo) {
        // Label from the item's content and rating from Float.parseFloat of level. For example,
        // "100" gives 100f, and a non-numeric level throws.
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_service_evaluate, null);
        LinearLineWrapLayout.LayoutParams params = new LinearLineWrapLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//自定义布局宽高
        layout.setLayoutParams(params);
        TextView tv_evaluate_name = (TextView) layout.findViewById(R.id.tv_evaluate_name);
        CustomRatingBar rb_satisfaction = (CustomRatingBar) layout.findViewById(R.id.crb_star);
        tv_evaluate_name.setText(evalutionItemVo.content);
        rb_satisfaction.setRating(Float.parseFloat(evalutionItemVo.level));
        layout.setLayoutParams(params);
        return layout;
    }


    /**
     * Creates a new task for each call; onCreate is the only caller.
     */
    private void taskWait() {
        waitTask = new WaitTask();
        waitTask.execute();
    }

    class WaitTask extends AsyncTask<Object, Void, ResultModel<ServiceExecutionVo>> {

        @Override
        protected ResultModel<ServiceExecutionVo> doInBackground(Object... params) {
            // Runs off the main thread, with exeId as the single request parameter.
            List<Object> mParams = new ArrayList<>();
            mParams.add(exeId);
            return HttpApi2.parserData(ServiceExecutionVo.class,
                    "*.jsonRequest",
                    "pcn.signOrderService",
                    "queryServiceExecedInfo",
                    mParams);
        }

        @Override
        protected void onPostExecute(ResultModel<ServiceExecutionVo> result) {
            // Only a non-null result that carries data fills the screen. A null result shows a
            // fixed failure toast.
            closeLoadingDialog();
            if (result != null) {
                if (result.data != null) {
                    executionVo = result.data;
                    initViewData();
                }
            } else {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
