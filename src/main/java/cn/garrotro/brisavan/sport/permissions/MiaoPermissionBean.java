/*
 * Describes one runtime permission as a platform permission name, a numeric request code, a
 * display label for the settings prompt, and a has flag. Six permissions are exposed as shared
 * instances that are created on first call and reused after that. Each *_CLONE method copies its
 * shared instance through getPermissionBean and resets has on the copy, so a caller can change the
 * copy without affecting the shared one. The name and code setters return this, so they can be
 * chained.
 */
package cn.garrotro.brisavan.sport.permissions;

import android.Manifest;

/**
 * 权限实体类
 */
public class MiaoPermissionBean implements Cloneable {

    /**
     * Platform permission string, for example Manifest.permission.CAMERA. The manager sends it in
     * the request and compares it with ACCESS_FINE_LOCATION in dealLocationJump.
     */
    public String permissionName;

    /**
     * The manager matches a callback's requestCode against this value to find the bean, and the
     * first match wins. Codes in one request list should therefore differ.
     */
    public int permissionCode;

    /**
     * Label that MiaoPermissionDialog.Builder appends to its default message.
     */
    public String permissionContent;

    /**
     * Starts false, and getPermissionBean sets it back to false on every copy.
     */
    public boolean has = false;

    public MiaoPermissionBean() {
    }

    public MiaoPermissionBean(String permissionName, int permissionCode) {
        this.permissionName = permissionName;
        this.permissionCode = permissionCode;
    }

    public MiaoPermissionBean(String permissionName, int permissionCode, String permissionContent) {
        this.permissionName = permissionName;
        this.permissionCode = permissionCode;
        this.permissionContent = permissionContent;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public MiaoPermissionBean setPermissionName(String permissionName) {
        this.permissionName = permissionName;
        return this;
    }

    public int getPermissionCode() {
        return permissionCode;
    }

    public MiaoPermissionBean setPermissionCode(int permissionCode) {
        this.permissionCode = permissionCode;
        return this;
    }

    public String getPermissionContent() {
        return permissionContent;
    }

    public void setPermissionContent(String permissionContent) {
        this.permissionContent = permissionContent;
    }

    public boolean isHas() {
        return has;
    }

    public void setHas(boolean has) {
        this.has = has;
    }

    /**
     * Created on the first CAMERA() call and returned to every later caller, so any setter call on
     * it is seen by all users of CAMERA().
     */
    private static MiaoPermissionBean CAMERA;

    public static MiaoPermissionBean CAMERA() {
        if (null == CAMERA) {
            // Code 11. The other shared beans use 12 to 16, one code per permission, so the codes
            // stay distinct when several are requested together.
            CAMERA = new MiaoPermissionBean(Manifest.permission.CAMERA, 11, "相机");
        }
        return CAMERA;
    }

    /**
     * Returns a new object each call. For example, calling setHas(true) on the copy leaves
     * CAMERA().isHas() unchanged.
     */
    public static MiaoPermissionBean CAMERA_CLONE() {
        return getPermissionBean(CAMERA());
    }

    private static MiaoPermissionBean CALL_PHONE;

    public static MiaoPermissionBean CALL_PHONE() {
        if (null == CALL_PHONE) {
            CALL_PHONE = new MiaoPermissionBean(Manifest.permission.CALL_PHONE, 12, "电话");
        }
        return CALL_PHONE;
    }

    public static MiaoPermissionBean CALL_PHONE_CLONE() {
        return getPermissionBean(CALL_PHONE());
    }

    private static MiaoPermissionBean READ_PHONE_STATE;

    public static MiaoPermissionBean READ_PHONE_STATE() {
        if (null == READ_PHONE_STATE) {
            // Uses the same label as CALL_PHONE, so both produce the same dialog message.
            READ_PHONE_STATE = new MiaoPermissionBean(Manifest.permission.READ_PHONE_STATE, 13, "电话");
        }
        return READ_PHONE_STATE;
    }

    public static MiaoPermissionBean READ_PHONE_STATE_CLONE() {
        return getPermissionBean(READ_PHONE_STATE());
    }

    private static MiaoPermissionBean READ_EXTERNAL_STORAGE;

    public static MiaoPermissionBean READ_EXTERNAL_STORAGE() {
        if (null == READ_EXTERNAL_STORAGE) {
            READ_EXTERNAL_STORAGE = new MiaoPermissionBean(Manifest.permission.READ_EXTERNAL_STORAGE, 14, "存储空间");
        }
        return READ_EXTERNAL_STORAGE;
    }

    public static MiaoPermissionBean READ_EXTERNAL_STORAGE_CLONE() {
        return getPermissionBean(READ_EXTERNAL_STORAGE());
    }

    private static MiaoPermissionBean ACCESS_FINE_LOCATION;

    public static MiaoPermissionBean ACCESS_FINE_LOCATION() {
        if (null == ACCESS_FINE_LOCATION) {
            ACCESS_FINE_LOCATION = new MiaoPermissionBean(Manifest.permission.ACCESS_FINE_LOCATION, 15, "位置信息");
        }
        return ACCESS_FINE_LOCATION;
    }

    public static MiaoPermissionBean ACCESS_FINE_LOCATION_CLONE() {
        return getPermissionBean(ACCESS_FINE_LOCATION());
    }

    private static MiaoPermissionBean RECORD_AUDIO;

    public static MiaoPermissionBean RECORD_AUDIO() {
        if (null == RECORD_AUDIO) {
            RECORD_AUDIO = new MiaoPermissionBean(Manifest.permission.RECORD_AUDIO, 16, "麦克风");
        }
        return RECORD_AUDIO;
    }

    public static MiaoPermissionBean RECORD_AUDIO_CLONE() {
        return getPermissionBean(RECORD_AUDIO());
    }

    /**
     * Object.clone makes a shallow field copy, and the shared strings are immutable. If clone
     * throws, the parameter still refers to the shared original, which is returned with has
     * unchanged.
     */
    private static MiaoPermissionBean getPermissionBean(MiaoPermissionBean miaoPermissionBean) {
        try {
            miaoPermissionBean = (MiaoPermissionBean) miaoPermissionBean.clone();
            // Only the copy is reset, so the shared bean keeps its own has value.
            miaoPermissionBean.setHas(false);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return miaoPermissionBean;
    }
}
