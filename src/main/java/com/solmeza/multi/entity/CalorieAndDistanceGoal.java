package com.solmeza.multi.entity;

import java.io.Serializable;

/**
 * APP设置计步目标中的卡路里和里程的实体类
 */
public class CalorieAndDistanceGoal implements Serializable {
	/**
	 * 卡路里
	 */
	public int calorie;
	/**
	 * 里程
	 */
	public int distance;
}
