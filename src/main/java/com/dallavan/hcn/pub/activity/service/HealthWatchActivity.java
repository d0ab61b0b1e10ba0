/*
 * Shows a health monitoring menu of six measurement tiles and, on a tap, passes the signed-in
 * user's profile to the AijkApi health station screen. findView sets up the back action and
 * registers the activity as the click listener for each tile. onClick checks isLogin and maps the
 * tapped tile to a page index. openHealthStation then builds an UpdateBean from the shared
 * AppApplication.userInfoVo and the device uuid, and calls AijkApi.openGasstationIndex. A failure
 * while building or opening the screen is shown as a Toast rather than thrown.
 */
package com.dallavan.hcn.pub.activity.service;

import android.icu.util.Calendar;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.util.DeviceUtil;
import com.ralvomex.gasstation.api.AijkApi;
import com.selverio.healthy.bean.UpdateBean;

/**
 * @Title:健康监测
 */
public class HealthWatchActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_watch);
        // findView must run after setContentView, because it looks up views in the inflated
        // layout.
        findView();
    }


    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("健康监测");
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

        findViewById(R.id.health_bloodpressure).setOnClickListener(this);// 血压
        findViewById(R.id.health_bloodsugar).setOnClickListener(this);// 血糖
        findViewById(R.id.health_temperature).setOnClickListener(this);// 体温
        findViewById(R.id.health_weight).setOnClickListener(this);// 体重
        findViewById(R.id.health_Oxygen).setOnClickListener(this);// 血氧
        findViewById(R.id.health_electrocardiogram).setOnClickListener(this);// 心电
    }

    @Override
    public void onClick(View v) {
        // Each tile maps to a fixed index for openHealthStation: blood pressure 0, oxygen 1,
        // temperature 2, ECG 3, weight 4, blood sugar 5. This order differs from the registration
        // order in findView. When isLogin(v) returns false, the tap is dropped and nothing opens.
        switch (v.getId()) {
            case R.id.health_bloodpressure:// 血压
                if (!isLogin(v)) return;
                openHealthStation(v, 0);
                break;
            case R.id.health_Oxygen:// 血氧
                if (!isLogin(v)) return;
                openHealthStation(v, 1);
                break;
            case R.id.health_temperature:// 体温
                if (!isLogin(v)) return;
                openHealthStation(v, 2);
                break;
            case R.id.health_electrocardiogram:// 心电
                if (!isLogin(v)) return;
                openHealthStation(v, 3);
                break;
            case R.id.health_weight:// 体重
                if (!isLogin(v)) return;
                openHealthStation(v, 4);
                break;
            case R.id.health_bloodsugar:// 血糖
                if (!isLogin(v)) return;
                openHealthStation(v, 5);
                break;

        }

    }

    /**
     * Reads userInfoVo and its certificate and dob with no null checks. A null among them throws
     * inside the outer try and ends in the generic failure Toast.
     */
    private void openHealthStation(View v, int index) {
        try {
            UpdateBean updateBean = new UpdateBean();
            updateBean.cardNo = AppApplication.userInfoVo.certificate.certificateNo;
            // Only the nine listed codes are copied into cardType, each unchanged. Any other code
            // leaves cardType as UpdateBean initialises it. A null certificateType throws here,
            // because a switch on a String dereferences it.
            switch (AppApplication.userInfoVo.certificate.certificateType) {
                case "01": //身份证 01 ,
                    updateBean.cardType = "01";
                    break;

                case "02": //护照 02 ,
                    updateBean.cardType = "02";
                    break;

                case "03": //军官证 03 ,
                    updateBean.cardType = "03";
                    break;

                case "04": //驾驶证 04 ,
                    updateBean.cardType = "04";
                    break;

                case "05": //港澳通行证 05 ,
                    updateBean.cardType = "05";
                    break;

                case "06": //台湾通行证 06 ,
                    updateBean.cardType = "06";
                    break;

                case "07": //户口本 07 ,
                    updateBean.cardType = "07";
                    break;

                case "11": //社会保障号 11 ,
                    updateBean.cardType = "11";
                    break;

                case "99": //其他 99
                    updateBean.cardType = "99";
                    break;

            }
            updateBean.uuid = DeviceUtil.getDeviceInfo(this).uuid;
            updateBean.name = AppApplication.userInfoVo.personName;
            updateBean.inputer = AppApplication.userInfoVo.personName;
            updateBean.mobile = AppApplication.userInfoVo.phoneNo;
            Calendar cal = Calendar.getInstance();
            // Age is the current Calendar.YEAR minus the first four characters of dob read as an
            // integer. A dob of four characters or fewer leaves age unset. A non-numeric prefix
            // throws NumberFormatException, which the outer catch turns into the failure Toast.
            if (AppApplication.userInfoVo.dob.length() > 4) {
                updateBean.age = "" + (cal.get(Calendar.YEAR) - Integer.parseInt(AppApplication.userInfoVo.dob.substring(0, 4)));
            }
            updateBean.sex = AppApplication.userInfoVo.sex;

            // This call has its own try, so a failure inside AijkApi shows a different message
            // from a failure while building the bean. The seven-element flag array is passed
            // through as written.
            try {
                AijkApi.openGasstationIndex(this, updateBean, index, new boolean[]
                        {true, true, true, true, true, true, true});
            } catch (Exception e) {
                Toast.makeText(this, "打开健康监测首页失败", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(baseContext, "打开健康监测失败", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

}
