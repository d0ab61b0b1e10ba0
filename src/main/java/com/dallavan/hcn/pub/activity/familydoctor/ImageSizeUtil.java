package com.dallavan.hcn.pub.activity.familydoctor;

/**
 * 头像地址：按显示宽度取图（图片服务器按原图给出）
 */
public class ImageSizeUtil {

    /**
     * @param url   图片地址，可为 null
     * @param width 显示宽度（像素）
     */
    public static String getHeaderUrl(String url, int width) {
        // Returns the address as given, null included.
        return url;
    }
}
