package com.app.tanklib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The title bar of the screens: a back button on the left, the title in the middle (with an
 * optional arrow and a refresh spinner beside it) and the screen's own actions on the right.
 */
public class BsoftActionBar extends RelativeLayout {

	/**
	 * A button of the bar: its image and what a tap does.
	 */
	public interface Action {
		int getDrawable();

		void performAction(View view);
	}

	private final ImageButton backButton;
	private final LinearLayout titleLayout;
	private final TextView titleView;
	private final ProgressBar titleProgress;
	private final LinearLayout actionsLayout;
	private TextView refreshTextView;
	private ImageButton refreshImageView;

	public BsoftActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The 8dp padding enlarges the touch area around each image button.
		int padding = dp(8);

		backButton = new ImageButton(context);
		backButton.setBackgroundColor(Color.TRANSPARENT);
		backButton.setPadding(padding, padding, padding, padding);
		// Hidden until setBackAction gives it an image and an action.
		backButton.setVisibility(GONE);
		LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		backParams.addRule(ALIGN_PARENT_LEFT);
		backParams.addRule(CENTER_VERTICAL);
		addView(backButton, backParams);

		titleLayout = new LinearLayout(context);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setGravity(Gravity.CENTER);
		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setSingleLine(true);
		titleLayout.addView(titleView);
		titleProgress = new ProgressBar(context);
		titleProgress.setVisibility(GONE);
		// The spinner is 20dp square and sits right of the title; while it is GONE it takes no
		// space.
		titleLayout.addView(titleProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// The title is centred on the whole bar, not between the side buttons, so it stays put
		// whether the back button shows or not; a long title can reach under them.
		titleParams.addRule(CENTER_IN_PARENT);
		addView(titleLayout, titleParams);

		actionsLayout = new LinearLayout(context);
		actionsLayout.setOrientation(LinearLayout.HORIZONTAL);
		actionsLayout.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams actionsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Buttons appear left to right in the order they are added, and the group hugs the right
		// edge.
		actionsParams.addRule(ALIGN_PARENT_RIGHT);
		actionsParams.addRule(CENTER_VERTICAL);
		addView(actionsLayout, actionsParams);
	}

	/**
	 * The bar is 48dp high unless its layout gives it a fixed height (its parts fill the bar's
	 * height, so a wrap_content bar would otherwise take the whole screen).
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST and UNSPECIFIED both become 48dp, even when the parent offers less.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(dp(48), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * Sets the title and makes it tappable, e.g. to open a chooser under the bar.
	 */
	public void setTitleClick(String title, OnClickListener listener) {
		titleView.setText(title);
		// The listener is on the layout, so taps on the arrow and the spinner count as title taps
		// too.
		titleLayout.setOnClickListener(listener);
	}

	/**
	 * Puts an arrow image to the right of the title (0 removes it).
	 */
	public void changTitleArrow(int drawable) {
		// drawable is a resource id, drawn at its intrinsic size.
		titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
	}

	public void startTitleRefresh() {
		titleProgress.setVisibility(VISIBLE);
	}

	public void endTitleRefresh() {
		titleProgress.setVisibility(GONE);
	}

	public void setBackGround(int color) {
		setBackgroundColor(color);
	}

	public void setBackAction(final Action action) {
		// Each call replaces the image and the listener, and shows the button.
		backButton.setImageResource(action.getDrawable());
		backButton.setVisibility(VISIBLE);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				action.performAction(v);
			}
		});
	}

	/**
	 * Adds an image button for the action at the right end of the bar.
	 */
	public void addAction(final Action action) {
		// Each call adds another button, even for an action that was already added.
		ImageButton button = new ImageButton(getContext());
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setImageResource(action.getDrawable());
		button.setPadding(dp(8), dp(8), dp(8), dp(8));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				action.performAction(v);
			}
		});
		actionsLayout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * The right text button; a later call replaces its text and action. Empty text shows the
	 * action's image instead.
	 */
	public void setRefreshTextView(String text, final Action action) {
		// The text button is created once and reused, so repeated calls do not stack text buttons.
		// Its place among the actions is fixed by the first call.
		if (refreshTextView == null) {
			refreshTextView = new TextView(getContext());
			refreshTextView.setTextColor(Color.WHITE);
			refreshTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			refreshTextView.setGravity(Gravity.CENTER);
			refreshTextView.setPadding(dp(10), 0, dp(10), 0);
			actionsLayout.addView(refreshTextView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		refreshTextView.setText(text);
		// Null or empty text shows the action's image on the left; any text removes the image.
		int drawable = (text == null || text.length() == 0) ? action.getDrawable() : 0;
		refreshTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
		refreshTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				action.performAction(v);
			}
		});
	}

	/**
	 * The right image button; a later call replaces its image and action.
	 */
	public void setRefreshImageView(int drawable, final Action action) {
		// Created once, like the text button; its position is fixed by the first call.
		if (refreshImageView == null) {
			refreshImageView = new ImageButton(getContext());
			refreshImageView.setBackgroundColor(Color.TRANSPARENT);
			refreshImageView.setPadding(dp(8), dp(8), dp(8), dp(8));
			actionsLayout.addView(refreshImageView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		refreshImageView.setImageResource(drawable);
		refreshImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				action.performAction(v);
			}
		});
	}

	/**
	 * Rounds to the nearest pixel: 48dp at density 1.5 gives 72.
	 */
	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
