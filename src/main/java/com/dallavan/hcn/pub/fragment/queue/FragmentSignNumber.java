package com.dallavan.hcn.pub.fragment.queue;

import com.dallavan.hcn.pub.fragment.BaseFragment;
import com.dallavan.hcn.pub.model.app.payment.PMSelectHospitalVo;

/**
 * 排队叫号：签到取号。暂无界面（由它所属的功能写）。
 */
public class FragmentSignNumber extends BaseFragment {
    // 当前选中的医院
    private PMSelectHospitalVo hospital;

    /**
     * 换了医院
     */
    public void refresh(PMSelectHospitalVo hospital) {
        this.hospital = hospital;
    }

    @Override
    public void startHint() {
    }

    @Override
    public void endHint() {
    }
}
