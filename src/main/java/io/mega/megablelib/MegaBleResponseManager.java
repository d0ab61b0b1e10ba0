/*
 * Parses frames from the indicate and notify characteristics and drives the setup sequence after
 * connecting. Indicate frames are read as unsigned bytes, with the command in byte 0 and a status
 * in byte 2. Bind, time and user-info acknowledgements, and every characteristic read, advance
 * stepCounter through nextStep. The steps start the heartbeat and RSSI loops, request device info,
 * set the time, ask the app for user info and finally report idle. A successful data-sync reply
 * creates the big-data manager, which then receives sync control indications and any notify frame
 * whose command is not recognised.
 */
package io.mega.megablelib;

import android.bluetooth.BluetoothGattCharacteristic;

import io.mega.megablelib.model.MegaBleLive;

import java.util.HashMap;

class MegaBleResponseManager {

    private static final String TAG = "MegaBleResponseManager";
    private MegaCmdApiManager mCmdApiManager;
    /**
     * Counts setup steps from 0. It is only ever incremented, so each connection's setup needs a
     * new instance, which MegaBleClient builds on every successful discovery.
     */
    private int stepCounter = 0;
    private MegaBleCallback megaBleCallback;
    /**
     * Created at STEP_BIND_OK and cleared by handleDisConnect.
     */
    private LoopTaskManager mLoopTaskManager;
    /**
     * Set by a STATUS_OK sync reply and dropped by a non-OK one. While it is null, frames meant
     * for it are discarded.
     */
    private MegaBleBigDataManager mBigDataManager;


    /**
     * Each constant matches stepCounter after an increment. Counts past STEP_IDLE match no case
     * and do nothing.
     */
    private static final int STEP_BIND_OK = 1;
    private static final int STEP_READ_DEVICE_INFO = 2;
    private static final int STEP_SET_TIME = 3;
    private static final int STEP_SET_USERINFO = 4;
    private static final int STEP_IDLE = 5;

    MegaBleResponseManager(MegaCmdApiManager apiManager, MegaBleCallback bleCallback) {
        mCmdApiManager = apiManager;
        megaBleCallback = bleCallback;
    }

    void handleIndicateResponse(BluetoothGattCharacteristic characteristic) {
        byte[] responseArray = characteristic.getValue();
        if (responseArray == null) {
            return;
        }
        MLog.d(TAG, "onIndicate <- " + UtilsData.bytesToHexString(responseArray));
        int[] responseIntArray = UtilsData.bytesToUint8Array(responseArray);
        // A frame needs at least the command, one middle byte and the status byte; shorter frames
        // are ignored.
        if (responseIntArray == null || responseIntArray.length < 3) {
            return;
        }

        int command = responseIntArray[0];
        int responseValue = responseIntArray[2];

        switch (command) {
            case MegaBleConfig.CMD_FAKEBIND:
                // Byte 3 holds a sub-code, and only replies with STATUS_OK that are longer than
                // three bytes are examined.
                if (responseValue == MegaBleStatusCode.STATUS_OK && responseIntArray.length > 3) {
                    int fakeBindResponseCode = responseIntArray[3];
                    switch (fakeBindResponseCode) {
                        case 0://0：设备告诉web获取token值
                            // The frame needs at least ten bytes so that indexes 4 to 9 exist. The
                            // six values are joined with commas by UtilsData.intsJoin.
                            if (responseIntArray.length < 10) {
                                break;
                            }
                            String token = UtilsData.intsJoin(new int[]{
                                    responseIntArray[4], responseIntArray[5], responseIntArray[6],
                                    responseIntArray[7], responseIntArray[8],
                                    responseIntArray[9]
                            }, ",");
                            // Reporting the token counts as the bind step. Sub-code 1 advances the
                            // same way without a token.
                            megaBleCallback.onTokenReceived(token);
                            nextStep();
                            break;
                        case 1://1：web告诉设备已经获取token值 fakeBind 结束,获取设备信息
                            nextStep();
                            break;
                        case 2://2：device specified blink
                            megaBleCallback.onKnockDevice();
                            break;
                        default:
                            break;
                    }
                }
                break;
            case MegaBleConfig.CMD_MONITOR:
                megaBleCallback.onOperationStatus(responseValue);
                break;
            case MegaBleConfig.CMD_SETTIME:
                if (responseValue == MegaBleStatusCode.STATUS_OK && responseIntArray.length > 6) {
                    // Bytes 3 to 6 form a big-endian stamp, so 00 00 01 2C gives 300. The value is
                    // only logged.
                    long stamp = (responseIntArray[3] << 24) | (responseIntArray[4] << 16) |
                            (responseIntArray[5] << 8) | responseIntArray[6];
                    MLog.d(TAG, "respond time: " + UtilsData.stampToDate(stamp));
                }
                // Setup advances on any time reply, whether it succeeded or not.
                nextStep();
                break;
            case MegaBleConfig.CMD_SETUSERINFO:
                // 7C E3 0101 [00]
                nextStep();
                break;
            case MegaBleConfig.CMD_LIVECTRL:
                megaBleCallback.onOperationStatus(responseValue);

                break;

            // Screen-setting replies are accepted but not acted on.
            case MegaBleConfig.CMD_GETSCREENSET:
                break;

            case MegaBleConfig.CMD_SYNCDATA:
                // The status goes to the app before any transfer starts.
                megaBleCallback.onOperationStatus(responseValue);
                if (responseValue == MegaBleStatusCode.STATUS_OK) {
                    // A new manager is made for each accepted sync. It is wired to the command
                    // manager for pack writes and further sync requests, and to the app callback
                    // for progress and completed monitor data. Daily-data completion is ignored.
                    mBigDataManager = new MegaBleBigDataManager(new MegaBleBigDataManager.IBigDataCallback() {

                        @Override
                        public void writeReportPack(byte[] data) {
                            mCmdApiManager.writeReportPack(data);
                        }

                        @Override
                        public void onProgress(int progress) {
                            megaBleCallback.onSyncingDataProgress(progress);
                        }

                        @Override
                        public void onMonitorDataComplete(byte[] data) {
                            megaBleCallback.onSyncMonitorDataComplete(data);
                        }

                        @Override
                        public void onDailyDataComplete(byte[] data) {
                        }

                        @Override
                        public void syncMonitorData() {
                            //Transmit permitted
                            mCmdApiManager.syncMonitorData();
                        }

                    });
                    // The whole reply frame is passed on so the manager can read the rest of it.
                    mBigDataManager.handleTransmitPermited(responseIntArray);
                } else {
                    // A refused or empty sync drops any earlier manager, so later data frames are
                    // discarded.
                    mBigDataManager = null;
                    if (responseValue == MegaBleStatusCode.STATUS_NO_DATA) {
                        MLog.d(TAG, "Trans permission [no], no data.");
                        if (responseIntArray.length > 5
                                && responseIntArray[5] != 0x00 && responseIntArray[5] != 0xF1) {
                            int syncFailReason = responseIntArray[5];
                        }
                    }
                }

                break;
            case MegaBleConfig.CTRL_DAILY_DATA:
            case MegaBleConfig.CTRL_MONITOR_DATA:
                // Without an accepted sync these control frames are discarded.
                if (mBigDataManager == null) {
                    return;
                }
                mBigDataManager.handleCtrlIndicate(responseIntArray);
                break;

            default:
                break;
        }
    }

