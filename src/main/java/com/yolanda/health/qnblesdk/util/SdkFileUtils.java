package com.yolanda.health.qnblesdk.util;

import android.content.Context;

import com.dravanex.qnble.utils.QNLogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SdkFileUtils {

   /**
    * Checks the fixed path built by getConfigPath.
    */
   public static boolean configFileExists(Context context) {
        return canReadFile(new File(getConfigPath(context)));
    }

    public static boolean writeConfigFile(Context context, String content) {
        return writeFile(content,getConfigPath(context));
    }

    /**
     * 判断地址的文件是否存在且可读
     *
     * @param file 文件地址
     * @return true:文件存在
     */
    public  static boolean canReadFile(File file) {
        return file.exists() && file.canRead();
    }

    /**
     * The prefix marks an asset reference; null counts as not an asset.
     */
    public static boolean isAssetPath(String config) {
        return config != null && config.startsWith("file:///android_asset/");
    }

    public static boolean writeFile(String content, String config) {
        File file = new File(config);
        try {
            // For a new file, the parent directories are created first. The mkdirs and
            // createNewFile results are ignored, and the output stream creates the file itself if
            // the directory exists.
            if (!file.exists()) {
                File dir = new File(file.getParent());
                dir.mkdirs();
                file.createNewFile();
            }

            // Replaces any existing content. Bytes use the platform default charset.
            FileOutputStream outStream = new FileOutputStream(file);
            outStream.write(content.getBytes());
            outStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite("写数据到指定的文件异常:" + e.getLocalizedMessage());
        }
        return false;
    }

    public static String getConfigPath(Context context) {
        // Resolves to qnSDK/sdk.txt under the app's private files directory.
        String path = context.getFilesDir() + "/qnSDK/" + "sdk.txt";
        return path;
    }

    public static String readFile(File file) {
        try {
            if (file.exists() && file.canRead()) {
                BufferedReader bufReader = new BufferedReader(new FileReader(file));
                StringBuilder builder = new StringBuilder();
                String line = "";
                // readLine strips line breaks and they are not re-added, so multi-line content
                // comes back as one line.
                while ((line = bufReader.readLine()) != null) {
                    builder.append(line);
                }
                bufReader.close();
                return builder.toString();
            }
            // A missing or unreadable file gives null rather than an exception.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite("读取指定地址的文件数据异常:" + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * True if the path names an existing asset or a readable file. A non-asset path goes straight
     * to the file check.
     */
    public static boolean configExists(Context context, String path) {
        if (assetExists(context, path)) {
            return true;
        }
        File file = new File(path);
        if (canReadFile(file)) {
            return true;
        }
        return false;
    }



    public static boolean assetExists(Context context, String config) {
        if (isAssetPath(config)) {
            String[] ps = config.split("/");
            String name = ps[ps.length - 1];
            try {
                InputStream is = context.getAssets().open(name);
                if (is != null) {
                    is.close();
                }
                // Opening succeeds only when the asset exists; a missing one throws and falls
                // through to false.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static String readAsset(Context context, String fileName) {
        try {
            InputStream is = context.getAssets().open(fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(is);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder builder = new StringBuilder();
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
            inputStreamReader.close();
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite("读取assets目录下文件数据异常:" + e.getLocalizedMessage());
            return null;
        }
    }


    public static String readFileOrAsset(Context context, String config) {
        try {
            if (isAssetPath(config)) {
                // Strips the prefix but keeps any subfolders, giving the asset-relative name.
                String name = config.replace("file:///android_asset/", "");
                return readAsset(context, name);
            } else {
                File file = new File(config);
                return readFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite("同步读取文件数据异常："+e.getLocalizedMessage());
        }
        return null;
    }
}
