package cn.galvilio.icdevicemanager.common;

/**
 * One-shot timer: after start() the callback runs once on the SDK work thread, unless stop() comes
 * first. start() again re-arms it from now.
 */
public class ICTimer {

    public interface ICTimerCallBack {
        void onCallBack();
    }

    private final int interval;
    private final Runnable runnable;

    private ICTimer(int interval, final ICTimerCallBack callBack) {
        this.interval = interval;
        // One Runnable per timer, kept so removeCallbacks can find exactly the instance that was
        // posted.
        this.runnable = new Runnable() {
            @Override
            public void run() {
                callBack.onCallBack();
            }
        };
    }

    /**
     * @param interval milliseconds from start() to the callback
     */
    public static ICTimer create(int interval, ICTimerCallBack callBack) {
        return new ICTimer(interval, callBack);
    }

    public void start() {
        // Removing first keeps at most one pending run, so a second start() delays the callback
        // instead of doubling it.
        ICThreadManager.shared().workHandler().removeCallbacks(runnable);
        ICThreadManager.shared().workHandler().postDelayed(runnable, interval);
    }

    public void stop() {
        // Calling this before start() or after the callback has run changes nothing.
        ICThreadManager.shared().workHandler().removeCallbacks(runnable);
    }
}
