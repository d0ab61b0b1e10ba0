/*
 * Holds one record of per-feature flags tied to a dId: eighteen booleans plus the int
 * sport_show_num. FunctionInfosDao stores one record per row in FUNCTION_INFOS, with dId as the
 * primary key. All fields are public and mutable, so setting them directly has the same effect as
 * calling the setters. FunctionInfosDao builds instances with the full constructor and writes them
 * through the get-prefixed getters. The is-prefixed methods at the end return the same fields as
 * their get counterparts.
 */
package com.solmeza.multi.nativedatabase;

/**
 * 设备支持的功能表
 */
public class FunctionInfos {
    /**
     * Primary key in FUNCTION_INFOS; after an insert, FunctionInfosDao also sets it to the SQLite
     * row id it gets back.
     */
    public long dId;
    public boolean stepCalculation;
    public boolean sleepMonitor;
    public boolean heartRate;
    /**
     * Capitalised unlike its neighbours; its column is BLOOD_PRESSURE and its accessors are
     * getBloodPressure and setBloodPressure.
     */
    public boolean BloodPressure;
    public boolean fineTImeControl;
    public boolean timeLine;
    public boolean fastSync;
    public boolean ex_gps;
    public boolean ex_v3_log;
    public boolean notice;
    public boolean noticeEmail;
    public boolean noticeFacebook;
    public boolean noticeQQ;
    public boolean noticeSinaWeibo;
    public boolean noticeTwitter;
    public boolean noticeWeixin;
    public boolean whatsapp;
    public boolean messengre;
    /**
     * The only non-boolean value besides dId; it is stored in SPORT_SHOW_NUM as INTEGER NOT NULL,
     * and this class puts no range check on it.
     */
    public int sport_show_num;

    /**
     * Leaves dId and sport_show_num at 0 and every flag false until they are set.
     */
    public FunctionInfos() {
    }

    /**
     * The parameter order is the column order 0 to 19 in which FunctionInfosDao.readEntity passes
     * values. Eighteen of the parameters are booleans, so swapping two of them still compiles but
     * silently exchanges those flags.
     */
    public FunctionInfos(long dId, boolean stepCalculation, boolean sleepMonitor, boolean heartRate, boolean BloodPressure, boolean fineTImeControl, boolean timeLine, boolean fastSync, boolean ex_gps, boolean ex_v3_log, boolean notice, boolean noticeEmail, boolean noticeFacebook, boolean noticeQQ, boolean noticeSinaWeibo, boolean noticeTwitter, boolean noticeWeixin, boolean whatsapp, boolean messengre, int sport_show_num) {
        this.dId = dId;
        this.stepCalculation = stepCalculation;
        this.sleepMonitor = sleepMonitor;
        this.heartRate = heartRate;
        this.BloodPressure = BloodPressure;
        this.fineTImeControl = fineTImeControl;
        this.timeLine = timeLine;
        this.fastSync = fastSync;
        this.ex_gps = ex_gps;
        this.ex_v3_log = ex_v3_log;
        this.notice = notice;
        this.noticeEmail = noticeEmail;
        this.noticeFacebook = noticeFacebook;
        this.noticeQQ = noticeQQ;
        this.noticeSinaWeibo = noticeSinaWeibo;
        this.noticeTwitter = noticeTwitter;
        this.noticeWeixin = noticeWeixin;
        this.whatsapp = whatsapp;
        this.messengre = messengre;
        this.sport_show_num = sport_show_num;
    }

    public long getDId() {
        return dId;
    }

    public void setDId(long dId) {
        this.dId = dId;
    }

    /**
     * Boolean getters use the get prefix because FunctionInfosDao.bindValues calls these, turning
     * true into 1 and false into 0.
     */
    public boolean getStepCalculation() {
        return stepCalculation;
    }

    public void setStepCalculation(boolean stepCalculation) {
        this.stepCalculation = stepCalculation;
    }

    public boolean getSleepMonitor() {
        return sleepMonitor;
    }

    public void setSleepMonitor(boolean sleepMonitor) {
        this.sleepMonitor = sleepMonitor;
    }

    public boolean getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(boolean heartRate) {
        this.heartRate = heartRate;
    }

    public boolean getBloodPressure() {
        return BloodPressure;
    }

    public void setBloodPressure(boolean BloodPressure) {
        this.BloodPressure = BloodPressure;
    }

    public boolean getFineTImeControl() {
        return fineTImeControl;
    }

    public void setFineTImeControl(boolean fineTImeControl) {
        this.fineTImeControl = fineTImeControl;
    }

    public boolean getTimeLine() {
        return timeLine;
    }

    public void setTimeLine(boolean timeLine) {
        this.timeLine = timeLine;
    }

    public boolean getFastSync() {
        return fastSync;
    }

    public void setFastSync(boolean fastSync) {
        this.fastSync = fastSync;
    }

    public boolean getEx_gps() {
        return ex_gps;
    }

    public void setEx_gps(boolean ex_gps) {
        this.ex_gps = ex_gps;
    }

    public boolean getEx_v3_log() {
        return ex_v3_log;
    }

    public void setEx_v3_log(boolean ex_v3_log) {
        this.ex_v3_log = ex_v3_log;
    }

    public boolean getNotice() {
        return notice;
    }

    public void setNotice(boolean notice) {
        this.notice = notice;
    }

    public boolean getNoticeEmail() {
        return noticeEmail;
    }

    public void setNoticeEmail(boolean noticeEmail) {
        this.noticeEmail = noticeEmail;
    }

    public boolean getNoticeFacebook() {
        return noticeFacebook;
    }

    public void setNoticeFacebook(boolean noticeFacebook) {
        this.noticeFacebook = noticeFacebook;
    }

    public boolean getNoticeQQ() {
        return noticeQQ;
    }

    public void setNoticeQQ(boolean noticeQQ) {
        this.noticeQQ = noticeQQ;
    }

    public boolean getNoticeSinaWeibo() {
        return noticeSinaWeibo;
    }

    public void setNoticeSinaWeibo(boolean noticeSinaWeibo) {
        this.noticeSinaWeibo = noticeSinaWeibo;
    }

    public boolean getNoticeTwitter() {
        return noticeTwitter;
    }

    public void setNoticeTwitter(boolean noticeTwitter) {
        this.noticeTwitter = noticeTwitter;
    }

    public boolean getNoticeWeixin() {
        return noticeWeixin;
    }

    public void setNoticeWeixin(boolean noticeWeixin) {
        this.noticeWeixin = noticeWeixin;
    }

    public boolean getWhatsapp() {
        return whatsapp;
    }

    public void setWhatsapp(boolean whatsapp) {
        this.whatsapp = whatsapp;
    }

    public boolean getMessengre() {
        return messengre;
    }

    public void setMessengre(boolean messengre) {
        this.messengre = messengre;
    }

    public int getSport_show_num() {
        return sport_show_num;
    }

    public void setSport_show_num(int sport_show_num) {
        this.sport_show_num = sport_show_num;
    }

    /**
     * Returns the same field as getTimeLine; FunctionInfosDao calls none of these is-prefixed
     * variants.
     */
    public boolean isTimeLine() {
        return timeLine;
    }

    /**
     * Same value as getFastSync.
     */
    public boolean isFastSync() {
        return fastSync;
    }

    /**
     * Same value as getEx_gps.
     */
    public boolean isEx_gps() {
        return ex_gps;
    }
}
