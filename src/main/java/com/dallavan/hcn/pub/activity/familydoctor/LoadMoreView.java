/*
 * A text footer for a paged list that shows one of four states and reports through canLoad whether
 * another page may be requested. In the error state a tap becomes a retry. The owner sets the
 * state after each page result, and the view changes its own state only on that retry tap, from
 * error to loading.
 */
package com.dallavan.hcn.pub.activity.familydoctor;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 列表底部的“加载更多”：状态 1 可加载更多，2 加载中，3 没有更多，4 加载失败（点击重试）
 */
public class LoadMoreView extends TextView {
    public static final int STATE_MORE = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_NO_MORE = 3;
    public static final int STATE_ERROR = 4;

    public interface OnErrorListener {
        void onErrorListener();
    }

    private int state = STATE_MORE;
    private OnErrorListener errorListener;

    public LoadMoreView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Converts 12 dp to pixels: at density 2.0 this gives 24 px on each side.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == STATE_ERROR && errorListener != null) {
                    // The state switches to loading before the callback runs, so a second tap
                    // during the retry does nothing.
                    setState(STATE_LOADING);
                    errorListener.onErrorListener();
                }
            }
        });
        setState(STATE_MORE);
    }

    public void setErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setState(int state) {
        this.state = state;
        switch (state) {
            case STATE_LOADING:
                setText("加载中...");
                break;
            case STATE_NO_MORE:
                setText("没有更多了");
                break;
            case STATE_ERROR:
                setText("加载失败，点击重试");
                break;
            // An unknown value is stored as given but shows the "more" text, and canLoad then
            // returns false.
            default:
                setText("上拉加载更多");
                break;
        }
    }

    /**
     * 是否还可以加载下一页
     */
    public boolean canLoad() {
        return state == STATE_MORE;
    }
}
