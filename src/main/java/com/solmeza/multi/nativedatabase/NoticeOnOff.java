/*
 * Holds eight per-app notification switches and a dId key as public booleans with matching
 * accessors. NoticeOnOffDao stores each switch as a 0 or 1 integer column in NOTICE_ON_OFF and
 * reads them back by position through the nine-argument constructor or the setters.
 */
package com.solmeza.multi.nativedatabase;

/**
 * 消息提醒开关
 */
public class NoticeOnOff {
    /**
     * Primary key; NoticeOnOffDao overwrites it with the SQLite row id after an insert.
     */
    public long dId;
    public boolean vKontakteOnOff;
    public boolean lineOnOff;
    public boolean viberOnOff;
    public boolean kakaoTalkOnOff;
    /**
     * Unlike the other switches this name has no OnOff suffix, and its accessors and the SKYPE
     * column follow the name as it stands, so renaming it changes the column as well.
     */
    public boolean skype;
    public boolean gmailOnOff;
    public boolean outLookOnOff;
    public boolean snapchatOnOff;

    public NoticeOnOff() {
    }

    /**
     * All eight switches are booleans passed by position, so two swapped arguments compile and
     * silently exchange apps; the order must match NoticeOnOffDao's column order.
     */
    public NoticeOnOff(long dId, boolean vKontakteOnOff, boolean lineOnOff, boolean viberOnOff, boolean kakaoTalkOnOff, boolean skype, boolean gmailOnOff, boolean outLookOnOff, boolean snapchatOnOff) {
        this.dId = dId;
        this.vKontakteOnOff = vKontakteOnOff;
        this.lineOnOff = lineOnOff;
        this.viberOnOff = viberOnOff;
        this.kakaoTalkOnOff = kakaoTalkOnOff;
        this.skype = skype;
        this.gmailOnOff = gmailOnOff;
        this.outLookOnOff = outLookOnOff;
        this.snapchatOnOff = snapchatOnOff;
    }

    public long getDId() {
        return dId;
    }

    public void setDId(long dId) {
        this.dId = dId;
    }

    public boolean getVKontakteOnOff() {
        return vKontakteOnOff;
    }

    public void setVKontakteOnOff(boolean vKontakteOnOff) {
        this.vKontakteOnOff = vKontakteOnOff;
    }

    public boolean getLineOnOff() {
        return lineOnOff;
    }

    public void setLineOnOff(boolean lineOnOff) {
        this.lineOnOff = lineOnOff;
    }

    public boolean getViberOnOff() {
        return viberOnOff;
    }

    public void setViberOnOff(boolean viberOnOff) {
        this.viberOnOff = viberOnOff;
    }

    public boolean getKakaoTalkOnOff() {
        return kakaoTalkOnOff;
    }

    public void setKakaoTalkOnOff(boolean kakaoTalkOnOff) {
        this.kakaoTalkOnOff = kakaoTalkOnOff;
    }

    public boolean getSkype() {
        return skype;
    }

    public void setSkype(boolean skype) {
        this.skype = skype;
    }

    public boolean getGmailOnOff() {
        return gmailOnOff;
    }

    public void setGmailOnOff(boolean gmailOnOff) {
        this.gmailOnOff = gmailOnOff;
    }

    public boolean getOutLookOnOff() {
        return outLookOnOff;
    }

    public void setOutLookOnOff(boolean outLookOnOff) {
        this.outLookOnOff = outLookOnOff;
    }

    public boolean getSnapchatOnOff() {
        return snapchatOnOff;
    }

    public void setSnapchatOnOff(boolean snapchatOnOff) {
        this.snapchatOnOff = snapchatOnOff;
    }
}
