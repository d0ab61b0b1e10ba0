/*
 * Shows one hospital's unpaid fee records as a two-level checklist: a group row per visit with one
 * child row per fee record. The user picks what to pay, and the fragment starts online payment for
 * the picked records. PMStayPayAsyncTask loads the groups, addPMReceiptVoData seeds each record's
 * tags array, and addItem builds the rows. Selection lives in three places the handlers keep in
 * step: the checkboxes, each PMReceiptVo's tags (1 selected, 0 not) and the total text in
 * tv_total, which handlers parse back as a BigDecimal. Submit gathers the checked rows into
 * feeList for GetMolianVoTask, and local broadcasts either reload the list or apply a partial
 * choice returned from PMPayDetailActivity.
 */
package com.dallavan.hcn.pub.fragment.payment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.payment.PMPayActivity;
import com.dallavan.hcn.pub.activity.app.payment.PMPayDetailActivity;
import com.dallavan.hcn.pub.activity.app.payment.PMPayTypeActivity;
import com.dallavan.hcn.pub.activity.app.payment.PMSelectHospitalActivity;
import com.dallavan.hcn.pub.activity.app.payment.PaymentTomolianWebActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.fragment.BaseFragment;
import com.dallavan.hcn.pub.model.HosVo;
import com.dallavan.hcn.pub.model.app.payment.MoLianPayVo;
import com.dallavan.hcn.pub.model.app.payment.PMFeeVo;
import com.dallavan.hcn.pub.model.app.payment.PMGetStayPayListVo;
import com.dallavan.hcn.pub.model.app.payment.PMPreSettlementResultVo;
import com.dallavan.hcn.pub.model.app.payment.PMReceiptVo;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.dallavan.hcn.pub.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PMStayPayFragment extends BaseFragment {
    private View mView;

    /**
     * rl_hava_data is shown only after a successful load with at least one group; rl_no_data is
     * shown when the request fails or returns nothing.
     */
    private RelativeLayout rl_no_data, rl_hava_data; //无数据,有数据

    /**
     * Holds one inflated item_pm_staypay row per loaded group, in list order, so child index i of
     * ll_main matches index i of pmGetStayPayListVoList; submit, the handlers and the receiver all
     * depend on this match.
     */
    private LinearLayout ll_main;//组

    /**
     * Select-all box; handlers check it when every group box is checked and clear it when a group
     * is cleared or another group is selected alone.
     */
    private CheckBox cb_checkbox;
    private TextView tv_allselect;
    private View v_selectall;//全选
    private TextView tv_total;//合计价格
    private Button btn_other;
    private Button btn_submit;//提交

    /**
     * Service id and method for the unpaid-records query sent by PMStayPayAsyncTask.
     */
    private String service_id = "hcn.diagnosisPayTrade";
    private String service_method = "getUnpayedRecordsByAreaCode";

    /**
     * mSummin adds the raw totalFee of every record whose required is "1"; mSummax adds every
     * record's displayed, two-decimal amount. Select-all writes one of them into tv_total; addItem
     * only adds to them, so both must be zeroed before each rebuild.
     */
    private BigDecimal mSummin = new BigDecimal("0");//合计金额
    private BigDecimal mSummax = new BigDecimal("0");//合计金额
    /**
     * Replaced by each successful load and cleared on ACTION_PAY; positions in it are the
     * Key1/Key2 values exchanged with the detail screen.
     */
    private List<PMGetStayPayListVo> pmGetStayPayListVoList = new ArrayList<>();

    /**
     * Task handles are kept so onDestroyView and the receiver can cancel a running request.
     */
    public PMStayPayAsyncTask pmStayPayAsyncTask;
    public GetPrecalculatedFeeTask getPrecalculatedFeeTask;
    public GetMolianVoTask getMolianVoTask;

    /**
     * Amount shown for the record last opened in the detail screen, or "0" when none of its tags
     * were 1; the receiver swaps this old amount out of the total before adding the returned one.
     */
    private String item_money;
    /**
     * Optional family member from the arguments; GetMolianVoTask sends its mpiId in place of the
     * logged-in user's.
     */
    private UserInfoVo familyVo;
    /**
     * Hospital whose orgId and branchCourtsId go into every request; nothing is loaded when it is
     * null or its orgId is empty.
     */
    public HosVo hosVo;

    private List<PMReceiptVo> receiptVoList = new ArrayList<>();
    /**
     * Rebuilt on every submit tap: one PMFeeVo per checked child row, in row order.
     */
    private List<PMFeeVo> feeList = new ArrayList<>();
    public PMPreSettlementResultVo pmPreVo;

    /**
     * Local broadcast actions: ACTION_PAY reloads the list, and PMPayDetailActivity_SECLECT
     * carries tags and the Key1 to Key4 extras back from the detail screen.
     */
    public static String ACTION_PAY = "com.dallavan.hcn.pub.pmstaypay";
    public static String PMPayDetailActivity_SECLECT = "com.dallavan.hcn.pub.activity.app.payment.PMPayDetailActivity";

    /**
     * Held in a field so the dialog's confirm listener can dismiss the dialog it belongs to.
     */
    private Dialog builder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_pm_staypay, container, false);

        // Arguments are optional; without hosVo, initData starts no request.
        if (getArguments() != null) {
            hosVo = (HosVo) getArguments().getSerializable("hosVo");
            familyVo = (UserInfoVo) getArguments().getSerializable("familyVo");
        }

        // Zeroed before initData because addItem only adds to these sums, and old totals would
        // otherwise carry into a rebuilt view.
        mSummax = new BigDecimal("0");//合计金额
        mSummin = new BigDecimal("0");//合计金额

        // Views must be looked up before initData, since the load task's result fills ll_main and
        // tv_total.
        initIDListener();
        initData();
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both actions go to one receiver, registered here and unregistered in onDestroy; only
        // broadcasts sent through LocalBroadcastManager in this app reach it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PAY);
        filter.addAction(PMPayDetailActivity_SECLECT);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, filter);//注册广播（只收本应用的）
    }

    /**
     * Several views get the no-argument MyOnClickListener, whose onClick dispatches on the clicked
     * view's id; of these, only v_selectall has a matching case.
     */
    private void initIDListener() {
        rl_no_data = (RelativeLayout) mView.findViewById(R.id.rl_no_data);
        rl_no_data.setOnClickListener(new MyOnClickListener());
        rl_hava_data = (RelativeLayout) mView.findViewById(R.id.rl_have_data);
        rl_hava_data.setOnClickListener(new MyOnClickListener());
        ll_main = (LinearLayout) mView.findViewById(R.id.ll_main);
        cb_checkbox = (CheckBox) mView.findViewById(R.id.cb_checkbox);
        cb_checkbox.setOnClickListener(new MyOnClickListener());
        tv_allselect = (TextView) mView.findViewById(R.id.tv_allselect);
        tv_allselect.setOnClickListener(new MyOnClickListener());
        v_selectall = mView.findViewById(R.id.v_selectall);
        v_selectall.setOnClickListener(new MyOnClickListener());
        tv_total = (TextView) mView.findViewById(R.id.tv_total);
        btn_other = (Button) mView.findViewById(R.id.btn_other);
        btn_submit = (Button) mView.findViewById(R.id.btn_submit);
        //提交
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cleared first so repeated taps don't collect duplicate entries.
                feeList.clear();
                // Reads selection from the views rather than from data: row i and its child j map
                // to pmGetStayPayListVoList.get(i).feeRecords.get(j) because addItem added them in
                // that same order.
                for (int i = 0; i < ll_main.getChildCount(); i++) {
                    LinearLayout childAt = (LinearLayout) ll_main.getChildAt(i);
                    LinearLayout itemChildAt = (LinearLayout) childAt.findViewById(R.id.ll_item);
                    for (int j = 0; j < itemChildAt.getChildCount(); j++) {
                        CheckBox cbx = (CheckBox) itemChildAt.getChildAt(j).findViewById(R.id.cb_checkbox_child);

                        if (cbx.isChecked()) {
                            PMReceiptVo receiptVo = pmGetStayPayListVoList.get(i).feeRecords.get(j);
                            PMFeeVo feeVo = new PMFeeVo();
                            // count is the number of unselected tags in the record.
                            int count = 0;
                            for (int k = 0; k < receiptVo.tags.length; k++) {
                                if (receiptVo.tags[k] == 0) {
                                    count++;
                                }
                            }
                            // With all tags selected (count 0) or none (count equal to length),
                            // the full feeNo is sent. A partial choice sends the part before "["
                            // plus the codes the receiver stored: for feeNo "A1[x,y,z]" and tags
                            // {1,0,1}, count is 1, so feeNo becomes "A1" followed by
                            // selectItemCodes.
                            if (count == 0 || count == receiptVo.tags.length) {
                                feeVo.feeNo = receiptVo.feeNo;
                            } else {
                                String feeNo1 = receiptVo.feeNo.split("\\[")[0];
                                feeVo.feeNo = feeNo1 + receiptVo.selectItemCodes;
                            }
                            // fee always carries the record's full totalFee string; a partial
                            // amount reaches the server only through the tv_total value
                            // GetMolianVoTask sends.
                            feeVo.feeTypeCode = receiptVo.feeTypeCode;
                            feeVo.feeType = receiptVo.feeType;
                            feeVo.fee = receiptVo.totalFee;
                            feeList.add(feeVo);
                        }
                    }
                }

                // With no checked rows, no request is made and the user gets a toast.
                if (feeList.size() > 0) {
                    getMolianVoTask = new GetMolianVoTask();
                    getMolianVoTask.execute();
                } else {
                    Toast.makeText(baseContext, "暂无待结算的项目", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btn_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts the hospital picker with type "0108" through the host activity, so the
                // result with request code 1 is delivered to the activity, not to this fragment.
                Intent intent = new Intent(getActivity(), PMSelectHospitalActivity.class);
                intent.putExtra("type", "0108");
                getActivity().startActivityForResult(intent, 1);

            }
        });
    }

    /**
     * 添加数据
     */
    private void initData() {
        // Loading needs a network connection and a hosVo with a non-empty orgId; when either is
        // missing the layout stays as inflated.
        if (CommonUtil.isNetworkAvailable(baseContext)) {
            if (null != hosVo) {
                if (!hosVo.orgId.equals("")) {
                    pmStayPayAsyncTask = new PMStayPayAsyncTask();
                    pmStayPayAsyncTask.execute();
                }
            }
        }
    }

    /**
     * 添加条目
     */
    private void addItem(List<PMGetStayPayListVo> pmGetStayPayListVoList) {
        // For each group, builds a header showing "deptName(doctorName)" and the part of
        // diagnosisDate before the first space, then one child row per fee record inside the
        // header's ll_item.
        for (int i = 0; i < pmGetStayPayListVoList.size(); i++) {
            LayoutInflater from = LayoutInflater.from(getActivity());
            LinearLayout inflate = (LinearLayout) from.inflate(R.layout.item_pm_staypay, null);
            TextView tv_department_name = (TextView) inflate.findViewById(R.id.tv_department_name);
            tv_department_name.setText(pmGetStayPayListVoList.get(i).deptName + "(" + pmGetStayPayListVoList.get(i).doctorName + ")");
            TextView tv_take_or_not = (TextView) inflate.findViewById(R.id.tv_take_or_not);
            tv_take_or_not.setText(pmGetStayPayListVoList.get(i).diagnosisDate.split(" ")[0]);
            LinearLayout ll_item = (LinearLayout) inflate.findViewById(R.id.ll_item);
            CheckBox cb_checkbox_parent = (CheckBox) inflate.findViewById(R.id.cb_checkbox_parent);
            // Tag chain used by the click handlers to walk upward: group checkbox leads to
            // ll_item, and ll_item leads to the group row.
            cb_checkbox_parent.setTag(ll_item);
            ll_item.setTag(inflate);
            View v_checkbox_parent = inflate.findViewById(R.id.v_checkbox_parent);
            // The group's click target gets the group's record list and paymentGroup, for the
            // group case in MyOnClickListener.
            v_checkbox_parent.setOnClickListener(new MyOnClickListener(v_checkbox_parent, cb_checkbox_parent, pmGetStayPayListVoList.get(i).feeRecords, pmGetStayPayListVoList.get(i).paymentGroup));
            ll_main.addView(inflate);

            List<PMReceiptVo> feeRecords = pmGetStayPayListVoList.get(i).feeRecords;
            for (int j = 0; j < feeRecords.size(); j++) {
                LayoutInflater from1 = LayoutInflater.from(getActivity());
                LinearLayout child = (LinearLayout) from1.inflate(R.layout.item_pm_childstaypay, null);
                ll_item.addView(child);
                CheckBox cb_checkbox_child = (CheckBox) child.findViewById(R.id.cb_checkbox_child);
                TextView tv_text = (TextView) child.findViewById(R.id.tv_text);
                tv_text.setText(feeRecords.get(j).feeType);
                TextView tv_money = (TextView) child.findViewById(R.id.tv_money);
                // The amount is formatted by CommonUtil.parseDouble2String; totalFee must parse as
                // a double or this throws NumberFormatException.
                tv_money.setText(CommonUtil.parseDouble2String(Double.parseDouble(feeRecords.get(j).totalFee)));
                // mSummax adds the formatted text just shown, so it matches what the rows display.
                mSummax = mSummax.add(new BigDecimal(tv_money.getText().toString()));//合计金额
                View v_middle = child.findViewById(R.id.v_middle);
                // The middle area opens the detail screen for position (i, j).
                v_middle.setOnClickListener(new MyOnClickListener(i, j));
                View v_checkbox_child = child.findViewById(R.id.v_checkbox_child);
                // v_checkbox_child is tagged with the group checkbox and cb_checkbox_child with
                // ll_item, so a child click can clear its group and recount its siblings.
                v_checkbox_child.setTag(cb_checkbox_parent);//设置父级cb
                cb_checkbox_child.setTag(ll_item);//设置父级ll
                v_checkbox_child.setOnClickListener(new MyOnClickListener(v_checkbox_child, cb_checkbox_child, tv_money, feeRecords.get(j)));
                // Only the last child of a group hides v_bottom and shows v_divider.
                if (j == feeRecords.size() - 1) {
                    View v_bottom = child.findViewById(R.id.v_bottom);
                    v_bottom.setVisibility(View.INVISIBLE);
                    View v_divider = child.findViewById(R.id.v_divider);
                    v_divider.setVisibility(View.VISIBLE);
                }

                //如果为1,就必定为必选
                if (feeRecords.get(j).required.equals("1")) {//必选
                    // mSummin uses the raw totalFee, not the formatted text.
                    mSummin = mSummin.add(new BigDecimal(feeRecords.get(j).totalFee));//合计金额
                }
            }
        }

        // Needs a non-empty list whose first group has a record; addItem is only called after
        // PMStayPayAsyncTask has checked the list is non-empty. Only the first record is
        // inspected: required "4" selects just the first group's paymentGroup and totals it, and
        // any other value shows mSummax.
        if (pmGetStayPayListVoList.get(0).feeRecords.get(0).required.equals("4")) {
            changOneGroupState(pmGetStayPayListVoList.get(0).paymentGroup);
        } else {
            tv_total.setText(CommonUtil.parseDouble2String(Double.parseDouble(mSummax.toString())));//合计金额
        }

    }

    /**
     * 全选择
     */
    private void changeAllCB(boolean isChecked) {
        // count tallies groups whose children all have required "1". Such children are left
        // untouched. Other children take isChecked, get all tags set to 1 or 0, and get tv_money
        // reset to the full totalFee. A group made only of required children has its box forced
        // on, and if every group is like that, select-all is forced on with a toast.
        int count = 0;
        for (int i = 0; i < ll_main.getChildCount(); i++) {
            LinearLayout allLl = (LinearLayout) ll_main.getChildAt(i);
            CheckBox cb_checkbox_parent = (CheckBox) allLl.findViewById(R.id.cb_checkbox_parent);
            cb_checkbox_parent.setChecked(isChecked);
            LinearLayout ll_item = (LinearLayout) allLl.findViewById(R.id.ll_item);
            int countcb = 0;
            for (int j = 0; j < ll_item.getChildCount(); j++) {
                if (pmGetStayPayListVoList.get(i).feeRecords.get(j).required.equals("1")) {
                    countcb++;
                    // countcb can equal the child count only on the last child, and only when
                    // every child in the group was required.
                    if (countcb == ll_item.getChildCount()) {
                        count++;
                        cb_checkbox_parent.setChecked(true);
                        if (count == ll_main.getChildCount()) {
                            Toast.makeText(getActivity(), "剩下的都得付钱...", Toast.LENGTH_SHORT).show();
                            cb_checkbox.setChecked(true);
                        }
                    }
                } else {
                    View currentView = ll_item.getChildAt(j);
                    TextView tv_money = (TextView) currentView.findViewById(R.id.tv_money);
                    tv_money.setText(pmGetStayPayListVoList.get(i).feeRecords.get(j).totalFee);
                    CheckBox cb_checkbox_child = (CheckBox) currentView.findViewById(R.id.cb_checkbox_child);
                    cb_checkbox_child.setBackgroundResource(R.drawable.pm_cb_bg);
                    cb_checkbox_child.setChecked(isChecked);
                    for (int k = 0; k < pmGetStayPayListVoList.get(i).feeRecords.get(j).tags.length; k++) {
                        if (isChecked) {
                            pmGetStayPayListVoList.get(i).feeRecords.get(j).tags[k] = 1;
                        } else {
                            pmGetStayPayListVoList.get(i).feeRecords.get(j).tags[k] = 0;
                        }
                    }
                }
            }
        }
    }


    /**
     * Checks every group whose paymentGroup equals the argument and clears every other group,
     * resetting amounts to the full totalFee and tags to match. tv_total becomes the sum for the
     * matching groups: for amounts "10.00" and "5.50" in the matching group and "3.00" elsewhere,
     * it shows "15.50".
     */
    private void changOneGroupState(String paymentGroup) {
        BigDecimal summax = new BigDecimal("0");//合计金额
        for (int i = 0; i < pmGetStayPayListVoList.size(); i++) {
            if (pmGetStayPayListVoList.get(i).paymentGroup.equals(paymentGroup)) {//绿色
                LinearLayout ll_main_child = (LinearLayout) ll_main.getChildAt(i);
                CheckBox cb_checkbox_parent_child = (CheckBox) ll_main_child.findViewById(R.id.cb_checkbox_parent);
                cb_checkbox_parent_child.setChecked(true);
                LinearLayout ll_item_child = (LinearLayout) ll_main_child.findViewById(R.id.ll_item);
                for (int j = 0; j < ll_item_child.getChildCount(); j++) {
                    View item_child_in_child2 = ll_item_child.getChildAt(j);
                    TextView tv_money = (TextView) item_child_in_child2.findViewById(R.id.tv_money);
                    tv_money.setText(pmGetStayPayListVoList.get(i).feeRecords.get(j).totalFee);
                    summax = summax.add(new BigDecimal(tv_money.getText().toString()));//合计金额
                    CheckBox cb_checkbox_child_in_child2 = (CheckBox) item_child_in_child2.findViewById(R.id.cb_checkbox_child);
                    cb_checkbox_child_in_child2.setBackgroundResource(R.drawable.pm_cb_bg);
                    cb_checkbox_child_in_child2.setChecked(true);
                    for (int k = 0; k < pmGetStayPayListVoList.get(i).feeRecords.get(j).tags.length; k++) {
                        pmGetStayPayListVoList.get(i).feeRecords.get(j).tags[k] = 1;
                    }
                }
            } else {//灰色
                // Select-all is cleared whenever any group lies outside the chosen paymentGroup.
                cb_checkbox.setChecked(false);
                LinearLayout ll_main_child = (LinearLayout) ll_main.getChildAt(i);
                CheckBox cb_checkbox_parent_child = (CheckBox) ll_main_child.findViewById(R.id.cb_checkbox_parent);
                cb_checkbox_parent_child.setChecked(false);
                LinearLayout ll_item_child = (LinearLayout) ll_main_child.findViewById(R.id.ll_item);
                for (int j = 0; j < ll_item_child.getChildCount(); j++) {
                    View item_child_in_child2 = ll_item_child.getChildAt(j);
                    TextView tv_money = (TextView) item_child_in_child2.findViewById(R.id.tv_money);
                    tv_money.setText(pmGetStayPayListVoList.get(i).feeRecords.get(j).totalFee);
                    CheckBox cb_checkbox_child_in_child2 = (CheckBox) item_child_in_child2.findViewById(R.id.cb_checkbox_child);
                    cb_checkbox_child_in_child2.setBackgroundResource(R.drawable.pm_cb_bg);
                    cb_checkbox_child_in_child2.setChecked(false);
                    for (int k = 0; k < pmGetStayPayListVoList.get(i).feeRecords.get(j).tags.length; k++) {
                        pmGetStayPayListVoList.get(i).feeRecords.get(j).tags[k] = 0;
                    }
                }
            }
        }
        tv_total.setText(summax.toString());
    }

    /**
     * Sets the matching groups to isChecked. When checking, every other group is cleared; when
     * unchecking, other groups are left as they are. tv_total becomes the matching groups' sum
     * when checking and "0" when unchecking.
     */
    private void changOneGroupState(String paymentGroup, boolean isChecked) {
        BigDecimal summax = new BigDecimal("0");//合计金额
        for (int i = 0; i < pmGetStayPayListVoList.size(); i++) {
            if (pmGetStayPayListVoList.get(i).paymentGroup.equals(paymentGroup)) {//绿色
                LinearLayout ll_main_child = (LinearLayout) ll_main.getChildAt(i);
                CheckBox cb_checkbox_parent_child = (CheckBox) ll_main_child.findViewById(R.id.cb_checkbox_parent);
                cb_checkbox_parent_child.setChecked(isChecked);
                LinearLayout ll_item_child = (LinearLayout) ll_main_child.findViewById(R.id.ll_item);
                for (int j = 0; j < ll_item_child.getChildCount(); j++) {
                    View item_child_in_child2 = ll_item_child.getChildAt(j);
                    TextView tv_money = (TextView) item_child_in_child2.findViewById(R.id.tv_money);
                    tv_money.setText(pmGetStayPayListVoList.get(i).feeRecords.get(j).totalFee);
                    if (isChecked) {
                        summax = summax.add(new BigDecimal(tv_money.getText().toString()));//合计金额
                    }
                    CheckBox cb_checkbox_child_in_child2 = (CheckBox) item_child_in_child2.findViewById(R.id.cb_checkbox_child);
                    cb_checkbox_child_in_child2.setBackgroundResource(R.drawable.pm_cb_bg);
                    cb_checkbox_child_in_child2.setChecked(isChecked);
                    for (int k = 0; k < pmGetStayPayListVoList.get(i).feeRecords.get(j).tags.length; k++) {
                        if (isChecked) {
                            pmGetStayPayListVoList.get(i).feeRecords.get(j).tags[k] = 1;
                        } else {
                            pmGetStayPayListVoList.get(i).feeRecords.get(j).tags[k] = 0;
                        }
                    }
                }
            } else {//灰色
                cb_checkbox.setChecked(false);
                // Only a check clears the unrelated groups, so inside this block !isChecked is
                // always false.
                if (isChecked) {
                    LinearLayout ll_main_child = (LinearLayout) ll_main.getChildAt(i);
                    CheckBox cb_checkbox_parent_child = (CheckBox) ll_main_child.findViewById(R.id.cb_checkbox_parent);
                    cb_checkbox_parent_child.setChecked(!isChecked);
                    LinearLayout ll_item_child = (LinearLayout) ll_main_child.findViewById(R.id.ll_item);
                    for (int j = 0; j < ll_item_child.getChildCount(); j++) {
                        View item_child_in_child2 = ll_item_child.getChildAt(j);
                        TextView tv_money = (TextView) item_child_in_child2.findViewById(R.id.tv_money);
                        tv_money.setText(pmGetStayPayListVoList.get(i).feeRecords.get(j).totalFee);
                        CheckBox cb_checkbox_child_in_child2 = (CheckBox) item_child_in_child2.findViewById(R.id.cb_checkbox_child);
                        cb_checkbox_child_in_child2.setBackgroundResource(R.drawable.pm_cb_bg);
                        cb_checkbox_child_in_child2.setChecked(!isChecked);
                        for (int k = 0; k < pmGetStayPayListVoList.get(i).feeRecords.get(j).tags.length; k++) {
                            if (!isChecked) {
                                pmGetStayPayListVoList.get(i).feeRecords.get(j).tags[k] = 1;
                            } else {
                                pmGetStayPayListVoList.get(i).feeRecords.get(j).tags[k] = 0;
                            }
                        }
                    }
                }
            }
        }
        tv_total.setText(summax.toString());
        // Select-all follows the total by its exact string: unchecking gives "0" and clears it,
        // while any other text, including "0.00" from zero-amount fees, checks it.
        if ("0".equals(summax.toString())) {
            cb_checkbox.setChecked(false);
        } else {
            cb_checkbox.setChecked(true);
        }
    }

    /**
     * 根据存放子cb的父ll的变化 改变父级控件的状态
     *
     * @param attachCB
     * @param attachLL
     * @param tagId
     */
    private void changeStatue(CheckBox attachCB, LinearLayout attachLL, int tagId) {
        // Counts children of attachLL whose box with id tagId is checked, and checks attachCB once
        // all of them are. It never unchecks, and an empty attachLL changes nothing.
        int count = 0;
        for (int i = 0; i < attachLL.getChildCount(); i++) {
            View currentView = attachLL.getChildAt(i);
            CheckBox cb_checkbox_parent = (CheckBox) currentView.findViewById(tagId);
            if (cb_checkbox_parent.isChecked()) {
                count++;
            }
            if (count == attachLL.getChildCount()) {
                attachCB.setChecked(true);
            }
        }
    }

    /**
     * 自定义监听
     **/
    class MyOnClickListener implements View.OnClickListener {
        /**
         * One listener class serves several kinds of view. The constructor used when attaching
         * decides which fields are set, and onClick picks a case by the clicked view's id; each
         * case reads only the fields its constructor filled, and the rest stay null or 0.
         */
        private CheckBox mCheckBox;
        private View mView;
        private TextView mTextView;
        private int mPositionC;
        private int mPositionP;
        private List<PMReceiptVo> mReceipetVos;
        private PMReceiptVo mPmReceiptVo;
        private String mrequired;
        private String mgroupId;

        public MyOnClickListener() {
            super();
        }

        public MyOnClickListener(View mView, CheckBox mCheckBox) {
            this.mView = mView;
            this.mCheckBox = mCheckBox;
        }

        public MyOnClickListener(View mView, CheckBox mCheckBox, List<PMReceiptVo> mReceipetVos) {
            this.mView = mView;
            this.mCheckBox = mCheckBox;
            this.mReceipetVos = mReceipetVos;
        }

        public MyOnClickListener(View mView, CheckBox mCheckBox, List<PMReceiptVo> mReceipetVos, String paymentGroup) {
            this.mView = mView;
            this.mCheckBox = mCheckBox;
            this.mReceipetVos = mReceipetVos;
            this.mgroupId = paymentGroup;
        }

        public MyOnClickListener(View mView, CheckBox mCheckBox, TextView mTextView) {
            this.mView = mView;
            this.mCheckBox = mCheckBox;
            this.mTextView = mTextView;
        }

        /**
         * mrequired is copied from the record when the listener is built.
         */
        public MyOnClickListener(View mView, CheckBox mCheckBox, TextView mTextView, PMReceiptVo entity) {
            this.mView = mView;
            this.mCheckBox = mCheckBox;
            this.mTextView = mTextView;
            this.mPmReceiptVo = entity;
            this.mrequired = mPmReceiptVo.required;
        }

        /**
         * Group and child positions, used only by the v_middle case.
         */
        public MyOnClickListener(int mPositionP, int mPositionC) {
            this.mPositionP = mPositionP;
            this.mPositionC = mPositionC;
        }

        @Override
        public void onClick(View v) {
            int count;
            // Handlers adjust the total already shown instead of recomputing it, so tv_total must
            // always hold plain numeric text; non-numeric text makes this constructor throw.
            BigDecimal summax = new BigDecimal("0");//合计金额
            String totalFee = tv_total.getText().toString();
            if (totalFee != null && !totalFee.equals("")) {
                summax = new BigDecimal(tv_total.getText().toString());//合计金额
            }
            switch (v.getId()) {
                case R.id.v_checkbox_parent://mCheckBox mView
                    // mCheckBox is the group box, and its tag is the group's ll_item set in
                    // addItem.
                    LinearLayout parentCheckBoxLl = (LinearLayout) mCheckBox.getTag();
                    // Captured before the toggle: true means the user is clearing the group.
                    boolean isChecked = mCheckBox.isChecked();//cb_checkbox_parent

                    //必选
                    if ("4".equals(mReceipetVos.get(0).required)) {
                        // In paymentGroup mode ("4" on the group's first record), the toggle is
                        // handed to changOneGroupState and the incremental total math below is
                        // skipped.
                        changOneGroupState(mgroupId, !isChecked);
                        return;
                    }

                    //必选结束
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                    if (!mCheckBox.isChecked()) {
                        cb_checkbox.setChecked(false);
                    }
                    BigDecimal subPrice = new BigDecimal("0");//计算出来的value
                    // Clearing zeroes every child's tags. Required-"1" children stay checked, and
                    // if all children are required the group box is re-checked with a toast. Each
                    // other child is unchecked, its shown amount subtracted from the total, and
                    // its text reset to the full totalFee: total 20.00 with an optional child
                    // showing 8.00 leaves 12.00.
                    if (isChecked) {//取消
                        int count2 = 0;//统计有多少个必选
                        for (int i = 0; i < parentCheckBoxLl.getChildCount(); i++) {//遍历所有子cb
                            View currentView = parentCheckBoxLl.getChildAt(i);//当前view
                            CheckBox currentCheckBox = (CheckBox) currentView.findViewById(R.id.cb_checkbox_child);
                            //获取选中的子项群组===改为全部取消
                            for (int j = 0; j < mReceipetVos.get(i).tags.length; j++) {
                                mReceipetVos.get(i).tags[j] = 0;
                            }
                            currentCheckBox.setBackgroundResource(R.drawable.pm_cb_bg);
                            if (mReceipetVos.get(i).required.equals("1")) {//必选
                                count2++;
                                if (count2 == parentCheckBoxLl.getChildCount()) {
                                    mCheckBox.setChecked(true);//选中父
                                    Toast.makeText(getActivity(), "剩下的都得付钱...", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                currentCheckBox.setChecked(mCheckBox.isChecked());
                                TextView tv_money = (TextView) currentView.findViewById(R.id.tv_money);
                                subPrice = subPrice.add(new BigDecimal(tv_money.getText().toString()));
                                tv_money.setText(mReceipetVos.get(i).totalFee);
                            }
                        }
                        BigDecimal subPrice2 = summax.subtract(subPrice);//合计金额
                        tv_total.setText(subPrice2.toString());
                    } else {
                        // Selecting sets every child's tags to 1; only children not yet checked
                        // are checked, and their shown amount is added to the total before the
                        // text is reset to the full totalFee.
                        for (int i = 0; i < parentCheckBoxLl.getChildCount(); i++) {//遍历所有子cb
                            View currentView = parentCheckBoxLl.getChildAt(i);//当前view
                            CheckBox currentCheckBox = (CheckBox) currentView.findViewById(R.id.cb_checkbox_child);
                            //获取选中的子项群组
                            for (int j = 0; j < mReceipetVos.get(i).tags.length; j++) {
                                mReceipetVos.get(i).tags[j] = 1;
                            }
                            currentCheckBox.setBackgroundResource(R.drawable.pm_cb_bg);
                            if (!currentCheckBox.isChecked()) {
                                currentCheckBox.setChecked(mCheckBox.isChecked());
                                TextView tv_money = (TextView) currentView.findViewById(R.id.tv_money);
                                subPrice = subPrice.add(new BigDecimal(tv_money.getText().toString()));
                                tv_money.setText(mReceipetVos.get(i).totalFee);
                            }
                        }
                        BigDecimal subPrice3 = summax.add(subPrice);//合计金额
                        tv_total.setText(subPrice3.toString());
                    }

                    //检查所有子cb变化
                    changeStatue(cb_checkbox, ll_main, R.id.cb_checkbox_parent);
                    break;
                case R.id.v_checkbox_child://TextView tv_money; View mView;  CheckBox mCheckBox
                    int count2 = 0;
                    // Returns at the first tag equal to 0, so only a record with every tag 1 (or
                    // no tags) gets past this loop.
                    for (int i = 0; i < mPmReceiptVo.tags.length; i++) {
                        if (mPmReceiptVo.tags[i] == 0) {
                            count2++;
                        }
                        //只要有取消按钮,就不能打开分项按钮
                        if (count2 != 0) {
                            return;
                        }
                    }
                    // The row is reset to the full amount, and that value is what gets added or
                    // subtracted.
                    mTextView.setText(mPmReceiptVo.totalFee);
                    BigDecimal subPrice2 = new BigDecimal(mTextView.getText().toString());//计算出来的value
                    // Walks up the tag chain: the child box gives ll_item, and ll_item gives the
                    // group row.
                    LinearLayout ll_item = (LinearLayout) mCheckBox.getTag();
                    LinearLayout cb_checkbox_parent_ll_item = (LinearLayout) ll_item.getTag();//父级控件
                    if ((mrequired.equals("1") && mrequired.equals("4"))) {
                        if (!mCheckBox.isChecked()) {//原来没一个选中
                            BigDecimal add = summax.add(subPrice2);
                            tv_total.setText(add.toString());//合计金额
                            for (int i = 0; i < mPmReceiptVo.tags.length; i++) {
                                mPmReceiptVo.tags[i] = 1;
                            }
                        } else {//原来全部选中
                            for (int i = 0; i < mPmReceiptVo.tags.length; i++) {
                                mPmReceiptVo.tags[i] = 0;
                            }
                        }
                        mCheckBox.setChecked(!mCheckBox.isChecked());
                    } else {
                        Toast.makeText(getActivity(), "该条目不能取消", Toast.LENGTH_SHORT).show();
                    }
                    // When the child ends up unchecked, its group box and select-all are cleared
                    // and its full amount is taken off the total.
                    if (!mCheckBox.isChecked()) {
                        CheckBox cb_checkbox_parent_ll_item_cb_checkbox_parent = (CheckBox) mView.getTag();//取父级别
                        cb_checkbox_parent_ll_item_cb_checkbox_parent.setChecked(false);
                        cb_checkbox.setChecked(false);
                        BigDecimal subPrice3 = summax.subtract(subPrice2);//合计金额
                        tv_total.setText(subPrice3.toString());
                    }
                    //检查所有子cb变化
                    count2 = 0;
                    for (int i = 0; i < ll_item.getChildCount(); i++) {
                        View currentView = ll_item.getChildAt(i);
                        CheckBox cb_checkbox_child = (CheckBox) currentView.findViewById(R.id.cb_checkbox_child);
                        if (cb_checkbox_child.isChecked()) {
                            count2++;
                        }
                        if (count2 == ll_item.getChildCount()) {
                            CheckBox cb_checkbox_parent5 = (CheckBox) cb_checkbox_parent_ll_item.findViewById(R.id.cb_checkbox_parent);
                            cb_checkbox_parent5.setChecked(true);//选中父级ll
                        }
                    }

                    changeStatue(cb_checkbox, ll_main, R.id.cb_checkbox_parent);
                    break;
                // With a non-zero total in paymentGroup mode, the first group is selected alone
                // and the user is asked to settle it first. With a zero total, the first group is
                // selected before continuing. tv_total then gets mSummin if select-all was on, or
                // mSummax if it was off, and the box flips.
                case R.id.v_selectall:
                    if (!"0".equals(summax.toString())) {
                        if ("4".equals(pmGetStayPayListVoList.get(0).feeRecords.get(0).required)) {
                            changOneGroupState(pmGetStayPayListVoList.get(0).paymentGroup);
                            Toast.makeText(getActivity(), "请先结算选中项...", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        changOneGroupState(pmGetStayPayListVoList.get(0).paymentGroup);
                    }

                    if (cb_checkbox.isChecked()) {
                        tv_total.setText(String.valueOf(mSummin));
                    } else {
                        tv_total.setText(String.valueOf(mSummax));
                    }
                    cb_checkbox.setChecked(!cb_checkbox.isChecked());
                    changeAllCB(cb_checkbox.isChecked());
                    break;
                // Opens PMPayDetailActivity with the record's ids, its tags and its required value
                // as Key3, plus positions Key1 and Key2, which the receiver expects to get back.
                case R.id.v_middle:
                    Intent intent = new Intent(getActivity(), PMPayDetailActivity.class);
                    String patientId = pmGetStayPayListVoList.get(mPositionP).patientId;
                    String feeTypeCode = pmGetStayPayListVoList.get(mPositionP).feeRecords.get(mPositionC).feeTypeCode;
                    String feeNo = pmGetStayPayListVoList.get(mPositionP).feeRecords.get(mPositionC).feeNo;
                    int[] tags = pmGetStayPayListVoList.get(mPositionP).feeRecords.get(mPositionC).tags;
                    String required = pmGetStayPayListVoList.get(mPositionP).feeRecords.get(mPositionC).required;
                    LinearLayout ll_main_child = (LinearLayout) ll_main.getChildAt(mPositionP);
                    LinearLayout ll_item_in_child2 = (LinearLayout) ll_main_child.findViewById(R.id.ll_item);
                    count = 0;
                    for (int i = 0; i < tags.length; i++) {
                        if (tags[i] == 1) {
                            count++;
                        }
                    }
                    // Saves the amount now shown, or "0" when no tag is 1, so the receiver can
                    // replace it: shown 30.00, total 50.00 and a returned 12.00 give 50.00 − 30.00
                    // + 12.00 = 32.00.
                    if (count != 0) {
                        View currentView = ll_item_in_child2.getChildAt(mPositionC);
                        TextView tv_money = (TextView) currentView.findViewById(R.id.tv_money);
                        item_money = tv_money.getText().toString().trim();
                    } else {
                        item_money = new String("0");
                    }
                    intent.putExtra("hospitalId", hosVo.orgId);
                    intent.putExtra("branchCourtsId", hosVo.branchCourtsId);
                    intent.putExtra("patientId", patientId);
                    intent.putExtra("feeTypeCode", feeTypeCode);
                    intent.putExtra("feeNo", feeNo);
                    intent.putExtra("tags", tags);
                    intent.putExtra("Key1", mPositionP);
                    intent.putExtra("Key2", mPositionC);
                    intent.putExtra("Key3", required);
                    getActivity().startActivity(intent);

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取当前日期相隔月份数以前的一个日期
     */
    private String[] getDate(int adante) {
        // Returns {a date adante months before today, today}, both as "yyyy-MM-dd", with the day
        // of month unchanged. Month 02 with adante 3 gives −1, which is moved to month 11 of the
        // previous year; the month roll-over works for adante from 0 to 11.
        String[] date = new String[2];
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String CurrentTime = sdf.format(d);
        String[] split = CurrentTime.split("-");
        int month = Integer.parseInt(split[1]) - adante;
        if (month <= 0) {
            split[0] = String.valueOf(Integer.parseInt(split[0]) - 1);
            month = month + 12;
        }
        if (month < 10 && month > 0) {
            split[1] = "0" + String.valueOf(month);
        } else if (month >= 10 && month <= 12) {
            split[1] = String.valueOf(month);
        }
        date[0] = split[0] + "-" + split[1] + "-" + split[2];
        date[1] = CurrentTime;
        return date;
    }
    ///////////////////////////////////数据处理///////////////////////////////////////////

    /**
     * 查询待缴费列表
     */
    class PMStayPayAsyncTask extends AsyncTask<Void, Void, ResultModel<List<PMGetStayPayListVo>>> {
        /**
         * The loading dialog is shown through the host activity, which must be a PMPayTypeActivity
         * or this cast throws.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((PMPayTypeActivity) getActivity()).showLoadingDialog();
        }

        @Override
        protected ResultModel<List<PMGetStayPayListVo>> doInBackground(Void... params) {
            List<Object> postData = new ArrayList<>();
            HashMap<String, String> hashMap = new HashMap<>();
            // mpiId comes from the selected family member, else from the logged-in user; with
            // neither, the key is left out.
            if (AppApplication.selectFamilyVo != null) {
                hashMap.put("mpiId", AppApplication.selectFamilyVo.mpiId);
            } else if (AppApplication.userInfoVo != null) {
                hashMap.put("mpiId", AppApplication.userInfoVo.mpiId);
            }
            hashMap.put("receiptNo", "");
            if (hosVo != null) {
                hashMap.put("orgId", hosVo.orgId);
            }
            // branchCourtsId is sent as an empty string when the hospital has none.
            if (hosVo.branchCourtsId != null) {
                hashMap.put("branchCourtsId", hosVo.branchCourtsId);
            } else {
                hashMap.put("branchCourtsId", "");
            }

            postData.add(hashMap);

            // The single parameter map is posted as the argument list of the unpaid-records call,
            // and the reply is parsed into PMGetStayPayListVo items.
            return HttpApi.parserArray(PMGetStayPayListVo.class, "*.jsonRequest", service_id,
                    service_method, postData);
        }

        @Override
        protected void onPostExecute(ResultModel<List<PMGetStayPayListVo>> result) {
            ((PMPayTypeActivity) getActivity()).closeLoadingDialog();
            // On success with data, tags are seeded before addItem reads them, and old rows are
            // removed first so a reload doesn't duplicate groups; every other outcome shows the
            // empty layout.
            if (result.statue == 1) {
                if (result.list != null && result.list.size() > 0) {
                    pmGetStayPayListVoList = result.list;
                    //添加数据
                    addPMReceiptVoData(pmGetStayPayListVoList);
                    rl_hava_data.setVisibility(View.VISIBLE);
                    rl_no_data.setVisibility(View.GONE);
                    ll_main.removeAllViews();
                    addItem(pmGetStayPayListVoList);
                } else {
                    rl_hava_data.setVisibility(View.GONE);
                    rl_no_data.setVisibility(View.VISIBLE);
                }
            } else {
                rl_hava_data.setVisibility(View.GONE);
                rl_no_data.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 添加默认情况下的数据
     *
     * @param pmGetStayPayListVoList
     */
    private void addPMReceiptVoData(List<PMGetStayPayListVo> pmGetStayPayListVoList) {
        // Each feeNo must contain a bracketed, comma-separated list, or the index [1] throws. The
        // number of entries sets the length of tags, and all start selected: "A1[x,y,z]" gives
        // tags {1,1,1}.
        for (int i = 0; i < pmGetStayPayListVoList.size(); i++) {
            PMGetStayPayListVo pmGetStayPayListVo = pmGetStayPayListVoList.get(i);
            for (int j = 0; j < pmGetStayPayListVo.feeRecords.size(); j++) {
                PMReceiptVo pmReceiptVo = pmGetStayPayListVo.feeRecords.get(j);
                String feeNo = pmReceiptVo.feeNo;
                String tagText = feeNo.split("\\[")[1].split("]")[0];
                String[] split = tagText.split(",");
                pmReceiptVo.tags = new int[split.length];
                for (int n = 0; n < pmReceiptVo.tags.length; n++) {
                    pmReceiptVo.tags[n] = 1;
                }
            }
        }
    }

    /**
     * 获取预结算信息
     */
    class GetPrecalculatedFeeTask extends AsyncTask<Void, Void, ResultModel<PMPreSettlementResultVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((PMPayTypeActivity) getActivity()).showLoadingDialog();

        }

        /**
         * Posts the hospital orgId, the first group's patientId and the current feeList as
         * positional arguments.
         */
        @Override
        protected ResultModel<PMPreSettlementResultVo> doInBackground(Void... params) {
            List<Object> postData = new ArrayList<>();
            postData.add(hosVo.orgId);
            postData.add(pmGetStayPayListVoList.get(0).patientId);
            postData.add(feeList);
            return HttpApi.parserData(PMPreSettlementResultVo.class, "*.jsonRequest", "hcn.diagnosisPayTrade", "getPrecalculatedFee", postData);
        }

        @Override
        protected void onPostExecute(ResultModel<PMPreSettlementResultVo> result) {
            ((PMPayTypeActivity) getActivity()).closeLoadingDialog();
            if (result.statue == 1 && result.data != null) {
                pmPreVo = result.data;
                // duplicated holds feeNos the server reports as already paid; matching feeList
                // entries are collected in the order of duplicated and listed in a dialog.
                if (pmPreVo.duplicated != null && pmPreVo.duplicated.size() > 0) {
                    //已经支付的CODE
                    List<String> strings = pmPreVo.duplicated;
                    //页面上显示的所有items
                    List<PMFeeVo> list = new ArrayList<>();
                    for (int i = 0; i < strings.size(); i++) {
                        for (int j = 0; j < feeList.size(); j++) {
                            PMFeeVo pmFeeVo = feeList.get(j);
                            if (strings.get(i).equals(pmFeeVo.feeNo)) {
                                list.add(feeList.get(j));
                            }
                        }
                    }
                    showAlreadyPayDialog(list);
                } else if (pmPreVo != null && (pmPreVo.precalId != null && !pmPreVo.precalId.equals(""))) {
                    Intent intent = new Intent(getActivity(), PMPayActivity.class);
                    intent.putExtra("pmPreVo", pmPreVo);
                    intent.putExtra("hospitalId", hosVo.orgId);
                    intent.putExtra("patientId", pmGetStayPayListVoList.get(0).patientId);
                    intent.putExtra("feeList", (Serializable) feeList);
                    getActivity().startActivity(intent);
                } else if (!pmPreVo.resultMessage.equals("")) {
                    Toast.makeText(getActivity(), pmPreVo.resultMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "结算失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                result.showToast(getActivity());
            }
        }
    }

    /**
     * 获取健康魔链在线支付方式
     */
    private class GetMolianVoTask extends AsyncTask<Void, Void, ResultModel<MoLianPayVo>> {
        private String orderAmount;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((PMPayTypeActivity) getActivity()).showLoadingDialog();
        }

        @Override
        protected ResultModel<MoLianPayVo> doInBackground(Void... params) {
            ArrayList<Object> postData = new ArrayList<>();
            HashMap<String, String> hashMap = new HashMap<>();
            // Joins the selected feeNos with "|", for example "A1|B2x" for two records.
            StringBuffer fee = new StringBuffer();
            for (int i = 0; i < feeList.size(); i++) {
                if (i != 0) {
                    fee.append("|");
                }
                fee.append(feeList.get(i).feeNo);
            }
            hashMap.put("persNo", fee.toString());//缴费项目流水号    多个时，传“|”
            hashMap.put("orgId", hosVo.orgId);//院区ID
            hashMap.put("deviceType", "1");
            // areaCode, required and registerNo come from the first group and its first record
            // only.
            hashMap.put("areaCode", pmGetStayPayListVoList.get(0).areaCode);//分区编码
            hashMap.put("required", pmGetStayPayListVoList.get(0).feeRecords.get(0).required);
            hashMap.put("registerNo", pmGetStayPayListVoList.get(0).feeRecords.get(0).registerNo);//挂号流水号
            // The amount sent is whatever tv_total shows, so the selection handlers must keep it
            // matching the checked rows.
            orderAmount = tv_total.getText().toString().trim();
            hashMap.put("totalFee", orderAmount);//订单金额
            // Falls back to the logged-in user's mpiId, unlike the load task, which checks
            // AppApplication.selectFamilyVo first.
            if (familyVo != null) {
                hashMap.put("mpiId", familyVo.mpiId);
            } else {
                hashMap.put("mpiId", AppApplication.userInfoVo.mpiId);
            }

            postData.add(hashMap);

            return HttpApi.parserData(MoLianPayVo.class, "*.jsonRequest", "hcn.payTrade", "getPayTrade", postData);
        }

        @Override
        protected void onPostExecute(ResultModel<MoLianPayVo> result) {
            super.onPostExecute(result);
            ((PMPayTypeActivity) getActivity()).closeLoadingDialog();
            // A null result shows a generic toast, a status other than 1 shows the result's own
            // message, and null data does nothing.
            if (result != null) {
                if (result.statue == 1) {
                    MoLianPayVo molianPayVo = result.data;
                    if (molianPayVo != null) {
                        Intent intent = new Intent(baseContext, PaymentTomolianWebActivity.class);
                        intent.putExtra("url", molianPayVo.ServerPayUrl);
                        intent.putExtra("title", "在线支付");
                        // OrderAmount is overwritten with the amount that was sent and RegisterNo
                        // is blanked before getData builds the payload for the web page.
                        molianPayVo.OrderAmount = orderAmount;
                        molianPayVo.RegisterNo = "";
                        intent.putExtra("data", molianPayVo.getData());
                        intent.putExtra("Key1", 1);
                        startActivity(intent);

                    }
                } else {
                    result.showToast(baseContext);
                }
            } else {
                Toast.makeText(baseContext, "获取支付方式失败", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * The dialog is shown first and its content set afterwards, using the screen width from
     * AppApplication; each duplicated fee is listed as "1、feeType", "2、feeType", and so on.
     */
    public void showAlreadyPayDialog(List<PMFeeVo> strings) {
        builder = new Dialog(baseContext, R.style.dialog_fullscreen);
        // 显示对话框
        builder.show();
        View view = LayoutInflater.from(baseContext).inflate(R.layout.dialog_already_pay, null);
        android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(AppApplication.getWidthPixels(), LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
        LinearLayout ll_duplicate = (LinearLayout) view.findViewById(R.id.ll_duplicate);
        for (int i = 0; i < strings.size(); i++) {

            TextView textView = new TextView(baseContext);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setTextSize(16);
            textView.setText((i + 1) + "、" + strings.get(i).feeType);
            textView.setPadding(5, 5, 5, 5);
            textView.setTextColor(getResources().getColor(R.color.black_text));
            textView.setLayoutParams(layoutParams1);
            ll_duplicate.addView(textView);
        }
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });
        builder.setContentView(view, layoutParams);
    }

    @Override
    public void onDestroy() {
        // The receiver is nulled after unregistering, so a second call skips the unregister.
        super.onDestroy();
        //反注册广播
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending requests are cancelled through AsyncTaskUtil when the view goes away, since
        // their result steps touch views and the host activity.
        AsyncTaskUtil.cancelTask(pmStayPayAsyncTask);
        AsyncTaskUtil.cancelTask(getPrecalculatedFeeTask);
        AsyncTaskUtil.cancelTask(getMolianVoTask);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A payment reload zeroes both totals, clears data and rows, replaces any running load
            // with a new one, and switches the host's pager to page 1.
            if (intent.getAction().equals(ACTION_PAY)) {
                mSummax = new BigDecimal("0");//合计金额
                mSummin = new BigDecimal("0");//合计金额
                pmGetStayPayListVoList.clear();
                ll_main.removeAllViews();
                AsyncTaskUtil.cancelTask(pmStayPayAsyncTask);
                pmStayPayAsyncTask = new PMStayPayAsyncTask();
                pmStayPayAsyncTask.execute();
                ((PMPayTypeActivity) getActivity()).vp_viewpager.setCurrentItem(1);
            } else if (intent.getAction().equals(PMPayDetailActivity_SECLECT)) {
                // Key1 and Key2 default to −1, so the sender must supply them. Key3 is the
                // record's new amount as text, and Key4 holds the item codes that submit appends
                // to the feeNo prefix.
                int[] tags = intent.getIntArrayExtra("tags");
                int Key1 = intent.getIntExtra("Key1", -1);
                int Key2 = intent.getIntExtra("Key2", -1);
                String moneyStr = intent.getStringExtra("Key3");
                String selectItemCodes = intent.getStringExtra("Key4");
                pmGetStayPayListVoList.get(Key1).feeRecords.get(Key2).tags = tags;
                pmGetStayPayListVoList.get(Key1).feeRecords.get(Key2).selectItemCodes = selectItemCodes;
                //判断整个groupi所有是否打开
                LinearLayout currentLl = (LinearLayout) ll_main.getChildAt(Key1);
                LinearLayout ll_item_in_currentLl = (LinearLayout) currentLl.findViewById(R.id.ll_item);
                // The total is adjusted by swapping item_money, saved when the detail screen was
                // opened, for the returned amount.
                BigDecimal subPrice = new BigDecimal(tv_total.getText().toString());//合计金额
                BigDecimal subPrice2 = new BigDecimal(item_money);//计算出来的value
                BigDecimal subPrice3 = subPrice.subtract(subPrice2);//合计金额
                BigDecimal add = subPrice3.add(new BigDecimal(moneyStr));
                tv_total.setText(add.toString());//合计金额
                View currentDetailItem = ll_item_in_currentLl.getChildAt(Key2);
                TextView tv_money_in_item_in_currentLl = (TextView) currentDetailItem.findViewById(R.id.tv_money);
                tv_money_in_item_in_currentLl.setText(moneyStr);
                CheckBox cb_checkbox_parent2 = (CheckBox) currentLl.findViewById(R.id.cb_checkbox_parent);
                CheckBox cb_checkbox_child1 = (CheckBox) currentDetailItem.findViewById(R.id.cb_checkbox_child);

                int count2 = 0;
                // All tags selected checks both the child and the group box with the normal
                // background. None selected clears both. A partial choice checks the group box and
                // gives the child the btn_checked_mid background, leaving its own check state as
                // it was.
                for (int i = 0; i < tags.length; i++) {
                    if (tags[i] == 1) {
                        count2++;
                    }
                }
                if (count2 == tags.length) {
                    cb_checkbox_child1.setBackgroundResource(R.drawable.pm_cb_bg);
                    cb_checkbox_parent2.setChecked(true);
                    cb_checkbox_child1.setChecked(true);
                } else if (count2 == 0) {
                    cb_checkbox_child1.setBackgroundResource(R.drawable.pm_cb_bg);
                    cb_checkbox_parent2.setChecked(false);
                    cb_checkbox_child1.setChecked(false);
                } else {
                    cb_checkbox_parent2.setChecked(true);
                    cb_checkbox_child1.setBackgroundResource(R.drawable.btn_checked_mid);
                }
            }
        }
    };

    //刷新
    public void refresh() {
    }

    @Override
    public void startHint() {

    }

    @Override
    public void endHint() {

    }

    //```````````````````activuty和fragment交互```````````````````
    private LoadingListener mLoadingListener;

    /**
     * Start and stop progress callbacks; setLoadingListener stores the instance in
     * mLoadingListener.
     */
    public interface LoadingListener {

        public void startProgress();

        public void stopProgress();
    }

    public void setLoadingListener(LoadingListener loadingListener) {

        this.mLoadingListener = loadingListener;
    }


    @Override
    public void onResume() {
        super.onResume();

        // MobclickAgent page timing starts on resume and ends in onPause under the same fixed page
        // name.
        MobclickAgent.onPageStart("PMStayPayFragment");
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("PMStayPayFragment");
    }
}
