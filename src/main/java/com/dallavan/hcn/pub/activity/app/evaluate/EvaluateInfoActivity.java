/*
 * Collects a star rating and text for one visit, or extra text for an existing evaluation, and
 * saves it with a single saveEvaluation call. Which of the two modes applies depends only on
 * whether the "appoint" extra was given; isAppend() is checked again by the title, the layout,
 * validation and the request body. Submission runs on a background task. A flag blocks a second
 * submit while one is running, and on success the screen broadcasts a reload, sets RESULT_OK and
 * closes.
 */
package com.dallavan.hcn.pub.activity.app.evaluate;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.app.appoint.AppointHistoryVo;
import com.dallavan.hcn.pub.model.app.evaluate.EvaluateListVo;
import com.dallavan.hcn.pub.view.CustomRatingBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 就诊评价：为一次已就诊的预约（appoint）打分并写评价；或为已有的评价（vo）追加内容
 */
public class EvaluateInfoActivity extends BaseActivity {
    /** 评价内容最多的字数 */
    private static final int MAX_LENGTH = 200;
    /**
     * Labels for ratings 1 to 5, indexed by rating minus one.
     */
    private static final String[] STATES = {"很差", "较差", "一般", "较好", "很棒"};
    private AppointHistoryVo appoint;
    private EvaluateListVo vo;
    private CustomRatingBar crb_star;
    private TextView tv_evaluate_state, tv_room_to_input;
    private EditText et_feedback;
    /**
     * True from the moment a SubmitTask starts until its result arrives; repeat taps are ignored
     * while it is set.
     */
    private boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_info);
        appoint = (AppointHistoryVo) getIntent().getSerializableExtra("appoint");
        vo = (EvaluateListVo) getIntent().getSerializableExtra("vo");
        findView();
    }

    /**
     * Append mode means no appointment was passed; the code then reads only vo, so vo must be
     * present in that mode.
     */
    private boolean isAppend() {
        return appoint == null;
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle(isAppend() ? "追加评价" : "就诊评价");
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
        TextView tv_hospital = (TextView) findViewById(R.id.tv_hospital);
        TextView tv_doctor = (TextView) findViewById(R.id.tv_doctor);
        crb_star = (CustomRatingBar) findViewById(R.id.crb_star);
        tv_evaluate_state = (TextView) findViewById(R.id.tv_evaluate_state);
        tv_room_to_input = (TextView) findViewById(R.id.tv_room_to_input);
        et_feedback = (EditText) findViewById(R.id.et_feedback);
        // In append mode the star row is hidden and no rating is sent, so only vo's names are
        // shown.
        if (isAppend()) {
            tv_hospital.setText(vo.orgName);
            tv_doctor.setText(vo.doctName);
            // 追加只写内容，不再打分
            findViewById(R.id.ll_star).setVisibility(View.GONE);
        } else {
            tv_hospital.setText(appoint.organizationName);
            tv_doctor.setText(appoint.doctorName + "  " + appoint.deptRegName);
            crb_star.setClickable(true);
            crb_star.setGiveRatingListener(new CustomRatingBar.GiveRatingListener() {
                @Override
                public void rating(float score) {
                    // The listener turns a score into a label, for example a score of 3 gives
                    // STATES[2], "一般".
                    tv_evaluate_state.setText(STATES[(int) score - 1]);
                }
            });
        }
        et_feedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the length as typed, so it can go past the limit, for example "215/200";
                // the limit itself is checked only in submit().
                tv_room_to_input.setText(s.length() + "/" + MAX_LENGTH);
            }
        });
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String content = et_feedback.getText().toString().trim();
        // The checks run in order: a rating in new mode, text in append mode, then the length in
        // both. A new evaluation may have empty text, but an append may not.
        if (!isAppend() && crb_star.getRating() < 1) {
            Toast.makeText(baseContext, "请为本次就诊打分", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isAppend() && TextUtils.isEmpty(content)) {
            Toast.makeText(baseContext, "请输入追加评价的内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // The length is counted after trimming, so spaces at either end do not count toward the
        // limit.
        if (content.length() > MAX_LENGTH) {
            Toast.makeText(baseContext, "评价内容不能超过" + MAX_LENGTH + "字", Toast.LENGTH_SHORT).show();
            return;
        }
        // Checked after validation, so the warning toasts still appear while a submit is in
        // flight.
        if (submitting) {
            return;
        }
        submitting = true;
        new SubmitTask().execute(content);
    }

    private class SubmitTask extends AsyncTask<String, Void, ResultModel<NullModel>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<NullModel> doInBackground(String... params) {
            Map<String, Object> map = new HashMap<>();
            // Append mode refers to the existing evaluation by its id and sends appendFlag "1".
            // New mode refers to the appointment id, sends appendFlag "0", and adds the level and
            // content.
            if (isAppend()) {
                map.put("businessId", vo.businessId);
                map.put("evaluationId", vo.id);
                map.put("appendFlag", "1");
                map.put("appendContent", params[0]);
            } else {
                map.put("businessId", appoint.id);
                map.put("appendFlag", "0");
                // The float rating is cut to an int; since submit() requires at least 1, the level
                // sent is 1 to 5.
                map.put("level", (int) crb_star.getRating());
                map.put("content", params[0]);
            }
            // The request body is a list whose only element is the map.
            List<Object> list = new ArrayList<>();
            list.add(map);
            return HttpApi.parserData(NullModel.class, "*.jsonRequest", "hcn.evaluation", "saveEvaluation", list);
        }

        @Override
        protected void onPostExecute(ResultModel<NullModel> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            // Cleared on every outcome, so the user can try again after a failure.
            submitting = false;
            if (result != null && result.statue == 1) {
                Toast.makeText(baseContext, "评价成功", Toast.LENGTH_SHORT).show();
                // 预约记录各页重取
                sendBroadcast(new Intent("reloadData"));
                setResult(RESULT_OK);
                finish();
            } else if (result != null) {
                result.showToast(baseContext);
            } else {
                Toast.makeText(baseContext, "评价失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
