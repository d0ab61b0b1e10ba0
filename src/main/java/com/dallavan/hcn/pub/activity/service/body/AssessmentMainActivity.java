/*
 * Shows the health assessment menu and opens one of two assessments from it. Tapping the physique
 * row opens BodyTestMainActivity. Tapping the elderly row opens WebActivity with a page address, a
 * title and an extra flag; the address query carries the stored access token, the user's mpi id
 * and the logged-in user id.
 */
package com.dallavan.hcn.pub.activity.service.body;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvomex.ylibs.core.bridge.IntentHelper;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.WebActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.util.LocalDataUtil;

/***
 * 健康评估
 */
public class AssessmentMainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_assessment_main);
        // findView runs after setContentView because it attaches click handling to views from that
        // layout.
        findView();
    }

    @Override
    public void findView() {
        addActionBar("健康评估");
        addClickEffect(R.id.lin_physique, this);
        addClickEffect(R.id.lin_oldman, this);
    }

    @Override
    public void onClick(View v) {
        //中医体质
        if (v.getId() == R.id.lin_physique) {
            IntentHelper.openClass(this, BodyTestMainActivity.class);
        }
        //老年人
        if (v.getId() == R.id.lin_oldman) {
            Intent intent = new Intent(this, WebActivity.class);
            // The token and both ids are read when the row is tapped, from LocalDataUtil and the
            // static AppApplication user objects, so they must already be filled in.
            intent.putExtra("url", "https://app.healthportal.example/pcn-core/h5/views/quzz/livingabilityquzz.html?"
                    +"token="+ LocalDataUtil.getInstance().getAccessToken()+"&mpiid="+ AppApplication.userInfoVo.mpiId+"&userid="+ AppApplication.loginUserVo.userId);
            intent.putExtra("title", "老年人生活能力");
            intent.putExtra("old_man", "old_man");
            startActivity(intent);
        }
    }

}
