/*
 * Contract for one connection: check its state, connect with status and data listeners,
 * disconnect, cancel an attempt still in progress and set the sample rate.
 */
package com.torvolio.temp.connector.interfaces;

public interface ConnectionController
{

    /**
     * 查询是否已连接
     */
    boolean isConnected();

    /**
     * 连接
     */
    void connect(ConnectStatusListener connectStatusListener, DataListener dataListener);

    /**
     * 断开连接
     */
    void disConnect();

    /**
     *  正在连接过程中取消连接
     */
    void cancelConnect();

    /**
     *  设置采样率
     */
    void setSampleRate(int sampleRate);

}
