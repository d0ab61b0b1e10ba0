/*
 * Shows the vaccination records of one baby, passed in as an AddBabyVo under the intent extra
 * "BABYVo". A GetDataTask posts the baby's id to getChildVaccineInfoByVaccinate, parses the reply
 * as a list of AddBabyVo, and shows the inoculationInfoList of the first entry. onCreate starts
 * the task only when the network is available and the baby has a non-empty id. Pull-to-refresh and
 * the error button start the task without that id check. The latest task is kept in getDataTask
 * and cancelled in onDestroy.
 */
package com.dallavan.hcn.pub.activity.disease;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.EmptyLayout;
import com.app.tanklib.waterdroplistview.WaterDropListView;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.AddBabyVo;
import com.dallavan.hcn.pub.model.inoculationInfo;
import com.dallavan.hcn.pub.util.CommonUtil;
import com.dallavan.hcn.pub.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @说明 预防接种
 */
public class BabyListRecordActivity extends BaseActivity implements WaterDropListView.IWaterDropListViewListener {
    BabyListRecordAdapter adapter;
    WaterDropListView waterDropListView;
    boolean firstLoad = false;
    List<inoculationInfo> listfirst;
    GetDataTask getDataTask;
    ProgressBar emptyProgress;
    Dialog builder;
    View viewDialog;
    public LayoutInflater mLayoutInflater;
    /**
     * The baby whose records are shown. Set once in onCreate from the intent and read by each
     * GetDataTask.
     */
    AddBabyVo mAddBabyVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_babyrecord_list);
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Requires the starting intent to carry extras, since getExtras() returns null otherwise.
        // BabyListActivity supplies the AddBabyVo under this key.
        mAddBabyVo = (AddBabyVo) getIntent().getExtras().getSerializable("BABYVo");
        findView();
        setClick();
        if (CommonUtil.isNetworkAvailable(this)){
            // A missing baby or empty id shows the toast "信息异常" and loads nothing, so the list
            // stays empty.
            if (mAddBabyVo!=null&&!StringUtil.isEmpty(mAddBabyVo.id)){
                getDataTask = new GetDataTask();
                getDataTask.execute();
            }else{
                ToastUtils.showMessage(mContext,"信息异常");
            }
        }
    }


    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("预防接种记录");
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
        adapter = new BabyListRecordAdapter(this);
        waterDropListView = (WaterDropListView) findViewById(R.id.waterDropListView);
        waterDropListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        waterDropListView.setAdapter(adapter);
        waterDropListView.setWaterDropListViewListener(this);
        waterDropListView.setPullLoadEnable(false);
        mEmptyLayout = new EmptyLayout(baseContext, waterDropListView);
        mEmptyLayout.setEmptyViewRes(R.layout.my_view_empty);
        mEmptyLayout.setEmptyMessage("暂无宝宝接种记录", R.id.textViewMessage);
        // mErrorClickListener is declared further down, but field initializers run before
        // onCreate, so it is already assigned here.
        mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
    }

    @Override
    public void onRefresh() {
        // Unlike onCreate, a refresh does not check the network or the id.
        getDataTask = new GetDataTask();
        getDataTask.execute();
    }

    @Override
    public void onLoadMore() {

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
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
     * 加载接种记录
     */
    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<AddBabyVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses showLoadingView, where BabyListActivity shows a loading dialog.
            showLoadingView();
        }

        @Override
        protected ResultModel<ArrayList<AddBabyVo>> doInBackground(Void... params) {
            ArrayList<Object> list = new ArrayList<Object>();
            Map<String, String> map = new HashMap<String, String>();
            // With no baby, the task returns null and onPostExecute shows the error view.
            if (mAddBabyVo == null) {
                return null;
            }
            // The request body is a one-element list holding the map {id: mAddBabyVo.id}.
            map.put("id", mAddBabyVo.id);
            list.add(map);
            return HttpApi.parserArray(AddBabyVo.class,
                    "*.jsonRequest",
                    "hcn.payTradeSynService",
                    "getChildVaccineInfoByVaccinate",
                    list);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<AddBabyVo>> arrayListResultModel) {
            super.onPostExecute(arrayListResultModel);
            if (arrayListResultModel != null) {
                if (arrayListResultModel.statue == 1) {
                    if (arrayListResultModel.list != null && arrayListResultModel.list.size() > 0) {
                        listfirst = new ArrayList<inoculationInfo>();
                        // Records after the first are ignored. An empty or missing
                        // inoculationInfoList shows the empty view.
                        listfirst = arrayListResultModel.list.get(0).inoculationInfoList;
                        if (listfirst != null && listfirst.size() > 0) {
                            // For a reply like [{inoculationInfoList: [a, b]}, {...}], rows a and
                            // b are shown and replace any earlier rows.
                            adapter.addData(listfirst);
                        } else {
                            showEmptyView();
                        }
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

    void setClick() {

    }

    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getDataTask = new GetDataTask();
            // Passing an empty Void array is equivalent to execute() with no arguments.
            getDataTask.execute(new Void[0]);
        }
    };
}
