package com.alvalin.protocal.model.sport;

/**
 * 深蹲数据
 */
public class DeepSquatFitnessHistory extends FitnessHistory {
}
