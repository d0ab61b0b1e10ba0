package com.melrenia.zhbraceletsdk.bean;

/**
 * 运动数据: handed to PerformerListener; no fields are read yet.
 */
public class MotionInfo {
}
