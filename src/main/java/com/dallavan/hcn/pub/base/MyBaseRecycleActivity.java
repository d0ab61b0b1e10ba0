/*
 * Base screen for a pull-to-refresh list. onCreate inflates the layout, runs findView, looks up
 * the list, runs the subclass's initUI, then installs the subclass's adapter and registers this
 * activity as item click and refresh listener. The pull-down and pull-up callbacks of
 * OnRefreshListener2 are left to subclasses, which can call getData to fetch a page. getData sends
 * the request on an AsyncTask, then on the main thread replaces or appends the adapter's items and
 * shows or removes the empty view.
 */
package com.dallavan.hcn.pub.base;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.app.tanklib.model.ResultModel;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.ralvomex.ylibs.core.recycler.BaseAdapter;
import com.ralvomex.ylibs.core.recycler.OnListItemPartClickListener;
import com.ralvomex.ylibs.widget.pulltorefresh.PullToRefreshBase;

import java.util.List;

/**
 * 一个可刷新列表的界面：子类给出布局（含 id 为 pull_recycler 的 PullToRefreshRecyclerView）、适配器，
 * 下拉 / 上拉时用 getData 取一页数据
 */
public abstract class MyBaseRecycleActivity<T> extends BaseActivity
        implements OnListItemPartClickListener, PullToRefreshBase.OnRefreshListener2 {
    /** getData 的 api：1 为 HttpApi（hcn），2 为 HttpApi2（pcn） */
    public static final int API_HCN = 1;
    /**
     * Any api value other than API_PCN goes to HttpApi, so API_HCN behaves as the default.
     */
    public static final int API_PCN = 2;

    /**
     * The list is found by the fixed id pull_recycler, so every layout returned by getLayoutId
     * must contain that view.
     */
    private PullToRefreshRecyclerView recyclerView;
    private BaseAdapter<T> adapter;

    /**
     * initAdapter returns a raw BaseAdapter, and assigning it to BaseAdapter<T> is the unchecked
     * step.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        findView();
        // 子类的 initUI 会用到列表（getRecyclerView），所以先找到它
        recyclerView = (PullToRefreshRecyclerView) findViewById(com.dallavan.hcn.pub.R.id.pull_recycler);
        // initUI runs after the list lookup and before the adapter exists, so getRecyclerView
        // works there but the list has no adapter yet.
        initUI();
        adapter = initAdapter();
        adapter.setItemClick(this);
        recyclerView.getRefreshableView().setAdapter(adapter);
        recyclerView.setOnRefreshListener(this);
        // The first load goes through the same onPullDownToRefresh that a user pull would trigger,
        // and it runs only after the adapter and listener are in place.
        if (autoRefresh()) {
            onPullDownToRefresh(recyclerView);
        }
    }

    @Override
    public void findView() {
    }

    /** 页面布局，默认只有一个列表 */
    public int getLayoutId() {
        return com.dallavan.hcn.pub.R.layout.activity_base_recycle;
    }

    protected abstract void initUI();

    protected abstract BaseAdapter initAdapter();

    /** 打开时是否马上取第一页 */
    protected boolean autoRefresh() {
        return false;
    }

    /** 上拉到底时是否自动加载下一页 */
    protected void setAutoLoadMore() {
    }

    public PullToRefreshRecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * 取一页数据：loadMore 为 false 时替换列表，为 true 时接在后面
     */
    public void getData(final Class<T> clazz, final String path, final String serviceId, final String method,
                        final List<Object> params, final int api, final boolean loadMore) {
        new AsyncTask<Void, Void, ResultModel<List<T>>>() {
            @Override
            protected ResultModel<List<T>> doInBackground(Void... voids) {
                // API_PCN selects the family doctor client; every other value uses HttpApi, with
                // the same arguments.
                return api == API_PCN ? HttpApi2.<List<T>>parserArray(clazz, path, serviceId, method, params)
                        : HttpApi.<List<T>>parserArray(clazz, path, serviceId, method, params);
            }

            @Override
            protected void onPostExecute(ResultModel<List<T>> result) {
                // The refresh indicator is stopped first, on both success and failure.
                recyclerView.onRefreshComplete();
                if (result.statue == 1) {
                    // The list is cleared only for a first page, so a load-more response is
                    // appended to the rows already shown.
                    if (!loadMore) {
                        adapter.clear();
                    }
                    if (result.list != null) {
                        adapter.addItems(result.list);
                    }
                    // An empty result shows the "no data" view; otherwise passing null removes any
                    // earlier empty view.
                    recyclerView.setEmptyView(adapter.getItemCount() == 0 ? showEmptyView("暂无数据") : null);
                } else {
                    result.showToast(mContext);
                    // On failure the existing rows stay, and the server message is shown in place
                    // of the list only when there are no rows.
                    if (adapter.getItemCount() == 0) {
                        recyclerView.setEmptyView(showEmptyView(result.message));
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onListItemPartClick(View view, Object value, int position) {
    }
}
