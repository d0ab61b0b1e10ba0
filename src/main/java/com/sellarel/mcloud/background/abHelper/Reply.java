package com.sellarel.mcloud.background.abHelper;

/**
 * One answer from a device: the command it answers, its status, the state nibble of the frame and
 * the payload. Protocols rewrite detail into the text that is sent on to the client.
 */
public class Reply {
	public int command;
	public int status;
	public int packgetState;
	/**
	 * This is the packet number for devices 2 and 200; otherwise it is 0.
	 */
	public int number;
	public byte[] detail;
}
