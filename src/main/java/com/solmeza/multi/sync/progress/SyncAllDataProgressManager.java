/*
 * Runs a full device data sync as a queue of SyncTask steps and reports one combined 0-100
 * progress to a single ISyncProgressListener. start first asks the device for its activity and GPS
 * counts, waiting up to 5 seconds, then builds the queue, whose shares always sum to 100. The
 * tasks run one at a time, and each success starts the next. A separate overall timer, 20 seconds
 * by default, fails the run if it is not done in time. Success, failure, timeout and cancel all
 * end in release, which resets the shared state so another start is accepted.
 */
package com.solmeza.multi.sync.progress;

import android.util.Log;

import com.solmeza.multi.entity.GetActivityCount;
import com.solmeza.multi.entity.SportData;
import com.solmeza.multi.inter.IActivityCallBack;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.util.TimeOutTaskManager;

import java.util.LinkedList;

/**
 * 同步所有数据并返回总进度。
 * 按每个部件的比例分配进度，依次执行各部件的数据同步。
 * 数据同步支持超时，用户可以取消同步。
 */
public class SyncAllDataProgressManager {

    /**
     * Single shared instance; all sync state lives on it, so only one run can be active at a time.
     */
    private static final SyncAllDataProgressManager manager = new SyncAllDataProgressManager();
    /**
     * 同步默认等待超时时间（秒）
     */
    private static final long DEFAULT_TIMEOUT_SECOND = 20;

    private ISyncProgressListener mSyncProgressListener;

    /**
     * Tasks still waiting to run, polled from the head in the order initSyncTask added them.
     */
    private LinkedList<SyncTask> mSyncTaskLinkedList = new LinkedList<>();

    private boolean mIsSyncing = false;
    /**
     * Sum of the shares of tasks already finished; the running task's scaled progress is added on
     * top of it.
     */
    private int mTotalProgress = 0;
    /**
     * Timer ids from TimeOutTaskManager, kept so release can stop both timers.
     */
    private int mGetActivityCountTimeoutTaskId = -1;
    private int mAllTaskTimeoutId = -1;

    private GetActivityCount mActivityCount;

    /**
     * The task now running; callbacks from any other task are ignored by comparing against it.
     */
    private SyncTask mCurrentSyncTask;

    /**
     * Registered only while waiting for the activity count, and only getActivityCountReply is
     * acted on.
     */
    private IActivityCallBack mGetActivityCountCallBack = new IActivityCallBack() {
        @Override
        public void syncingActivityDataReply(SportData sport) {
        }

        @Override
        public void syncActivityDataCompleteReply() {
        }

        @Override
        public void syncActivityProcessBarReply(int percent) {
        }

        @Override
        public void syncActivityDataTimeOutReply() {
        }

        @Override
        public void getActivityCountReply(GetActivityCount count) {
            getActivityCountSuccess(count);
        }
    };

    /**
     * manager
     *
     * @return manager
     */
    public static SyncAllDataProgressManager getManager() {
        return manager;
    }

    /**
     * start
     *
     * @param listener listener
     * @return boolean
     */
    public boolean start(ISyncProgressListener listener) {
        return start(listener, DEFAULT_TIMEOUT_SECOND);
    }

    /**
     * start
     *
     * @param listener      listener
     * @param timeoutSecond timeoutSecond
     * @return boolean
     */
    public boolean start(ISyncProgressListener listener, long timeoutSecond) {
        // A second start while a run is active is refused with false and does not replace the
        // listener.
        if (mIsSyncing) {
            return false;
        }

        mSyncProgressListener = listener;
        mIsSyncing = true;

        // listener must not be null, since onStart is called on it directly.
        mSyncProgressListener.onStart();
        startGetActivityCount();

        // The overall timeout is given in seconds and converted to milliseconds, so the default 20
        // becomes 20000.
        mAllTaskTimeoutId = TimeOutTaskManager.startTask(new TimeOutTaskManager.ITimeOut() {
            @Override
            public void onTimeOut() {
                syncedTimeout();
            }
        }, timeoutSecond * 1000);

        return true;
    }

