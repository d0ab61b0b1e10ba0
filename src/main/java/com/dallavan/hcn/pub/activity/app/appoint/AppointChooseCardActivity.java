/*
 * Shows the user's cards so one can be picked for booking. onCreate reads a person id, an identity
 * certificate, an area code and an org id from the launching intent, turns the certificate into a
 * card entry, then starts GetDataTask, which calls the hcn.person getCards service off the main
 * thread. On a successful reply the list is filtered by dealData, the identity card is put at the
 * top, and the adapter's current card is set to the one passed in as "data", or else to the
 * identity card. Pull-to-refresh and the error button each start a new task, and onDestroy cancels
 * the latest one. setResult returns the picked card under "Cardresult" and closes the screen.
 */
package com.dallavan.hcn.pub.activity.app.appoint;

import android.content.Context;
import android.content.Intent;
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
import com.dallavan.hcn.pub.adapter.appoint.AppointCardAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.cache.ModelCache;
import com.dallavan.hcn.pub.model.CertificateVo;
import com.dallavan.hcn.pub.model.DeptModelVo;
import com.dallavan.hcn.pub.model.my.CardVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择预约卡
 */
public class AppointChooseCardActivity extends BaseActivity implements WaterDropListView.IWaterDropListViewListener {

    WaterDropListView waterDropListView;
    AppointCardAdapter adapter;
    ProgressBar emptyProgress;
    /**
     * The same list instance is handed to the adapter, so the task edits it in place rather than
     * replacing it.
     */
    public List<CardVo> dataList;
    /**
     * Card preselected by the caller through the "data" extra; it may be null.
     */
    CardVo Card;

    /**
     * Holds only the most recently started task, which is the one cancelled in onDestroy.
     */
    GetDataTask getDataTask;
    public LayoutInflater mLayoutInflater;
    String mpiId;
    CertificateVo identity;
    String currentCityCode;
    String orgId;
    CardVo indentityCard;
    boolean firstLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_waterlist_nodriver);
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mpiId = getIntent().getStringExtra("mpiId");
        identity = (CertificateVo) getIntent().getSerializableExtra("identity");
        currentCityCode = getIntent().getStringExtra("area");
        orgId = getIntent().getStringExtra("orgId");
        // The identity card entry is built only when a certificate was passed; its type text comes
        // from ModelCache, based on the certificate type.
        if (identity != null) {
            indentityCard = new CardVo();
            indentityCard.cardNo = identity.certificateNo;
            indentityCard.cardTypeText = ModelCache.getInstance().getMyCardTypeStr1(identity.certificateType);
        }

        Card = (CardVo) getIntent().getSerializableExtra("data");
        findView();
        setClick();

        // Started after findView because onPostExecute uses waterDropListView and the adapter
        // created there.
        getDataTask = new GetDataTask();
        getDataTask.execute();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("预约卡选择");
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
        dataList = new ArrayList<>();

        adapter = new AppointCardAdapter(baseContext, dataList);

        waterDropListView = (WaterDropListView) findViewById(R.id.waterDropListView);
        waterDropListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        waterDropListView.setAdapter(adapter);
        waterDropListView.setWaterDropListViewListener(this);
        // Pull-up loading is switched off, which is why onLoadMore does nothing.
        waterDropListView.setPullLoadEnable(false);

        // EmptyLayout wraps the list; its error button reruns the fetch through
        // mErrorClickListener.
        mEmptyLayout = new EmptyLayout(baseContext, waterDropListView);
        mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
        mEmptyLayout.setEmptyMessage("暂无卡信息");
    }

    void setClick() {

    }

    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A new task is created each time because an Android AsyncTask instance can be
            // executed only once.
            getDataTask = new GetDataTask();
            getDataTask.execute();
        }
    };
    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        getDataTask = new GetDataTask();
        getDataTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(getDataTask);
    }

    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<CardVo>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingView();
        }

        @Override
        protected ResultModel<ArrayList<CardVo>> doInBackground(Void... params) {
            // The person id is the only positional argument sent to getCards.
            ArrayList<Object> args = new ArrayList<Object>();
            args.add(mpiId);
            return HttpApi.parserArray(CardVo.class,
                    "*.jsonRequest",
                    "hcn.person",
                    "getCards", args);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<CardVo>> result) {
            super.onPostExecute(result);
            waterDropListView.stopRefresh();
            // On a null result, a statue other than 1, or an empty list, the current entries are
            // kept as they are, and the identity entry is still placed at the top below.
            if (result != null) {
                if (result.statue == 1) {
                    if (result.list != null && result.list.size() > 0) {
                        // Clearing before addAll makes a refresh replace the list instead of
                        // appending to it.
                        dataList.clear();
                        dataList.addAll(dealData(result.list));
                    }
                }

            }
            // the identity card always comes first
            dataList.remove(indentityCard);
            // The same instance was inserted on earlier loads, so removing it first stops repeated
            // refreshes from stacking copies at index 0.
            dataList.add(0, indentityCard);
            if (Card != null) {
                adapter.setCurrentIndex(Card);
            } else {
                adapter.setCurrentIndex(indentityCard);
            }
        }

    }

    /**
     * Builds one label per department as regDeptName, then a hyphen and orgName, skipping any
     * empty part; for example "A" and "B" give "A-B", and a missing department name gives "-B".
     */
    private List<String> dealwithData(ArrayList<DeptModelVo> list) {
        List<String> list1 = new ArrayList<String>(list.size());
        for (DeptModelVo vo : list) {
            StringBuilder builder = new StringBuilder();
            if (!StringUtil.isEmpty(vo.regDeptName))
                builder.append(vo.regDeptName);
            if (!StringUtil.isEmpty(vo.orgName))
                builder.append("-" + vo.orgName);
            list1.add(builder.toString());
        }
        return list1;
    }

    /**
     * Keeps each card unless it is type "03" and its source differs from a non-empty
     * currentCityCode, or type "04" and its source differs from a non-empty orgId. For example,
     * with area "X", a type "03" card whose source is "Y" is dropped, but the same card is kept
     * when no area extra was passed.
     */
    private List<CardVo> dealData(ArrayList<CardVo> list) {
        List<CardVo> list1 = new ArrayList<CardVo>();
        for (CardVo vo : list) {
            if (!StringUtil.isEmpty(currentCityCode)
                    && "03".equals(vo.cardType)
                    && !vo.source.equals(currentCityCode))
                continue;
            if (!StringUtil.isEmpty(orgId)
                    && "04".equals(vo.cardType)
                    && !vo.source.equals(orgId))
                continue;

            list1.add(vo);
        }
        return list1;
    }


    private void setView(ArrayList<CardVo> list) {
    }

    /**
     * Overload that wraps Activity.setResult: it puts the card in the reply intent, marks the
     * reply RESULT_OK and then finishes the activity.
     */
    public void setResult(CardVo result) {
        Intent intent = new Intent();
        intent.putExtra("Cardresult", result);
        setResult(RESULT_OK, intent);
        finish();
    }

}
