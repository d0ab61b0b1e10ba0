/*
 * Keeps per-app notification on/off flags for the currently bound device in two places: shared
 * preferences under the key constants below, and a database record stamped with the bind id from
 * ProtocolUtils. addNotice writes both stores. getNotice loads the database record and then takes
 * its flags from the preferences. removeNotice clears preference keys and deletes every stored
 * record.
 */
package com.solmeza.multi.presenter;

import com.solmeza.multi.nativedatabase.DBHelper;
import com.solmeza.multi.nativedatabase.NoticeOnOff;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.util.SPUtils;

public class NoticePresenter {

    public static final String VKontakte_KEY = "VKontakte_KEY";
    public static final String Line_KEY = "Line_KEY";
    public static final String Viber_KEY = "Viber_KEY";
    public static final String KakaoTalk_KEY = "KakaoTalk_KEY";
    /**
     * Preference key for the skype flag.
     */
    public static final String Skey_KEY = "Skey_KEY";
    public static final String GMAIL_KEY = "GMAIL_KEY";
    public static final String OUTLOOK_KEY = "OUTLOOK_KEY";
    public static final String SNAPCHAT_KEY = "SNAPCHAT_KEY";
    private ProtocolUtils protocolUtils = ProtocolUtils.getInstance();

    public int addNotice(NoticeOnOff noticeOnOff) {
        // Stamping the bound device id lets getNotice find this record again by that id.
        noticeOnOff.setDId(protocolUtils.getBindId());
        SPUtils.put(VKontakte_KEY, noticeOnOff.vKontakteOnOff);
        SPUtils.put(Line_KEY, noticeOnOff.lineOnOff);
        SPUtils.put(Viber_KEY, noticeOnOff.viberOnOff);
        SPUtils.put(KakaoTalk_KEY, noticeOnOff.kakaoTalkOnOff);
        SPUtils.put(Skey_KEY, noticeOnOff.skype);
        SPUtils.put(GMAIL_KEY, noticeOnOff.gmailOnOff);
        SPUtils.put(OUTLOOK_KEY, noticeOnOff.outLookOnOff);
        SPUtils.put(SNAPCHAT_KEY, noticeOnOff.snapchatOnOff);
        DBHelper.getInstance().addNotice(noticeOnOff);
        // The result is always 0, whatever the database write does.
        return 0;
    }


    private long getBindId() {
        return protocolUtils.getBindId();
    }


    public NoticeOnOff getNotice() {
        NoticeOnOff notice = DBHelper.getInstance().getNotice(getBindId());
        if (notice != null) {
            // Preference values replace whatever flags the database record held; a key never
            // written reads as false.
            notice.vKontakteOnOff = (boolean) SPUtils.get(VKontakte_KEY, false);
            notice.lineOnOff = (boolean) SPUtils.get(Line_KEY, false);
            notice.viberOnOff = (boolean) SPUtils.get(Viber_KEY, false);
            notice.kakaoTalkOnOff = (boolean) SPUtils.get(KakaoTalk_KEY, false);
            notice.skype = (boolean) SPUtils.get(Skey_KEY, false);
            notice.gmailOnOff = (boolean) SPUtils.get(GMAIL_KEY, false);
            notice.outLookOnOff = (boolean) SPUtils.get(OUTLOOK_KEY, false);
            notice.snapchatOnOff = (boolean) SPUtils.get(SNAPCHAT_KEY, false);
            return notice;
        } else {
            // With no record for this device, the flags are left at NoticeOnOff's own defaults and
            // only the device id is set.
            notice = new NoticeOnOff();
            notice.setDId(getBindId());
            return notice;
        }
    }

    public void removeNotice() {
        // Only these five keys are removed here.
        SPUtils.remove(VKontakte_KEY);
        SPUtils.remove(Line_KEY);
        SPUtils.remove(Viber_KEY);
        SPUtils.remove(KakaoTalk_KEY);
        SPUtils.remove(Skey_KEY);
        // Deletes records for every device id, not just the bound one.
        protocolUtils.getDaoSession().getNoticeOnOffDao().deleteAll();
    }
}
