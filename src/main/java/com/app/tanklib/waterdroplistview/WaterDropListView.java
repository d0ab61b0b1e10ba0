/*
 * Grows a header row as the user drags down at the top and calls onRefresh when it is released
 * past a set height. It calls onLoadMore when the footer is tapped, or when a touch ends while the
 * last row is in view. mRefreshing blocks further pulls and load-more until stopRefresh.
 * mLoadingMore blocks a repeat load-more until stopLoadMore or setPullLoadEnable. mPullLoadEnable
 * turns load-more on or off.
 */
package com.app.tanklib.waterdroplistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that refreshes when pulled down at its top and loads more at its end. It always holds one
 * header view (the pull-to-refresh row), so item positions in click listeners are one higher than
 * the adapter's; the footer row only shows while loading more is enabled.
 */
public class WaterDropListView extends ListView {

	public interface IWaterDropListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger travel is divided by this, so a 90 px drag grows the header by 50 px.
	 */
	private static final float PULL_RESISTANCE = 1.8f;

	private IWaterDropListViewListener mListener;
	private TextView mHeaderText;
	private TextView mFooterText;
	private int mRefreshHeight;
	/**
	 * -1 means no touch is being tracked; a move with no prior down starts from its own position.
	 */
	private float mLastY = -1;
	private boolean mRefreshing;
	private boolean mPullLoadEnable;
	private boolean mLoadingMore;

	public WaterDropListView(Context context) {
		super(context);
		init(context);
	}

	public WaterDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 60 dp, for example 120 px at density 2: the header height that triggers a refresh and
		// that it holds while refreshing, and also the footer row height.
		mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		LinearLayout header = new LinearLayout(context);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		// The text starts at height 0, hidden; a pull changes the height of this text view, not of
		// the header layout.
		header.addView(mHeaderText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setText("点击加载更多");
		mFooterText.setVisibility(GONE);
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mRefreshHeight));
		addFooterView(footer, null, false);
	}

	public void setWaterDropListViewListener(IWaterDropListViewListener listener) {
		mListener = listener;
	}

	/**
	 * Shows or hides the load-more row at the end of the list.
	 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		// Clearing mLoadingMore here also ends a load that is in progress.
		mLoadingMore = false;
		mFooterText.setText("点击加载更多");
		mFooterText.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoadingMore = false;
		mFooterText.setText("点击加载更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mLastY == -1) {
					mLastY = ev.getRawY();
				}
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				int height = mHeaderText.getLayoutParams().height;
				// The header responds only at the top and not while refreshing; a closed header
				// opens only on a downward move, but an open one follows upward moves too, down to
				// 0.
				if (!mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
					setHeaderHeight((int) (height + deltaY / PULL_RESISTANCE));
					mHeaderText.setText(mHeaderText.getLayoutParams().height >= mRefreshHeight ? "松开刷新" : "下拉刷新");
				}
				break;
			// Up, cancel and any other action end the pull: at or past mRefreshHeight the header
			// holds that height and the refresh starts, otherwise it collapses.
			default:
				mLastY = -1;
				if (!mRefreshing && mHeaderText.getLayoutParams().height >= mRefreshHeight) {
					mRefreshing = true;
					setHeaderHeight(mRefreshHeight);
					mHeaderText.setText("正在刷新...");
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else if (!mRefreshing) {
					setHeaderHeight(0);
				}
				// getCount includes the header and footer, so this holds once the last position,
				// the footer, is visible; startLoadMore checks the flags.
				if (getLastVisiblePosition() >= getCount() - 1) {
					startLoadMore();
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Skipped while load-more is disabled, already loading, or refreshing, so a load-more
		// never starts during a refresh.
		if (!mPullLoadEnable || mLoadingMore || mRefreshing) {
			return;
		}
		mLoadingMore = true;
		mFooterText.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = mHeaderText.getLayoutParams();
		// Clamped to 0, because an upward drag on an open header can give a negative height.
		params.height = Math.max(height, 0);
		mHeaderText.setLayoutParams(params);
	}
}
