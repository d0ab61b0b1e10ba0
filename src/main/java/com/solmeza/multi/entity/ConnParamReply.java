/*
 * Holds the reply to a connection-parameter request: the mode now in effect and an error code,
 * where 0 means success.
 */
package com.solmeza.multi.entity;

public class ConnParamReply {
    /**
     * 连接参数的设置模式。0 参数部分设置 1 参数全部设置
     */
    public int currMode;
    /**
     * 错误代码。0：成功 1：失败
     */
    public int errorCode;

    @Override
    public String toString() {
        return "ConnParamReply{" +
                "currMode=" + currMode +
                ", errorCode=" + errorCode +
                '}';
    }
}
