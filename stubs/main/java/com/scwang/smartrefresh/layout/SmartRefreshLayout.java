/*
 * Only shows and hides the header and footer, with no drag or animation, unlike
 * SmartRefreshLayout, which moves them with the finger.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout 1.x (not served by a registry): wraps one content view with the
 * default header above and footer below (shown while refreshing / loading). Pulling down when the
 * content is at its top refreshes; pulling up when it is at its bottom loads more (when enabled).
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    private RefreshHeader mRefreshHeader;
    private RefreshFooter mRefreshFooter;
    private View mRefreshContent;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableLoadMore = true;
    private boolean mRefreshing;
    private boolean mLoading;
    private float mDownY;
    private final int mTouchSlop;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            mRefreshContent = getChildAt(0);
            mRefreshContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        if (sHeaderCreator != null) {
            mRefreshHeader = sHeaderCreator.createRefreshHeader(getContext(), this);
            mRefreshHeader.getView().setVisibility(GONE);
            addView(mRefreshHeader.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (sFooterCreator != null) {
            mRefreshFooter = sFooterCreator.createRefreshFooter(getContext(), this);
            mRefreshFooter.getView().setVisibility(GONE);
            addView(mRefreshFooter.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Paints only the first color, as this layout's own background; the library passes the colors
     * on to the header and footer instead.
     */
    @Override
    public RefreshLayout setPrimaryColorsId(int... primaryColorId) {
        if (primaryColorId.length > 0) {
            setBackgroundColor(ContextCompat.getColor(getContext(), primaryColorId[0]));
        }
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (mRefreshing || mLoading) {
            return false;
        }
        post(this::startRefresh);
        return true;
    }

    private void startRefresh() {
        mRefreshing = true;
        if (mRefreshHeader != null) {
            mRefreshHeader.getView().setVisibility(VISIBLE);
            // Passes 0 as maxDragHeight, where the library passes the header height times its
            // maximum drag rate.
            mRefreshHeader.onStartAnimator(this, mRefreshHeader.getView().getHeight(), 0);
        }
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        mLoading = true;
        if (mRefreshFooter != null) {
            mRefreshFooter.getView().setVisibility(VISIBLE);
            mRefreshFooter.onStartAnimator(this, mRefreshFooter.getView().getHeight(), 0);
        }
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (mRefreshing && mRefreshHeader != null) {
            // The delay that onFinish returns is ignored and the header is hidden at once; the
            // library waits that long, then animates the header closed.
            mRefreshHeader.onFinish(this, true);
            mRefreshHeader.getView().setVisibility(GONE);
        }
        mRefreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (mLoading && mRefreshFooter != null) {
            mRefreshFooter.onFinish(this, true);
            mRefreshFooter.getView().setVisibility(GONE);
        }
        mLoading = false;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mRefreshing && !mLoading) {
            float dy = ev.getY() - mDownY;
            if (dy > mTouchSlop && (mRefreshContent == null || !mRefreshContent.canScrollVertically(-1))) {
                return true;
            }
            if (dy < -mTouchSlop && mEnableLoadMore && (mRefreshContent == null || !mRefreshContent.canScrollVertically(1))) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !mRefreshing && !mLoading) {
            float dy = ev.getY() - mDownY;
            // Any release past the touch slop starts the refresh here, with nothing dragged; the
            // library moves the content with the finger and refreshes only when it is pulled past
            // the header height.
            if (dy > mTouchSlop) {
                startRefresh();
            } else if (dy < -mTouchSlop && mEnableLoadMore) {
                startLoadMore();
            }
        }
        return true;
    }
}
