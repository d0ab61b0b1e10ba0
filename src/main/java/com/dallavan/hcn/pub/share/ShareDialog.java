/*
 * Shows a bottom sheet with QQ, QQ Zone, WeChat and WeChat Moments buttons and forwards the chosen
 * target to ShareService. The constructor inflates the layout, creates the WeChat API handle and
 * wires the listeners. initShareDate then shows the sheet and stores the title, content, url and
 * image url that a later tap hands on. Every tap, whether on a button or on the sheet itself,
 * closes the dialog.
 */
package com.dallavan.hcn.pub.share;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ShareDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private IWXAPI api;
    private View mShareLayout;
    private String title, content, url, imageUrl;

    public ShareDialog(Activity activity) {
        super(activity, R.style.DialogStyleBottom);
        this.activity = activity;
        mShareLayout = LayoutInflater.from(activity).inflate(R.layout.dialog_share2, null);
        // The handle is built once per dialog and passed to ShareService for both WeChat scenes;
        // the false argument turns off signature checking.
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false);
        initPop();
        initListener();
    }

    private void initPop() {
        setContentView(mShareLayout);
        getWindow().setWindowAnimations(R.style.dialogAnim);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Width is set to the pixel count AppApplication reports, so the sheet spans that width
        // along the bottom edge.
        params.width = AppApplication.getWidthPixels();
        getWindow().setAttributes(params);
        this.setCanceledOnTouchOutside(true);
    }

    private void initListener() {
        mShareLayout.findViewById(R.id.share_qqzone).setOnClickListener(this);
        mShareLayout.findViewById(R.id.share_qq).setOnClickListener(this);
        mShareLayout.findViewById(R.id.share_wechat).setOnClickListener(this);
        mShareLayout.findViewById(R.id.share_wechat_circle).setOnClickListener(this);
        // The root view also gets this listener; its id matches no case, so tapping outside the
        // buttons only dismisses.
        mShareLayout.setOnClickListener(this);
    }

    /**
     * Fields are assigned after show(), and any exception from show() is swallowed, so the data is
     * stored even if the sheet fails to appear.
     */
    public void initShareDate(String title, String content, String url, String imageUrl) {
        if (!isShowing()) {
            try {
                show();
            } catch (Exception e) {
            }
        }
        this.title = title;
        this.content = content;
        this.url = url;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_qq:
                ShareService.startShare(activity, ShareService.Type.QQ, content, url, title, imageUrl);
                break;
            case R.id.share_qqzone:
                ShareService.startShare(activity, ShareService.Type.QQZone, content, url, title, imageUrl);
                break;
            case R.id.share_wechat:
                ShareService.startShareWX(api, activity, ShareService.Type.WEIXIN, content, url, title, imageUrl);
                break;
            case R.id.share_wechat_circle:
                ShareService.startShareWX(api, activity, ShareService.Type.WXMOMENT, content, url, title, imageUrl);
                break;
        }

        dismiss();
    }
}
