/*
 * Runs wearable history reads one at a time and gives each caller a Future that settles when its
 * read does. Each public read method wraps a Promise and calls queueCmd, which checks and
 * de-duplicates the request on the handler thread and appends a Cmd. nextCmd then takes the head,
 * sets isBusy and dispatches by CmdType to a matching onRead method. That method asks the SmartBle
 * singleton's protocol for the data, settles the Cmd's promise and calls onCmdFinish, which clears
 * isBusy and calls nextCmd again. Within this class the list and isBusy are changed only inside
 * runnables posted to mMainHandler, so those steps run in sequence on that handler's looper.
 */
package com.alvalin;

import android.os.Handler;

import com.alvalin.future.AlwaysCallback;
import com.alvalin.future.FailCallback;
import com.alvalin.future.Future;
import com.alvalin.future.Promise;
import com.alvalin.future.SuccessCallback;
import com.alvalin.protocal.IPaceProtocal;
import com.alvalin.protocal.IPaceProtocal.IProgress;
import com.alvalin.protocal.model.gps.PaceGpsResult;
import com.alvalin.protocal.model.health.History;
import com.alvalin.protocal.utils.Logger;
import com.alvalin.protocal.utils.TimeTools;

import java.util.ArrayList;

public class PaceCmdQueue {
    private static final String TAG = "PaceCmdQueue";
    /**
     * Whitelist checked by queueCmd. It holds all eight CmdType values, so today only a null type
     * fails the check. A new enum value must be added here, or its requests are rejected with
     * "invalid cmd".
     */
    private CmdType[] validCmd = {
            CmdType.CMD_TYPE_READ_STEP_HIS
            , CmdType.CMD_TYPE_READ_SLEEP_HIS
            , CmdType.CMD_TYPE_READ_HRM_HIS
            , CmdType.CMD_TYPE_READ_SEDENTARY_HIS
            , CmdType.CMD_TYPE_READ_STEPRATE
            , CmdType.CMD_TYPE_READ_SPEED
            , CmdType.CMD_TYPE_READ_RTHRM
            , CmdType.CMD_TYPE_READ_GPS
    };
    /**
     * Waiting commands in FIFO order. nextCmd removes a Cmd from this list when it starts it, so
     * the running command is no longer here and only waiting commands count for duplicate
     * detection.
     */
    ArrayList<Cmd> commondArrayList = new ArrayList<>();
    /**
     * The no-argument Handler constructor ties this to the looper of the thread that constructs
     * the queue. The queue's own list changes and isBusy updates all go through it.
     */
    private Handler mMainHandler = new Handler();
    /**
     * True from the moment nextCmd takes a command until onCmdFinish's posted runnable clears it,
     * so at most one protocol read is in flight.
     */
    private boolean isBusy = false;

    /**
     * Protected, so instances come from subclasses or classes in com.alvalin.
     */
    protected PaceCmdQueue() {
    }

