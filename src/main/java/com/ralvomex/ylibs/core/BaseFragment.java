package com.ralvomex.ylibs.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Base of the fragments: mainView is the page a subclass makes in onCreateView; startFirstLoad()
 * runs once, the first time the fragment is shown to the user with its views in place.
 */
public abstract class BaseFragment extends Fragment {

    public View mainView;
    public Context mContext;
    public Activity mActivity;
    public boolean hasFirstLoad;
    private View mStateView;
    private ProgressDialog mProgressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Captured at attach, so both are null before onAttach.
        mActivity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        tryFirstLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can change before the view exists or while paused. tryFirstLoad also needs
        // mainView, and onResume retries.
        if (isVisibleToUser && isResumed()) {
            tryFirstLoad();
        }
    }

    private void tryFirstLoad() {
        // hasFirstLoad is never reset here, so a recreated view does not load again unless a
        // subclass clears the flag.
        if (!hasFirstLoad && getUserVisibleHint() && mainView != null) {
            hasFirstLoad = true;
            startFirstLoad();
        }
    }

    /**
     * The first load of the fragment's data; subclasses override it.
     */
    protected void startFirstLoad() {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        // mainView must be set first, otherwise this throws.
        return (T) mainView.findViewById(id);
    }

    public <T extends View> T $(int id, View.OnClickListener listener) {
        T view = $(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }

    /**
     * Dims the view while it is pressed; the touch still reaches its click listener.
     */
    public View addClickEffect(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.3f);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                }
                return false;
            }
        });
        return view;
    }

    public void VISIBLE(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public void GONE(View view) {
        view.setVisibility(View.GONE);
    }

    public void showToast(String msg) {
        // mContext is null before onAttach.
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A spinner over the page until hideLoadView (pages whose root is a FrameLayout or
     * RelativeLayout).
     */
    public void showLoadView() {
        LinearLayout view = BaseActivity.newStateLayout(mContext);
        view.addView(new ProgressBar(mContext));
        TextView text = new TextView(mContext);
        text.setText("加载中...");
        view.addView(text);
        showStateView(view);
    }

    public void hideLoadView() {
        if (mStateView != null && mStateView.getParent() != null) {
            ((ViewGroup) mStateView.getParent()).removeView(mStateView);
        }
        mStateView = null;
    }

    public View showEmptyView(String msg) {
        return showEmptyView(msg, 0);
    }

    /**
     * The empty view with msg and an icon (0 for none), shown over the page where the page's
     * root can hold it; the caller may also place the returned view itself.
     */
    public View showEmptyView(String msg, int iconRes) {
        View view = BaseActivity.newEmptyView(mContext, msg, iconRes, null);
        showStateView(view);
        return view;
    }

    public void showProgressDialog(String msg) {
        if (mProgressDialog == null) {
            // Built once on the attached context and reused by later calls.
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Closes the dialog together with the view so it does not outlive the page.
        dismissProgressDialog();
        super.onDestroyView();
    }

    private void showStateView(View view) {
        hideLoadView();
        // Other roots do not get the view added. It is still recorded and returned, so the caller
        // can place it.
        if (mainView instanceof FrameLayout || mainView instanceof RelativeLayout) {
            ((ViewGroup) mainView).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mStateView = view;
    }
}
