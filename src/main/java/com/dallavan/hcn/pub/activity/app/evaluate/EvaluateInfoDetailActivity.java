/*
 * Shows one saved evaluation for a visit. The hospital and doctor names come straight from the
 * passed-in list item. The date, stars, text and appended text are fetched again by the
 * evaluation's id through getEvaluation and filled in when the reply arrives.
 */
package com.dallavan.hcn.pub.activity.app.evaluate;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.app.evaluate.EvaluateListVo;
import com.dallavan.hcn.pub.view.CustomRatingBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 就诊评价详情：一次就诊的评分、评价和追加的评价
 */
public class EvaluateInfoDetailActivity extends BaseActivity {
    private EvaluateListVo vo;
    private TextView tv_hospital, tv_doctor, tv_date, tv_content, tv_append;
    private CustomRatingBar crb_star;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_detail);
        // Required: findView and the task both read vo without checking for null.
        vo = (EvaluateListVo) getIntent().getSerializableExtra("vo");
        findView();
        // Started after findView so the views that setView fills already exist when the reply
        // comes back.
        new GetDataTask().execute();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("评价详情");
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
        tv_hospital = (TextView) findViewById(R.id.tv_hospital);
        tv_doctor = (TextView) findViewById(R.id.tv_doctor);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_append = (TextView) findViewById(R.id.tv_append);
        crb_star = (CustomRatingBar) findViewById(R.id.crb_star);
        // Filled at once from the list item; the fetched evaluation does not update these two
        // fields.
        tv_hospital.setText(vo.orgName);
        tv_doctor.setText(vo.doctName);
    }

    /**
     * Fills only the parts that come from the server copy, on the main thread from onPostExecute.
     */
    private void setView(EvaluateListVo evaluation) {
        tv_date.setText(evaluation.evaluationDt);
        crb_star.setRating(evaluation.level);
        // An empty evaluation text shows a placeholder instead of a blank line.
        tv_content.setText(TextUtils.isEmpty(evaluation.content) ? "用户未填写评价内容" : evaluation.content);
        // The appended-text line is shown only when appendContent is non-empty and is hidden
        // otherwise, so a screen that is reused does not keep stale text.
        if (!TextUtils.isEmpty(evaluation.appendContent)) {
            tv_append.setVisibility(View.VISIBLE);
            tv_append.setText("追加评价（" + evaluation.appendDt + "）：" + evaluation.appendContent);
        } else {
            tv_append.setVisibility(View.GONE);
        }
    }

    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<EvaluateListVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<EvaluateListVo> doInBackground(Void... params) {
            List<Object> list = new ArrayList<>();
            // The only parameter is the evaluation id from the passed-in item.
            list.add(vo.id);
            return HttpApi.parserData(EvaluateListVo.class, "*.jsonRequest", "hcn.evaluation", "getEvaluation", list);
        }

        @Override
        protected void onPostExecute(ResultModel<EvaluateListVo> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            // A success with a null payload falls through to the server's message rather than
            // leaving the fields empty without a word.
            if (result != null && result.statue == 1 && result.data != null) {
                setView(result.data);
            } else if (result != null) {
                result.showToast(baseContext);
            } else {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
