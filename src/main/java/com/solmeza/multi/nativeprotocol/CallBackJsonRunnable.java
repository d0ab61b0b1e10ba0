/*
 * Turns one JSON callback from the device into presenter calls and listener notifications. The raw
 * event number becomes a ProtocolEvt, the payload bytes become a string, and both are logged. The
 * activity presenter is then reset before dispatch. The five events listed by getCustomFunction go
 * only to customFunctionHandle, which forwards the JSON to CustomPresenter and notifies no
 * listener. Every other event goes through baseFunctionHandle's switch to one presenter singleton,
 * passing the JSON, the error code or both. Afterwards onSysEvt is posted to each registered
 * ProtocalCallBack on the UI thread, even for events the switch does not match.
 */
package com.solmeza.multi.nativeprotocol;

import com.velraria.stat.DeviceInfoStatPresenter;
import com.solmeza.multi.ble.ProtocalCallBack;
import com.solmeza.multi.presenter.ActivityDataPresenter;
import com.solmeza.multi.presenter.BindPresenter;
import com.solmeza.multi.presenter.CommonPresenter;
import com.solmeza.multi.presenter.CustomPresenter;
import com.solmeza.multi.presenter.HealthDataPresenter;
import com.solmeza.multi.presenter.SwitchDataPresenter;
import com.solmeza.multi.util.ByteDataConvertUtil;
import com.solmeza.multi.util.MessageType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each instance carries exactly one callback: the three fields are set in the constructor and only
 * read afterwards, both by run and by the UI-thread runnable that baseFunctionHandle posts.
 */
public class CallBackJsonRunnable extends BaseRunnable {

    /**
     * Raw payload bytes as received; run converts them to a String once, and every presenter that
     * needs the JSON gets that same string.
     */
    private byte[] jsonData;
    /**
     * Kept as the raw int because onSysEvt takes the numeric code; only the dispatch switches use
     * the enum form built from it in run.
     */
    private int evt_type;
    /**
     * Device error code. Settings replies get only this value, since their outcome is a status and
     * not data; the exchange-data replies and listeners get it alongside the JSON.
     */
    private int err;

    public CallBackJsonRunnable(byte[] jsonData, int evt_type, int err) {
        this.jsonData = jsonData;
        this.evt_type = evt_type;
        this.err = err;
    }

    @Override
    public void run() {
        // The event is resolved once here, so the membership check and both switches compare enum
        // constants rather than raw numbers.
        ProtocolEvt evt = ProtocolEvt.valueOf(evt_type);
        String json = ByteDataConvertUtil.bytetoString(jsonData);
        ProtocolUtils.getInstance().showMessage("处理JSON回调数据处理---->>><<<---处理JSON回调数据处理 evt_type = " + evt + ", error = " + err
                        + ",json is " + json,
                MessageType.TYPE_JSON);
        // Runs for every callback, whatever the event is, and before the event's own presenter is
        // called.
        ActivityDataPresenter.getInstance().setReset();


        // Membership decides the whole path. For example, IBEACON_GET_UUID_REPLY is in the list,
        // so customFunctionHandle calls getUuidReply and no onSysEvt broadcast follows.
        // SET_CMD_TIME is not in the list, so it reaches setClockReply and then the listeners.
        if (getCustomFunction().contains(evt)) {
            customFunctionHandle(evt, json);
        } else {
            baseFunctionHandle(evt, json);
        }

    }

