package com.dallavan.hcn.pub.fragment.appoint;

import com.dallavan.hcn.pub.fragment.BaseFragment;

/**
 * 预约记录：医院挂号。暂无界面（由它所属的功能写）。
 */
public class FragmentHosHistory extends BaseFragment {
    // 待评价的记录数
    private int evaluateCount;

    /**
     * 待评价记录数变了（由“待评价”标签页告知）
     */
    public void refreshEvaluateCount(int count) {
        this.evaluateCount = count;
    }

    @Override
    public void startHint() {
    }

    @Override
    public void endHint() {
    }
}
