/*
 * Shows the most recently stored sport record's route once the map has loaded. onMapLoaded posts a
 * message to a handler, which calls setupRecord; that reads the last SportRecord, then
 * setupRecord2 reads the LineRecord segments belonging to it, and setupRecord3 reads each
 * segment's MLocation points. Each step runs inside the previous query's callback. The per-segment
 * callbacks share allData, the start and end locations and two segment lists, and all drawing,
 * replay and reset go through one TraceState.
 */
package cn.garrotro.brisavan.sport.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.garrotro.brisavan.sport.bean.LineRecord;
import cn.garrotro.brisavan.sport.bean.MLocation;
import cn.garrotro.brisavan.sport.bean.SportRecord;
import cn.garrotro.brisavan.sport.map.eume.TraceEnum;
import cn.garrotro.brisavan.sport.simplenosql.DataFilter;
import cn.garrotro.brisavan.sport.simplenosql.NoSQL;
import cn.garrotro.brisavan.sport.simplenosql.NoSQLEntity;
import cn.garrotro.brisavan.sport.simplenosql.RetrievalCallback;
import cn.garrotro.brisavan.sport.utils.MToast;
import cn.garrotro.brisavan.sport.utils.TraceRePlay;
import cn.garrotro.brisavan.sport.utils.Util;
import cn.garrotro.brisavan.sport.weight.MapLayer;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.trace.TraceListener;
import com.miaopuls1.util.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示最近一条运动记录的轨迹
 */
public class TraceSelect implements AMap.OnMapLoadedListener, TraceListener {

    private final String TAG = getClass().getSimpleName();
    private Context ctx;
    /**
     * Owns the polylines, markers and replay thread pool, and is created once per TraceSelect.
     */
    private final TraceState state;
    private boolean isNeedGrasp;
    private TextureMapView map;
    private MapLayer layer;
    private AMap mAMap;
    private MLocation startLoc;
    private MLocation endLoc;
    private LatLng pStart;
    private LatLng pEnd;

    /**
     * Every point of every segment, appended in the order the location callbacks arrive; handed to
     * state so the camera fits the whole route rather than one segment.
     */
    private List<LatLng> allData = new ArrayList<>();
    private TraceRePlay mRePlay;

    public TraceSelect(Context ctx, TextureMapView map, MapLayer layer, boolean isNeedGrasp) {
        this.ctx = ctx;
        this.map = map;
        this.layer = layer;
        this.isNeedGrasp = isNeedGrasp;
        state = new TraceState(ctx);
        // Calling init here sets the map-loaded listener as soon as the object exists; nothing is
        // queried until that callback fires.
        init();
    }


    /**
     * 初始化AMap对象
     */
    public void init() {
        // The null check makes repeated init calls harmless, so the map is fetched and the
        // listener registered only once.
        if (mAMap == null) {
            mAMap = map.getMap();
            mAMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
            mAMap.getUiSettings().setZoomControlsEnabled(false);
        }
    }

    private static final int AMAP_LOADED = 2;

