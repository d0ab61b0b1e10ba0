/*
 * Saves imported files: createFile prepares the directory and an empty file, after which writeFile
 * appends chunks to the same path and name.
 */
package com.cynenix.micms.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 串口导入文件的保存
 */
public class FileUtil {

    /** 导入阶段：INF 信息数据 */
    public static final int STAGE_INF = 4007;
    /** 导入阶段：ECG 心电数据 */
    public static final int STAGE_ECG = 4008;

    /**
     * 按导入阶段取文件后缀
     */
    public static String getFileNameSuf(int stage) {
        // Any stage other than STAGE_INF, not only STAGE_ECG, maps to .ECG.
        return STAGE_INF == stage ? ".INF" : ".ECG";
    }

    /**
     * 新建（或清空）文件
     */
    public static File createFile(String path, String name) throws IOException {
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + path);
        }
        File file = new File(dir, name);
        // Opening and closing a stream without append truncates an existing file to zero bytes.
        new FileOutputStream(file).close();
        return file;
    }

    /**
     * 追加写入
     */
    public static void writeFile(byte[] data, String path, String name) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(path, name), true);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
