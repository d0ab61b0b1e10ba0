/*
 * Shows the signed service plan of one person as a list and lets the user open a plan item or rate
 * a service already given. onCreate reads a QuerySignListVo from the launch intent, builds the
 * list, then starts ServiceDetailsTask. That task sends the person's mpiId and signId to the
 * server and fills ServiceDetailsAdapter with the returned items. Row taps open a detail screen
 * chosen by service state. The evaluate button opens IssueEvaluateActivity for a result, and its
 * return reloads the whole list.
 */
package com.dallavan.hcn.pub.activity.familydoctor.service;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.LinearLineWrapLayout;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.familydoctor.CommonAdapter;
import com.dallavan.hcn.pub.activity.familydoctor.LoadMoreView;
import com.dallavan.hcn.pub.activity.familydoctor.LoadMoreWrapper;
import com.dallavan.hcn.pub.activity.familydoctor.MultiItemTypeAdapter;
import com.dallavan.hcn.pub.activity.familydoctor.QuerySignListVo;
import com.dallavan.hcn.pub.activity.familydoctor.ViewHolder;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.util.DateUtil;
import com.dallavan.hcn.pub.util.EffectUtil;
import com.dallavan.hcn.pub.util.RecyclerViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务计划
 */
public class ServicePlanOneselfActivity extends BaseActivity {
    /**
     * Request code for the evaluation screen; onActivityResult reloads the list whenever a result
     * with this code returns, whatever the result code is.
     */
    private final int CODE = 1;

    private View v_1;
    private RecyclerView recyclerview;
    private LoadMoreView loadView;
    private LoadMoreWrapper mLoadMoreWrapper;
    private ServiceDetailsAdapter adapter;

    /**
     * Holds the most recently started load; each call to taskServiceDetails replaces it with a new
     * task, since an AsyncTask instance can run only once.
     */
    private ServiceDetailsTask serviceDetailsTask;