    @Override
    public void onMapLoaded() {
        // Loading is deferred through a message instead of calling setupRecord directly; the
        // no-argument Handler delivers it on the looper of the thread that constructed this
        // object.
        Message msg = handler.obtainMessage();
        msg.what = AMAP_LOADED;
        handler.sendMessage(msg);
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AMAP_LOADED) {
                setupRecord();
            }
        }
    };

    private void setupRecord() {
        // Clears the accumulated points and the start and end locations so a reload does not mix
        // in a previous route.
        allData.clear();
        startLoc = null;
        endLoc = null;
        NoSQL.with(ctx)
                .using(SportRecord.class)
                .bucketId("bucket_sport_record")
                .retrieve(new RetrievalCallback<SportRecord>() {
                    @Override
                    public void retrievedResults(List<NoSQLEntity<SportRecord>> entities) {
                        // With no stored records nothing is queried further and nothing is drawn.
                        if (entities == null || entities.isEmpty()) {
                            return;
                        }
                        Log.e(TAG, "运动记录条数 " + entities.size());
                        // The last entity in the returned list is used as the record to show; its
                        // id is a string and is parsed to a long to match
                        // LineRecord.getSportRecordId.
                        SportRecord lastSportRecord = entities.get(entities.size() - 1).getData();
                        String id = entities.get(entities.size() - 1).getId();
                        setupRecord2(lastSportRecord, Long.parseLong(id));
                    }
                });
    }

    private void setupRecord2(final SportRecord sportRecord, final long sportRecordId) {
        if (sportRecord == null) {
            return;
        }

        NoSQL.with(ctx)
                .using(LineRecord.class)
                .bucketId("bucket_line_record")
                .filter(new DataFilter<LineRecord>() {
                    @Override
                    public boolean isIncluded(NoSQLEntity<LineRecord> entity) {
                        // Keeps only segments of the chosen record; null entities or null data are
                        // excluded rather than dereferenced.
                        return entity != null && entity.getData() != null ? entity.getData().getSportRecordId() == sportRecordId : false;
                    }
                })
                .retrieve(new RetrievalCallback<LineRecord>() {
                    @Override
                    public void retrievedResults(List<NoSQLEntity<LineRecord>> entities) {
                        if (entities == null || entities.isEmpty()) {
                            return;
                        }
                        Log.e(TAG, " 此运动记录的段数 " + entities.size());

                        setupRecord3(entities);
                    }
                });

    }

    private void setupRecord3(final List<NoSQLEntity<LineRecord>> entities) {

        // Shared by all the per-segment callbacks below: sport segments and pause segments are
        // collected separately so they can be drawn in different colours.
        final List<List<MLocation>> sportlist = new ArrayList<>();
        final List<List<MLocation>> pauselist = new ArrayList<>();
        for (int i = 0; i < entities.size(); i++) {

            LineRecord lineRecord = entities.get(i).getData();
            final String lineRecordId = entities.get(i).getId();
            // index is captured so each asynchronous callback knows which segment it belongs to,
            // which decides the end point below.
            final int index = i;
            Log.e(TAG, " " + i + " lineRecord  " + lineRecord.toString());

            NoSQL.with(ctx)
                    .using(MLocation.class)
                    .bucketId("bucket_m_location")
                    .filter(new DataFilter<MLocation>() {
                        @Override
                        public boolean isIncluded(NoSQLEntity<MLocation> entity) {
                            // Selects the points of this one segment by comparing their line
                            // record id with the parsed segment id.
                            return entity != null && entity.getData() != null ? entity.getData().getLineRecordId() == Long.parseLong(lineRecordId) : false;
                        }
                    })
                    .retrieve(new RetrievalCallback<MLocation>() {
                        @Override
                        public void retrievedResults(List<NoSQLEntity<MLocation>> locationEntities) {
                            if (locationEntities == null || locationEntities.isEmpty()) {
                                return;
                            }


                            List<MLocation> data = new ArrayList<>();
                            for (NoSQLEntity<MLocation> location : locationEntities) {
                                data.add(location.getData());
                            }
                            if (data.isEmpty())
                                return;
                            Log.e(TAG, " 此运动记录的位置点数 " + data.size());

                            List<LatLng> listData = Util.parseLatLngList(data);
                            allData.addAll(listData);
                            // The first callback that arrives with data supplies the start marker;
                            // later segments never replace it.
                            if (startLoc == null) {//第一条是起始点的GPS
                                if (data.size() >= 0) {
                                    startLoc = data.get(0);
                                    pStart = new LatLng(startLoc.getLatitude(), startLoc.getLongitude());
                                }
                            }

                            // Only the callback for the last segment in the list sets the end
                            // point, from its final location; with 3 segments that is the one with
                            // index 2.
                            if (index == entities.size() - 1) {//最后一条是终点GPS
                                if (data.size() > 0) {
                                    endLoc = data.get(data.size() - 1);
                                    pEnd = new LatLng(endLoc.getLatitude(), endLoc.getLongitude());
                                }
                            }

                            Log.e(TAG, " " + index + "查询数据库 " + data.size());

                            // The segment's pause flag decides which list its points join.
                            if (!entities.get(index).getData().isPauseLine()) {
                                sportlist.add(data);
                            } else {
                                pauselist.add(data);
                            }

                            // Drawing waits until both ends are known; every callback after that
                            // point adds polylines for all segments collected so far, sport ones
                            // in the resource colour and pause ones in light grey, plus a fresh
                            // pair of start and end markers.
                            if (pStart != null && pEnd != null) {
                                // Stored before any polyline is added, because addOriginTrace fits
                                // the camera to these points.
                                state.setAllLatlng(allData);
                                for (int j = 0; j < sportlist.size(); j++) {
                                    List<LatLng> lineData = Util.parseLatLngList(sportlist.get(j));
                                    state.addOriginTrace(lineData,
                                            ctx.getResources().getColor(R.color.mps_c9880e6),
                                            mAMap);
                                }
                                for (int j = 0; j < pauselist.size(); j++) {
                                    List<LatLng> lineData = Util.parseLatLngList(pauselist.get(j));
                                    state.addOriginTrace(lineData,
                                            Color.argb(255, 238, 238, 238),
                                            mAMap);
                                }

                                state.addStartEndMarker(pStart, pEnd, mAMap);


                            }
                        }
                    });
        }


    }

    /**
     * Animates the segment that state drew last, on the given map.
     */
    public void playTrace(AMap map) {
        state.playTrace(map);
    }


    /**
     * After this, further playTrace calls no longer start a replay, because the pool is shut down.
     */
    public void closeThreadPool() {
        state.closeThradPool();
    }

    /**
     * TraceState ignores the enum value and only moves the role marker back to the start of the
     * current segment.
     */
    public void changeState(TraceEnum state) {
        this.state.changeState(state);
    }

    @Override
    public void onRequestFailed(int lineID, String errorInfo) {

        // Shown for any failed line, whatever lineID or errorInfo is reported.
        MToast.showToast("轨迹纠偏失败:");
    }

    @Override
    public void onTraceProcessing(int lineID, int index, List<LatLng> segments) {
    }

    @Override
    public void onFinished(int lineID, List<LatLng> linepoints, int distance, int waittime) {

    }

}
