package com.dallavan.hcn.pub.activity.webview;

import com.dallavan.hcn.pub.activity.app.service.medicineremind.WebActivity;

/**
 * 消息里的健康评估页面（url、title）
 */
public class WebMessageJKPGctivity extends WebActivity {
}
