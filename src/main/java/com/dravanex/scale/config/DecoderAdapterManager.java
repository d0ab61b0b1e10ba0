/*
 * Eager process-wide singleton that holds two adapters for the connected decoder. The config
 * adapter can only be set here, while the dual-mode adapter can be set and read. Both start null,
 * and each later set replaces the earlier value.
 */
package com.dravanex.scale.config;

/**
 * 当前连接的解码器：设置秤的单位、灯灭时间，WiFi秤配网。
 */
public class DecoderAdapterManager {

    private static final DecoderAdapterManager instance = new DecoderAdapterManager();

    private DecoderConfigAdapter configAdapter;
    private DoubleDecoderAdapter doubleDecoderAdapter;

    public static DecoderAdapterManager getInstance() {
        return instance;
    }

    public void setConfigAdapter(DecoderConfigAdapter configAdapter) {
        this.configAdapter = configAdapter;
    }

    public DoubleDecoderAdapter getDoubleDecoderAdapter() {
        return doubleDecoderAdapter;
    }

    public void setDoubleDecoderAdapter(DoubleDecoderAdapter doubleDecoderAdapter) {
        this.doubleDecoderAdapter = doubleDecoderAdapter;
    }
}
