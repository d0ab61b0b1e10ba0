package com.dallavan.hcn.pub.activity.app.map;

import com.dallavan.hcn.pub.activity.app.appoint.AppointSearchActivity;

/**
 * 找医生：旧首页与服务页的入口名，打开的就是按关键字找医生的搜索页（AppointSearchActivity）
 */
public class FindDoctorActivity extends AppointSearchActivity {
}
