package com.solmeza.multi.inter;

/*
 * 同步健康数据接口
 */
public interface ISyncHealthDataInter {

    /**
     * 同步健康数据完成
     */
    void syncHealthDataComplete();

    /**
     * 同步健康数据的进度
     * @param percent 进度百分率
     */
    void syncHealthDataProgress(int percent);
}
