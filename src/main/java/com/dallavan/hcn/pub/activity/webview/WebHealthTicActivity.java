package com.dallavan.hcn.pub.activity.webview;

import com.dallavan.hcn.pub.activity.app.service.medicineremind.WebActivity;

/**
 * 我的服务券（网页）："title" 标题，"url" 服务券页（带本人姓名与证件号）。
 */
public class WebHealthTicActivity extends WebActivity {
}