    /**
     * cancel
     *
     * @return boolean
     */
    public boolean cancel() {
        // Stops the timers and clears state without calling onFailed or onSuccess; the listener is
        // dropped, so it hears nothing more from this run. Returns true even when no run was
        // active.
        release();
        return true;
    }

    /**
     * startGetActivityCount
     */
    private void startGetActivityCount() {
        Log.i(SyncConstants.LOG_TAG, "[SyncAllDataProgressManager] start to get activity count");
        ProtocolUtils.getInstance().setIActivityCallBack(mGetActivityCountCallBack);
        ProtocolUtils.getInstance().setGetActivityCount();
        // Fixed 5-second wait for the count reply, separate from the overall timeout.
        mGetActivityCountTimeoutTaskId = TimeOutTaskManager.startTask(new TimeOutTaskManager.ITimeOut() {
            @Override
            public void onTimeOut() {
                Log.e(SyncConstants.LOG_TAG, "[SyncAllDataProgressManager] get activity count failed, timeout.");
                getActivityCountFailed();
            }
        }, 5 * 1000);
    }

    /**
     * getActivityCountFailed
     */
    private void getActivityCountFailed() {
        // syncedFailed notifies the listener and releases state before the count callback is
        // unregistered.
        syncedFailed();
        ProtocolUtils.getInstance().removeIActivityCallBack(mGetActivityCountCallBack);
    }

    /**
     * getActivityCountSuccess
     *
     * @param activityCount activityCount
     */
    private void getActivityCountSuccess(GetActivityCount activityCount) {
        // A reply that arrives after cancel, timeout or failure is dropped.
        if (!mIsSyncing) {
            Log.e(SyncConstants.LOG_TAG, "[SyncAllDataProgressManager] get activity count ok,but task is quit.");
            return;
        }

        // Stops the 5-second timer so it cannot fail a run that has already moved on.
        TimeOutTaskManager.stopTask(mGetActivityCountTimeoutTaskId);
        // On a null count, mActivityCount is left as it was.
        if (activityCount!=null) {
            mActivityCount = activityCount;
            Log.i(SyncConstants.LOG_TAG, "[SyncAllDataProgressManager] get activity count ok," + mActivityCount.toString());
        }
        // The count callback is removed before any task starts, since SyncMultiActivityTask
        // registers its own IActivityCallBack.
        ProtocolUtils.getInstance().removeIActivityCallBack(mGetActivityCountCallBack);
        initSyncTask();
        doNextSyncTask();
    }

    /**
     * initSyncTask
     */
    private void initSyncTask() {
        // Example: with timeline supported, count 3 and gps_count 0, config gets 10, activity gets
        // 5 and health gets 70 + 15 = 85.
        SyncTask syncConfigTask = new SyncConfigTask();
        syncConfigTask.setProportion(10);
        mSyncTaskLinkedList.add(syncConfigTask);

        SyncTask syncHealthTask = new SyncHealthTask();
        syncHealthTask.setProportion(70);
        mSyncTaskLinkedList.add(syncHealthTask);

        // 运动记录分配20%，活动记录和GPS各占5%
        int unuseProgress = 20;
        // Without timeline support or a count reply, no activity or GPS task is added, and health
        // takes all 20 spare points, giving 10 + 90.
        if (SyncTaskUtils.isSupportTimeLine() && mActivityCount != null) {
            if (mActivityCount.getCount() > 0) {
                SyncTask syncMultiActivityTask = new SyncMultiActivityTask();
                syncMultiActivityTask.setProportion(5);
                unuseProgress -= 5;
                mSyncTaskLinkedList.add(syncMultiActivityTask);
            }

            if (mActivityCount.getGps_count() > 0) {
                SyncTask syncGpsTask = new SyncGpsTask();
                syncGpsTask.setProportion(5);
                unuseProgress -= 5;
                mSyncTaskLinkedList.add(syncGpsTask);
            }
        }

        if (unuseProgress > 0) {
            // 多出的数据给到健康的同步进度中
            syncHealthTask.setProportion(syncHealthTask.getProportion() + unuseProgress);
        }
    }

