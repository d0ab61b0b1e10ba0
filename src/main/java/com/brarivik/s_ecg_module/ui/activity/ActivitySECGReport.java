/*
 * Lists the user's S-ECG reports in pages of 20, with pull-to-refresh and load-more.
 * modelUserRecordList is shared with SECGReportAdapter, so the activity changes the list and then
 * calls notifyDataSetChanged to redraw. pageNo is the next page to request: refresh resets it to 1
 * and clears the list, each non-empty page advances it, and an empty page ends paging. initData
 * triggers the first load through autoRefresh, which runs the refresh listener.
 */
package com.brarivik.s_ecg_module.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brarivik.base_module.SDKUtils;
import com.brarivik.base_module.http.BaseResultModel;
import com.brarivik.base_module.http.ResultHttpResultObserver;
import com.brarivik.base_module.http.RetrofitClient;
import com.brarivik.base_module.http.SchedulersUtils;
import com.brarivik.base_module.ui.BaseActivity;
import com.brarivik.base_module.utils.ToastUtils;
import com.brarivik.s_ecg_module.R;
import com.brarivik.s_ecg_module.api.SECGApi;
import com.brarivik.s_ecg_module.bean.SECGModelUserRecord;
import com.brarivik.s_ecg_module.ui.adapter.SECGReportAdapter;
import com.jakewharton.rxbinding2.view.RxView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ActivitySECGReport extends BaseActivity {
    private static final int PAGE_SIZE = 20;
    private RelativeLayout mRlBack;
    private TextView mTvTitle;
    private RecyclerView mRvReport;
    private SmartRefreshLayout mSlRefresh;
    private SECGReportAdapter secgReportAdapter;
    /**
     * The same list instance is handed to the adapter, and item clicks index into it by position,
     * so it must stay in step with what the adapter shows.
     */
    private List<SECGModelUserRecord> modelUserRecordList = new ArrayList<>();
    private SECGApi secgApi = RetrofitClient.getInstance().create(SECGApi.class);
    /**
     * 1-based number of the next page to fetch.
     */
    private int pageNo=1;

    public static void newInstance(Context context) {
        context.startActivity(new Intent(context,ActivitySECGReport.class));
    }

    @Override
    public int initLayout() {
        return R.layout.activity_secg_report;
    }

    @Override
    public void initView() {
        mRlBack = findViewById(R.id.rl_back);
        mTvTitle = findViewById(R.id.tv_title);
        mRvReport = findViewById(R.id.rv_report);
        mSlRefresh = findViewById(R.id.sl_refresh);
        mTvTitle.setText(getTitle());
        mRvReport.setLayoutManager(new LinearLayoutManager(this));
        secgReportAdapter = new SECGReportAdapter(R.layout.item_secg_report,modelUserRecordList);
        mRvReport.setAdapter(secgReportAdapter);
        RxView.clicks(mRlBack).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> this.onBackPressed());

        mSlRefresh.setOnRefreshListener(refreshlayout -> {
            // Reset before querying so a refresh always starts from page 1; the list is cleared
            // and the adapter notified first so stale rows do not stay on screen while the request
            // runs.
            pageNo=1;
            modelUserRecordList.clear();
            secgReportAdapter.notifyDataSetChanged();
            queryRecordList();
        });
        // Load-more requests pageNo as it stands, which the last non-empty page has already
        // advanced.
        mSlRefresh.setOnLoadMoreListener(refreshlayout -> queryRecordList());
        secgReportAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only taps on the ll_report child, which the adapter registers, open the detail
                // screen, passing the record's id as a string and its doctor state.
                if (view.getId()== R.id.ll_report){
                    SECGModelUserRecord record = modelUserRecordList.get(position);
                    ActivitySECGReportDetail.newInstance(ActivitySECGReport.this,record.getId().toString(),record.getMeasureDoctorState());
                }
            }
        });
    }

    @Override
    public void initData() {
        mSlRefresh.autoRefresh();
    }

    private void queryRecordList(){
        secgApi.queryMobileUserXzRecordList(SDKUtils.user_id,"ZD",String.valueOf(pageNo),String.valueOf(PAGE_SIZE))
                .compose(bindToLifecycle())
                .compose(SchedulersUtils.applySchedulers())
                .subscribe(new ResultHttpResultObserver<List<SECGModelUserRecord>>() {
                    @Override
                    protected void onSuccess(BaseResultModel<List<SECGModelUserRecord>> model) {
                        // Worked example: after pages 1 and 2 each return rows, pageNo is 3; if
                        // page 3 comes back empty, load-more is switched off, the "all assessments
                        // loaded" toast shows and pageNo returns to 1.
                        if (model.getResultObject().size()!=0){
                            pageNo++;
                            modelUserRecordList.addAll(model.getResultObject());
                            secgReportAdapter.notifyDataSetChanged();
                            mSlRefresh.setEnableLoadMore(true);
                        }else {
                            mSlRefresh.setEnableLoadMore(false);
                            ToastUtils.showToast("所有评估已加载完毕");
                            pageNo=1;
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        mSlRefresh.finishRefresh();
                        mSlRefresh.finishLoadMore();
                    }

                    @Override
                    protected void onFail(String s) {
                        ToastUtils.showToast(s);
                    }
                });
    }


}
