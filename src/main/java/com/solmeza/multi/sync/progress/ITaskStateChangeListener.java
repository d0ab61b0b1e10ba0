/*
 * Per-task callbacks a SyncTask uses to report its progress and result to the manager.
 */
package com.solmeza.multi.sync.progress;

interface ITaskStateChangeListener {
    /**
     * @param progress 返回0-100的进度
     */
    void onProgress(int progress);
    void onFailed();
    void onSuccess();
}
