/*
 * Pays fees that were settled in advance. onCreate reads the pre-settlement result and the
 * hospital and patient ids. findView lists each fee from "feeList" and adds them into total, and
 * only after that does onCreate ask which pay types the hospital offers, so that query carries the
 * real amount. showPayType shows the matching buttons and onClick records the chosen code. Submit
 * runs CreateOrderTask, whose order goes to pay() in BasePayActivity, and dealResult sends the
 * user to the failure or success screen.
 */
package com.dallavan.hcn.pub.activity.app.payment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BasePayActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.fragment.payment.PMStayPayFragment;
import com.dallavan.hcn.pub.model.app.payment.PMFeeVo;
import com.dallavan.hcn.pub.model.app.payment.PMGetPayTypeVo;
import com.dallavan.hcn.pub.model.app.payment.PMPreSettlementResultVo;
import com.dallavan.hcn.pub.model.app.payment.PMTradeVo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 诊间缴费：预结算后的支付。"pmPreVo" 预结算结果，"hospitalId"、"patientId"，"feeList" 所缴的费用；
 * 列出机构开通的支付方式，选定后下单并交给支付 SDK，结果由服务器确认（BasePayActivity）。
 */
public class PMPayActivity extends BasePayActivity implements View.OnClickListener {
    private PMPreSettlementResultVo pmPreVo;
    private String hospitalId;
    private String patientId;
    /**
     * Starts at zero and only grows in findView. Its string form is both the amount in the
     * pay-type query and the order's totalFee.
     */
    private BigDecimal total = new BigDecimal("0");
    private String payType = "";
    private TextView tv_alipay, tv_weixin, tv_yinlian;
    private CreateOrderTask createOrderTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm_pay);
        pmPreVo = (PMPreSettlementResultVo) getIntent().getSerializableExtra("pmPreVo");
        hospitalId = getIntent().getStringExtra("hospitalId");
        patientId = getIntent().getStringExtra("patientId");
        findView();
        // Must run after findView has filled total; before that, total is still 0.
        getPayType(hospitalId, total.toString(), "2");
    }

    @Override
    public void findView() {
        setTitle("缴费支付", true);
        LinearLayout ll_fee = (LinearLayout) findViewById(R.id.ll_fee);
        List<PMFeeVo> feeList = (List<PMFeeVo>) getIntent().getSerializableExtra("feeList");
        for (PMFeeVo fee : feeList) {
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_pm_pay_fee, ll_fee, false);
            row.setText(fee.feeType + "  " + fee.fee);
            ll_fee.addView(row);
            // Each fee string must parse as a BigDecimal. Example: fees "12.50" and "3.5" add up
            // to 16.00, because the sum keeps the larger scale.
            total = total.add(new BigDecimal(fee.fee));
        }
        ((TextView) findViewById(R.id.tv_total)).setText(total.toString());
        tv_alipay = (TextView) findViewById(R.id.tv_alipay);
        tv_weixin = (TextView) findViewById(R.id.tv_weixin);
        tv_yinlian = (TextView) findViewById(R.id.tv_yinlian);
        tv_alipay.setOnClickListener(this);
        tv_weixin.setOnClickListener(this);
        tv_yinlian.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    /**
     * 机构开通的支付方式：02 支付宝，03 微信，04 银联
     */
    @Override
    public void showPayType(List<PMGetPayTypeVo> data) {
        // Only codes 02, 03 and 04 have a button. Any other code is ignored, and nothing here ever
        // hides a button.
        for (PMGetPayTypeVo vo : data) {
            if ("02".equals(vo.payType)) {
                tv_alipay.setVisibility(View.VISIBLE);
            } else if ("03".equals(vo.payType)) {
                tv_weixin.setVisibility(View.VISIBLE);
            } else if ("04".equals(vo.payType)) {
                tv_yinlian.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The three pay-type cases break out of the switch to refresh the selection; submit
        // returns before that refresh.
        switch (v.getId()) {
            case R.id.tv_alipay:
                payType = "02";
                break;
            case R.id.tv_weixin:
                payType = "03";
                break;
            case R.id.tv_yinlian:
                payType = "04";
                break;
            case R.id.btn_submit:
                // payType stays "" until a pay button is tapped, so submit is refused until then.
                if (payType.isEmpty()) {
                    Toast.makeText(baseContext, "请选择支付方式", Toast.LENGTH_SHORT).show();
                } else {
                    // The field keeps the most recent order task so onDestroy can cancel it.
                    createOrderTask = new CreateOrderTask();
                    createOrderTask.execute();
                }
                return;
        }
        // Marks only the button matching payType as selected and clears the others.
        tv_alipay.setSelected("02".equals(payType));
        tv_weixin.setSelected("03".equals(payType));
        tv_yinlian.setSelected("04".equals(payType));
    }

    @Override
    public void dealResult(String result) {
        // "0" 失败留在本页；其他（成功、处理中）刷新待缴费列表并显示结果
        if ("0".equals(result)) {
            // Failure does not finish this activity, so the user stays here and can submit again.
            startActivity(new Intent(baseContext, PMPayFailActivity.class));
        } else {
            // Sends the local ACTION_PAY broadcast, an action defined by PMStayPayFragment, before
            // this screen finishes.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(PMStayPayFragment.ACTION_PAY));
            // The non-"0" result is passed on to the success screen as resultCode.
            startActivity(new Intent(baseContext, PMPaySuccessActivity.class).putExtra("resultCode", result));
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(createOrderTask);
    }

    /**
     * 按预结算下单
     */
    class CreateOrderTask extends AsyncTask<Void, Void, ResultModel<PMTradeVo>> {
        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        @Override
        protected ResultModel<PMTradeVo> doInBackground(Void... voids) {
            List<Object> params = new ArrayList<>();
            // The request takes a single map argument.
            HashMap<String, String> map = new HashMap<>();
            map.put("orgId", hospitalId);
            map.put("patientId", patientId);
            // pmPreVo must be present; its precalId ties the order to the pre-settlement.
            map.put("precalId", pmPreVo.precalId);
            // Uses the same total that is shown on screen and that was sent in the pay-type query.
            map.put("totalFee", total.toString());
            map.put("payType", payType);
            params.add(map);
            return HttpApi.parserData(PMTradeVo.class, "*.jsonRequest", "hcn.diagnosisPayTrade", "createPaymentOrder", params);
        }

        @Override
        protected void onPostExecute(ResultModel<PMTradeVo> result) {
            closeLoadingDialog();
            // A success status without data also counts as failure, since pay() needs the trade
            // object.
            if (result.statue == 1 && result.data != null) {
                pay(payType, result.data);
            } else {
                Toast.makeText(baseContext, "生成订单失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
