/*
 * Singleton Bluetooth manager for a sleep-monitoring device. Each public request checks Bluetooth
 * state, then runs on the shared executor: it sends a numbered command through the base class's
 * requestDevice, reshapes the response, and reports it through dataCallback with a callback type
 * and status (0 success, -3 failure here). Incoming bytes flow through handleData, which collects
 * them into mReceivePack until a four-byte end marker. Frames with message type 65 become
 * sleep-status events, and frames with head type 3 are offered to mReceiveDataPack with their
 * sequence number. History download chains querySummarySync, then queryDetailSync for each
 * summary, then AnalysisUtil.
 */
package com.pelrerex.sdk.core.sleepdot;

import android.content.Context;
import android.os.SystemClock;

import com.pelrerex.sdk.core.sleepdot.SleepDotPacket.CollectStatusRsp;
import com.pelrerex.sdk.core.sleepdot.SleepDotPacket.DeviceInfo;
import com.pelrerex.sdk.core.sleepdot.SleepDotPacket.DeviceInfoRsp;
import com.pelrerex.sdk.core.sleepdot.SleepDotPacket.DevicePowerRsp;
import com.pelrerex.sdk.core.sleepdot.SleepDotPacket.Dot502THistoryDetail;
import com.pelrerex.sdk.core.sleepdot.SleepDotPacket.HistoryDetail;
import com.pelrerex.sdk.core.sleepdot.SleepDotPacket.HistoryDetailQueryReq;
import com.pelrerex.sdk.core.sleepdot.SleepDotPacket.HistoryDetailQueryRsp;
import com.pelrerex.sdk.core.sleepdot.SleepDotPacket.HistoryQueryReq;
import com.pelrerex.sdk.core.sleepdot.SleepDotPacket.HistoryQueryRsp;
import com.pelrerex.sdk.core.sleepdot.SleepDotPacket.HistorySummary;
import com.pelrerex.sdk.core.sleepdot.SleepDotPacket.PacketBody;
import com.pelrerex.sdk.core.sleepdot.SleepDotPacket.SetSleepCfgReq;
import com.pelrerex.sdk.core.sleepdot.SleepDotPacket.SetTimeSyncReq;
import com.pelrerex.sdk.core.sleepdot.SleepDotPacket.SetUserCfgReq;
import com.pelrerex.sdk.core.sleepdot.SleepDotPacket.SleepCfg;
import com.pelrerex.sdk.core.sleepdot.SleepDotPacket.SleepStatusRsp;
import com.pelrerex.sdk.core.sleepdot.SleepDotPacket.WeekBase;
import com.pelrerex.sdk.core.sleepdot.domain.Detail;
import com.pelrerex.sdk.core.sleepdot.domain.HistoryData;
import com.pelrerex.sdk.core.sleepdot.domain.LoginBean;
import com.pelrerex.sdk.core.sleepdot.domain.SleepStatus;
import com.pelrerex.sdk.core.sleepdot.domain.Summary;
import com.pelrerex.sdk.core.sleepdot.util.AnalysisUtil;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IMonitorManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.ble.BleManager;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.manager.ble.DataPacket.BasePacket;
import com.pelrerex.sdk.manager.ble.DataPacket.BasePacketHead;
import com.pelrerex.sdk.manager.ble.DataPacket.BaseUpdateSummary;
import com.pelrerex.sdk.manager.ble.DataPacket.CommonReq;
import com.pelrerex.sdk.manager.ble.DataPacket.UpdateDetail;
import com.pelrerex.sdk.util.SdkLog;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 深睡仪设备管理
 */
public class SleepDotManager extends BleManager implements IMonitorManager {

	/**
	 * Shared instance; release clears it, so the next getInstance call builds a new manager.
	 */
	private static SleepDotManager sManager;

	/**
	 * Frame being assembled from incoming bytes; handleData swaps in a fresh packet after each end
	 * marker.
	 */
	private SleepDotPacket mReceivePack = new SleepDotPacket();

	protected SleepDotManager(Context context) {
		super(context);
	}

