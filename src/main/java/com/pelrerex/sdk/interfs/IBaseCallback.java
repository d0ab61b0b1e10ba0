package com.pelrerex.sdk.interfs;

/**
 * 设备管理器的监听：连接状态与请求结果
 */
public interface IBaseCallback extends IResultCallback, IConnectionStateCallback {
}
