/*
 * Syncs GPS data, forwarding the device's progress reports to the task listener and completing
 * when the finish callback arrives.
 */
package com.solmeza.multi.sync.progress;

import android.util.Log;

import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.util.ProtocolBaseCallBack;

/**
 * SyncGpsTask
 */
class SyncGpsTask extends SyncTask {

    private ProtocolBaseCallBack commonCallBack = new ProtocolBaseCallBack() {
        @Override
        public void onSyncGpsProgress(int progress) {
            Log.i(SyncConstants.LOG_TAG, "[SyncGpsTask] progress = " + progress);
            // Passed through as 0-100; the manager scales it by this task's share.
            mStateChangeListener.onProgress(progress);
        }

        @Override
        public void syncGpsFinish() {

            // 100 is reported before success so the total reaches this task's full share. The
            // callback is then removed before the next task starts.
            mStateChangeListener.onProgress(100);
            finished();
            mStateChangeListener.onSuccess();

        }
    };

    @Override
    public void start() {
        super.start();
        Log.i(SyncConstants.LOG_TAG, "[SyncGpsTask] start...");
        ProtocolUtils.getInstance().setProtocalCallBack(commonCallBack);
        ProtocolUtils.getInstance().startSyncGpsData();
    }

    /**
     * finished
     */
    private void finished() {
        Log.i(SyncConstants.LOG_TAG, "[SyncGpsTask] finished!");
        ProtocolUtils.getInstance().removeProtocalCallBack(commonCallBack);
    }
}
