/*
 * Lets the user submit feedback and lists their earlier feedback below the form. The list loads on
 * create. A question type comes back from QuestionTypeActivity through onActivityResult and is
 * held in questionType until submit. Submit checks the form locally, posts one record in the
 * background, and on success clears the text and reloads the list with a fresh task. Both tasks
 * are cancelled in onDestroy.
 */
package com.dallavan.hcn.pub.activity.my;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.adapter.my.MyFeedbacksAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.my.MyFeedbacksVo;
import com.dallavan.hcn.pub.model.my.QuestionTypeItemsVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 意见反馈：选问题类型（QuestionTypeActivity）、填写内容后提交；下面是我的反馈和回复
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This request code is matched in onActivityResult to recognise the type picker's result.
     */
    private static final int REQUEST_TYPE = 1;

    private TextView tv_question_type;
    private EditText et_content;
    private ListView lv_feedbacks;
    private QuestionTypeItemsVo questionType;
    private GetFeedbacksTask getTask;
    private SubmitTask submitTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        findView();
        getTask = new GetFeedbacksTask();
        getTask.execute();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("意见反馈");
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
        tv_question_type = $(R.id.tv_question_type);
        et_content = $(R.id.et_content);
        lv_feedbacks = $(R.id.lv_feedbacks);
        $(R.id.rl_question_type, this);
        $(R.id.tv_submit, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_question_type:
                startActivityForResult(new Intent(baseContext, QuestionTypeActivity.class), REQUEST_TYPE);
                break;
            case R.id.tv_submit:
                // The type is checked first, then the content after trimming, so text made only of
                // whitespace counts as empty.
                if (questionType == null) {
                    Toast.makeText(baseContext, "请选择问题类型", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    Toast.makeText(baseContext, "请填写反馈内容", Toast.LENGTH_SHORT).show();
                } else {
                    // Any earlier submit task is handed to AsyncTaskUtil.cancelTask before a new
                    // one starts, so submitTask always refers to the latest one.
                    AsyncTaskUtil.cancelTask(submitTask);
                    submitTask = new SubmitTask();
                    submitTask.execute();
                }
                break;
            default:
                break;
        }
    }

    /**
     * QuestionTypeActivity 以结果码 0 返回，所选类型在 "vo" 里
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; any return for this request that carries a "vo" extra
        // replaces the selected type.
        if (requestCode == REQUEST_TYPE && data != null && data.getSerializableExtra("vo") != null) {
            questionType = (QuestionTypeItemsVo) data.getSerializableExtra("vo");
            tv_question_type.setText(questionType.text);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(getTask);
        AsyncTaskUtil.cancelTask(submitTask);
    }

    private class GetFeedbacksTask extends AsyncTask<Void, Void, ResultModel<ArrayList<MyFeedbacksVo>>> {
        @Override
        protected ResultModel<ArrayList<MyFeedbacksVo>> doInBackground(Void... params) {
            // This call sends no parameters.
            return HttpApi.parserArray(MyFeedbacksVo.class, "*.jsonRequest", "cas.feedbackService", "getMyFeedbacks", null);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<MyFeedbacksVo>> result) {
            // statue 1 with a non-null list counts as success, and each success replaces the
            // list's adapter with a new MyFeedbacksAdapter.
            if (result.statue == 1 && result.list != null) {
                lv_feedbacks.setAdapter(new MyFeedbacksAdapter(FeedbackActivity.this, result.list));
            } else {
                result.showToast(baseContext);
            }
        }
    }

    private class SubmitTask extends AsyncTask<Void, Void, ResultModel<NullModel>> {
        private String content;

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
            // The content is read on the UI thread here, so the background step never touches the
            // EditText.
            content = et_content.getText().toString().trim();
        }

        @Override
        protected ResultModel<NullModel> doInBackground(Void... params) {
            List<Object> list = new ArrayList<>();
            HashMap<String, Object> feedback = new HashMap<>();
            // Sent as a one-element parameter list whose map holds the type's key and text plus
            // the trimmed content.
            feedback.put("classify", questionType.key);
            feedback.put("classifyText", questionType.text);
            feedback.put("content", content);
            list.add(feedback);
            return HttpApi.parserData(NullModel.class, "*.jsonRequest", "cas.feedbackService", "addFeedback", list);
        }

        @Override
        protected void onPostExecute(ResultModel<NullModel> result) {
            // The dialog closes before the status is examined, on success and on failure alike.
            closeLoadingDialog();
            if (result.statue == 1) {
                Toast.makeText(baseContext, "提交成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
                // The question type stays selected after success, so another entry can be sent
                // with it.
                et_content.setText("");
                // Reloads the list; getTask now points at this new task, which is the one
                // onDestroy cancels.
                getTask = new GetFeedbacksTask();
                getTask.execute();
            } else {
                result.showToast(baseContext);
            }
        }
    }
}
