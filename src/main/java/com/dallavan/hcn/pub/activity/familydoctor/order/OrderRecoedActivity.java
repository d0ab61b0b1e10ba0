/*
 * Shows a paged list of appointment records for the patient and sign id passed in the intent, with
 * pull-to-refresh and load-more at the end of the list. onCreate reads the ids, builds the action
 * bar, RecyclerView and load-more footer, and wires the refresh header before starting the first
 * fetch. Every fetch goes through taskRecoedData and RecoedDataTask, which send the shared pageNo
 * and pageSize and append the returned page to the adapter. Refresh and retry reset pageNo to the
 * first page and clear the adapter first. Load-more increments pageNo, and returning from a detail
 * screen triggers an automatic refresh.
 */
package com.dallavan.hcn.pub.activity.familydoctor.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.DensityUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.familydoctor.CommonAdapter;
import com.dallavan.hcn.pub.activity.familydoctor.LoadMoreView;
import com.dallavan.hcn.pub.activity.familydoctor.LoadMoreWrapper;
import com.dallavan.hcn.pub.activity.familydoctor.MultiItemTypeAdapter;
import com.dallavan.hcn.pub.activity.familydoctor.OrderRecoedVo;
import com.dallavan.hcn.pub.activity.familydoctor.ViewHolder;
import com.dallavan.hcn.pub.activity.familydoctor.loading.LoadViewHelper;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.util.EffectUtil;
import com.dallavan.hcn.pub.util.RecyclerViewUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.List;

public class OrderRecoedActivity extends BaseActivity {

    /**
     * Pages are numbered from 1; the initial load, pull-to-refresh and the retry click all start
     * here.
     */
    protected static final int FIRST_PAGE = 1;
    /**
     * Text drawn by the StoreHouseHeader, set when the header is created and again on every UI
     * reset.
     */
    String loadingText = "Loading...";
    public PtrFrameLayout frame;
    public LoadViewHelper viewHelper;
    /**
     * Current page sent with each request. It is read when RecoedDataTask runs in the background,
     * so it must be updated before taskRecoedData is called.
     */
    protected int pageNo = FIRST_PAGE;
    /**
     * Page size sent to the server, and also the threshold that decides whether more pages exist.
     */
    protected int pageSize = 20;
    private String mpiId;
    private String signId;
    private RecyclerView recyclerview;
    private OrderRecoedAdapter adapter;
    private LoadMoreView loadView;
    private LoadMoreWrapper mLoadMoreWrapper;
    private RecoedDataTask recoedDataTask;
    /**
     * Item taps open OrderDetailsActivity with the tapped record under the extra key
     * "OrderRecoedVo". Child view clicks do nothing, and long clicks return false so they are not
     * consumed.
     */
    MultiItemTypeAdapter.OnItemClickListener adapterListener = new MultiItemTypeAdapter.OnItemClickListener() {

        @Override
        public void onItemViewClick(View view, ViewHolder holder, Object model, int parentPosition, int childPosition) {

        }

        @Override
        public void onItemClick(ViewGroup parent, View view, ViewHolder holder, List datas, int position) {
            OrderRecoedVo orderRecoedVo = (OrderRecoedVo) datas.get(position);
            Intent intent = new Intent(baseContext, OrderDetailsActivity.class);
            intent.putExtra("OrderRecoedVo", orderRecoedVo);
            // Request code 0 is the code onActivityResult matches to refresh the list when the
            // detail screen returns.
            startActivityForResult(intent, 0);
        }

        @Override
        public boolean onItemLongClick(ViewGroup parent, View view, ViewHolder holder, List datas, int position) {
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_ultra_recyclerview);
        mpiId = getIntent().getStringExtra("mpiId");
        signId = getIntent().getStringExtra("signId");


        // findView must run before the first fetch, because RecoedDataTask.onPostExecute uses the
        // adapter, loadView and wrapper that findView creates.
        findView();

        initPtrFrameLayout();
        // The dialog is closed in onPostExecute of the fetch started next.
        showLoadingDialog();
        taskRecoedData();
    }

