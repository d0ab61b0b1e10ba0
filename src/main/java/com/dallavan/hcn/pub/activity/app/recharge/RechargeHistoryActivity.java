/*
 * Lists a patient's payment history with pull-to-refresh. initData reads the org id, patient name
 * and mpid from the Key1, Key2 and Key3 extras, binds a RechargeHistoryAdapter to the shared list
 * and fetches once. Each fetch runs a fresh GetDataTask, which sends mpid and the org id to
 * getPayHistory of hcn.inpatientPayTrade and appends any returned rows to list through addData. A
 * refresh empties list and the adapter before it fetches, and loading more is switched off.
 */
package com.dallavan.hcn.pub.activity.app.recharge;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.waterdroplistview.WaterDropListView;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.adapter.recharge.RechargeHistoryAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.app.recharge.RechargePayVo;

import java.util.ArrayList;
import java.util.List;

public class RechargeHistoryActivity extends BaseActivity {

    private WaterDropListView waterDropListView;
    private RechargeHistoryAdapter adapter;
    private List<RechargePayVo> list = new ArrayList<>();
    public int pageNo = 1;
    public int pageSize = 10;
    private GetDataTask getDataTask;
    private String orgid;
    private String patinentName;
    private String mpid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_history);
        findView();
        initData();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("历史缴费");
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
    }

    private void initData() {
        orgid = getIntent().getStringExtra("Key1");
        patinentName = getIntent().getStringExtra("Key2");
        mpid = getIntent().getStringExtra("Key3");
        adapter = new RechargeHistoryAdapter(baseContext,list,patinentName);
        getDataTask = new GetDataTask();
        waterDropListView = (WaterDropListView)findViewById(R.id.waterDropListView);
        waterDropListView.setAdapter(adapter);
        // Only pull-to-refresh is active, and onLoadMore is left empty because load-more is
        // switched off here.
        waterDropListView.setPullLoadEnable(false);
        waterDropListView.setWaterDropListViewListener(new WaterDropListView.IWaterDropListViewListener() {
            @Override
            public void onRefresh() {
                // Clearing before the fetch keeps rows from doubling, since addData appends: with
                // 3 rows loaded, a refresh goes to 0 and then back to 3 instead of 6. The adapter
                // is refreshed with the empty list so the old rows disappear while the request
                // runs.
                pageNo = 1;
                list.clear();
                adapter.refresh(list);
                getDataFromServer();
            }

            @Override
            public void onLoadMore() {
            }
        });
        getDataFromServer();
    }
    private void getDataFromServer(){
        // A new task is built on each call because an AsyncTask instance can execute only once, so
        // reusing the one made in initData would throw on the second fetch.
        getDataTask = new GetDataTask();
        getDataTask.execute();
    }
    //第一个参数是执行了asynctask传入的参数，也即是doInBackground接受的参数
    //第二个参数是onProgressUpdate接受的参数
    //第三个参数是doInBackground执行完后，onPostExecute接受的参数，有doInBackground的返回值决定
    class GetDataTask extends AsyncTask<Void, Void, ResultModel<List<RechargePayVo>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            actionBar.startTitleRefresh();
        }


        @Override
        protected ResultModel<List<RechargePayVo>> doInBackground(Void... params) {
            List<Object> listRequest = new ArrayList<>();

            listRequest.add(mpid);
            listRequest.add(orgid);
            return HttpApi.parserArray(RechargePayVo.class, "*.jsonRequest", "hcn.inpatientPayTrade", "getPayHistory", listRequest);
        }

        @Override
        protected void onPostExecute(ResultModel<List<RechargePayVo>> result) {
            super.onPostExecute(result);
            actionBar.endTitleRefresh();
            if (result.statue == 1) {
                if (result.list != null && result.list.size() > 0) {
                    addData(result.list);
                }
            }
            // Both indicators are stopped whatever the status, so a failed or empty response still
            // ends the pull-to-refresh animation.
            waterDropListView.stopLoadMore();
            waterDropListView.stopRefresh();
        }
    }

    private void addData(List<RechargePayVo> newList) {
        list.addAll(newList);
        adapter.refresh(list);
    }
}
