package com.dallavan.hcn.pub.activity.webview;

import com.dallavan.hcn.pub.activity.app.service.medicineremind.WebActivity;

/**
 * 消息里的服务记录页面（url、title）
 */
public class WebMessageFWJLActivity extends WebActivity {
}
