/*
 * Lists the GPS files stored on the watch. Each reply beginning with "FILE" carries up to two
 * 7-byte file name codes. parseSummary turns each code into a FileGpsSummaryHolder with a date and
 * timezone and skips all-zero codes and duplicates. After three replies the action finishes, and
 * notifyResult sorts the list by date before the callback.
 */
package com.zalvelio.sportwatch.ble.action.gps;

import com.zalvelio.sportwatch.ble.action.BaseAction;
import com.zalvelio.sportwatch.ble.action.gps.entity.FileGpsSummaryHolder;
import com.zalvelio.sportwatch.ble.util.ByteUtils2;
import com.zalvelio.sportwatch.ble.util.Logger2;
import com.zalvelio.sportwatch.ble.util.NumberBytesUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 获取GPS文件列表
 */
public final class FileGpsSummaryAction extends BaseAction<List<FileGpsSummaryHolder>> {

	private List<FileGpsSummaryHolder> summaryList = new ArrayList<FileGpsSummaryHolder>();
	private int validCount = 0;
	private int receivedCount = 0;
	private final int fileCount = 3;
	
	private FileGpsSummaryAction(){
		setActionType(5);
	}
	
	public static FileGpsSummaryAction newInstance(){
		return new FileGpsSummaryAction();
	}

	@Override
	public void fillRequest(byte[] request) {
        request[0] = (byte) 67;
        request[1] = 0x01;
	}

	@Override
	public void parseResponse(byte[] response) {

       		 // Checking the 4-byte "FILE" tag here as well means a reply that fails it changes no
       		 // state and does not count toward the three replies.
       		 byte[] fileHolder = new byte[4];
       		 System.arraycopy(response, 0, fileHolder, 0, 4);
       		 if(!"FILE".equals(new String(fileHolder))){
       			 return;
       		 }
        
		    int fileSum = ByteUtils2.toUnsigned(response[4]);//包总数
    		byte[] fileNameCode = new byte[7];
    		System.arraycopy(response, 5, fileNameCode, 0, fileNameCode.length);
    		parseSummary(fileNameCode);
    		byte[] fileNameCode2 = new byte[7];
    		System.arraycopy(response, 5+7, fileNameCode2, 0, fileNameCode2.length);
    		// An all-zero second code marks an empty slot, so it is not parsed.
    		if(!"00000000000000".equals(ByteUtils2.toHex(fileNameCode2))){
    		  parseSummary(fileNameCode2);
    		}
    		 receivedCount++;
    		 // Completion depends only on receiving three tagged replies, not on how many files
    		 // they held.
    		 if(receivedCount>=3){
    			 finish();
    		 }
	}
	  /**
	   * Builds a 10-digit yyMMddHHmm string from bytes 0 to 4, padding each value below 10 with a
	   * leading zero (5 becomes "05"), then parses it. If parsing fails the date stays unset.
	   * Bytes 5 and 6 give the timezone as a little-endian short.
	   */
	  private void parseSummary(byte[] netEntity){
       		FileGpsSummaryHolder summary = new FileGpsSummaryHolder();
       		boolean summarySame = false;
       		StringBuffer stringBuffer = new StringBuffer();
       		int year = ByteUtils2.toUnsigned(netEntity[0]);
       		int month = ByteUtils2.toUnsigned(netEntity[1]);
       		int day = ByteUtils2.toUnsigned(netEntity[2]);
       		int hour = ByteUtils2.toUnsigned(netEntity[3]);
       		int min = ByteUtils2.toUnsigned(netEntity[4]);

       		if (year < 10) {
       			stringBuffer.append("0");
       		}
       		stringBuffer.append(year);
       		if (month < 10) {
       			stringBuffer.append("0");
       		}
       		stringBuffer.append(month);
       		if (day < 10) {
       			stringBuffer.append("0");
       		}
       		stringBuffer.append(day);
       		if (hour < 10) {
       			stringBuffer.append("0");
       		}
       		stringBuffer.append(hour);
       		if (min < 10) {
       			stringBuffer.append("0");
       		}
       		stringBuffer.append(min);

       		SimpleDateFormat dateFormat = ByteUtils2.createDateFormat("yyMMddHHmm");
       		try {
       			summary.setDate(dateFormat, dateFormat.parse(stringBuffer.toString()));
       		} catch (ParseException e) {
       			e.printStackTrace();
       		}
       		
       		// The holder keeps the caller's array itself, which is a fresh copy for each code in
       		// parseResponse.
       		summary.setFileNameCode(netEntity);
       		summary.setTimezone(NumberBytesUtils.getShortLE(netEntity, 5));
       		Logger2.info("fileName :"+new String(netEntity));
       		if(!"00000000000000".equals(ByteUtils2.toHex(netEntity))){
       			// This is counted before the duplicate check, so a repeated file still increases
       			// validCount.
       			validCount++;
                for(int i = 0 ; i < summaryList.size() ; i++){
                	// Duplicates are detected by FileGpsSummaryHolder.equals, which compares the
                	// formatted date and the timezone.
                	if(summaryList.get(i).equals(summary)){
                		summarySame = true;
                		break;
                	}
                }
                if(!summarySame){
                	summaryList.add(summary);
                }
       			summary.diyplay();
       		}
	  }

	@Override
	protected void notifyResult() {
		Collections.sort(summaryList, new GpsSummaryDateComparator(this));
		callbackResult(summaryList);
	}
	
	@Override
	public boolean isMultiPackage() {
		return true;
	}

	@Override
	public boolean isResponseValid(byte[] response) {
		 byte[] fileHolder = new byte[4];
		 System.arraycopy(response, 0, fileHolder, 0, 4);
		 if("FILE".equals(new String(fileHolder))){
			 return true;
		 }
		return false;
	}


	@Override
	public void reset() {
		// validCount is not cleared here.
		receivedCount = 0;
		summaryList.clear();
	}

}
