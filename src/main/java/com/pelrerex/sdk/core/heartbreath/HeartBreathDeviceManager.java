/*
 * Drives a heart-rate and breathing monitor over the BLE layer inherited from BleManager, normally
 * through the shared instance from getInstance. Most commands go through request, which sends a
 * message type and body on sTheadExecutor and hands the reply to dataCallback under a callback
 * type, optionally converting it first. The Syn variants call requestDevice on the caller's thread
 * instead. Incoming bytes arrive in handleData, which cuts frames at the end flag and either
 * streams real-time and raw samples to dataCallback or offers head-type-3 frames to
 * mReceiveDataPack. downHistory chains a summary request with batched detail requests and
 * analysis.
 */
package com.pelrerex.sdk.core.heartbreath;

import android.content.Context;

import com.medica.xiangshui.jni.AlgorithmUtils;
import com.pelrerex.sdk.core.heartbreath.HeartBreathDevicePacket.AutoStartReq;
import com.pelrerex.sdk.core.heartbreath.HeartBreathDevicePacket.CollectStatusRsp;
import com.pelrerex.sdk.core.heartbreath.HeartBreathDevicePacket.DetailReq;
import com.pelrerex.sdk.core.heartbreath.HeartBreathDevicePacket.DetailRsp;
import com.pelrerex.sdk.core.heartbreath.HeartBreathDevicePacket.EnvironmentRsp;
import com.pelrerex.sdk.core.heartbreath.HeartBreathDevicePacket.LoginReq;
import com.pelrerex.sdk.core.heartbreath.HeartBreathDevicePacket.OriginalRsp;
import com.pelrerex.sdk.core.heartbreath.HeartBreathDevicePacket.PacketBody;
import com.pelrerex.sdk.core.heartbreath.HeartBreathDevicePacket.PowerRsp;
import com.pelrerex.sdk.core.heartbreath.HeartBreathDevicePacket.RealTimeRsp;
import com.pelrerex.sdk.core.heartbreath.HeartBreathDevicePacket.SummaryRsp;
import com.pelrerex.sdk.core.heartbreath.HeartBreathDevicePacket.VersionRsp;
import com.pelrerex.sdk.core.heartbreath.domain.BatteryBean;
import com.pelrerex.sdk.core.heartbreath.domain.Detail;
import com.pelrerex.sdk.core.heartbreath.domain.EnvironmentData;
import com.pelrerex.sdk.core.heartbreath.domain.HistoryData;
import com.pelrerex.sdk.core.heartbreath.domain.OriginalData;
import com.pelrerex.sdk.core.heartbreath.domain.RealTimeData;
import com.pelrerex.sdk.core.heartbreath.domain.Summary;
import com.pelrerex.sdk.core.heartbreath.util.AnalysisUtil;
import com.pelrerex.sdk.interfs.IMonitorManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.ble.BleManager;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.manager.ble.DataPacket.BasePacket;
import com.pelrerex.sdk.manager.ble.DataPacket.BasePacketHead;
import com.pelrerex.sdk.manager.ble.DataPacket.BaseUpdateSummary;
import com.pelrerex.sdk.manager.ble.DataPacket.CommonReq;
import com.pelrerex.sdk.manager.ble.DataPacket.UpdateDetail;
import com.pelrerex.sdk.util.TimeUtil;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 心率呼吸监测设备（RestOn 等）管理。回调类型与 HeartBreathDeviceHelper 的命令码一致：
 * 1000 登录，1001 版本，2000 自动采集，2002 采集状态，2003/2004 开始/停止采集，2005/2006 开始/停止实时数据，
 * 2007 实时数据，2008 电量，2009/2010 开始/停止原始数据，2011 原始数据，2013 历史数据，2016 环境数据。
 */
public class HeartBreathDeviceManager extends BleManager implements IMonitorManager {

