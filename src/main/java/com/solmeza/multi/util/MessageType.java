/*
 * Lists the categories under which log messages are grouped; only the names are defined here.
 */
package com.solmeza.multi.util;

/**
 * 日志信息的分类
 */
public enum MessageType {
    TYPE_COMMON,
    TYPE_JSON,
    TYPE_SYS_EVT,
    TYPE_SYNC_HEALTH,
    TYPE_SWITCH_DATA,
    TYPE_BIND_INFO,
    TYPE_CUSTOM_FUNCATION,
    TYPE_BLUETHOOTH_CONNECT,
    TYPE_BLETHOOTH_RECEIVE_SEND_LOG
}
