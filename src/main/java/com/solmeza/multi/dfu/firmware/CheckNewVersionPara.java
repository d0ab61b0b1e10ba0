/*
 * Plain holder of the two query strings; the empty constructor leaves both null for filling the
 * fields later.
 */
package com.solmeza.multi.dfu.firmware;

/**
 * 查询新版本的参数：设备的产品 id 和当前固件版本
 */
public class CheckNewVersionPara {
    public String productId;
    public String fwVersion;

    public CheckNewVersionPara() {
    }

    public CheckNewVersionPara(String productId, String fwVersion) {
        this.productId = productId;
        this.fwVersion = fwVersion;
    }
}