    /**
     * Cases fall into three groups by what the presenter receives: setting acknowledgements pass
     * err only, queries and data syncs pass json only, and data-exchange replies pass both. Any
     * case not matched still falls through to the listener broadcast at the end.
     */
    private void baseFunctionHandle(ProtocolEvt evt, String json) {
        switch (evt) {
            case SET_UP_HAND_GESTURE:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>>设置抬碗识别", MessageType.TYPE_JSON);
                CommonPresenter.getInstance().setUpHandGestrueReply(err);
                break;
            case SET_HEART_RATE_INTERVAL:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>>设置心率区间", MessageType.TYPE_JSON);
                CommonPresenter.getInstance().setHeartRateIntervalReply(err);
                break;
            case SET_HEART_RATE_MODE:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>>设置心率模式", MessageType.TYPE_JSON);
                CommonPresenter.getInstance().setHeartRateModeReply(err);
                break;
            case SET_CMD_UINT:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>>设置单位", MessageType.TYPE_JSON);
                CommonPresenter.getInstance().setUnitReply(err);
                break;
            case SET_CMD_SHORTCUT:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> 设置快捷方式", MessageType.TYPE_JSON);
                // Unlike the other setting replies around it, the shortcut reply is handed the
                // JSON body instead of the error code.
                CommonPresenter.getInstance().setShortCutReply(json);
                break;

            case SET_CMD_WATCH_DIAL:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> 设置表盘", MessageType.TYPE_JSON);
                CommonPresenter.getInstance().setWatchDialReply(err);
                break;
            case GET_LIVE_DATA:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> 获取实时数据", MessageType.TYPE_JSON);
                CommonPresenter.getInstance().getLiveDataReply(json);
                break;
            case JSON_SET_SCREEN_BRIGHTNESS:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> 设置屏幕亮度", MessageType.TYPE_JSON);
                CommonPresenter.getInstance().getScreenBrightnessReply(err);
                break;

            case GET_HID_INFO:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> 获取HID信息", MessageType.TYPE_JSON);
                CommonPresenter.getInstance().getHidInfoReply(json);
                break;

            case SET_CMD_BP_MEASURE:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> 血压测量", MessageType.TYPE_JSON);
                CommonPresenter.getInstance().bloodPressedMeasureReply(json);
                break;
            case SET_CMD_BP_CAL:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> 血压校准", MessageType.TYPE_JSON);
                CommonPresenter.getInstance().bloodPressedCalibrationReply(json);
                break;

            // The health-sync cases log under TYPE_SYNC_HEALTH instead of TYPE_JSON, so filtering
            // messages by type separates sync traffic from ordinary command replies.
            case TRAN_JSON_HEALTH_SPORT:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> 同步运动数据", MessageType.TYPE_SYNC_HEALTH);
                HealthDataPresenter.getInstance().sportHealthDataReply(json);
                break;
            case TRAN_JSON_HEALTH_SLEEP:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> 同步睡眠数据", MessageType.TYPE_SYNC_HEALTH);
                HealthDataPresenter.getInstance().sleepHealthDataReply(json);
                break;
            case TRAN_JSON_HEALTH_HR:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> 同步心率数据", MessageType.TYPE_SYNC_HEALTH);
                HealthDataPresenter.getInstance().heartRateHealthDataReply(json);
                break;
            case TRAN_JSON_HEALTH_BP:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> 同步血压数据", MessageType.TYPE_SYNC_HEALTH);
                HealthDataPresenter.getInstance().bloodPressedHealthDataReply(json);
                break;
            // The GPS cases from here to the hot-start setting write no log line of their own;
            // only the generic message from run records them.
            case TRAN_JSON_HEALTH_GPS:
                HealthDataPresenter.getInstance().gpsHealthDataReply(json);
                break;
            case GET_GPS_INFO:
                HealthDataPresenter.getInstance().getGpsInfo(json);
                break;
            case GET_GPS_STATUS:
                HealthDataPresenter.getInstance().getGpsStatus(json);
                break;
            case JSON_SET_CONTROL_GPS:
                HealthDataPresenter.getInstance().replyControlGps(json);
                break;
            case JSON_SET_CONN_PARAM:
                //设置连接参数
                HealthDataPresenter.getInstance().replySetGpsConnParam(json);
                break;
            case GET_GPS_HOT_START_PARAM:
                //获取GPS热启动信息
            HealthDataPresenter.getInstance().replyGetHotStartGpsPara(json);
                break;
            // The hot-start pair is asymmetric: the get reply above passes the JSON, while this
            // set reply passes only err.
            case JSON_SET_GPS_HOT_START_PARAM:
                //设置GPS热启动信息
                HealthDataPresenter.getInstance().replySetHotStartGpsPara(err);
                break;
            // Activity-sync progress, per-record completion and count replies all go to the same
            // ActivityDataPresenter whose reset run calls before this switch.
            case SYNC_EVT_ACTIVITY_PROCESSING:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> 同步活动数据进度", MessageType.TYPE_SYNC_HEALTH);
                ActivityDataPresenter.getInstance().syncActivityProcessBarReply(json);
                break;
            case ACTIVITY_SYNC_ONCE_COMPLETE_JSON_NOTEICE:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> 每条数据同步完成的通知", MessageType.TYPE_SYNC_HEALTH);
                ActivityDataPresenter.getInstance().syncingActivityDataReply(json);
                break;
            case JSON_GET_ACTIVITY_COUNT:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> 获取活动总数", MessageType.TYPE_SYNC_HEALTH);
                ActivityDataPresenter.getInstance().getActivityCountReply(json);
                break;
            // App-initiated exchange replies: start, in progress, pause, restore and end each map
            // to a matching presenter method, which receives both json and err.
            case SWITCH_APP_START_REPLY:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> app发起---开始交换数据", MessageType.TYPE_SWITCH_DATA);
                SwitchDataPresenter.getInstance().appSwitchDataStartReply(json, err);
                break;
            case SWITCH_APP_ING_REPLY:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> app发起---正在交换数据", MessageType.TYPE_SWITCH_DATA);
                SwitchDataPresenter.getInstance().appSwitchDataIngReply(json, err);
                break;
            case SWITCH_APP_PAUSE_REPLY:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> app发起---暂停交换数据", MessageType.TYPE_SWITCH_DATA);
                SwitchDataPresenter.getInstance().appSwitchDataPauseReply(json, err);
                break;
            case SWITCH_APP_RESTORE_REPLY:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> app发起---恢复交换数据", MessageType.TYPE_SWITCH_DATA);
                SwitchDataPresenter.getInstance().appSwitchDataRestoreReply(json, err);
                break;
            case SWITCH_APP_END_REPLY:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> app发起---结束交换数据", MessageType.TYPE_SWITCH_DATA);
                SwitchDataPresenter.getInstance().appSwitchDataEndReply(json, err);
                break;


            // These three are still app-initiated sessions, but the device is the one asking for
            // pause, restore or end, so they use the BleNotice methods rather than the plain reply
            // methods.
            case SWITCH_APP_BLE_PAUSE:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> app发起---ble通知app暂停交换数据", MessageType.TYPE_SWITCH_DATA);
                SwitchDataPresenter.getInstance().appSwitchDataBleNoticePauseReply(json, err);
                break;
            case SWITCH_APP_BLE_RESTORE:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> app发起---ble通知app恢复交换数据", MessageType.TYPE_SWITCH_DATA);
                SwitchDataPresenter.getInstance().appSwitchDataBleNoticeRestoreReply(json, err);
                break;
            case SWITCH_APP_BLE_END:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> app发起---ble通知app结束交换数据", MessageType.TYPE_SWITCH_DATA);
                SwitchDataPresenter.getInstance().appSwitchDataBleNoticeEndReply(json, err);
                break;
            // Device-initiated exchange events follow the same five-step pattern as the
            // app-initiated ones, using the bleSwitchData methods.
            case SWITCH_BLE_START:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> ble发起---开始交换数据", MessageType.TYPE_SWITCH_DATA);
                SwitchDataPresenter.getInstance().bleSwitchDataStartReply(json, err);
                break;
            case SWITCH_BLE_ING:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> ble发起---正在交换数据", MessageType.TYPE_SWITCH_DATA);
                SwitchDataPresenter.getInstance().bleSwitchDataIngReply(json, err);
                break;
            case SWITCH_BLE_PAUSE:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> ble发起---暂停交换数据", MessageType.TYPE_SWITCH_DATA);
                SwitchDataPresenter.getInstance().bleSwitchDataPauseReply(json, err);
                break;
            case SWITCH_BLE_RESTORE:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> ble发起---恢复交换数据", MessageType.TYPE_SWITCH_DATA);
                SwitchDataPresenter.getInstance().bleSwitchDataRestoreReply(json, err);
                break;
            case SWITCH_BLE_END:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> ble发起---结束交换数据", MessageType.TYPE_SWITCH_DATA);
                SwitchDataPresenter.getInstance().bleSwitchDataEndReply(json, err);
                break;

            case BIND_CMD_REQUEST:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> ble发起---请求绑定设备", MessageType.TYPE_BIND_INFO);
                BindPresenter.getInstance().requestBindDeviceReply(json);
                break;
            case BIND_CMD_AUTH:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> ble发起---绑定确认", MessageType.TYPE_BIND_INFO);
                BindPresenter.getInstance().bindAuthReply(json);
                break;
            // The refusal call takes no arguments, so any JSON that arrives with this event is not
            // passed on.
            case BIND_CMD_REFUSE:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> ble发起---绑定拒绝", MessageType.TYPE_BIND_INFO);
                BindPresenter.getInstance().bindRefuseReply();
                break;
            // From here on most cases write no log line. Setting acknowledgements pass err, and
            // queries pass json.
            case SET_CMD_HAND:
                CommonPresenter.getInstance().setHandModeReply(err);
                break;
            case SET_CMD_USER_INFO:
                CommonPresenter.getInstance().setUserInfoReply(err);
                break;
            case SET_CMD_SPORT_GOAL:
                CommonPresenter.getInstance().setSportGoalReply(err);
                break;
            case SET_CMD_TIME:
                CommonPresenter.getInstance().setClockReply(err);
                break;


            case GET_DEVICE_INFO:
                CommonPresenter.getInstance().getDeviceInfoReply(json);
                break;
            case GET_MAC_ADDR:
                // The MAC address reply is one of the few outside the exchange group that receives
                // both the JSON and the error code.
                CommonPresenter.getInstance().getMacAddressReply(json, err);
                break;
            case SET_CMD_MUSIC_ONOFF:
                CommonPresenter.getInstance().setMusicOnoffReply(err);
                break;
            case GET_FUNC_TABLE_USER:
                CommonPresenter.getInstance().functionTableReply(json);
                break;
            case IBEACON_WRITE_HEAD_REPLY:
                CustomPresenter.getInstance().writeHeadReply(json);
                break;
            case IBEACON_WRITE_PASSWORD_REPLY:
                CustomPresenter.getInstance().writePasswordReply(json);
                break;
            case IBEACON_WRITE_UUID_REPLY:
                CustomPresenter.getInstance().writeUuidReply(json);
                break;
            case IBEACON_GET_HEAD_REPY:
                CustomPresenter.getInstance().getHeadReply(json);
                break;
            case IBEACON_GET_UUID_REPLY:
                CustomPresenter.getInstance().getUuidReply(json);
                break;

            // The log-statistics presenter is reached through getPresenter rather than getInstance
            // like the other presenters.
            case TRAN_JSON_V3_SYS_LOG:
                //设备日志统计
                DeviceInfoStatPresenter.getPresenter().handleDeviceReply(json);
                break;

            case GET_VERSION_INFO:
                //获取版本信息
                CommonPresenter.getInstance().getVersionInfoReply(json);
                break;

            // This event is sent by the device on its own when its parameters change, not in
            // answer to a command from the app.
            case BLE_TO_APP_DATA_UPDATE:
                //从设备收到设备端参数变更通知
                CommonPresenter.getInstance().deviceParaChanged(json);
                break;

            // Unmatched events do nothing here but are still broadcast to listeners below, so a
            // listener can see codes that no presenter handles.
            default:
                break;

        }

        // The broadcast is posted only after the presenter call above has returned, so listeners
        // run on the UI thread while this runnable continues on whatever thread called run.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The list is fetched each time the posted runnable runs, not when it is created.
                // Iterating a CopyOnWriteArrayList walks a snapshot, so a listener that registers
                // or unregisters during the loop causes no ConcurrentModificationException.
                CopyOnWriteArrayList<ProtocalCallBack> protocalCallBack = Protocol.getInstance().getProtocalCallBack();
                ProtocolUtils.getInstance().showMessage("mCallBacks is null = " + (protocalCallBack == null ? "true" : "false"), MessageType.TYPE_JSON);
                if (protocalCallBack != null) {
                    for (ProtocalCallBack cb : protocalCallBack) {
                        // The first and last arguments are always 0. The raw evt_type and err are
                        // read from the enclosing instance's fields, which are not reassigned
                        // after construction.
                        cb.onSysEvt(0, evt_type, err, 0);
                    }
                }
            }
        });

    }

    /**
     * Handles only the events listed in getCustomFunction. Each is logged under
     * TYPE_CUSTOM_FUNCATION and its JSON is forwarded to CustomPresenter. Unlike
     * baseFunctionHandle, this method posts no onSysEvt broadcast.
     */
    private void customFunctionHandle(ProtocolEvt evt, String json) {
        switch (evt) {
            case IBEACON_WRITE_HEAD_REPLY:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> ble发起---写入Head", MessageType.TYPE_CUSTOM_FUNCATION);
                CustomPresenter.getInstance().writeHeadReply(json);
                break;
            case IBEACON_WRITE_PASSWORD_REPLY:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> ble发起---写入密码", MessageType.TYPE_CUSTOM_FUNCATION);
                CustomPresenter.getInstance().writePasswordReply(json);
                break;
            case IBEACON_WRITE_UUID_REPLY:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> ble发起---写入Uuid", MessageType.TYPE_CUSTOM_FUNCATION);
                CustomPresenter.getInstance().writeUuidReply(json);
                break;
            case IBEACON_GET_HEAD_REPY:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> ble发起---获取head", MessageType.TYPE_CUSTOM_FUNCATION);
                CustomPresenter.getInstance().getHeadReply(json);
                break;
            case IBEACON_GET_UUID_REPLY:
                ProtocolUtils.getInstance().showMessage("JSON回调处理--->>> ble发起---获取UUID", MessageType.TYPE_CUSTOM_FUNCATION);
                CustomPresenter.getInstance().getUuidReply(json);
                break;
            default:
                break;
        }
    }

    /**
     * A new list is built on every call and used only for a contains check, so the order of
     * entries has no effect. Adding an event here moves it off the presenter switch in
     * baseFunctionHandle and stops listeners from being notified for it.
     */
    private List<ProtocolEvt> getCustomFunction() {

        List<ProtocolEvt> function = new ArrayList<ProtocolEvt>();
        function.add(ProtocolEvt.IBEACON_WRITE_HEAD_REPLY);
        function.add(ProtocolEvt.IBEACON_WRITE_PASSWORD_REPLY);
        function.add(ProtocolEvt.IBEACON_WRITE_UUID_REPLY);
        function.add(ProtocolEvt.IBEACON_GET_HEAD_REPY);
        function.add(ProtocolEvt.IBEACON_GET_UUID_REPLY);
        return function;
    }


}
