/*
 * Base callback for values read over Bluetooth, with empty default methods so subclasses override
 * only what they need: serial, hardware version, one temperature or a list, battery, charging
 * state and the end of a cache read.
 */
package com.torvolio.temp.connector.bluetooth.callback;

import com.torvolio.temp.connector.bean.TempDataBean;

import java.util.List;

public abstract class OnReceiverBleDataListener {

    public void receiveSerial(String s)
    {
    }

    public void receiveHardVersion(String s)
    {
    }

    public void receiveCurrentTemp(float f)
    {
    }

    public void receiveCurrentTemp(List<TempDataBean> tempList)
    {
    }

    public void receiveBattery(Integer battery)
    {
    }

    public void onReadCacheFinish()
    {

    }

    public void receiveCharge(boolean isCharging)
    {}
}
