/*
 * Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): takes the options
 * the app sets; the stand-in's fix does not depend on them. Only the members the app calls.
 */
package com.baidu.location;

public class LocationClientOption {

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setAddrType(String addrType) {
    }

    public void setProdName(String prodName) {
    }

    public void disableCache(boolean cacheDisabled) {
    }

    public void setScanSpan(int scanSpan) {
    }
}
