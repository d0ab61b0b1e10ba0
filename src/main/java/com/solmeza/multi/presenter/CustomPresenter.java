/*
 * Parses iBeacon commissioning replies from JSON and hands each result to every CommissionCallBack
 * registered with Protocol. It has no handler, so each reply method parses and notifies
 * synchronously on the calling thread. The three write replies share IBeaconRetCode, while the two
 * reads parse into their own head and UUID types.
 */
package com.solmeza.multi.presenter;

import com.solmeza.multi.ble.CommissionCallBack;
import com.solmeza.multi.entity.IBeaconGetHead;
import com.solmeza.multi.entity.IBeaconGetUUID;
import com.solmeza.multi.entity.IBeaconRetCode;
import com.solmeza.multi.nativeprotocol.Protocol;
import com.solmeza.multi.util.GsonUtil;

import java.util.concurrent.CopyOnWriteArrayList;

public class CustomPresenter {

	private static CustomPresenter instance;

	private CustomPresenter() {

	}

	/**
	 * Lazily creates the single instance, and it is synchronized so that concurrent first calls
	 * cannot build two.
	 */
	public synchronized static CustomPresenter getInstance() {
		if (instance == null) {
			instance = new CustomPresenter();
		}

		return instance;
	}

	/**
	 * Fetched from Protocol on every use, so later registrations are seen. The copy-on-write list
	 * lets listeners be added or removed during iteration without errors.
	 */
	private CopyOnWriteArrayList<CommissionCallBack> getCallBacks() {
		return Protocol.getInstance().getCommissionCallBack();
	}

	/**
	 * No empty check: the JSON goes straight to the parser, and its result reaches onWriteHead as
	 * returned. The other reply methods below follow the same pattern.
	 */
	public void writeHeadReply(String json){
        IBeaconRetCode iBeaconRetCode = GsonUtil.analysisJsonToObject(json, IBeaconRetCode.class);
        if (getCallBacks() != null) {
            for (CommissionCallBack cb : getCallBacks()) {
                cb.onWriteHead(iBeaconRetCode);
            }
        }
    }
    public void writePasswordReply(String json){
        IBeaconRetCode iBeaconRetCode = GsonUtil.analysisJsonToObject(json, IBeaconRetCode.class);
        if (getCallBacks() != null) {
            for (CommissionCallBack cb : getCallBacks()) {
                cb.onWritePassWord(iBeaconRetCode);
            }
        }
    }
    public void writeUuidReply(String json){
        IBeaconRetCode iBeaconRetCode = GsonUtil.analysisJsonToObject(json, IBeaconRetCode.class);
        if (getCallBacks() != null) {
            for (CommissionCallBack cb : getCallBacks()) {
                cb.onWriteUuid(iBeaconRetCode);
            }
        }
    }
    public void getHeadReply(String json){
        IBeaconGetHead iBeaconGetHead = GsonUtil.analysisJsonToObject(json, IBeaconGetHead.class);
        if (getCallBacks() != null) {
            for (CommissionCallBack cb : getCallBacks()) {
                cb.onGetHead(iBeaconGetHead);
            }
        }
    }
    public void getUuidReply(String json){
        IBeaconGetUUID iBeaconGetUUID = GsonUtil.analysisJsonToObject(json, IBeaconGetUUID.class);
        if (getCallBacks() != null) {
            for (CommissionCallBack cb : getCallBacks()) {
                cb.onGetUuid(iBeaconGetUUID);
            }
        }
    }

}
