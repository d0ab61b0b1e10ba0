/*
 * Counts ticks of an MUnlimitedCountDownTimer created with 1 * 1000, adding one to mCurrentTime
 * per onTick and passing the new count to an optional listener. start resets the count and
 * replaces any running timer, pause and restart pass through to it, and stop resets the count and
 * drops the timer.
 */
package cn.garrotro.brisavan.sport.service;

import cn.garrotro.brisavan.sport.utils.TUtils;
import cn.garrotro.brisavan.sport.utils.timer.MUnlimitedCountDownTimer;

/**
 * 计时器
 */

public class SportTimer {
    private MUnlimitedCountDownTimer timer;
    /**
     * Number of ticks since the last start; stop resets it to 0.
     */
    private long mCurrentTime;
    private onTimeChangeListener onTimeChangeListener;


    public void setmCurrentTime(long mCurrentTime) {
        this.mCurrentTime = mCurrentTime;
    }

    public SportTimer.onTimeChangeListener getOnTimeChangeListener() {
        return onTimeChangeListener;
    }

    public void setOnTimeChangeListener(SportTimer.onTimeChangeListener onTimeChangeListener) {
        this.onTimeChangeListener = onTimeChangeListener;
    }

    public long getmCurrentTime() {
        return mCurrentTime;
    }

    /**
     * A running timer is stopped and dropped first, so only one timer drives the count.
     */
    public void start() {
        mCurrentTime = 0;
        if (timer != null) {
            timer.stop();
            timer = null;
        }
        timer = new MUnlimitedCountDownTimer(1 * 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks arriving after the timer was stopped or cleared are ignored and do not
                // advance the count.
                if (timer == null || timer.isStop()) return;
                mCurrentTime++;
                if (SportTimer.this.onTimeChangeListener != null)
                    onTimeChangeListener.onTimeChange(mCurrentTime);
                String str = TUtils.formatDate(mCurrentTime, TUtils.format);
            }

        };
        timer.start();
    }

    /**
     * Does nothing before start, and the count is kept.
     */
    public void pause() {
        if (timer != null) timer.pause();
    }

    public void restart() {
        if (timer != null) timer.restart();
    }

    /**
     * The count is reset only when a timer exists.
     */
    public void stop() {
        if (timer != null) {
            mCurrentTime = 0;
            timer.stop();
            timer = null;
        }
    }

    public interface onTimeChangeListener {
        public void onTimeChange(Long timeLong);
    }
}
