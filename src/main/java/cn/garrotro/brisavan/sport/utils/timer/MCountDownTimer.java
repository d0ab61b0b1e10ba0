package cn.garrotro.brisavan.sport.utils.timer;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 功能：
 * 1.支持停止计时器
 * 2.支持暂停计时器，并可从暂停处继续
 *
 * 原理: 倒数计时器，指定一个时间数，他可以以你指定的间隔来通知你计时的 剩余时间直到计时完成。
 *
 * countDownInterval 最小为1
 *
 */
public abstract class MCountDownTimer implements Handler.Callback {

    private static final int MSG = 1;
    /**
     * 暂停剩余时间
     */
    private long mPauseTimeInFuture;

    /*
     * The number of millis in the future from the call to #start() until the
     * countdown is done and #onFinish() is called.
     */
    //毫秒后的计时器的计时时间
    private final long mMillisInFuture;

    /*
     * The interval in millis that the user receives callbacks
     */
    //用户每隔n毫秒接收回调
    private final long mCountdownInterval;

    private long mStopTimeInFuture;

    //停止标识，ture表示停止，false则表示继续
    private boolean isStop = true;

    private boolean isPause = false;

    private WeakHandler mWeakHandler;
    /**
     * @param millisInFuture    The number of millis in the future from the call to #start() until the countdown is done and #onFinish() is called.
     * @param countDownInterval The interval in millis that the user receives callbacks
     */
    public MCountDownTimer(long millisInFuture, long countDownInterval) {
        // Intervals of 1 or less are raised to 1, so the tick loop in handleMessage always moves
        // by a positive step.
        if (countDownInterval <= 1) {
            countDownInterval = 1;
        }

        // For intervals over one second, 15 ms is added to the total, so 10000 with a 2000
        // interval becomes 10015.
        if (countDownInterval > 1000) {
            millisInFuture += 15;
        }

        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
        mWeakHandler = new WeakHandler(this);
    }

    /***
     * 开始
     */
    private synchronized MCountDownTimer start(boolean isFirst, long startTime) {
        // A running timer ignores further starts; only a stopped timer can begin again.
        if (!isStop) {
            return this;
        }

        isStop = false;
        // A non-positive duration calls onFinish at once but leaves isStop false, so the timer
        // counts as running until stop() is called.
        if (startTime <= 0l) {
            onFinish();
            return this;
        }

        // 结束的时间值
        mStopTimeInFuture = SystemClock.elapsedRealtime() + startTime;

        Message msg = new Message();
        msg.what = MSG;
        // Clears any pending tick so two tick chains never run side by side.
        mWeakHandler.removeMessages(MSG);

        // On a first start the first tick comes one interval later; otherwise a tick is sent
        // immediately.
        if (isFirst) {
            mWeakHandler.sendMessageDelayed(msg, mCountdownInterval);
        } else {
            mWeakHandler.sendMessage(msg);
        }
        return this;
    }

    /***
     * 开始
     */
    public final synchronized void start() {
        start(true, mMillisInFuture);
    }


    public final synchronized void start(boolean isFirst) {
        start(isFirst, mMillisInFuture);

    }

    /***
     * 停止计数器
     */
    public synchronized void stop() {
        isStop = true;
        isPause = false;
        mWeakHandler.removeMessages(MSG);

    }

    /***
     * 暂停计数器
     */
    public final synchronized void pause() {
        if(isStop){
            return;
        }
        isPause = true;
        // Stores the time still left, so restart can rebuild a deadline from the current clock.
        mPauseTimeInFuture = mStopTimeInFuture - SystemClock.elapsedRealtime();
        mWeakHandler.removeMessages(MSG);
    }

    /***
     * 重新执行暂停状态的计时器
     */
    public final synchronized void restart() {
        if(isStop|| !isPause){
            return;
        }
        isPause = false;
        // start(boolean, long) returns early unless isStop is true, so it is set here to let the
        // paused timer resume.
        isStop = true;
        start(true, mPauseTimeInFuture);
    }


    public final boolean isPause() {
        return isPause;
    }


    public final boolean isStop() {
        return isStop;
    }

    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    abstract public void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    abstract public void onFinish();


    @Override
    public boolean handleMessage(Message msg) {
        // Takes the same lock as start, stop and pause, so a tick cannot interleave with a state
        // change.
        synchronized (MCountDownTimer.this) {
            if (isStop) {
                return false;
            }
            if (isPause) {
                return false;
            }
            final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                onFinish();
                // onFinish runs before stop, so a start() called inside onFinish is ignored
                // because isStop is still false.
                stop();
            } else {
                long lastTickStart = SystemClock.elapsedRealtime();
                onTick(millisLeft);

                // The time onTick took is subtracted from the next wait, keeping ticks on the
                // interval.
                long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();
                // account for system overhead
                while (delay < 0) delay += mCountdownInterval;

                // If onTick overran, whole intervals are added, so a 250 ms callback with a 100 ms
                // interval gives a 50 ms wait.
                Message message = new Message();
                message.what = MSG;
                mWeakHandler.removeMessages(MSG);
                mWeakHandler.sendMessageDelayed(message, delay);


            }
        }
        return false;
    }
}
