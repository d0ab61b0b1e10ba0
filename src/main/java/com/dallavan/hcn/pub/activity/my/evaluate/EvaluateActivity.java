/*
 * Shows the user's past evaluations in a pull-to-refresh list built on MyBaseRecycleActivity. The
 * base class calls the overrides here for the title, layout, adapter and data. Each pull-down
 * fetches the list from hcn.evaluation getEvaluationList with no parameter list. A row click opens
 * EvaluateInfoDetailActivity with that row's item.
 */
package com.dallavan.hcn.pub.activity.my.evaluate;

import android.content.Intent;
import android.view.View;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.evaluate.EvaluateInfoDetailActivity;
import com.dallavan.hcn.pub.base.MyBaseRecycleActivity;
import com.dallavan.hcn.pub.model.app.evaluate.EvaluateListVo;
import com.ralvomex.ylibs.core.recycler.BaseAdapter;
import com.ralvomex.ylibs.widget.pulltorefresh.PullToRefreshBase;

/**
 * 我的评价：评价过的就诊（医院、科室、医生、就诊时间），点开看评价详情
 */
public class EvaluateActivity extends MyBaseRecycleActivity<EvaluateListVo> {

    @Override
    protected void initUI() {
        addActionBar("我的评价");
    }

    @Override
    protected BaseAdapter initAdapter() {
        return new BaseAdapter<EvaluateListVo>(mContext) {
            @Override
            public int getLayoutId() {
                return R.layout.item_evaluate;
            }

            @Override
            public void bindView(View view, int position, EvaluateListVo item) {
                setText(view, R.id.tv_org_name, item.orgName);
                // Department and doctor share one line, separated by two spaces.
                setText(view, R.id.tv_dept_doctor, item.deptName + "  " + item.doctName);
                setText(view, R.id.tv_reg_dt, item.regDt);
                setOnClick(view, item, position);
            }
        };
    }

    @Override
    protected boolean autoRefresh() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_evaluate;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        getData(EvaluateListVo.class, "*.jsonRequest", "hcn.evaluation", "getEvaluationList", null, API_HCN, false);
    }

    /**
     * 一次取回全部，没有下一页
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Completes the pull-up gesture at once without loading anything.
        getRecyclerView().onRefreshComplete();
    }

    @Override
    public void onListItemPartClick(View view, Object value, int position) {
        Intent intent = new Intent(mContext, EvaluateInfoDetailActivity.class);
        // The row's item goes under the key "vo".
        intent.putExtra("vo", (EvaluateListVo) value);
        startActivity(intent);
    }
}
