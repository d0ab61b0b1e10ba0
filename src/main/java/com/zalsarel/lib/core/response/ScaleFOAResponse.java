package com.zalsarel.lib.core.response;

/**
 * 命令 0x6000 的应答数据包 <br />
 * call getResponseCommandId() get the real commandId<br />
 * call getRealDataBody() get the real parameters: 0<br />
 */
public class ScaleFOAResponse extends BaseAppResponseV2 {

    public ScaleFOAResponse() {
        initializeAuthResponse();
    }

    @Override
    public byte[] getResponseCommandId() {
        // The second byte stays zero, so the reply id is 0x60 0x00 and the body is empty.
        byte[] responseCommandIdBytes = new byte[2];
        responseCommandIdBytes[0] = (byte) 0x60;
        return responseCommandIdBytes;
    }

    @Override
    public byte[] getRealDataBody() {
        return new byte[0];
    }
}
