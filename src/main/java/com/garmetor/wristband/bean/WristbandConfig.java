/*
 * Wraps a raw configuration payload that begins with a wristband version. newInstance parses that
 * version first and returns null when it fails. It then keeps a clone of the whole array, so later
 * changes to the caller's array don't reach it. getBytes hands back that stored clone itself, not
 * a copy.
 */
package com.garmetor.wristband.bean;

/**
 * 手环配置：版本（{@link WristbandVersion#LENGTH}字节）之后为各项设置
 */
public class WristbandConfig implements BytesEnabled {

    private byte[] bytes;
    private WristbandVersion wristbandVersion;

    private WristbandConfig() {
    }

    /**
     * @return null when the data holds no whole version
     */
    public static WristbandConfig newInstance(byte[] data) {
        WristbandVersion version = WristbandVersion.newInstance(data);
        if (version == null) {
            return null;
        }
        WristbandConfig config = new WristbandConfig();
        config.bytes = data.clone();
        config.wristbandVersion = version;
        return config;
    }

    @Override
    public byte[] getBytes() {
        return bytes;
    }

    public WristbandVersion getWristbandVersion() {
        return wristbandVersion;
    }
}
