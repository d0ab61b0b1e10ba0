/*
 * Syncs health data, forwarding progress reports and signalling success when the health sync
 * completes.
 */
package com.solmeza.multi.sync.progress;

import android.util.Log;

import com.solmeza.multi.inter.ISyncHealthDataInter;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;

/**
 * SyncHealthTask
 */
class SyncHealthTask extends SyncTask {

    private ISyncHealthDataInter commonCallBack = new ISyncHealthDataInter() {
        @Override
        public void syncHealthDataProgress(int progress) {
            Log.i(SyncConstants.LOG_TAG, "[SyncHealthTask] progress = " + progress);
            mStateChangeListener.onProgress(progress);
        }

        @Override
        public void syncHealthDataComplete() {
            // No final onProgress(100) is sent; the manager's onSuccess adds the full share
            // anyway, so the total jumps to the end of this share.
            finished();
            mStateChangeListener.onSuccess();
        }
    };

    @Override
    public void start() {
        super.start();
        Log.i(SyncConstants.LOG_TAG, "[SyncHealthTask] start...");
        // Uses the separate health data callback slot, not the protocol callback used by the
        // config and GPS tasks.
        ProtocolUtils.getInstance().setISyncHealthDataInter(commonCallBack);
        ProtocolUtils.getInstance().StartSyncHealthData();
    }

    /**
     * finished
     */
    private void finished() {
        Log.i(SyncConstants.LOG_TAG, "[SyncHealthTask] finished");
    }
}
