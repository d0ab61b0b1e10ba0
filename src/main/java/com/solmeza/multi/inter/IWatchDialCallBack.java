/*
 * Receives the error code returned after a watch face is set.
 */
package com.solmeza.multi.inter;

/**
 * 表盘设置结果的回调
 */
public interface IWatchDialCallBack {

    void watchDialCallBack(int error);
}
