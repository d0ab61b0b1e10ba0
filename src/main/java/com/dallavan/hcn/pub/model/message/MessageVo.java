/*
 * Summarizes one message category: its business type, unread count and latest notification. It
 * also holds a display name and icon that are filled in on the client.
 */
package com.dallavan.hcn.pub.model.message;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 一类消息：业务类别、未读数和最近的一条
 */
public class MessageVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public int count;
    public String businessType;
    public NotificationVo lastNotification;
    // 列表显示的类别名称与图标（MessageAdapter 按 businessType 填）
    public String businessName;
    public int iconId;
}
