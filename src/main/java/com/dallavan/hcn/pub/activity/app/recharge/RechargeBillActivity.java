/*
 * Shows the prepayment history of one inpatient. initData reads the InPatientVo passed as the "vo"
 * extra, fills the name and paid amount from it at once, binds an adapter over an empty list, and
 * then starts GetDataTask. The task sends that record's orgId and inpatientSerialNo to
 * getPrepayHistory of hcn.inpatientPayTrade. On success it replaces vo with the returned record
 * and hands that record's records to the adapter. onDestroy cancels the task through
 * AsyncTaskUtil.
 */
package com.dallavan.hcn.pub.activity.app.recharge;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.adapter.recharge.RechargeBillAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.app.recharge.InPatientVo;

import java.util.ArrayList;
import java.util.List;

public class RechargeBillActivity extends BaseActivity {

    private ListView listView;
    public List<InPatientVo.Records> list = new ArrayList<>();
    private RechargeBillAdapter adapter;
    private GetDataTask getDataTask;
    public InPatientVo vo;
    private TextView tv_name;
    private TextView tv_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_bill);
        findView();
        initData();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("住院预缴清单");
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
        listView = (ListView)findViewById(R.id.listView);
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_money = (TextView)findViewById(R.id.tv_money);
    }
    private void initData() {
        adapter = new RechargeBillAdapter(baseContext,list);
        // The "vo" extra is required: without it the next line dereferences null and the screen
        // crashes during onCreate.
        vo = (InPatientVo)getIntent().getSerializableExtra("vo");
        tv_name.setText(vo.patientName);
        tv_money.setText(vo.payedAmount);
        listView.setAdapter(adapter);
        // The task is started only after vo is assigned, because doInBackground reads its orgId
        // and inpatientSerialNo.
        getDataTask = new GetDataTask();
        getDataTask.execute();
    }

    class GetDataTask extends AsyncTask<Void,Void, ResultModel<InPatientVo>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            actionBar.startTitleRefresh();
        }

        @Override
        protected void onPostExecute(ResultModel<InPatientVo> result) {
            super.onPostExecute(result);
            actionBar.endTitleRefresh();
            // A statue of 1 marks success, and any other value shows the server's message instead.
            // A success with no data, or with a null or empty records list, shows the same no-data
            // toast and leaves the list empty.
            if (result.statue == 1){
                if (result.data != null){
                    vo = result.data;
                    if (vo.records != null && vo.records.size() > 0) {
                        adapter.refresh(vo.records);
                    }else {
                        Toast.makeText(baseContext,"暂无数据",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(baseContext,"暂无数据",Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(baseContext,result.message,Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected ResultModel<InPatientVo> doInBackground(Void... voids) {
            List<Object> params = new ArrayList<>();
            // The parameters go in this order, orgId first and then inpatientSerialNo, as the
            // positional list for getPrepayHistory.
            params.add(vo.orgId);
            params.add(vo.inpatientSerialNo);
            return HttpApi.parserData(InPatientVo.class,"*.jsonRequest","hcn.inpatientPayTrade","getPrepayHistory",params);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(getDataTask);
    }
}
