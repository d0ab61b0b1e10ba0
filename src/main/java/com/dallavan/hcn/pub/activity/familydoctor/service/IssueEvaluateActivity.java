/*
 * Collects a star-rated evaluation of the service execution received in the intent and submits it.
 * onCreate reads the ServiceDetailsVo, binds views and listeners, then requests the evaluation
 * template. When the template arrives, one rating row per template item is added to layApp,
 * choosing first-evaluation or append items and enabling the text box according to the template
 * flags. Submitting reads every row's rating and tagged item plus the typed text and sends them in
 * one request. On success it posts MyServiceAppraiseEvent, returns RESULT_OK and finishes.
 */
package com.dallavan.hcn.pub.activity.familydoctor.service;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.LinearLineWrapLayout;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.view.CustomRatingBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

//服务评价
public class IssueEvaluateActivity extends BaseActivity {
    private EditText et_feedback;
    private TextView tv_room_to_input;
    private TextView tv_submit;
    /**
     * Holds one row per template item; the submit task reads ratings and template items back from
     * these children.
     */
    private LinearLineWrapLayout layApp;

    private SubmitEvalutionTask submitEvalutionTask;
    private GetEvalutionFormworkTask getEvalutionFormworkTask;

    /**
     * Service execution passed in by the caller; its evalutionRecord decides between a first
     * evaluation and an append.
     */
    private ServiceDetailsVo serviceDetailsVo;
    /**
     * Set only when the template request returns data; submission is ignored until then.
     */
    private EvaluateFormworkVo evaluateFormworkVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_evaluate);
        serviceDetailsVo = (ServiceDetailsVo) getIntent().getSerializableExtra("ServiceDetailsVo");
        findView();
        initListener();
        // Listeners are attached before the template loads, but submit does nothing until
        // evaluateFormworkVo is set.
        taskEvalutionFormwork();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("服务评价");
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
        et_feedback = (EditText) findViewById(R.id.et_feedback);
        tv_room_to_input = (TextView) findViewById(R.id.tv_room_to_input);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        layApp = (LinearLineWrapLayout) findViewById(R.id.layApp);
    }

    private void initListener() {
        et_feedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 200, for example "37/200" after 37 characters.
                tv_room_to_input.setText(s.length() + "/200");
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                taskEvalutionSubmit();
            }
        });
    }


    /**
     * Builds one rating row for a template item. The star bar's listener updates a label, and the
     * item is kept as the row's tag for submission.
     */
    private View createEvalutionView(final EvaluateFormworkItemVo evaluateItemVo) {

        // Inflated without a parent, so the layout params are set explicitly further down.
        final LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.item_service_evaluate, null);
        LinearLineWrapLayout.LayoutParams layoutParams = new LinearLineWrapLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tv_evaluate_name = (TextView) view.findViewById(R.id.tv_evaluate_name);
        CustomRatingBar crb_star = (CustomRatingBar) view.findViewById(R.id.crb_star);
        final TextView tv_evaluate_state = (TextView) view.findViewById(R.id.tv_evaluate_state);
        crb_star.setClickable(true);
        crb_star.setGiveRatingListener(new CustomRatingBar.GiveRatingListener() {
            @Override
            public void rating(float mScore) {
                tv_evaluate_state.setVisibility(View.VISIBLE);
                // The score is truncated to a whole star, so 3.5 becomes 3. Values outside 1 to 5
                // make the label visible but leave its text unchanged.
                int intValue = (int) mScore;
                if (intValue == 1) {
                    tv_evaluate_state.setText("很差");
                } else if (intValue == 2) {
                    tv_evaluate_state.setText("较差");
                } else if (intValue == 3) {
                    tv_evaluate_state.setText("一般");
                } else if (intValue == 4) {
                    tv_evaluate_state.setText("较好");
                } else if (intValue == 5) {
                    tv_evaluate_state.setText("很棒");
                }
            }
        });

        tv_evaluate_name.setText(evaluateItemVo.content);
        view.setLayoutParams(layoutParams);
        view.setTag(evaluateItemVo);
        view.setPadding(0, 5, 0, 5);
        return view;
    }


    private void taskEvalutionFormwork() {
        showLoadingDialog();
        getEvalutionFormworkTask = new GetEvalutionFormworkTask();
        getEvalutionFormworkTask.execute();
    }

    /**
     * Taps made before the template has loaded are ignored.
     */
    private void taskEvalutionSubmit() {
        if (evaluateFormworkVo == null) {
            return;
        }
        showLoadingDialog();
        submitEvalutionTask = new SubmitEvalutionTask();
        submitEvalutionTask.execute();
    }

    /**
     * Sends the main evaluation record and one entry per rated row in a single call.
     */
    class SubmitEvalutionTask extends AsyncTask<Object, Void, ResultModel<ServiceDetailsVo>> {
        @Override
        protected ResultModel<ServiceDetailsVo> doInBackground(Object... params) {
            List<Object> objects = new ArrayList<>();

            List<Map<String, String>> itemMapList = new ArrayList<>();


            Map<String, String> mainMap = new HashMap<>();
            // exeId is sent both as exeId and, further down, as businessId.
            mainMap.put("exeId", serviceDetailsVo.serviceExec.exeId);
            mainMap.put("defineId", evaluateFormworkVo.id);
            mainMap.put("productCode", "hcn.patient_android");

            // Without an existing record this is a first evaluation, carrying content with
            // appendFlag "0". Otherwise it is an append, carrying appendContent with appendFlag
            // "1".
            if (serviceDetailsVo.evalutionRecord == null) {
                mainMap.put("content", et_feedback.getText().toString().trim());
                mainMap.put("appendFlag", "0");
            } else {
                mainMap.put("appendFlag", "1");
                mainMap.put("appendContent", et_feedback.getText().toString().trim());
            }

            mainMap.put("businessId", serviceDetailsVo.serviceExec.exeId);
            mainMap.put("businessName", serviceDetailsVo.serviceExec.serviceName);
            mainMap.put("objectId", serviceDetailsVo.serviceExec.exeUserId);
            mainMap.put("objectName", serviceDetailsVo.serviceExec.exeUserName);
            mainMap.put("objectType", "031");
            mainMap.put("userName", AppApplication.userInfoVo.personName);

            // Each row carries its template item as its tag, so nothing else may be added to
            // layApp.
            for (int i = 0; i < layApp.getChildCount(); i++) {
                LinearLayout lay = (LinearLayout) layApp.getChildAt(i);
                CustomRatingBar crb_star = (CustomRatingBar) lay.findViewById(R.id.crb_star);
                float score = crb_star.getRating();
                Map<String, String> itemMap = new ArrayMap<>();
                EvaluateFormworkItemVo itemVo = (EvaluateFormworkItemVo) lay.getTag();
                itemMap.put("itemId", itemVo.itemId);
                // The float rating is sent as text, so 4.0f becomes "4.0".
                itemMap.put("level", crb_star.getRating() + "");
                itemMap.put("content", itemVo.content);
                itemMapList.add(itemMap);
            }

            // The remote call receives two positional arguments: the main map, then the item list.
            objects.add(mainMap);
            objects.add(itemMapList);
            return HttpApi2.parserData(ServiceDetailsVo.class, "*.jsonRequest", "pcn.serviceExecService", "saveEvalitionRecord", objects);
        }

        @Override
        protected void onPostExecute(ResultModel<ServiceDetailsVo> result) {
            closeLoadingDialog();
            // Any non-null result counts as success: MyServiceAppraiseEvent subscribers are
            // notified, RESULT_OK is returned with the launching intent and the screen closes.
            if (result != null) {
                EventBus.getDefault().post(new MyServiceAppraiseEvent());
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            } else {
                Toast.makeText(IssueEvaluateActivity.this, "评价提交失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the evaluation template for the service and renders its rows.
     */
    class GetEvalutionFormworkTask extends AsyncTask<Object, Void, ResultModel<EvaluateFormworkVo>> {

        @Override
        protected ResultModel<EvaluateFormworkVo> doInBackground(Object... objects) {
            List<Object> parms = new ArrayList<>();
            // The template is looked up by the service id of the execution.
            parms.add(serviceDetailsVo.serviceExec.serviceId);
            return HttpApi2.parserData(EvaluateFormworkVo.class, "*.jsonRequest", "pcn.serviceExecService", "getEvalutionDefineInfo", parms);
        }

        @Override
        protected void onPostExecute(ResultModel<EvaluateFormworkVo> result) {
            closeLoadingDialog();
            if (result != null) {
                if (result.data != null) {
                    evaluateFormworkVo = result.data;
                    // An existing record combined with a template that allows a second evaluation
                    // shows the append items, and appendInputFlag controls the text box. Every
                    // other case shows the first-evaluation items with contentFlag controlling the
                    // text box; this includes an existing record whose template forbids a second
                    // evaluation.
                    if (serviceDetailsVo.evalutionRecord != null && evaluateFormworkVo.isSecondEvaluation()) {
                        if (!evaluateFormworkVo.isSeconfInput()) {
                            et_feedback.setEnabled(false);
                        }
                        for (EvaluateFormworkItemVo evaluateItemVo : evaluateFormworkVo.addevaluationItems) {
                            layApp.addView(createEvalutionView(evaluateItemVo));
                        }
                    } else {
                        if (!evaluateFormworkVo.isFirstInput()) {
                            et_feedback.setEnabled(false);
                        }
                        for (EvaluateFormworkItemVo evaluateItemVo : evaluateFormworkVo.evaluationItems) {
                            layApp.addView(createEvalutionView(evaluateItemVo));
                        }
                    }
                } else {
                    // A response without data shows the result's own message and leaves the
                    // template unset, so submit stays inactive.
                    result.showToast(baseContext);
                }
            } else {
                // A null result is treated as a failed template request.
                Toast.makeText(IssueEvaluateActivity.this, "评价模板加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
