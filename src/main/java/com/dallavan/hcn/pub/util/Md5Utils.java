package com.dallavan.hcn.pub.util;

import com.app.tanklib.util.MD5;

/**
 * 图片地址的校验串：上传地址写作 upload/文件号,校验串
 */
public class Md5Utils {

    /**
     * Returns an empty string for a null id; any other id is passed to MD5.getMD5.
     */
    public static String encryptPhoto(String fileId) {
        return fileId == null ? "" : MD5.getMD5(fileId);
    }
}
