/*
 * Eager singleton exposing one listener. The field has no assignment in this class, so callers
 * must handle a null return.
 */
package com.dravanex.scale.config;

/**
 * 持有接收秤信息（版本、单位）的监听；SDK 中没有设置它的地方，未设置时解码器不发送秤信息。
 */
public class RealScaleInfoManager {

    private static final RealScaleInfoManager instance = new RealScaleInfoManager();

    private RealScaleInfoListener realScaleInfoListener;

    public static RealScaleInfoManager getInstance() {
        return instance;
    }

    public RealScaleInfoListener getRealScaleInfoListener() {
        return realScaleInfoListener;
    }
}
