package com.telnovan.diebetes;

/**
 * 读取进度的阶段
 */
public enum DiebetesPlusStatus {
    /** 正在接收记录 */
    READING,
    /** 血糖仪的记录全部收到 */
    READING_FINISHED,
    /** readData完成 */
    DONE
}