    void handleNotifyResponse(BluetoothGattCharacteristic characteristic) {
        byte[] res = characteristic.getValue();
        // Notify frames are not converted to an int array; each byte that is read as unsigned is
        // masked with 0xff.
        if (res == null || res.length == 0) {
            return;
        }
        int command = res[0] & 0xff;
        switch (command) {
            case MegaBleConfig.CMD_LIVECTRL:
                // [7d, ed, [00  [00]
                if (res.length < 6) {
                    break;
                }
                // Bytes 3, 4 and 5 become the three live values, each from 0 to 255.
                megaBleCallback.onLiveDataReceived(new MegaBleLive(res[0x03] & 0xff, res[0x04] & 0xff, res[0x05] & 0xff));
                break;
            case MegaBleConfig.CMD_NOTIBATT:
                if (res.length < 5) {
                    break;
                }
                // These bytes are passed without the 0xff mask, so 0xA1 arrives as -95.
                megaBleCallback.onBatteryChanged(res[3], res[4]);
                break;
            case MegaBleConfig.CMD_NOTISTEP:
                if (res.length < 5) {
                    break;
                }
                // Steps are a big-endian 16-bit count in bytes 3 and 4, so 01 F4 gives 500. The
                // count is only logged.
                MLog.d(TAG, "notify steps: " + ((res[0x03] & 0xff) << 8 | res[0x04] & 0xff));
                break;
            default:
                // Any other command is treated as big-data payload, but only while a sync is
                // active.
                if (mBigDataManager == null) {
                    return;
                }
                mBigDataManager.handleNotify(res);
                break;

        }
    }

    HashMap<String, String> handleReadResponse(BluetoothGattCharacteristic characteristic) {
        // Each read counts as a step before parsing, so the readDeviceInfo request sent at step 2
        // moves setup on to setting the time when its result arrives.
        nextStep();
        byte[] res = characteristic.getValue();
        int[] intres = UtilsData.bytesToUint8Array(res);
        return UtilsMega.parseReadData(intres);
    }

    void handleDisConnect() {
        // Only the heartbeat and RSSI loops are stopped; the step counter and big-data manager are
        // left as they are.
        if (mLoopTaskManager != null) {
            mLoopTaskManager.cleatLoops();
            mLoopTaskManager = null;
        }
    }

    private void nextStep() {
        // For a new bind, the token reply raises the count to 1, which creates the loop manager
        // and goes straight on to 2 to request device info. The read result gives 3 and sends the
        // time. The time reply gives 4 and asks the app for user info, and the user-info reply
        // gives 5 and reports idle.
        stepCounter++;
        switch (stepCounter) {
            case STEP_BIND_OK:
                mLoopTaskManager = new LoopTaskManager(new LoopTaskManager.ILoopTask() {
                    @Override
                    public void sendHeartBeat() {
                        mCmdApiManager.sendHeartBeat();
                    }

                    @Override
                    public void readRssi() {
                        mCmdApiManager.readRssi();
                    }
                });
                // This recursive call means STEP_BIND_OK never waits for a device reply.
                nextStep();
                break;
            case STEP_READ_DEVICE_INFO:
                mCmdApiManager.readDeviceInfo();
                break;
            case STEP_SET_TIME:
                mCmdApiManager.setTime();
                break;
            case STEP_SET_USERINFO:
                megaBleCallback.onSetUserInfo();
                break;
            case STEP_IDLE:
                megaBleCallback.onIdle();
                break;
        }
    }

}
