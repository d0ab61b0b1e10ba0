package com.dallavan.hcn.pub.activity.message;

/**
 * 健康活动、健康商城的消息
 */
public class MessageDetailJKHDActivity extends MessageDetailActivity {
}
