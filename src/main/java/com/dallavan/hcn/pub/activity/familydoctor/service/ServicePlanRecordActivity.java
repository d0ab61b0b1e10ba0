/*
 * Lists the execution plans of one signed service and lets the user pick one, returning it to the
 * caller. onCreate reads signServiceId and teamName from the intent, builds the list, then starts
 * GetPlanTask, which queries the server and appends the returned plans. When initPtrFrameLayout
 * has set them up, pull-to-refresh and the retry layout each reset the paging fields, clear the
 * adapter and rerun the task. Tapping a row puts that plan into the activity's own intent, sets it
 * as the RESULT_OK result and finishes.
 */
package com.dallavan.hcn.pub.activity.familydoctor.service;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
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
import com.dallavan.hcn.pub.activity.familydoctor.SerivicePlanVo;
import com.dallavan.hcn.pub.activity.familydoctor.ViewHolder;
import com.dallavan.hcn.pub.activity.familydoctor.loading.LoadViewHelper;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.util.DateUtil;
import com.dallavan.hcn.pub.util.RecyclerViewUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务计划
 */
public class ServicePlanRecordActivity extends BaseActivity {

    private RecyclerView recyclerview;
    private LoadMoreView loadView;
    private LoadMoreWrapper mLoadMoreWrapper;
    private ServicePlanAdapter adapter;

    /**
     * Holds the latest load; taskPlan replaces it each time with a new task, since an AsyncTask
     * instance can run only once.
     */
    private GetPlanTask getPlanTask;

