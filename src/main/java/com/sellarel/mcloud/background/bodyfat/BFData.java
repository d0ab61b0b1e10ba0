/*
 * Holds the body fat scale user's profile in one lazily created shared object and packs it into
 * the frame that BodyFatProtocol sends for command 2.
 */
package com.sellarel.mcloud.background.bodyfat;

import android.util.Log;

import com.sellarel.mcloud.background.util.BluetoothUtils;

public class BFData {

	private int group = 2;

	private int physicalQuality = 0;

	private int sex = 0;

	private int age = 30;

	private int height = 160;

	private int cmd = 0x02;
	
	private int unit=0; // 0: kg
	
	private static BFData instance;

	public static BFData getInstance() {

		if (instance == null) {
			instance = new BFData();
		}
		return instance;
	}

	public int getAge() {
		return age;
	}

	public int getCmd() {
		return cmd;
	}

	public int getGroup() {
		return group;
	}

	public int getHeight() {
		return height;
	}

	public int[] getPersonalData() {
		// Copies the query template without its last element into an array three longer, then
		// overwrites fixed slots 8 to 14, so the template needs at least 12 elements.
		int[] temp = new int[BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL.length + 3];
		System.arraycopy(BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL, 0, temp, 0,
				BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL.length - 1);
		temp[8] = 4;
		temp[9] = 50;
		temp[10] = (group << 4) + physicalQuality;
		// The sex bit sits above a seven-bit age, so only ages up to 127 keep the two apart; sex 1
		// and age 30 give 158.
		temp[11] = (sex << 7) + age;
		temp[12] = height;
        temp[13]=0xff;
		// checksum over the payload bytes
		for(int i=9;i<13;i++){
			// With the defaults (50, 0x20, 30, 160) this gives 0xFF^0x32^0x20^0x1E^0xA0 = 0x53.
			temp[13]=temp[13]^temp[i];
		}
		temp[14]=0x7e;
		Log.i("bfdata", "bfdata" + group + "," + physicalQuality + "," + sex
				+ "," + age + "," + height);

		return temp;

	}

	public int getPhysicalQuality() {
		return physicalQuality;
	}

	public int getSex() {
		return sex;
	}

	public int getUnit() {
		return unit;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setPhysicalQuality(int physicalQuality) {
		this.physicalQuality = physicalQuality;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setUnit(int unit) {
		// Zero selects the kilogram command in BodyFatProtocol; any other value selects the other
		// unit frame.
		this.unit = unit;
	}

}
