/*
 * Stand-in for the native part of the AMap 3D map SDK (the GL map engine behind MapView and TextureMapView,
 * libAMapSDK_MAP, which does not run on the JVM). The SDK's own Java classes (AMap, Polyline, Marker,
 * CameraUpdateFactory, PolylineOptions ...) run as served; this engine takes the place of the delegates
 * the views would get from the native side (IMapFragmentDelegate, IAMap, IUiSettings, IGlOverlayLayer):
 * it keeps the polylines and markers the app adds and removes, the last camera move, reports the map as
 * loaded once it is created, and draws a screenshot of its overlays (white ground, lines in their colours,
 * markers as dots) on request. Anything else the delegates are asked answers "nothing" (null, 0, false).
 * The view shadows (MapViewStandIn, TextureMapViewStandIn) hand out one engine per view; a test reads it
 * with MapEngineStandIn.of(view).
 */
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.autonavi.amap.mapcore.interfaces.IAMap;
import com.autonavi.amap.mapcore.interfaces.IMapFragmentDelegate;
import com.autonavi.amap.mapcore.interfaces.IUiSettings;
import com.amap.api.maps.interfaces.IGlOverlayLayer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MapEngineStandIn {

    private static final Map<View, MapEngineStandIn> ENGINES = Collections.synchronizedMap(new WeakHashMap<View, MapEngineStandIn>());

    private final View view;
    private final Map<String, PolylineOptions> polylines = new LinkedHashMap<>();
    private final Map<String, MarkerOptions> markers = new LinkedHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private int overlayCount;
    private CameraUpdate lastCamera;
    private final IGlOverlayLayer layer;
    private final IAMap map;
    private final IMapFragmentDelegate delegate;

    private MapEngineStandIn(View view) {
        this.view = view;
        layer = proxy(IGlOverlayLayer.class, (method, args) -> {
            if (method.getName().equals("removeOverlay") && args != null && args[0] instanceof String) {
                return polylines.remove(args[0]) != null | markers.remove(args[0]) != null;
            }
            return null;
        });
        // Every IUiSettings call is dropped here and its getters give false or 0, so a setting the
        // app makes cannot be read back, unlike the AMap engine, which keeps them.
        IUiSettings ui = proxy(IUiSettings.class, (method, args) -> null);
        map = proxy(IAMap.class, (method, args) -> {
            switch (method.getName()) {
                case "addPolyline": {
                    String id = "polyline" + (++overlayCount);
                    polylines.put(id, (PolylineOptions) args[0]);
                    return new Polyline(layer, (PolylineOptions) args[0], id);
                }
                case "addMarker": {
                    String id = "marker" + (++overlayCount);
                    markers.put(id, (MarkerOptions) args[0]);
                    return new Marker(layer, (MarkerOptions) args[0], id);
                }
                case "clear":
                    polylines.clear();
                    markers.clear();
                    return null;
                // Camera moves are only stored in lastCamera, and the callback passed with an
                // animation is never called, unlike the AMap engine, which moves the view and
                // reports the animation's end.
                case "moveCamera":
                case "animateCameraWithCallback":
                case "animateCamera":
                    lastCamera = (CameraUpdate) args[0];
                    return null;
                case "getAMapUiSettings":
                    return new UiSettings(ui);
                // A load listener runs on the next main-looper turn after it is registered and
                // isMaploaded is always true, whereas the AMap engine reports loading only once
                // the map has rendered.
                case "setOnMaploadedListener":
                case "addOnMapLoadedListener":
                    final AMap.OnMapLoadedListener loaded = (AMap.OnMapLoadedListener) args[0];
                    if (loaded != null) {
                        main.post(loaded::onMapLoaded);
                    }
                    return null;
                // The screenshot holds only polylines and red marker dots on white, fitted to
                // their own bounds, with no map tiles, unlike the AMap engine's capture of the
                // rendered map; both listener overloads get the same bitmap.
                case "getMapScreenShot":
                    final AMap.OnMapScreenShotListener shot = (AMap.OnMapScreenShotListener) args[0];
                    main.post(() -> {
                        Bitmap bitmap = screenshot();
                        shot.onMapScreenShot(bitmap);
                        shot.onMapScreenShot(bitmap, 1);
                    });
                    return null;
                case "getMapWidth":
                    return Math.max(view.getWidth(), 1);
                case "getMapHeight":
                    return Math.max(view.getHeight(), 1);
                case "isMaploaded":
                    return true;
                default:
                    return null;
            }
        });
        delegate = proxy(IMapFragmentDelegate.class, (method, args) -> {
            switch (method.getName()) {
                case "getMap":
                    return map;
                case "onCreateView":
                    return new View(view.getContext());
                case "isReady":
                    return true;
                default:
                    return null;
            }
        });
    }

    /** The engine behind a map view (created with it). */
    public static MapEngineStandIn of(View mapView) {
        synchronized (ENGINES) {
            MapEngineStandIn engine = ENGINES.get(mapView);
            if (engine == null) {
                engine = new MapEngineStandIn(mapView);
                ENGINES.put(mapView, engine);
            }
            return engine;
        }
    }

    IMapFragmentDelegate delegate() {
        return delegate;
    }

    /** The points of each polyline on the map, in the order they were added. */
    public synchronized List<List<LatLng>> polylines() {
        List<List<LatLng>> lines = new ArrayList<>();
        for (PolylineOptions options : polylines.values()) {
            lines.add(new ArrayList<>(options.getPoints()));
        }
        return lines;
    }

    /** Where the markers stand. */
    public synchronized List<LatLng> markers() {
        List<LatLng> positions = new ArrayList<>();
        for (MarkerOptions options : markers.values()) {
            positions.add(options.getPosition());
        }
        return positions;
    }

    /** The overlays drawn over the bounds of all their points. */
    private synchronized Bitmap screenshot() {
        int width = Math.max(view.getWidth(), 320);
        int height = Math.max(view.getHeight(), 240);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE, minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
        List<LatLng> all = new ArrayList<>(markers());
        for (List<LatLng> line : polylines()) {
            all.addAll(line);
        }
        for (LatLng p : all) {
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        double spanLat = Math.max(maxLat - minLat, 1e-9);
        double spanLng = Math.max(maxLng - minLng, 1e-9);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(6);
        for (PolylineOptions options : polylines.values()) {
            paint.setColor(options.getColor());
            List<LatLng> points = options.getPoints();
            for (int i = 1; i < points.size(); i++) {
                canvas.drawLine(x(points.get(i - 1), minLng, spanLng, width), y(points.get(i - 1), minLat, spanLat, height),
                        x(points.get(i), minLng, spanLng, width), y(points.get(i), minLat, spanLat, height), paint);
            }
        }
        paint.setColor(Color.RED);
        for (MarkerOptions options : markers.values()) {
            if (options.getPosition() != null) {
                canvas.drawCircle(x(options.getPosition(), minLng, spanLng, width), y(options.getPosition(), minLat, spanLat, height), 8, paint);
            }
        }
        return bitmap;
    }

    private static float x(LatLng p, double minLng, double spanLng, int width) {
        return (float) (10 + (p.longitude - minLng) / spanLng * (width - 20));
    }

    private static float y(LatLng p, double minLat, double spanLat, int height) {
        return (float) (height - 10 - (p.latitude - minLat) / spanLat * (height - 20));
    }

    private interface Answer {
        Object answer(Method method, Object[] args);
    }

    @SuppressWarnings("unchecked")
    private <T> T proxy(Class<T> type, Answer answer) {
        InvocationHandler handler = (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return type.getSimpleName() + "StandIn";
                }
            }
            Object result;
            synchronized (MapEngineStandIn.this) {
                result = answer.answer(method, args);
            }
            return result != null ? result : nothing(method.getReturnType());
        };
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }

    private static Object nothing(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class || type == short.class || type == byte.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == char.class) {
            return (char) 0;
        }
        return null;
    }
}
