/*
 * Shows the user's payment records in a list. onCreate builds the list with an empty adapter and
 * then starts one GetDataTask, so the adapter exists before the task can deliver rows. The task
 * calls hcn.payTrade queryPayTradeList with no parameter list and, on success, passes the returned
 * list to the adapter. The list's empty view shows whenever the adapter has no rows, and onDestroy
 * cancels the task.
 */
package com.dallavan.hcn.pub.activity.my;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.adapter.TransactionRecordAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.my.TransactionRecordVo;

import java.util.ArrayList;

/**
 * 交易记录：本人已完成的支付，最近的在前
 */
public class TransactionRecordActivity extends BaseActivity {
    private TransactionRecordAdapter adapter;
    private GetDataTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_record);
        // findView must run before the task starts, because onPostExecute writes into adapter.
        findView();
        task = new GetDataTask();
        task.execute();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("交易记录");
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
        // The adapter starts with an empty list, so the empty view is shown until a successful
        // result arrives.
        adapter = new TransactionRecordAdapter(this, new ArrayList<TransactionRecordVo>());
        ListView lv_transaction = $(R.id.lv_transaction);
        lv_transaction.setEmptyView($(R.id.tv_empty));
        lv_transaction.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(task);
    }

    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<TransactionRecordVo>>> {
        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        @Override
        protected ResultModel<ArrayList<TransactionRecordVo>> doInBackground(Void... params) {
            return HttpApi.parserArray(TransactionRecordVo.class, "*.jsonRequest", "hcn.payTrade", "queryPayTradeList", null);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<TransactionRecordVo>> result) {
            closeLoadingDialog();
            // A success with a null list is handled like a failure: the result's message is shown
            // and the list keeps whatever rows it had.
            if (result.statue == 1 && result.list != null) {
                adapter.refresh(result.list);
            } else {
                result.showToast(baseContext);
            }
        }
    }
}
