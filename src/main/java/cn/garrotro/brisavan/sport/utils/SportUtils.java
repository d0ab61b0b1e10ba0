/*
 * Static helpers for sport tracking: calorie arithmetic and rounding, caching the chosen sport
 * mode as Gson JSON in SharedPreferencesUtil under one key, converting AMap location fixes, and
 * checking or opening GPS settings. A map screenshot pipeline writes a JPEG, shows it in an
 * ImageView, uploads it through MiaoSportImpl and reports the resulting URL to a Handler.
 */
package cn.garrotro.brisavan.sport.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.garrotro.brisavan.sport.bean.MLocation;
import cn.garrotro.brisavan.sport.bean.SportWayDetail;
import cn.garrotro.brisavan.sport.cache.SharedPreferencesUtil;
import cn.garrotro.brisavan.sport.net.MiaoSportImpl;
import cn.garrotro.brisavan.sport.net.MiaoSportUploadListener;
import cn.garrotro.brisavan.sport.ui.BaseActivity;
import cn.garrotro.brisavan.sport.ui.SportSave;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;

/**
 * 运动相关的计算和工具
 */
public class SportUtils {
    private static final String KEY_SPORT_WAY = "sport_way_detail";

    /**
     * 消耗的热量（千卡）= 代谢当量(MET) × 体重(kg) × 运动时间(小时)
     *
     * @param mei     运动方式的代谢当量
     * @param weight  体重，千克
     * @param minutes 运动分钟数
     */
    public static float getKcal(double mei, double weight, long minutes) {
        // Example: MET 8, 60 kg and 30 minutes give 8 × 60 × 30 / 60 = 240 kcal; dividing by 60d
        // keeps fractions of an hour instead of truncating them.
        return (float) (mei * weight * minutes / 60d);
    }

    /**
     * 四舍五入取整
     */
    public static int FourToFive(double value) {
        // BigDecimal(double) keeps the exact binary value, and HALF_UP rounds ties away from zero,
        // so 2.5 gives 3 and -2.5 gives -3.
        return new BigDecimal(value).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * 缓存选中的运动方式
     */
    public static void SaveDataToSp(SharedPreferencesUtil cache, SportWayDetail detail) {
        if (cache == null || detail == null) {
            return;
        }
        // Saving again replaces the earlier JSON under the same key.
        cache.save(KEY_SPORT_WAY, new Gson().toJson(detail));
    }

    /**
     * 读取缓存的运动方式，没有时返回null
     */
    public static SportWayDetail GetDataToSp(SharedPreferencesUtil cache) {
        if (cache == null) {
            return null;
        }
        String json = cache.read(KEY_SPORT_WAY, "");
        // A missing key reads back as the empty default and, like a stored empty value, returns
        // null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, SportWayDetail.class);
    }

    /**
     * 高德定位结果转成定位点
     */
    public static MLocation changeData(AMapLocation aMapLocation) {
        // Only latitude, longitude, speed, time, provider, bearing and address are copied into the
        // new point.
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
     * GPS是否打开
     */
    public static boolean isOPen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A device without a LocationManager counts as having GPS off.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 打开系统的定位设置
     */
    public static void gotoSetGPS(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK lets the settings screen start from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Throwable e) {
            // If the location settings screen cannot be started, the same intent is reused to open
            // the general settings screen.
            intent.setAction(Settings.ACTION_SETTINGS);
            context.startActivity(intent);
        }
    }

    /**
     * 地图截图：保存成文件、盖在地图上显示并上传，上传的地址以 SportSave.MSG_UPLOAD_SOPRT_MAP_IMAGE 发给handler
     */
    public static void getMapPic(final BaseActivity activity, AMap map, final String fileName, final ImageView picLayer,
                                 final Handler handler) {
        map.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                // A null screenshot ends here, with nothing shown, saved or sent to the handler.
                if (bitmap == null) {
                    return;
                }
                picLayer.setImageBitmap(bitmap);
                // Reusing a fileName overwrites the earlier file in the cache directory.
                File file = new File(activity.getCacheDir(), fileName + ".jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.close();
                } catch (Exception e) {
                    // A write failure also ends the work, with no upload and no handler message.
                    return;
                }
                MiaoSportImpl.getInstance().uploadFile(new MiaoSportUploadListener() {
                    @Override
                    public void onUploadResponse(String url) {
                        // The uploaded URL travels as the message obj.
                        handler.sendMessage(Message.obtain(handler, SportSave.MSG_UPLOAD_SOPRT_MAP_IMAGE, url));
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // On error an empty string is sent with the same what code, so the
                        // receiver gets one message for every upload that starts and must check
                        // for the empty value.
                        handler.sendMessage(Message.obtain(handler, SportSave.MSG_UPLOAD_SOPRT_MAP_IMAGE, ""));
                    }
                }, file.getAbsolutePath(), file);
            }

            // Only the single-argument screenshot callback does the work; this overload is left
            // empty.
            @Override
            public void onMapScreenShot(Bitmap bitmap, int status) {
            }
        });
    }
}
