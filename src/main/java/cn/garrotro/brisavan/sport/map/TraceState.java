/*
 * Keeps the map overlays for one displayed route and replays it with a moving marker. Each
 * addOriginTrace call draws one polyline, remembers its points as the current segment and refits
 * the camera to allLatlng, so setAllLatlng must be called first for the whole route to fit.
 * playTrace and changeState both work on that current segment. Replays run as TraceRePlay tasks on
 * a thread pool that closeThradPool shuts down permanently.
 */
package cn.garrotro.brisavan.sport.map;

import android.content.Context;

import cn.garrotro.brisavan.sport.map.eume.TraceEnum;
import cn.garrotro.brisavan.sport.utils.DensityUtil;
import cn.garrotro.brisavan.sport.utils.TraceRePlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.miaopuls1.util.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TraceState {

    /**
     * Replaced by each addOriginTrace call, so it holds the last segment drawn.
     */
    private List<LatLng> mOriginLatLngList;
    private Context ctx;
    private Marker mOriginStartMarker, mOriginEndMarker;
    private Polyline mOriginPolyline, mGraspPolyline;
    /**
     * Collects the positions reported during a replay and is emptied when the replay finishes.
     */
    private List<LatLng> tempList = new ArrayList<>();;
    private TraceRePlay mRePlay;
    private ExecutorService mThreadPool;

    /**
     * Created by the first playTrace that has points to show, then reused and moved for later
     * replays.
     */
    private Marker mOriginRoleMarker;

    public List<LatLng> getAllLatlng() {
        return allLatlng;
    }

    public void setAllLatlng(List<LatLng> allLatlng) {
        this.allLatlng = allLatlng;
    }

    /**
     * The setter stores the caller's list itself, so points added to it later are included in the
     * next bounds computation.
     */
    private List<LatLng> allLatlng = new ArrayList<>();

    public List<LatLng> getmOriginLatLngList() {
        return mOriginLatLngList;
    }

    public void setmOriginLatLngList(List<LatLng> mOriginLatLngList) {
        this.mOriginLatLngList = mOriginLatLngList;
    }

    TraceState(final Context ctx) {
        this.ctx = ctx;
        //设置可同时执行的任务数量
        mThreadPool = new ThreadPoolExecutor(
                3, 5, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
    }
    public static final LatLng position_ZHENGZHOU = new LatLng(34.7461110548, 113.6589270503);

    //change state
    public void changeState(TraceEnum state) {
        resetOriginRole();
    }

    private void resetOriginRole() {
        // Does nothing until a segment has been drawn and a replay has created the role marker.
        if (mOriginLatLngList == null || mOriginLatLngList.size() == 0) {
            return;
        }
        LatLng startPoint = mOriginLatLngList.get(0);
        if (mOriginRoleMarker != null) {
            mOriginRoleMarker.setPosition(startPoint);
        }
    }

    public void addStartEndMarker(LatLng startPoint, LatLng endPoint, AMap mAMap) {
        // Each call adds two new markers; the previous marker references are overwritten and those
        // markers are not removed here.
        mOriginStartMarker = mAMap.addMarker(new MarkerOptions()
                .position(startPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.mps_sport_start_place)));
        mOriginEndMarker = mAMap.addMarker(new MarkerOptions()
                .position(endPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.mps_sport_location_begin)));
    }

    public void addOriginTrace(List<LatLng> data, int color, AMap mAMap) {
        mOriginLatLngList = data;
        // The line width is 6dp converted to pixels for the current screen density.
        mOriginPolyline = mAMap.addPolyline(new PolylineOptions()
                .color(color).width(DensityUtil.dip2px(ctx, 6))
                .addAll(mOriginLatLngList));


        // Failures from either camera move are printed and swallowed, so the polyline stays drawn
        // even if the camera cannot be positioned.
        try {

            mAMap.moveCamera(CameraUpdateFactory
                    .changeLatLng(new LatLng(39.90403, 116.407525)));
            // Fits the camera to all points in allLatlng with 120 pixels of padding.
            mAMap.moveCamera(CameraUpdateFactory
                    .newLatLngBounds(getBounds(), 120));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LatLngBounds getBounds() {
        LatLngBounds.Builder b = LatLngBounds.builder();
        // With no list set, the bounds are built from no points at all.
        if (allLatlng == null) {
            return b.build();
        }
        for (int i = 0; i < allLatlng.size(); i++) {
            b.include(allLatlng.get(i));
        }
        return b.build();
    }


    public void playTrace(AMap mAMap) {
        // Stops the running replay first, so only one animation moves the role marker at a time.
        if (mRePlay != null) {
            mRePlay.stopTrace();
        }
        if (mOriginRoleMarker == null && mOriginLatLngList != null && !mOriginLatLngList.isEmpty()) {
            mOriginRoleMarker = mAMap.addMarker(new MarkerOptions()
                    .position(mOriginLatLngList.get(0))
                    .icon(BitmapDescriptorFactory.defaultMarker()));
        }
        mRePlay = rePlayTrace(mOriginLatLngList, mOriginRoleMarker, mAMap);
    }


    private TraceRePlay rePlayTrace(List<LatLng> traceList, final Marker updateMarker, AMap mAMap) {
        TraceRePlay rePlay = new TraceRePlay(traceList, 500,
                new cn.garrotro.brisavan.sport.utils.TraceRePlay.TraceRePlayListener() {
                    @Override
                    public void onTraceUpdating(LatLng latLng) {
                        tempList.add(latLng);
                        if (updateMarker != null) {
                            updateMarker.setPosition(latLng);
                        }
                    }
                    @Override
                    public void onTraceUpdateFinish() {
                        tempList.clear();
                    }
                });
        // execute on a shut-down pool would throw, so after closeThradPool the replay object is
        // returned without ever being started.
        if (!mThreadPool.isShutdown()) {
            mThreadPool.execute(rePlay);
        }
        return rePlay;
    }

    public void closeThradPool() {
        if (mThreadPool != null) {
            // shutdownNow interrupts running replays and drops queued ones, and the pool cannot be
            // reused afterwards.
            mThreadPool.shutdownNow();
        }
    }
}
