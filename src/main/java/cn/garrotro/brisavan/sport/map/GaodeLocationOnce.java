/*
 * Shows the user's position once. init asks LBSManager for a single fix with this object as the
 * listener, and a valid fix becomes a marker at the map center. A fix is dropped if it is null,
 * carries a nonzero error code, or arrives after the activity began finishing.
 */
package cn.garrotro.brisavan.sport.map;

import android.app.Activity;

import cn.garrotro.brisavan.sport.map.eume.ILocation;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

/**
 * 定位一次，把当前位置显示在地图中心
 */
public class GaodeLocationOnce implements ILocation<MapView>, AMapLocationListener {
    private final Activity ctx;
    private final MapView mapView;
    private LatLng current;

    public GaodeLocationOnce(Activity ctx, MapView mapView) {
        this.ctx = ctx;
        this.mapView = mapView;
    }

    @Override
    public void init(boolean needGps) {
        // needGps is not read here; the request is always a single high-accuracy fix.
        LBSManager.getInstance(ctx).onceLocation(ctx, this);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation == null || aMapLocation.getErrorCode() != 0 || ctx.isFinishing()) {
            return;
        }
        current = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        initPolyline();
    }

    /**
     * 在当前位置放标记并移到地图中心
     */
    @Override
    public void initPolyline() {
        if (current == null) {
            return;
        }
        AMap map = mapView.getMap();
        // Each call adds a new marker and leaves earlier markers in place.
        map.addMarker(new MarkerOptions().position(current));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(current, 16));
    }

    @Override
    public void onDestroy() {
    }
}
