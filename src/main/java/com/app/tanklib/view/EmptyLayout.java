package com.app.tanklib.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading, empty and error states of a list. The state view is put beside the list in its parent
 * and set as the list's empty view, so it shows while the list has no rows; showNoror() returns to
 * the plain list.
 */
public class EmptyLayout {

	private final Context mContext;
	private final AbsListView mListView;
	private final ViewGroup mParent;

	private View mLoadingView;
	private View mEmptyView;
	private View mErrorView;
	private TextView mErrorMessageView;
	private int mEmptyViewRes;
	private int mEmptyMessageViewId;
	private String mEmptyMessage = "暂无数据";
	private Animation mLoadingAnimation;
	private View.OnClickListener mErrorButtonClickListener;

	public EmptyLayout(Context context, AbsListView listView) {
		mContext = context;
		mListView = listView;
		// When the list has no ViewGroup parent, the state views are still built but never
		// attached.
		mParent = listView.getParent() instanceof ViewGroup ? (ViewGroup) listView.getParent() : null;
	}

	/**
	 * A layout of the caller's own for the empty state; setEmptyMessage(text, id) fills its text.
	 */
	public void setEmptyViewRes(int layoutRes) {
		mEmptyViewRes = layoutRes;
		// The empty view built so far is dropped, so the next showEmpty inflates the new layout.
		removeView(mEmptyView);
		mEmptyView = null;
	}

	public void setEmptyMessage(String message) {
		mEmptyMessage = message;
		// Only the built-in TextView is updated here; a custom layout needs setEmptyMessage(text,
		// id).
		if (mEmptyView != null && mEmptyViewRes == 0) {
			((TextView) mEmptyView).setText(message);
		}
	}

	/**
	 * The empty text and the id of the TextView that shows it in the custom empty layout.
	 */
	public void setEmptyMessage(String message, int messageViewId) {
		mEmptyMessage = message;
		mEmptyMessageViewId = messageViewId;
		if (mEmptyView != null) {
			fillEmptyMessage();
		}
	}

	public void setErrorButtonClickListener(View.OnClickListener listener) {
		mErrorButtonClickListener = listener;
	}

	/**
	 * An animation run on the loading view while it shows; null shows it still.
	 */
	public void setLoadingAnimation(Animation animation) {
		mLoadingAnimation = animation;
	}

	public void showLoading() {
		// Each state view is built on first use and then reused.
		if (mLoadingView == null) {
			LinearLayout layout = newStateLayout();
			layout.addView(new ProgressBar(mContext));
			TextView text = new TextView(mContext);
			text.setText("加载中...");
			layout.addView(text);
			mLoadingView = addView(layout);
		}
		show(mLoadingView);
		if (mLoadingAnimation != null) {
			// The animation is restarted on every call; show() clears it when another state takes
			// over.
			mLoadingView.startAnimation(mLoadingAnimation);
		}
	}

	public void showEmpty() {
		if (mEmptyView == null) {
			if (mEmptyViewRes != 0) {
				// Not attached here: addView attaches it, and its MATCH_PARENT params replace the
				// inflated ones.
				mEmptyView = addView(LayoutInflater.from(mContext).inflate(mEmptyViewRes, mParent, false));
			} else {
				TextView text = new TextView(mContext);
				text.setGravity(Gravity.CENTER);
				mEmptyView = addView(text);
			}
			fillEmptyMessage();
		}
		show(mEmptyView);
	}

	/**
	 * Shows the error text with a retry button that calls the error listener.
	 */
	public void showError(String message) {
		if (mErrorView == null) {
			LinearLayout layout = newStateLayout();
			mErrorMessageView = new TextView(mContext);
			mErrorMessageView.setGravity(Gravity.CENTER);
			layout.addView(mErrorMessageView);
			Button retry = new Button(mContext);
			retry.setText("重试");
			retry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at tap time, so it may be set after the view exists;
					// until then retry does nothing.
					if (mErrorButtonClickListener != null) {
						mErrorButtonClickListener.onClick(v);
					}
				}
			});
			layout.addView(retry);
			mErrorView = addView(layout);
		}
		// The text is set on every call, so the reused view always shows the latest message.
		mErrorMessageView.setText(message);
		show(mErrorView);
	}

	/**
	 * Back to the plain list: no state view shows.
	 */
	public void showNoror() {
		show(null);
		// Without this, the list would bring the last state back whenever its adapter has no rows.
		mListView.setEmptyView(null);
		// The list may have been hidden by its empty view; make it visible again.
		mListView.setVisibility(View.VISIBLE);
	}

	private void fillEmptyMessage() {
		// With mEmptyViewRes 0, the empty view is the built-in TextView. A custom layout gets the
		// text only through a nonzero id that names a TextView.
		if (mEmptyViewRes == 0) {
			((TextView) mEmptyView).setText(mEmptyMessage);
		} else if (mEmptyMessageViewId != 0) {
			View text = mEmptyView.findViewById(mEmptyMessageViewId);
			if (text instanceof TextView) {
				((TextView) text).setText(mEmptyMessage);
			}
		}
	}

	private void show(View state) {
		// All other states are hidden and their animations stopped; the chosen state is not made
		// visible here.
		for (View view : new View[]{mLoadingView, mEmptyView, mErrorView}) {
			if (view != null && view != state) {
				view.clearAnimation();
				view.setVisibility(View.GONE);
			}
		}
		if (state != null) {
			// The list shows this view only while its adapter has no rows, and hides itself
			// meanwhile; with rows present, nothing appears.
			mListView.setEmptyView(state);
		}
	}

	private LinearLayout newStateLayout() {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		return layout;
	}

	private View addView(View view) {
		// Starts hidden; only the list's empty-view handling makes it visible.
		view.setVisibility(View.GONE);
		if (mParent != null) {
			mParent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return view;
	}

	private void removeView(View view) {
		if (view != null && mParent != null) {
			mParent.removeView(view);
		}
	}
}