    public void initPtrFrameLayout() {
        // Both the pull header and the retry view are optional. Without ptrFrameLayout or loadLay
        // in the layout, the related setup is skipped and frame or viewHelper stays null.
        frame = (PtrFrameLayout) findViewById(R.id.ptrFrameLayout);
        if (frame != null) {
            StoreHouseHeader header = new StoreHouseHeader(baseContext);
            header.setPadding(0, DensityUtil.dip2px(baseContext, 15), 0, 0);
            header.setTextColor(R.color.gray);
            header.initWithString(loadingText);
            if (frame != null) {
                // Resets the header text after each pull; the other UI callbacks are empty.
                frame.addPtrUIHandler(new PtrUIHandler() {
                    @Override
                    public void onUIReset(PtrFrameLayout frame) {
                        header.initWithString(loadingText);
                    }

                    @Override
                    public void onUIRefreshPrepare(PtrFrameLayout frame) {

                    }

                    @Override
                    public void onUIRefreshBegin(PtrFrameLayout frame) {

                    }

                    @Override
                    public void onUIRefreshComplete(PtrFrameLayout frame) {

                    }

                    @Override
                    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

                    }
                });
                frame.setHeaderView(header);
                // The header is also registered as a UI handler so it can animate with the pull.
                frame.addPtrUIHandler(header);
                frame.setPtrHandler(new PtrHandler() {
                    @Override
                    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                        // A pull starts a refresh only when the library's default check finds the
                        // content view scrolled to its top.
                        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                    }

                    @Override
                    public void onRefreshBegin(PtrFrameLayout frame) {
                        // Refresh restarts from page one and clears the old rows before fetching,
                        // so the new result replaces the list instead of extending it.
                        pageNo = FIRST_PAGE;
                        pageSize = 20;
                        adapter.clear();

                        taskRecoedData();
                    }
                });
            }
        }

        View loadLay = findViewById(R.id.loadLay);
        if (loadLay != null) {
            viewHelper = new LoadViewHelper(loadLay);
            // Tapping the load view reloads from scratch, the same way a pull-to-refresh does.
            viewHelper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pageNo = FIRST_PAGE;
                    pageSize = 20;
                    adapter.clear();
                    taskRecoedData();
                }
            });
        }
    }

    /**
     * Starts a fetch only when signId is non-empty. Otherwise no request is made, onPostExecute
     * does not run and nothing is added.
     */
    private void taskRecoedData() {
        if (!TextUtils.isEmpty(signId)) {
            recoedDataTask = new RecoedDataTask();
            recoedDataTask.execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request code 0 re-runs the pull-to-refresh, whatever the resultCode; that
        // refresh resets to page one.
        if (requestCode == 0) {
            frame.autoRefresh();
        }
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("预约记录");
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
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        //RecyclerView初始化
        RecyclerViewUtil.initLinearV(baseContext, recyclerview, R.color.bg, R.dimen.dip_10);
        adapter = new OrderRecoedAdapter(R.layout.item_order_recoed);
        adapter.setOnItemClickListener(adapterListener);
        // The adapter is wrapped so the footer can follow the rows; data changes are notified on
        // the wrapper, not the inner adapter.
        mLoadMoreWrapper = new LoadMoreWrapper(adapter);
        recyclerview.setAdapter(mLoadMoreWrapper);

        loadView = new LoadMoreView(baseContext);
        loadView.setErrorListener(new LoadMoreView.OnErrorListener() {
            @Override
            public void onErrorListener() {
                // A retry repeats the current pageNo without changing it.
                taskRecoedData();
            }
        });
        mLoadMoreWrapper.setLoadMoreView(loadView);
        mLoadMoreWrapper.setOnLoadMoreListener(new LoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Pages advance only while the footer allows loading; for example, after page 1
                // the next request asks for page 2.
                if (loadView.canLoad()) {
                    pageNo++;
                    taskRecoedData();
                }
            }
        });
    }

    /**
     * The show and restore methods below delegate to viewHelper and do nothing when the layout has
     * no loadLay.
     */
    @Override
    public void showErrorView(String msg) {
        if (viewHelper != null) {
            viewHelper.showError(msg);
        }
    }

    @Override
    public void showEmptyView() {
        if (viewHelper != null) {
            viewHelper.showEmpty();
        }
    }

    public void showEmptyView(View view) {
        if (viewHelper != null) {
            viewHelper.showEmpty(view);
        }
    }

    @Override
    public void showLoadingView() {
        if (viewHelper != null) {
            viewHelper.showLoading();
        }
    }

    public void restoreView() {
        if (viewHelper != null) {
            viewHelper.restore();
        }
    }

    /**
     * 刷新结束后，调用
     */
    public void refreshComplete() {
        // Stops the pull-to-refresh indicator; skipped when there is no refresh frame.
        if (frame != null) {
            frame.refreshComplete();
        }
    }

    /**
     * Runs one page request off the UI thread and applies the result on the UI thread.
     */
    class RecoedDataTask extends AsyncTask<Object, Void, ResultModel<List<OrderRecoedVo>>> {

        @Override
        protected ResultModel<List<OrderRecoedVo>> doInBackground(Object... objects) {
            // Arguments are positional: mpiId, page number, page size and signId, in the order the
            // remote queryFamilyDoctorByMpiAndSign call receives them.
            List<Object> params = new ArrayList<Object>();
            params.add(mpiId);
            params.add(pageNo);
            params.add(pageSize);
            params.add(signId);
            return HttpApi2.parserArray(OrderRecoedVo.class, "*.jsonRequest", "pcn.signOrderService", "queryFamilyDoctorByMpiAndSign", params);
        }

        @Override
        protected void onPostExecute(ResultModel<List<OrderRecoedVo>> result) {
            // The refresh indicator and loading dialog are closed first, so they stop on success,
            // empty and failed results alike.
            refreshComplete();
            closeLoadingDialog();
            if (result != null) {
                // A non-empty page sets the footer state from its size: with pageSize 20, a page
                // of 20 rows leaves loading open and a page of 13 rows closes it. An empty page
                // shows the result's own message and leaves the footer unchanged.
                if (result.list != null && result.list.size() > 0) {
                    // 3: no more pages, 1: more can be loaded
                    loadView.setState(result.list.size() < pageSize ? LoadMoreView.STATE_NO_MORE : LoadMoreView.STATE_MORE);
                    // Rows are appended, so a reload of page one depends on the caller clearing
                    // the adapter beforehand.
                    adapter.addDatas(result.list);
                    mLoadMoreWrapper.notifyDataSetChanged();
                } else {
                    result.showToast(baseContext);
                }
            } else {
                // A null result is treated as a failed request.
                Toast.makeText(baseContext, "请求失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Binds one appointment record to item_order_recoed: its dates, service, person and team
     * names, and a colored status label.
     */
    class OrderRecoedAdapter extends CommonAdapter<OrderRecoedVo> {
        public OrderRecoedAdapter(int seriesLayout) {
            super(seriesLayout);
        }

        @Override
        protected void convert(ViewHolder holders, OrderRecoedVo orderRecoedVo, int position) {
            TextView tv_title_time = (TextView) holders.getView(R.id.tv_title_time);
            TextView tv_service_item = (TextView) holders.getView(R.id.tv_service_item);
            TextView tv_service_name = (TextView) holders.getView(R.id.tv_service_name);
            TextView tv_service_team = (TextView) holders.getView(R.id.tv_service_team);
            TextView tv_service_time = (TextView) holders.getView(R.id.tv_service_time);
            TextView tv_service_state = (TextView) holders.getView(R.id.tv_service_state);

            tv_title_time.setText(orderRecoedVo.apptDt);
            tv_service_item.setText(orderRecoedVo.serviceName);
            tv_service_name.setText(orderRecoedVo.personName);
            tv_service_team.setText(orderRecoedVo.teamName);
            tv_service_time.setText(orderRecoedVo.servceDate);

            // giveState() returns a pair: second is the status text and first is a color resource
            // id, resolved against the row's context. When there is no pair, the status view is
            // left as it was.
            if (orderRecoedVo.giveState() != null) {
                tv_service_state.setText((CharSequence) orderRecoedVo.giveState().second);
                tv_service_state.setTextColor(ContextCompat.getColor(holders.getContext(), orderRecoedVo.giveState().first.intValue()));
            }

            // Adds the press effect to the whole row.
            EffectUtil.addClickEffect(holders.getConvertView());
        }
    }
}
