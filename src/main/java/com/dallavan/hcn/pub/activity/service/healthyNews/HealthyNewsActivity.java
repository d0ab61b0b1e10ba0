/*
 * Shows a paged list of either health news or health activities, picked by the "key1" extra.
 * Pull-down and pull-up both set pageNo and start GetDataTask, cancelling any task still running.
 * The task keeps its own page number: page 1 replaces the adapter contents and later pages are
 * appended. An item tap opens the detail screen, and an OK result from it reloads page 1.
 */
package com.dallavan.hcn.pub.activity.service.healthyNews;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.adapter.HealthyNewsAdapterV2;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.base.PullToRefreshRecyclerView;
import com.dallavan.hcn.pub.model.service.HealthyActivitiesVo;
import com.dallavan.hcn.pub.model.service.HealthyNewsVo;
import com.ralvomex.xlibs.core.recycler.BaseAdapter;
import com.ralvomex.xlibs.core.recycler.OnListItemPartClickListener;
import com.ralvomex.ylibs.widget.pulltorefresh.PullToRefreshBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 健康资讯（key1 为 701，默认）或健康活动（key1 为 702）的全部列表，一页 10 条，上拉取下一页。
 * 点开详情；详情里点过赞返回时（RESULT_OK）重新取第一页，显示新的赞数。
 */
public class HealthyNewsActivity extends BaseActivity implements OnListItemPartClickListener,
        PullToRefreshBase.OnRefreshListener2 {
    /**
     * 701 selects news; any other value selects activities, for both the adapter and the request.
     */
    private int from;
    /**
     * The page to fetch next; pull-down resets it to 1 and pull-up adds 1.
     */
    private int pageNo = 1;
    private PullToRefreshRecyclerView pull_recycler;
    private TextView tv_empty;
    private BaseAdapter adapter;
    private GetDataTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthy_news);
        from = getIntent().getIntExtra("key1", 701);
        findView();
        // The first load goes through the pull-down path, so it starts at page 1.
        onPullDownToRefresh(pull_recycler);
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle(from == 701 ? "健康资讯" : "健康活动");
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
        tv_empty = $(R.id.tv_empty);
        pull_recycler = $(R.id.pull_recycler);
        pull_recycler.setOnRefreshListener(this);
        // The adapter type matches the item class requested in GetDataTask, so the two must change
        // together.
        if (from == 701) {
            adapter = new HealthyNewsAdapterV2(this);
        } else {
            adapter = new BaseAdapter<HealthyActivitiesVo>(this) {
                @Override
                public int getLayoutId() {
                    return R.layout.item_healthy_activity;
                }

                @Override
                public void bindView(View view, int position, HealthyActivitiesVo item) {
                    setText(view, R.id.tv_activity_title, item.title);
                    // Passes the item and position on, so onListItemPartClick receives them.
                    setOnClick(view, item, position);
                }
            };
        }
        adapter.setItemClick(this);
        pull_recycler.getRefreshableView().setAdapter(adapter);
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
        // Cancels any earlier request so an old page cannot land after a newer one.
        AsyncTaskUtil.cancelTask(task);
        task = new GetDataTask(pageNo);
        task.execute();
    }

    @Override
    public void onListItemPartClick(View view, Object value, int position) {
        Intent intent = new Intent(baseContext, HealthyNewsDetailActivity.class);
        intent.putExtra("key1", from);
        // The item is sent as Serializable, so the list item classes must be Serializable.
        intent.putExtra("key2", (Serializable) value);
        intent.putExtra("position", position);
        // Request code 100 is the one onActivityResult checks.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // Reloads from page 1 so the refreshed items replace the old ones.
            onPullDownToRefresh(pull_recycler);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(task);
    }

    /**
     * 取第 pageNo 页：资讯不分标签，活动 atype 0 为全部；第一页替换列表，以后的页接在后面
     */
    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<Object>>> {
        /**
         * The page is fixed when the task is built, so later changes to the activity's pageNo do
         * not change which page this task handles.
         */
        private final int pageNo;

        GetDataTask(int pageNo) {
            this.pageNo = pageNo;
        }

        @Override
        protected ResultModel<ArrayList<Object>> doInBackground(Void... params) {
            List<Object> list = new ArrayList<>();
            HashMap<String, Object> page = new HashMap<>();
            page.put("pageNo", pageNo);
            page.put("pageSize", 10);
            list.add(page);
            if (from == 701) {
                return HttpApi2.parserArray(HealthyNewsVo.class, "*.jsonRequest", "pcn.pcnHealthNewsService",
                        "getPcnHealthNewsListForApp", list);
            }
            // The map is already in list, so adding atype here still reaches the request; only the
            // activity call gets it.
            page.put("atype", 0);
            return HttpApi2.parserArray(HealthyActivitiesVo.class, "*.jsonRequest", "pcn.pcnHealthActivitiesService",
                    "getPcnHealthActivitiesList", list);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(ResultModel<ArrayList<Object>> result) {
            pull_recycler.onRefreshComplete();
            if (result.statue != 1) {
                // A failed page steps the activity's counter back, so the next pull-up asks for it
                // again: page 3 failing sets pageNo to 2. Page 1 failing stays at 1 through
                // Math.max.
                HealthyNewsActivity.this.pageNo = Math.max(1, pageNo - 1);
                result.showToast(baseContext);
                return;
            }
            if (pageNo == 1) {
                adapter.clear();
            }
            if (result.list != null) {
                adapter.addItems(result.list);
            }
            // The empty text shows only when the adapter ends with no items, after a clear or an
            // append.
            tv_empty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
