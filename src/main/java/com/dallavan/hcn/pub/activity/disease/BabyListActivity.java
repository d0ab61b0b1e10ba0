/*
 * Loads the current user's babies from the server and lists them; tapping a row opens that baby's
 * vaccination records, and the tv_next button opens AddBabyActivity. A load runs a new
 * GetDataTask, which sends AppApplication.userInfoVo.mpiId to findVaccinateByMpiId and hands a
 * non-empty result to the adapter. Loads start in onCreate (only when the network is available),
 * on pull-to-refresh, and from the error view's button. Each start stores the new task in the
 * shared getDataTask field, and onDestroy cancels whatever task that field holds. findView must
 * run before setClick, because setClick uses the views that findView assigns.
 */
package com.dallavan.hcn.pub.activity.disease;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.EmptyLayout;
import com.app.tanklib.waterdroplistview.WaterDropListView;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.AddBabyVo;
import com.dallavan.hcn.pub.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BabyListActivity extends BaseActivity implements WaterDropListView.IWaterDropListViewListener {
    BabyListAdapter adapter;
    WaterDropListView waterDropListView;
    /**
     * Set to true after a load that returns at least one baby.
     */
    boolean firstLoad = false;
    TextView tv_next;
    /**
     * Holds the list from the last non-empty load. It is the same list object the adapter now
     * uses.
     */
    List<AddBabyVo> listfirst;
    /**
     * Holds only the most recently started task. Starting a new load replaces the reference
     * without cancelling the earlier task.
     */
    GetDataTask getDataTask;
    ProgressBar emptyProgress;
    Dialog builder;
    View viewDialog;
    public LayoutInflater mLayoutInflater;

    /**
     * Retries the load from the error view. Unlike onCreate, it does not check the network first.
     */
    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getDataTask = new GetDataTask();
            getDataTask.execute();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_list);
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        findView();
        setClick();
        // When offline at creation, no task starts and the list stays empty. A later load can come
        // only from pull-to-refresh or the error button.
        if (CommonUtil.isNetworkAvailable(this)){
            getDataTask = new GetDataTask();
            getDataTask.execute();
        }
    }

    /**
     * Calling this before findView would throw, because waterDropListView and tv_next would still
     * be null.
     */
    void setClick() {
        waterDropListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter!=null){
                    // position is offset by the list's header view
                    AddBabyVo mAddBabyVo=adapter.getItem(position-1);
                    // The chosen AddBabyVo travels under the key "BABYVo", which
                    // BabyListRecordActivity reads back with getSerializable. Both sides must use
                    // the same key.
                    Intent mIntent=new Intent(BabyListActivity.this,BabyListRecordActivity.class);
                    mIntent.putExtra("BABYVo",mAddBabyVo);
                    startActivity(mIntent);
                }
            }
        });
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts without extras and without waiting for a result. Because onResume only
                // calls super, returning from AddBabyActivity does not reload this list.
                Intent intent=new Intent(BabyListActivity.this,AddBabyActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("预防接种");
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
        emptyProgress = (ProgressBar) findViewById(R.id.emptyProgress);
        // The adapter is created here before being attached, so item clicks and onPostExecute can
        // rely on it after findView.
        adapter = new BabyListAdapter(this);
        waterDropListView = (WaterDropListView) findViewById(R.id.waterDropListView);
        waterDropListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        waterDropListView.setAdapter(adapter);
        waterDropListView.setWaterDropListViewListener(this);
        // Pull-up loading is switched off, so only pull-down refresh triggers a reload through
        // onRefresh.
        waterDropListView.setPullLoadEnable(false);
        // mEmptyLayout is not declared in this class, so it comes from BaseActivity. It wraps the
        // list so an empty or error view can stand in for it, with the error button wired to
        // mErrorClickListener.
        mEmptyLayout = new EmptyLayout(baseContext, waterDropListView);
        mEmptyLayout.setEmptyViewRes(R.layout.my_view_empty);
        mEmptyLayout.setEmptyMessage("暂无宝宝记录", R.id.textViewMessage);
        mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
        tv_next=(TextView)findViewById(R.id.tv_next);

    }

    @Override
    public void onRefresh() {
        // Starts a fresh task on every pull, even while an earlier one is still running.
        getDataTask = new GetDataTask();
        getDataTask.execute();
    }

    @Override
    public void onLoadMore() {

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only the task last stored in getDataTask.
        AsyncTaskUtil.cancelTask(getDataTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 加载宝宝列表
     */
    private class GetDataTask extends AsyncTask<Object, Void, ResultModel<ArrayList<AddBabyVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<ArrayList<AddBabyVo>> doInBackground(Object... params) {
            // The request body is a one-element list holding the map {mpiId: userInfoVo.mpiId}.
            // userInfoVo must be set before this runs on the background thread.
            List<Object> list = new ArrayList<>();
            Map<String, String> map = new HashMap<>();
            map.put("mpiId", AppApplication.userInfoVo.mpiId);
            list.add(map);
            return HttpApi.parserArray(AddBabyVo.class,
                    "*.jsonRequest",
                    "hcn.payTradeSynService",
                    "findVaccinateByMpiId",
                    list);
        }


        @Override
        protected void onPostExecute(ResultModel<ArrayList<AddBabyVo>> result) {
            closeLoadingDialog();
            if (result != null) {
                // A statue of 1 counts as success. Any other status, or a null result, shows the
                // error view.
                if (result.statue == 1) {
                    if (result.list != null && result.list.size() > 0) {
                        listfirst = new ArrayList<>();
                        listfirst = result.list;
                        // addData replaces the adapter's list rather than appending, so a refresh
                        // that returns 2 babies shows exactly those 2.
                        adapter.addData(listfirst);
                        firstLoad = true;
                    } else {
                        showEmptyView();
                    }
                } else {
                    showErrorView();
                }
            } else {
                showErrorView();
            }
            // Runs on every outcome so the pull-to-refresh header always stops.
            waterDropListView.stopRefresh();
        }
    }
}
