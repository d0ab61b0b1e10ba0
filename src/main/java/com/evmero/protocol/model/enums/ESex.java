package com.evmero.protocol.model.enums;

/**
 * 性别，设备上 0 女，1 男
 */
public enum ESex {
    /**
     * Ordinals follow the device codes above, WOMEN 0 and MAN 1, so keep this order.
     */
    WOMEN, MAN
}
