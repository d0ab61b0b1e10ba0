/*
 * Collects an address and submits a health-card application for the logged-in user. The address
 * arrives asynchronously: tapping the address row opens CDRegionActivity, whose broadcast is
 * parsed by a receiver into townCode, townName and address. The receiver is registered in onCreate
 * and unregistered in onDestroy. A submit needs complete user info and a chosen town. ApplyTask
 * then builds one request from the shared user record and the address and posts it. On success it
 * stores the virtual card number on that same user record and broadcasts the record to this app's
 * own package.
 */
package com.dallavan.hcn.pub.activity.my.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.my.card.fudan.FdCardApplyReturnVo;
import com.dallavan.hcn.pub.activity.my.card.fudan.FuDanCardApplyRequestVo;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.dallavan.hcn.pub.util.CommonUtil;
import com.dallavan.hcn.pub.util.DeviceUtil;

import java.util.ArrayList;

/**
 * 申领居民健康卡（武汉健康通）：本人的姓名、证件、手机号，加上在 CDRegionActivity 选的居住街道和详细地址
 * （它以 com.dallavan.mhealthp.my.card.applycard.cardaddress 广播回来），提交 healthCardApply。
 * 申领成功后像 FDCDApplyActivity 一样发 com.dallavan.mhealthp.my.family.apply.fudancard，带上新的卡号。
 */
public class CDApplyActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_address;
    // 选的街道（代码、名称）和详细地址
    private String townCode, townName, address;
    /**
     * The task started by the latest submit, cancelled before each new submit and in onDestroy.
     */
    private ApplyTask applyTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cdapply);
        findView();
        IntentFilter filter = new IntentFilter("com.dallavan.mhealthp.my.card.applycard.cardaddress");
        // Registration comes after findView, so tv_address is assigned before any address
        // broadcast can be delivered.
        registerReceiver(addressReceiver, filter);
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("申领健康卡");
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
        UserInfoVo me = AppApplication.userInfoVo;
        // The profile fields are filled only when the user info is complete; otherwise they keep
        // their layout text.
        if (AppApplication.hasCompleteInfo()) {
            setText(R.id.tv_personname, me.personName);
            setText(R.id.tv_idcard_no, CommonUtil.getCardStr(me.certificate.certificateNo));
            setText(R.id.tv_phone, me.phoneNo);
        }
        tv_address = $(R.id.tv_address);
        $(R.id.rl_address, this);
        $(R.id.tv_submit, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_address:
                Intent intent = new Intent(baseContext, CDRegionActivity.class);
                // HaveNot is 1 once a town has been chosen and 0 before; the current selection is
                // passed along with it.
                intent.putExtra("HaveNot", townName == null ? 0 : 1);
                intent.putExtra("towncode", townCode);
                intent.putExtra("townname", townName);
                intent.putExtra("address", address);
                startActivity(intent);
                break;
            case R.id.tv_submit:
                // An incomplete profile stops the submit before the address is checked.
                if (!isCompleteInfo()) {
                    return;
                }
                // townName stays null until the first address broadcast arrives, so it marks
                // whether an address has been picked.
                if (townName == null) {
                    Toast.makeText(baseContext, "请选择居住地址", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Cancels any previous task so only the newest one is tracked.
                AsyncTaskUtil.cancelTask(applyTask);
                applyTask = new ApplyTask();
                applyTask.execute();
                break;
            default:
                break;
        }
    }

    /**
     * region 为 "级别:代码:街道名"，detail 为详细地址
     */
    private BroadcastReceiver addressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Needs at least three colon-separated parts. For example, "4:0001:Xyz" gives townCode
            // "0001" and townName "Xyz"; the first part is not used.
            String[] region = intent.getStringExtra("region").split(":");
            townCode = region[1];
            townName = region[2];
            address = intent.getStringExtra("detail");
            // The town name and detail are joined with no separator, and request.addr later sends
            // the same joined string.
            tv_address.setText(townName + address);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(applyTask);
        // Pairs with the registration in onCreate.
        unregisterReceiver(addressReceiver);
    }

    private class ApplyTask extends AsyncTask<Void, Void, ResultModel<FdCardApplyReturnVo>> {
        /**
         * Both fields are initialised when the task is constructed on the main thread at submit
         * time, so the task works on the user object current at that tap.
         */
        private final UserInfoVo me = AppApplication.userInfoVo;
        private final FuDanCardApplyRequestVo request = new FuDanCardApplyRequestVo();

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
            // The request is filled on the main thread before the background call starts. The
            // address sent is therefore the one shown at submit, and later broadcasts cannot
            // change it.
            request.deviceType = "1";
            request.imei = DeviceUtil.getDeviceInfo(application).imei;
            request.realname = me.personName;
            request.idNumber = me.certificate.certificateNo;
            request.idNumberType = me.certificate.certificateType;
            request.nationality = me.nationality;
            request.cellphone = me.phoneNo;
            request.gender = me.sex;
            request.addr = townName + address;
        }

        @Override
        protected ResultModel<FdCardApplyReturnVo> doInBackground(Void... params) {
            ArrayList<FuDanCardApplyRequestVo> list = new ArrayList<>();
            list.add(request);
            // The request is the only element of the argument list.
            return HttpApi.parserData(FdCardApplyReturnVo.class, "*.jsonRequest", "hcn.healthpaycardService",
                    "healthCardApply", list);
        }

        @Override
        protected void onPostExecute(ResultModel<FdCardApplyReturnVo> result) {
            closeLoadingDialog();
            // Success needs both status 1 and non-null data. Status 1 without data falls through
            // to the result's own toast.
            if (result.statue == 1 && result.data != null) {
                // Writes into the shared user object itself, so code still holding
                // AppApplication.userInfoVo sees the new card number.
                me.virtualCardNum = result.data.virtualCardNum;
                Intent intent = new Intent("com.dallavan.mhealthp.my.family.apply.fudancard");
                // setPackage restricts delivery to receivers in this app.
                intent.setPackage(getPackageName());
                intent.putExtra("vo", me);
                sendBroadcast(intent);
                // The toast shows healthCardId, while the value stored on the user and broadcast
                // is virtualCardNum, a different field of the response.
                Toast.makeText(baseContext, "申领成功，卡号 " + result.data.healthCardId, Toast.LENGTH_SHORT).show();
                back();
            } else {
                result.showToast(baseContext);
            }
        }
    }
}
