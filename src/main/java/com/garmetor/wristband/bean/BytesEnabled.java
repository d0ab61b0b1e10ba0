/*
 * Contract for data that can turn itself into bytes to send to the wristband.
 */
package com.garmetor.wristband.bean;

/**
 * 可按字节发送给手环的数据
 */
public interface BytesEnabled {

    byte[] getBytes();
}