    /**
     * Sole query argument besides two fixed numbers; read from the launch intent before the first
     * load.
     */
    private String signServiceId;
    /**
     * Passed to the adapter, which shows this same name on every row.
     */
    private String teamName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_ultra_recyclerview);
        signServiceId = getIntent().getStringExtra("signServiceId");
        teamName = getIntent().getStringExtra("teamName");
        findView();

        taskPlan();
    }

    /**
     * Text drawn by the pull header; onUIReset redraws it after each refresh so the header starts
     * fresh on the next pull.
     */
    String loadingText = "Loading...";

    /**
     * 刷新
     */
    public PtrFrameLayout frame;
    public LoadViewHelper viewHelper;

    /**
     * Each part is set up only if its view is in the layout: the pull header needs ptrFrameLayout
     * and the retry handler needs loadLay, otherwise frame or viewHelper stays null.
     */
    public void initPtrFrameLayout() {
        frame = (PtrFrameLayout) findViewById(R.id.ptrFrameLayout);
        if (frame != null) {
            final StoreHouseHeader header = new StoreHouseHeader(baseContext);
            // Top padding of 15 dp converted to pixels by screen density, for example 30 px at
            // density 2.
            header.setPadding(0, DensityUtil.dip2px(baseContext, 15), 0, 0);

            header.setTextColor(R.color.gray);
            header.initWithString(loadingText);

            if (frame != null) {
                frame.addPtrUIHandler(new PtrUIHandler() {

                    @Override
                    public void onUIReset(PtrFrameLayout frame) {
                        header.initWithString(loadingText);
                    }

                    // 下拉百分比变化
                    @Override
                    public void onUIPositionChange(PtrFrameLayout frame,
                                                   boolean isUnderTouch, byte status,
                                                   PtrIndicator ptrIndicator) {
                    }

                    @Override
                    public void onUIRefreshPrepare(PtrFrameLayout frame) {
                    }

                    @Override
                    public void onUIRefreshComplete(PtrFrameLayout frame) {
                    }

                    @Override
                    public void onUIRefreshBegin(PtrFrameLayout frame) {
                    }
                });
                frame.setHeaderView(header);
                frame.addPtrUIHandler(header);
                // The pull may start only when the library's default check finds the content can
                // be pulled down.
                frame.setPtrHandler(new PtrHandler() {

                    @Override
                    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                                     View header) {
                        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
                                header);
                    }

                    @Override
                    public void onRefreshBegin(PtrFrameLayout frame) {

                        // Clearing is needed before the reload because GetPlanTask appends results
                        // to the adapter instead of replacing them.
                        pageNo = FIRST_PAGE;
                        pageSize = 20;
                        adapter.clear();
                        taskPlan();
                    }
                });
            }
        }

        View errorLay = findViewById(R.id.loadLay);
        if (errorLay != null) {
            viewHelper = new LoadViewHelper(errorLay);
            viewHelper.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Retry from the error layout resets and reloads like a pull, but sets
                    // pageSize to 10 rather than 20.
                    pageNo = FIRST_PAGE;
                    pageSize = 10;
                    adapter.clear();
                    taskPlan();
                }
            });
        }
    }

    /**
     * Paging state reset by refresh and retry; GetPlanTask does not read it and always sends the
     * values 0 and 1000 after the id.
     */
    protected static final int FIRST_PAGE = 0;
    protected int pageNo = 0;
    protected int pageSize = 10;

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

        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);

        // The extra arguments set the divider color and thickness resources for the vertical list.
        RecyclerViewUtil.initLinearV(baseContext, recyclerview, R.color.bg, R.dimen.dip_1);
        adapter = new ServicePlanAdapter(teamName);
        adapter.setOnItemClickListener(itemClickListener);
        recyclerview.setAdapter(adapter);
    }

    private void taskPlan() {
        getPlanTask = new GetPlanTask();
        getPlanTask.execute();
    }

    MultiItemTypeAdapter.OnItemClickListener itemClickListener = new MultiItemTypeAdapter.OnItemClickListener<SerivicePlanVo>() {
        @Override
        public void onItemClick(ViewGroup parent, View view, ViewHolder holder, List<SerivicePlanVo> datas, int position) {
            // The chosen plan is returned through the activity's own launch intent, so the caller
            // reads it from "serivicePlanVo" in onActivityResult.
            getIntent().putExtra("serivicePlanVo", datas.get(position));
            setResult(RESULT_OK, getIntent());
            finish();
        }

        @Override
        public boolean onItemLongClick(ViewGroup parent, View view, ViewHolder holder, List datas, int position) {
            return false;
        }

        @Override
        public void onItemViewClick(View view, ViewHolder holder, SerivicePlanVo t, int position, int subPosition) {

        }
    };

    /**
     * These view-state helpers all do nothing when no loadLay view was found, since viewHelper is
     * then null.
     */
    @Override
    public void showErrorView(String msg) {
        if (viewHelper != null)
            viewHelper.showError(msg);
    }

    @Override
    public void showEmptyView() {
        if (viewHelper != null)
            viewHelper.showEmpty();
    }

    public void showEmptyView(View v) {
        if (viewHelper != null)
            viewHelper.showEmpty(v);
    }

    @Override
    public void showLoadingView() {
        if (viewHelper != null)
            viewHelper.showLoading();
    }

    public void restoreView() {
        if (viewHelper != null)
            viewHelper.restore();
    }

    /**
     * Stops the pull-to-refresh header; safe to call when no pull is in progress or no frame
     * exists.
     */
    public void refreshComplete() {
        if (frame != null) {
            frame.refreshComplete();
        }
    }

    /**
     * Binds each SerivicePlanVo to a row with plan date, package name and item name, plus the team
     * name given at construction.
     */
    static class ServicePlanAdapter extends CommonAdapter<SerivicePlanVo> {
        private String teamName;

        public ServicePlanAdapter(String teamName) {
            super(R.layout.item_service_plan_record);
            this.teamName = teamName;
        }

        @Override
        protected void convert(ViewHolder holder, SerivicePlanVo item, int position) {
            TextView tv_time = holder.getView(R.id.tv_time);
            TextView tv_teamName = holder.getView(R.id.tv_teamName);
            TextView tv_servicePackage = holder.getView(R.id.tv_servicePackage);
            TextView tv_serviceItem = holder.getView(R.id.tv_serviceItem);

            // The stored date-time string is shown with the date part only.
            tv_time.setText(DateUtil.formatDateStr(item.execPlanDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
            tv_teamName.setText(teamName);
            tv_servicePackage.setText(item.spPackName);
            tv_serviceItem.setText(item.spName);
        }
    }

    //签约服务的执行计划列表
    class GetPlanTask extends AsyncTask<Object, Void, ResultModel<List<SerivicePlanVo>>> {
        @Override
        protected ResultModel<List<SerivicePlanVo>> doInBackground(Object... param) {
            // Arguments are positional: signServiceId, then 0, then 1000, for
            // queryServiceExecPlanBySignServiceId.
            List<Object> p = new ArrayList<>();
            p.add(signServiceId);
            p.add(0);
            p.add(1000);
            return HttpApi2.parserArray(SerivicePlanVo.class, "*.jsonRequest", "pcn.signOrderService", "queryServiceExecPlanBySignServiceId", p);
        }

        @Override
        protected void onPostExecute(ResultModel<List<SerivicePlanVo>> result) {
            // The pull header is closed first so it stops on every outcome, including a null
            // result.
            refreshComplete();
            closeLoadingDialog();
            if (null != result) {
                if (null != result.list && result.list.size() > 0) {
                    // New plans are appended without clearing; the refresh and retry paths clear
                    // the adapter before loading.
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
}
