/*
 * Describes an upgrade package: the raw JSON it came from; the version code, name, MD5 and
 * download address parsed out of that JSON; and a local file path. init either takes the JSON
 * directly or loads the JSON and path from SharedPreferences under keys suffixed with a version
 * code, and both routes pass the JSON to analyze to fill the parsed fields. saveJson writes the
 * JSON and path back under the current versionCode, so a later init with that code finds them.
 * Parcelling carries the raw JSON and the parsed fields together.
 */
package cn.jalvovio.core.lib.model;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import cn.jalvovio.lib.model.UploadPackageBean;

import org.json.JSONObject;

public class UploadPackageBeanImpl implements UploadPackageBean {
    
    private final String TAG = this.getClass().getSimpleName();
    
    /** 上传包原始的json */
    private String uploadJson;
    /** 版本号 */
    private int versionCode;
    /** 版本名称 */
    private String versionName;
    /** 文件的MD5 */
    private String md5;
    /** 文件下载地址 */
    private String downloadUrl;

    /** 升级包的文件路径 */
    private String filePath;
    /** 保存 uploadJson 的key的前缀 */
    private final String SAVE_UPLOAD_JSON_KEY_PRE = "uploadJson_";
    /** 保存 uploadFile 的key的前缀 */
    private final String SAVE_UPLOAD_FILE_KEY_PRE = "uploadFile_";

    public UploadPackageBeanImpl() {
    }
    
    /**
     * Looks up keys built from the prefixes and the given code; for example, versionCode 12 reads
     * uploadJson_12 and uploadFile_12. A missing key yields an empty string, which analyze fails
     * to parse, so the parsed fields keep their current values.
     */
    @Override
    public void init(int versionCode, SharedPreferences preferences){
        uploadJson = preferences.getString(SAVE_UPLOAD_JSON_KEY_PRE + versionCode, "");
        filePath = preferences.getString(SAVE_UPLOAD_FILE_KEY_PRE + versionCode, "");
        Log.e(TAG, "UploadPackageBeanImpl: uploadJson " + uploadJson);
        Log.e(TAG, "UploadPackageBeanImpl: filePath " + filePath);
        analyze(uploadJson);
    }
    
    @Override
    public void init(String uploadJson){
        this.uploadJson = uploadJson;
        analyze(uploadJson);
    }

    /**
     * Any parse failure, including an empty string or a missing key, is caught and only printed.
     * Fields assigned before the failing step keep their new values: with JSON that holds
     * versionCode but no versionName, versionCode changes while name, md5 and downloadUrl keep
     * what they had.
     */
    @Override
    public void analyze(String json) {
        try{
            JSONObject object = new JSONObject(json);
            versionCode = object.getInt("versionCode");
            versionName = object.getString("versionName");
            md5 = object.getString("md5");
            downloadUrl = object.getString("downloadUrl");
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public String getUploadJson() {
        return uploadJson;
    }

    @Override
    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public String getVersionName() {
        return versionName;
    }

    /**
     * Returns md5 in lower case, or an empty string when md5 is null or empty, so callers always
     * get a non-null value in one letter case.
     */
    @Override
    public String getMd5() {
        return (!TextUtils.isEmpty(md5))?md5.toLowerCase():"";
    }

    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Writes the JSON and the path as two separate commits keyed by the current versionCode, so
     * calling this before analyze has set versionCode files them under 0. The path is written only
     * when non-empty, which leaves any earlier stored path for that code in place. Nothing happens
     * when preferences is null.
     */
    @Override
    public void saveJson(SharedPreferences preferences) {
        if (preferences != null) {
            preferences.edit().putString(SAVE_UPLOAD_JSON_KEY_PRE + versionCode, this.uploadJson).commit();
            Log.e(TAG, "saveJson: 保存成功");
        }
        if (preferences != null && !TextUtils.isEmpty(filePath)) {
            preferences.edit().putString(SAVE_UPLOAD_FILE_KEY_PRE + versionCode, this.filePath).commit();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes six values in a fixed order that the constructor below reads back. TAG and the key
     * prefixes are not written because each instance sets them in its field initializers.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uploadJson);
        dest.writeInt(this.versionCode);
        dest.writeString(this.versionName);
        dest.writeString(this.md5);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.filePath);
    }

    /**
     * Reads the six values in writeToParcel order and does not call analyze, using the parsed
     * fields carried in the parcel instead.
     */
    protected UploadPackageBeanImpl(Parcel in) {
        this.uploadJson = in.readString();
        this.versionCode = in.readInt();
        this.versionName = in.readString();
        this.md5 = in.readString();
        this.downloadUrl = in.readString();
        this.filePath = in.readString();
    }

    /**
     * Android finds this static field by name when unparcelling. newArray returns an array of
     * nulls.
     */
    public static final Parcelable.Creator<UploadPackageBeanImpl> CREATOR = new Parcelable.Creator<UploadPackageBeanImpl>() {
        @Override
        public UploadPackageBeanImpl createFromParcel(Parcel source) {
            return new UploadPackageBeanImpl(source);
        }

        @Override
        public UploadPackageBeanImpl[] newArray(int size) {
            return new UploadPackageBeanImpl[size];
        }
    };
}
