/*
 * Draws a running track on an AMap view. init starts an MLocationManager with this object as its
 * listener. Each reported location is appended to the point list, and the whole track is redrawn
 * as one polyline with the camera moved to the newest point. onDestroy forwards to the manager, so
 * it stops nothing unless init ran first.
 */
package cn.garrotro.brisavan.sport.map;

import android.app.Activity;
import android.graphics.Color;

import cn.garrotro.brisavan.sport.map.eume.ILocation;
import cn.garrotro.brisavan.sport.service.MLocationManager;
import cn.garrotro.brisavan.sport.utils.DensityUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动中的地图：连续定位，把走过的路线画在地图上并跟随当前位置
 */
public class GaodeLocation implements ILocation<MapView>, AMapLocationListener {
    private final Activity ctx;
    private final MapView mapView;
    private MLocationManager locationManager;
    /**
     * Holds every point since construction and is never trimmed, so each redraw covers the full
     * path.
     */
    private final List<LatLng> points = new ArrayList<>();
    private Polyline polyline;

    public GaodeLocation(Activity ctx, MapView mapView) {
        this.ctx = ctx;
        this.mapView = mapView;
    }

    /**
     * @param needGps 是否记录运动状态（开始、暂停、继续、结束）
     */
    @Override
    public void init(boolean needGps) {
        locationManager = new MLocationManager(ctx, needGps);
        locationManager.setListener(this);
        locationManager.onCreate();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        points.add(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
        initPolyline();
    }

    /**
     * 重画走过的路线，镜头移到最新的位置
     */
    @Override
    public void initPolyline() {
        if (points.isEmpty()) {
            return;
        }
        AMap map = mapView.getMap();
        // The old line is removed before the new one is added; otherwise each fix would stack
        // another copy of the track on the map.
        if (polyline != null) {
            polyline.remove();
        }
        polyline = map.addPolyline(new PolylineOptions().addAll(points)
                .width(DensityUtil.dip2px(ctx, 6)).color(Color.rgb(0x98, 0x80, 0xe6)));
        // Centers the camera on the last point added, at zoom level 17.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(points.get(points.size() - 1), 17));
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.onDestroy();
        }
    }
}
