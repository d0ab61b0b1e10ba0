/*
 * Shows the signed-in user's service records as a list and reloads it when a
 * MyServiceAppraiseEvent arrives. GetRecordDataTask sends the user's mpiId to queryByMpiIds off
 * the main thread, then appends any non-empty result into ServiceRecordAdapter on the main thread.
 * The order in onCreate matters: findView must build the adapter before taskRecordData starts,
 * because onPostExecute writes into it. Tapping a row opens ServiceDetailMineActivity for that
 * record.
 */
package com.dallavan.hcn.pub.activity.familydoctor.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.familydoctor.CommonAdapter;
import com.dallavan.hcn.pub.activity.familydoctor.MultiItemTypeAdapter;
import com.dallavan.hcn.pub.activity.familydoctor.ViewHolder;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.util.RecyclerViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 服务记录
 */

public class ServiceRecordActivity extends BaseActivity {
    /**
     * 服务记录列表
     */
    private RecyclerView recyclerview;
    private ServiceRecordAdapter adapter;
    /**
     * Casts the list handed over by the adapter to ServiceRecordVo and forwards the tapped row's
     * exeId under the extra key "exeId".
     */
    MultiItemTypeAdapter.OnItemClickListener itemClickListener = new MultiItemTypeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(ViewGroup parent, View view, ViewHolder holder, List list, int position) {
            Intent intent = new Intent(baseContext, ServiceDetailMineActivity.class);
            intent.putExtra("exeId", ((ServiceRecordVo) list.get(position)).exeId);
            startActivity(intent);
        }

        @Override
        public void onItemViewClick(View view, ViewHolder holder, Object object, int itemPosition, int viewPosition) {
        }

        @Override
        public boolean onItemLongClick(ViewGroup parent, View view, ViewHolder holder, List list, int position) {
            return false;
        }
    };
    private GetRecordDataTask getRecordDataTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout first so that the findViewById calls in findView can find the
        // RecyclerView.
        setContentView(R.layout.base_ultra_recyclerview);
        findView();
        taskRecordData();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("服务记录");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                finish();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        // Rows are inflated from item_service_recoed and filled by ServiceRecordAdapter.convert.
        adapter = new ServiceRecordAdapter(baseContext, R.layout.item_service_recoed);
        adapter.setOnItemClickListener(itemClickListener);
        // The layout manager is set up through RecyclerViewUtil before the adapter is attached.
        RecyclerViewUtil.initLinearV(baseContext, recyclerview);
        recyclerview.setAdapter(adapter);
    }

    private void taskRecordData() {
        // The dialog shown here is closed in onPostExecute on every result, including a null one.
        showLoadingDialog();
        // Creates a fresh task on each call, because an AsyncTask instance can be executed only
        // once; a refresh would otherwise fail on reuse.
        getRecordDataTask = new GetRecordDataTask();
        getRecordDataTask.execute();

    }

    /**
     * Runs on the main thread. It clears the rows first because onPostExecute only appends, so
     * reloading without clearing would duplicate every record.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshRecord(MyServiceAppraiseEvent event) {
        adapter.clear();
        taskRecordData();
    }

    class GetRecordDataTask extends AsyncTask<Object, Void, ResultModel<ArrayList<ServiceRecordVo>>> {

        @Override
        protected ResultModel<ArrayList<ServiceRecordVo>> doInBackground(Object... params) {
            List<Object> list = new ArrayList<Object>();
            // The request's only parameter is the mpiId from AppApplication.userInfoVo, which must
            // already be set when the task runs.
            list.add(AppApplication.userInfoVo.mpiId);
            return HttpApi2.parserArray(ServiceRecordVo.class, "*.jsonRequest",
                    "pcn.serviceExecService", "queryByMpiIds", list);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<ServiceRecordVo>> result) {
            closeLoadingDialog();
            if (result != null) {
                // A null result, a null list or an empty list leaves the adapter untouched, so
                // after a refresh that returns nothing the list stays cleared.
                if (result.list != null && result.list.size() > 0) {
                    adapter.addDatas(result.list);
                }
            }
        }
    }

    /**
     * Static nested class, so it keeps its own Context, which it needs for resolving the status
     * colour.
     */
    static class ServiceRecordAdapter extends CommonAdapter<ServiceRecordVo> {
        private Context context;

        public ServiceRecordAdapter(Context context, int layoutResId) {
            super(layoutResId);
            this.context = context;
        }

        @Override
        protected void convert(ViewHolder holder, ServiceRecordVo vo, int position) {
            TextView tvTileTime = (TextView) holder.getView(R.id.tv_title_time);
            TextView tvServiceItem = (TextView) holder.getView(R.id.tv_service_item);
            TextView tvServiceName = (TextView) holder.getView(R.id.tv_service_name);
            TextView tvServiceDoctor = (TextView) holder.getView(R.id.tv_service_doctor);
            TextView tvServiceState = (TextView) holder.getView(R.id.tv_service_state);
            tvServiceItem.setText(vo.serviceName);
            // Colour resource and label both come from the pair isEvaluation builds:
            // R.color.orange with "待评价" for evaluationFlag 0, R.color.gray_text with "已评价" for
            // anything else.
            if (vo.isEvaluation() != null) {
                tvServiceState.setTextColor(ContextCompat.getColor(context, vo.isEvaluation().first));
                tvServiceState.setText(vo.isEvaluation().second);
            }
            tvTileTime.setText(vo.createDt);
            tvServiceName.setText(vo.personName);
            tvServiceDoctor.setText(vo.exeUserName);
        }
    }
}
