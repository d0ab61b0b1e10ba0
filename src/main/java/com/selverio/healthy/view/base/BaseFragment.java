/*
 * Fragment base that builds request clients through BaseActivity.newClient with the hosting
 * activity and tracks the one empty-data view it shows.
 */
package com.selverio.healthy.view.base;

import android.view.View;

/**
 * 健康监测页面的基类：请求（getData）和空数据时的提示
 */
public class BaseFragment extends com.ralvomex.ylibs.core.BaseFragment {

    private View mEmptyView;

    public <T extends com.dalroro.android.common.netv2.ALDBaseHttpClient> T getData(BaseActivity.OnResult onResult, int requestCode, Class<T> cls) {
        return BaseActivity.newClient(getActivity(), onResult, cls);
    }

    public void ShowEmptyView(String msg) {
        // Hides any earlier empty view first, so at most one is tracked.
        HideEmptyView();
        mEmptyView = showEmptyView(msg);
    }

    public void HideEmptyView() {
        // Hides only while the view is still attached; the reference is cleared either way.
        if (mEmptyView != null && mEmptyView.getParent() != null) {
            hideLoadView();
        }
        mEmptyView = null;
    }
}
