/*
 * Mutable bean for the start frame of a bulk data transfer. Each setter stores its value
 * unchanged, and nothing checks that the counts are positive or agree with each other.
 */
package com.wellarix.entity;

/**
 * 大数据启动帧：开始时间(毫秒)、采样间隔(秒)、总数据条数、包数
 */
public class TStartFrame {
    private long startTime;
    private int adoptInterval;
    private int dataNumber;
    private int pkgNumber;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getAdoptInterval() {
        return adoptInterval;
    }

    public void setAdoptInterval(int adoptInterval) {
        this.adoptInterval = adoptInterval;
    }

    public int getDataNumber() {
        return dataNumber;
    }

    public void setDataNumber(int dataNumber) {
        this.dataNumber = dataNumber;
    }

    public int getPkgNumber() {
        return pkgNumber;
    }

    public void setPkgNumber(int pkgNumber) {
        this.pkgNumber = pkgNumber;
    }
}
