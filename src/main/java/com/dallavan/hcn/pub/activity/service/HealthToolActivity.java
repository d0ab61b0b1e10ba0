/*
 * Shows a menu of health tools and sends each tap to the matching screen. onCreate inflates the
 * layout, and findView then sets up the action bar and registers this activity as the click
 * listener for nine views. onClick picks the target by view id. Some entries open WebActivity with
 * "title" and "url" extras, CalculateActivity entries pass an integer "type" extra, and the rest
 * start their screen directly. Only the birth-service entry reads the shared static
 * AppApplication.userInfoVo.
 */
package com.dallavan.hcn.pub.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalroro.healthy.utils.IntentHelper;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.appoint.area.BornBedFindActivity;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.MedicationReminderActivity;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.WebActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.service.cyclopedia.tools.CalculateActivity;
import com.dallavan.hcn.pub.activity.service.cyclopedia.tools.VaccineAddressActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * @Title:健康工具
 */
public class HealthToolActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findView, because findView looks up views by id in it.
        setContentView(R.layout.activity_health_tool);
        findView();
    }

    /**
     * 判断是否填写了完整的个人信息
     */
    public boolean hasCompleteInfo() {
        return AppApplication.userInfoVo != null && !StringUtil.isEmpty(AppApplication.userInfoVo.mpiId);
    }

    @Override
    public void findView() {
        // Must run before actionBar is used below, since it is what fills in the actionBar field.
        findActionBar();
        actionBar.setTitle("健康工具");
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

        // Each id routed to onClick must be registered here; a view with a case in onClick but no
        // listener never fires it.
        findViewById(R.id.iv_point).setOnClickListener(this);
        findViewById(R.id.iv_get_baby).setOnClickListener(this);
        findViewById(R.id.iv_born_bed).setOnClickListener(this);
        findViewById(R.id.iv_med_remind).setOnClickListener(this);
        findViewById(R.id.my_constitution).setOnClickListener(this);
        findViewById(R.id.iv_pregment_check).setOnClickListener(this);
        findViewById(R.id.iv_bmi).setOnClickListener(this);
        findViewById(R.id.iv_sexy).setOnClickListener(this);
        findViewById(R.id.iv_children_check).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are matched against generated resource constants; unmatched ids fall to default and
        // do nothing.
        switch (v.getId()) {
            case R.id.my_constitution://中医体质辨识
                Intent jumpIntent = new Intent(baseContext, WebActivity.class);
                jumpIntent.putExtra("title", "中医体质辨识");
                jumpIntent.putExtra("url", "http://constitution.example:9090/?root=weixin");
                startActivity(jumpIntent);
                break;
            case R.id.iv_get_baby://生育
                // Without a user record or certificate, the tap does nothing and shows no message,
                // which avoids a null dereference on the next lines.
                if (AppApplication.userInfoVo == null || AppApplication.userInfoVo.certificate == null) {
                    break;
                }
                Intent intent = new Intent(baseContext, WebActivity.class);
                intent.putExtra("title", "孕产服务");
                // The certificate number is appended unencoded as the id query parameter, so the
                // page is keyed to this user's certificate.
                String giveBirthUrl = "http://203.0.113.10:8888/report/home?id=" + AppApplication.userInfoVo.certificate.certificateNo;
                intent.putExtra("url", giveBirthUrl);
                startActivity(intent);
                break;
            case R.id.iv_born_bed://产床预约
                IntentHelper.openClass(baseContext, BornBedFindActivity.class);
                break;
            case R.id.iv_point://接种点查询
                // The analytics event is logged before navigation, so it counts taps even if the
                // new screen fails to open.
                MobclickAgent.onEvent(baseContext, "toolsVaccineAddress");
                startActivity(new Intent(baseContext, VaccineAddressActivity.class));
                break;

            case R.id.iv_med_remind://用药提醒
                startActivity(new Intent(baseContext, MedicationReminderActivity.class));
                break;
            case R.id.iv_pregment_check://怀孕测试
                Intent pregnancyIntent = new Intent(baseContext, CalculateActivity.class);
                // CalculateActivity chooses its calculator from this integer; the four entries
                // here use 2, 3, 4 and 5, so each value must stay unique to its entry.
                pregnancyIntent.putExtra("type", 2);
                startActivity(pregnancyIntent);
                break;
            case R.id.iv_bmi:
                Intent bmiIntent = new Intent(baseContext, CalculateActivity.class);
                bmiIntent.putExtra("type", 3);
                startActivity(bmiIntent);
                break;
            case R.id.iv_sexy:
                Intent sexyIntent = new Intent(baseContext, CalculateActivity.class);
                sexyIntent.putExtra("type", 4);
                startActivity(sexyIntent);
                break;
            case R.id.iv_children_check://儿童性发育测试
                Intent childrenIntent = new Intent(baseContext, CalculateActivity.class);
                childrenIntent.putExtra("type", 5);
                startActivity(childrenIntent);
                break;
            default:
                break;
        }
    }
}
