/*
 * Starts AMap location clients, one per request, and keeps them in a list so they can all be
 * stopped together. startLocation and onceLocation each build an option and share start, which
 * creates the client, registers it and starts it. release stops a client, destroys it and removes
 * it from the list. For one-shot requests the listener is wrapped so the client releases itself
 * before the caller receives the result.
 */
package cn.garrotro.brisavan.sport.map;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 高德定位管理：每个监听者一个定位客户端，可连续定位或只定位一次
 */
public class LBSManager {
    private static LBSManager instance;
    private final List<AMapLocationClient> clients = new ArrayList<>();

    /**
     * The context argument is not used; there is one instance for the whole process.
     */
    public static synchronized LBSManager getInstance(Context context) {
        if (instance == null) {
            instance = new LBSManager();
        }
        return instance;
    }

    /**
     * 连续定位
     *
     * @param interval 定位间隔，毫秒
     */
    public synchronized void startLocation(Context context, AMapLocationListener listener, long interval) {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setInterval(interval);
        option.setNeedAddress(true);
        start(context, listener, option);
    }

    /**
     * 单次定位，得到一次结果后客户端即释放
     */
    public synchronized void onceLocation(Context context, final AMapLocationListener listener) {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        // A one-element array lets the anonymous listener reach the client, which start returns
        // only after the listener has been built.
        final AMapLocationClient[] holder = new AMapLocationClient[1];
        holder[0] = start(context, new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                release(holder[0]);
                listener.onLocationChanged(aMapLocation);
            }
        }, option);
    }

    private AMapLocationClient start(Context context, AMapLocationListener listener, AMapLocationClientOption option) {
        AMapLocationClient client = new AMapLocationClient(context.getApplicationContext());
        client.setLocationOption(option);
        client.setLocationListener(listener);
        clients.add(client);
        client.startLocation();
        return client;
    }

    private synchronized void release(AMapLocationClient client) {
        // Only clients still in the list are stopped, so a second release of the same client, or a
        // release of null, does nothing.
        if (client != null && clients.remove(client)) {
            client.stopLocation();
            client.onDestroy();
        }
    }

    /**
     * 停止所有定位
     */
    public synchronized void stopLocation() {
        // Iterates over a copy because release removes entries from clients; looping over the live
        // list would throw a ConcurrentModificationException.
        for (AMapLocationClient client : new ArrayList<>(clients)) {
            release(client);
        }
    }
}
