package com.melrenia.zhbraceletsdk.bean;

/**
 * 睡眠数据: handed to PerformerListener; no fields are read yet.
 */
public class SleepInfo {
}
