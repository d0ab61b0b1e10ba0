package com.melrenia.zhbraceletsdk.bean;

/**
 * 单次心率: handed to PerformerListener; no fields are read yet.
 */
public class HeartInfo {
}
