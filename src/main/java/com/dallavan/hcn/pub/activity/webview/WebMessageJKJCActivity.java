package com.dallavan.hcn.pub.activity.webview;

import com.dallavan.hcn.pub.activity.app.service.medicineremind.WebActivity;

/**
 * 消息里的健康监测页面（url、title）
 */
public class WebMessageJKJCActivity extends WebActivity {
}
