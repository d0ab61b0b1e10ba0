/*
 * Request body for checkBtDevice, holding the strings to check. The list is kept by reference, not
 * copied.
 */
package com.brarivik.s_ecg_module.bean;

import java.util.List;

public class SECGDeviceList {
    private List<String> device_list;

    public SECGDeviceList(List<String> device_list) {
        this.device_list = device_list;
    }

    public List<String> getDevice_list() {
        return device_list;
    }
}
