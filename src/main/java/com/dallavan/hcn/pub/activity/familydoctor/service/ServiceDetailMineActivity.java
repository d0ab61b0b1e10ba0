/*
 * Shows one of the user's completed service executions with its evaluation, and lets the user open
 * the evaluation screen. onCreate reads the exeId extra, then findView binds the views and starts
 * GetRecordDataTask, which fetches a ServiceDetailsVo for that id off the main thread.
 * onPostExecute stores the result in detailsVo, fills the header through initServiceData, and
 * builds the evaluation card with createEvaluateView and createEvaluateStarView. Coming back from
 * IssueEvaluateActivity runs the same load again, so the card area is cleared before each rebuild.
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
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.util.DateUtil;
import com.dallavan.hcn.pub.view.CustomRatingBar;

import java.util.ArrayList;
import java.util.List;

public class ServiceDetailMineActivity extends BaseActivity {
    private LinearLineWrapLayout layApp;
    private TextView tv_service_name;//服务名称
    private TextView tv_package;//医生签约的服务包
    private TextView tv_object;//服务对象
    private TextView tv_personname;//执行人姓名
    private TextView tv_address;//服务地址
    private TextView tv_time;//服务时间
    private TextView tv_mode;//服务方式
    private TextView tv_evaluate;//评价
    private LinearLayout ll_evaluate_title;
    private TextView tv_instructions;

    /**
     * Execution id taken from the launching intent; it is added unchanged as the only request
     * parameter.
     */
    private String exeId;
    /**
     * Request code for IssueEvaluateActivity; onActivityResult matches on it to reload the screen.
     */
    private final int CODE=1;

    private GetRecordDataTask getRecordDataTask;
    /**
     * Last loaded details. It is null until the first load succeeds, and it is the object the
     * evaluate button passes to IssueEvaluateActivity.
     */
    private ServiceDetailsVo detailsVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail_mine);
        exeId=getIntent().getStringExtra("exeId");
        findView();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("服务详情");
        actionBar.setBackGround(ContextCompat.getColor(baseContext, R.color.actionbar_bg));
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                finish();
            }

            @Override
            public int getDrawable() {
                return R.drawable.back_p;
            }
        });
        layApp = (LinearLineWrapLayout) findViewById(R.id.layApp);
        ll_evaluate_title=(LinearLayout)findViewById(R.id.ll_evaluate_title);
        tv_service_name = (TextView) findViewById(R.id.tv_service_name);
        tv_package = (TextView) findViewById(R.id.tv_package);
        tv_object = (TextView) findViewById(R.id.tv_object);
        tv_personname = (TextView) findViewById(R.id.tv_personname);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_mode = (TextView) findViewById(R.id.tv_mode);
        tv_evaluate = (TextView) findViewById(R.id.tv_evaluate);
        tv_instructions = (TextView) findViewById(R.id.tv_instructions);

        tv_evaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(baseContext,IssueEvaluateActivity.class);
                intent.putExtra("ServiceDetailsVo",detailsVo);
                startActivityForResult(intent,CODE);
            }
        });

        // The load starts only after every view is bound, because onPostExecute writes into those
        // views.
        taskRecordData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads for any resultCode, including a cancelled return, so the card and the button
        // state show whatever IssueEvaluateActivity saved.
        switch (requestCode){
            case CODE:
                taskRecordData();
                break;
            default:
                break;
        }
    }

    //评价里面的评价
    private View createEvaluateView(String content, String name, String time, List<EvalutionItemVo> list){
        // Inflates one evaluation card with no parent, so its size comes from the params set at
        // the end: full width and wrapped height. Empty content shows a fixed placeholder instead.
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_service_service_details, null);
        LinearLineWrapLayout.LayoutParams params = new LinearLineWrapLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tv_content = (TextView) layout.findViewById(R.id.tv_content);
        TextView tv_name = (TextView) layout.findViewById(R.id.tv_name);
        TextView tv_time = (TextView) layout.findViewById(R.id.tv_time);
        LinearLayout ll_star=(LinearLayout)layout.findViewById(R.id.ll_star);
        // This layApp is the card's own rating container and hides the activity field of the same
        // name.
        LinearLineWrapLayout layApp = (LinearLineWrapLayout) layout.findViewById(R.id.layApp);
        tv_content.setText(StringUtil.isEmpty(content) ? "无" : content);
        tv_name.setText(name);
        tv_time.setText(time);
        // An empty list hides the whole rating row. Otherwise one rating row is added per item, in
        // list order; for example, two items give two rows.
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
        // Builds one rating row with the item's content as the label and its level parsed as a
        // float. A level of "100" gives setRating(100f), and a non-numeric level throws
        // NumberFormatException.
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
     * Copies the execution fields into the header. The time goes through DateUtil.formatDateStr
     * with a full date-time pattern and a date-only pattern, and an empty description shows a
     * fixed placeholder.
     */
    private void initServiceData(ServiceRecordVo serviceRecordVo){
        tv_service_name.setText(serviceRecordVo.serviceName);
        tv_package.setText(serviceRecordVo.spPackName);
        tv_object.setText(serviceRecordVo.personName);
        tv_personname.setText(serviceRecordVo.exeUserName);
        tv_address.setText(serviceRecordVo.exeAddr);
        tv_time.setText(DateUtil.formatDateStr(serviceRecordVo.exeDt,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd"));
        tv_mode.setText(serviceRecordVo.exeWayText);
        tv_instructions.setText(StringUtil.isEmpty(serviceRecordVo.exeDesc)?"无":serviceRecordVo.exeDesc);
    }
    /**
     * Shows the loading dialog, which onPostExecute closes, and starts a fresh task on each call.
     * It is called from findView and again after IssueEvaluateActivity returns.
     */
    private void taskRecordData(){
        showLoadingDialog();
        getRecordDataTask=new GetRecordDataTask();
        getRecordDataTask.execute();
    }

    class GetRecordDataTask extends AsyncTask<Object,Void, ResultModel<ServiceDetailsVo>>{

        @Override
        protected ResultModel<ServiceDetailsVo> doInBackground(Object... params) {
            // Runs off the main thread. It sends exeId as the single parameter to
            // getServiceExecInfo of pcn.serviceExecService and parses the reply into
            // ServiceDetailsVo.
            List<Object> mParams=new ArrayList<>();
            mParams.add(exeId);
            return HttpApi2.parserData(
                    ServiceDetailsVo.class,
                    "*.jsonRequest",
                    "pcn.serviceExecService",
                    "getServiceExecInfo",
                    mParams);
        }

        @Override
        protected void onPostExecute(ResultModel<ServiceDetailsVo> result) {
            // The dialog closes first so that every outcome clears it. A null result shows a fixed
            // failure toast, null data defers to result.showToast, and only present data fills the
            // screen.
            closeLoadingDialog();
            if (result != null) {
                if (result.data != null) {
                    detailsVo=result.data;
                    initServiceData(detailsVo.serviceExec);
                    // No evaluation yet: the evaluation section is hidden and the evaluate button
                    // is offered.
                    if(detailsVo.evalutionRecord==null){
                        ll_evaluate_title.setVisibility(View.GONE);
                        tv_evaluate.setVisibility(View.VISIBLE);
                    }else{
                        // When an evaluation exists, the button stays only if appendFlag is 1,
                        // which allows a follow-up evaluation.
                        if(detailsVo.evalutionRecord.isCanEvaluate()){
                            tv_evaluate.setVisibility(View.VISIBLE);
                        }else{
                            tv_evaluate.setVisibility(View.GONE);
                        }
                        ll_evaluate_title.setVisibility(View.VISIBLE);
                        // Cleared before adding, because each reload would otherwise stack another
                        // card under the old one.
                        layApp.removeAllViews();
                        // Only first-round items, those not flagged as appended, become rating
                        // rows.
                        layApp.addView(createEvaluateView(detailsVo.evalutionRecord.content,
                                detailsVo.evalutionRecord.userName,
                                detailsVo.evalutionRecord.addTime,
                                detailsVo.evalutionRecord.giveFirstRecord()));
                    }

                } else {
                    result.showToast(baseContext);
                }
            } else {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }

    }

}
