/*
 * Builds its whole layout in code as a vertical stack: a hidden status-bar spacer, a blue title
 * bar, a thin progress line and a WebView that fills the rest. The WebView's clients pass link
 * decisions to loadUrl and page titles to onReceivedTitle, both public so a subclass can override
 * them. onBackPressed walks back through the page history before leaving. Subclasses add title-bar
 * buttons with onCreateTitleRightTxt and can show views by id with VISIBLE.
 */
package com.dalroro.healthy.view.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tanklib.R;
import com.ralvomex.xlibs.utils.StringUtils;
import com.ralvomex.ylibs.core.BaseActivity;
import com.ralvomex.ylibs.utils.ViewUtil;

import java.util.HashMap;

/**
 * A web page screen: a title bar (back, the page title, buttons a subclass adds on the right), a
 * load progress line and the WebView. Extras: "url" to open, "title" to show instead of the
 * page's own title. Back goes back in the page history first, unless backCanFinish is set.
 */
public class WebviewActivity extends BaseActivity implements View.OnClickListener {

    protected Context context;
    protected WebView mWebView;
    /**
     * When true, back closes the screen at once, even if the page has history.
     */
    protected boolean backCanFinish;
    private TextView mTitleView;
    private LinearLayout mTitleRight;
    private ProgressBar mProgress;
    private ImageButton mBack;
    /**
     * Set once from the "title" extra; when it is non-empty, page titles cannot replace the shown
     * text.
     */
    private String mFixedTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        View statusSpace = new View(this);
        // Starts hidden, with the status bar's height; its id lets VISIBLE show it later.
        statusSpace.setId(R.id.support_lolinpop_view);
        statusSpace.setBackgroundColor(Color.parseColor("#1E88E5"));
        statusSpace.setVisibility(View.GONE);
        root.addView(statusSpace, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewUtil.getStateBarHeight(this)));

        RelativeLayout titleBar = new RelativeLayout(this);
        titleBar.setBackgroundColor(Color.parseColor("#1E88E5"));
        mBack = new ImageButton(this);
        mBack.setImageResource(android.R.drawable.ic_media_previous);
        mBack.setBackgroundColor(Color.TRANSPARENT);
        mBack.setContentDescription("返回");
        mBack.setOnClickListener(this);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleBar.addView(mBack, backParams);
        mTitleView = new TextView(this);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setSingleLine(true);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centered on the bar as a whole, regardless of the back button and the right-hand
        // buttons.
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.addView(mTitleView, titleParams);
        mTitleRight = new LinearLayout(this);
        mTitleRight.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleBar.addView(mTitleRight, rightParams);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

        mProgress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        mProgress.setMax(100);
        root.addView(mProgress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (3 * density)));

        mWebView = new WebView(this);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return loadUrl(view, url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgress.setProgress(newProgress);
                // The line stays visible while a page loads and hides once progress reaches 100; a
                // later load shows it again when progress drops below 100.
                mProgress.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                WebviewActivity.this.onReceivedTitle(view, title);
            }
        });
        // A height of 0 with weight 1 makes the WebView take all the vertical space left after the
        // spacer, the title bar and the progress line.
        root.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        mFixedTitle = getIntent().getStringExtra("title");
        // Shown before any page title arrives; a null extra leaves the title empty until
        // onReceivedTitle fills it.
        mTitleView.setText(mFixedTitle);
        String url = getIntent().getStringExtra("url");
        // Without a "url" extra nothing is loaded.
        if (!StringUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * The page's title arrived; it shows unless the "title" extra fixed one.
     */
    public void onReceivedTitle(WebView view, String title) {
        if (StringUtils.isEmpty(mFixedTitle)) {
            mTitleView.setText(title);
        }
    }

    /**
     * Decides where a link goes: web links open in the page (false); other schemes, such as tel:,
     * go to the app that handles them (true).
     */
    public boolean loadUrl(WebView view, String url) {
        // Returning false lets the WebView load the link itself; the scheme prefix check is
        // case-sensitive.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            // Any other scheme, for example tel:123, is handed to whichever app handles
            // ACTION_VIEW for it, and a toast shows when no app does. True is returned either way,
            // so the WebView never tries to load such a link.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            showToast("无法打开该链接");
        }
        return true;
    }

    /**
     * Adds a text button with the given id (and background, 0 for none) at the right of the
     * title bar; taps go to onClick.
     */
    public TextView onCreateTitleRightTxt(int id, int backgroundRes, String text) {
        TextView button = new TextView(this);
        button.setId(id);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        // 10 dp of side padding, for example 20 pixels at density 2.0.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, 0, padding, 0);
        if (backgroundRes != 0) {
            button.setBackgroundResource(backgroundRes);
        }
        // Buttons are appended in call order, so the first one added sits farthest left.
        mTitleRight.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }

    public void VISIBLE(int id) {
        View view = findViewById(id);
        // An id that is not found among this activity's views is ignored.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public HashMap<String, String> parseUrlParams(String query) {
        // The helper's result is copied into a new HashMap, so the caller gets a HashMap it can
        // change.
        return new HashMap<String, String>(StringUtils.parseUrlParams(query));
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here.
        if (v == mBack) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // With backCanFinish false, each back press goes back one page until the history is empty,
        // and then the screen finishes.
        if (!backCanFinish && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }
}
