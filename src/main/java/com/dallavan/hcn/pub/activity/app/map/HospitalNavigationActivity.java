/*
 * Static page that shows the name and address of the HospitalDetailVo passed as "vo". It makes no
 * network calls, and all content is set once in findView.
 */
package com.dallavan.hcn.pub.activity.app.map;

import android.os.Bundle;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.model.app.map.HospitalDetailVo;

/**
 * 医院导航：目标医院（"vo"）的名称与地址
 */
public class HospitalNavigationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_navigation);
        findView();
    }

    @Override
    public void findView() {
        // The extra must be a HospitalDetailVo; any other Serializable type fails this cast.
        HospitalDetailVo vo = (HospitalDetailVo) getIntent().getSerializableExtra("vo");
        addActionBar("医院导航");
        ((TextView) findViewById(R.id.tv_name)).setText(vo.fullName);
        ((TextView) findViewById(R.id.tv_address)).setText(vo.address);
    }
}
