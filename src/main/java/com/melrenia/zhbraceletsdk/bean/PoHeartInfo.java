package com.melrenia.zhbraceletsdk.bean;

/**
 * 定点心率: handed to PerformerListener; no fields are read yet.
 */
public class PoHeartInfo {
}
