/*
 * One piece of feedback the user sent, with its creation time and content. It also carries the
 * reply text and reply time once statusType marks it answered.
 */
package com.dallavan.hcn.pub.model.my;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 我的一条反馈和它的回复（statusType 为 "1" 时已回复）
 */
public class MyFeedbacksVo extends BaseVo {
    private static final long serialVersionUID = 1L;
    // 图片的 fileId，逗号分隔
    public String avatar;
    public String createDt;
    public String content;
    public String statusType;
    public String replyContent;
    public String replyDt;
}
