/*
 * Runs the measuring service's connection state machine on this Handler's looper: each message's
 * arg1 picks a parent device type and its child type, service.getState gives the parent's current
 * ConnectionState, and msg.what is the request or event code. Close, status-query and what-73
 * probe codes are handled first, in any state. Inside each state, search results, open requests
 * and connect outcomes move the parent's DeviceInfo2 in stateMap through SEARCHING, FOUND,
 * RESEARCH, PROBING, OPENING and OPENED. Replies go to the client through service.sendMessage with
 * type 100. BFactory supplies discovery objects, workers, channel types and a shared second-search
 * flag.
 */
package com.sellarel.mcloud.background;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.MMeasureService.ConnectionState;
import com.sellarel.mcloud.background.audio.HeadsetAudioController;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.util.HashMap;

class MeasureServiceHandler extends Handler {
	/**
	 * All state lives in the service (clientMessenger, stateMap, discovery, worker); the handler
	 * keeps none of its own.
	 */
	final MMeasureService service;

	MeasureServiceHandler(MMeasureService measureService) {
		service = measureService;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The first message carrying a replyTo fixes the client messenger; later replyTo values
		// never replace it.
		if (service.clientMessenger == null && msg.replyTo != null) {
			service.clientMessenger = msg.replyTo;
		}

		// map ctl -> connection
		int parentType = (msg.arg1 & 255);
		// arg1 packs the parent code in bits 0-7 and the child code from bit 16 up. For example,
		// 0x00030005 gives parent 5 and child 3. A zero child field falls back to
		// BFactory.getChild for the parent.
		int childtype = msg.arg1 >> 16;
		if (childtype == 0)
			childtype = BFactory.getChild(parentType);

		Log.i("MClientService", "parenttype =========== " + parentType + "map=" + service.stateMap);
		Log.i("MClientService", "childType =========== " + childtype);

		DeviceType parentDevType = BFactory.getDeviceEnum(parentType);
		DeviceType childDevType = BFactory.getDeviceEnum(childtype);
		// info is the object held in stateMap, so writes to info.state update the entry even where
		// no put follows. It is null for a parent with no entry.
		ConnectionState devState = service.getState(parentDevType);
		DeviceInfo2 info = service.stateMap.get(parentDevType);

		Log.e(">>>>>", "class parentDevType : " + parentDevType);
		Log.e(">>>>>", "class mStateMap : " + service.stateMap);
		Log.e(">>>>>", "class Servuce : " + service);
		Log.e(">>>>>", "class Handle : " + MeasureServiceHandler.this);
		Log.e(">>>>>", "mapSize = " + service.stateMap.size());

		Log.e(">>>>>", "---------------------------------------------");

		// For any live entry, discovery and worker are refreshed from BFactory, so OPENED-state
		// sends below reach the worker of this message's child type.
		if (info != null && info.state != ConnectionState.DISCONNECTED) {
			service.discovery = BFactory.getDiscovery(parentDevType);
			service.worker = BFactory.fetchWorker(BFactory.getDeviceEnum(childtype));
		}

		Log.i("MClientService", "[connect] recv request=" + msg.what + ", dev = " + (msg.arg1 & 255) + ", state =" + devState + ",cmd=" + msg.arg2 + ", mSearching=" + msg.obj + "+" + service);

		// what 73 with arg1 and arg2 both 255 is a probe: the handler posts 1014 to itself when
		// OPENED, else 1013. That posted message has arg1 0, so it is handled for parent code 0.
		boolean needFindSub = msg.what == 73;

		if (needFindSub) {
			int cmd = msg.arg1;

			if (cmd == 255) {
				int cmdValue = msg.arg2;
				if (cmdValue == 255) {
					boolean found = (devState == ConnectionState.OPENED) ? true : false;
					int measureresponse = found ? 1014 : 1013;
					sendEmptyMessage(measureresponse);
				}
			}
		}

		// devState was read above, so after a close here the state switch below still runs with
		// the pre-close state.
		switch (msg.what) {
		case 3:
			// The client hears 1014 with the address only when the device was OPENED; the parent
			// entry and the child's worker are closed either way.
			if (info != null && info.state == ConnectionState.OPENED) {
				service.sendMessage(100, BFactory.getDeviceNum(info.deviceType), 1014, info.workerParam);// 设备关闭消息
			}
			service.closeDevice(parentDevType);
			BFactory.closeWorker(childDevType);
			break;
		case 4:
			// The reply carries the device number (0 with no entry), the getDeviceStatus value,
			// and the stored address only when that status is 1012.
			int measureinfo = 0;
			if (info != null) {
				measureinfo = BFactory.getDeviceNum(parentDevType);
			}
			int deviceStatus = service.getDeviceStatus(parentDevType);
			String deviceAdd = "";
			if (deviceStatus == 1012) {
				deviceAdd = info.workerParam;
			}

			service.sendMessage(100, measureinfo, deviceStatus, deviceAdd);// 查询连接状态
			break;
		default:
			break;
		}

		Log.i("MClientService", "state machine operation " + devState);
		switch (devState) {
		// 关闭状态 There's no connection
		case DISCONNECTED:
			// Unknown parent codes stop here, since the map is keyed by parent type.
			if (parentDevType == null) {
				return;
			}
			switch (msg.what) {
			// Open request: msg.obj is the search keyword. The new entry is stored as DISCONNECTED
			// before discovery is looked up, and a parent without discovery is reported and
			// closed.
			case 1:

				// 打开设备
				info = new DeviceInfo2();
				info.deviceType = parentDevType;
				info.childType = childDevType;
				info.state = ConnectionState.DISCONNECTED;
				info.searchKeyword = (String) msg.obj;

				service.stateMap.put(parentDevType, info);

				// 父设备
				service.discovery = BFactory.getDiscovery(parentDevType);

				if (service.discovery == null) {
					service.reportAndClose(parentDevType);
					return;
				}

				// If discovery accepts the keyword itself or the child is BT_2, the keyword
				// becomes the address and a 10000 ms open starts in PROBING. Otherwise a scan
				// starts in SEARCHING.
				if (service.discovery.isProbable(info.searchKeyword) || BFactory.getChannelType(childDevType) == BFactory.ChannelType.BT_2) {

					// 有些设备不需要扫描过程
					// 蓝牙2.0设备直接连接
					info.workerParam = info.searchKeyword;
					service.openChildDevice(parentDevType, childDevType, info.workerParam, 10000);
					info.state = ConnectionState.PROBING;
					service.stateMap.put(parentDevType, info);
					Log.i("MClientService", "probe" + info.workerParam);
				} else {
					// 启动扫描过程
					service.searchDevice(parentDevType, info.searchKeyword);
					info.deviceType = parentDevType;
					info.childType = childDevType;
					info.state = ConnectionState.SEARCHING;
					service.stateMap.put(parentDevType, info);
					Log.i("MClientService", "search" + info.searchKeyword);
				}
				break;
			// A scan result while DISCONNECTED is used only with a HeadsetAudioController
			// discovery, which goes straight to a 15000 ms open. The missing break only falls into
			// default.
			case 12288:
				Log.i("MClientService", "result return" + msg.obj + "state =" + devState);
				if (service.discovery instanceof HeadsetAudioController) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("detail", (String) msg.obj);

					service.sendMessage(100, parentType, 1003, data);
					info.state = ConnectionState.FOUND;
					info.workerParam = (String) msg.obj;

					service.openChildDevice(parentDevType, childDevType, info.workerParam, 15000);

					info.state = ConnectionState.OPENING;// 直接从扫描切换到打开过程，不添加识别过程
				}
			default:
				break;
			}
			break;
		case SEARCHING:
			switch (msg.what) {
			// Each result is forwarded as 1003 with detail and rssi (arg2). The state becomes
			// FOUND before the filter runs, so a rejected result still leaves the entry FOUND.
			case 12288:
				Log.i("MClientService", "result return" + msg.obj + "state =" + devState + "DeviceFilter=" + info.searchKeyword);
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("detail", (String) msg.obj);
				data.put("rssi", msg.arg2);

				service.sendMessage(100, parentType, 1003, data);
				String resultdata = (String) msg.obj;

				info.state = ConnectionState.FOUND;
				// A result is accepted when the keyword has more than one character and occurs in
				// it, or when the keyword is null or ":" and the child type auto-opens. For
				// example, keyword "AA:BB" matches "Scale|AA:BB:CC".
				if (!(((info.searchKeyword != null && info.searchKeyword.length() > 1 && resultdata.contains(info.searchKeyword)) || ((info.searchKeyword == null || info.searchKeyword.equals(":")) && (BFactory.isAutoOpen(childDevType)))))) {
					// 不处于自连接状态
					Log.i("MClientService", "info.mDeviceFilter =" + info.searchKeyword + ", adrr=" + resultdata + ", auto open=" + BFactory.isAutoOpen(childDevType));
				} else {
					if (resultdata != null) {
						// Everything up to the first '|' is dropped, so "Scale|AA:BB:CC" becomes
						// "AA:BB:CC". With no '|', indexOf gives -1 and the whole string stays.
						resultdata = resultdata.substring(resultdata.indexOf('|') + 1);
					}
					// 发现后，直接连接
					if (BFactory.getChannelType(childDevType) == BFactory.getChannelType(parentDevType)) {
						info.deviceType = parentDevType;
						info.childType = childDevType;
						info.workerParam = resultdata;

						service.openChildDevice(parentDevType, childDevType, info.workerParam, 15000);
						info.state = ConnectionState.OPENING;
						service.stateMap.put(parentDevType, info);

					} else if (info.searchKeyword == null || info.searchKeyword.equals(":")) {
						// child uses another channel: search again on the child's channel
						info.workerParam = resultdata;
						service.discovery.cancel();

						Log.v("MClientService", "send time in MMeasure=" + System.currentTimeMillis());
						// While this flag is set, RESEARCH drops results and one 1002 is
						// swallowed.
						BFactory.setIsSecondSearch(true);
						service.researchDevice(childDevType, resultdata);
						info.state = ConnectionState.RESEARCH;
						service.stateMap.put(parentDevType, info);
					}
				}
				break;
			// When a search ends with no usable device, the entry returns to DISCONNECTED, the
			// parent's child mapping is reset to 0, and the client gets 1006.
			case 1007:
			case 12289:
				info.state = ConnectionState.DISCONNECTED;

				BFactory.setChild(parentType, 0);

				Log.i("MClientService", "result return0|not found");
				service.sendMessage(100, parentType, 1006, "1|not found");
				break;
			case 1008:
				service.sendMessage(100, parentType, 1008, "");
				break;
			case 1002:

				// The first 1002 after a second search is consumed by clearing the flag instead of
				// reaching the client.
				if (BFactory.IsSecondSearch()) {
					BFactory.setIsSecondSearch(false);
				} else {
					service.sendMessage(100, parentType, 1002, "");
				}
				break;
			default:
				break;
			}
			break;
		case PROBING:
			switch (msg.what) {
			// The connected report carries the child code in arg1, not the parent code, together
			// with the stored address.
			case 1012:
				info.state = ConnectionState.OPENED;
				service.acquireWakeLock();

				service.sendMessage(100, childtype, 1012, info.workerParam);
				Log.i("MClientService", "PROBING => BluetoothMessage.msg_socket_connected =" + info.workerParam);
				break;
			case 1007:
				// A 1007 while probing reaches the client as 1013 and closes the entry.
				service.sendMessage(100, parentType, 1013, info.workerParam);

				service.closeDevice(parentDevType);
				break;
			case 1011:
				service.sendMessage(100, parentType, 1011, "");
				break;
			case 1013:
				Log.i("MClientService", "state return" + devState);
				Log.i("MClientService", "info return" + info);
				if (info == null) {
					return;
				}

				// A 1013 while probing falls back to a keyword-less scan on the parent of the
				// child type instead of closing.
				BFactory.setIsSecondSearch(false);
				service.searchDevice(BFactory.getDeviceEnum(BFactory.getParentType(childtype)), null);
				info.state = ConnectionState.SEARCHING;
				break;
			default:
				break;
			}
			break;
		case FOUND:
			if (parentDevType == null) {
				return;
			}
			switch (msg.what) {
			// A MAC address in msg.obj is either searched again on the child's channel (RESEARCH)
			// or opened directly (OPENING). Anything else restarts the scan with the stored
			// keyword.
			case 1:
				info.deviceType = parentDevType;
				info.childType = childDevType;
				String devAddr = (String) msg.obj;
				if (devAddr != null && BluetoothUtils.isMacAddr(devAddr)) {
					if (BFactory.getChannelType(childDevType) != BFactory.getChannelType(parentDevType)) {
						// child uses another channel: search again on the child's channel
						service.discovery.cancel();
						BFactory.setIsSecondSearch(true);
						info.state = ConnectionState.RESEARCH;
						info.searchKeyword = devAddr;
						info.workerParam = devAddr;
						service.stateMap.put(parentDevType, info);
						service.researchDevice(childDevType, devAddr);
					} else {
						info.deviceType = parentDevType;
						info.childType = childDevType;
						info.workerParam = (String) msg.obj;
						info.state = ConnectionState.OPENING;
						// Only the final log reads devState after this.
						devState = info.state;
						service.openChildDevice(parentDevType, childDevType, info.workerParam, 15000);
						service.stateMap.put(parentDevType, info);
					}
				} else {
					Log.i("MClientService", "search FOUND");
					service.searchDevice(parentDevType, info.searchKeyword);
					info.state = ConnectionState.SEARCHING;
				}
				break;
			case 1007:
				info.state = ConnectionState.DISCONNECTED;

				BFactory.setChild(parentType, 0);

				Log.i("MClientService", "result return0|not found");
				BFactory.closeWorker(childDevType);
				service.sendMessage(100, parentType, 1006, "1|not found");
				break;
			// Uses the same filter and prefix stripping as SEARCHING, but a match opens directly
			// with no channel check.
			case 12288:
				Log.i("MClientService", "result return" + msg.obj + "state =" + devState);
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("detail", (String) msg.obj);
				data.put("rssi", msg.arg2);

				service.sendMessage(100, parentType, 1003, data);
				String foundAddr = (String) msg.obj;
				if (!(((info.searchKeyword != null && info.searchKeyword.length() > 1 && foundAddr.contains(info.searchKeyword)) || ((info.searchKeyword == null || info.searchKeyword.equals(":")) && (BFactory.isAutoOpen(childDevType)))))) {
					Log.i("MClientService", "info.mDeviceFilter =" + info.searchKeyword + ", adrr=" + foundAddr + ", auto open=" + BFactory.isAutoOpen(childDevType));
				} else {
					foundAddr = foundAddr.substring(foundAddr.indexOf('|') + 1);

					info.deviceType = parentDevType;
					info.childType = childDevType;
					info.workerParam = foundAddr;
					service.openChildDevice(parentDevType, childDevType, info.workerParam, 15000);
					info.state = ConnectionState.OPENING;
					service.stateMap.put(parentDevType, info);
				}
				break;
			case 12290:
				// The entry stays FOUND and the client gets 1005.
				info.state = ConnectionState.FOUND;
				Log.i("MClientService", "result return1|found");
				service.sendMessage(100, parentType, 1005, "found");
				break;
			default:
				break;
			}
			break;
		case RESEARCH:
			switch (msg.what) {
			case 12288:
				// Results are dropped while the second-search flag is set. The 1002 case below
				// clears it, so only later results are matched and opened.
				if (BFactory.IsSecondSearch()) {
					Log.e("MClientService", "ble receive repeated...");
					break;
				}
				Log.i("MClientService", "result return" + msg.obj + "state =" + devState + "DeviceFilter=" + info.searchKeyword);
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("detail", (String) msg.obj);
				data.put("rssi", msg.arg2);
				service.sendMessage(100, (BFactory.getDeviceNum(parentDevType)), 1003, data);
				String detailInfo = (String) msg.obj;
				int ind = 0;
				if (!(((info.searchKeyword != null && info.searchKeyword.length() > 1 && detailInfo.contains(info.searchKeyword)) || ((info.searchKeyword == null || info.searchKeyword.equals(":")) && (BFactory.isAutoOpen(childDevType))))))
					Log.i("MClientService", "info.mDeviceFilter =" + info.searchKeyword + ", adrr=" + detailInfo + ", auto open=" + BFactory.isAutoOpen(childDevType));
				else {
					if (detailInfo != null) {
						ind = detailInfo.indexOf('|');
						detailInfo = detailInfo.substring(ind + 1);
					}

					info.deviceType = parentDevType;
					info.childType = childDevType;
					info.workerParam = detailInfo;
					service.openChildDevice(parentDevType, childDevType, info.workerParam, 15000);
					info.state = ConnectionState.OPENING;
					service.stateMap.put(parentDevType, info);
				}
				break;
			case 1002:
				BFactory.setIsSecondSearch(false);
				break;
			// Whether the second search ends (12289) or reports found (12290), the address kept
			// from the first search opens for 15000 ms.
			case 12289:
				info.deviceType = parentDevType;
				info.childType = childDevType;
				info.state = ConnectionState.OPENING;
				service.stateMap.put(parentDevType, info);
				service.openChildDevice(parentDevType, childDevType, info.workerParam, 15000);
				break;
			case 12290:
				info.deviceType = parentDevType;
				info.childType = childDevType;
				service.openChildDevice(parentDevType, childDevType, info.workerParam, 15000);
				info.state = ConnectionState.OPENING;
				service.stateMap.put(parentDevType, info);
				break;
			default:
				break;
			}
			break;
		case OPENING:
			switch (msg.what) {
			case 1011:
				service.sendMessage(100, parentType, 1011, "");
				break;
			// Unlike PROBING, the reported address here is msg.obj, not the stored workerParam.
			case 1012:
				info.state = ConnectionState.OPENED;
				service.stateMap.put(parentDevType, info);
				service.acquireWakeLock();
				service.sendMessage(100, childtype, 1012, msg.obj);
				Log.i("MClientService", "PROBING => BluetoothMessage.msg_socket_connected =" + info.workerParam);
				break;
			case 1007:
			case 1013:
				if (info == null) {
					return;
				}
				if (parentDevType == null) {
					return;
				}

				String deviceConnAdd = "";
				if (msg.obj instanceof String) {
					deviceConnAdd = (String) msg.obj;
				}

				// A failure for another address is ignored, so it cannot close the current open:
				// opening "AA" and failing "BB" returns here. A non-String obj becomes "" and is
				// ignored whenever an address is stored.
				if (info.workerParam != null && !(info.workerParam.equals(deviceConnAdd))) {
					Log.e("MClientService", "[connect ]msg_socket_connect_failed info.mDeviceAddr=" + info.workerParam + ", while addr = " + deviceConnAdd);
					return;
				}
				service.sendMessage(100, parentType, 1013, deviceConnAdd);
				service.closeDevice(parentDevType);
				break;
			default:
				break;
			}
			break;
		case OPENED:
			switch (msg.what) {
			// arg2 and the HashMap in msg.obj go to the current worker. Without a worker the
			// message is dropped.
			case 2:
				if (service.worker == null) {
					return;
				}
				HashMap sendData = (HashMap) msg.obj;
				service.worker.sendTo(msg.arg2, sendData);
				break;
			case 200:
			case 300:
				// forwarded to the client with the request code as message type
				service.sendMessage(msg.what, parentType, msg.arg2, msg.obj);
				break;
			case 1007:
			case 1014:
				if (info == null) {
					return;
				}

				String deviceConnAdd = "";
				if (msg.obj instanceof String) {
					deviceConnAdd = (String) msg.obj;
				}

				// The connection closes before any check. If a mismatched address returns early
				// below, the link is already down but closeWorker is skipped.
				service.closeConnection(info);
				Log.i("MClientService", "MMeasureService bluetooth shut ? = " + msg.arg2);

				// With arg2 0, the client gets 1014 and the search is cancelled, but only for the
				// stored address. Any other arg2 reports 1007 unconditionally.
				if (msg.arg2 == 0) {
					Log.i("MClientService", "MMeasureService devType = " + parentDevType);
					if (parentDevType == null) {
						return;
					}

					Log.i("MClientService", "MMeasureService info.mDeviceAddr = " + info.workerParam + ", dev=" + deviceConnAdd);
					if (info.workerParam != null && !(info.workerParam.equals(deviceConnAdd))) {
						return;
					}

					service.sendMessage(100, BFactory.getDeviceNum(info.deviceType), 1014, deviceConnAdd);
					service.cancelSearch(info);
				} else {
					service.sendMessage(100, BFactory.getDeviceNum(info.deviceType), 1007, deviceConnAdd);
				}

				BFactory.closeWorker(childDevType);

				break;
			// Relay send (5) and cancel (6) pass arg2 straight to the worker. Without a worker the
			// message is dropped.
			case 5:
				if (service.worker == null) {
					return;
				}
				HashMap relayData = (HashMap) msg.obj;
				service.worker.sendRelayTo(msg.arg2, relayData);
				break;
			case 6:
				if (service.worker == null) {
					return;
				}
				service.worker.cancelRelay(msg.arg2);
				break;
			default:
				break;
			}
			break;
		}
		Log.i("MClientService", "[connect] devType = " + parentDevType + "state = " + devState + ",state new=" + service.stateMap.get(parentDevType) + ", info=" + info + ",map=" + service.stateMap + "-" + service);
	}
}
