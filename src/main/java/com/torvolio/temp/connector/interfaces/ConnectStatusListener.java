/*
 * Connection callback base with empty hooks for success, failure, disconnect and reconnect
 * progress as current and maximum attempt counts.
 */
package com.torvolio.temp.connector.interfaces;

public abstract class ConnectStatusListener {
    public void onConnectSuccess()
    {

    }

    public void onConnectFaild()
    {

    }

    public void onDisconnect()
    {

    }

    public void receiveReconnectTimes(int currentTimes, int maxTimes)
    {

    }

}
