package com.dallavan.hcn.pub.activity.consultation;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 家医咨询：咨询详情。暂无界面（由它所属的功能写）。
 */
public class ConsultationInfoAct extends BaseActivity {

    @Override
    public void findView() {
    }
}
