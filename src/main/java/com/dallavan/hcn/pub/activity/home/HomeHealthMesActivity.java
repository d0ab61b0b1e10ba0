/*
 * A menu screen that routes four rows to health content. Two entries open the same news list
 * screen, and one opens a fixed web page. The health-indicators entry opens only after the login
 * and completed-profile checks pass. The action bar's back action calls back.
 */
package com.dallavan.hcn.pub.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.aaa.activity.HealthIndicatorsActivity;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.WebActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.service.healthyNews.HealthyNewsActivity;

/**
 * 健康主页：健康资讯、健康活动、健康宣教，以及（登录并完善信息后）我的健康指标
 */
public class HomeHealthMesActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_health_mes);
        findView();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("健康主页");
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
        $(R.id.rl_health_news, this);
        $(R.id.rl_health_activities, this);
        $(R.id.rl_health_world, this);
        $(R.id.rl_health_indicators, this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_health_news:
                intent = new Intent(baseContext, HealthyNewsActivity.class);
                // Both news entries open HealthyNewsActivity and differ only in the key1 extra:
                // 701 here and 702 below.
                intent.putExtra("key1", 701);
                startActivity(intent);
                break;
            case R.id.rl_health_activities:
                intent = new Intent(baseContext, HealthyNewsActivity.class);
                intent.putExtra("key1", 702);
                startActivity(intent);
                break;
            case R.id.rl_health_world:
                intent = new Intent(baseContext, WebActivity.class);
                // A fixed address from Constants, with no user data appended.
                intent.putExtra("url", Constants.HEALTH_WORLD_URL);
                intent.putExtra("title", "健康宣教");
                startActivity(intent);
                break;
            case R.id.rl_health_indicators:
                // Evaluation order matters: isCompleteInfo runs only after isLogin returns true,
                // and nothing opens if either check fails.
                if (isLogin(v) && isCompleteInfo()) {
                    startActivity(new Intent(baseContext, HealthIndicatorsActivity.class));
                }
                break;
            default:
                break;
        }
    }
}
