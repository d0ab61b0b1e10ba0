package com.melrenia.zhbraceletsdk.bean;

/**
 * 平均心率: handed to PerformerListener; no fields are read yet.
 */
public class WoHeartInfo {
}
