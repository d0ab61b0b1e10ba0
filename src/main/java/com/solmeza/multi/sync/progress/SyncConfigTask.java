/*
 * Syncs the device configuration as one step. It reports half progress as soon as the request is
 * sent and full progress when the device signals completion.
 */
package com.solmeza.multi.sync.progress;

import android.util.Log;

import com.solmeza.multi.nativeprotocol.ProtocolEvt;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.util.ProtocolBaseCallBack;

/**
 * SyncConfigTask
 */
class SyncConfigTask extends SyncTask {

    private ProtocolBaseCallBack commonCallBack = new ProtocolBaseCallBack() {
        @Override
        public void onSysEvt(int type, int subType, int param0, int param1) {
            // Only the config-complete event is acted on; other system events pass through the
            // default case.
            ProtocolEvt evt = ProtocolEvt.valueOf(subType);
            switch (evt) {
                case SYNC_EVT_CONFIG_SYNC_COMPLETE:
                    mStateChangeListener.onProgress(100);
                    // The callback is removed before onSuccess, because onSuccess can start the
                    // next task synchronously.
                    finished();
                    mStateChangeListener.onSuccess();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void start() {
        super.start();
        Log.i(SyncConstants.LOG_TAG, "[SyncConfigTask] start...");
        ProtocolUtils.getInstance().setProtocalCallBack(commonCallBack);
        ProtocolUtils.getInstance().StartSyncConfigInfo();
        // No intermediate progress is received, so 50 is reported right away; with a share of 10,
        // the total shows 5.
        mStateChangeListener.onProgress(50);
    }

    /**
     * finished
     */
    private void finished() {
        Log.i(SyncConstants.LOG_TAG, "[SyncConfigTask] finished");
        ProtocolUtils.getInstance().removeProtocalCallBack(commonCallBack);
    }
}
