/*
 * Carries one device-layer result to listeners: a status code, frame, message and notify types, a
 * callback category, optional raw short data and a typed result. DeviceManager.dataCallback hands
 * the same instance to every live listener.
 */
package com.pelrerex.sdk.manager;

public class CallbackData<T> {

    /**
     * Category codes for callbackType, spaced 1000 apart.
     */
    public static short CALLBACK_TYPE_DEVICE = 1000;
    public static short CALLBACK_TYPE_MONITOR = 2000;
    public static short CALLBACK_TYPE_ALARM = 3000;
    public static short CALLBACK_TYPE_MUSIC = 4000;
    public static short CALLBACK_TYPE_LIGHT = 5000;
    public static short CALLBACK_TYPE_SLEEPAID = 6000;

    /**
     * Status starts at -3, so a fresh instance reports failure until a status is set; only 0
     * counts as success.
     */
    private short status = -3;
    /**
     * Frame type defaults to -1 until a frame sets it.
     */
    private byte frameType = -1;
    private short msgType;
    private short notifyType;
    private short callbackType;
    private short[] data;
    private T result;

    /**
     * 请求执行结果
     */
    public boolean isSuccess() {
        return status == 0;
    }

    /**
     * 获取 通信处理结果
     *
     * @return 返回错误码
     */
    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    /**
     * Narrows an int to short, so values outside the short range wrap.
     */
    public void setStatus(int status) {
        this.status = (short) status;
    }

    public byte getFrameType() {
        return frameType;
    }

    public void setFrameType(byte frameType) {
        this.frameType = frameType;
    }

    public short getMsgType() {
        return msgType;
    }

    public void setMsgType(short msgType) {
        this.msgType = msgType;
    }

    /**
     * 获取 业务处理结果
     */
    public T getResult() {
        return result;
    }

    public short getCallbackType() {
        return callbackType;
    }

    public void setCallbackType(short callbackType) {
        this.callbackType = callbackType;
    }

    public short getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(short notifyType) {
        this.notifyType = notifyType;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public short[] getData() {
        return data;
    }

    public void setData(short[] data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Frame, message, notify types and raw data are left out of this text.
        return "CallbackData{ status=" + status + ", type=" + callbackType + ", result=" + result + "}";
    }

}
