package com.dallavan.hcn.pub.activity.app.appoint.area;

import android.content.Intent;

import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.model.DeptModelVo;

/**
 * 预约挂号：按科室预约。暂无界面（由它所属的功能写）。
 */
public class AppointByDeptActivity extends BaseActivity {

    @Override
    public void findView() {
    }

    /**
     * 选中了科室：去选医生和号源
     */
    public void searchClick(DeptModelVo vo) {
        Intent intent = new Intent(this, AppointChooseDoctorActivity.class);
        intent.putExtra("vo", vo);
        startActivity(intent);
    }
}
