/*
 * Appends an image-resize query to image paths on four listed hosts, taking the width from the
 * target view so the server sends a scaled-down image. The three-argument overload also asks for
 * JPEG conversion.
 */
package cn.garrotro.brisavan.sport.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class OssImageUtil {
    private static final String HANDLE_IMG_PATH = "?x-oss-process=image/resize,m_lfit,w_%d";
    // 处理图片,转成jpg，压缩
    private static final String HANDLE_IMG_PATH_FORMAT = "?x-oss-process=image/resize,m_lfit,w_%d/format,jpg";

    public static String handleImagePath(View imageView, String imagePath, int maxWidth) {
        return handleImagePath(imageView,imagePath,maxWidth,true);
    }

    public static String handleImagePath(View imageView, String imagePath, int maxWidth,boolean handleFormat) {
        // A null view or empty path returns a fixed placeholder string instead of a real address.
        if (imageView == null || TextUtils.isEmpty(imagePath)) {
            //防止图片转换出错
            return "http://noicon";
        }
        //非自有域名不处理
        if(!imagePath.contains("cdn-one.example") && !imagePath.contains("cdn-two.example") &&
                !imagePath.contains("cdn-three.example") && !imagePath.contains("cdn-four.example")){
            return imagePath;
        }
        //已经处理过的图片不处理
        if (imagePath.contains("x-oss-process")){
            return  imagePath;
        }
        // The view's width wins when it is 1 to 2000; otherwise maxWidth is used, replaced by 720
        // unless it is 1 to 1999. Example: a view not yet laid out (width 0) with maxWidth 3000
        // gives w_720.
        int width = imageView.getWidth();
        if (width > 0 && width <= 2000) {
            maxWidth = width;
        } else {
            if (maxWidth <= 0 || maxWidth >= 2000) {
                maxWidth = 720;
            }
        }
        String format = handleFormat?HANDLE_IMG_PATH_FORMAT:HANDLE_IMG_PATH;
        String ossImg = String.format(format, maxWidth);

        return imagePath + ossImg;
    }
}