    /**
     * Callback types for commands that the inherited METHOD_ constants do not cover. The 2007 and
     * 2011 codes tag unsolicited data from handleData rather than replies.
     */
    private static final short METHOD_REAL_DATA_VIEW = 2005;
    private static final short METHOD_REAL_DATA_STOP_VIEW = 2006;
    private static final short METHOD_REAL_DATA = 2007;
    private static final short METHOD_RAW_DATA_VIEW = 2009;
    private static final short METHOD_RAW_DATA_STOP_VIEW = 2010;
    private static final short METHOD_RAW_DATA = 2011;
    private static final short METHOD_ENVIRONMENT_GET = 2016;
    /**
     * The maximum number of points per detail request; it stays below 128, so the (byte) count
     * sent in DetailReq stays positive.
     */
    private static final int DETAIL_BATCH = 100;

    private static HeartBreathDeviceManager sManager;

    /**
     * The frame currently being assembled from incoming bytes; it is replaced after each end flag.
     */
    private HeartBreathDevicePacket mReceivePack = new HeartBreathDevicePacket();
    /**
     * This is volatile, so a change made through setAlgorithmInit on another thread is seen by
     * handleData; while it is false, raw samples pass through unfiltered.
     */
    private volatile boolean algorithmInit;

    protected HeartBreathDeviceManager(Context context) {
        super(context);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context matters
     * only on the first call after creation or release.
     */
    public synchronized static HeartBreathDeviceManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new HeartBreathDeviceManager(context);
        }
        return sManager;
    }

    @Override
    public void release() {
        super.release();
        // Clearing the field makes the next getInstance build a new manager instead of returning
        // the released one.
        sManager = null;
    }

    public boolean isAlgorithmInit() {
        return algorithmInit;
    }

    public void setAlgorithmInit(boolean algorithmInit) {
        this.algorithmInit = algorithmInit;
    }

    /**
     * 把请求结果的内容转换成回调的结果
     */
    private interface Result {
        Object of(BasePacket rsp);
    }

    /**
     * 在线程池中发送请求，结果（成功时经 result 转换）以 method 为回调类型交给监听
     */
    private void request(final short method, final byte cmd, final BasePacket pack, final int timeout, final Result result) {
        // When the check fails, nothing is queued and no request is sent.
        if (!checkBluetoothState(method)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread, and the callback type is set whatever the outcome,
                // before dataCallback.
                CallbackData cd = requestDevice(cmd, pack, timeout);
                cd.setCallbackType(method);
                // The conversion runs only on success, so a failed CallbackData keeps whatever
                // result requestDevice put in it; with a null converter the reply packet is passed
                // on unchanged.
                if (cd.isSuccess() && result != null) {
                    cd.setResult(result.of((BasePacket) cd.getResult()));
                }
                dataCallback(cd);
            }
        });
    }

    public void login(String deviceName, int userId) {
        // Fills in the current time as Unix seconds and the zone offset in seconds as TimeUtil
        // reports it.
        login(deviceName, userId, (int) (System.currentTimeMillis() / 1000), TimeUtil.getTimeZoneSecond());
    }

    @Override
    public void login(String account, int userId, int time, int zoneOffset) {
        // The body is the 12-byte LoginReq, the timeout is fixed at three seconds, and there is no
        // converter, so the reply packet goes on as it is.
        request(METHOD_LOGIN, (byte) 0x01, new LoginReq(userId, time, zoneOffset), 3 * 1000, null);
    }

    @Override
    public void getDeviceVersion(int timeout) {
        request(METHOD_DEVICE_VERSION_GET, (byte) 0x02, new BasePacket(), timeout, new Result() {
            public Object of(BasePacket rsp) {
                // Converted to the plain version string, which VersionRsp leaves null when its
                // response code is non-zero.
                return ((VersionRsp) rsp).version;
            }
        });
    }

    @Override
    public void getDeviceInfo(int timeout) {
    }

    @Override
    public void electrGet(int timeout) {
        request(METHOD_ELECTR_GET, (byte) 0x40, new BasePacket(), timeout, new Result() {
            public Object of(BasePacket rsp) {
                return new BatteryBean(((PowerRsp) rsp).quantity, ((PowerRsp) rsp).voltage);
            }
        });
    }

    public void setAutoStart(boolean enable, int startHour, int startMinute, int stopHour, int stopMinute) {
        // AutoStartReq casts the hours and minutes to single bytes, so enabling 22:30 to 07:00
        // sends 1, 22, 30, 7, 0.
        request(METHOD_AUTO_START_SET, (byte) 0x21, new AutoStartReq(enable, startHour, startMinute, stopHour, stopMinute),
                3 * 1000, null);
    }

    @Override
    public void collectStart(int timeout) {
        request(METHOD_COLLECT_START, (byte) 0x31, new BasePacket(), timeout, null);
    }

    @Override
    public boolean collectStartSyn() {
        // Runs on the caller's thread and skips both the checkBluetoothState gate and
        // dataCallback; it returns only whether the request succeeded.
        return requestDevice((byte) 0x31).isSuccess();
    }

    @Override
    public void collectStop(int timeout) {
        request(METHOD_COLLECT_STOP, (byte) 0x30, new BasePacket(), timeout, null);
    }

    @Override
    public boolean collectStopSyn() {
        return requestDevice((byte) 0x30).isSuccess();
    }

    @Override
    public void collectStatusGet(int timeout) {
        request(METHOD_COLLECT_STATUS, (byte) 0x42, new BasePacket(), timeout, new Result() {
            public Object of(BasePacket rsp) {
                return ((CollectStatusRsp) rsp).status;
            }
        });
    }

    @Override
    public void realDataView(int timeout) {
        // This only starts the stream; the data itself arrives later through handleData under
        // callback type 2007.
        request(METHOD_REAL_DATA_VIEW, (byte) 0x60, new BasePacket(), timeout, null);
    }

    @Override
    public boolean realDataViewSyn() {
        return requestDevice((byte) 0x60).isSuccess();
    }

    @Override
    public void realDataStopView(int timeout) {
        request(METHOD_REAL_DATA_STOP_VIEW, (byte) 0x62, new BasePacket(), timeout, null);
    }

    @Override
    public boolean realDataStopViewSyn() {
        return requestDevice((byte) 0x62).isSuccess();
    }

    @Override
    public void startSeeRawData(int timeout) {
        // Raw samples then arrive through handleData as type 2011, filtered when the algorithm has
        // been initialized.
        request(METHOD_RAW_DATA_VIEW, (byte) 0x70, new BasePacket(), timeout, null);
    }

    @Override
    public void stopSeeRawData(int timeout) {
        request(METHOD_RAW_DATA_STOP_VIEW, (byte) 0x72, new BasePacket(), timeout, null);
    }

    public void getEnvironmentData(int timeout) {
        request(METHOD_ENVIRONMENT_GET, (byte) 0x80, new BasePacket(), timeout, new Result() {
            public Object of(BasePacket rsp) {
                return new EnvironmentData(((EnvironmentRsp) rsp).temperature, ((EnvironmentRsp) rsp).humidity);
            }
        });
    }

    /**
     * 下载设备上第 index 条起的记录，每条附分析结果
     *
     * @param userType 用户类型，交给分析算法
     */
    public void downHistory(final int userType, final int index, final int timeout) {
        if (!checkBluetoothState(METHOD_SYNC_DATA)) {
            return;
        }
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // First asks for the record summary (0x50) with an empty body; details are fetched
                // only if this succeeds.
                CallbackData cd = requestDevice((byte) 0x50, new BasePacket(), timeout);
                cd.setCallbackType(METHOD_SYNC_DATA);
                if (cd.isSuccess()) {
                    SummaryRsp rsp = (SummaryRsp) cd.getResult();
                    List<HistoryData> datas = new ArrayList<HistoryData>();
                    // Starts at index, with a negative index treated as 0; an index at or past the
                    // record count gives an empty list with the success status unchanged. Example:
                    // 5 records and index 3 fetch records 3 and 4.
                    for (int n = Math.max(0, index); n < rsp.startTimes.length; n++) {
                        Summary summary = new Summary();
                        summary.setStartTime(rsp.startTimes[n]);
                        summary.setRecordCount(rsp.recordCounts[n]);
                        // Each record's details are fetched synchronously in this same executor
                        // task, one record after another.
                        Detail detail = queryDetailSync(summary.getStartTime(), summary.getRecordCount(), timeout);
                        if (detail == null) {
                            // One failed record fails the whole download, giving status -3 and a
                            // null result even for records already fetched.
                            cd.setStatus((short) -3);
                            datas = null;
                            break;
                        }
                        HistoryData hd = new HistoryData();
                        hd.setSummary(summary);
                        hd.setDetail(detail);
                        // Analysis runs for each record with the caller's user type and this
                        // device's type.
                        hd.setAnalysis(AnalysisUtil.analysData(summary, detail, userType, getDeviceType()));
                        datas.add(hd);
                    }
                    cd.setResult(datas);
                }
                dataCallback(cd);
            }
        });
    }

    /**
     * 按每批 100 点读取一条记录的详情，任一批失败返回 null
     */
    private Detail queryDetailSync(int startTime, int recordCount, int timeout) {
        // Holds one row each for heart rate, breathing rate, status and status value, indexed by
        // point; points the device never sends stay 0.
        int[][] values = new int[4][recordCount];
        for (int index = 0; index < recordCount; index += DETAIL_BATCH) {
            // The last batch takes the remainder: recordCount 250 requests index 0, 100 and 200
            // with counts 100, 100 and 50, while recordCount 0 sends nothing and returns empty
            // arrays.
            int count = Math.min(DETAIL_BATCH, recordCount - index);
            CallbackData cd = requestDevice((byte) 0x51, new DetailReq(startTime, (short) index, (byte) count), timeout);
            if (!cd.isSuccess()) {
                return null;
            }
            int[][] points = ((DetailRsp) cd.getResult()).points;
            // Copies at most count points, so a short reply leaves zeros behind and a longer one
            // is cut off at this batch.
            for (int n = 0; n < Math.min(points.length, count); n++) {
                for (int k = 0; k < 4; k++) {
                    values[k][index + n] = points[n][k];
                }
            }
        }
        Detail detail = new Detail();
        detail.setHeartRate(values[0]);
        detail.setBreathRate(values[1]);
        detail.setStatus(values[2]);
        detail.setStatusValue(values[3]);
        return detail;
    }

    @Override
    public void handleData(byte[] buff) {
        // Bytes are appended one at a time, so one frame can span several calls and several frames
        // can share one call.
        for (int i = 0; i < buff.length; i++) {
            mReceivePack.buffer.put(buff[i]);
            int end = mReceivePack.buffer.position();
            // A frame ends when the last four bytes written, read as an int, equal
            // DataPacket.END_FLAG; at least four bytes must be present before the check can run.
            if (end >= 4 && mReceivePack.buffer.getInt(end - 4) == DataPacket.END_FLAG) {
                ((Buffer) mReceivePack.buffer).limit(end);
                // With the limit set at the frame end just above, the buffer given to check and
                // parse ends at this frame.
                if (mReceivePack.check() && mReceivePack.parse(mReceivePack.buffer)) {
                    // Real-time and raw frames are recognized by their decoded content type and
                    // streamed straight to dataCallback. Other frames with head type 3 go to
                    // mReceiveDataPack with their sequence number, and any other valid frame is
                    // dropped.
                    if (mReceivePack.msg.content instanceof RealTimeRsp) {
                        RealTimeRsp rsp = (RealTimeRsp) mReceivePack.msg.content;
                        stream(METHOD_REAL_DATA, new RealTimeData(rsp.status, rsp.heartRate, rsp.breathRate, rsp.statusValue));
                    } else if (mReceivePack.msg.content instanceof OriginalRsp) {
                        OriginalRsp rsp = (OriginalRsp) mReceivePack.msg.content;
                        stream(METHOD_RAW_DATA, algorithmInit
                                ? new OriginalData(AlgorithmUtils.filter(rsp.heart), AlgorithmUtils.filter(rsp.breath))
                                : new OriginalData(rsp.heart, rsp.breath));
                    } else if (mReceivePack.head.type == 3) {
                        mReceiveDataPack.offer(mReceivePack, mReceivePack.head.senquence);
                    }
                }
                // A fresh packet is started after every end flag, valid or not, so a bad frame
                // never merges into the next one.
                mReceivePack = new HeartBreathDevicePacket();
            }
        }
    }

    private void stream(short method, Object data) {
        // Wraps unsolicited data as a success (status 0) under the given callback type.
        CallbackData cd = new CallbackData();
        cd.setStatus((short) 0);
        cd.setCallbackType(method);
        cd.setResult(data);
        dataCallback(cd);
    }

    @Override
    public DataPacket buildDataPacket(byte type, byte cmdType, BasePacket pack) {
        // Takes the next sequence from BasePacketHead.getSenquence and defers to the full
        // overload.
        return buildDataPacket(type, BasePacketHead.getSenquence(), cmdType, (short) 0, pack);
    }

    @Override
    public DataPacket buildDataPacket(byte frameType, byte senquence, byte cmdType, short subType, BasePacket pack) {
        HeartBreathDevicePacket dataPack = new HeartBreathDevicePacket();
        dataPack.msg = new PacketBody(cmdType, pack);
        dataPack.fill(frameType, senquence);
        return dataPack;
    }

    @Override
    public boolean sendUpdateSummarySync(BaseUpdateSummary pack, int timeout) {
        // checkBluetoothState short-circuits, so no 0x52 request is sent when it fails.
        return checkBluetoothState() && requestDevice((byte) 0x52, pack, timeout).isSuccess();
    }

    @Override
    public boolean sendUpdateDetailSync(UpdateDetail pack, int timeout) {
        return checkBluetoothState() && requestDevice((byte) 0x53, pack, timeout).isSuccess();
    }

    @Override
    public void sendUpdateSummary(final BaseUpdateSummary pack, final int timeout) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData cd = new CallbackData();
                cd.setCallbackType(METHOD_UPGRADE_SUMMARY);
                // Maps the sync result to status 0 or -3 under the summary-upgrade callback type;
                // the only state check is the one inside the sync call.
                cd.setStatus(sendUpdateSummarySync(pack, timeout) ? (short) 0 : (short) -3);
                dataCallback(cd);
            }
        });
    }

    @Override
    public void sendUpdateDetail(final UpdateDetail pack, final int timeout) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CallbackData cd = new CallbackData();
                cd.setCallbackType(METHOD_UPGRADE_DETAIL);
                cd.setStatus(sendUpdateDetailSync(pack, timeout) ? (short) 0 : (short) -3);
                dataCallback(cd);
            }
        });
    }

    @Override
    public void deviceOper(final byte type, final byte msgType, final byte[] body, final int timeout, final IResultCallback callback) {
        sTheadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs the synchronous overload on the executor, so callback receives the result
                // on that executor thread; the result is dropped when callback is null.
                CallbackData cd = deviceOper(type, msgType, body, timeout);
                if (callback != null) {
                    callback.onResultCallback(cd);
                }
            }
        });
    }

    @Override
    public CallbackData deviceOper(byte type, byte msgType, byte[] body, int timeout) {
        CallbackData cd = new CallbackData();
        cd.setCallbackType(METHOD_DEVICE_OPER);
        cd.setMsgType(msgType);
        if (!checkBluetoothState()) {
            // Status is -1 when Bluetooth is on but the state check still fails and -4 when
            // Bluetooth is off; nothing is sent in either case.
            cd.setStatus((short) (isBluetoothOpen() ? -1 : -4));
            return cd;
        }
        // Goes through sendDevice with the raw body wrapped in CommonReq. Only status and data are
        // copied back, while callback type and message type come from the request.
        CallbackData reply = sendDevice(type, msgType, new CommonReq(body), timeout);
        cd.setStatus(reply.getStatus());
        cd.setData(reply.getData());
        return cd;
    }
}
