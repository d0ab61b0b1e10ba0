/*
 * Stand-in for the Umeng share SDK's ShareAction (com.umeng.socialize, not served by a registry).
 * Share is an outside service: this device has no share client, so share() reports an error to the
 * callback. Only the members the app calls.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMImage media) {
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withTitle(String title) {
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Always reports an error, where Umeng would start sharing to the platform.
     */
    public void share() {
        if (callback != null) {
            callback.onError(platform, new IllegalStateException("no share client for " + platform));
        }
    }
}
