package com.solmeza.multi.sync.progress;

/**
 * 同步进度
 */
public interface ISyncProgressListener {

    /**
     * Called once from start, before the activity-count query is sent and before any progress is
     * reported.
     */
    void onStart();

    /**
     * 当前进度，范围是0-100。
     * 根据比例计算每个同步部件的进度，
     * 通过计算每个部件的进度后求合得到总同步进度。
     * @param progress
     */
    void onProgress(int progress);

    /**
     * 同步失败或者同步超时
     */
    void onFailed();

    /**
     * 同步成功
     */
    void onSuccess();
}
