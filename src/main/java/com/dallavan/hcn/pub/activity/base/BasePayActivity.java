/*
 * Base for screens that take a payment. It first gets a payment-platform URL and app id and builds
 * an HPayApi from them. It then asks the server for the organisation's pay setup and the platform
 * for its open channels, and hands the mapped list to the subclass through showPayType. pay
 * launches Alipay, UnionPay or WeChat by type code. The success paths of all three converge on
 * queryResultFromServer, which fetches the final trade state and passes it to dealResult. pay must
 * run before any result arrives, because it stores the pmTradeVo whose tradeNo that query sends.
 */
package com.dallavan.hcn.pub.activity.base;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.activity.app.payment.PMPayFailActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.app.payment.PMGetPayTypeVo;
import com.dallavan.hcn.pub.model.app.payment.PMTradeVo;
import com.dallavan.hcn.pub.pay.PayResult;
import com.dallavan.hcn.pub.util.LogUtil;
import com.healthpay.payment.hpaysdk.HPayAPIFactory;
import com.healthpay.payment.hpaysdk.HPayApi;
import com.healthpay.payment.hpaysdk.interfaces.HPayResultGetChannelListener;
import com.healthpay.payment.hpaysdk.model.PayChannel;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BasePayActivity extends BaseActivity {
    /**
     * Values for Message.what in mHandler. Only SDK_ALIPAY is posted and handled in this class.
     */
    public final static int SDK_ALIPAY = 1;
    public final static int SDK_UPPAY = 2;
    public final static int SDK_WEIXINPAY = 3;

    public GetPayTypeUrlTask getPayTypeUrlTask;
    /**
     * Both are null unless set before onCreate runs. If either is empty, onCreate fetches them
     * from the server, and hPayApi is built only once that reply arrives.
     */
    public String payPlateFormUrl;
    public String appid;

    /**
     * Stays null until the configuration is in place. GetPayTypeTask checks it and shows the
     * failure toast instead of querying channels while it is null.
     */
    public HPayApi hPayApi;
    public GetPayTypeTask getPayTypeTask;

    /**
     * Compared against the return of UPPayAssistEx.startPay. Either of the two non-valid codes
     * brings up the install prompt.
     */
    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NOT_INSTALLED = -1;
    public static final int PLUGIN_NEED_UPGRADE = 2;

    public PayResultTask payResultTask;
    /**
     * Set by pay and read by queryResultFromServer and the WeChat receiver. The receiver ignores
     * broadcasts while it is null.
     */
    public PMTradeVo pmTradeVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        // The WeChat result broadcast uses the action "03", the same code pay uses for WeChat. The
        // receiver is registered here and unregistered in onDestroy, so it lives exactly as long
        // as the activity.
        filter.addAction("03");
        registerReceiver(receiver, filter);

        if (TextUtils.isEmpty(payPlateFormUrl) || TextUtils.isEmpty(appid)){
            getPayTypeUrlTask = new GetPayTypeUrlTask();
            getPayTypeUrlTask.execute();
        } else {
            hPayApi = HPayAPIFactory.createHPayApi(appid,payPlateFormUrl);
        }
    }

    @Override
    public void findView() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null){
            unregisterReceiver(receiver);
        }
        // Resets the app id that pay stores for WeChat so it does not outlive this screen.
        AppApplication.currentWeixinAppId = "";
    }

    public void getPayType(String id,String fee,String channelType){
        getPayTypeTask = new GetPayTypeTask();
        // Sends id and fee as the first two request values and the fixed string "2" as the third.
        getPayTypeTask.execute(id, fee,"2");
    }

    public void queryResultFromServer(){
        // Any earlier result query is cancelled first, so only the latest reply reaches
        // dealResult. pmTradeVo must already be set by pay, since its tradeNo is the only request
        // argument.
        AsyncTaskUtil.cancelTask(payResultTask);
        payResultTask = new PayResultTask();
        payResultTask.execute(pmTradeVo.tradeNo);
    }

    public void pay(String payType,PMTradeVo pmTradeVo){
        this.pmTradeVo = pmTradeVo;
        final String payInfo = pmTradeVo.tradeInfo;
        LogUtil.i("payInfo:" + payInfo);
        // Type "02" uses Alipay, "04" UnionPay and "03" WeChat, and any other code does nothing.
        // payInfo is the server-built tradeInfo, passed through as-is to Alipay and UnionPay and
        // parsed as JSON for WeChat.
        if (payType.equals("02")){
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(BasePayActivity.this);
                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(payInfo, true);
                    // The result goes through mHandler, which is created with the activity on the
                    // main thread. handleMessage therefore runs where toasts and startActivity are
                    // allowed.
                    Message msg = new Message();
                    msg.what = SDK_ALIPAY;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else if (payType.equals("04")){
            // UnionPay's answer arrives later through onActivityResult. ret only reports whether
            // the plugin could be started.
            int ret = UPPayAssistEx.startPay(this, null, null, payInfo, mMode);
            if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("完成购买需要安装银联支付控件，是否安装？");

                // The negative button carries the confirm label and starts the plugin install. The
                // positive button carries the cancel label and only dismisses the dialog.
                builder.setNegativeButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UPPayAssistEx.installUPPayPlugin(BasePayActivity.this);
                                dialog.dismiss();
                            }
                        });

                builder.setPositiveButton("取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
            LogUtil.i("ret:"+ret);
        } else if (payType.equals("03")){
            IWXAPI api =  WXAPIFactory.createWXAPI(baseContext, null);
            try {
                // payInfo must be a JSON object with appid, partnerid, package, timestamp, sign,
                // noncestr and prepayid. A missing key throws before any request is sent and ends
                // in the failure toast.
                JSONObject json = new JSONObject(payInfo);
                PayReq req = new PayReq();
                req.appId = json.getString("appid");
                req.partnerId = json.getString("partnerid");
                req.packageValue = json.getString("package");
                req.timeStamp = json.getString("timestamp");
                req.sign = json.getString("sign");
                req.nonceStr= json.getString("noncestr");
                req.prepayId= json.getString("prepayid");
                // The app id is kept in AppApplication as well as registered with the API.
                // onDestroy resets it to empty.
                AppApplication.currentWeixinAppId = req.appId;
                api.registerApp(req.appId);

                if (!api.isWXAppInstalled()){
                    Toast.makeText(baseContext,"没有安装微信",Toast.LENGTH_SHORT).show();
                } else {
                    api.sendReq(req);
                }

            } catch(Exception e){
                e.printStackTrace();
                Toast.makeText(baseContext,"支付失败",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns when there is no result intent. pay_result is matched case-insensitively:
        // success goes to the server query, fail and cancel both open PMPayFailActivity, and any
        // other value is ignored.
        if (data == null)
            return;
        // 银联支付结果
        String result = data.getExtras().getString("pay_result");

        if( result.equalsIgnoreCase("success") ) {
            LogUtil.i("银联支付成功");
            queryResultFromServer();
        } else if( result.equalsIgnoreCase("fail") ){
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(baseContext,PMPayFailActivity.class);
            startActivity(intent);
        } else if( result.equalsIgnoreCase("cancel") ){
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(baseContext,PMPayFailActivity.class);
            startActivity(intent);
        }
    }

    class GetPayTypeUrlTask extends AsyncTask<String,Void, ResultModel<PayPlateUrlVo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<PayPlateUrlVo> doInBackground(String... params) {
            // Sends no request parameters. The reply supplies the payPlateFormUrl and appid used
            // to build hPayApi.
            return HttpApi.parserData(PayPlateUrlVo.class, "*.jsonRequest", "hcn.diagnosisPayTrade", "getPayPlateFormUrl", null);
        }

        @Override
        protected void onPostExecute(ResultModel<PayPlateUrlVo> dataResult) {
            // The configuration is accepted only when statue is 1 and the URL is present. appid is
            // copied exactly as received.
            if (dataResult.statue == 1 && dataResult.data.payPlateFormUrl != null) {
                payPlateFormUrl = dataResult.data.payPlateFormUrl;
                appid = dataResult.data.appid;
                hPayApi = HPayAPIFactory.createHPayApi(appid,payPlateFormUrl);
            } else {
                Toast.makeText(baseContext,"获取支付方式失败",Toast.LENGTH_SHORT).show();
            }
        }
    }

    class GetPayTypeTask extends AsyncTask<String,Void,ResultModel<List<PMGetPayTypeVo>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<List<PMGetPayTypeVo>> doInBackground(String... params) {
            List<Object> request = new ArrayList<Object>();
            // The request order is id, fee as a Double, then the third string. An empty fee
            // becomes 0.01, so "" sends 0.01 while "12.5" sends 12.5. A non-numeric fee throws
            // NumberFormatException on the worker thread.
            request.add(params[0]);
            if (!TextUtils.isEmpty(params[1])){
                request.add(new Double(params[1]));
            } else {
                request.add(new Double(0.01));
            }
            request.add(params[2]);
            //获取机构支付信息
            return HttpApi.parserArray(PMGetPayTypeVo.class, "*.jsonRequest", "hcn.payTrade", "getOrgPayInfoX", request);
        }

        @Override
        protected void onPostExecute(ResultModel<List<PMGetPayTypeVo>> dataResult) {
            if (dataResult.statue == 1 && dataResult.list != null && !dataResult.list.isEmpty()
                    && dataResult.list.get(0).apiArgs != null && hPayApi != null) {
                // apiArgs is split on '&', and its second and third pieces go to getOpenChannel,
                // so "a&b&c" passes b and c. The loading dialog stays open until one of the
                // listener callbacks closes it.
                String[] str = dataResult.list.get(0).apiArgs.split("&");
                hPayApi.getOpenChannel(baseContext, str[1], str[2], new HPayResultGetChannelListener() {

                    @Override
                    public void result(String code, String message) {
                        // On the error callback, code and message are only logged and the user
                        // sees the generic failure toast.
                        closeLoadingDialog();
                        Log.i("longyao", code + "====" + message);
                        Toast.makeText(baseContext,"获取支付方式失败",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void result(String code, List<PayChannel> channels) {
                        closeLoadingDialog();

                        ArrayList<PMGetPayTypeVo> data = new ArrayList<PMGetPayTypeVo>();
                        for (int i = 0;i < channels.size();i++){
                            PMGetPayTypeVo typeVo = new PMGetPayTypeVo();
                            // Channel id "2" becomes pay type "02" and "3" becomes "03". Any other
                            // id still adds an entry, with payType not set by this loop.
                            if ("2".equals(channels.get(i).getId())){
                                typeVo.payType = "02";
                            } else if ("3".equals(channels.get(i).getId())){
                                typeVo.payType = "03";
                            }
                            data.add(typeVo);
                        }

                        showPayType(data);
                    }
                });
            } else {
                closeLoadingDialog();
                Toast.makeText(baseContext,"获取支付方式失败",Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Receives the mapped channel list. It is called only from the channel success callback above.
     */
    public abstract void showPayType(List<PMGetPayTypeVo> data);

    class PayResultTask extends AsyncTask<String,Void,ResultModel<String>>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<String> doInBackground(String... strings) {
            List<Object> request = new ArrayList<Object>();
            request.add(strings[0]);
            return HttpApi.parserData(String.class, "*.jsonRequest", "hcn.payTrade", "notifyPayResult", request);
        }

        @Override
        protected void onPostExecute(ResultModel<String> stringResultModel) {
            closeLoadingDialog();
            // With statue 1 and data present, "1", "2" and "0" each get their own toast and any
            // other string gets none, but every value reaches dealResult. A failed or empty reply
            // is treated as pending: it shows the waiting toast and calls dealResult("2").
            if (stringResultModel.statue == 1 && stringResultModel.data != null){
                String result = stringResultModel.data;
                LogUtil.i("result:" + result);
                if (result.equals("1")){
                    Toast.makeText(baseContext,"交易成功",Toast.LENGTH_SHORT).show();
                } else if (result.equals("2")){
                    Toast.makeText(baseContext,"交易成功，等待处理中",Toast.LENGTH_SHORT).show();
                } else if (result.equals("0")){
                    Toast.makeText(baseContext,"交易失败",Toast.LENGTH_SHORT).show();
                }
                dealResult(result);
            } else {
                LogUtil.i("result:" + stringResultModel.message);
                Toast.makeText(baseContext, "交易成功，等待处理中", Toast.LENGTH_SHORT).show();
                dealResult("2");
            }
        }
    }

    /**
     * Receives the raw result string from the server query, or "2" when the query itself did not
     * succeed.
     */
    public abstract void dealResult(String result);

    /**
     * *****************支付宝支付*****************
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_ALIPAY:
                    // msg.obj is the string returned by PayTask.pay. A PayResult is built from it
                    // and its resultStatus is compared as text.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        LogUtil.i("支付宝支付成功");
                        queryResultFromServer();
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // The pending case only shows a toast. This handler neither queries
                            // the server nor opens the failure screen.
                            Toast.makeText(baseContext, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(baseContext, "支付失败", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(baseContext,PMPayFailActivity.class);
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * *****************银联支付*************** mMode参数
     */
    private String mMode = "0";

    /**
     * *****************微信支付*****************
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs only for the "03" action while a trade is set. errCode 0 starts the server
            // query. -1 (also the default when the extra is missing) and -2 both open
            // PMPayFailActivity, and other codes are ignored.
            if ("03".equals(intent.getAction()) && pmTradeVo != null) {
                int errCode = intent.getIntExtra("errCode", -1);
                if (errCode == 0) {
                    LogUtil.i("微信支付成功");
                    queryResultFromServer();
                } else if (errCode == -1) {
                    Toast.makeText(BasePayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    Intent failIntent = new Intent(baseContext,PMPayFailActivity.class);
                    startActivity(failIntent);
                } else if(errCode==-2){
                    Toast.makeText(BasePayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    Intent failIntent = new Intent(baseContext,PMPayFailActivity.class);
                    startActivity(failIntent);
                }
            }
        }
    } ;
}
