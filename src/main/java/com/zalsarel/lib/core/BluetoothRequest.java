package com.zalsarel.lib.core;

import com.zalsarel.lib.core.scan.parser.BinaryUtil;
import com.zalsarel.lib.core.utils.Trace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Request data and header.
 */
public class BluetoothRequest {

	/* All data in frame. */
	private byte[] data;
	
	/* Content length of frame. */
	private int contentLength;
	
	/**
	 * Frame layout: bytes 2-3 hold the total length, 4-5 the command id, 6-7 the sequence, and the
	 * body starts at byte 8. The first frame must be at least 8 bytes long.
	 */
	public BluetoothRequest(byte[] data) {
		this.data = data;
		this.contentLength = parserContentLength();
		
		print("Recive data with contentLength:" + this.contentLength, this.data);
	}
	
	/**
	 * Append one frame for one request container.
	 * @param frame
	 */
	public void appendFrame(byte[] frame) {
		data = BinaryUtil.combineArrays(data, frame);
		
		print("Receive append data with length:" + frame.length + ", total data:", data);
	}

	/**
	 * Channel Communication Command Identifier.
	 * 
	 * 通道 通信命令标识
	 * @return
	 */
	private byte[] getCommandId() {
		// The two bytes are read as big-endian through a hex string, so {0x01, 0x2A} gives 0x012A
		// = 298.
		return Arrays.copyOfRange(data, 4, 6);
	}
	
	/**
	 * 通道 通信命令标识
	 * @return
	 */
	public int  getCommandIdInt() {
		return Integer.parseInt(byteArrayToString(getCommandId()),16);
	}
	
	/**
	 * 协议命令字
	 * @return
	 */
	private byte[] getSubCommandIdFromBody() {
		// The body must be at least 4 bytes long, or copyOfRange throws.
		return Arrays.copyOfRange(getContentBody(), 2, 4);
	}
	public int getSubCommandFromBodyInt() {
		return Integer.parseInt(byteArrayToString(getSubCommandIdFromBody()),16);
	}
	
	/**
	 * Return content body with valid length right.<p>
	 * 
	 * 获取有效内容数据, 并兼容重复处理的情况
	 * @return Return trimmed body data. it can be processed more times without side effects.
	 */
	public byte[] getContentBody() {
		// contentLength counts from the start of the frame including the 8-byte header, so a
		// length of 20 gives a 12-byte body. If less data than that has arrived, copyOfRange pads
		// the body with zeros.
		return Arrays.copyOfRange(data, 8, contentLength);
	}
	
	/**
	 * Channel data serial number.
	 * 
	 * 通道数据序号
	 * @return
	 */
	public byte[] getSequenceId() {
		return Arrays.copyOfRange(data, 6, 8);
	}
	
	/**
	 * Valid length of content, hex string to int.
	 * @return
	 */
	private int parserContentLength() {
		byte[] lengthData = Arrays.copyOfRange(data, 0, 8);
		// The two length bytes are big-endian: {0x00, 0x14} gives 20.
		byte[] valid = new byte[] {lengthData[2], lengthData[3]};
		return  Integer.parseInt(byteArrayToString(valid),16);
	}
	
	public int getContentLength() {
		return contentLength;
	}
	
	/* Upper-case hex string of the bytes. */
    private static String byteArrayToString(byte[] a) { 
           StringBuffer aStrBuffer = new StringBuffer(); 
           for(int i=0;i<a.length;i++){ 
                  aStrBuffer.append(String.format("%02X", a[i]));
           } 
           return aStrBuffer.toString(); 
    } 
	
    /**
     * Check if this request has more frame to append. if not data is completely now.
     * 
     * @return true if has more frame.
     */
    public boolean hasMoreFrame() {
    	// The request is complete once the accumulated bytes reach the declared length; extra
    	// bytes do not count as more frames.
    	return this.data.length < this.contentLength;
    }
    
    /**
	 * @param frame
	 * @return true if the frame is contained in the data.
	 */
	public boolean containsFrame(byte[] frame) {
		// This matches the frame anywhere in the data, which lets a caller spot a duplicate frame
		// before appending it. An empty frame is always reported as found.
		return BluetoothRequest.findArray(data, frame) != -1;
	}
    
    private static int findArray(byte[] data, byte[] frame)
    {
		if (frame == null) {
			return -1;
		}
		return Collections.indexOfSubList(toByteList(data), toByteList(frame));
    }

    private static List<Byte> toByteList(byte[] bytes) {
    	List<Byte> list = new ArrayList<Byte>(bytes.length);
    	for (byte b : bytes) {
    		list.add(b);
    	}
    	return list;
    }

    /*##############################
     * For debug and test.
     ##############################*/
	public static void print(String title, byte[] content) {
		Trace.i(title + " ======>" + " \n" + BluetoothRequest.byteArrayToString(content));
	}
}
