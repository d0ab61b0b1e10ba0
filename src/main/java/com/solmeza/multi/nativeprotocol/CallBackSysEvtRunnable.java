/*
 * Handles one system event from the native protocol layer, carried as four ints stored at
 * construction and processed only when run executes. Events whose base is the request base are
 * native requests for a setting: the stored value is read from ProtocolUtils or preferences and
 * sent back to the device, and the registered sync-config callback is then notified. Every other
 * non-zero base is treated as a notice or reply: it goes to the matching presenter, may update
 * preferences or start the next sync stage, and the raw values are then posted through the
 * inherited handler to each registered ProtocalCallBack. Events with a zero base or type are
 * dropped before either path.
 */
package com.solmeza.multi.nativeprotocol;

import static com.solmeza.multi.util.MessageType.TYPE_SYNC_HEALTH;
import static com.solmeza.multi.util.MessageType.TYPE_SYS_EVT;

import android.text.TextUtils;

import com.velraria.log.CollectDeviceRebootLogPresenter;
import com.solmeza.multi.ble.BleManager;
import com.solmeza.multi.ble.ProtocalCallBack;
import com.solmeza.multi.entity.Alarm;
import com.solmeza.multi.entity.BindAuth;
import com.solmeza.multi.entity.CalorieAndDistanceGoal;
import com.solmeza.multi.entity.LongSit;
import com.solmeza.multi.entity.Menstrual;
import com.solmeza.multi.entity.MenstrualRemind;
import com.solmeza.multi.entity.Shortcut;
import com.solmeza.multi.entity.SportModeSelectBool;
import com.solmeza.multi.entity.SportModeSort;
import com.solmeza.multi.entity.WatchDial;
import com.solmeza.multi.event.stat.EventStat;
import com.solmeza.multi.nativedatabase.AntilostInfos;
import com.solmeza.multi.nativedatabase.BasicInfos;
import com.solmeza.multi.nativedatabase.DoNotDisturb;
import com.solmeza.multi.nativedatabase.FindPhoneOnOff;
import com.solmeza.multi.nativedatabase.FunctionInfos;
import com.solmeza.multi.nativedatabase.HeartRateInterval;
import com.solmeza.multi.nativedatabase.Userinfos;
import com.solmeza.multi.presenter.ActivityDataPresenter;
import com.solmeza.multi.presenter.CommonPresenter;
import com.solmeza.multi.presenter.HealthDataPresenter;
import com.solmeza.multi.share.BleSharedPreferences;
import com.solmeza.multi.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallBackSysEvtRunnable extends BaseRunnable {
    /**
     * Counts failed configuration-sync replies seen by this instance. It is incremented in the
     * SYNC_CONFIG_COMPLETE error branch and reset to zero after any unbind result; within this
     * class it is read only for the log message.
     */
    private int synchUnitCount = 0;
    /**
     * Raw event category from the native layer. Run compares it with EVT_BASE_REQUEST to pick the
     * request or notice path, and listeners receive it unchanged.
     */
    private int evt_base;
    /**
     * Raw event code. Run turns it into a ProtocolEvt for the switches, but listeners still
     * receive this int.
     */
    private int evt_type;
    /**
     * Result code of the reported operation. Presenters receive it as is, and several notice cases
     * compare it with zero or with a SUCCESS constant.
     */
    private int error;
    /**
     * Extra payload. Only the two progress cases read it as a progress value, and it is forwarded
     * to listeners.
     */
    private int value;

    /**
     * Incremented for each JSON_REBOOT notice handled by this instance.
     */
    private int reBootTime = 0;

    /**
     * Only stores the four values; nothing is decoded or sent until run is called.
     */
    public CallBackSysEvtRunnable(int evt_base, int evt_type, int error, int value) {
        this.evt_base = evt_base;
        this.evt_type = evt_type;
        this.error = error;
        this.value = value;
    }

    @Override
    public void run() {
        // A zero type or base means there is no event. Returning here also skips the listener
        // dispatch in handleNoticeRequest.
        if (evt_type == 0 || evt_base == 0) {
            return;
        }
        // This local enum shadows the int field of the same name for the rest of run. valueOf
        // turns the raw code into the enum case that both handlers switch on.
        ProtocolEvt evt_type = ProtocolEvt.valueOf(this.evt_type);
        ProtocolUtils.getInstance()
                .showMessage("处理SysEvt事件回调处理---->>> evt_base = " + ProtocolEvt.valueOf(evt_base) + ", evt_type = " + evt_type + ", error = " + error, TYPE_SYS_EVT);
        // Only the request base goes to the request handler. Any other non-zero base, whatever its
        // value, is handled as a notice.
        if (evt_base == ProtocolEvt.EVT_BASE_REQUEST.toIndex()) {
            handleCLibraryRequest(evt_type);
        } else {
            handleNoticeRequest(evt_type, error);
        }

    }

    /**
     * @param evt_type C库请求数据回调
     */
    private void handleCLibraryRequest(ProtocolEvt evt_type) {
        // Answers a native request by reading the stored value for the requested setting and
        // sending it to the device. Event types with no case here send nothing but still reach the
        // sync-config notification after the switch.
        switch (evt_type) {
            case JSON_SET_SCREEN_BRIGHTNESS:
                // 设置屏幕亮度
                ProtocolUtils.getInstance().setScreenBrightness(0, ProtocolUtils.getInstance().getScreenBrightness());
                ProtocolUtils.getInstance().showMessage("处理c库请求--->>>-------------  获取设备信息", TYPE_SYS_EVT);
                break;
            // Only a bound phone answers this request, and only when an auth code is stored.
            case BIND_CMD_AUTH:
                ProtocolUtils.getInstance().showMessage("处理c库请求--->>>-------------  断线重连都会发出绑定确认的C库请求", TYPE_SYS_EVT);
                if (BleSharedPreferences.getInstance().getIsBind()) {
                    String bindAuthCode = BleSharedPreferences.getInstance().getBindAuthCode();
                    // With no stored code the method returns at once, so the sync-config callback
                    // after the switch is not called for this request.
                    if (TextUtils.isEmpty(bindAuthCode)) {
                        return;
                    }
                    // The stored code is JSON text. It is parsed into BindAuth, and its int array
                    // is passed to setBindAuth unchanged.
                    BindAuth bindAuth = GsonUtil.analysisJsonToObject(bindAuthCode, BindAuth.class);
                    int[] auth_code = bindAuth.getAuth_code();
                    ProtocolUtils.getInstance().setBindAuth(auth_code);
                    ProtocolUtils.getInstance().showMessage("处理c库请求--->>>-------------  绑定确认请求", TYPE_SYS_EVT);
                }
                break;
            case GET_DEVICE_INFO:
                // 获取设备信息
                ProtocolUtils.getInstance().getDeviceInfo();
                ProtocolUtils.getInstance().showMessage("处理c库请求--->>>-------------  获取设备信息", TYPE_SYS_EVT);
                break;
            case SET_CMD_TIME:
                ProtocolUtils.getInstance().setClock();
                ProtocolUtils.getInstance().showMessage("处理c库请求--->>>-------------  设置系统时间", TYPE_SYS_EVT);
                break;
            case GET_FUNC_TABLE:
                // 获取功能列表
                ProtocolUtils.getInstance().getFunctionInfos();
                ProtocolUtils.getInstance().showMessage("处理c库请求--->>>-------------  获取功能列表", TYPE_SYS_EVT);
                break;
            case GET_MAC_ADDR:
                // 获取mac地址
                ProtocolUtils.getInstance().getMacAddress();
                ProtocolUtils.getInstance().showMessage("处理c库请求--->>>-------------  获取mac地址", TYPE_SYS_EVT);
                break;
            case SET_CMD_USER_INFO:
                Userinfos userinfo = ProtocolUtils.getInstance().getUserinfos();
                ProtocolUtils.getInstance().setUserinfo(userinfo);
                ProtocolUtils.getInstance().showMessage("处理c库请求--->>>-------------  设置用户信息", TYPE_SYS_EVT);
                break;
            case SET_CMD_UINT:
                // 先从本地获取单位
                // setDefaultUnit sends the stored units, or the default unit set when none are
                // stored (getUnits never returns null).
                ProtocolUtils.getInstance().setDefaultUnit();
                ProtocolUtils.getInstance().showMessage("处理c库请求--->>>-------------  设置单位", TYPE_SYS_EVT);
                break;
            case SET_CMD_SPORT_GOAL:
                Userinfos userinfos = ProtocolUtils.getInstance().getUserinfos();
                // The sport goal has no record of its own here; it is taken from the stored user
                // info.
                ProtocolUtils.getInstance().setSportGoal(userinfos.getSportData());
                ProtocolUtils.getInstance().showMessage("处理c库请求--->>>-------------  设置目标", TYPE_SYS_EVT);
                break;
            case SET_CMD_LOST_FIND:
                // Only the stored anti-lost mode is sent, not the whole record.
                AntilostInfos antilostInfos = ProtocolUtils.getInstance().getAntilostInfos();
                ProtocolUtils.getInstance().setAntilost(antilostInfos.getMode());
                ProtocolUtils.getInstance().showMessage("处理c库请求--->>>-------------  设置防丢开关", TYPE_SYS_EVT);
                break;
            case SET_CMD_ALARM:
                List<Alarm> alarm = ProtocolUtils.getInstance().getAllAlarms();
                ProtocolUtils.getInstance().setAlarm(alarm);
                ProtocolUtils.getInstance().showMessage("处理c库请求--->>>-------------  设置闹钟", TYPE_SYS_EVT);
                break;
            case SET_CMD_LONG_SIT:
                LongSit longSit = ProtocolUtils.getInstance().getLongSit();
                ProtocolUtils.getInstance().setLongsit(longSit.getStartHour(), longSit.getStartMinute(),
                        longSit.getEndHour(), longSit.getEndMinute(), longSit.getInterval(), longSit.isOnOff(),
                        longSit.getWeeks());
                ProtocolUtils.getInstance().showMessage("处理c库请求--->>>-------------  设置久坐提醒", TYPE_SYS_EVT);
                break;
            case SET_CMD_FIND_PHONE:
                FindPhoneOnOff findphone = ProtocolUtils.getInstance().getFindPhone();
                ProtocolUtils.getInstance().setFindPhone(findphone.getOnOff());
                ProtocolUtils.getInstance().showMessage("处理c库请求--->>>-------------  设置寻找手机开关", TYPE_SYS_EVT);
                break;
            case SET_HEART_RATE_MODE:
                ProtocolUtils.getInstance().setHeartRateMode(ProtocolUtils.getInstance().getHeartRateModeNew());
                ProtocolUtils.getInstance().showMessage("处理c库请求--->>>-------------  设置心率模式", TYPE_SYS_EVT);
                break;
            case SET_UP_HAND_GESTURE:
                ProtocolUtils.getInstance().setUpHandGestrue(ProtocolUtils.getInstance().getUpHandGestrue()
                );
                ProtocolUtils.getInstance().showMessage("处理c库请求--->>>-------------  设置抬碗识别", TYPE_SYS_EVT);
                break;
            case SET_CMD_DO_NOT_DISTURB:

                // getDoNotDisturb is called twice. When it returns null, a DoNotDisturb built from
                // zero and false values is sent so the device still gets an answer.
                if (ProtocolUtils.getInstance().getDoNotDisturb() != null) {
                    ProtocolUtils.getInstance().setDisturbMode(ProtocolUtils.getInstance().getDoNotDisturb());
                } else {
                    ProtocolUtils.getInstance().setDisturbMode(new DoNotDisturb(0L,
                            false,
                            0,
                            0,
                            0,
                            0));
                }
                ProtocolUtils.getInstance().showMessage("处理c库请求--->>>-------------  设置勿扰模式", TYPE_SYS_EVT);
                break;
            case SET_CMD_MUSIC_ONOFF:
                ProtocolUtils.getInstance().setMusicOnoff(ProtocolUtils.getInstance().getMusicOnoff());
                ProtocolUtils.getInstance().showMessage("处理c库请求--->>>-------------  设置音乐开关", TYPE_SYS_EVT);
                break;
            case SET_CMD_DISPLAY_MODE:
                ProtocolUtils.getInstance().setDisplayMode(ProtocolUtils.getInstance().getDisplayMode());
                ProtocolUtils.getInstance().showMessage("处理c库请求--->>>-------------  设置显示模式", TYPE_SYS_EVT);
                break;
            case SET_CMD_ONEKEY_SOS:
                // 设置紧急求助
                ProtocolUtils.getInstance().setSos(BleSharedPreferences.getInstance().getSos());
                ProtocolUtils.getInstance().showMessage("处理c库请求--->>>-------------  设置紧急求助", TYPE_SYS_EVT);
                break;
            case JSON_SET_WEATHER_SWITCH:
                // 设置天气开关
                ProtocolUtils.getInstance().setWeatherOnOff(BleSharedPreferences.getInstance().getWeatherSwitch());
                ProtocolUtils.getInstance().showMessage("处理c库请求--->>>-------------  设置天气开关", TYPE_SYS_EVT);
                break;
            case SET_HEART_RATE_INTERVAL:
                // 设置心率区间
                HeartRateInterval heartRateInterval = ProtocolUtils.getInstance().getHeartRateInterval();
                // A stored interval keeps its maximum, but its three thresholds are recomputed as
                // 85, 70 and 50 percent of it, truncated by the int cast. For a maximum of 180
                // that gives 153, 126 and 90; a stored maximum of 0 is treated as 200, giving 170,
                // 140 and 100.
                if (heartRateInterval != null) {
                    int maxValue = heartRateInterval.getMaxValue();
                    if (maxValue == 0) {
                        maxValue = 200;
                    }
                    heartRateInterval.setLimintThreshold((int) (maxValue * 0.85));
                    heartRateInterval.setAerobicThreshold((int) (maxValue * 0.7));
                    heartRateInterval.setBurnFatThreshold((int) (maxValue * 0.5));

                } else {
                    // With nothing stored, a new record is built with maximum 200 and fixed
                    // thresholds 168, 126 and 105. It is tagged with the current bind id.
                    heartRateInterval = new HeartRateInterval();
                    heartRateInterval.setMaxValue(200);
                    heartRateInterval.setLimintThreshold(168);
                    heartRateInterval.setAerobicThreshold(126);
                    heartRateInterval.setBurnFatThreshold(105);
                    heartRateInterval.setDId(ProtocolUtils.getInstance().getBindId());
                }
                ProtocolUtils.getInstance().setHeartRateInterval(heartRateInterval);
                ProtocolUtils.getInstance().showMessage("处理c库请求--->>>-------------  设置心率区间", TYPE_SYS_EVT);
                break;
            case JSON_SET_SPORT_MODE_SELECT:
                // Sport mode selection, watch dial and shortcut are sent exactly as read, with no
                // null fallback in this class.
                SportModeSelectBool sportModeSelectBool = ProtocolUtils.getInstance().getSportModeSelectBool();
                ProtocolUtils.getInstance().setSportMode(sportModeSelectBool);
                ProtocolUtils.getInstance().showMessage("处理c库请求--->>>-------------  设置运动模式", TYPE_SYS_EVT);
                break;
            case SET_CMD_WATCH_DIAL:
                WatchDial watchDial = ProtocolUtils.getInstance().getWatchDial();
                ProtocolUtils.getInstance().setWatchDial(watchDial);
                ProtocolUtils.getInstance().showMessage("处理c库请求--->>>-------------  设置表盘", TYPE_SYS_EVT);
                break;
            case SET_CMD_SHORTCUT:
                Shortcut shortCut = ProtocolUtils.getInstance().getShortCut();
                ProtocolUtils.getInstance().setShortCut(shortCut);
                ProtocolUtils.getInstance().showMessage("处理c库请求--->>>-------------  设置快捷", TYPE_SYS_EVT);
                break;
            case JSON_SET_SLEEP_PERIOD:
                // 配置睡眠时间段参数
                ProtocolUtils.getInstance().addSleepPeriod(ProtocolUtils.getInstance().getSleepPeriod());// 睡眠检测
                ProtocolUtils.getInstance().showMessage("处理c库请求--->>>-------------  睡眠检测设置", TYPE_SYS_EVT);
                break;
            case JSON_SET_CONFIG_GPS:
                // 配置GPS参数
                ProtocolUtils.getInstance().showMessage("处理通知请求--->>>GPS设置参数");
                ProtocolUtils.getInstance().setGpsDefaultParas();
                break;
            case JSON_SET_MENSTRUATION:
                // 设置经期
                Menstrual menstrual = BleSharedPreferences.getInstance().getMenstruation();
                // When no menstrual record is stored, a new one with on_off set to 0x55 is sent.
                // Its other fields keep the defaults of Menstrual.
                if (menstrual == null) {
                    menstrual = new Menstrual();
                    menstrual.on_off = 0x55;
                }
                ProtocolUtils.getInstance().setMenstrual(menstrual);
                break;
            case JSON_SET_MENSTRUATION_REMIND:
                // 设置经期提醒
                MenstrualRemind menstrualRemind = BleSharedPreferences.getInstance().getMenstrualRemind();
                // Missing reminder settings fall back to a newly constructed MenstrualRemind.
                if (menstrualRemind == null) {
                    menstrualRemind = new MenstrualRemind();
                }
                ProtocolUtils.getInstance().setMenstrualRemind(menstrualRemind);
                break;
            case JSON_SET_CALORIE_DISTANCE_GOAL:
                // 设置卡路里和 距离目标
                CalorieAndDistanceGoal calorieAndDistanceGoal = BleSharedPreferences.getInstance().getCalorieAndDistanceGoal();
                // Without stored goals, a calorie goal of 100 * 1000 = 100000 and a distance goal
                // of 8 * 1000 = 8000 are sent.
                if (calorieAndDistanceGoal == null) {
                    calorieAndDistanceGoal = new CalorieAndDistanceGoal();
                    calorieAndDistanceGoal.calorie = 100 * 1000;
                    calorieAndDistanceGoal.distance = 8 * 1000;
                }
                ProtocolUtils.getInstance().setCalorieAndDistanceGoal(calorieAndDistanceGoal);
                break;
            case JSON_SET_SPORT_MODE_SORT:
                // 设置运动模式排列
                SportModeSort sportModeSort = BleSharedPreferences.getInstance().getSportModeSort();
                // A missing sort order falls back to a newly constructed SportModeSort.
                if (sportModeSort == null) {
                    sportModeSort = new SportModeSort();
                }
                ProtocolUtils.getInstance().setSportModeSortInfo(sportModeSort);
                break;
        }
        //设置同步处理
        if (Protocol.getInstance().getISynConfigCallBack() != null) {
            Protocol.getInstance().getISynConfigCallBack().synConfig();
        }
    }

    /**
     * Routes a notice or reply to the presenter, preference or sync step that owns it. Then,
     * unless the type is in the cancel list, it posts the raw event to every registered listener.
     * The error parameter carries the same value as the error field.
     */
    private void handleNoticeRequest(ProtocolEvt evt_type, int error) {
        // The cancel list is built anew by cancelCallBackList. As written it is empty, so no type
        // returns here and every notice reaches the listener dispatch.
        if (cancelCallBackList().contains(evt_type)) {
            return;
        }

        switch (evt_type) {
            case SET_CMD_TIME:
                // 时间设置回复
                ProtocolUtils.getInstance().showMessage("处理通知请求--->>>设置时间", TYPE_SYS_EVT);
                // Most reply cases only pass the raw error to CommonPresenter, which decides what
                // the code means.
                CommonPresenter.getInstance().setClockReply(error);
                break;
            case SET_CMD_USER_INFO:
                // 用户信息设置回复
                ProtocolUtils.getInstance().showMessage("处理通知请求--->>>用户信息", TYPE_SYS_EVT);
                CommonPresenter.getInstance().setUserInfoReply(error);
                // When this preference is set, the sport goal from the stored user info is sent
                // after every user info reply, whether it succeeded or failed.
                if (BleSharedPreferences.getInstance().getUserInfoAndGoal()) {
                    int sportData = ProtocolUtils.getInstance().getUserinfos().getSportData();
                    ProtocolUtils.getInstance().setSportGoal(sportData);
                }
                break;
            case SET_CMD_SPORT_GOAL:
                // 运动目标设置回复
                ProtocolUtils.getInstance().showMessage("处理通知请求--->>>设置运动目标", TYPE_SYS_EVT);
                CommonPresenter.getInstance().setSportGoalReply(error);
                break;
            case SET_CMD_SPORT_MODE:
                // 运动模式设置回复
                ProtocolUtils.getInstance().showMessage("处理通知请求--->>> 设置运动模式", TYPE_SYS_EVT);
                CommonPresenter.getInstance().setSportModeReply(error);
                break;
            case SET_CMD_LOST_FIND:
                // 防丢提醒设置回复
                ProtocolUtils.getInstance().showMessage("处理通知请求--->>>防丢提醒", TYPE_SYS_EVT);
                CommonPresenter.getInstance().setAntiLostReply(error);
                break;
            case SET_CMD_ALARM:
                // 设置闹钟回复
                ProtocolUtils.getInstance().showMessage("处理通知请求--->>>设置闹钟", TYPE_SYS_EVT);
                CommonPresenter.getInstance().setAlarmReply(error);
                break;
            case SET_CMD_LONG_SIT:
                // 久坐提醒回复
                ProtocolUtils.getInstance().showMessage("处理通知请求--->>>久坐提醒", TYPE_SYS_EVT);
                CommonPresenter.getInstance().setLongSitReply(error);
                break;
            case SET_CMD_FIND_PHONE:
                // 寻找手机回复
                ProtocolUtils.getInstance().showMessage("处理通知请求--->>>寻找手机", TYPE_SYS_EVT);
                CommonPresenter.getInstance().setFindPhoneReply(error);
                break;
            case SET_CMD_DO_NOT_DISTURB:
                // 设置勿扰模式
                ProtocolUtils.getInstance().showMessage("处理通知请求--->>>勿扰模式", TYPE_SYS_EVT);
                CommonPresenter.getInstance().setDoNotDisturbReply(error);
                break;
            case SET_CMD_MUSIC_ONOFF:
                // 设置音乐开关
                ProtocolUtils.getInstance().showMessage("处理通知请求--->>>音乐开关", TYPE_SYS_EVT);
                CommonPresenter.getInstance().setMusicOnoffReply(error);
                break;
            case SET_CMD_DISPLAY_MODE:
                // 设置显示模式
                ProtocolUtils.getInstance().showMessage("处理通知请求--->>>显示模式", TYPE_SYS_EVT);
                CommonPresenter.getInstance().setDisplayModeReply(error);
                break;
            case SET_CMD_SET_HAND_MODE:
                // 设置左右手
                ProtocolUtils.getInstance().showMessage("处理通知请求--->>>设置左右手", TYPE_SYS_EVT);
                CommonPresenter.getInstance().setHandModeReply(error);
                break;
            case JSON_APP_PHOTO_START:
                // 调用App的拍照功能，此处为开启相机命令回复
                ProtocolUtils.getInstance().showMessage("处理通知请求--->>>app开启相机", TYPE_SYS_EVT);
                CommonPresenter.getInstance().setPhotoStartReply(error);
                break;
            case JSON_APP_PHOTO_STOP:
                // 调用App的拍照功能，此处为关闭相机命令回复
                ProtocolUtils.getInstance().showMessage("处理通知请求--->>>app关闭相机", TYPE_SYS_EVT);
                CommonPresenter.getInstance().setPhotoStopReply(error);
                break;
            case JSON_APP_MUSIC_START:
                // 调用App的音乐播放控制功能，此处为开始播放音乐回复
                ProtocolUtils.getInstance().showMessage("处理通知请求--->>>音乐开始", TYPE_SYS_EVT);
                CommonPresenter.getInstance().setMusicStartReply(error);
                break;
            case JSON_APP_MUSIC_STOP:
                // 调用App的音乐播放控制功能，此处为停止播放音乐回复
                ProtocolUtils.getInstance().showMessage("处理通知请求--->>>音乐结束", TYPE_SYS_EVT);
                CommonPresenter.getInstance().setMusicStopReply(error);
                break;
            case JSON_SET_ALARM_COMPLETE:
                ProtocolUtils.getInstance().showMessage("处理通知请求--->>>设置闹钟完成", TYPE_SYS_EVT);
                CommonPresenter.getInstance().setAlarmSyncCompleteReply(error);
                break;
            case JSON_SET_ALARM_PROGRESS:
                ProtocolUtils.getInstance().showMessage("处理通知请求--->>>设置闹钟进度", TYPE_SYS_EVT);
                CommonPresenter.getInstance().setAlarmProgressReply(error);
                break;
            case JSON_REBOOT:
                ProtocolUtils.getInstance().showMessage("处理通知请求--->>>重启设备", TYPE_SYS_EVT);
                // The reboot flag set here, and by the two update cases below, is cleared in this
                // class only by a SYNC_CONFIG_COMPLETE notice.
                BleSharedPreferences.getInstance().setIsRebootCmd(true);
                // The stored sport mode is overwritten with an empty string when a reboot notice
                // arrives.
                BleSharedPreferences.getInstance().setSportMode("");
                reBootTime++;
                break;
            case JSON_UPDATE:
                // 升级处理
                ProtocolUtils.getInstance().showMessage("处理通知请求--->>>请求进入升级模式", TYPE_SYS_EVT);
                BleSharedPreferences.getInstance().setIsRebootCmd(true);
                break;
            case JSON_DEV_UPDATE:
                ProtocolUtils.getInstance().showMessage("处理通知请求--->>>直接进入升级模式,忽略电量", TYPE_SYS_EVT);
                BleSharedPreferences.getInstance().setIsRebootCmd(true);
                break;
            case SYNC_CONFIG_COMPLETE:
                // 配置同步结果回复
                ProtocolUtils.getInstance().showMessage("处理通知请求--->>>设置配置信息同步完成", TYPE_SYS_EVT);
                // The reboot flag is cleared whatever the error is; the success branch clears it a
                // second time.
                BleSharedPreferences.getInstance().setIsRebootCmd(false);
                if (error == 0) {
                    EventStat.onSyncSuccess("sync_config");
                    BleSharedPreferences.getInstance().setIsRebootCmd(false);
                    FunctionInfos functionInfos = ProtocolUtils.getInstance().getFunctionInfosByDb();
                    // When the function table reports time line support, an activity count request
                    // is written first. Otherwise, including when no function table is stored,
                    // health sync starts directly, but only if sysConfi is set.
                    if (functionInfos != null && functionInfos.isTimeLine()) {
                        ProtocolUtils.getInstance().showMessage("处理通知请求--->>>发送获取活动数命令", TYPE_SYS_EVT);
                        writeJsonData(ProtocolEvt.JSON_GET_ACTIVITY_COUNT);
                    } else {
                        if (Protocol.getInstance().sysConfi) {
                            ProtocolUtils.getInstance().StartSyncHealthData();
                        }
                    }
                    // sysConfi is reset only on success, so after a failed config sync it keeps
                    // its value for the next completion notice.
                    Protocol.getInstance().sysConfi = false;
                } else {
                    // The failure is counted and recorded together with the current connection
                    // state, for example error:5[true] for error 5 while connected.
                    synchUnitCount++;
                    ProtocolUtils.getInstance().showMessage("处理通知请求--->>>同步配置超时....synchUnitCount:" + synchUnitCount, TYPE_SYS_EVT);
                    EventStat.onSyncFailed("sync_config", "error:" + error + "[" + BleManager.getInstance().isDeviceConnected() + "]");
                }
                break;
            case QUICKLY_SYNC_CONFIG_COMPLETE:
                // 快速同步配置完成
                ProtocolUtils.getInstance().showMessage("处理通知请求--->>>快速同步配置完成(每次连接)", TYPE_SYS_EVT);
                break;
            case SYNC_HEALTH_COMPLETE:
                // 同步健康数据结果回复
                ProtocolUtils.getInstance().showMessage("处理通知请求--->>>同步健康数据完成", TYPE_SYS_EVT);
                // Device reboot logs are collected after health sync completes, and again after
                // activity sync completes.
                CollectDeviceRebootLogPresenter.getPresenter().collectLog();
                // Both branches clear the health sync flag, so time line support does not change
                // the outcome here.
                if (ProtocolUtils.getInstance().isSupportTimeLine()) {
                    Protocol.getInstance().setIsSyncHealth(false);
                } else {
                    Protocol.getInstance().setIsSyncHealth(false);
                }
                // ProtocolError.valueOf maps the raw code. Any value other than SUCCESS is
                // recorded as a failed sync, and the presenter is told that the sync finished
                // either way.
                if (ProtocolError.SUCCESS != ProtocolError.valueOf(error)) {
                    EventStat.onSyncFailed("sync_health", "error:" + error);
                } else {
                    EventStat.onSyncSuccess("sync_health");
                }
                HealthDataPresenter.getInstance().syncHealthDataCompleteReply();
                break;
            case SYNC_HEALTH_PROGRESS:
                ProtocolUtils.getInstance().showMessage("处理通知请求--->>>正在同步健康数据", TYPE_SYS_EVT);
                // For progress events, the value field carries the progress passed to the
                // presenter.
                HealthDataPresenter.getInstance().syncHealthDataProgressReply(value);
                break;
            case REPORT_64_PER_COMPLETE:
                // 同步gps 进度回报
                HealthDataPresenter.getInstance().gpsSyncProgress(value);
                break;
            case BIND_DIAL_DONE:
//                dial unbind now!
                ProtocolUtils.getInstance().showMessage("处理通知请求--->>>解除绑定", TYPE_SYS_EVT);
                // SetPatch(1, false) is called only for a stored device with id 580 and firmware
                // version 10, and before the result code is checked.
                BasicInfos dialdevices = ProtocolUtils.getInstance().getDeviceByDb();
                if (dialdevices != null
                        && dialdevices.deivceId == 580
                        && dialdevices.firmwareVersion == 10) {
                    Protocol.getInstance().SetPatch(1, false);
                }
                // This case compares the error with ProtocolUtils.SUCCESS, while the sync cases
                // use ProtocolError. After a successful unbind, local cleanup runs only when the
                // remove-hand preference is set.
                if (error == ProtocolUtils.SUCCESS) {
                    EventStat.onUnbindSuccess();
                    if (BleSharedPreferences.getInstance().getIsBindRemoveHande()) {
                        ProtocolUtils.getInstance().resetOffset();
                        //清数据
                        if (BleSharedPreferences.getInstance().isCleanData()) {
                            ProtocolUtils.getInstance().deleteTodayData();
                        }
                        ProtocolUtils.getInstance().setUnConnect();
                        ProtocolUtils.getInstance().setBindMode(0);
                        // clearData runs last, so the isCleanData check before it still reads the
                        // stored preference.
                        BleSharedPreferences.getInstance().clearData();
                    }
                } else {
                    EventStat.onUnbindFailed("error:" + error);
                }
                // The config failure counter resets after any unbind result, successful or not.
                synchUnitCount = 0;
                break;
            case BIND_DIAL_PROC:
//                dial binding now!
                if (ProtocolError.SUCCESS == ProtocolError.valueOf(error)) {
                    EventStat.onBindSuccess();
                } else {
                    EventStat.onBindFailed("error:" + error);
                }
                break;
            case SYNC_ACTIVITY_COMPLETE:
                ProtocolUtils.getInstance().showMessage("处理通知请求--->>>活动项全部同步完成", TYPE_SYS_EVT);
                CollectDeviceRebootLogPresenter.getPresenter().collectLog();

                // Clears the health sync flag and resets the stored activity time to 0 before the
                // presenter is told, then records the result in EventStat.
                Protocol.getInstance().setIsSyncHealth(false);
                ProtocolUtils.getInstance().setActivityDataTime(0L);
                ActivityDataPresenter.getInstance().syncActivityDataCompleteReply();
                if (ProtocolError.SUCCESS != ProtocolError.valueOf(error)) {
                    EventStat.onSyncFailed("sync_activity", "error:" + error);
                } else {
                    EventStat.onSyncSuccess("sync_activity");
                }
                break;
            case SYNC_ACTIVITY_TIME_OUT:
                // The timeout is logged under the health sync message type and recorded with the
                // fixed text error:13 instead of the error field.
                ProtocolUtils.getInstance().showMessage("处理通知请求--->>>同步活动数据超时", TYPE_SYNC_HEALTH);
                ActivityDataPresenter.getInstance().syncActivityDataTimeOutReply();
                EventStat.onSyncFailed("sync_activity", "error:13");
                break;
        }
        // Listener dispatch runs on the thread of the inherited mHandler. Inside the posted
        // Runnable, evt_type and error are qualified with CallBackSysEvtRunnable.this to reach the
        // raw int fields instead of the parameters, so listeners receive all four raw values.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The list is a CopyOnWriteArrayList, so the loop walks a snapshot. Listeners may
                // register or unregister during dispatch without a
                // ConcurrentModificationException.
                CopyOnWriteArrayList<ProtocalCallBack> protocalCallBack = Protocol.getInstance().getProtocalCallBack();
                if (protocalCallBack != null) {
                    for (ProtocalCallBack callBack : protocalCallBack) {
                        callBack.onSysEvt(evt_base, CallBackSysEvtRunnable.this.evt_type,
                                CallBackSysEvtRunnable.this.error, CallBackSysEvtRunnable.this.value);
                    }
                }
            }
        });
    }


    /**
     * Returns a new empty list on each call.
     */
    private List<ProtocolEvt> cancelCallBackList() {
        return new ArrayList<>();
    }
}
