package com.brisavan.basewebview;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * H5 fragment基类：参数 "url"（页面地址）与 "opensecret"（签名密钥）
 */
public class BaseFragment extends Fragment {

    protected final String TAG = getClass().getSimpleName();

    protected String mUrl;
    protected String opensecret;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was created without setArguments. The fields are
        // then null, and they are set only once onCreate has run.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mUrl = arguments.getString("url");
            opensecret = arguments.getString("opensecret");
        }
    }
}
