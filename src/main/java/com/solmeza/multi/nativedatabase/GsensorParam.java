package com.solmeza.multi.nativedatabase;

/**
 * 陀螺仪参数
 */
public class GsensorParam {
}
