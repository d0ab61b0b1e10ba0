/*
 * Stacks a header indicator, the refreshable view made by the subclass, and a footer indicator
 * vertically, with both indicators starting at zero height. onInterceptTouchEvent takes over a
 * gesture when the child cannot scroll further in the drag's direction, and onTouchEvent then
 * turns the drag into header or footer height. Releasing past the trigger height sets mRefreshing,
 * holds the indicator at that height and calls the listener. Until onRefreshComplete clears the
 * flag, touches are passed through untouched.
 */
package com.ralvomex.ylibs.widget.pulltorefresh;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling view (the refreshable view) that reloads when pulled down at its top and loads more
 * when pulled up at its end. The listener is told which; onRefreshComplete() ends either.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The indicator grows by half the finger's travel.
     */
    private static final float PULL_RESISTANCE = 2f;

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    /**
     * 56 dp; the pull, after resistance, must reach it to start a load.
     */
    private final int mTriggerHeight;
    private OnRefreshListener2<T> mListener;
    /**
     * Y of the gesture's down event; it is not moved during the drag, so each pull is measured
     * from the start.
     */
    private float mLastY;
    private int mPull;
    /**
     * True from a triggering release until onRefreshComplete; no new pull starts meanwhile.
     */
    private boolean mRefreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTriggerHeight = (int) (56 * getResources().getDisplayMetrics().density);
        mHeader = newIndicator(context);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mRefreshableView = createRefreshableView(context, attrs);
        // Weight 1 with height 0 lets the content fill whatever the indicators leave.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mFooter = newIndicator(context);
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    /**
     * Ends a pull-down or pull-up load and hides its indicator.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        mPull = 0;
        setIndicatorHeight(mHeader, 0);
        setIndicatorHeight(mFooter, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Recorded here because after interception onTouchEvent gets only the later events, so
            // this stays its starting point.
            mLastY = ev.getY();
            mPull = 0;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - mLastY;
            // Intercepts a downward drag when the child is at its top, or an upward one when it is
            // at its end; otherwise the child keeps the touch.
            return dy > 0 && !ViewCompat.canScrollVertically(mRefreshableView, -1)
                    || dy < 0 && !ViewCompat.canScrollVertically(mRefreshableView, 1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Positive for a drag down and negative for a drag up; e.g. a 300 px drag down
                // gives 150.
                mPull = (int) ((ev.getY() - mLastY) / PULL_RESISTANCE);
                if (mPull > 0) {
                    setIndicatorHeight(mHeader, mPull);
                    // The header text changes once the pull reaches the trigger height.
                    mHeader.setText(mPull >= mTriggerHeight ? "松开刷新" : "下拉刷新");
                } else {
                    setIndicatorHeight(mFooter, -mPull);
                    mFooter.setText(-mPull >= mTriggerHeight ? "松开加载更多" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // At density 2 the trigger is 112 px, so a downward drag of at least 224 px starts
                // a refresh.
                if (mPull >= mTriggerHeight) {
                    mRefreshing = true;
                    setIndicatorHeight(mHeader, mTriggerHeight);
                    mHeader.setText("正在刷新...");
                    // With no listener the view stays in the refreshing state until
                    // onRefreshComplete is called.
                    if (mListener != null) {
                        mListener.onPullDownToRefresh(this);
                    }
                } else if (-mPull >= mTriggerHeight) {
                    mRefreshing = true;
                    setIndicatorHeight(mFooter, mTriggerHeight);
                    mFooter.setText("正在加载...");
                    if (mListener != null) {
                        mListener.onPullUpToRefresh(this);
                    }
                } else {
                    // A short pull springs back: both indicators collapse and mPull resets.
                    onRefreshComplete();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private static TextView newIndicator(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private static void setIndicatorHeight(View view, int height) {
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        // Negative heights are clamped to zero, so a pull in the other direction leaves this
        // indicator hidden.
        params.height = Math.max(height, 0);
        view.setLayoutParams(params);
    }
}
