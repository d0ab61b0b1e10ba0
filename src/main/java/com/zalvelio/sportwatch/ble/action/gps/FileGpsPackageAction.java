/*
 * Fetches a range of raw GPS data packets: create stores an inclusive start and end index, and
 * fillRequest writes each index into the request. Because isMultiPackage is true, parseResponse
 * runs once per incoming packet and files each 17-byte payload under its index. notifyResult
 * passes the map to the callback, and reset empties it and the counter between runs.
 */
package com.zalvelio.sportwatch.ble.action.gps;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.util.ByteUtils2;
import com.zalvelio.sportwatch.ble.util.Logger2;
import com.zalvelio.sportwatch.ble.util.NumberBytesUtils;

import java.util.HashMap;

public final class FileGpsPackageAction extends BaseAction<HashMap<String, byte[]>> {
	

	private HashMap<String, byte[]> packageMap = new HashMap<String, byte[]>();
	/**
	 * Counts every accepted packet, repeats included, so it can exceed the number of map entries.
	 */
	private int packageSum = 0;//包总数
	
	private int startPackageNo =0;
	private int endPackageNo =0;
	
	protected FileGpsPackageAction(){
		setActionType(7);
	}
	
	/**
	 * 请求第 startPackageNo 到 endPackageNo 个包（最多 9 个）
	 */
	public static FileGpsPackageAction create(int startPackageNo, int endPackageNo){
		FileGpsPackageAction action = new FileGpsPackageAction();
		action.startPackageNo = startPackageNo;
		action.endPackageNo = endPackageNo;
		return action;
	}
	

	@Override
	public void fillRequest(byte[] request) {
        request[0] = (byte) 67;
        request[1] = 0x03;
        // Each index is a little-endian short at offset 2+2*(no-start): start 5 and end 7 put 5 at
        // offset 2, 6 at 4 and 7 at 6.
        for(int no = startPackageNo ; no <= endPackageNo ; no++){
            NumberBytesUtils.putShortLE(request, (short)no, 2+2*(no - startPackageNo));
        }
	}

	@Override
	public void parseResponse(byte[] response) {
		String prefix = ByteUtils2.bytesToText(response, 1);
		Logger2.info("prefix :"+prefix);
		if( "".equals(prefix)){//数据包
			packageSum++;
			// The index is read as a signed short, and its decimal text becomes the map key.
			short packageIdx = NumberBytesUtils.getShortLE(response, 1);
			Logger2.info("packageSum :"+packageSum+" ,packageNo :"+packageIdx);
			byte[] reviceData = new byte[17];
			System.arraycopy(response, 3, reviceData, 0, reviceData.length);
			// A repeated index replaces the earlier payload under the same key.
			packageMap.put(String.valueOf(packageIdx), reviceData);
			Logger2.info("reviceMap :"+packageMap);
		}
		
   
	}

	@Override
	protected void notifyResult() {
		Logger2.info("notifyResult reviceMap :"+packageMap);
	    callbackResult(packageMap);
	}

	@Override
	public boolean isMultiPackage() {
		return true;
	}


	@Override
	public boolean isResponseValid(byte[] response) {
		String prefix = ByteUtils2.bytesToText(response, 13);
		if("FILENAMEERROR".equals(prefix)){
			return false;
		}
		prefix = ByteUtils2.bytesToText(response, 1);
		return "".equals(prefix);
	}

	@Override
	public void reset() {
		packageSum = 0;
		packageMap.clear();
	}

}
