/*
 * One progress snapshot for a meter read: a fixed phase plus mutable received and total record
 * counts, both 0 until set. toString joins them as the phase then current/total, e.g. READING
 * 3/10.
 */
package com.telnovan.diebetes;

/**
 * 读取进度：阶段，已收到的记录数/记录总数
 */
public class Status {
    private final DiebetesPlusStatus diebetesPlusStatus;
    private int current;
    private int total;

    public Status(DiebetesPlusStatus diebetesPlusStatus) {
        this.diebetesPlusStatus = diebetesPlusStatus;
    }

    public DiebetesPlusStatus getDiebetesPlusStatus() {
        return diebetesPlusStatus;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return diebetesPlusStatus + " " + current + "/" + total;
    }
}
