/*
 * Parcelable description of a downloadable file: it can be filled from a JSON string or from
 * SharedPreferences with a version code, saved back to SharedPreferences, and exposes its version
 * name and code, download address, md5 value and a settable local path.
 */
package cn.jalvovio.lib.model;

import android.content.SharedPreferences;
import android.os.Parcelable;

public interface UploadPackageBean extends Parcelable {

    public void saveJson(SharedPreferences sp);

    public void init(int versionCode, SharedPreferences sp);

    public void init(String uploadJson);

    public void analyze(String uploadJson);

    public String getUploadJson();

    /**
     * 文件版本名
     */
    public String getVersionName();

    /**
     * 文件版本号
     */
    public int getVersionCode() ;

    /**
     * 文件下载地址
     */
    public String getDownloadUrl();

    /**
     * md5效验码
     */
    public String getMd5();

    /**
     * 文件本地路径
     */
    public String getFilePath();

    /**
     * 设置本地路径
     */
    public void setFilePath(String filePath);
}
