/*
 * Sends a web link share to QQ or QQ Zone through the Umeng ShareAction API, or to a WeChat chat
 * or Moments through the WeChat open SDK. Each entry point first uses checkApkExist to see whether
 * the target app's package is installed; if it is not, it shows a toast and returns. QQ results
 * come back through a listener that toasts success, failure or cancel, while WeChat requests are
 * sent through the given IWXAPI with no result handling here. WeChat thumbnails come from a
 * bundled drawable shrunk by compressImage.
 */
package com.dallavan.hcn.pub.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.dallavan.hcn.pub.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

public class ShareService {

    /**
     * 分享类型：QQ好友，微信好友，微博
     */
    public enum Type {
        /**
         * SINA has no branch in either share method, so passing it does nothing.
         */
        QQ, WEIXIN, SINA, WXMOMENT, QQZone
    }

    /**
     * 分享结果
     */
    public interface ShareResult {
        void onComplete();

        void onCancel();

        void onError();
    }

    /**
     * QQ分享
     *
     * @param context
     * @param type
     * @param description
     */
    public static void startShare(final Context context, Type type, String description, String webpageUrl, String title, String imageUrl) {
        // The install check applies only to the two QQ targets; other types reach the switch,
        // where only QQ and QQZone act.
        if ((type == Type.QQ || type == Type.QQZone) && checkApkExist(context, "com.tencent.mobileqq") != true) {
            Toast.makeText(context, "您还未安装QQ客户端", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // Toasts include the SHARE_MEDIA value, so each message names the platform followed by the
        // success, failure or cancel text.
        UMShareListener listener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Toast.makeText(context, "您的" + share_media + "分享成功啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Toast.makeText(context, "您的" + share_media + "分享失败了", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                Toast.makeText(context, "您已成功取消" + share_media + "分享", Toast.LENGTH_SHORT).show();
            }
        };
        switch (type) {
            case QQ:
                // The context must be an Activity, since ShareAction is built from it by cast.
                ShareAction shareAction = new ShareAction((Activity) context);
                shareAction.withMedia(new UMImage(context.getApplicationContext(),R.drawable.share_icon1));
                // Only the text before the first Chinese full stop is sent; for example "A。B。"
                // sends "A", and a description with no full stop is sent whole.
                shareAction.withText(description.split("。")[0]);
                shareAction.withTitle("健康武汉");
                shareAction.withTargetUrl(webpageUrl);
                shareAction.setPlatform(SHARE_MEDIA.QQ).setCallback(listener).share();
                break;
            case QQZone:
                ShareAction shareAction1 = new ShareAction((Activity) context);
                // QQ Zone gets the full description and no image, unlike the QQ branch.
                shareAction1.withText(description);
                shareAction1.withTitle("健康武汉");
                shareAction1.withTargetUrl(webpageUrl);
                shareAction1.setPlatform(SHARE_MEDIA.QZONE).setCallback(listener).share();
                break;
        }
    }

    /**
     * 微信分享
     *
     * @param type
     * @param description
     * @param webpageUrl
     * @param title
     */
    public static void startShareWX(IWXAPI api, Context context, Type type, String description, String webpageUrl, String title, String imageUrl) {
        // One install check covers both WeChat scenes.
        if (checkApkExist(context, "com.tencent.mm") != true) {
            Toast.makeText(context, "你还未安装微信客户端", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        switch (type) {
            case WEIXIN:
                // 初始化一个WXWebpageObject对象
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = webpageUrl;
                // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                msg.description = description;
                // The thumbnail is the bundled share_icon1 drawable run through compressImage.
                Bitmap thumb = compressImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.share_icon1));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect here; the bytes become
                // msg.thumbData.
                thumb.compress(Bitmap.CompressFormat.PNG, 100, baos);
                msg.thumbData = baos.toByteArray();
                msg.setThumbImage(thumb);
                // 构造一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Two shares started in the same millisecond would carry the same transaction
                // string.
                req.transaction = String.valueOf(System.currentTimeMillis());  // transaction字段用于唯一标识一个请求
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession; // WXSceneSession是分享到好友会话  WXSceneTimeline是分享到朋友圈
                // 调用api接口发送数据到微信
                api.sendReq(req);
                break;
            case WXMOMENT:
                // 初始化一个WXWebpageObject对象
                WXWebpageObject webpage2 = new WXWebpageObject();
                webpage2.webpageUrl = webpageUrl;
                // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                WXMediaMessage msg2 = new WXMediaMessage(webpage2);
                msg2.title = title;
                msg2.description = description;
                Bitmap thumb2 = compressImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.share_icon1));
                ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                thumb2.compress(Bitmap.CompressFormat.PNG, 100, baos2);
                msg2.thumbData = baos2.toByteArray();
                msg2.setThumbImage(thumb2);
                // 构造一个Req
                SendMessageToWX.Req req2 = new SendMessageToWX.Req();
                req2.transaction = String.valueOf(System.currentTimeMillis());  // transaction字段用于唯一标识一个请求
                req2.message = msg2;
                req2.scene = SendMessageToWX.Req.WXSceneTimeline; // WXSceneSession是分享到好友会话  WXSceneTimeline是分享到朋友圈
                // 调用api接口发送数据到微信
                api.sendReq(req2);
                break;
        }
    }

    /**
     * 压缩分享图片大小
     *
     * @param image
     * @return
     */
    private static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);     //质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        // Integer division means the loop stops once the size drops below 101 KB; for example
        // 103,000 bytes gives 100 and ends the loop.
        while (baos.toByteArray().length/1024 > 100) {		//循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();		//重置baos即清空baos
            // The first pass in the loop reuses quality 100, because options is lowered only after
            // compressing; a 250 KB start then tries 100, 90, 80 and so on.
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);		//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;		//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());	//把压缩后的数据baos存放到ByteArrayInputStream中
        // Decoding JPEG bytes drops any transparency the drawable had.
        return BitmapFactory.decodeStream(isBm, null, null);	//把ByteArrayInputStream数据生成图片
    }

    /**
     * Appends the current time in milliseconds to type, or returns the time alone when type is
     * null.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();

    }

    /**
     * 检查手机是否安装应用
     * eg:"com.tencent.mobileqq" 表示检查手机是否安装QQ
     * "com.tencent.mm" 表示检查手机是否安装微信
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        boolean isExist = false;
        for (int i = 0; i < packageInfos.size(); i++) {
            if (packageInfos.get(i).packageName.equalsIgnoreCase(packageName)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }
}
