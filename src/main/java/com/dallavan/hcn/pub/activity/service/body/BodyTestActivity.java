/*
 * Runs a questionnaire one question at a time and submits the chosen options for scoring.
 * GetDataTask fetches the question set in the background, and filter keeps those matching the
 * intent's sex. showResult then draws the question at index with its options, buttons and progress
 * bar. Tapping an option stores an AnswerVo in answerMap, keyed by question id, and moves on; the
 * touch listener decides whether a press counts as a selection. On submit, caculateResult builds
 * the request, SubmitDataTask sends it, and dealResut hands the scores to BodyTestResultActivity
 * before closing this screen.
 */
package com.dallavan.hcn.pub.activity.service.body;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.cyclopedia.AnswerVo;
import com.dallavan.hcn.pub.model.cyclopedia.BodyTestResultVo;
import com.dallavan.hcn.pub.model.cyclopedia.QuestionSetVo;
import com.dallavan.hcn.pub.model.cyclopedia.QuestionVo;
import com.dallavan.hcn.pub.model.cyclopedia.ScoreVo;
import com.dallavan.hcn.pub.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 中医体质
 */
public class BodyTestActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_bg, iv_move, iv_progress;
    /**
     * Option image chosen by the last completed touch. Pressing another option resets this one to
     * the unchecked look. It is cleared on moving to the next question, because those views are
     * removed.
     */
    private View lastView;
    private TextView tv_current, tv_all, tv_question_name, tv_leftnum;
    private LinearLayout ll_question, ll_content;
    private Button btn_pre, btn_next, btn_submit;
    private List<QuestionVo> questionList = new ArrayList<QuestionVo>();
    /**
     * Position in questionList of the question on screen, changed by the buttons and by option
     * taps.
     */
    public int index = 0;
    /**
     * Maps question id to its answer. A key may hold null after a selection is cancelled, so
     * checks use get(...) != null rather than containsKey.
     */
    public HashMap<Integer, AnswerVo> answerMap = new HashMap<Integer, AnswerVo>();
    /**
     * Counts ACTION_MOVE events per option image during one press; a count past seven cancels that
     * option's selection.
     */
    public HashMap<View, Integer> moveMap = new HashMap<View, Integer>();
    private SubmitDataTask submitTask;
    private GetDataTask task;
    //进度条总格数（题数+1）
    private int totalNum;
    /**
     * Sex passed in the intent, default 0; filter keeps questions with this value or with 0.
     */
    private int sex = 0;
    private int[] locationBg = new int[2];
    /**
     * Full width in pixels of the progress track; refreshProgress scales it by the fraction
     * reached.
     */
    private int progressBgW;
    /**
     * Width of the moving marker, halved to centre it on the end of the filled bar.
     */
    private int progressMW;
    /**
     * Left offset of the marker in pixels, equal to 40dp.
     */
    private int leftMarginM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body_test);
        findView();
        // initData runs after findView so that ll_content and the button listeners exist before
        // the task calls filter.
        initData();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("中医体质辨识");
        actionBar.setBackAction(new BsoftActionBar.Action() {

            @Override
            public void performAction(View view) {
                exit();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        tv_current = (TextView) findViewById(R.id.tv_current_num);
        tv_all = (TextView) findViewById(R.id.tv_all_num);
        tv_question_name = (TextView) findViewById(R.id.tv_question_name);
        tv_leftnum = (TextView) findViewById(R.id.tv_leftnum);
        ll_question = (LinearLayout) findViewById(R.id.ll_question);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        btn_pre = (Button) findViewById(R.id.btn_pre);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        iv_move = (ImageView) findViewById(R.id.iv_move);
        iv_progress = (ImageView) findViewById(R.id.iv_progress);
        btn_pre.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        iv_progress.getLocationInWindow(locationBg);

        // Unspecified specs measure the images at their natural size, before any layout has
        // happened.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        iv_bg.measure(w, h);
        progressBgW = iv_bg.getMeasuredWidth();
        iv_move.measure(w, h);
        progressMW = iv_move.getMeasuredWidth();
        // The measured track width is replaced by the screen width less 50dp on each side;
        // refreshProgress uses this value.
        progressBgW = getResources().getDisplayMetrics().widthPixels - Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics())) * 2;
        leftMarginM = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics()));
        // Reads the marker width again after the first layout pass, then removes itself so it runs
        // only once.
        iv_move.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                iv_move.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                progressMW = iv_move.getMeasuredWidth();

            }
        });

    }

    /**
     * Sets the filled bar to num/totalNum of the track and centres the marker on its end. With a
     * 980px track, 10 questions (totalNum 11) and num 2, the bar is (int)(980/11f*2) = 178px. The
     * marker's left margin is then the 40dp offset + 178 - half the marker width.
     */
    private void refreshProgress(int num) {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_progress.getLayoutParams();
        params.width = (int) (progressBgW / (float) totalNum * num);

        iv_progress.setLayoutParams(params);

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) iv_move.getLayoutParams();

        params1.leftMargin = leftMarginM + params.width - progressMW / 2;
        iv_move.setLayoutParams(params1);

    }

    private void initData() {
        ll_content.setVisibility(View.GONE);
        // sex must be set before the task finishes, since filter compares each question against
        // it.
        sex = getIntent().getIntExtra("sex", 0);
        task = new GetDataTask();
        task.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pre:
                // btn_pre is hidden while index is 0, so this cannot be tapped from the first
                // question.
                index -= 1;
                showResult(index);
                break;
            case R.id.btn_next:
                // Moving on requires a non-null answer for the current question; a selection
                // cancelled by dragging stores null and blocks this.
                if (answerMap.get(questionList.get(index).questionId) != null) {
                    index += 1;
                    showResult(index);
                } else {
                    Toast.makeText(baseContext, "请先选择答案", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_submit:
                if (answerMap.get(questionList.get(index).questionId) != null) {
                    // Submit stays disabled unless the request fails, so repeated taps cannot
                    // start a second task.
                    btn_submit.setClickable(false);
                    submitTask = new SubmitDataTask();
                    submitTask.execute(caculateResult());
                } else {
                    Toast.makeText(baseContext, "请先选择答案", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Builds {"num": {questionId: optionId, ...}, "doctorRecordFlag": "0"} from answerMap, with
     * one entry per question in questionList.
     */
    private Object caculateResult() {
        JSONObject jsonData = new JSONObject();
        JSONObject numData = new JSONObject();
        JSONObject result = new JSONObject();
        Map<String, Integer> map = new HashMap<String, Integer>();
        try {
            for (int i = 0; i < questionList.size(); i++) {
                int qestionId = questionList.get(i).questionId;
                int optionId = answerMap.get(qestionId).optionId;
                // Compares fileId against each value from 2 to 10 (2 + 9 is exclusive), so an
                // answer with any other fileId adds to no total.
                for (int j = 2; j < 2 + 9; j++) {
                    if (answerMap.get(qestionId).fileId == j) {
                        if (map.get(String.valueOf(j)) != null)
                            //分数累加
                            map.put(String.valueOf(j), map.get(String.valueOf(j)) + answerMap.get(qestionId).score);
                        else
                            map.put(String.valueOf(j), answerMap.get(qestionId).score);
                    }
                }
                // For question 5 answered with option 3, this adds "5": 3 to num.
                numData.put(String.valueOf(qestionId), optionId);
            }
            result.put("num", numData);
            result.put("doctorRecordFlag", "0");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        LogUtil.i("jsonData:" + result.toJSONString());
        return result;
    }

    /**
     * 根据性别过滤合适的问题
     *
     * @param list
     */
    public void filter(List<QuestionVo> list) {
        // Clears the list first, so a repeated load does not duplicate questions.
        questionList.clear();
        for (int i = 0; i < list.size(); i++) {
            QuestionVo vo = list.get(i);
            // A question is kept when its sex equals the requested one or is 0.
            if (vo.sex == sex)
                this.questionList.add(vo);
            else if (vo.sex == 0)
                this.questionList.add(vo);
        }
        // If no question is kept, the content stays hidden and nothing is drawn.
        if (questionList != null && questionList.size() > 0) {
            ll_content.setVisibility(View.VISIBLE);
            //默认显示第一题
            totalNum = questionList.size() + 1;
            showResult(index);
        }
    }

    /**
     * Rebuilds the whole question area for the given index: counters, progress, remaining text,
     * button visibility and one row per option. It runs again after every change, so the option
     * rows and their listeners are recreated from answerMap each time.
     */
    public void showResult(final int index) {
        ll_question.removeAllViews();
        tv_current.setText("第" + String.valueOf(index + 1) + "题/");
        tv_all.setText("共" + questionList.size() + "题");
        // 更新进度条
        refreshProgress(index + 2);
        // Everything counts as answered when answerMap holds one key per question, e.g. 10
        // questions give totalNum 11 and need 10 keys. Otherwise the remaining count is size minus
        // keys, so 3 answered out of 10 shows 7.
        if (answerMap.size() + 1 == totalNum) {
            tv_leftnum.setText("答题完成，提交查看答案吧！");
        } else {
            tv_leftnum.setText("剩余" + String.valueOf(questionList.size() - answerMap.size()) + "题，加油！");
        }
        // The first question hides back and submit, middle questions show back and next, and the
        // last hides next and shows submit.
        if (index == 0) {
            btn_pre.setVisibility(View.GONE);
            btn_next.setVisibility(View.VISIBLE);
            btn_submit.setVisibility(View.GONE);
        } else if (index > 0 && index < questionList.size() - 1) {
            btn_pre.setVisibility(View.VISIBLE);
            btn_next.setVisibility(View.VISIBLE);
            btn_submit.setVisibility(View.GONE);
        } else if (index == questionList.size() - 1) {
            btn_next.setVisibility(View.GONE);
            btn_submit.setVisibility(View.VISIBLE);
        }
        final QuestionVo questionVo = questionList.get(this.index);
        tv_question_name.setText("\t(" + String.valueOf(index + 1) + ")\t" + questionVo.question);
        List<QuestionVo.OptionVo> options = questionVo.options;
        for (int i = 0; i < options.size(); i++) {
            final QuestionVo.OptionVo optionVo = options.get(i);
            View view = LayoutInflater.from(baseContext).inflate(R.layout.layout_body_test_question_item, null);
            final ImageView iv_qustion = (ImageView) view.findViewById(R.id.cb_question);
            final TextView tv_question_content = (TextView) view.findViewById(R.id.tv_question_content);
            // Only the option matching the stored answer is drawn with btn_checked_n and black
            // text; the others get btn_checked_p and gray.
            if (answerMap.get(questionVo.questionId) != null && answerMap.get(questionVo.questionId).optionId == optionVo.optionId) {
                iv_qustion.setBackgroundResource(R.drawable.btn_checked_n);
                tv_question_content.setTextColor(getResources().getColor(R.color.black));
            } else {
                iv_qustion.setBackgroundResource(R.drawable.btn_checked_p);
                tv_question_content.setTextColor(getResources().getColor(R.color.gray));
            }
            tv_question_content.setText(optionVo.option);
            // Resets this option's move count each time the view is built.
            moveMap.put(iv_qustion, 0);
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Pressing a different option from the last one resets the earlier
                            // image and its tag, so only one option looks selected.
                            if (lastView != null && !lastView.equals(v)) {
                                lastView.setBackgroundResource(R.drawable.btn_checked_p);
                                lastView.setTag(false);
                                iv_qustion.setBackgroundResource(R.drawable.btn_checked_n);
                                tv_question_content.setTextColor(getResources().getColor(R.color.black));
                                iv_qustion.setTag(true);
                            } else {
                                iv_qustion.setBackgroundResource(R.drawable.btn_checked_n);
                                tv_question_content.setTextColor(getResources().getColor(R.color.black_text));
                                iv_qustion.setTag(true);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // The eighth move event during one press cancels the selection. The
                            // option is unchecked, its tag set false and the question's answer
                            // replaced by null, so the click that follows stores nothing.
                            int current = moveMap.get(iv_qustion) + 1;
                            moveMap.put(iv_qustion, current);
                            if (moveMap.get(iv_qustion) > 7) {
                                moveMap.put(iv_qustion, 0);
                                iv_qustion.setBackgroundResource(R.drawable.btn_checked_p);
                                tv_question_content.setTextColor(getResources().getColor(R.color.gray_text));
                                iv_qustion.setTag(false);
                                answerMap.put(questionVo.questionId, null);
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            // Remembers this option and clears its count for the next press.
                            lastView = iv_qustion;
                            moveMap.put(iv_qustion, 0);
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the click listener below
                    // still runs after ACTION_UP.
                    return false;
                }
            });
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tag was set on ACTION_DOWN before this click arrives; true means the
                    // press was not cancelled by moving.
                    if ((Boolean) ((ImageView) v.findViewById(R.id.cb_question)).getTag()) {
                        AnswerVo vo = new AnswerVo();
                        vo.fileId = questionVo.fileId;
                        vo.qustionId = questionVo.questionId;
                        vo.optionId = optionVo.optionId;
                        vo.score = optionVo.score;
                        answerMap.put(vo.qustionId, vo);
                        // Before the last question, the answer advances index and redraws, and
                        // lastView is cleared because the old views are gone. On the last question
                        // it only redraws, to show the choice and update the remaining text.
                        if (index < questionList.size() - 1) {
                            BodyTestActivity.this.index += 1;
                            showResult(BodyTestActivity.this.index);
                            lastView = null;
                        } else {
                            showResult(BodyTestActivity.this.index);
                        }
                    } else {
                        answerMap.put(questionVo.questionId, null);
                    }

                }
            });

            ll_question.addView(view);
        }
    }

    /**
     * Copies each ScoreVo into a BodyTestResultVo: fileId as a string in physiqueType, score in
     * exchangeCore and state in identifyResult. It then opens BodyTestResultActivity with type 2
     * and the list, and closes this screen.
     */
    public void dealResut(List<ScoreVo> list) {
        List<BodyTestResultVo> jsonList = new ArrayList<BodyTestResultVo>();
        for (int i = 0; i < list.size(); i++) {
            BodyTestResultVo vo = new BodyTestResultVo();
            vo.physiqueType = String.valueOf(list.get(i).fileId);
            vo.exchangeCore = list.get(i).score;
            vo.identifyResult = list.get(i).state;
            jsonList.add(vo);
        }
        Intent intent = new Intent(baseContext, BodyTestResultActivity.class);
        intent.putExtra("type", 2);
        // The list travels as Serializable, so its elements must be serializable to be written
        // into the intent.
        intent.putExtra("list", (Serializable) jsonList);
        startActivity(intent);
        back();
    }

    /**
     * Loads the questionnaire with no parameters behind a loading dialog; a status other than 1,
     * or a missing question set, only shows a toast.
     */
    class GetDataTask extends AsyncTask<Void, Void, ResultModel<QuestionSetVo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<QuestionSetVo> doInBackground(Void... params) {
            return HttpApi.parserData(QuestionSetVo.class, "*.jsonRequest", "hcn.physiqueService", "getTcmQuestions",
                    null);
        }

        @Override
        protected void onPostExecute(ResultModel<QuestionSetVo> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            if (result.statue == 1) {
                if (result.data != null) {
                    if (result.data.questions != null)
                        filter(result.data.questions);
                    else
                        Toast.makeText(baseContext, "暂无测试内容", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(baseContext, "暂无测试内容", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(baseContext, "暂无测试内容", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Sends the object built by caculateResult as the single element of the request parameters.
     */
    class SubmitDataTask extends AsyncTask<Object, Void, ResultModel<List<ScoreVo>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<List<ScoreVo>> doInBackground(Object... params) {
            List<Object> data = new ArrayList<Object>();
            data.add(params[0]);
            return HttpApi.parserArray(ScoreVo.class, "*.jsonRequest", "hcn.physiqueService", "getTcmResults",
                    data);
        }

        @Override
        protected void onPostExecute(ResultModel<List<ScoreVo>> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            // On status 1 with a null list nothing further happens and submit stays disabled; on
            // any other status submit is re-enabled and the server message is shown.
            if (result.statue == 1) {
                if (result.list != null) {
                    dealResut(result.list);
                }
            } else {
                BodyTestActivity.this.btn_submit.setClickable(true);
                Toast.makeText(baseContext, result.message, Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The back key goes through the same confirmation as the action bar back button; false is
        // returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        }
        return false;
    }

    private void exit() {
        // Confirmation is asked when answerMap has any key, even one holding null after a
        // cancelled choice; with no keys the screen closes at once.
        if (answerMap != null && answerMap.size() > 0) {
            // The first button only dismisses the dialog and stays on the screen; the second
            // dismisses it and closes the screen.
            showDialog("提示", "数据未提交是否退出", "继续", "退出", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    back();
                }
            });
        } else {
            back();
        }
    }
}
