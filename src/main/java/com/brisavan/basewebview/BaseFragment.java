/*
 * Fragment counterpart of the web-page activity: onCreate reads the page address and signing
 * secret from the arguments and seeds pageUrl, which isPageOf compares against an expected
 * address.
 */
package com.brisavan.basewebview;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

/**
 * H5 fragment基类：参数 "url"（页面地址）与 "opensecret"（签名密钥）
 */
public class BaseFragment extends Fragment {

    protected final String TAG = getClass().getSimpleName();

    protected String mUrl;
    protected String opensecret;
    /** 当前页面地址：打开时为 mUrl，之后由子类 WebViewClient.onPageStarted 在界面线程记下（JS 接口在后台线程读） */
    protected volatile String pageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mUrl = arguments.getString("url");
            opensecret = arguments.getString("opensecret");
        }
        // Without arguments, mUrl and pageUrl stay null, and isPageOf then returns false for any
        // address.
        pageUrl = mUrl;
    }

    /** 当前页面是否与 trustedUrl 同源（协议、主机、端口）：签名只给本页自己打开的页面 */
    protected boolean isPageOf(String trustedUrl) {
        Uri trusted = Uri.parse(String.valueOf(trustedUrl));
        Uri page = Uri.parse(String.valueOf(pageUrl));
        // The host must be present and equal, and scheme and port must match exactly; an omitted
        // port (-1) differs from an explicit one.
        return trusted.getHost() != null && trusted.getHost().equals(page.getHost())
                && TextUtils.equals(trusted.getScheme(), page.getScheme()) && trusted.getPort() == page.getPort();
    }
}
