/*
 * Reads device identifiers and hardware traits through a Context and a TelephonyManager held in
 * static fields, and builds a device ID from them. The constructor must run first, because the
 * static methods read those fields. getGID calls isEmulater, whose checks call getIMEI, getIMSI,
 * getLocalMacAddress, hasGPSDevice, hasSerialNo and hasSimCard, then hashes the IMEI with md5. The
 * instance methods return the app version, OS and model strings.
 */
package cn.jalvovio.core.lib.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 功能：获取手机设备的信息
 */
public class DeviceInfoUtil {
    private static final String TAG = DeviceInfoUtil.class.getSimpleName();
    public static Context context;
    public static TelephonyManager tm;

    /**
     * Both fields are static, so each new instance replaces the Context and TelephonyManager used
     * by every static method.
     */
    public DeviceInfoUtil(Context context) {
        this.context = context;
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The result is "02", then the 0 or 1 emulator flag, then 32 hex characters; for example, flag
     * 0 gives "020" plus the hash, 35 characters in all.
     */
    public static String getGID() {
        return "02" + isEmulater() + md5(getIMEI());
    }

    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder(16);
            for (byte aMessageDigest : messageDigest) {
                // Masking turns the signed byte into a value from 0 to 255; for example, byte -1
                // becomes 255 and prints as ff.
                int h = aMessageDigest & 0xFF;
                // A leading zero keeps two characters per byte, so 10 prints as 0a and the 16-byte
                // digest always yields 32 characters.
                if (h < 16)
                    hexString.append("0");
                hexString.append(Integer.toHexString(h));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
    }


    public static String getIMEI() {
        String imei = "";
        try {
            int sdkVersion = context.getApplicationInfo().targetSdkVersion;
            boolean permissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            // The IMEI is read only when the app targets below Android Q and READ_PHONE_STATE is
            // granted; otherwise it stays empty.
            if (sdkVersion < Build.VERSION_CODES.Q && permissionGranted) {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            Log.e(TAG, "getIMEI catch ===== " + e.getMessage());
        }
        // A null or empty IMEI, including one left empty by a caught exception, is replaced by 32
        // zeros, so callers never get an empty string.
        if (TextUtils.isEmpty(imei)) {
            return "00000000000000000000000000000000";
        }
        return imei;
    }

    /**
     * There is no permission check or catch here, so exceptions go to the caller.
     */
    public static String getIMSI() {
        return tm.getSubscriberId();
    }


    public static String getLocalMacAddress() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }


    public String getAppVersion() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The integer versionCode becomes text, so 12 gives "12"; a failed lookup returns an
            // empty string.
            return packageInfo.versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getOSname() {
        return "android";
    }

    public String getOSversion() {
        return Build.VERSION.RELEASE;
    }

    public String getShengChanChangShang() {
        if (TextUtils.isEmpty(Build.MODEL)) {
            return "unknown";
        }
        String manufacturer = android.os.Build.MANUFACTURER;
        // The single-argument encode uses the platform default charset and turns spaces into plus
        // signs, so "A B" gives "A+B".
        manufacturer = URLEncoder.encode(manufacturer);
        return manufacturer;
    }

    public String getMobileModelName() {
        if (TextUtils.isEmpty(Build.MODEL)) {
            return "unknown";
        }
        String model = android.os.Build.MODEL;
        model = URLEncoder.encode(model);
        return model;
    }

    public static boolean hasSimCard() {
        return false;
    }

    public static boolean hasGPSDevice() {
        final LocationManager mgr = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // A missing service or a missing provider list counts as no GPS.
        if (mgr == null) {
            return false;
        }
        final List<String> providers = mgr.getAllProviders();
        if (providers == null) {
            return false;
        }
        return providers.contains(LocationManager.GPS_PROVIDER);
    }

    public static boolean hasSerialNo() {
        String serial = Build.SERIAL;
        // An empty serial or the literal string unknown counts as no serial.
        if (TextUtils.isEmpty(serial) || serial.equals("unknown")) {
            return false;
        }
        return true;
    }

    /**
     * 判断该设备是真实设备还是模拟器
     *
     * @return 0为真实设备，1为模拟器
     */
    public static int isEmulater() {
        try {
            boolean state = TextUtils.isEmpty(getIMEI()) ||
                    "000000000000000".equals(getIMEI()) ||
                    TextUtils.isEmpty(getIMSI()) ||
                    TextUtils.isEmpty(getLocalMacAddress()) ||
                    !hasGPSDevice() ||
                    !hasSerialNo() ||
                    !hasSimCard() ||
                    Build.MODEL.contains("sdk");
            // Any single sign above marks the device as an emulator.
            if (state) {
                return 1;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If any check throws, the exception is printed and the device is reported as real,
        // returning 0.
        return 0;
    }

}
