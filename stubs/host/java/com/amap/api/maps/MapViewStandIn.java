/*
 * Robolectric shadow (registered in src/test/resources/robolectric.properties) standing in for the native
 * part of AMap's MapView only: its delegate (what the GL engine would hand the view) is
 * the MapEngineStandIn; the SDK's own MapView.getMap()/onCreate()/onResume()... run as served on top of it.
 */
package com.amap.api.maps;

import com.autonavi.amap.mapcore.interfaces.IMapFragmentDelegate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(value = MapView.class, isInAndroidSdk = false)
public class MapViewStandIn extends ShadowViewGroup {

    @RealObject
    private MapView real;

    @Implementation
    protected IMapFragmentDelegate getMapFragmentDelegate() {
        return MapEngineStandIn.of(real).delegate();
    }
}