	/**
	 * Synchronized lazy creation; the context is used only on the first call, and later calls
	 * return the existing instance whatever context they pass.
	 */
	public synchronized static SleepDotManager getInstance(Context context) {
		if (sManager == null) {
			sManager = new SleepDotManager(context);
		}
		return sManager;
	}

	@Override
	public void release() {
		super.release();
		sManager = null;
	}

	/**
	 * Sends command 18 and, on success, replaces the response object with its version field before
	 * the callback.
	 */
	@Override
	public void getDeviceVersion(final int timeout) {
		if (!checkBluetoothState(IDeviceManager.METHOD_DEVICE_VERSION_GET)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData cd = requestDevice((byte) 18, timeout);
				cd.setCallbackType(IDeviceManager.METHOD_DEVICE_VERSION_GET);
				if (cd.isSuccess()) {
					SleepDotPacket.DevVerInfoRsp rsp = (SleepDotPacket.DevVerInfoRsp) cd.getResult();
					cd.setResult(rsp.version);
				}
				dataCallback(cd);
			}
		});
	}

	@Override
	public void getDeviceInfo(final int timeout) {
	}

	/**
	 * A non-positive userId is rejected with status -3 at once, before any Bluetooth check or
	 * device traffic.
	 */
	@Override
	public void login(final String account, final int userId, final int time, final int zoneOffset) {
		if (userId <= 0) {
			CallbackData cd = new CallbackData();
			cd.setCallbackType(METHOD_LOGIN);
			cd.setStatus((short) -3);
			dataCallback(cd);
			return;
		}

		if (!checkBluetoothState(METHOD_LOGIN)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {

				SystemClock.sleep(1000);
				CallbackData cd = null;
				// Up to six setUserCfg attempts back to back with no pause; cd keeps the last
				// result, so a run of six failures reports the sixth failure.
				int sendCount = 6;
				for (int i = 0; i < sendCount; i++) {
					cd = setUserCfg(userId);
					SdkLog.log(TAG + " setUserCfg i:" + i + ",data:" + cd);
					if (cd.isSuccess()) {
						break;
					}
				}
				cd.setCallbackType(METHOD_LOGIN);
				// On success the time sync result is ignored, but a null product info turns the
				// login into -3; a failed user config reports -3 and then disconnects.
				if (cd.isSuccess()) {
					syncTime(time, zoneOffset);
					DeviceInfo deviceInfo = getProductInfo();
					if (deviceInfo != null) {
						LoginBean loginBean = new LoginBean();
						loginBean.setDeviceId(deviceInfo.deviceId);
						loginBean.setHardwareVersion(String.valueOf(deviceInfo.usVerCode));
						cd.setResult(loginBean);
					} else {
						cd.setStatus((short) -3);
					}
					dataCallback(cd);
				} else {
					cd.setStatus((short) -3);
					dataCallback(cd);
					disconnect(false);
				}
			}
		});
	}

	/**
	 * Feeds bytes one at a time; after each byte, once at least four are buffered, the int ending
	 * at the current position is compared with the frame end marker, using the buffer's byte
	 * order.
	 */
	@Override
	public void handleData(byte[] buff) {
		for (int i = 0; i < buff.length; i++) {
			mReceivePack.buffer.put(buff[i]);
			int endValidPostion = mReceivePack.buffer.position();
			if (endValidPostion >= 4) {
				// the last four bytes mark the end of a frame
				if (mReceivePack.buffer
						.getInt(endValidPostion - 4) == 610222125) {
					((Buffer) mReceivePack.buffer).limit(endValidPostion);
					if (mReceivePack.check()) {
						boolean isParseOk = mReceivePack.parse(mReceivePack.buffer);
						if (isParseOk) {
							// Message type 65 is pushed unsolicited as a METHOD_SLEEP_STATUS
							// callback with status 0, in the same SleepStatus shape that
							// sleepStatusGet returns.
							if (mReceivePack.msg.type == 65) {
								CallbackData cd = new CallbackData();
								cd.setStatus((short) 0);
								cd.setCallbackType(METHOD_SLEEP_STATUS);
								SleepStatusRsp sleepStatus = (SleepStatusRsp) mReceivePack.msg.content;
								SleepStatus status = new SleepStatus();
								status.setSleepStatus(sleepStatus.sleepStatus);
								status.setWakeupStatus(sleepStatus.wakeupStatus);
								cd.setResult(status);
								dataCallback(cd);
							}
							// Head type 3 frames go to the base class queue, keyed by the frame's
							// sequence number.
							if (mReceivePack.head.type == 3) {
								mReceiveDataPack.offer(mReceivePack, mReceivePack.head.senquence);
							}
						}
					}
					// A fresh packet and head are created after every end marker, even when check
					// or parse fails, so a bad frame's bytes never carry into the next one.
					mReceivePack = new SleepDotPacket();
					mReceivePack.head = new SleepDotPacket.PacketHead();
				}
			}
		}
	}

	/**
	 * Short form: takes the next sequence from BasePacketHead.getSenquence and sub type 0.
	 */
	@Override
	public DataPacket buildDataPacket(byte type, byte cmdType, BasePacket pack) {
		return buildDataPacket(type, BasePacketHead.getSenquence(), cmdType, (short) 0, pack);
	}

	/**
	 * subTyle is not used; the payload is wrapped in a PacketBody under cmdType, and fill writes
	 * the frame type and sequence.
	 */
	@Override
	public DataPacket buildDataPacket(byte frameType, byte senquence, byte cmdType, short subTyle, BasePacket pack) {
		SleepDotPacket dataPack = new SleepDotPacket();
		dataPack.msg = new PacketBody(cmdType, pack);
		dataPack.fill(frameType, senquence);
		return dataPack;
	}

	/**
	 * 设置用户信息
	 */
	private CallbackData setUserCfg(int userId) {
		// Command 32 with no explicit timeout; login retries this call.
		SetUserCfgReq req = new SetUserCfgReq(userId);
		return requestDevice((byte) 32, req);
	}

	/**
	 * Command 16; the extra fields are passed as zero, and the response is discarded.
	 */
	private void syncTime(int time, int zoneOffset) {
		SetTimeSyncReq syncTime = new SetTimeSyncReq(time, zoneOffset, (byte) 0, 0);
		requestDevice((byte) 16, syncTime);
	}

	@Override
	public void realDataView(int timeout) {
	}

	@Override
	public boolean realDataViewSyn() {
		return true;
	}

	@Override
	public void realDataStopView(int timeout) {
	}

	@Override
	public boolean realDataStopViewSyn() {
		return true;
	}

	/**
	 * Command 64; on success the result becomes the battery percentage field.
	 */
	@Override
	public void electrGet(int timeout) {
		if (!checkBluetoothState(IMonitorManager.METHOD_ELECTR_GET)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData cd = requestDevice((byte) 64, timeout);
				cd.setCallbackType(IMonitorManager.METHOD_ELECTR_GET);
				if (cd.isSuccess()) {
					DevicePowerRsp rsp = (DevicePowerRsp) cd.getResult();
					cd.setResult(rsp.batteryPer);
				}
				dataCallback(cd);
			}
		});
	}

	@Override
	public void startSeeRawData(final int mode) {
	}

	@Override
	public void stopSeeRawData(final int mode) {
	}

	/**
	 * Reports success at once without sending anything to the device.
	 */
	@Override
	public void collectStart(int timeout) {
		CallbackData cd = new CallbackData();
		cd.setCallbackType(METHOD_COLLECT_START);
		cd.setStatus((short) 0);
		dataCallback(cd);
	}

	@Override
	public boolean collectStartSyn() {
		return true;
	}

	/**
	 * Command 48 on the executor; the raw response status is passed through.
	 */
	@Override
	public void collectStop(final int timeout) {
		if (!checkBluetoothState(IMonitorManager.METHOD_COLLECT_STOP)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData cd = requestDevice((byte) 48, timeout);
				cd.setCallbackType(IMonitorManager.METHOD_COLLECT_STOP);
				dataCallback(cd);
			}
		});
	}

	/**
	 * Same command 48, but blocking on the caller's thread and using the requestDevice overload
	 * without a timeout.
	 */
	@Override
	public boolean collectStopSyn() {
		CallbackData cd = requestDevice((byte) 48);
		return cd.isSuccess();
	}

	/**
	 * A null summary list (request failed) gives -3, and an empty list gives status 0 with an
	 * empty result; otherwise details are fetched one summary at a time in list order.
	 */
	public void downHistory(final int startTime, final int endTime) {
		if (!checkBluetoothState(IMonitorManager.METHOD_SYNC_DATA)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				List<Summary> list = querySummarySync(startTime, endTime);
				int result = -1;
				if (list == null) {
					result = -1;
				} else {
					result = list.size();
				}

				CallbackData cd = new CallbackData();
				cd.setCallbackType(IMonitorManager.METHOD_SYNC_DATA);
				if (result == -1) {
					cd.setStatus((short) -3);
					dataCallback(cd);
				} else {
					cd.setStatus((short) 0);

					List<HistoryData> datas = new ArrayList<HistoryData>();
					if (result > 0) {
						for (int n = 0; n < result; n++) {
							HistoryData hd = new HistoryData();
							Summary summary = list.get(n);
							// queryDetailSync may return null, and that null is stored and handed
							// to AnalysisUtil as is.
							Detail detail = queryDetailSync(summary.getStartTime(), summary.getRecordCount());
							hd.setSummary(summary);
							hd.setDetail(detail);
							hd.setAnaly(AnalysisUtil.analysData(hd));
							datas.add(hd);
						}
					}
					cd.setResult(datas);
					dataCallback(cd);
				}
			}
		});
	}

	/**
	 * Schedules automatic collection on every day of the week, sent as command 33.
	 */
	public void setAutoStart(final int hour, final int minute, final int duration, final int timeout) {
		if (!checkBluetoothState(IMonitorManager.METHOD_AUTO_START_SET)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				WeekBase week = new WeekBase();
				week.bMON = true;
				week.bTUE = true;
				week.bWED = true;
				week.bTHU = true;
				week.bFRI = true;
				week.bSTA = true;
				week.bSUN = true;

				// start 90 minutes earlier and extend the duration by the same amount
				int min = minute - 30;
				int hour2 = hour - 1;
				int dur = duration + 90;

				if (min < 0) {
					min += 60;
					hour2--;
				}
				if (hour2 < 0) {
					hour2 += 24;
				}

				SleepCfg sleepCfg = new SleepCfg((byte) (hour2 & 0xff), (byte) (min & 0xff), (short) (dur & 0xffff), week);
				SetSleepCfgReq req = new SetSleepCfgReq(sleepCfg);
				CallbackData cd = requestDevice((byte) 33, req, timeout);
				cd.setCallbackType(IMonitorManager.METHOD_AUTO_START_SET);
				dataCallback(cd);
			}
		});
	}

	/**
	 * Command 66; on success the result becomes the status field.
	 */
	@Override
	public void collectStatusGet(final int timeout) {
		if (!checkBluetoothState(IMonitorManager.METHOD_COLLECT_STATUS)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData cd = requestDevice((byte) 66, timeout);
				cd.setCallbackType(IMonitorManager.METHOD_COLLECT_STATUS);
				if (cd.isSuccess()) {
					CollectStatusRsp rsp = (CollectStatusRsp) cd.getResult();
					cd.setResult(rsp.status);
				}
				dataCallback(cd);
			}
		});
	}

	/**
	 * Command 65, the same message type that handleData also accepts unsolicited.
	 */
	public void sleepStatusGet(final int timeout) {
		if (!checkBluetoothState(IMonitorManager.METHOD_SLEEP_STATUS)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData cd = requestDevice((byte) 65, timeout);
				cd.setCallbackType(IMonitorManager.METHOD_SLEEP_STATUS);
				if (cd.isSuccess()) {
					SleepStatusRsp sleepStatus = (SleepStatusRsp) cd.getResult();
					SleepStatus ss = new SleepStatus();
					ss.setSleepStatus(sleepStatus.sleepStatus);
					ss.setWakeupStatus(sleepStatus.wakeupStatus);
					cd.setResult(ss);
				}
				dataCallback(cd);
			}
		});
	}

	/**
	 * Fetches detail records in chunks of 100, and any failed chunk discards everything and
	 * returns null.
	 */
	private Detail queryDetailSync(int startTime, int recordCount) {
		if (!checkBluetoothState()) {
			return null;
		}
		if (recordCount < 0) {
			return null;
		}

		// Example: 250 records gives num 2 and yushu 50, so requests run at index 0 for 100, index
		// 100 for 100 and index 200 for 50. With 200 records, a third request at index 200 is
		// still sent but copies nothing, because recordCount - index is 0.
		int num = recordCount / 100;
		int yushu = recordCount % 100;

		// With recordCount 0, one request is still made, and a Detail with empty arrays is
		// returned.
		int[] feature1 = new int[recordCount];
		int[] feature2 = new int[recordCount];
		int[] statusFlag = new int[recordCount];
		int[] eHumidity = new int[recordCount];
		int[] eTem = new int[recordCount];
		int request = 100;
		for (int i = 0; i <= num; i++) {
			int index = i * request;
			if (i == num) {
				if (yushu != 0) {
					request = yushu;
				}
			}
			HistoryDetailQueryReq req = new HistoryDetailQueryReq(startTime, (short) (index & 0xffff), (byte) (request & 0xff));
			CallbackData cd = requestDevice((byte) 81, req);
			if (cd != null && cd.getStatus() == 0) {
				HistoryDetailQueryRsp rsp = (HistoryDetailQueryRsp) cd.getResult();
				HistoryDetail[] hDetails = (HistoryDetail[]) rsp.responseMsg;
				if (hDetails != null) {
					// Capping at recordCount - index stops a response longer than the remaining
					// records from writing past the arrays.
					for (int n = 0, len = Math.min(hDetails.length, recordCount - index); n < len; n++) {
						HistoryDetail hd = hDetails[n];
						feature1[index + n] = hd.feature1;
						feature2[index + n] = hd.feature2;
						statusFlag[index + n] = hd.statusFlag;
						// Only the 502T device type carries humidity and temperature; for other
						// types those arrays stay all zero.
						if (getDeviceType() == DeviceType.DEVICE_TYPE_SLEEPDOT_502T) {
							Dot502THistoryDetail dotDt = (Dot502THistoryDetail) hd;
							eHumidity[index + n] = dotDt.eHumidity;
							eTem[index + n] = dotDt.eTem;
						}

					}
				}
			} else {
				return null;
			}
		}

		Detail detail = new Detail();
		detail.setFeature1(feature1);
		detail.setFeature2(feature2);
		detail.setStatusFlag(statusFlag);
		detail.seteHumidity(eHumidity);
		detail.seteTemp(eTem);

		return detail;
	}

	/**
	 * Returns null when the request fails, and an empty list when the response object is null.
	 */
	private List<Summary> querySummarySync(int startTime, int endTime) {
		if (!checkBluetoothState()) {
			return null;
		}

		HistoryQueryReq req = new HistoryQueryReq(startTime, endTime);
		CallbackData cd = null;
		int sendCount = 6;
		// Up to six attempts with a 500 ms pause after each failure.
		for (int i = 0; i < sendCount; i++) {
			cd = requestDevice((byte) 80, req);
			if (cd.isSuccess()) {
				break;
			}
			SystemClock.sleep(500);
		}
		if (cd.isSuccess()) {
			List<Summary> list = new ArrayList<Summary>();
			HistoryQueryRsp rsp = (HistoryQueryRsp) cd.getResult();
			if (rsp == null) {
				return list;
			}
			HistorySummary[] hSummarys = (HistorySummary[]) rsp.responseMsg;
			int curSecond = (int) (System.currentTimeMillis() / 1000);
			if (hSummarys != null) {
				for (int i = 0; i < hSummarys.length; i++) {
					// skip records older than 360 days
					if (hSummarys[i].startTime < curSecond - 360 * 24 * 3600) {
						continue;
					}
					Summary s = new Summary();
					s.setStartTime(hSummarys[i].startTime);
					s.setRecordCount(hSummarys[i].recordCount);
					s.setStopMode(hSummarys[i].stopMode);
					list.add(s);
				}
			}
			return list;
		}
		return null;
	}

	/**
	 * Runs the blocking version on the executor and maps true/false to status 0/-3.
	 */
	@Override
	public void sendUpdateSummary(final BaseUpdateSummary pack, final int time) {
		if (!checkBluetoothState(METHOD_UPGRADE_SUMMARY)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				boolean result = sendUpdateSummarySync(pack, time);
				CallbackData cd = new CallbackData();
				cd.setCallbackType(METHOD_UPGRADE_SUMMARY);
				cd.setStatus(result ? (short) 0 : (short) -3);
				dataCallback(cd);
			}
		});
	}

	/**
	 * Command 82, up to six attempts with 500 ms pauses; returns false at once if the Bluetooth
	 * check fails.
	 */
	@Override
	public boolean sendUpdateSummarySync(BaseUpdateSummary pack, int time) {
		if (checkBluetoothState()) {
			int sendCount = 6;
			for (int i = 0; i < sendCount; i++) {
				CallbackData cd = requestDevice((byte) 82, pack, time);
				if (cd.isSuccess()) {
					return true;
				}
				SystemClock.sleep(500);
			}
		}

		return false;
	}

	/**
	 * Runs the blocking version on the executor and maps true/false to status 0/-3.
	 */
	@Override
	public void sendUpdateDetail(final UpdateDetail pack, final int time) {
		if (!checkBluetoothState(METHOD_UPGRADE_DETAIL)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				boolean result = sendUpdateDetailSync(pack, time);
				CallbackData cd = new CallbackData();
				cd.setCallbackType(METHOD_UPGRADE_DETAIL);
				cd.setStatus(result ? (short) 0 : (short) -3);
				dataCallback(cd);
			}
		});
	}

	/**
	 * Command 83, with the same retry pattern as the summary upload.
	 */
	@Override
	public boolean sendUpdateDetailSync(UpdateDetail pack, int time) {
		if (checkBluetoothState()) {
			int sendCount = 6;
			for (int i = 0; i < sendCount; i++) {
				CallbackData cd = requestDevice((byte) 83, pack, time);
				SdkLog.log(TAG + " sendUpdateDetailSync i:" + i + ",cd:" + cd);
				if (cd.isSuccess()) {
					return true;
				}
				SystemClock.sleep(500);
			}
		}
		return false;
	}

	/**
	 * Command 17; returns the embedded device info, or null when Bluetooth is unavailable or the
	 * request fails.
	 */
	private DeviceInfo getProductInfo() {
		if (checkBluetoothState()) {
			CallbackData dd = requestDevice((byte) 17);
			if (dd.isSuccess()) {
				DeviceInfoRsp rsp = (DeviceInfoRsp) dd.getResult();
				return rsp.xDeviceInfo;
			}
		}
		return null;
	}

	/**
	 * Runs the blocking deviceOper on the executor; the callback is optional, and the result is
	 * dropped when it is null.
	 */
	@Override
	public void deviceOper(byte type, byte msgType, byte[] body, int timeout, IResultCallback callback) {
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData cd = deviceOper(type, msgType, body, timeout);
				if (callback != null) {
					callback.onResultCallback(cd);
				}
			}
		});
	}

	/**
	 * Pass-through for caller-built commands. It reports status -4 when Bluetooth is off and -1
	 * when not connected; otherwise it sends the raw body with the caller's frame and message
	 * type, and copies back only the status and data.
	 */
	@Override
	public CallbackData deviceOper(byte type, byte msgType, byte[] body, int timeout) {
		CallbackData cd = new CallbackData();
		cd.setCallbackType(METHOD_DEVICE_OPER);
		cd.setMsgType(msgType);
		if (!isBluetoothOpen()) {
			cd.setStatus((short) -4);
			return cd;
		}
		if (!isConnected()) {
			cd.setStatus((short) -1);
			return cd;
		}
		CommonReq req = new CommonReq(body);
		SdkLog.log(TAG + " deviceOper frameType:" + type + ",msgType:" + msgType + ",packet:" + req + ",timeout:" + timeout);
		CallbackData cd2 = sendDevice(type, msgType, req, timeout);
		SdkLog.log(TAG + " deviceOper sync data:" + cd2);
		cd.setStatus(cd2.getStatus());
		cd.setData(cd2.getData());
		return cd;
	}

}
