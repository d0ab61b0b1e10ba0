package com.zalsarel.lib.core.scan.protocal;

import java.io.Serializable;

/** 
 * 称重设备接口，约定属性和方法
 */
public interface IManafacture extends Serializable{

	/**
	 * 获取电池电压
	 * @return	电压值
	 */
	public float getVoltage();

	/**
	 * 获取体脂秤的阻抗标志位
	 * @return 阻抗标志位
	 */
	public float getScaleImpFlag();

	/**
	 * 获取体脂秤的阻抗值
	 * @return 阻抗值
	 */
	public float getScaleImpValue();


	/**
	 * 获取体脂秤的wifi标志位
	 * @return	wifi标志位
	 */
	public float getWifiFlag();

	/**
	 * 获取体脂秤的体重值
	 * @return 体重值
	 */
	public float getWeight();

}
