package com.dalravik.common;

/**
 * Index range of a command frame within its values: from the first 0xaa to the value after the
 * checksum. -1 while no frame was found.
 */
public class CmdInfo {
	/**
	 * -1 is never a valid index, so it cannot be mistaken for a found frame.
	 */
	public int start = -1;
	public int end = -1;
}
