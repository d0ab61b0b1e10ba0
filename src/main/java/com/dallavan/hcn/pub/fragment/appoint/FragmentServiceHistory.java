/*
 * Pages through family doctor service appointments, 20 at a time. Pull-down resets pageNo to 1 and
 * pull-up increments it, and both go through load, which cancels any running GetDataTask and
 * starts a new one. The task sends mpiId, page number and page size, then on the main thread
 * clears the adapter for page 1 and appends the returned rows. Tapping a row opens
 * OrderDetailsActivity with the record as the extra "OrderRecoedVo".
 */
package com.dallavan.hcn.pub.fragment.appoint;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.familydoctor.OrderRecoedVo;
import com.dallavan.hcn.pub.activity.familydoctor.order.OrderDetailsActivity;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.base.MyBaseRecycleFragment;
import com.ralvomex.ylibs.core.recycler.BaseAdapter;
import com.ralvomex.ylibs.widget.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约记录：家医服务。本人（连同家人）的家庭医生服务预约（pcn.signOrderService.queryFamilyDoctorByMpiAndSign
 * 以本人的 mpiId、不限签约，每页 20 条，上拉取下一页），点一条看预约详情（可取消待确认的预约）
 */
public class FragmentServiceHistory extends MyBaseRecycleFragment {
    /**
     * This is sent as the page size with every request.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * This is the page to request: 1 means the list is replaced when the result arrives, and
     * higher values append to it.
     */
    private int pageNo = 1;
    private GetDataTask task;

    @Override
    protected void initUI() {
        // Hides the title bar of the shared layout.
        GONE($(R.id.title_bar_layout));
    }

    /**
     * Makes the first display trigger a pull-down load.
     */
    @Override
    protected boolean autoRefresh() {
        return true;
    }

    @Override
    protected BaseAdapter initAdapter() {
        return new BaseAdapter<OrderRecoedVo>(mContext) {
            @Override
            public int getLayoutId() {
                return R.layout.item_order_recoed;
            }

            @Override
            public void bindView(View view, int position, OrderRecoedVo item) {
                setText(view, R.id.tv_title_time, item.apptDt);
                setText(view, R.id.tv_service_item, item.serviceName);
                setText(view, R.id.tv_service_name, item.personName);
                setText(view, R.id.tv_service_team, item.teamName);
                setText(view, R.id.tv_service_time, item.servceDate);
                // giveState returns a pair of a color resource (first) and a label (second). When
                // it is null, the state view keeps whatever the layout or the recycled row already
                // had.
                if (item.giveState() != null) {
                    TextView state = (TextView) view.findViewById(R.id.tv_service_state);
                    state.setText(item.giveState().second);
                    state.setTextColor(ContextCompat.getColor(mContext, item.giveState().first));
                }
                // Registers the row with its item so that a tap reaches onListItemPartClick, which
                // casts the value back to OrderRecoedVo.
                setOnClick(view, item, position);
            }
        };
    }

    /**
     * 重新取列表
     */
    public void refresh() {
        // Takes the same path as a user pull-down, back to page 1, and replaces the list.
        onPullDownToRefresh(getRecyclerView());
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        pageNo = 1;
        load();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        pageNo++;
        load();
    }

    private void load() {
        // The earlier task is handed to cancelTask before it is replaced, so only the newest
        // request is tracked in task.
        AsyncTaskUtil.cancelTask(task);
        task = new GetDataTask();
        task.execute();
    }

    @Override
    public void onListItemPartClick(View view, Object value, int position) {
        startActivity(new Intent(mContext, OrderDetailsActivity.class).putExtra("OrderRecoedVo", (OrderRecoedVo) value));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The running request is also handed to cancelTask when the fragment is destroyed.
        AsyncTaskUtil.cancelTask(task);
    }

    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<OrderRecoedVo>>> {
        @Override
        protected ResultModel<ArrayList<OrderRecoedVo>> doInBackground(Void... params) {
            List<Object> list = new ArrayList<>();
            // The parameters are positional: mpiId, page number, page size, then an empty string.
            list.add(AppApplication.userInfoVo.mpiId);
            list.add(pageNo);
            list.add(PAGE_SIZE);
            list.add("");
            return HttpApi2.parserArray(OrderRecoedVo.class, "*.jsonRequest", "pcn.signOrderService",
                    "queryFamilyDoctorByMpiAndSign", list);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<OrderRecoedVo>> result) {
            getRecyclerView().onRefreshComplete();
            // On failure only a toast is shown, and the rows already displayed stay.
            if (result.statue != 1) {
                result.showToast(mContext);
                return;
            }
            // Page 1 replaces the rows, and later pages append to them.
            if (pageNo == 1) {
                getAdapter().clear();
            }
            getAdapter().addItems(result.list);
            // The empty message is set only when nothing is shown, and it is not removed here when
            // rows arrive.
            if (getAdapter().getItemCount() == 0) {
                getRecyclerView().setEmptyView(showEmptyView("暂无服务预约记录"));
            }
        }
    }
}
