/*
 * Receives each parser result as an int event code plus an untyped payload.
 */
package com.briririo.blesdk.business.interf;

public interface IParseBack {
    /**
     * 返回单个解析结果
     */
    void parseResp(int code,Object o);
}
