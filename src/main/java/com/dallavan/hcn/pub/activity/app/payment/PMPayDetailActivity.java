/*
 * Shows the items of one unpaid fee bill, lets the user choose which items to pay when the bill
 * allows it, and reports the choice. onCreate reads the incoming selection (tags) and the bill's
 * required value, then GetDetailTask loads the items. tags and details are parallel: index i of
 * one matches index i of the other, and each item's isSeclect mirrors tags[i]. showTotal
 * recomputes the sum and the select-all state from the items. The select-all box and the confirm
 * button both read and write tags, and confirm broadcasts the result and closes the screen.
 */
package com.dallavan.hcn.pub.activity.app.payment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.adapter.payment.PMDetailAdapter;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.fragment.payment.PMStayPayFragment;
import com.dallavan.hcn.pub.model.app.payment.PMHerbalMedicineDetailsVo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 诊间缴费：一张待缴处方单的明细。"tags" 为各项是否选中（1 选中），"Key3" 为处方单的 required
 * （"3" 时可分项选择）；确定后以 PMStayPayFragment.PMPayDetailActivity_SECLECT 广播选择
 * （tags、"Key1"/"Key2" 原样、"Key3" 选中金额、"Key4" 选中的项目代码 "[1,3]"）。
 */
public class PMPayDetailActivity extends BaseActivity {
    /**
     * tags[i] is 1 when details[i] is selected and 0 when it is not; after loading, its length
     * equals details.size().
     */
    public int[] tags;
    private ListView lv_detail;
    private CheckBox cb_all;
    private TextView tv_total;
    private String required;
    /**
     * Empty until GetDetailTask succeeds, so the loops over it do nothing before then.
     */
    private List<PMHerbalMedicineDetailsVo> details = new ArrayList<>();
    private PMDetailAdapter adapter;
    private GetDetailTask getDetailTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm_pay_detail);
        tags = getIntent().getIntArrayExtra("tags");
        required = getIntent().getStringExtra("Key3");
        findView();
        getDetailTask = new GetDetailTask();
        getDetailTask.execute();
    }

    @Override
    public void findView() {
        setTitle("费用明细", true);
        lv_detail = (ListView) findViewById(R.id.lv_detail);
        cb_all = (CheckBox) findViewById(R.id.cb_all);
        tv_total = (TextView) findViewById(R.id.tv_total);
        cb_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box. When items cannot be chosen one by one,
                // the toggle is undone and a toast is shown.
                if (!"3".equals(required)) {
                    cb_all.setChecked(!cb_all.isChecked());
                    Toast.makeText(baseContext, "这个选不了哟...", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Applies the box's new state to every item and its tag, keeping the two in step.
                for (int i = 0; i < details.size(); i++) {
                    details.get(i).isSeclect = cb_all.isChecked();
                    tags[i] = cb_all.isChecked() ? 1 : 0;
                }
                showTotal();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the codes of the selected items as a bracketed, comma-separated list.
                // Example: tags {1,0,1} with codes A, B, C gives "[A,C]"; with nothing selected it
                // gives "[]".
                StringBuilder codes = new StringBuilder("[");
                for (int i = 0; i < details.size(); i++) {
                    if (tags[i] == 1) {
                        // length() > 1 means a code already follows the opening bracket, so a
                        // comma goes first.
                        codes.append(codes.length() > 1 ? "," : "").append(details.get(i).itemCode);
                    }
                }
                Intent intent = new Intent(PMStayPayFragment.PMPayDetailActivity_SECLECT);
                intent.putExtra("tags", tags);
                // Key1 and Key2 are echoed back unchanged, or as -1 when they were absent.
                intent.putExtra("Key1", getIntent().getIntExtra("Key1", -1));
                intent.putExtra("Key2", getIntent().getIntExtra("Key2", -1));
                // The receiver gets the displayed total, as last set by showTotal, as the amount.
                intent.putExtra("Key3", tv_total.getText().toString());
                intent.putExtra("Key4", codes.append("]").toString());
                LocalBroadcastManager.getInstance(PMPayDetailActivity.this).sendBroadcast(intent);
                finish();
            }
        });
    }

    /**
     * 选中项的合计
     */
    private void showTotal() {
        // Adds up totalFee over the selected items, and each value must be a decimal string.
        // Example: selected fees "10.00" and "2.5" give 12.50.
        BigDecimal total = new BigDecimal("0");
        boolean all = true;
        for (PMHerbalMedicineDetailsVo vo : details) {
            if (vo.isSeclect) {
                total = total.add(new BigDecimal(vo.totalFee));
            }
            // all stays true only when every item is selected, and the select-all box is checked
            // exactly then; with no items it is checked.
            all &= vo.isSeclect;
        }
        tv_total.setText(total.toString());
        cb_all.setChecked(all);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(getDetailTask);
    }

    class GetDetailTask extends AsyncTask<Void, Void, ResultModel<List<PMHerbalMedicineDetailsVo>>> {
        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        @Override
        protected ResultModel<List<PMHerbalMedicineDetailsVo>> doInBackground(Void... voids) {
            List<Object> params = new ArrayList<>();
            HashMap<String, String> map = new HashMap<>();
            map.put("orgId", getIntent().getStringExtra("hospitalId"));
            String branchCourtsId = getIntent().getStringExtra("branchCourtsId");
            // branchCourtsId may be absent and is then sent as an empty string.
            map.put("branchCourtsId", branchCourtsId == null ? "" : branchCourtsId);
            map.put("patientId", getIntent().getStringExtra("patientId"));
            map.put("feeTypeCode", getIntent().getStringExtra("feeTypeCode"));
            map.put("feeNo", getIntent().getStringExtra("feeNo"));
            params.add(map);
            return HttpApi.parserArray(PMHerbalMedicineDetailsVo.class, "*.jsonRequest", "hcn.diagnosisPayTrade",
                    "getUnpayedFeeDetailByAreaCode", params);
        }

        @Override
        protected void onPostExecute(ResultModel<List<PMHerbalMedicineDetailsVo>> result) {
            closeLoadingDialog();
            // A failed status or a missing list shows the server's message and leaves the list
            // empty.
            if (result.statue != 1 || result.list == null) {
                result.showToast(baseContext);
                return;
            }
            details = result.list;
            // 处方单号方括号中的项与明细一一对应；对不上时全选
            if (tags == null || tags.length != details.size()) {
                // Example: a tags array of length 2 for three items is replaced by {1,1,1}, and a
                // missing array is replaced the same way.
                tags = new int[details.size()];
                java.util.Arrays.fill(tags, 1);
            }
            // Items take their selection from tags, so the list, the total and the confirm button
            // all agree.
            for (int i = 0; i < details.size(); i++) {
                details.get(i).isSeclect = tags[i] == 1;
            }
            showTotal();
            // The adapter receives the total view, the select-all box and required, the same state
            // this activity works with.
            adapter = new PMDetailAdapter(baseContext, details, tv_total, cb_all, required);
            lv_detail.setAdapter(adapter);
        }
    }
}
