/*
 * Builds the one-byte reply to command 0x90 0x70 that reports whether the scale's user data was
 * handled. A true result sends 0x01 and false sends 0x00.
 */
package com.zalsarel.lib.core.response;

/**
 * 返回秤端对于用户数据的处理情况
 */
public class ScaleClearResponse extends BaseAppResponseV2 {

    /**
     * Holds 0x01 or 0x00, set by the constructor.
     */
    private byte switchFlag = 0x01;// 默认成功

    public ScaleClearResponse(boolean success) {
        switchFlag = success ? (byte) 0x01 : (byte) 0x00;
        initializeAuthResponse();
    }

    @Override
    public byte[] getResponseCommandId() {
        return new byte[] {
                (byte) 0x90, (byte) 0x70
        };
    }

    @Override
    public byte[] getRealDataBody() {
        return new byte[] {
                switchFlag
        };
    }

}
