/*
 * Lists the events that BleGattConnection reports, each with an empty default so a subclass
 * overrides only what it needs. onReady can arrive more than once for one link: after a successful
 * handshake, and again whenever connect is called for the band already linked. Calls come from
 * connector callbacks, from the handshake thread or from the thread that called connect.
 */
package com.garmetor.wristband.gatt;

public abstract class GattCallback {

    public static final int STAGE_IDLE = 0;
    public static final int STAGE_CONNECTING = 1;
    public static final int STAGE_LINKED = 2;
    public static final int STAGE_READY = 3;

    /**
     * 连接就绪
     */
    public void onReady() {

    }

    /**
     * 连接出错
     */
    public void onError(int errorCode) {

    }

    /**
     * 读取到了特征值字符串
     */
    public void onAddressRead(String address) {

    }

    /**
     * 连接断开
     */
    public void onDisconnected(boolean requested, boolean linkLoss) {

    }

    /**
     * 非原始模式下接收到数据
     */
    public void onPacketReceived(byte[] packet) {

    }

    /**
     * 原始模式下接收到数据
     */
    public void onRawDataReceived(byte[] raw) {

    }

}
