/*
 * Shows one child's growth measurements as a list. The child's mpiId comes from the "id" extra and
 * the sex label from the "sex" extra. A pull-down refresh requests the records from
 * hcn.childHealthService getGrowthRecords, with the mpiId as the only parameter. The base recycle
 * activity then fills the adapter with the returned GrowthRecordVo items. A pull-up only ends the
 * refresh animation.
 */
package com.dallavan.hcn.pub.activity.my.family;

import android.view.View;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.base.MyBaseRecycleActivity;
import com.dallavan.hcn.pub.model.my.GrowthRecordVo;
import com.ralvomex.ylibs.core.recycler.BaseAdapter;
import com.ralvomex.ylibs.widget.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 儿童生长曲线：孩子（"id" 为 mpiId，"sex" 1 男 2 女）历次测量的月龄、身高、体重，按月龄排列
 */
public class GrowthCurveActivity extends MyBaseRecycleActivity<GrowthRecordVo> {

    @Override
    protected void initUI() {
        addActionBar("生长曲线");
        // Only a "sex" of 2 shows 女童; a value of 1, a missing extra or any other value shows 男童.
        setText(R.id.tv_growth_sex, getIntent().getIntExtra("sex", 1) == 2 ? "女童" : "男童");
    }

    @Override
    protected BaseAdapter initAdapter() {
        return new BaseAdapter<GrowthRecordVo>(mContext) {
            @Override
            public int getLayoutId() {
                return R.layout.item_growth_record;
            }

            @Override
            public void bindView(View view, int position, GrowthRecordVo item) {
                // Each value is concatenated with its unit, so an age of 18 shows as "18个月" and a
                // height of 82.5 as "82.5cm".
                setText(view, R.id.tv_growth_age, item.ageMonths + "个月");
                setText(view, R.id.tv_growth_date, item.measureDate);
                setText(view, R.id.tv_growth_height, item.height + "cm");
                setText(view, R.id.tv_growth_weight, item.weight + "kg");
            }
        };
    }

    @Override
    protected boolean autoRefresh() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_growth_curve;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        List<Object> params = new ArrayList<>();
        // A missing "id" extra puts null in as the single parameter, and the request is still
        // sent.
        params.add(getIntent().getStringExtra("id"));
        getData(GrowthRecordVo.class, "*.jsonRequest", "hcn.childHealthService", "getGrowthRecords", params, API_HCN, false);
    }

    /**
     * 一次取回全部测量，没有下一页
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        getRecyclerView().onRefreshComplete();
    }
}
