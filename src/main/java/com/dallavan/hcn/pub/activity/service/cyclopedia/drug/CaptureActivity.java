package com.dallavan.hcn.pub.activity.service.cyclopedia.drug;

import com.dallavan.hcn.pub.activity.base.BaseActivity;

/**
 * 扫一扫（相机扫码，扫得的文字以 "result" 返回）。暂无界面。
 */
public class CaptureActivity extends BaseActivity {

    @Override
    public void findView() {
    }
}
