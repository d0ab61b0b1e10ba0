package com.dravanex.scale.decoder;

/**
 * 厨房秤的解码结果。
 */
public interface DecoderCallback extends DecodeListener {

    /**
     * @param bsign   重量为负
     * @param bload   超重
     * @param dweight 重量（秤上的原始值）
     */
    void getFoodScaleData(boolean bsign, boolean bload, double dweight);
}
