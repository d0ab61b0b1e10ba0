/*
 * Switches fragments inside one container by hiding and showing them, remembering the visible one
 * in contentFragment.
 */
package com.selverio.healthy.view.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

/**
 * 带页面切换的界面：contentFragment 是容器里当前显示的 Fragment
 */
public class BaseFragmentActivity extends BaseActivity {

    public Fragment contentFragment;

    /**
     * 在容器 containerId 里显示 to（第一次时加入），隐藏 from
     */
    public void addFragmentContainer(Fragment from, Fragment to, int containerId) {
        // Switching to the fragment already shown does nothing and leaves contentFragment
        // unchanged.
        if (from == to) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (from != null) {
            transaction.hide(from);
        }
        // A fragment already added is shown again with its state kept instead of being added a
        // second time.
        if (to.isAdded()) {
            transaction.show(to);
        } else {
            transaction.add(containerId, to);
        }
        // Commits even after the activity state has been saved; such a switch can be lost on
        // restore.
        transaction.commitAllowingStateLoss();
        contentFragment = to;
    }
}
