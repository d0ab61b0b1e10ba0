/*
 * Shows a placeholder page whose only setup is the shared action bar, titled as the mall home page
 * and moved below the status bar on KitKat and later.
 */
package com.dallavan.hcn.pub.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralvomex.ylibs.utils.ApiUtils;
import com.ralvomex.ylibs.utils.ViewUtil;
import com.dallavan.hcn.pub.R;

public class BlankFragment extends BaseFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the layout's root element are not
        // applied.
        mainView = inflater.inflate(R.layout.blank_fragment, null);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findView();
    }

    public void findView() {
        findActionBar();
        actionBar.setTitle("商城首页");

        if (ApiUtils.isKitKat()){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionBar.getLayoutParams();
            // Adds a top margin equal to the status bar height so the action bar starts below the
            // status bar area.
            params.setMargins(0, ViewUtil.getStateBarHeight(mContext), 0, 0);
            // The extra support_bar view is shown unless ApiUtils reports Flyme, MIUI or
            // Marshmallow.
            if (!ApiUtils.isMeizuFlymeOS() && !ApiUtils.isXiaomiMIUIOS() && !ApiUtils.isMarshmallow()){
                /******************************************模拟状态栏**********************************/
                VISIBLE($(R.id.support_bar));
                /******************************************模拟状态栏**********************************/
            }
        }
    }

    @Override
    public void startHint() {

    }

    @Override
    public void endHint() {

    }
}
