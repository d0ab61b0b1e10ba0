/*
 * Fragment version of the pull-to-refresh list. onCreateView inflates base_recycle_fragment into
 * mainView. onActivityCreated runs initUI, finds the list, installs the subclass's adapter and
 * registers this fragment for item clicks and refresh. startFirstLoad starts a pull-down load only
 * when autoRefresh returns true, and subclasses implement the pull callbacks.
 */
package com.dallavan.hcn.pub.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.fragment.BaseFragment;
import com.ralvomex.ylibs.core.recycler.BaseAdapter;
import com.ralvomex.ylibs.core.recycler.OnListItemPartClickListener;
import com.ralvomex.ylibs.widget.pulltorefresh.PullToRefreshBase;

/**
 * 一个可刷新列表的标签页：布局 base_recycle_fragment（标题栏 title_bar_layout 与 PullToRefreshRecyclerView），
 * 子类给出适配器，并在 onPullDownToRefresh / onPullUpToRefresh 中取数据；第一次显示时自动下拉
 */
public abstract class MyBaseRecycleFragment extends BaseFragment
        implements OnListItemPartClickListener, PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshRecyclerView recyclerView;
    private BaseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.base_recycle_fragment, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initUI runs before the list lookup, so getRecyclerView still returns null inside it, and
        // only other views of mainView can be used there.
        initUI();
        recyclerView = $(R.id.pull_recycler);
        adapter = initAdapter();
        adapter.setItemClick(this);
        recyclerView.getRefreshableView().setAdapter(adapter);
        recyclerView.setOnRefreshListener(this);
    }

    protected abstract void initUI();

    protected abstract BaseAdapter initAdapter();

    /** 第一次显示时是否马上取第一页 */
    protected boolean autoRefresh() {
        return false;
    }

    /**
     * The base fragment decides when startFirstLoad runs. This override only turns it into a
     * pull-down when autoRefresh opts in, so with the default false nothing loads until the user
     * pulls.
     */
    @Override
    protected void startFirstLoad() {
        if (autoRefresh()) {
            onPullDownToRefresh(recyclerView);
        }
    }

    public PullToRefreshRecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * The adapter is exposed raw so subclasses can clear it and add items from their own load
     * results.
     */
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void startHint() {
    }

    @Override
    public void endHint() {
    }
}
