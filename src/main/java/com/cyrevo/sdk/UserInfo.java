package com.cyrevo.sdk;

/**
 * 秤上保存的用户记录（IDateListenerUnuse 的读取用户回调用到，暂时用不到）。
 */
public class UserInfo {
}
