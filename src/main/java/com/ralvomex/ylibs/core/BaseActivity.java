/*
 * Gives screens shared helpers built on the content frame. addActionBar moves the page set by
 * setContentView into a body below a title bar. Loading and empty views are laid over that body,
 * or over the whole content frame when there is no title bar or fullScreen is asked. At most one
 * such state view is shown, held in mStateView, and each show removes the previous one first. A
 * single progress dialog is made lazily, reused, and dismissed when the screen is destroyed; the
 * static view builders are also used by BaseFragment.
 */
package com.ralvomex.ylibs.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.ylibs.widget.TitleBar;

/**
 * Base of the screens: view lookups, a title bar, loading and empty views over the page, toasts,
 * a progress dialog and keyboard handling.
 */
public abstract class BaseActivity extends FragmentActivity {

    public Context mContext;
    private TitleBar mTitleBar;
    private FrameLayout mBody;
    /**
     * The loading or empty view on screen, or null; hideLoadView removes whichever kind it is.
     */
    private View mStateView;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    /**
     * The view with the given id, with listener set as its click listener.
     */
    public <T extends View> T $(int id, View.OnClickListener listener) {
        // view is null when no view has the id; the listener is then skipped and null returned.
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
                    // Alpha stays at 0.3 until the finger lifts or the gesture is cancelled.
                    v.setAlpha(0.3f);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs.
                return false;
            }
        });
        return view;
    }

    public View addClickEffect(int id, View.OnClickListener listener) {
        // The id must name an existing view, because addClickEffect calls a method on what it
        // receives.
        return addClickEffect($(id, listener));
    }

    /**
     * Puts a title bar with a back button above the page set by setContentView.
     */
    public TitleBar addActionBar(String title) {
        // Only the first call builds the layout, and it must come after setContentView; later
        // calls just change the title.
        if (mTitleBar == null) {
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            mTitleBar = new TitleBar(this);
            mTitleBar.getBack().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            // The bar is 48 dp high, e.g. 96 px at density 2.
            root.addView(mTitleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (48 * getResources().getDisplayMetrics().density)));
            mBody = new FrameLayout(this);
            // Index 0 each time because removing a child shifts the rest down; the loop ends when
            // the frame is empty.
            while (content.getChildCount() > 0) {
                View page = content.getChildAt(0);
                content.removeViewAt(0);
                mBody.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Height 0 with weight 1 gives the body all the height left under the bar.
            root.addView(mBody, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            content.addView(root);
        }
        mTitleBar.setTitle(title);
        return mTitleBar;
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public TextView setText(int id, String text) {
        TextView view = $(id);
        view.setText(text);
        return view;
    }

    public void setHintText(int id, String hint) {
        TextView view = $(id);
        view.setHint(hint);
    }

    /**
     * The trimmed text of the TextView with the given id.
     */
    public String getTextString(int id) {
        TextView view = $(id);
        return view.getText().toString().trim();
    }

    public void VISIBLE(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public void GONE(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * A spinner over the page (below the title bar) until hideLoadView.
     */
    public void showLoadView() {
        LinearLayout view = newStateLayout(this);
        view.addView(new ProgressBar(this));
        TextView text = new TextView(this);
        text.setText("加载中...");
        view.addView(text);
        // false keeps the title bar visible, so the spinner covers only the body.
        showStateView(view, false);
    }

    public void hideLoadView() {
        if (mStateView != null && mStateView.getParent() != null) {
            ((ViewGroup) mStateView.getParent()).removeView(mStateView);
        }
        // Cleared even when the view was already detached, so a second hide does nothing.
        mStateView = null;
    }

    public View showEmptyView(String msg) {
        return showEmptyView(msg, 0);
    }

    public View showEmptyView(String msg, int iconRes) {
        return showEmptyView(msg, iconRes, false, null);
    }

    /**
     * Covers the page with msg and an icon (0 for none). fullScreen covers the title bar too;
     * with a retry callback a tap on the view calls it.
     */
    public View showEmptyView(String msg, int iconRes, boolean fullScreen, final Handler.Callback retry) {
        // The retry listener, if given, is set on the view before it is shown.
        View view = newEmptyView(this, msg, iconRes, retry);
        showStateView(view, fullScreen);
        return view;
    }

    public void showProgressDialog(String msg) {
        // Built once and reused; only its message changes on each call.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        // Does nothing when the dialog was never made or is not showing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void hiddenKeybord() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to close the keyboard from, so nothing
        // happens.
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Goes back to the screen of class cls in the back stack, closing those above it.
     */
    public void popToActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // CLEAR_TOP closes the screens above an existing cls, and SINGLE_TOP makes that instance
        // receive the intent through onNewIntent instead of being recreated; if cls is not in the
        // stack a new one starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        // The calling screen is finished in every case.
        finish();
    }

    public int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog before the window goes away, so it is not left attached to a destroyed
        // screen.
        dismissProgressDialog();
        super.onDestroy();
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    private void showStateView(View view, boolean fullScreen) {
        // Removing the old state view first keeps at most one on screen.
        hideLoadView();
        // mBody is set only by addActionBar; before that the state view covers the whole content
        // frame.
        ViewGroup parent = (fullScreen || mBody == null) ? (ViewGroup) findViewById(android.R.id.content) : mBody;
        parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mStateView = view;
    }

    static LinearLayout newStateLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        // Clickable, so taps on the state view stop there and do not reach the page beneath.
        layout.setClickable(true);
        return layout;
    }

    static View newEmptyView(Context context, String msg, int iconRes, final Handler.Callback retry) {
        LinearLayout layout = newStateLayout(context);
        // An iconRes of 0 means no icon.
        if (iconRes != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconRes);
            layout.addView(icon);
        }
        TextView text = new TextView(context);
        text.setText(msg);
        text.setGravity(Gravity.CENTER);
        layout.addView(text);
        if (retry != null) {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh Message is passed on each tap, and the callback's return value is
                    // ignored.
                    retry.handleMessage(Message.obtain());
                }
            });
        }
        return layout;
    }
}
