/*
 * Submits a health-card application for the user profile passed in under the "vo" extra. The
 * confirm button starts GetDataTask only when that profile is present. Otherwise, if the account
 * info is incomplete, it offers a jump to MyInfoActivity. On success the returned virtual card
 * number is stored in the profile. The profile is then broadcast inside the app and passed to
 * CardHealthAccessActivity, and this screen closes.
 */
package com.dallavan.hcn.pub.activity.my.card;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.my.card.fudan.FdCardApplyReturnVo;
import com.dallavan.hcn.pub.activity.my.card.fudan.FuDanCardApplyRequestVo;
import com.dallavan.hcn.pub.activity.my.card.real.CardHealthAccessActivity;
import com.dallavan.hcn.pub.activity.my.info.MyInfoActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.my.UserInfoVo;
import com.dallavan.hcn.pub.util.DeviceUtil;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

/**
 * 健康卡申请
 * */
public class FDCDApplyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * One request object is reused, and doInBackground refills its fields from vo on each run.
     */
    private FuDanCardApplyRequestVo fdCardVo;
    private GetDataTask task;
    /**
     * vo may be null. It supplies every request field and is updated with the returned virtual
     * card number before being passed on.
     */
    UserInfoVo vo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fudancdapply);
        fdCardVo = new FuDanCardApplyRequestVo();
        vo=(UserInfoVo)getIntent().getSerializableExtra("vo");
        findView();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle(getResources().getString(R.string.health_card_apply_title));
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
        findViewById(R.id.bt_confirm_reg_fudanc).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending application when the screen is destroyed.
        AsyncTaskUtil.cancelTask(task);
    }

    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.bt_confirm_reg_fudanc) {
            // The task starts only in the non-null branch, which doInBackground relies on because
            // it reads vo and vo.certificate directly.
            if (vo == null) {
                if (!AppApplication.hasCompleteInfo()) {
                    showDialog("提示", "请先完善证件信息", "取消", "完善信息", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The second button closes this screen before opening MyInfoActivity
                            // with request code 100.
                            dialog.dismiss();
                            finish();
                            Intent intent = new Intent(baseContext, MyInfoActivity.class);
                            startActivityForResult(intent, 100);//完善资料跳转等同修改资料
                        }
                    });
                    return;
                }

            } else {
                task = new GetDataTask();
                task.execute();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are also forwarded to UMShareAPI so the sharing library receives them.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 申请健康卡
     * */
    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<FdCardApplyReturnVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<FdCardApplyReturnVo> doInBackground(Void... params) {
            ArrayList<FuDanCardApplyRequestVo> list = new ArrayList<FuDanCardApplyRequestVo>();
            // deviceType is fixed at "1" and the IMEI comes from DeviceUtil. Name, ID number and
            // type, nationality, phone, sex and address are copied from vo.
            fdCardVo.deviceType="1";
            fdCardVo.imei=DeviceUtil.getDeviceInfo(application).imei;
            fdCardVo.realname=vo.personName;
            fdCardVo.idNumber=vo.certificate.certificateNo;
            fdCardVo.nationality=vo.nationality;
            fdCardVo.cellphone=vo.phoneNo;
            fdCardVo.gender=vo.sex;
            fdCardVo.addr=vo.address;
            fdCardVo.idNumberType=vo.certificate.certificateType;
            list.add(fdCardVo);
            return HttpApi.parserData(FdCardApplyReturnVo.class,
                    "*.jsonRequest", "hcn.healthpaycardService",
                    "healthCardApply", list);
        }

        @Override
        protected void onPostExecute(
                ResultModel<FdCardApplyReturnVo> result) {
            super.onPostExecute(result);
            // The loading dialog is closed before any branch, so it never stays open.
            closeLoadingDialog();
            if (result != null) {
                if (result.statue == 1) {
                    // Success needs status 1 and a non-empty healthCardId. Status 1 with an empty
                    // id shows nothing and keeps the screen open.
                    if (!TextUtils.isEmpty(result.data.healthCardId)) {
                        // vo is updated first so that the broadcast and the started
                        // CardHealthAccessActivity both carry the new virtual card number.
                        vo.virtualCardNum=result.data.virtualCardNum;//保存虚拟卡号，发广播更新
                        Intent intent = new Intent("com.dallavan.mhealthp.my.family.apply.fudancard");
                        // setPackage limits the broadcast to this app's own receivers.
                        intent.setPackage(getPackageName());
                        intent.putExtra("vo", vo);
                        sendBroadcast(intent);
                        Intent intent1 = new Intent(FDCDApplyActivity.this, CardHealthAccessActivity.class);
                        intent1.putExtra("vo", vo);
                        startActivity(intent1);
                        back();
                    }
                } else {
                    result.showToast(baseContext);
                }
            } else {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
