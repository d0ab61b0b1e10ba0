package com.solmeza.multi.nativedatabase;

/**
 * 马达参数
 */
public class MotorParam {
}
