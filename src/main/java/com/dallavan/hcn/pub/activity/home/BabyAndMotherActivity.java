/*
 * Opens one of three web pages for maternal and infant services from a menu of rows. Each click
 * reads the signed-in user's profile at that moment and builds the page address from it. Two
 * entries append the phone number and certificate number as query parameters and open in
 * WebActivity. The pregnancy entry sends only the certificate number and opens in
 * WebChangePatientActivity.
 */
package com.dallavan.hcn.pub.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.tanklib.util.IDCard;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.WebActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.webview.WebChangePatientActivity;
import com.dallavan.hcn.pub.model.my.UserInfoVo;

/**
 * 母婴服务：妇幼服务、母婴专区、孕产服务三个平台页面，带上本人（已完善信息）的手机号和证件
 */
public class BabyAndMotherActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_and_mother);
        findView();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("母婴服务");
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
        $(R.id.rl_fuyou_service, this);
        $(R.id.rl_baby_zone, this);
        $(R.id.rl_pregnancy_service, this);
    }

    @Override
    public void onClick(View v) {
        // The profile is read on every click rather than once, so any change made after this
        // screen opened is picked up.
        UserInfoVo me = AppApplication.userInfoVo;
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_fuyou_service:
                intent = new Intent(baseContext, WebActivity.class);
                intent.putExtra("title", "妇幼服务");
                // Only the phone and card parameters are sent to this page.
                intent.putExtra("url", Constants.WUHAN_FUYOU_RUL + "?phone=" + me.phoneNo + "&card=" + me.certificate.certificateNo);
                startActivity(intent);
                break;
            case R.id.rl_baby_zone:
                intent = new Intent(baseContext, WebActivity.class);
                intent.putExtra("title", "母婴专区");
                // The literal text null is sent for curdate, csdq, height and weight. csrq is
                // whatever IDCard.getBirthDay returns for the certificate number.
                intent.putExtra("url", Constants.BABY_UN_URL + "?phone=" + me.phoneNo + "&curdate=null&name1=" + me.personName
                        + "&fszh=" + me.certificate.certificateNo + "&csrq=" + IDCard.getBirthDay(me.certificate.certificateNo)
                        + "&csdq=null&height=null&weight=null");
                startActivity(intent);
                break;
            case R.id.rl_pregnancy_service:
                intent = new Intent(baseContext, WebChangePatientActivity.class);
                intent.putExtra("title", "孕产服务");
                // The certificate number is passed as the id parameter, with no phone number.
                intent.putExtra("url", Constants.URL_BABY + "?id=" + me.certificate.certificateNo);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
