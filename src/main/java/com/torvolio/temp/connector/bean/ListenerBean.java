/*
 * Groups the two callbacks kept for one device, its connection-status listener and its data
 * listener, storing both references as given.
 */
package com.torvolio.temp.connector.bean;

import com.torvolio.temp.connector.interfaces.ConnectStatusListener;
import com.torvolio.temp.connector.interfaces.DataListener;

/**
 * 一个设备的连接状态与数据监听
 */
public class ListenerBean
{
    private ConnectStatusListener connectStatusListener;
    private DataListener dataListener;

    public ListenerBean(ConnectStatusListener connectStatusListener, DataListener dataListener)
    {
        this.connectStatusListener = connectStatusListener;
        this.dataListener = dataListener;
    }
}
