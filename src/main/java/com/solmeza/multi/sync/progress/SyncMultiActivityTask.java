/*
 * Syncs the activity records counted earlier, reporting the device's percentage and finishing on
 * the completion reply.
 */
package com.solmeza.multi.sync.progress;

import android.util.Log;

import com.solmeza.multi.entity.GetActivityCount;
import com.solmeza.multi.entity.SportData;
import com.solmeza.multi.inter.IActivityCallBack;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;

/**
 * SyncMultiActivityTask
 */
class SyncMultiActivityTask extends SyncTask {

    /**
     * Shares the IActivityCallBack interface with the manager's count request. Only the completion
     * and progress-bar replies are acted on; record data, timeout and count replies are ignored.
     */
    private IActivityCallBack commonCallBack = new IActivityCallBack() {
        @Override
        public void syncingActivityDataReply(SportData sport) {

        }

        @Override
        public void syncActivityDataCompleteReply() {

            // Reports 100, unregisters, then signals success, so cleanup happens before onSuccess
            // starts the next task.
            mStateChangeListener.onProgress(100);
            finished();
            mStateChangeListener.onSuccess();

        }

        @Override
        public void syncActivityProcessBarReply(int percent) {
            mStateChangeListener.onProgress(percent);
        }

        @Override
        public void syncActivityDataTimeOutReply() {
        }

        @Override
        public void getActivityCountReply(GetActivityCount count) {

        }
    };

    @Override
    public void start() {
        super.start();
        Log.i(SyncConstants.LOG_TAG, "[SyncMultiActivityTask] start...");
        // Registered only after the manager has removed its own count callback.
        ProtocolUtils.getInstance().setIActivityCallBack(commonCallBack);
        ProtocolUtils.getInstance().startSyncActivityData();
    }


    /**
     * finished
     */
    private void finished() {
        Log.i(SyncConstants.LOG_TAG, "[SyncMultiActivityTask] finished!");
        ProtocolUtils.getInstance().removeIActivityCallBack(commonCallBack);
    }
}
