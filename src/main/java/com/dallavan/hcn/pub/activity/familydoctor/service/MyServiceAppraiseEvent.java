package com.dallavan.hcn.pub.activity.familydoctor.service;

/**
 * 我的服务评价成功后事件做界面刷新
 */

public class MyServiceAppraiseEvent {
}
