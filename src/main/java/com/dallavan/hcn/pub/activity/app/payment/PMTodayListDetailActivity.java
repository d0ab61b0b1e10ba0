/*
 * Shows a grouped, expandable breakdown of one payment's fees. On creation it reads identifiers
 * from the launching intent and starts a background task that sends them to the payment-trade
 * service. A successful response is flattened by dealData into one flat list of groups for the
 * adapter: a header group per record, followed by its fee groups. Header groups ignore taps, fee
 * groups toggle a flag and expand, and tapping a child opens an item page. Analytics page tracking
 * starts in onResume and ends in onPause.
 */
package com.dallavan.hcn.pub.activity.app.payment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.service.cyclopedia.testorcheck.TestOrCheckItemActivity;
import com.dallavan.hcn.pub.adapter.payment.PMTodayDetailAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.app.payment.PMTodayChildItemVo;
import com.dallavan.hcn.pub.model.app.payment.PMTodayListDetailVo;
import com.dallavan.hcn.pub.model.app.payment.PMTodayListItemVo;
import com.dallavan.hcn.pub.model.app.payment.PMTodayPayedVo;
import com.dallavan.hcn.pub.model.app.payment.PMTodayPayeddetailsVo;
import com.dallavan.hcn.pub.model.cyclopedia.SortListItemVo;
import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PMTodayListDetailActivity extends BaseActivity {

    private PMTodayListDetailTask pmTodayListDetailTask;
    /**
     * Request identifiers read from the intent extras "Key1", "Key2", "Key3" and "branchCourtsId";
     * any of them may be null if the caller did not supply it.
     */
    private String mpid;
    private String orgid;
    private String feeNo;
    private String branchCourtsId;
    /**
     * Stays null until the task returns a successful result with a non-null list; dealData
     * iterates it, so initView must only run after it is set.
     */
    private List<PMTodayListDetailVo> list;
    private FloatingGroupExpandableListView expandableListView;
    /**
     * Kept as a field so the group click listener can call notifyDataSetChanged on the inner
     * adapter, not the wrapper.
     */
    private PMTodayDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pmtoday_listdetail);
        findView();
        // initID must run before the task is started, because initView later uses
        // expandableListView when the task's result arrives on the main thread.
        initID();
        initData();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("支付明细");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                back();
            }

            @Override
            public int getDrawable() {
                return R.drawable.back_n;
            }
        });
    }

    private void initID() {
        expandableListView = (FloatingGroupExpandableListView) findViewById(R.id.floatinggroup);
        // Clears the default expand arrow so the group views draw their own state.
        expandableListView.setGroupIndicator(null);
    }

    private void initData() {
        mpid = getIntent().getStringExtra("Key1");
        orgid = getIntent().getStringExtra("Key2");
        feeNo = getIntent().getStringExtra("Key3");
        branchCourtsId = getIntent().getStringExtra("branchCourtsId");
        pmTodayListDetailTask = new PMTodayListDetailTask();
        pmTodayListDetailTask.execute(new Void[0]);
    }

    /**
     * Called only from onPostExecute, after list has been assigned.
     */
    private void initView() {

        List<PMTodayListItemVo> adapterData = new ArrayList<PMTodayListItemVo>();
        dealData(adapterData);
        adapter = new PMTodayDetailAdapter(baseContext, adapterData);
        // The floating-group list view takes its adapter through WrapperExpandableListAdapter,
        // which wraps the real PMTodayDetailAdapter.
        WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(
                adapter);
        expandableListView.setAdapter(wrapperAdapter);
        expandableListView
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                                                View v, int groupPosition, long id) {
                        PMTodayListItemVo info = (PMTodayListItemVo) parent
                                .getExpandableListAdapter()
                                .getGroup(groupPosition);
                        // Header groups (type 0) return true, which consumes the tap so the list
                        // never expands or collapses them.
                        if (info.type == 0) {// 非子项点击事件无效
                            return true;
                        }
                        // Fee groups flip isGroupChecked and refresh the adapter so the group view
                        // redraws; returning false lets the list view perform the normal expand or
                        // collapse.
                        boolean isExpanded = info.isGroupChecked;
                        info.isGroupChecked = !isExpanded;

                        adapter.notifyDataSetChanged();
                        return false;
                    }
                });
        expandableListView
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent,
                                                View view, int groupPosition, int childPosition, long arg4) {
                        // Passes the adapter's child object as the "data" extra, with "type" set
                        // to 0, to the item page.
                        SortListItemVo item = (SortListItemVo) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                        Intent intent = new Intent(baseContext, TestOrCheckItemActivity.class);
                        intent.putExtra("type", 0);
                        intent.putExtra("data", item);
                        baseContext.startActivity(intent);
                        return true;
                    }
                });

    }


    /**
     * Builds a flat group list in response order. Example: record A with two fees of three details
     * each, then record B with no payedData, gives [A header, fee 1 (3 children), fee 2 (3
     * children), B header], which is four groups. Headers always get an empty child list, so they
     * have no children.
     */
    private void dealData(List<PMTodayListItemVo> data) {
        for (int i = 0; i < list.size(); i++) {
            PMTodayListDetailVo vo = list.get(i);
            PMTodayListItemVo item = new PMTodayListItemVo();
            item.doctorName = vo.doctorName;
            item.deptNmae = vo.deptNmae;
            item.type = 0;
            item.list = new ArrayList<>();
            data.add(item);
            // A record with null payedData still contributes its header group; only its fee groups
            // are skipped.
            if (vo.payedData == null) {
                continue;
            }
            for (int j = 0; j < vo.payedData.size(); j++) {
                PMTodayPayedVo payvo = vo.payedData.get(j);
                PMTodayListItemVo payitem = new PMTodayListItemVo();
                payitem.feeName = payvo.feeName;
                payitem.totalFee = payvo.totalFee;
                payitem.type = 1;
                payitem.list = new ArrayList<>();
                // Null details leave the fee group with an empty child list instead of a null one.
                if (payvo.details != null) {
                    // 获取子项
                    for (int k = 0; k < payvo.details.size(); k++) {
                        PMTodayChildItemVo childitem = new PMTodayChildItemVo();
                        PMTodayPayeddetailsVo deitem = payvo.details.get(k);
                        childitem.itemName = deitem.itemName;
                        childitem.specification = deitem.specification;
                        childitem.price = deitem.price;
                        childitem.quantity = deitem.quantity;
                        childitem.medicalInsuranceType = deitem.medicalInsuranceType;
                        childitem.usage = deitem.usage;
                        childitem.totalFee = deitem.totalFee;
                        payitem.list.add(childitem);
                    }
                }
                data.add(payitem);
            }

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(pmTodayListDetailTask);
    }

    class PMTodayListDetailTask
            extends
            AsyncTask<Void, Void, ResultModel<List<PMTodayListDetailVo>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog shown here is closed in onPostExecute whatever the result, so failed
            // loads do not leave it on screen.
            showLoadingDialog();
        }

        @Override
        protected ResultModel<List<PMTodayListDetailVo>> doInBackground(
                Void... params) {
            List<Object> nParams = new ArrayList<Object>();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("mpiId", mpid);
            map.put("orgId", orgid);
            map.put("feeNo", feeNo);
            // A missing branch id is sent as an empty string, so the request map always contains
            // all four keys.
            if (branchCourtsId != null)
                map.put("branchCourtsId", branchCourtsId);
            else
                map.put("branchCourtsId", "");
            // The service call takes a parameter list whose single element is this map.
            nParams.add(map);
            return HttpApi.parserArray(PMTodayListDetailVo.class,
                    "*.jsonRequest", "hcn.diagnosisPayTrade", "getPayedFeeDetailByAreaCode",
                    nParams);
        }

        @Override
        protected void onPostExecute(ResultModel<List<PMTodayListDetailVo>> result) {

            // If statue is not 1 or the list is null, nothing is built and the screen stays empty;
            // list keeps its previous value.
            if (result.statue == 1 && result.list != null) {
                list = result.list;
                initView();
            }
            closeLoadingDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart and onResume here pair with onPageEnd and onPause below, so the analytics
        // page time covers the visible period.
        MobclickAgent.onPageStart("PMPayDetailActivity");
        MobclickAgent.onResume(baseContext);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PMPayDetailActivity");
        MobclickAgent.onPause(baseContext);
    }
}
