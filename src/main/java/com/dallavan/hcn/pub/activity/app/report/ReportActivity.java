/*
 * Acts only as a redirect: it opens the report-search web page in WebChangePatientActivity for the
 * signed-in user and finishes at once, so it sets no layout and does not stay on the back stack.
 */
package com.dallavan.hcn.pub.activity.app.report;

import android.content.Intent;
import android.os.Bundle;

import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.webview.WebChangePatientActivity;
import com.dallavan.hcn.pub.Constants;

/**
 * 报告查询（旧入口）：以本人证件号与健康卡号打开报告查询页，然后关闭
 */
public class ReportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, WebChangePatientActivity.class);
        intent.putExtra("title", "报告查询");
        intent.putExtra("type", "rl_report_find");
        intent.putExtra("username", AppApplication.userInfoVo.personName);
        intent.putExtra("idcard", AppApplication.userInfoVo.certificate.certificateNo);
        // Requires AppApplication.userInfoVo and its certificate to be set. The certificate number
        // is appended straight after REPORD_SEE_URL, followed by the virtual card number as
        // healthcardNo.
        intent.putExtra("url", Constants.REPORD_SEE_URL + AppApplication.userInfoVo.certificate.certificateNo
                + "&healthcardNo=" + AppApplication.userInfoVo.virtualCardNum);
        startActivity(intent);
        finish();
    }

    @Override
    public void findView() {
    }
}
