/*
 * Holds one shared set of ring parameters (user profile, record count and the history mode used by
 * RingProtocol) and builds the int packets for commands 5, 6 and 7. Each packet opens with seven
 * 0xAA bytes and 0xAB. Index 8 holds the count of bytes from index 9 up to the checksum (14, 11
 * and 5), and three zero bytes follow the command byte. The packet ends with an XOR checksum
 * seeded with 0xFF over those bytes, then 0x7E.
 */
package com.sellarel.mcloud.background.oxygenring;

import java.util.Calendar;

public class RingSettings {
	
	private static RingSettings instance = null;
	
	private int gender = 0;
	private int age = 25;
	
	private int height = 170;
	private int weight = 80;
	
	private int heartRate = 60;
	private int steps = 10000;
	
	private int minSpo2 = 90;
	private int maxSpo2 = 90;
	private int alarmDelay = 40;
	
	private int recordCount = 0;
	
	private int year = 2015;
	private int month = 12;
	private int day = 28;
	
	/**
	 * Without an initializer it is 0, the same as mode's starting value, so the first history
	 * request asks for cumulative data.
	 */
	public static int MODE_CUMULATION;
	public static int MODE_TREND = 1;
	
	private int mode = 0;

	/**
	 * The instance is created on the first call and reused afterwards, so mode changes made while
	 * decoding are seen by later encodes.
	 */
	public static RingSettings getInstance()
	{
		if(instance == null)
		{
			instance = new RingSettings();
		}

		return instance;
	}
	
	private RingSettings()
	{
		
	}
	
	public void setMode(int m)
	{
		mode = m;
	}
	
	public int getMode()
	{
		return mode;
	}
	
	public int[] buildTimePacket()
	{
		Calendar now = Calendar.getInstance();
		
		int[] cmdTime = new int[22];
		
		for(int i=0;i<7;i++)
			cmdTime[i] = 0xAA;
		
		cmdTime[7] = 0xAB;
		cmdTime[8] = 0x0B;
		cmdTime[9] = 0x36;
		cmdTime[10] = 0;
		cmdTime[11] = 0;
		cmdTime[12] = 0;
		
		cmdTime[13] = now.get(Calendar.YEAR)-2000;
		// Calendar.MONTH counts from 0, so January (0) is sent as 1.
		cmdTime[14] = now.get(Calendar.MONTH)+1;
		cmdTime[15] = now.get(Calendar.DAY_OF_MONTH);
		cmdTime[16] = now.get(Calendar.HOUR_OF_DAY);
		cmdTime[17] = now.get(Calendar.MINUTE);
		cmdTime[18] = now.get(Calendar.SECOND);
		
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Subtracting 1 and mapping Sunday's 0 to 7
		// gives Monday=1 through Sunday=7.
		cmdTime[19] = now.get(Calendar.DAY_OF_WEEK) - 1;
		if(cmdTime[19] == 0)
			cmdTime[19] = 7;
		
		cmdTime[20] = 0xFF;
		for(int i=9;i<20;i++)
			cmdTime[20] ^= cmdTime[i];
		cmdTime[21] = 0x7e;
		
		return cmdTime;
	}
	
	public int[] buildQueryPacket()
	{
		int[] cmdQuery = new int[16];
		
		for(int i=0;i<7;i++)
			cmdQuery[i] = 0xAA;
		
		cmdQuery[7] = 0xAB;
		cmdQuery[8] = 0x05;
		cmdQuery[9] = 0x37;
		cmdQuery[10] = 0x00;
		cmdQuery[11] = 0x00;
		cmdQuery[12] = 0x00;
		cmdQuery[13] = recordCount;
		// This is the same checksum the other builders compute in a loop; with recordCount 0 it is
		// 0xFF ^ 0x37 = 0xC8.
		cmdQuery[14] = cmdQuery[10] ^ 0xFF ^ cmdQuery[9] ^ cmdQuery[11] ^ cmdQuery[12] ^ cmdQuery[13];
		cmdQuery[15] = 0x7e;
		
		return cmdQuery;
	}
	
	public int[] buildUserInfoPacket()
	{
		int[] cmd = new int[25];
		
		for(int i=0;i<7;i++)
			cmd[i] = 0xAA;
		cmd[7] = 0xAB;
		cmd[8] = 0x0E;
		cmd[9] = 0x35;
		cmd[10] = 0;
		cmd[11] = 0;
		cmd[12] = 0;
		// Age fills the low seven bits and gender the top bit; age 25 with gender 1 gives 25 + 128
		// = 153.
		cmd[13] = (age + (gender<<7));
		cmd[14] = height;
		cmd[15] = weight;
		cmd[16] = heartRate;
		// Steps are split big-endian over three bytes: the default 10000 (0x2710) becomes 0x00,
		// 0x27, 0x10.
		cmd[17] = steps >> 16;
		cmd[18] = (steps >> 8) & 0xff;
		cmd[19] = steps & 0xff;
		cmd[20] = minSpo2;
		cmd[21] = maxSpo2;
		cmd[22] = alarmDelay;
		
		cmd[23] = 0xFF;
		for(int i=9;i<23;i++)
		{
			cmd[23] = cmd[23] ^ cmd[i];
		}
		cmd[24] = 0x7E;
		
		return cmd;		
	}
}
