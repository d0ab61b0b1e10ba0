package com.dallavan.hcn.pub.fragment.appoint;

import android.view.View;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.base.MyBaseRecycleFragment;
import com.ralvomex.ylibs.core.recycler.BaseAdapter;
import com.ralvomex.ylibs.widget.pulltorefresh.PullToRefreshBase;

/**
 * 预约记录：家医服务。列表的内容与取数暂无（由它所属的功能写）。
 */
public class FragmentServiceHistory extends MyBaseRecycleFragment {

    @Override
    protected void initUI() {
        GONE($(R.id.title_bar_layout));
    }

    @Override
    protected BaseAdapter initAdapter() {
        return new BaseAdapter<Object>(mContext) {
            @Override
            public int getLayoutId() {
                return R.layout.item_filter_string;
            }

            @Override
            public void bindView(View view, int position, Object item) {
                setText(view, R.id.tv_filter, String.valueOf(item));
            }
        };
    }

    /**
     * 重新取列表
     */
    public void refresh() {
        onPullDownToRefresh(getRecyclerView());
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        getRecyclerView().onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        getRecyclerView().onRefreshComplete();
    }

    @Override
    public void onListItemPartClick(View view, Object value, int position) {
    }
}
