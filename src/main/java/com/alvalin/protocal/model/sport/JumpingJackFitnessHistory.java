package com.alvalin.protocal.model.sport;

/**
 * 开合跳运动数据
 */
public class JumpingJackFitnessHistory extends FitnessHistory {
}
