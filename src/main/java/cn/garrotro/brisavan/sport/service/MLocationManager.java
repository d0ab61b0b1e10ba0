/*
 * Receives AMap location fixes, turns each successful one into an MLocation added to an in-memory
 * path, and hands that path to a LocatinState while recording. The sport state (START, CONTINUE,
 * PAUST, END) is changed by ACTION_BTN_STATE broadcasts that the inner ServiceReceiver applies to
 * that LocatinState, and is read back through getCurrentState. cacheState keeps the state seen at
 * the previous successful fix, so a change is acted on once. onCreate must run before any fix or
 * getCurrentState call, because init creates state, and onDestroy undoes its registration and
 * location request.
 */
package cn.garrotro.brisavan.sport.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.util.Log;

import cn.garrotro.brisavan.sport.Common;
import cn.garrotro.brisavan.sport.bean.MLocation;
import cn.garrotro.brisavan.sport.cache.SharedPreferencesManager;
import cn.garrotro.brisavan.sport.cache.SharedPreferencesUtil;
import cn.garrotro.brisavan.sport.map.LBSManager;
import cn.garrotro.brisavan.sport.map.LocatinState;
import cn.garrotro.brisavan.sport.map.eume.LocationEnum;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;

/**
 * 定位管理
 *
 */

public class MLocationManager implements AMapLocationListener {
    /**
     * Created in init, so it is null until onCreate has run.
     */
    private LocatinState state;
    /**
     * Starts as null, so the first successful fix always counts as a state change.
     */
    private LocationEnum cacheState;
    /**
     * Every successful fix is appended whatever the state, and nothing in this class removes
     * entries.
     */
    private ArrayList<MLocation> mPathLinePoints = new ArrayList<>();
    private ServiceReceiver receiver;
    private Context ctx;
    private final SharedPreferencesUtil cache;
    /**
     * Written only from ACTION_GPS_STATUS broadcasts, and false when the extra is missing.
     */
    public boolean isGpsGood = false;//GPS信号是否好

    public AMapLocationListener getListener() {
        return listener;
    }

    public void setListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Optional; it receives each successful raw AMapLocation before conversion.
     */
    public AMapLocationListener listener;

    /**
     * When false, the transition branches are skipped and the path is not handed to state, but the
     * address is still cached on every fix.
     */
    private boolean isNeedRecord;

    public MLocationManager(Context ctx, boolean isNeedRecord) {
        this.isNeedRecord = isNeedRecord;
        this.ctx = ctx;
        // The store named by Common.USER_ADRESS_INFO holds the address of the first path point
        // under "address".
        cache = SharedPreferencesManager.getInstance().getSharedPreferencesUtil(ctx, Common.USER_ADRESS_INFO);
    }

    /**
     * The receiver is registered only once because of the null check, but init runs on every call
     * and builds a new LocatinState.
     */
    public void onCreate() {
        if (receiver == null) {
            receiver = new ServiceReceiver();
            setLocationListener(receiver);
        }
        init();
    }

    /**
     * Registered on ctx, so onDestroy must unregister it with the same context.
     */
    private void setLocationListener(BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Common.ACTION_BTN_STATE);
        filter.addAction(Common.ACTION_GPS_STATUS);
        ctx.registerReceiver(receiver, filter);
    }


    private void init() {
        state = new LocatinState(ctx, isNeedRecord);
        // Continuous fixes every 2000 ms are delivered to this object's onLocationChanged.
        LBSManager.getInstance(ctx).startLocation(ctx, this, 2000);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Error code 0 is success; any other fix is dropped without touching the path, state
            // or cacheState.
            if (aMapLocation.getErrorCode() == 0) {
                if (listener != null) listener.onLocationChanged(aMapLocation);
                MLocation location = changeData(aMapLocation);
                mPathLinePoints.add(location);
                // Each branch acts only on the first fix after the state changes: for fixes in
                // PAUST, PAUST, CONTINUE, updateIndex runs on the first PAUST and on CONTINUE.
                if (state.getmCurrentState() != LocationEnum.START && isNeedRecord) {
                    if (state.getmCurrentState() == LocationEnum.CONTINUE) {
                        if (cacheState != LocationEnum.CONTINUE) {
                            updateIndex(location);
                        }
                    } else if (state.getmCurrentState() == LocationEnum.PAUST) {
                        if (cacheState != LocationEnum.PAUST) {
                            updateIndex(location);
                        }
                    } else if (state.getmCurrentState() == LocationEnum.END) {
                        if (cacheState != LocationEnum.END) {
                            updateIndex(location);
                            Log.e("niujunjie", "LocationEnum.END");
                        }
                    }
                } else {
                    // Reached in START or when not recording; index 0 is always the first point
                    // ever collected, so the same address is rewritten on every such fix.
                    if (mPathLinePoints != null && mPathLinePoints.size() > 0)
                        cache.save("address", mPathLinePoints.get(0).getAdress());
                    if (cacheState != LocationEnum.START && isNeedRecord) {
                        Log.e("niujunjie", "LocationEnum.START");
                        updateIndex(location);
                    }
                }
                if (isNeedRecord)
                    state.setList(mPathLinePoints);
                // Read after the branches so the next fix compares against the state this fix saw.
                cacheState = getCurrentState();
            }
        }
    }

    /**
     * 发送广播
     *
     * @param action
     */
    private void sendMsg(String action, Parcelable list) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(action, list);
        intent.addFlags(0x01000000);
        ctx.sendBroadcast(intent);
    }

    /**
     * 转换
     *
     * @param aMapLocation
     * @return
     */
    private MLocation changeData(AMapLocation aMapLocation) {
        MLocation location = new MLocation();
        location.setLatitude(aMapLocation.getLatitude());
        location.setLongitude(aMapLocation.getLongitude());
        location.setSpeed(aMapLocation.getSpeed());
        location.setTime(aMapLocation.getTime());
        location.setProvider(aMapLocation.getProvider());
        location.setBearing(aMapLocation.getBearing());
        location.setAdress(aMapLocation.getAddress());
        return location;
    }

    /**
     * 获取当前状态
     *
     * @return
     */
    public LocationEnum getCurrentState() {
        return state.getmCurrentState();
    }

    /**
     * state.onDestory runs unconditionally, so onCreate must have run; receiver is cleared so a
     * later onCreate registers again.
     */
    public void onDestroy() {
        if (receiver != null) {
            ctx.unregisterReceiver(receiver);
        }
        LBSManager.getInstance(ctx).stopLocation();
        state.onDestory();
        receiver = null;
    }


    private void updateIndex(MLocation tmp) {
    }


    /**
     * Actions are matched with contains, and the button-state check is tried first.
     */
    class ServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().contains(Common.ACTION_BTN_STATE)) {
                // The sender must put a LocationEnum Parcelable under the ACTION_BTN_STATE key, or
                // the cast fails.
                state.changeState((LocationEnum) intent.getParcelableExtra(Common.ACTION_BTN_STATE));
            } else if (intent.getAction().contains(Common.ACTION_GPS_STATUS)) {
                isGpsGood = intent.getBooleanExtra(Common.ACTION_GPS_STATUS, false);
            }
        }
    }
}