    /**
     * Its mpiId and signId are the query arguments, so it must be set before taskServiceDetails
     * runs.
     */
    private QuerySignListVo querySignListVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_plan_oneself);

        querySignListVo = (QuerySignListVo) getIntent().getSerializableExtra("querySignListVo");
        findView();

        taskServiceDetails();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("服务计划");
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
        v_1 = findViewById(R.id.v_1);

        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        adapter = new ServiceDetailsAdapter();

        RecyclerViewUtil.initLinearV(this, recyclerview);
        recyclerview.setAdapter(adapter);
        // The evaluate button in each row reports through this same listener's onItemViewClick.
        adapter.setOnItemClickListener(itemClickListener);
    }

    /**
     * Loads only when a sign id exists; with a null signId nothing is requested and the list keeps
     * whatever rows it already has.
     */
    private void taskServiceDetails() {
        if (querySignListVo.signId != null) {
            serviceDetailsTask = new ServiceDetailsTask();
            serviceDetailsTask.execute();
        }
    }

    /**
     * Row taps branch on whether the service was already given: pending rows open
     * WaitServiceActivity keyed by execPlanId, and served rows open ServiceExeDetailsActivity
     * keyed by exeId, both ids passed as strings.
     */
    MultiItemTypeAdapter.OnItemClickListener itemClickListener = new MultiItemTypeAdapter.OnItemClickListener<ServiceWaitExeVo>() {
        @Override
        public void onItemClick(ViewGroup parent, View view, ViewHolder holder, List<ServiceWaitExeVo> datas, int position) {
            if (!datas.get(position).isYetService()) {
                Intent intent = new Intent(baseContext, WaitServiceActivity.class);
                intent.putExtra("execPlanId", datas.get(position).execPlanId + "");
                startActivity(intent);
            } else {
                Intent intent = new Intent(baseContext, ServiceExeDetailsActivity.class);
                intent.putExtra("exeId", datas.get(position).exeId + "");
                startActivity(intent);
            }
        }

        @Override
        public boolean onItemLongClick(ViewGroup parent, View view, ViewHolder holder, List datas, int position) {
            return false;
        }

        // Handles the evaluate button. An item already rated returns at once, so the grey rated
        // button does nothing. Otherwise the item's ids and names are copied as strings into a
        // ServiceRecordVo, wrapped in a ServiceDetailsVo, and the evaluation screen is started for
        // a result under CODE.
        @Override
        public void onItemViewClick(View view, ViewHolder holder, ServiceWaitExeVo t2, int position, int subPosition) {
            if (t2.isEvaluation()) return;
            ServiceDetailsVo serviceDetailsVo = new ServiceDetailsVo();
            ServiceRecordVo serviceRecordVo = new ServiceRecordVo();
            serviceRecordVo.exeId = t2.exeId + "";
            serviceRecordVo.serviceName = t2.serviceName + "";
            serviceRecordVo.serviceId = t2.serviceId + "";
            serviceRecordVo.exeUserId = t2.exeUserId + "";
            serviceRecordVo.exeUserName = t2.exeUserName + "";
            serviceDetailsVo.serviceExec = serviceRecordVo;
            Intent it = new Intent(baseContext, IssueEvaluateActivity.class);
            it.putExtra("ServiceDetailsVo", serviceDetailsVo);
            startActivityForResult(it, CODE);
        }
    };

    /**
     * Binds each ServiceWaitExeVo to one row: plan date, service text, optional order and remind
     * labels, service state and the evaluate button.
     */
    static class ServiceDetailsAdapter extends CommonAdapter<ServiceWaitExeVo> {

        public ServiceDetailsAdapter() {
            super(R.layout.item_service_details_list_2);
        }

        @Override
        protected void convert(final ViewHolder holder, final ServiceWaitExeVo item, final int position) {
            final TextView tv_state = holder.getView(R.id.tv_state);
            final TextView tv_plan_time = holder.getView(R.id.tv_plan_time);
            final TextView tv_service_time = holder.getView(R.id.tv_service_time);
            final TextView tv_evaluate = holder.getView(R.id.tv_evaluate);
            final ImageView iv_state_dot = holder.getView(R.id.iv_state_dot);
            LinearLineWrapLayout layLabel = holder.getView(R.id.layLabel);

            // The stored date string is parsed with the full date-time pattern and shown with the
            // date part only.
            tv_plan_time.setText("计划时间：" + DateUtil.formatDateStr(item.execPlanDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
            tv_service_time.setText(item.giveServiceAndItemName());

            // Rows are recycled, so the label container is emptied before this item's labels are
            // added; without this, labels from earlier items would pile up.
            layLabel.removeAllViews();
            if (item.isOrder()) {
                layLabel.addView(createView(holder, "预约", R.drawable.green_big_round_rect));
            }
            if (item.isRemind()) {
                layLabel.addView(createView(holder, "提醒", R.drawable.bule_big_round_rect));
            }

            // Served items get a green state and a visible evaluate button; pending items get an
            // orange state and hide the button with INVISIBLE, which keeps its space in the row.
            if (item.isYetService()) {
                tv_state.setText("已服务");
                tv_evaluate.setVisibility(View.VISIBLE);
                iv_state_dot.setImageResource(R.drawable.dot_green);
                tv_state.setTextColor(ContextCompat.getColor(holder.getContext(), R.color.actionbar_bg1));
            } else {
                tv_state.setText("待服务");
                tv_evaluate.setVisibility(View.INVISIBLE);
                iv_state_dot.setImageResource(R.drawable.dot_org);
                tv_state.setTextColor(ContextCompat.getColor(holder.getContext(), R.color.orange));
            }

            // Rated items show a grey rated button; the click handler still fires for them, but
            // onItemViewClick returns early.
            if (item.isEvaluation()) {
                tv_evaluate.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.gray_99));
                tv_evaluate.setText("已评价");
                tv_evaluate.setTextColor(ContextCompat.getColor(holder.getContext(), R.color.white));
            } else {
                tv_evaluate.setBackgroundResource(R.drawable.orange_small_round_rect);
                tv_evaluate.setText("评价");
                tv_evaluate.setTextColor(ContextCompat.getColor(holder.getContext(), R.color.white));
            }
            EffectUtil.addClickEffect(tv_evaluate);
            // The tap goes to the shared listener with subPosition -1; onItemViewClick does not
            // read that value.
            tv_evaluate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onItemViewClick(v, holder, item, position, -1);
                }
            });
        }

        /**
         * Inflates one label chip with wrap-content size so LinearLineWrapLayout can wrap chips
         * across lines, then sets its text and background drawable.
         */
        private View createView(ViewHolder holder, String key, int res) {
            LinearLayout ll = (LinearLayout) View.inflate(holder.getContext(), R.layout.item_service_plan_string, null);
            ll.setLayoutParams(new LinearLineWrapLayout.LayoutParams(LinearLineWrapLayout.LayoutParams.WRAP_CONTENT, LinearLineWrapLayout.LayoutParams.WRAP_CONTENT));
            TextView tv_label = (TextView) ll.findViewById(R.id.tv_label);
            tv_label.setText(key);
            tv_label.setBackgroundResource(res);
            return ll;
        }
    }

    class ServiceDetailsTask extends AsyncTask<Object, Void, ResultModel<List<ServiceWaitExeVo>>> {
        @Override
        protected ResultModel<List<ServiceWaitExeVo>> doInBackground(Object... params) {
            // Arguments are positional: the fixed "hcn.zhongshan" string, then mpiId, then signId,
            // for queryServicePlanByMpi.
            List<Object> list = new ArrayList<>();
            list.add("hcn.zhongshan");
            list.add(querySignListVo.mpiId);
            list.add(querySignListVo.signId);
            return HttpApi2.parserArray(ServiceWaitExeVo.class, "*.jsonRequest", "pcn.serviceExecPlanServ", "queryServicePlanByMpi", list);
        }

        @Override
        protected void onPostExecute(ResultModel<List<ServiceWaitExeVo>> result) {
            closeLoadingDialog();
            if (null != result) {
                // Only a non-empty list replaces the rows. The adapter is cleared first, so a
                // reload after rating does not duplicate them, and v_1 is shown. An empty list
                // keeps the old rows and shows the result's own message.
                if (null != result.list && result.list.size() > 0) {
                    adapter.clear();
                    v_1.setVisibility(View.VISIBLE);
                    adapter.addDatas(result.list);
                } else {
                    result.showToast(baseContext);
                }
            } else {
                // result is null on this branch, so a plain toast is shown.
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is checked, so cancelling the evaluation screen also triggers a
        // reload.
        if (requestCode == CODE) {
            taskServiceDetails();
        }
    }
}
