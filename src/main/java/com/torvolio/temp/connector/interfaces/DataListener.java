/*
 * Base receiver for device data whose methods all do nothing by default: live and cached
 * temperature lists, cache total, battery, charging flag, current temperature, hardware version
 * and serial; subclasses override the ones they use.
 */
package com.torvolio.temp.connector.interfaces;

import com.torvolio.temp.connector.bean.TempDataBean;

import java.util.List;

public class DataListener {
    public void receiveTempData(List<TempDataBean> tempDataBeans)
    {
      ;
    }

    public void receiveBattery(Integer battery)
    {
      ;
    }

    public void receiveCacheTemp(List<TempDataBean> tempDataBeans)
    {}

    public void receiveCacheTotal(Integer total)
    {}

    public void receiveCharge(boolean b)
    {}

    public void receiveCurrentTemp(float temp)
    {}

    public void receiveHardVersion(String hardVersion)
    {}

    public void receiveSerial(String serial)
    {}
}
