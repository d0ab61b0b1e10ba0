package com.dallavan.hcn.pub.activity.consultation;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 家医咨询：咨询历史。暂无界面（由它所属的功能写）。
 */
public class ConsultationHistoryAct extends BaseActivity {

    @Override
    public void findView() {
    }
}
