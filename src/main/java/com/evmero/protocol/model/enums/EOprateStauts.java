/*
 * Lists the outcomes of a setting operation: success, failure or unknown.
 */
package com.evmero.protocol.model.enums;

/**
 * 设置类操作的结果
 */
public enum EOprateStauts {
    OPRATE_SUCCESS, OPRATE_FAIL, UNKNOW
}
