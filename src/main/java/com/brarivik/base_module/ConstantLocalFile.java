package com.brarivik.base_module;

/**
 * Paths are built once at class load from Android's storage directories.
 */
public final class ConstantLocalFile
{
    // 根目录
    public static final String OA_SD_ROOT = android.os.Environment.getExternalStorageDirectory() + "/brarivik/paxz/";

    public static final String OA_SD_CACHE_ROOT = android.os.Environment.getExternalStorageDirectory() + "/brarivik/paxz/cache/";

    /**
     * getDataDirectory() has no trailing slash, so a separator is placed before "data/..."
     * when concatenating.
     */
    public static final String OA_MOUNT_ROOT = android.os.Environment.getDataDirectory() + "/data/com.brarivik.paxz/paxz/";

    public static final String OA_MOUNT_CACHE_ROOT = android.os.Environment.getDataDirectory() + "/data/com.brarivik.paxz/paxz/cache/";

    // 保存图片名
    public static final String OA_SHARE_QRCODE_PIC = "icon_paxz_qrcode.png";
}
