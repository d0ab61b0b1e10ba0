/*
 * Holds one message inside a consultation as received from the server, plus two client-side
 * fields: state for the local send progress and isPlayingVoice. Each getter only returns the
 * matching public field, so reading the field directly gives the same value.
 */
package com.dallavan.hcn.pub.model.consultation;

import com.dallavan.hcn.pub.model.BaseVo;

/**
 * 咨询中的一条记录
 */
public class ConsultationListVo extends BaseVo {
    private static final long serialVersionUID = 1L;

    public Long consultRecordId;
    // 01 文字、02 语音、03 图片
    public String contentType;
    // 041 居民、031 医生
    public String operaterType;
    public String content;
    public String voiceImageFile;
    public String pictureFileIdString;
    public String operateUserName;
    public String operateUserPicture;
    public String operateTime;
    // 本地发送状态：0 已发送、1 发送中、2 发送失败
    public int state;
    /**
     * A plain boolean, false on a new instance; nothing in this class sets it.
     */
    public boolean isPlayingVoice;

    public String getContentType() {
        return contentType;
    }

    public String getOperaterType() {
        return operaterType;
    }

    public String getContent() {
        return content;
    }

    public String getVoiceImageFile() {
        return voiceImageFile;
    }

    public String getPictureFileIdString() {
        return pictureFileIdString;
    }

    public String getOperateUserName() {
        return operateUserName;
    }

    public String getOperateUserPicture() {
        return operateUserPicture;
    }

    public String getOperateTime() {
        return operateTime;
    }
}
