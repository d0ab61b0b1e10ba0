package com.alvalin.protocal.model.sport;

/**
 * 健身运动历史数据
 */
public class FitnessHistory extends SportsHistory {
}
