/*
 * Holds one notification's title, body text and send time, all as strings.
 */
package com.dallavan.hcn.pub.model.message;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 一条消息：标题、内容和发送时间
 */
public class NotificationVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    public String title;
    public String content;
    public String sendTime;
}
