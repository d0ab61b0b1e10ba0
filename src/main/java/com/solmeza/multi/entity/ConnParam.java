/*
 * Carries the connection parameters the app sends: the mode, the modifyConnParam bit field, the
 * interval bounds, the slave latency and the timeout. All are raw ints with no range checks.
 * toString lists all six in declaration order for logging.
 */
package com.solmeza.multi.entity;

/**
 * 连接参数。
 */
public class ConnParam {
    
    /**
     * 设置连接参数时的模式。0 参数部分设置 1 参数全部设置
     */
    public int mode;
    /**
     * 表明连接参数的设置模式。
     * bit0，参数 
     * bit1，类型
     * 0:主机连接, 
     * 1:从机连接 
     * bit2，默认值 
     * bit3，请求
     */
    public int modifyConnParam;
    /**
     * 最大值
     */
    public int maxInterval;
    /**
     * 最小值
     */
    public int minInterval;
    /**
     * 内部模式。 单位：125ms
     */
    public int slaveLatency;
    /**
     * 连接的超时时间。 单位：s
     */
    public int connTimeout;

    @Override
    public String toString() {
        return "ConnParam{" +
                "mode=" + mode +
                ", modifyConnParam=" + modifyConnParam +
                ", maxInterval=" + maxInterval +
                ", minInterval=" + minInterval +
                ", slaveLatency=" + slaveLatency +
                ", connTimeout=" + connTimeout +
                '}';
    }
}
