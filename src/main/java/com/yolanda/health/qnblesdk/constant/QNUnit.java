package com.yolanda.health.qnblesdk.constant;

/**
 * 体重单位。
 */
public interface QNUnit {
}
