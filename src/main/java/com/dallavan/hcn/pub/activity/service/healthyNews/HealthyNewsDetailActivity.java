/*
 * Shows a health news item or a health activity page in an embedded WebView, built from an object
 * passed in the launching intent, and lets a logged-in user praise, collect and share it. onCreate
 * reads the intent, builds the view, loads a page URL that carries the stored access token and,
 * when a user is logged in, starts StatusTask to fetch whether the item is already praised or
 * collected. Button clicks start ActionTask, whose result updates the icons and sets
 * hasPraiseAction and hasCollectCancelAction. onBackPressed reads those flags to send refresh
 * broadcasts or set a result for the caller before finishing. A from code of 701 selects the news
 * URL and services; any other value selects the activity ones.
 */
package com.dallavan.hcn.pub.activity.service.healthyNews;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalroro.android.common.utils.LogCat;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.api.HttpApi2;
import com.dallavan.hcn.pub.model.service.ActionResultVo;
import com.dallavan.hcn.pub.model.service.HealthyActivitiesVo;
import com.dallavan.hcn.pub.model.service.HealthyNewsVo;
import com.dallavan.hcn.pub.share.ShareDialog;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.dallavan.hcn.pub.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 健康资讯 活动详情
 */
public class HealthyNewsDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds only the most recently started action task, because each click replaces it, so
     * onDestroy can cancel only that one.
     */
    private ActionTask actionTask;
    private StatusTask statusTask;
    private String url;
    private HealthyNewsVo newsVo;
    private HealthyActivitiesVo activitiesVo;
    private WebView mWebView;
    private String title;
    /**
     * When this equals "1", initUI hides the bottom action bar and shows tv_cancel instead.
     */
    String flag;
    private boolean isFromHome;//是否来源与首页
    private boolean isFromCollect;//是否来源与我的收藏
    //701:健康资讯;其他:健康活动
    int from;
    /**
     * Set only in handleUserData; once true, back finishes at once, skipping WebView history and
     * every refresh broadcast or result.
     */
    boolean mBackFinish;
    //onBackPressed处理
    boolean hasPraiseAction;//是否有点赞动作
    /**
     * True when the last collect response's remark was anything but "0"; together with
     * isFromCollect it makes onBackPressed send a list refresh broadcast.
     */
    boolean hasCollectCancelAction;//是否有取消收藏动作

    /**
     * The order matters: getIntentData sets url, from, title and flag, initUI reads title and flag
     * and creates mWebView, and only then can loadContent call loadUrl on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthy_activities_detail);
        getIntentData();
        initUI();
        loadContent();
        // Status is fetched here only for an already logged-in user; otherwise handleUserData
        // fetches it and reloads.
        if (loginUserVo != null) {
            //获取点赞和收藏的状态
            statusTask = new StatusTask();
            statusTask.execute(from);
        }
        openNumCount();
    }

    /**
     * Reads the access token again and rebuilds the page URL from whichever of newsVo or
     * activitiesVo is set, then refetches the praise and collect status and reloads the page.
     */
    @Override
    public void handleUserData() {
        //获取点赞和收藏的状态
        statusTask = new StatusTask();
        statusTask.execute(from);
        String token = LocalDataUtil.getInstance().getAccessToken();
        if (newsVo != null) {
            url = "https://app.health-portal.example/pcn-core/h5/views/resident/healthnews.html?id=" + newsVo.id
                    + "&token=" + token;
        } else if (activitiesVo != null) {
            url = "https://app.health-portal.example/pcn-core/h5/views/resident/healthactivities.html?id=" + activitiesVo.id
                    + "&token=" + token;
        }
        // From now on back simply closes the screen instead of walking WebView history.
        mBackFinish = true;
        loadContent();
    }

    private void getIntentData() {
        flag = getIntent().getStringExtra("key3");
        //701:健康资讯;其他:健康活动
        from = getIntent().getIntExtra("key1", 701);
        title = (from == 701) ? "健康资讯" : "健康活动";
        // The runtime type of this extra decides between newsVo and activitiesVo; if it is
        // neither, url stays null and loadContent shows the error view.
        Serializable extra = getIntent().getSerializableExtra("key2");
        isFromHome = getIntent().getBooleanExtra("key3", false);
        isFromCollect = getIntent().getBooleanExtra("key4", false);
        String token = LocalDataUtil.getInstance().getAccessToken();
        if (extra instanceof HealthyNewsVo) {
            newsVo = (HealthyNewsVo) extra;
            url = "https://app.health-portal.example/pcn-core/h5/views/resident/healthnews.html?id=" + newsVo.id + "&token=" + token;
            TextView praiseCount = (TextView) $(R.id.praiseCount);
            // The count is shown only when positive, wrapped in parentheses, so 5 becomes "(5)"
            // and 0 leaves the label untouched.
            if (newsVo.praiseCount > 0) {
                praiseCount.setText("(" + newsVo.getPraiseCount() + ")");
            }
        } else if (extra instanceof HealthyActivitiesVo) {
            activitiesVo = (HealthyActivitiesVo) extra;
            url = "https://app.health-portal.example/pcn-core/h5/views/resident/healthactivities.html?id=" + activitiesVo.id
                    + "&token=" + token;
        }
    }

    private void initUI() {
        addActionBar(title);
        addClickEffect(R.id.btn_praise, this);
        addClickEffect(R.id.btn_collect, this);
        addClickEffect(R.id.btn_share, this);
        if (!StringUtils.isEmpty(flag) && "1".equals(flag)) {
            getView(R.id.bottom_layout).setVisibility(View.GONE);
            getView(R.id.tv_cancel).setVisibility(View.VISIBLE);
        }
        settings();
    }

    /**
     * Creates the WebView with the application context and adds it to web_layout filling both
     * dimensions, so mWebView exists only after this runs.
     */
    private void settings() {
        android.widget.FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        mWebView = new WebView(getApplicationContext());
        mWebView.setVisibility(View.VISIBLE);
        FrameLayout web_layout = (FrameLayout) $(R.id.web_layout);
        web_layout.addView(mWebView, param);
        WebSettings setting = mWebView.getSettings();
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        setting.setSupportMultipleWindows(true);// 多窗口
        setting.setJavaScriptEnabled(true);
        setting.setSavePassword(false);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过js打开新窗口
        // Raises the minimum font size to 8 above the WebView's default.
        setting.setMinimumFontSize(setting.getMinimumFontSize() + 8);
        setting.setAllowFileAccess(false);
        setting.setTextSize(WebSettings.TextSize.NORMAL);
        mWebView.setVerticalScrollbarOverlay(true);
        setting.setSupportZoom(true);// 支持缩放
        setting.setBuiltInZoomControls(true);
        // Network images start blocked; onPageStarted blocks them again on every load and
        // onPageFinished unblocks them, so text renders before images are fetched.
        setting.setBlockNetworkImage(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            setting.setDisplayZoomControls(false);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mWebView.getSettings().setBlockNetworkImage(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mWebView.getSettings().setBlockNetworkImage(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The retry callback hides the empty view and reloads the same WebView.
                showEmptyView("加载错误", R.drawable.bad, false, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        hideLoadView();
                        view.reload();
                        return false;
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                LogCat.w("跳转URL=" + url);
                // http, https and file URLs stay inside this WebView; any other scheme, such as
                // tel:, is handed to an external app, and if none can handle it the failure is
                // only logged. Returning true in every branch means the WebView never handles
                // navigation itself.
                if (url.startsWith("http") || url.startsWith("file")) {
                    view.loadUrl(url);
                    return true;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogCat.w("无法打开URL=" + url);
                }
                return true;
            }

            // API 21 and later call this overload instead; it applies the same rules to the URL
            // taken from the request.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                LogCat.w("跳转URL=" + url);
                if (url.startsWith("http") || url.startsWith("file")) {
                    view.loadUrl(url);
                    return true;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogCat.w("无法打开URL=" + url);
                }
                return true;
            }
        });
    }

    private void loadContent() {
        // Covers both null and empty url, which happens when the intent extra was neither news nor
        // activity.
        if (TextUtils.isEmpty(url)) {
            showErrorView("加载失败~");
            return;
        }
        mWebView.loadUrl(url);
        // 日志中隐藏访问令牌
        Log.i("hcn", url.replaceAll("token=[^&]*", "token=***"));
    }

    @Override
    public void onBackPressed() {
        // The order of checks matters: a handleUserData reload finishes at once, otherwise WebView
        // history is consumed first, and only with no history left are notifications sent and the
        // screen finished.
        if (mBackFinish) {
            finish();
            return;
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if (isFromCollect && hasCollectCancelAction) {
                // Maps the item to a collection category: news gives 4, an activity with atype 1
                // gives 5, atype 2 gives 6, and any other atype leaves -1 in the broadcast.
                int category = -1;
                if (from == 701) {
                    category = 4;
                } else if (activitiesVo.atype == 1) {
                    category = 5;
                } else if (activitiesVo.atype == 2) {
                    category = 6;
                }
                Intent intent = new Intent("action_collec_refresh");
                intent.putExtra("key1", category);
                sendBroadcast(intent);
            }
            // Praise notifications exist only for news: a home-screen caller gets a broadcast with
            // the original list position, a collection caller gets a different broadcast, and any
            // other caller receives newsVo.category as the activity result.
            if (from == 701 && hasPraiseAction) {
                if (isFromHome) {
                    Intent intent = new Intent("com.dallavan.mhealthp.news.praised");
                    intent.putExtra("position", getIntent().getIntExtra("position", 0));
                    sendBroadcast(intent);
                } else if (isFromCollect) {
                    Intent intent = new Intent("action_collec_healthy_news_praise_refresh");
                    intent.putExtra("position", getIntent().getIntExtra("position", 0));
                    sendBroadcast(intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("key1", newsVo.category);
                    setResult(RESULT_OK, intent);
                }
            }
            finish();
        }
    }

    /**
     * Both tasks are passed to AsyncTaskUtil.cancelTask before the WebView is torn down; any
     * Throwable from destroy is swallowed and the field is nulled so later code sees no WebView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(actionTask);
        AsyncTaskUtil.cancelTask(statusTask);
        if (mWebView != null) {
            mWebView.removeAllViews();
            try {
                mWebView.destroy();
            } catch (Throwable ex) {
            }
            mWebView = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Every action first requires a login, then records an analytics event chosen by from and
        // by atype (1 for activities, anything else for lectures), and finally starts ActionTask
        // with 0 for praise, 1 for collect or 2 for share.
        switch (v.getId()) {
            case R.id.btn_praise://点赞
                if (!isLogin(null)) {
                    return;
                }
                if (from == 701) {
                    MobclickAgent.onEvent(mContext,"kHealthInfoPraiseJMKey");
                } else if (activitiesVo != null) {
                    if (activitiesVo.atype == 1) {
                        MobclickAgent.onEvent(mContext,"kHealthActivitiesPraiseJMKey");
                    } else {
                        MobclickAgent.onEvent(mContext,"kHealthLecturePraiseJMKey");
                    }
                }
                actionTask = new ActionTask();
                actionTask.execute(0);
                break;
            case R.id.btn_collect://收藏
                if (!isLogin(null)) {
                    return;
                }
                if (from == 701) {
                    MobclickAgent.onEvent(mContext,"kHealthInfoCollectionJMKey");
                } else if (activitiesVo != null) {
                    if (activitiesVo.atype == 1) {
                        MobclickAgent.onEvent(mContext,"kHealthActivitiesCollectionJMKey");
                    } else {
                        MobclickAgent.onEvent(mContext,"kHealthLectureCollectionJMKey");
                    }
                }
                actionTask = new ActionTask();
                actionTask.execute(1);
                break;
            case R.id.btn_share://分享
                if (!isLogin(v)) {
                    return;
                }
                if (from == 701) {
                    MobclickAgent.onEvent(mContext,"kHealthInfoShareJMKey");
                } else if (activitiesVo != null) {
                    if (activitiesVo.atype == 1) {
                        MobclickAgent.onEvent(mContext,"kHealthActivitiesShareJMKey");
                    } else {
                        MobclickAgent.onEvent(mContext,"kHealthLectureShareJMKey");
                    }
                }
                if (shareDialog == null) {
                    shareDialog = new ShareDialog(HealthyNewsDetailActivity.this);
                }
                // For news, content is the description with HTML stripped and cut to at most 50
                // characters; for an activity the content is its title, which also overrides news
                // content if both are set.
                String content = "";
                String title = "";
                String listPic = "";
                if (newsVo != null) {
                    String needRemark = removeHtmlTag(newsVo.newsdesc);
                    if (needRemark != null)
                        content = needRemark.length() > 50 ? needRemark.substring(0, 50) : needRemark;
                    title = newsVo.title;
                    listPic = "http://app.health-portal.example/hcn-web/upload/" + newsVo.listpic;
                }
                if (activitiesVo != null) {
                    content = activitiesVo.title;
                }
                // Empty titles fall back to the share_title string, the token parameter is removed
                // from the shared URL so "...?id=7&token=abc" becomes "...?id=7", and an empty
                // picture path becomes null.
                shareDialog.initShareDate(
                        TextUtils.isEmpty(title) ? getResources().getString(
                                R.string.share_title).toString() : title,
                        content,
                        TextUtils.isEmpty(url) ? url : url.replaceAll("&token=[^&]*", ""),
                        TextUtils.isEmpty(listPic) ? null : listPic);
                // The share is reported to the server straight after the dialog is prepared,
                // independent of whether the user completes it.
                actionTask = new ActionTask();
                actionTask.execute(2);
                break;
            default:
                break;
        }
    }

    //读取html的代码时用的
    public String removeHtmlTag(String content) {
        // Null input returns null, which the share code checks before truncating.
        if (content == null)
            return null;
        String htmlStr = content; // 含html标签的字符串
        String textStr = "";
        java.util.regex.Pattern p_script;
        java.util.regex.Matcher m_script;
        java.util.regex.Pattern p_style;
        java.util.regex.Matcher m_style;
        java.util.regex.Pattern p_html;
        java.util.regex.Matcher m_html;
        java.util.regex.Pattern p_html1;
        java.util.regex.Matcher m_html1;
        // The passes run in order: whole script blocks with their contents, whole style blocks,
        // every remaining tag, then named entities of 1 to 10 letters. For example
        // "<p>a&nbsp;<b>b</b></p>" becomes "ab"; numeric entities like "&#39;" are not matched and
        // stay.
        try {
            String regEx_script = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>";
            String regEx_style = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>";
            String regEx_html = "<[^>]+>";
            String regEx_html1 = "\\&[a-zA-Z]{1,10};";
            p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
            m_script = p_script.matcher(htmlStr);
            htmlStr = m_script.replaceAll(""); // 过滤script标签

            p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
            m_style = p_style.matcher(htmlStr);
            htmlStr = m_style.replaceAll(""); // 过滤style标签

            p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
            m_html = p_html.matcher(htmlStr);
            htmlStr = m_html.replaceAll(""); // 过滤html标签

            p_html1 = Pattern.compile(regEx_html1, Pattern.CASE_INSENSITIVE);
            m_html1 = p_html1.matcher(htmlStr);
            htmlStr = m_html1.replaceAll(""); // 过滤特殊标签

            textStr = htmlStr;

        } catch (Exception e) {
            // On an exception the method returns "" because textStr is assigned only after all
            // four passes succeed.
            e.printStackTrace();
        }
        return textStr;// 返回文本字符串
    }

    /**
     * 点赞、收藏、分享
     */
    class ActionTask extends AsyncTask<Object, Void, ResultModel<ActionResultVo>> {
        /**
         * Saved in doInBackground so that onPostExecute knows which button's response it is
         * handling.
         */
        int actionType;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<ActionResultVo> doInBackground(Object... params) {
            List<Object> request = new ArrayList<Object>();
            Map<String, Object> map = new HashMap<String, Object>();
            // The argument arrives boxed as an Integer from execute and is unboxed here; 0 is
            // praise, 1 is collect and any other value is share.
            actionType = (int) params[0];
            if (actionType == 0) {
                map.put("action", "likes");
            } else if (actionType == 1) {
                map.put("action", "mark");
            } else {
                map.put("action", "share");
            }
            if (newsVo != null) {
                map.put("id", newsVo.id);
            } else if (activitiesVo != null) {
                map.put("id", activitiesVo.id);
            }
            request.add(map);
            // Both branches call the same updateNewsAction method, on the news or the activities
            // service chosen by from, with a one-element list holding the action name and item id.
            if (from == 701) {
                return HttpApi2.parserData(ActionResultVo.class, "*.jsonRequest", "pcn.pcnHealthNewsService", "updateNewsAction", request);
            } else {
                return HttpApi2.parserData(ActionResultVo.class, "*.jsonRequest", "pcn.pcnHealthActivitiesService", "updateNewsAction", request);
            }
        }

        @Override
        protected void onPostExecute(ResultModel<ActionResultVo> result) {
            // A statue of 1 means success; any other value shows the server message, and a null
            // result shows a generic failure toast.
            if (result != null) {
                if (result.statue == 1) {
                    if (result.data != null && result.data.remark != null) {
                        if (actionType == 0) {
                            // A remark of "0" counts as a successful praise: the button is
                            // disabled, and for news the local count goes up by one, so 4 is shown
                            // as "(5)". Any other remark shows the unpraised icon.
                            if (result.data.remark.equals("0")) {
                                hasPraiseAction = true;
                                $(R.id.btn_praise).setEnabled(false);
                                if (from == 701) {
                                    newsVo.praiseCount += 1;
                                    TextView praiseCount = (TextView) $(R.id.praiseCount);
                                    praiseCount.setText("(" + newsVo.getPraiseCount() + ")");
                                }
                            }
                            int drawableId = result.data.remark.equals("0") ? R.drawable.praised : R.drawable.praise;
                            ((TextView) $(R.id.btn_praise)).setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
                        } else if (actionType == 1) {//收藏
                            // A remark of "0" shows the collected icon and clears the cancel flag;
                            // any other remark shows the uncollected icon and marks a cancel for
                            // onBackPressed. A share response changes nothing on screen.
                            hasCollectCancelAction = !result.data.remark.equals("0");
                            int drawableId = result.data.remark.equals("0") ? R.drawable.news_collected : R.drawable.news_collect;
                            ((TextView) $(R.id.btn_collect)).setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
                        }
                    }
                } else {
                    showToast(result.message);
                }
            } else {
                showToast("请求失败");
            }
        }
    }

    /**
     * {
     * likes: true,
     * mark: true
     * }
     */
    class StatusTask extends AsyncTask<Object, Void, ResultModel<ActionResultVo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog opened here is closed at the start of onPostExecute on every
            // outcome.
            showLoadingDialog();
        }

        @Override
        protected ResultModel<ActionResultVo> doInBackground(Object... params) {
            List<Object> request = new ArrayList<Object>();
            Map<String, Object> map = new HashMap<String, Object>();
            // businessObjId is sent as a string, and only when the matching object exists;
            // businessType is always sent, "news" for 701 and "activity" otherwise.
            if (from == 701) {
                if (newsVo != null) {
                    map.put("businessObjId", "" + newsVo.id);
                }
                map.put("businessType", "news");
                request.add(map);
                return HttpApi2.parserData(ActionResultVo.class, "*.jsonRequest", "pcn.pcnCmsActionService", "detail", request);
            } else {
                if (activitiesVo != null) {
                    map.put("businessObjId", "" + activitiesVo.id);
                }
                map.put("businessType", "activity");
                request.add(map);
                return HttpApi2.parserData(ActionResultVo.class, "*.jsonRequest", "pcn.pcnCmsActionService", "detail", request);
            }
        }

        @Override
        protected void onPostExecute(ResultModel<ActionResultVo> result) {
            closeLoadingDialog();
            if (result != null) {
                if (result.statue == 1) {
                    if (result.data != null) {
                        // Only switches icons on; a false likes or mark leaves the default icons
                        // in place, and a liked item also has its praise button disabled.
                        if (result.data.likes) {
                            ((TextView) $(R.id.btn_praise)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.praised, 0, 0, 0);
                            $(R.id.btn_praise).setEnabled(false);
                        }
                        if (result.data.mark) {
                            ((TextView) $(R.id.btn_collect)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.news_collected, 0, 0, 0);
                        }
                    }
                } else {
                    showToast(result.message);
                }
            } else {
                showToast("请求失败");
            }
        }
    }
    @Override
    public void findView() {
    }

    /**
     * Returns early when there is no user info or no certificate; otherwise it reports this page's
     * label and class name with the user's name and certificate number to countClickNum.
     */
    public void openNumCount() {
        if (AppApplication.userInfoVo == null) return;
        if (AppApplication.userInfoVo.certificate == null) return;
        countClickNum("咨询详情", "HealthyNewsDetailActivity", AppApplication.userInfoVo.personName,
                AppApplication.userInfoVo.certificate.certificateNo);
    }
}
