/*
 * Provides shared behaviour for the app's fragments. onCreate caches the host context, the
 * application and the static login user, then applies the immersive window style. The host-created
 * and login-result callbacks both lead into the overridable handleUserData hook. Visibility
 * changes reach subclasses through the abstract startHint and endHint, but only once onCreate has
 * run. The status-view helpers drive mEmptyLayout and do nothing while it is unset.
 */
package com.dallavan.hcn.pub.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.EmptyLayout;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.accout.LoginActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.model.LoginUserVo;
import com.dallavan.hcn.pub.util.WindowUtil;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends com.ralvomex.ylibs.core.BaseFragment {

    /**
     * Copied from AppApplication.loginUserVo in onCreate and again after a login result; logout
     * clears only this copy, not the static value.
     */
    public LoginUserVo loginUserVo;
    AppApplication application;
    BsoftActionBar actionBar;
    public EmptyLayout mEmptyLayout;
    public Context baseContext;
    /**
     * Set in onCreate; setUserVisibleHint ignores any hint delivered before then, so startHint and
     * endHint never run on an uncreated fragment.
     */
    protected boolean isCreated = false;
    protected boolean isLoaded = false;
    /**
     * Becomes true the first time the fragment is shown after creation; nothing in this class sets
     * it back to false.
     */
    protected boolean isReceiver = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isCreated) {
            return;
        }
        if (isVisibleToUser) {
            isReceiver = true;
            startHint();
        } else {
            endHint();
        }
    }

    public void findActionBar() {
        // Requires mainView to be inflated already and to contain R.id.actionbar; otherwise
        // findViewById returns null and setBackGround throws.
        actionBar = (BsoftActionBar) mainView.findViewById(R.id.actionbar);
        actionBar.setBackGround(getResources().getColor(R.color.actionbar_bg));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseContext = getActivity();
        isCreated = true;
        // The cast throws ClassCastException if the running application is not an AppApplication.
        application = (AppApplication) getActivity().getApplication();
        loginUserVo = AppApplication.loginUserVo;
        // Runs during onCreate; a subclass can override setImmerse to skip the WindowUtil call, as
        // FragmentMallMain does.
        setImmerse();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // handleUserData runs here only when user info is already loaded; after a login it runs
        // from onActivityResult instead.
        if (AppApplication.userInfoVo != null) {
            handleUserData();
        }
    }

    protected void setImmerse() {
        WindowUtil.setImmerse(getActivity(), true, -1);
    }

    public void showErrorView() {
        if (null != mEmptyLayout) {
            mEmptyLayout.showError("加载失败，点击重试");
        }
    }

    public void showErrorView(String info) {
        if (null != mEmptyLayout) {
            mEmptyLayout.showError(info);
        }
    }

    public void showEmptyView(){
        if (null != mEmptyLayout){
            mEmptyLayout.showEmpty();
        }
    }

    public void showLoadingView(){
        if (null != mEmptyLayout){
            mEmptyLayout.showLoading();
        }
    }

    public void hideView(){
        if (null != mEmptyLayout){
            mEmptyLayout.showNoror();
        }
    }

    /**
     * * 添加按键的点击效果
     *
     * @param view
     */
    @Override
    public View addClickEffect(View view) {
        // Fades the view to 0.3 alpha on press and back to 1 on release or cancel, each animation
        // lasting 150 ms.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startAnim(view, 1f, 0.3f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        startAnim(view, 0.3f, 1f);
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own click handling,
                // such as a listener set after this call, still fires.
                return false;
            }
        });
        return view;
    }

    private void startAnim(View view, float start, float end) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "alpha", start, end);
        oa.setDuration(150);
        oa.start();
    }

    public boolean isLogin(View btn) {
        return isLogin(btn, true);
    }

    public boolean isLogin(View btn, boolean isLoadColor) {
        // Delegates to the host activity, which must be a BaseActivity or the cast throws; the
        // one-argument overload passes true for isLoadColor.
        return ((BaseActivity) mActivity).isLogin(btn, isLoadColor);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted; only the login result code refreshes the cached user and
        // calls handleUserData.
        if (resultCode == LoginActivity.RESULT_LOGIN) {
            loginUserVo = AppApplication.loginUserVo;
            handleUserData();
        }
    }


    /**
     * Empty hook that subclasses override to react to user data, either at activity creation or
     * after a login.
     */
    public void handleUserData() {

    }

    public void logout() {
        loginUserVo = null;


    }

    /**
     * Called when the fragment becomes visible after onCreate; endHint is called when it is hidden
     * again.
     */
    public abstract void startHint();

    public abstract void endHint();
}
