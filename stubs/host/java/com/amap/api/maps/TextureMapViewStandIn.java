/*
 * Robolectric shadow (registered in src/test/resources/robolectric.properties) standing in for the native
 * part of AMap's TextureMapView only: its delegate (what the GL engine would hand the view) is
 * the MapEngineStandIn; the SDK's own TextureMapView.getMap()/onCreate()/onResume()... run as served on top of it.
 */
package com.amap.api.maps;

import com.autonavi.amap.mapcore.interfaces.IMapFragmentDelegate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(value = TextureMapView.class, isInAndroidSdk = false)
public class TextureMapViewStandIn extends ShadowViewGroup {

    @RealObject
    private TextureMapView real;

    @Implementation
    protected IMapFragmentDelegate getMapFragmentDelegate() {
        return MapEngineStandIn.of(real).delegate();
    }
}
