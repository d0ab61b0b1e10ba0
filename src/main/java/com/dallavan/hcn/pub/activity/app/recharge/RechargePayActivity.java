/*
 * Lets a user top up an inpatient's prepaid deposit and hands the payment to an online payment
 * page. initData fills the summary from the WanDaInPatientVo passed as "vo" and reads the org id,
 * mpid and persNo from extras. findView hides all three payment-method rows until showPayType
 * reveals the ones in the list it is given. Tapping a row sets payType and moves the check mark.
 * Submitting a non-empty amount runs GetMolianVoTask, which requests an inpatient trade and opens
 * PaymentTomolianWebActivity with the returned URL and data. dealResult turns a result code into
 * the failure or success screen.
 */
package com.dallavan.hcn.pub.activity.app.recharge;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.payment.PMPayFailActivity;
import com.dallavan.hcn.pub.activity.app.payment.PMPaySuccessActivity;
import com.dallavan.hcn.pub.activity.app.payment.PaymentTomolianWebActivity;
import com.dallavan.hcn.pub.activity.base.BasePayActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.fragment.payment.PMStayPayFragment;
import com.dallavan.hcn.pub.model.app.payment.MoLianPayVo;
import com.dallavan.hcn.pub.model.app.payment.PMGetPayTypeVo;
import com.dallavan.hcn.pub.model.app.payment.PMOrderVo;
import com.dallavan.hcn.pub.model.app.payment.PMTradeVo;
import com.dallavan.hcn.pub.model.app.recharge.WanDaInPatientVo;
import com.healthpay.payment.hpaysdk.interfaces.HPayResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RechargePayActivity extends BasePayActivity implements View.OnClickListener {

    private RelativeLayout rl_weixin;
    private RelativeLayout rl_alipay;
    private RelativeLayout rl_yinlian;
    private Button btn_submit;
    private ImageView iv_weixin_check;
    private ImageView iv_alipay_check;
    private ImageView iv_yinlian_check;
    private TextView tv_last_money;
    private TextView tv_pay_money;
    private TextView tv_name;
    private EditText et_recharge_money;
    private TextView tv_cast_money;
    private TextView tv_more;
    /**
     * The patient record from the intent; GetMolianVoTask later reads its patient and area ids,
     * and the more button passes it on to the bill screen.
     */
    private WanDaInPatientVo vo;
    /**
     * Code of the chosen payment method: "02", "03" or "04" after a row is tapped, and empty until
     * then.
     */
    public String payType = "";
    private String orgId;
    private String mpid;
    public CreateOrderTask createOrderTask;
    private String persNo;
    private TextView in_hos_num;
    private TextView tv_recharge_money;
    private TextView tv_suggest_money;
    /**
     * A new task is built on each submit, since an AsyncTask instance can execute only once.
     */
    public GetMolianVoTask getMolianVoTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_pay);
        // findView must run before initData, because initData writes into the text views that
        // findView looks up.
        findView();
        initData();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("住院预缴金支付");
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

        tv_name = (TextView)findViewById(R.id.tv_name);
        et_recharge_money = (EditText)findViewById(R.id.et_recharge_money);
        tv_more = (TextView)findViewById(R.id.tv_more);
        tv_cast_money = (TextView)findViewById(R.id.tv_cast_money);
        in_hos_num = (TextView)findViewById(R.id.in_hos_num);
        tv_pay_money= (TextView)findViewById(R.id.tv_pay_money);
        tv_last_money= (TextView)findViewById(R.id.tv_last_money);
        iv_alipay_check= (ImageView)findViewById(R.id.iv_alipay_check);
        iv_weixin_check= (ImageView)findViewById(R.id.iv_weixin_check);
        iv_yinlian_check= (ImageView)findViewById(R.id.iv_yinlian_check);
        btn_submit= (Button)findViewById(R.id.btn_submit);
        rl_alipay= (RelativeLayout) findViewById(R.id.rl_alipay);
        rl_weixin= (RelativeLayout) findViewById(R.id.rl_weixin);
        rl_yinlian= (RelativeLayout) findViewById(R.id.rl_yinlian);

        // All three method rows start hidden, so none is offered before showPayType has matched it
        // against the available types.
        rl_alipay.setVisibility(View.GONE);
        rl_weixin.setVisibility(View.GONE);
        rl_yinlian=(RelativeLayout)findViewById(R.id.rl_yinlian);
        rl_yinlian.setVisibility(View.GONE);
        // Every payment row, the submit button and the more link share this activity's onClick,
        // which dispatches on the view id.
        rl_alipay.setOnClickListener(this);
        rl_weixin.setOnClickListener(this);
        rl_yinlian.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        tv_more.setOnClickListener(this);
    }

    @Override
    public void showPayType(List<PMGetPayTypeVo> list){
        // Inside the loop, vo is the pay-type item and shadows the patient field. Codes other than
        // "02", "03" and "04" are ignored, and this method only ever shows rows, never hides them,
        // so repeated calls just add rows.
        for (int i=0;i<list.size();i++){
            PMGetPayTypeVo vo = list.get(i);
            if (vo.payType.equals("02")){
                rl_alipay.setVisibility(View.VISIBLE);
            }else if (vo.payType.equals("03")){
                rl_weixin.setVisibility(View.VISIBLE);
            }else if(vo.payType.equals("04")){
                rl_yinlian.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public void dealResult(String mCode) {
        // Code "0" opens the failure screen and keeps this activity open, so the user can try
        // again. Any other code first broadcasts PMStayPayFragment.ACTION_PAY through
        // LocalBroadcastManager to receivers in this process. It then opens the success screen
        // with the code and finishes this activity, so Back does not return to the paid form.
        if (mCode.equals("0")){
            startActivity(new Intent(baseContext,PMPayFailActivity.class));
        }else {
            Intent intent = new Intent();
            intent.setAction(PMStayPayFragment.ACTION_PAY);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            Intent intent1 = new Intent(baseContext,PMPaySuccessActivity.class);
            intent1.putExtra("resultCode",mCode);
            startActivity(intent1);
            finish();

        }
    }

    private void initData() {
        // The "vo" extra must be present, because the following lines read its fields. Here Key2
        // holds mpid and Key3 holds persNo, so callers must put the extras under those keys.
        vo = (WanDaInPatientVo)getIntent().getSerializableExtra("vo");
        orgId = getIntent().getStringExtra("Key1");
        persNo = getIntent().getStringExtra("Key3");
        mpid = getIntent().getStringExtra("Key2");
        tv_name.setText(vo.patName);
        tv_last_money.setText(vo.accBalance);
        in_hos_num.setText(vo.hosCardNo);
        tv_cast_money.setText(vo.expensesAmount);
        tv_pay_money.setText(vo.prePaykAmount);

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_submit:
                // The only check is that the amount field is not empty, and whatever text it holds
                // is sent unchanged as orderAmount.
                if (!et_recharge_money.getText().toString().equals("")){
                    getMolianVoTask = new GetMolianVoTask();
                    getMolianVoTask.execute();
                }else {
                    Toast.makeText(baseContext,"请输入充值金额",Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.tv_more:
                //查看缴费清单
                Intent intent = new Intent(baseContext,RechargeBillActivity.class);
                // The same patient object is passed on under "vo" for the bill screen.
                intent.putExtra("vo",vo);
                startActivity(intent);
                break;
            case R.id.rl_alipay:

                payType = "02";
                // The tapped row gets btn_checked_n and the other two get btn_checked_p. Each case
                // sets all three images, so exactly one row looks selected.
                iv_weixin_check.setImageResource(R.drawable.btn_checked_p);
                iv_alipay_check.setImageResource(R.drawable.btn_checked_n);
                iv_yinlian_check.setImageResource(R.drawable.btn_checked_p);
                break;
            case R.id.rl_weixin:

                payType = "03";
                iv_weixin_check.setImageResource(R.drawable.btn_checked_n);
                iv_alipay_check.setImageResource(R.drawable.btn_checked_p);
                iv_yinlian_check.setImageResource(R.drawable.btn_checked_p);
                break;

            case R.id.rl_yinlian:

                payType = "04";

                iv_weixin_check.setImageResource(R.drawable.btn_checked_p);
                iv_alipay_check.setImageResource(R.drawable.btn_checked_p);
                iv_yinlian_check.setImageResource(R.drawable.btn_checked_n);
                break;
            default:
                break;
        }
    }

    public PMOrderVo getOrderInfo(){
        PMOrderVo vo = new PMOrderVo();
        vo.orgId = this.vo.OrgCode;
        vo.totalFee = et_recharge_money.getText().toString();
        vo.payType = payType;
        vo.tradeType = "01";
        vo.patientName = "预缴金";//姓名
        vo.bedNo = "1122";//床号
        vo.idCard = "110101190001010000";
        vo.inpatientSerialNo = "1212121";//住院流水号
        vo.inpatientNo = "12345";//住院号
        return vo;
    }
//创建订单
    class CreateOrderTask extends AsyncTask<Void,Void, ResultModel<PMTradeVo>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<PMTradeVo> doInBackground(Void... voids) {
            List<Object> params = new ArrayList<>();
            params.add(getOrderInfo());
            return HttpApi.parserData(PMTradeVo.class,"*.jsonRequest","hcn.inpatientPayTrade","createPaymentOrder",params);
        }

        @Override
        protected void onPostExecute(ResultModel<PMTradeVo> result) {
            closeLoadingDialog();
            if (result.statue == 1 && result.data != null){
                pmTradeVo = result.data;
                String[] temp;
                temp = pmTradeVo.tradeInfo.split("&");


                //调用支付
                hPayApi.doPay(baseContext, temp[1], temp[2], new HPayResultListener() {

                    @Override
                    public void result(String errCode, String errMsg) {
                        closeLoadingDialog();
                        Log.i("hpay", errCode + "=====" + errMsg);
                        // 第一个参数是服务端传过来的状态码，第二个参数是提示文字
                        if ("1001".equals(errCode)) {
                            queryResultFromServer();
                        } else {
                            dealResult("0");
                        }
                    }
                });

            }else {
                Toast.makeText(baseContext,"生成订单失败",Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Requests an inpatient payment trade from hcn.molianPayService and opens the returned payment
     * page. The loading dialog stays up from onPreExecute until onPostExecute.
     */
    private class GetMolianVoTask extends AsyncTask<Void, Void, ResultModel<MoLianPayVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();

        }

        @Override
        protected ResultModel<MoLianPayVo> doInBackground(Void... voids) {
            // The request is a single map in the parameter list, carrying persNo, orgId, type "1",
            // the patient and area ids from vo, the typed amount and mpiId.
            ArrayList<Object> listRequest = new ArrayList<>();
            HashMap<String, String> map = new HashMap<>();
            map.put("persNo", persNo);
            map.put("orgId", orgId);
            map.put("type","1");
            map.put("patientId", vo.patientID);
            map.put("areaCode", vo.areaCode);
            map.put("orderAmount", et_recharge_money.getText().toString());
            map.put("mpiId", mpid);
            listRequest.add(map);
            return HttpApi.parserData(MoLianPayVo.class, "*.jsonRequest", "hcn.molianPayService", "creatInpatientPayTradeByMpi", listRequest);
        }

        @Override
        protected void onPostExecute(ResultModel<MoLianPayVo> result) {
            super.onPostExecute(result);
            // The loading dialog is closed before any branch, so it is already gone whichever
            // outcome follows.
            closeLoadingDialog();
            if (result != null) {
                if (result.statue == 1) {
                    // A successful status with null data does nothing visible: no page opens and
                    // no toast is shown.
                    if (result.data != null) {
                        //在线支付详情
                        Intent intent = new Intent(baseContext, PaymentTomolianWebActivity.class);
                        // The web screen receives the server's payment URL, a fixed title and the
                        // payload returned by getData.
                        intent.putExtra("url", result.data.ServerPayUrl);
                        intent.putExtra("title", "在线支付");
                        intent.putExtra("data", result.data.getData());
                        startActivity(intent);
                    }
                } else {
                    // A non-success status lets the result show its own message, and only a null
                    // result falls through to the generic failure toast.
                    result.showToast(baseContext);
                }
            } else {
                Toast.makeText(baseContext, "获取支付方式失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