    /**
     * Adds a request without blocking the caller. The check and the append happen in a posted
     * runnable, and a failed check rejects the promise instead of throwing. nextCmd is called
     * after the post, and a Handler runs posted runnables in posting order, so the dispatch
     * runnable already finds the new Cmd in the list.
     */
    public void queueCmd(final int startTime, final int endTime, final CmdType type, final IProgress progress, final Promise promise) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.e(TAG, "queue cmd, " + startTime + " to " + endTime + ", type " + String.valueOf(type));
                // Set to 1 when the type matches any whitelisted value. The loop does not stop
                // early, which is harmless for eight entries.
                int valid = 0;
                for (CmdType item : validCmd) {
                    if (item == type) {
                        valid = 1;
                    }
                }
                if (valid == 0) {
                    Logger.e(TAG, "invalid cmd");
                    promise.reject(new RuntimeException("invalid cmd"));
                    return;
                }
                // A duplicate has the same startTime, endTime and type as a waiting command. For
                // example, if readStepHistory(100, 200) is called twice before the first read
                // starts, the second call is rejected. The same call made after the first was
                // polled is queued again.
                for (Cmd item : commondArrayList) {
                    if (item.startTime == startTime && item.endTime == endTime && item.type == type) {
                        Logger.e(TAG, "this cmd is still in queue, no need to run");
                        promise.reject(new RuntimeException("this cmd is still in queue, no need to run"));
                        return;
                    }
                }
                // Keeps the caller's promise, which is settled only once this Cmd is polled and
                // its read ends.
                commondArrayList.add(new Cmd(startTime, endTime, type, progress, promise));
            }
        });
        nextCmd();
    }

    /**
     * Removes and returns the head of the list, or null when it is empty. nextCmd calls it from
     * its handler runnable and treats null as nothing to run.
     */
    public Cmd pollCmd() {
        if (commondArrayList == null || commondArrayList.isEmpty()) {
            return null;
        }
        Cmd cmd = commondArrayList.get(0);
        commondArrayList.remove(0);
        return  cmd;
    }

    public void onDeviceDisconnect() {
    }

    /**
     * Ends the current command by posting a runnable that clears isBusy and then calls nextCmd.
     * Because nextCmd posts again, the next read starts two handler hops after the previous one
     * settles.
     */
    private void onCmdFinish() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                PaceCmdQueue.this.isBusy = false;
                nextCmd();
            }
        });
    }

    /**
     * Wraps a step history read in a Promise and returns its Future at once. The flag and progress
     * arguments are not passed on: the Cmd is queued with a null progress listener. The result or
     * error arrives later through onReadStepHistory.
     */
    public Future<History> readStepHistory(final int startTime, final int endTime, final int flag, final IProgress progress) {
        Promise<History> promise = new Promise<>();
        queueCmd(startTime, endTime, CmdType.CMD_TYPE_READ_STEP_HIS, null, promise);
        return promise.getFuture();
    }

    /**
     * Follows the readStepHistory pattern, queued as CMD_TYPE_READ_SLEEP_HIS and served by
     * onReadSleepHistory.
     */
    public Future<History> readSleepHistory(final int startTime, final int endTime, final int flag, final IProgress progress) {
        Promise<History> promise = new Promise<>();
        queueCmd(startTime, endTime, CmdType.CMD_TYPE_READ_SLEEP_HIS, null, promise);
        return promise.getFuture();
    }

    /**
     * Follows the same pattern, queued as CMD_TYPE_READ_HRM_HIS and served by onReadHrmHistory.
     */
    public Future<History> readHrmHistory(final int startTime, final int endTime, final int flag, final IProgress progress) {
        Promise<History> promise = new Promise<>();
        queueCmd(startTime, endTime, CmdType.CMD_TYPE_READ_HRM_HIS, null, promise);
        return promise.getFuture();
    }

    /**
     * Queued as CMD_TYPE_READ_SEDENTARY_HIS and served by onReadSedentaryHistory.
     */
    public Future<History> readSedentaryHistory(final int startTime, final int endTime, final int flag, final IProgress progress) {
        Promise<History> promise = new Promise<>();
        queueCmd(startTime, endTime, CmdType.CMD_TYPE_READ_SEDENTARY_HIS, null, promise);
        return promise.getFuture();
    }

    /**
     * Queued as CMD_TYPE_READ_RTHRM. nextCmd routes it to onReadRTHrmHistory, which calls the
     * protocol's readRTHrmHistory.
     */
    public Future<History> readRTHrmHistory(final int startTime, final int endTime, final int flag, final IProgress progress) {
        Promise<History> promise = new Promise<>();
        queueCmd(startTime, endTime, CmdType.CMD_TYPE_READ_RTHRM, null, promise);
        return promise.getFuture();
    }

    /**
     * Queued as CMD_TYPE_READ_SPEED, so onReadSpeedHistory serves it by calling the protocol's
     * readRTSpeedHistory.
     */
    public Future<History> readRTSpeedHistory(final int startTime, final int endTime, final int flag, final IProgress progress) {
        Promise<History> promise = new Promise<>();
        queueCmd(startTime, endTime, CmdType.CMD_TYPE_READ_SPEED, null, promise);
        return promise.getFuture();
    }

    /**
     * Queued as CMD_TYPE_READ_STEPRATE and served by onReadSteprateHistory.
     */
    public Future<History> readSteprateHistory(final int startTime, final int endTime, final int flag, final IProgress progress) {
        Promise<History> promise = new Promise<>();
        queueCmd(startTime, endTime, CmdType.CMD_TYPE_READ_STEPRATE, null, promise);
        return promise.getFuture();
    }

    /**
     * Unlike the others, this promise resolves with a PaceGpsResult, which onReadGpsHistory takes
     * from the protocol's readGPSHistoryEx.
     */
    public Future<PaceGpsResult> readGPSHistory(final int startTime, final int endTime, final int flag, final IProgress progress) {
        Promise<PaceGpsResult> promise = new Promise<>();
        queueCmd(startTime, endTime, CmdType.CMD_TYPE_READ_GPS, null, promise);
        return promise.getFuture();
    }

    /**
     * Runs a dequeued step read against the current protocol with flag 0 and the Cmd's progress
     * listener. It resolves or rejects the caller's promise with the outcome.
     */
    private void onReadStepHistory(final Cmd cmd) {
        Logger.e(TAG, "begin read step history, startTime " + cmd.startTime + "-" + TimeTools.getTimeString(cmd.startTime) + ", endTime " + cmd.endTime + "-" +TimeTools.getTimeString(cmd.endTime));
        // With no protocol the read cannot start, so the promise is rejected and onCmdFinish is
        // still called. Without that call isBusy would stay true and every later command would
        // stay queued.
        if (SmartBle.getInstance().getProtocal() == null) {
            cmd.promise.reject(new RuntimeException("Protocol is null"));
            onCmdFinish();
            return;
        }
        SmartBle.getInstance().getProtocal().readStepHistory(cmd.startTime, cmd.endTime, 0, cmd.progress)
                .success(new SuccessCallback<History>() {
                    @Override
                    public void onSuccess(History result) {
                        Logger.e(TAG, "read step history succeed, " + result);
                        cmd.promise.resolve(result);
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Throwable e) {
                        Logger.e(TAG, "read step history failed " + e);
                        cmd.promise.reject(e);
                    }
                })
                .always(new AlwaysCallback() {
                    @Override
                    public void onFinished() {
                        // The always callback releases the queue, not the success or fail
                        // callback, so the next command starts whichever way this read ended.
                        Logger.e(TAG, "read step history end, try to read next data");
                        onCmdFinish();
                    }
                })
        ;
    }

    private void onReadSleepHistory(final Cmd cmd) {
        Logger.e(TAG, "begin read sleep history, startTime " + cmd.startTime + "-" + TimeTools.getTimeString(cmd.startTime) + ", endTime " + cmd.endTime + "-" +TimeTools.getTimeString(cmd.endTime));
        // Reads the protocol once into a local, so the null check and the call use the same
        // instance. onReadStepHistory instead calls getProtocal twice.
        IPaceProtocal protocal = SmartBle.getInstance().getProtocal();
        if (protocal == null) {
            cmd.promise.reject(new RuntimeException("Protocol is null"));
            onCmdFinish();
            return;
        }
        protocal.readSleepHistory(cmd.startTime, cmd.endTime, 0, cmd.progress)
                .success(new SuccessCallback<History>() {
                    @Override
                    public void onSuccess(History result) {
                        Logger.e(TAG, "read sleep history succeed, " + result);
                        cmd.promise.resolve(result);
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Throwable e) {
                        Logger.e(TAG, "read sleep history failed " + e);
                        cmd.promise.reject(e);
                    }
                })
                .always(new AlwaysCallback() {
                    @Override
                    public void onFinished() {
                        Logger.e(TAG, "read sleep history end, try to read next data");
                        onCmdFinish();
                    }
                })
        ;
    }

    /**
     * Same flow as onReadSleepHistory, calling the protocol's readSedentaryHistory.
     */
    private void onReadSedentaryHistory(final Cmd cmd) {
        Logger.e(TAG, "begin read sedentary history, startTime " + cmd.startTime + "-" + TimeTools.getTimeString(cmd.startTime) + ", endTime " + cmd.endTime + "-" +TimeTools.getTimeString(cmd.endTime));
        IPaceProtocal protocal = SmartBle.getInstance().getProtocal();
        if (protocal == null) {
            cmd.promise.reject(new RuntimeException("Protocol is null"));
            onCmdFinish();
            return;
        }
        protocal.readSedentaryHistory(cmd.startTime, cmd.endTime, 0, cmd.progress)
                .success(new SuccessCallback<History>() {
                    @Override
                    public void onSuccess(History result) {
                        Logger.e(TAG, "read sedentary history succeed, " + result);
                        cmd.promise.resolve(result);
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Throwable e) {
                        Logger.e(TAG, "read sedentary history failed " + e);
                        cmd.promise.reject(e);
                    }
                })
                .always(new AlwaysCallback() {
                    @Override
                    public void onFinished() {
                        Logger.e(TAG, "read sedentary history end, try to read next data");
                        onCmdFinish();
                    }
                })
        ;
    }

    /**
     * Same flow, calling readHrmHistory with flag 0.
     */
    private void onReadHrmHistory(final Cmd cmd) {
        Logger.e(TAG, "begin read hrm history, startTime " + cmd.startTime + "-" + TimeTools.getTimeString(cmd.startTime) + ", endTime " + cmd.endTime + "-" +TimeTools.getTimeString(cmd.endTime));
        IPaceProtocal protocal = SmartBle.getInstance().getProtocal();
        if (protocal == null) {
            cmd.promise.reject(new RuntimeException("Protocol is null"));
            onCmdFinish();
            return;
        }
        protocal.readHrmHistory(cmd.startTime, cmd.endTime, 0, cmd.progress)
                .success(new SuccessCallback<History>() {
                    @Override
                    public void onSuccess(History result) {
                        Logger.e(TAG, "read hrm history succeed, " + result);
                        cmd.promise.resolve(result);
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Throwable e) {
                        Logger.e(TAG, "read hrm history failed " + e);
                        cmd.promise.reject(e);
                    }
                })
                .always(new AlwaysCallback() {
                    @Override
                    public void onFinished() {
                        Logger.e(TAG, "read hrm history end, try to read next data");
                        onCmdFinish();
                    }
                })
        ;
    }

    /**
     * Same flow, calling readRTHrmHistory, for commands queued as CMD_TYPE_READ_RTHRM.
     */
    private void onReadRTHrmHistory(final Cmd cmd) {
        Logger.e(TAG, "begin read realtime hrm history, startTime " + cmd.startTime + "-" + TimeTools.getTimeString(cmd.startTime) + ", endTime " + cmd.endTime + "-" +TimeTools.getTimeString(cmd.endTime));
        IPaceProtocal protocal = SmartBle.getInstance().getProtocal();
        if (protocal == null) {
            cmd.promise.reject(new RuntimeException("Protocol is null"));
            onCmdFinish();
            return;
        }
        protocal.readRTHrmHistory(cmd.startTime, cmd.endTime, 0, cmd.progress)
                .success(new SuccessCallback<History>() {
                    @Override
                    public void onSuccess(History result) {
                        Logger.e(TAG, "read realtime hrm history succeed, " + result);
                        cmd.promise.resolve(result);
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Throwable e) {
                        Logger.e(TAG, "read realtime hrm history failed " + e);
                        cmd.promise.reject(e);
                    }
                })
                .always(new AlwaysCallback() {
                    @Override
                    public void onFinished() {
                        Logger.e(TAG, "read realtime hrm history end, try to read next data");
                        onCmdFinish();
                    }
                })
        ;
    }

    /**
     * Serves CMD_TYPE_READ_SPEED by calling the protocol's readRTSpeedHistory.
     */
    private void onReadSpeedHistory(final Cmd cmd) {
        Logger.e(TAG, "begin read realtime speed history, startTime " + cmd.startTime + "-" + TimeTools.getTimeString(cmd.startTime) + ", endTime " + cmd.endTime + "-" +TimeTools.getTimeString(cmd.endTime));
        IPaceProtocal protocal = SmartBle.getInstance().getProtocal();
        if (protocal == null) {
            cmd.promise.reject(new RuntimeException("Protocol is null"));
            onCmdFinish();
            return;
        }
        protocal.readRTSpeedHistory(cmd.startTime, cmd.endTime, 0, cmd.progress)
                .success(new SuccessCallback<History>() {
                    @Override
                    public void onSuccess(History result) {
                        Logger.e(TAG, "read realtime speed history succeed, " + result);
                        cmd.promise.resolve(result);
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Throwable e) {
                        Logger.e(TAG, "read realtime speed history failed " + e);
                        cmd.promise.reject(e);
                    }
                })
                .always(new AlwaysCallback() {
                    @Override
                    public void onFinished() {
                        Logger.e(TAG, "read realtime speed history end, try to read next data");
                        onCmdFinish();
                    }
                })
        ;
    }

    /**
     * Serves CMD_TYPE_READ_STEPRATE by calling the protocol's readSteprateHistory.
     */
    private void onReadSteprateHistory(final Cmd cmd) {
        Logger.e(TAG, "begin read realtime steprate history, startTime " + cmd.startTime + "-" + TimeTools.getTimeString(cmd.startTime) + ", endTime " + cmd.endTime + "-" +TimeTools.getTimeString(cmd.endTime));
        IPaceProtocal protocal = SmartBle.getInstance().getProtocal();
        if (protocal == null) {
            cmd.promise.reject(new RuntimeException("Protocol is null"));
            onCmdFinish();
            return;
        }
        protocal.readSteprateHistory(cmd.startTime, cmd.endTime, 0, cmd.progress)
                .success(new SuccessCallback<History>() {
                    @Override
                    public void onSuccess(History result) {
                        Logger.e(TAG, "read realtime steprate history succeed, " + result);
                        cmd.promise.resolve(result);
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Throwable e) {
                        Logger.e(TAG, "read realtime steprate history failed " + e);
                        cmd.promise.reject(e);
                    }
                })
                .always(new AlwaysCallback() {
                    @Override
                    public void onFinished() {
                        Logger.e(TAG, "read realtime steprate history end, try to read next data");
                        onCmdFinish();
                    }
                })
        ;
    }

    /**
     * Serves CMD_TYPE_READ_GPS. This path's promise holds a PaceGpsResult rather than a History.
     */
    private void onReadGpsHistory(final Cmd cmd) {
        Logger.e(TAG, "begin read realtime gps history, startTime " + cmd.startTime + "-" + TimeTools.getTimeString(cmd.startTime) + ", endTime " + cmd.endTime + "-" +TimeTools.getTimeString(cmd.endTime));
        IPaceProtocal protocal = SmartBle.getInstance().getProtocal();
        if (protocal == null) {
            cmd.promise.reject(new RuntimeException("Protocol is null"));
            onCmdFinish();
            return;
        }
        // Uses the extended GPS call. Its result goes into the raw-typed promise that
        // readGPSHistory created as Promise<PaceGpsResult>.
        protocal.readGPSHistoryEx(cmd.startTime, cmd.endTime, 0, cmd.progress)
                .success(new SuccessCallback<PaceGpsResult>() {
                    @Override
                    public void onSuccess(PaceGpsResult result) {
                        Logger.e(TAG, "read realtime gps history succeed, " + result);
                        cmd.promise.resolve(result);
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Throwable e) {
                        Logger.e(TAG, "read realtime gps history failed " + e);
                        cmd.promise.reject(e);
                    }
                })
                .always(new AlwaysCallback() {
                    @Override
                    public void onFinished() {
                        Logger.e(TAG, "read realtime gps history end, try to read next data");
                        onCmdFinish();
                    }
                })
        ;
    }

    /**
     * Starts the head command if none is running. It is called after each enqueue and after each
     * finish. Calling it while busy, or with an empty list, only writes a log line.
     */
    private void nextCmd() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isBusy) {
                    Logger.e(TAG, "working busy");
                    return;
                }
                // isBusy is claimed before polling, so the empty case below must reset it or the
                // queue would stay locked.
                isBusy = true;
                Cmd cmd = pollCmd();
                if (cmd == null) {
                    isBusy = false;
                    Logger.e(TAG, "no any cmd");
                    return;
                }
                // Each case's handler ends in onCmdFinish, which is the only place isBusy is
                // cleared after a command starts. A CmdType without a case here would leave the
                // queue busy.
                switch (cmd.type) {
                    case CMD_TYPE_READ_STEP_HIS:
                        onReadStepHistory(cmd);
                        break;
                    case CMD_TYPE_READ_SLEEP_HIS:
                        onReadSleepHistory(cmd);
                        break;
                    case CMD_TYPE_READ_HRM_HIS:
                        onReadHrmHistory(cmd);
                        break;
                    case CMD_TYPE_READ_SEDENTARY_HIS:
                        onReadSedentaryHistory(cmd);
                        break;
                    case CMD_TYPE_READ_SPEED:
                        onReadSpeedHistory(cmd);
                        break;
                    case CMD_TYPE_READ_STEPRATE:
                        onReadSteprateHistory(cmd);
                        break;
                    case CMD_TYPE_READ_RTHRM:
                        onReadRTHrmHistory(cmd);
                        break;
                    case CMD_TYPE_READ_GPS:
                        onReadGpsHistory(cmd);
                        break;
                }
            }
        });
    }

    /**
     * One queued request: the time range and type used for dispatch and duplicate checks, plus the
     * progress listener and the raw-typed Promise that the handler settles.
     */
    public static class Cmd {
        int startTime;
        int endTime;
        CmdType type;
        IProgress progress;
        Promise promise;

        public Cmd(int startTime, int endTime, CmdType type, IProgress progress, Promise promise) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.type = type;
            this.progress = progress;
            this.promise = promise;
        }
    }

    /**
     * Kinds of read the queue serves. Each value needs an entry in validCmd and a case in nextCmd
     * to be accepted and run.
     */
    public enum CmdType {
        CMD_TYPE_READ_STEP_HIS
        , CMD_TYPE_READ_SLEEP_HIS
        , CMD_TYPE_READ_HRM_HIS
        , CMD_TYPE_READ_SEDENTARY_HIS
        , CMD_TYPE_READ_STEPRATE
        , CMD_TYPE_READ_SPEED
        , CMD_TYPE_READ_RTHRM
        , CMD_TYPE_READ_GPS
    }
}
