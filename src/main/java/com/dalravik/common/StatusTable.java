/*
 * Turns the two nibbles of a status word into readable text: a device-state name, plus a step name
 * when the step is not 0.
 */
package com.dalravik.common;

/**
 * 状态字含义表：低四位为设备状态，高四位为测量步骤（血糖：试纸与滴血）。
 */
public class StatusTable {

	private static final String[] DEVICE = { "空闲", "设备启动", "测量中", "测量完成", "测温设备就绪", "血糖设备就绪", "电量低", "设备故障" };
	private static final String[] STEP = { "", "请插入试纸", "请滴血", "正在测量", "试纸错误" };

	/**
	 * @param low  status & 0x0f
	 * @param high status & 0xf0, not shifted
	 */
	public static String query(short low, short high) {
		String device = low >= 0 && low < DEVICE.length ? DEVICE[low] : "未知状态" + low;
		// high is shifted down here. For example, status 0x23 passes low 3 and high 0x20, giving
		// step 2 and the text 测量完成,请滴血.
		int step = (high >> 4) & 0x0f;
		if (step >= STEP.length) {
			return device + ",未知步骤" + step;
		}
		return step == 0 ? device : device + "," + STEP[step];
	}
}
