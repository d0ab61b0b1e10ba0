/*
 * Replays a route on whatever thread runs it. Each point goes to the listener, then the thread
 * sleeps for the interval. This repeats until the list ends, stopTrace is called or the thread is
 * interrupted.
 */
package cn.garrotro.brisavan.sport.utils;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * 轨迹回放：按固定间隔依次把轨迹上的点交给监听者
 */
public class TraceRePlay implements Runnable {
    private final List<LatLng> mTraceList;
    private final int mInterval;
    private final TraceRePlayListener mListener;
    /**
     * volatile, so a stop set from another thread is seen by the loop before the next point.
     */
    private volatile boolean mStop = false;

    public interface TraceRePlayListener {
        void onTraceUpdating(LatLng latLng);

        void onTraceUpdateFinish();
    }

    /**
     * @param interval 两点之间的间隔（毫秒）
     */
    public TraceRePlay(List<LatLng> traceList, int interval, TraceRePlayListener listener) {
        this.mTraceList = traceList;
        this.mInterval = interval;
        this.mListener = listener;
    }

    public void stopTrace() {
        mStop = true;
    }

    @Override
    public void run() {
        if (mTraceList == null || mListener == null) {
            return;
        }
        for (LatLng latLng : mTraceList) {
            if (mStop) {
                break;
            }
            mListener.onTraceUpdating(latLng);
            try {
                Thread.sleep(mInterval);
            } catch (InterruptedException e) {
                break;
            }
        }
        // Reached after a normal end, a stop or an interrupt; after a full run it comes one
        // interval after the last point, so three points at 500 ms finish about 1500 ms after the
        // start.
        mListener.onTraceUpdateFinish();
    }
}
