/*
 * Lists the user's bookmarked items in three tabs, one category at a time. load records the
 * category, swaps in the matching adapter, cancels any running fetch and starts a GetDataTask. The
 * task fills the adapter matching the category it was created with. A row click opens the detail
 * screen with the item and its position. The receiver, registered for the screen's lifetime,
 * handles two broadcasts: a refresh for the shown category reloads it, and a praise broadcast
 * raises one news row's like count.
 */
package com.dallavan.hcn.pub.activity.my.collectionmanage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.service.healthyNews.HealthyNewsDetailActivity;
import com.dallavan.hcn.pub.adapter.HealthyNewsAdapterV2;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.model.service.HealthyActivitiesVo;
import com.dallavan.hcn.pub.model.service.HealthyNewsVo;
import com.ralvomex.xlibs.core.recycler.BaseAdapter;
import com.ralvomex.xlibs.core.recycler.OnListItemPartClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的收藏：收藏的资讯、活动、讲座（详情里的分类 4、5、6）。点开详情（key4 表示从收藏打开），
 * 在详情里取消收藏后返回时（action_collec_refresh）重新取这一类，点过赞时（action_collec_healthy_news_praise_refresh）
 * 那一条的赞数加一。
 */
public class CollectionManageActivityV2 extends BaseActivity implements OnListItemPartClickListener {
    /**
     * Local category codes. They are compared with the key1 extra of refresh broadcasts, and
     * ACTIVITY and LECTURE share one adapter and one row layout.
     */
    private static final int NEWS = 4, ACTIVITY = 5, LECTURE = 6;

    /**
     * The tab currently shown. It starts at NEWS and is changed only by load.
     */
    private int category = NEWS;
    private RecyclerView rv_collect;
    private TextView tv_empty;
    private HealthyNewsAdapterV2 newsAdapter;
    /**
     * Shared by the activity and lecture tabs; each row shows only the title.
     */
    private BaseAdapter<HealthyActivitiesVo> activitiesAdapter;
    private GetDataTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_manage);
        findView();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_collec_refresh");
        filter.addAction("action_collec_healthy_news_praise_refresh");
        // Registered after findView so the adapters it touches exist, and unregistered in
        // onDestroy.
        registerReceiver(receiver, filter);
        load(NEWS);
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("我的收藏");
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
        rv_collect = $(R.id.rv_collect);
        rv_collect.setLayoutManager(new LinearLayoutManager(this));
        tv_empty = $(R.id.tv_empty);
        newsAdapter = new HealthyNewsAdapterV2(this);
        newsAdapter.setItemClick(this);
        activitiesAdapter = new BaseAdapter<HealthyActivitiesVo>(this) {
            @Override
            public int getLayoutId() {
                return R.layout.item_healthy_activity;
            }

            @Override
            public void bindView(View view, int position, HealthyActivitiesVo item) {
                setText(view, R.id.tv_activity_title, item.title);
                setOnClick(view, item, position);
            }
        };
        activitiesAdapter.setItemClick(this);
        $(R.id.tv_tab_news, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load(NEWS);
            }
        });
        $(R.id.tv_tab_activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load(ACTIVITY);
            }
        });
        $(R.id.tv_tab_lecture, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load(LECTURE);
            }
        });
    }

    private void load(int category) {
        this.category = category;
        // Switching between the activity and lecture tabs keeps the same adapter, so the previous
        // tab's rows stay visible until the new result clears them.
        rv_collect.setAdapter(category == NEWS ? newsAdapter : activitiesAdapter);
        // Any earlier fetch is cancelled before the new one starts.
        AsyncTaskUtil.cancelTask(task);
        task = new GetDataTask(category);
        task.execute();
    }

    @Override
    public void onListItemPartClick(View view, Object value, int position) {
        Intent intent = new Intent(baseContext, HealthyNewsDetailActivity.class);
        // key1 is 701 for news and 702 for both activities and lectures.
        intent.putExtra("key1", category == NEWS ? 701 : 702);
        intent.putExtra("key2", (Serializable) value);
        // The position is what a later praise broadcast uses to find this row.
        intent.putExtra("key4", true);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_collec_refresh".equals(intent.getAction())) {
                // A refresh aimed at another tab is ignored, since load always fetches again when
                // that tab is selected.
                if (intent.getIntExtra("key1", -1) == category) {
                    load(category);
                }
            } else if (category == NEWS) {
                // Any other action is the praise broadcast. It is applied only while the news tab
                // is shown, and the position defaults to 0 when the extra is missing.
                int position = intent.getIntExtra("position", 0);
                // Skips a position past the end of the current list, for example after a reload
                // returned fewer rows.
                if (position < newsAdapter.getItemCount()) {
                    // Updates the loaded item in place and redraws just that row, without
                    // fetching.
                    newsAdapter.getList().get(position).praiseCount += 1;
                    newsAdapter.notifyItemChanged(position);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(task);
        unregisterReceiver(receiver);
    }

    /**
     * 取一类收藏：资讯为 news，活动和讲座为 activity（atype 1 活动，2 讲座）
     */
    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<Object>>> {
        /**
         * Fixed when the task is created, separate from the activity's field, so the result goes
         * to this category's adapter even if the tab has changed since.
         */
        private final int category;

        GetDataTask(int category) {
            this.category = category;
        }

        @Override
        protected ResultModel<ArrayList<Object>> doInBackground(Void... params) {
            List<Object> list = new ArrayList<>();
            HashMap<String, Object> map = new HashMap<>();
            // Activities and lectures share businessType activity and are told apart by atype. For
            // example, LECTURE sends businessType activity with atype 2.
            map.put("businessType", category == NEWS ? "news" : "activity");
            if (category != NEWS) {
                map.put("atype", category == ACTIVITY ? 1 : 2);
            }
            list.add(map);
            // The class chosen here decides what the list items are parsed into, which matches the
            // adapter filled in onPostExecute.
            return HttpApi2.parserArray(category == NEWS ? HealthyNewsVo.class : HealthyActivitiesVo.class,
                    "*.jsonRequest", "pcn.pcnCmsActionService", "findMarkList", list);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(ResultModel<ArrayList<Object>> result) {
            // On failure the adapter keeps its rows and the empty label is left as it was.
            if (result.statue != 1) {
                result.showToast(baseContext);
                return;
            }
            // A raw BaseAdapter is used because the result list is typed as Object; its items were
            // parsed into this category's class.
            BaseAdapter adapter = category == NEWS ? newsAdapter : activitiesAdapter;
            // Clearing before adding makes each load replace the list instead of appending to it.
            adapter.clear();
            if (result.list != null) {
                adapter.addItems(result.list);
            }
            // The empty label follows the row count of the adapter just filled.
            tv_empty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
