/*
 * Reads one GPS file's totals from the watch: create binds the file summary and the
 * watch-generation flag, fillRequest asks for that file by its 7-byte name code, and parseResponse
 * decodes totals into the single FileGpsCountDataHolder kept by the action. Old-style and
 * new-style watches lay out the reply differently, so newWatch picks the decoder. reset links the
 * holder to its summary, and notifyResult stamps the flag and hands the same holder to the
 * callback.
 */
package com.zalvelio.sportwatch.ble.action.gps;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.action.gps.entity.FileGpsCountDataHolder;
import com.zalvelio.sportwatch.ble.action.gps.entity.FileGpsSummaryHolder;
import com.zalvelio.sportwatch.ble.util.ByteUtils2;
import com.zalvelio.sportwatch.ble.util.Logger2;
import com.zalvelio.sportwatch.ble.util.NumberBytesUtils;

/**
 * 数据统计文件大小
 *
 */
public final class FileGpsCountAction extends BaseAction<FileGpsCountDataHolder> {
	
	private FileGpsSummaryHolder summaryHolder;
	private boolean newWatch = false;
	private FileGpsCountDataHolder countData = new FileGpsCountDataHolder();
	
	private FileGpsCountAction(){
		setActionType(9);
	}
	
	/**
	 * The summary must carry a name code of at least 7 bytes, because fillRequest copies exactly 7
	 * bytes from it.
	 */
	public static FileGpsCountAction create(FileGpsSummaryHolder _summaryHolder, boolean _newWatch ){
		FileGpsCountAction action = new FileGpsCountAction();
		action.summaryHolder = _summaryHolder;
		action.newWatch = _newWatch;
		return action;
	}
	
	@Override
	public void fillRequest(byte[] request) {
        request[0] = (byte) 67;
        request[1] = (byte) 7;
        // The name code fills request bytes 2 to 8, after the two command bytes.
        System.arraycopy(summaryHolder.getFileNameCode(), 0, request, 2, 7);
	}

	@Override
	public void parseResponse(byte[] response) {
	     String prefix = ByteUtils2.bytesToText(response, 1);
	     Logger2.error("countData :"+ByteUtils2.toHex(response));
	     Logger2.info("prefix :"+prefix);
	        // A reply is decoded only if it passes the prefix check and byte 1 is 0x07, the same
	        // test as isResponseValid; other replies leave countData unchanged.
	        if ("".equals(prefix)) {
	        	if(response[1] == 0x07){
	        		if(newWatch){
	        	        int totalFlow = NumberBytesUtils.getIntLE(response, 2);
	        	        int totalKcal = NumberBytesUtils.getIntLE(response, 6);
	        	        int sec = ByteUtils2.toUnsigned(response[10]);
	        	        int min = ByteUtils2.toUnsigned(response[11]);
	        	        int hour = ByteUtils2.toUnsigned(response[12]);
	        	        int dataLen = NumberBytesUtils.getShortLE(response, 13);
	        	        
	        	        // The 0xFFFFFFFFL mask compares as unsigned, so an int with its high bit
	        	        // set also counts as at least 655350 and is zeroed.
	        	        if((totalFlow&0xFFFFFFFFL) >= 655350){
	        	        	totalFlow = 0;//超过这个数为无效值
	        	        }
	        	        int maxBpm = ByteUtils2.toUnsigned(response[15]);//最大心率
	        	        int avgBpm = ByteUtils2.toUnsigned(response[16]);//平均心率
	        	        countData.setAvgBpm(avgBpm);
	        	        countData.setMaxBpm(maxBpm);
	        			// Distance is the raw value times 10: a raw 1234 gives 12340.
	        			countData.setDistance(totalFlow*10);
	        	        // Integer division drops the remainder: a raw 2575 gives 257.
	        	        countData.setKcal(totalKcal/10);//目前卡路里*10
	        	        countData.setDataLen(dataLen);
	        	        int totalSec = hour * 60 * 60 + min * 60 + sec;
	        	        // A dataLen of 2880 or more caps the duration at 28800 s. Otherwise a zero
	        	        // clock time falls back to dataLen*10, so 150 gives 1500 s.
	        	        if(dataLen >= (28800/10)){ //如果大于的话等于8小时
	        	        	totalSec = 8*60*60;
	        	        }else{
	        	        	if(totalSec == 0){
	        	        		totalSec = dataLen * 10;
	        	        	}
	        	        }
	        			countData.setTotalSec(totalSec);
	        		}else{
	        			int totalFlow =  NumberBytesUtils.getShortLE(response, 2);
		        	    int totalKcal = NumberBytesUtils.getIntLE(response, 4);
	        			int dataLen = NumberBytesUtils.getShortLE(response, 8);
	        			// The mask reads the short as unsigned, so 0xFFFF becomes 65535 and
	        			// matches the invalid marker below.
	        			totalFlow = totalFlow&0xFFFF;
	        			if(totalFlow == 65535){
	        				totalFlow = 0;//超过这个数为无效值
	        			}
	        			// The old layout scales by 100 rather than 10: a raw 400 gives 40000.
	        			countData.setDistance(totalFlow*100);
	        	        countData.setKcal(totalKcal/10);//目前卡路里*10
	        	        countData.setDataLen(dataLen);
	        			countData.setTotalSec(dataLen*10);
	        		}
	        	}
	        }
	}

	@Override
	protected void notifyResult() {
		countData.setNewWatch(newWatch);
		callbackResult(countData);
	}

	@Override
	public boolean isResponseValid(byte[] response) {
		// A 13-character "FILENAMEERROR" reply rejects the request before the normal prefix and
		// 0x07 test runs.
		String prefix = ByteUtils2.bytesToText(response, 13);
		if("FILENAMEERROR".equals(prefix)){
			return false;
		}
		prefix = ByteUtils2.bytesToText(response, 1);
       return "".equals(prefix) && response[1] == 0x07;
	}

	@Override
	public void reset() {
		// Only the summary link is refreshed here. The numeric fields keep earlier values until a
		// valid reply overwrites them.
		countData.setFileNameHolder(summaryHolder);
	}

}