    /**
     * doNextSyncTask
     */
    private void doNextSyncTask() {
        // An empty queue means every task has succeeded.
        if (mSyncTaskLinkedList.size() == 0) {
            syncedSuccess();
            return;
        }

        SyncTask syncTask = mSyncTaskLinkedList.poll();
        mCurrentSyncTask = syncTask;
        // Each task gets its own listener bound to it, so callbacks from earlier tasks fail the
        // mCurrentSyncTask check.
        syncTask.setStateChangeListener(new TaskStateChangeListener(syncTask));
        syncTask.start();

    }

    /**
     * synced time out
     */
    private void syncedTimeout() {
        // The listener is called before release, because release sets it to null.
        if (mSyncProgressListener != null) {
            mSyncProgressListener.onFailed();
        }
        release();

        Log.e(SyncConstants.LOG_TAG, "[SyncAllDataProgressManager] synced time out.");
    }

    /**
     * synced failed
     */
    private void syncedFailed() {
        if (mSyncProgressListener != null) {
            mSyncProgressListener.onFailed();
        }
        release();
        Log.e(SyncConstants.LOG_TAG, "[SyncAllDataProgressManager] synced failed.");
    }

    /**
     * synced success
     */
    private void syncedSuccess() {
        if (mSyncProgressListener != null) {
            mSyncProgressListener.onSuccess();
        }
        release();
        Log.i(SyncConstants.LOG_TAG, "[SyncAllDataProgressManager] synced success.");
    }

    /**
     * release
     */
    private void release() {
        TimeOutTaskManager.stopTask(mAllTaskTimeoutId);
        TimeOutTaskManager.stopTask(mGetActivityCountTimeoutTaskId);
        mSyncTaskLinkedList.clear();
        mCurrentSyncTask = null;
        mIsSyncing = false;
        mTotalProgress = 0;
        mSyncProgressListener = null;
    }

    /**
     * TaskStateChangeListener
     */
    private class TaskStateChangeListener implements ITaskStateChangeListener {
        private SyncTask syncTask;

        /**
         * TaskStateChangeListener
         *
         * @param syncTask syncTask
         */
        public TaskStateChangeListener(SyncTask syncTask) {
            this.syncTask = syncTask;
        }

        @Override
        public void onProgress(int progress) {
            // Ignores reports that arrive after release or that come from a task that is no longer
            // current.
            if (!mIsSyncing || syncTask != mCurrentSyncTask) {
                return;
            }
            // Scales the task's 0-100 progress to its share and truncates the result. For example,
            // health at 40 with a share of 85 gives 34, so after config's 10 the listener sees 44.
            int onceTaskProgress = (int) (progress * syncTask.getProportion() / 100.0);
            if (mSyncProgressListener != null) {
                mSyncProgressListener.onProgress(mTotalProgress + onceTaskProgress);
            }
            Log.i(SyncConstants.LOG_TAG, "[SyncAllDataProgressManager] totalProgress = " + (mTotalProgress + onceTaskProgress));
        }

        /**
         * A failing task therefore leaves the run waiting until the overall timeout or cancel ends
         * it.
         */
        @Override
        public void onFailed() {
            // 单个任务的失败不结束整个同步
        }

        @Override
        public void onSuccess() {
            if (!mIsSyncing || syncTask != mCurrentSyncTask) {
                return;
            }
            // Adds the task's full share whatever progress it last reported, then runs the next
            // task synchronously.
            mTotalProgress += syncTask.getProportion();
            doNextSyncTask();
        }
    }
}
