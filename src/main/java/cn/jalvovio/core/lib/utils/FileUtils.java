package cn.jalvovio.core.lib.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileUtils {

    /**
     * 获取下载路径。
     *
     * @param pId       插件id
     * @param apkName   APK的名字
     */
    public static String getDownLoadPath(Context mContext, int pId, String apkName) {
        // Layout is <app external downloads dir>/plugins/<pId>/<apkName>, for example
        // .../Download/plugins/7/a.apk. Only the plugin directory is created here, not the file.
        String path = mContext.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                + "/plugins/"
                + pId;
        File pluginPath = new File(path);
        if (!pluginPath.exists()) {
            pluginPath.mkdirs();
        }
        return path + "/" + apkName;
    }

    /**
     * 获取文件 MD5 值。
     *
     * @param file 文件对象
     * @return md5 值
     */
    public static String getFileMD5(File file) {
        // Returns null for a missing path or a directory. Callers must handle null both here and
        // on any read error.
        if (!file.isFile()) {
            return null;
        }

        MessageDigest digest;
        FileInputStream in;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The signum 1 keeps the digest positive. The hex string is zero-padded to the full
        // 32 characters, so a digest starting with byte 0x0f keeps its leading zero.
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }
}
