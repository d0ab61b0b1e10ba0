/*
 * Holds the watch's answer to a GPS on/off command: the echoed type, the current status where 0
 * means on, and an error code.
 */
package com.solmeza.multi.entity;

public class ControlGpsReply {
    /**
     * 对应设置GPS时，指定的GPS的开启或关闭的类型
     */
    public int type;
    /**
     * 设备当前的GPS状态 （在收到硬件返回时，，设备的模块是否开启） 0:代表GPS开启 1:GPS关闭，默认是开
     */
    public int status;
    /**
     * 当设备进入Idle状态后，模块类型的错误代码
     */
    public int errorCode;

    @Override
    public String toString() {
        return "ControlGpsReply{" +
                "type=" + type +
                ", status=" + status +
                ", errorCode=" + errorCode +
                '}';
    }
}
