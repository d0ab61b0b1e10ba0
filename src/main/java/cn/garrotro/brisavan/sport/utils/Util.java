/*
 * Keeps one lazily loaded Typeface for numeric text and converts lists of MLocation into lists of
 * AMap LatLng for drawing.
 */
package cn.garrotro.brisavan.sport.utils;

import android.content.Context;
import android.graphics.Typeface;

import cn.garrotro.brisavan.sport.bean.MLocation;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 字体、坐标转换
 */
public class Util {
    private static Typeface typeface;

    /**
     * 数字显示用的字体（assets/fonts/League_Gothic.ttf）
     */
    public static Typeface getTypeFace(Context context) {
        if (typeface == null) {
            // The font is loaded on the first call and then reused from the static field.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/League_Gothic.ttf");
        }
        return typeface;
    }

    /**
     * 定位点转成地图坐标
     */
    public static List<LatLng> parseLatLngList(List<MLocation> list) {
        List<LatLng> latLngs = new ArrayList<>();
        if (list == null) {
            // A null input yields an empty list, so callers always get a non-null result; the
            // order of the points is kept.
            return latLngs;
        }
        for (MLocation location : list) {
            latLngs.add(new LatLng(location.getLatitude(), location.getLongitude()));
        }
        return latLngs;
    }
}
