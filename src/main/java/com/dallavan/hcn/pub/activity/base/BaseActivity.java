/*
 * Shared base for the app's screens: each instance wires up broadcast receivers, EventBus and the
 * status-bar style in onCreate and releases them in onDestroy. It offers alert, list, logout and
 * permission dialogs, a loading dialog, empty/error/loading state toggles, location setup, image
 * loading and a view cache. Login gating works in two steps: isLogin remembers the tapped view and
 * opens the login screen for a result, then onActivityResult replays that tap once login or
 * profile completion succeeds. findChangePatient, showPop and GetFamilyInfoTask form a
 * family-member switcher that fetches members once, shows them in a popup grid, and reloads the
 * web view with a URL built for the chosen member.
 */
package com.dallavan.hcn.pub.activity.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvomex.xlibs.core.recycler.BaseAdapter;
import com.ralvomex.xlibs.core.recycler.OnListItemPartClickListener;
import com.ralvomex.xlibs.core.recycler.RecyclerSpaceDivider;
import com.ralvomex.xlibs.utils.LogCat;
import com.ralvomex.xlibs.utils.ViewUtil;
import com.ralvomex.xlibs.widget.NetImageView;
import com.ralvomex.ylibs.utils.ApiUtils;
import com.dalroro.android.common.imageloaderv2.ImageLoader;
import com.dalroro.android.common.utils.ImageUtils;
import com.dalroro.android.common.utils.ViewHolder;
import com.dalroro.healthy.utils.IntentHelper;
import com.app.tanklib.bitmap.IndexUrlCache;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.EmptyLayout;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.MainTabActivity2;
import com.dallavan.hcn.pub.activity.accout.BankAuthenticationActivity;
import com.dallavan.hcn.pub.activity.accout.LoginActivity;
import com.dallavan.hcn.pub.activity.accout.RegisterActivity;
import com.dallavan.hcn.pub.activity.familydoctor.Event;
import com.dallavan.hcn.pub.activity.my.info.MyInfoActivity;
import com.dallavan.hcn.pub.api.HttpApi;
import com.dallavan.hcn.pub.model.LoginUserVo;
import com.dallavan.hcn.pub.model.my.FamilyVo;
import com.dallavan.hcn.pub.share.ShareDialog;
import com.dallavan.hcn.pub.util.AESCipher;
import com.dallavan.hcn.pub.util.CustomProgressDialog;
import com.dallavan.hcn.pub.util.IsVisitor;
import com.dallavan.hcn.pub.util.StringUtils;
import com.dallavan.hcn.pub.util.WindowUtil;
import com.nineoldandroids.animation.ObjectAnimator;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends com.ralvomex.ylibs.core.BaseActivity {
    /**
     * dialog holds the single alert created by the showDialog and showDialogConsulation methods;
     * while it is showing, further requests are dropped. loginBuilder holds the dialog from
     * logout(). onDestroy dismisses both.
     */
    public Dialog dialog, loginBuilder;
    /**
     * 加载dialog
     */
    public CustomProgressDialog customProgressDialog;

    /**
     * Set to this activity in onCreate and used as the Context for dialogs, intents and the
     * location client, so it is null before onCreate runs.
     */
    public Context baseContext;
    public AppApplication application;
    // 标签头部显示
    public TextView title;
    //  头布局
    public BsoftActionBar actionBar;
    // 通用WebView
    public WebView webview;
    //  登录填充的layout
    public View loginDialog;
    // 换患者的
    public TextView change_patient;
    /**
     * Created lazily by logout() the first time it needs to inflate the logout layout.
     */
    public LayoutInflater baseLayoutInflater;
    // URL类
    public IndexUrlCache urlMap;
    // 定位
    public LocationClient mLocClient;
    /**
     * Built once by initLocation and reused by later calls; mBdLocation is not assigned anywhere
     * in this class.
     */
    public LocationClientOption option;
    public BDLocation mBdLocation;
    /**
     * Every show*View and hideView call does nothing while this is null, so a subclass must assign
     * it before those calls have any effect.
     */
    public EmptyLayout mEmptyLayout;

    public RelativeLayout ll_actionbar;
    // 登录对象
    public LoginUserVo loginUserVo;
    // 分享对话框
    public ShareDialog shareDialog;

    public boolean isReceiver = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseContext = this;

        // The close/logout receiver is registered only when at least one action string is
        // non-empty. onDestroy checks the same condition before unregistering, so an override of
        // either getter must return the same value for the whole life of the activity.
        if (!StringUtil.isEmpty(getCloseAction()) || !StringUtil.isEmpty(getSSOLoginAction())) {
            IntentFilter intentFilter = new IntentFilter();
            if (!StringUtil.isEmpty(getCloseAction()))
                intentFilter.addAction(getCloseAction());
            if (!StringUtil.isEmpty(getSSOLoginAction()))
                intentFilter.addAction(getSSOLoginAction());
            registerReceiver(endbroadcastReceiver, intentFilter);
        }

        application = (AppApplication) getApplication();
        // Snapshot of the static login user at creation time; onActivityResult refreshes it after
        // a successful login.
        loginUserVo = AppApplication.loginUserVo;

        // The instanceof checks run in order: RegisterActivity gets immersive mode with 0,
        // LoginActivity and MainTabActivity2 keep the default bar, BankAuthenticationActivity gets
        // title colour 0 plus dark status-bar icons, and every other screen gets immersive mode
        // with -1.
        if (this instanceof RegisterActivity) {
            WindowUtil.setImmerse(this, true, 0);
        } else if (this instanceof LoginActivity || this instanceof MainTabActivity2) {
            // 登录页和主页不修改状态栏
        } else if (this instanceof BankAuthenticationActivity) {
            WindowUtil.setTitlecColor(this, 0);
            ApiUtils.setStatusBarDarkMode(true, this);
        } else {
            WindowUtil.setImmerse(this, true, -1);
        }
        // EventBus rejects registration of a class with no @Subscribe method; event(Event) at the
        // end of this class provides one. onDestroy unregisters first.
        EventBus.getDefault().register(this);
        // Unlike endbroadcastReceiver, the token-invalid receiver is registered for every instance
        // unconditionally, and onDestroy always unregisters it.
        IntentFilter tokenFilter = new IntentFilter();
        tokenFilter.addAction("com.dallavan.hcn.pub.token_invalid");
        registerReceiver(receiver, tokenFilter);
    }

    public void back() {
        // Hides the soft keyboard before finishing so it does not stay open over the previous
        // screen.
        hidekybroad();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Mirrors the registration condition in onCreate; nulling the field afterwards keeps a
        // second onDestroy pass from unregistering twice.
        if (!StringUtil.isEmpty(getCloseAction()) || !StringUtil.isEmpty(getSSOLoginAction())) {
            if (endbroadcastReceiver != null) {
                unregisterReceiver(endbroadcastReceiver);
                endbroadcastReceiver = null;
            }
        }
        super.onDestroy();
        // Dialogs are dismissed after super.onDestroy so that no dialog window stays attached to a
        // finished activity.
        if (loginBuilder != null){
            loginBuilder.dismiss();
        }

        if (urlMap != null)
            urlMap.cleanAll();

        if (dialog != null) {
            dialog.dismiss();
        }
        if (receiver != null)
            unregisterReceiver(receiver);

        // Stops only the client currently held in mLocClient, which is the one from the latest
        // initLocation call.
        if (mLocClient != null)
            mLocClient.stop();

        closeLoadingDialog();
    }


    /**
     * 关闭页面的广播action
     *
     * @return
     */
    public String getCloseAction() {
        // Default close action. logout()'s confirm button broadcasts this same string, so every
        // live BaseActivity that keeps this default finishes itself.
        return "com.dallavan.mhealthp.close.action";
    }

    /**
     * 监听退出sso广播action
     *
     * @return
     */
    public String getSSOLoginAction() {
        // Default logout action. showTokenInvalidDialog broadcasts it, which makes
        // endbroadcastReceiver call loginDiglog on each registered activity.
        return "com.dallavan.hcn.pub.logout.action";
    }

    /**
     * Dispatches on the intent action. The close action is checked first, so if both getters
     * returned the same string the activity would finish and loginDiglog would not run.
     */
    private BroadcastReceiver endbroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (getCloseAction().equals(intent.getAction())) {
                finish();
            } else if (getSSOLoginAction().equals(intent.getAction())) {
                loginDiglog(intent);
            }
        }
    };

    /**
     * 收到退出广播时调用，子类可重写退出后的操作
     */
    public void loginDiglog(Intent intent) {
    }

    /**
     * Each subclass must implement this to look up its own views.
     */
    public abstract void findView();

    /**
     * 设置分享对话标题和内容
     *
     */
    public void showSharePlatform() {
        // The share dialog is created once and reused; each call only refreshes its data.
        if (shareDialog == null){
            shareDialog = new ShareDialog(this);
        }
        // Passes the share title and body from string resources, a fixed share page address, and
        // null as the last argument.
        shareDialog.initShareDate(getResources().getString(R.string.share_title).toString(), getResources().getString(R.string.content).toString(), "http://app.health-portal.example/hcn-web/appShare.html", null);
    }


    /**
     * 弹出框宽度
     *
     * @return
     */
    public int getDialogWidth() {
        // Integer arithmetic multiplies before dividing, so a 1080 px wide screen gives 1080 * 75
        // / 100 = 810 px.
        return AppApplication.getWidthPixels() * 75 / 100;
    }


    public void showErrorView() {
        // Shows a fixed "load failed, tap to retry" message; the String overload lets callers
        // supply their own text.
        if (mEmptyLayout != null)
            mEmptyLayout.showError("加载失败，点击重试");
    }

    public void showErrorView(String msg) {
        if (mEmptyLayout != null)
            mEmptyLayout.showError(msg);
    }

    public void showEmptyView() {
        if (mEmptyLayout != null)
            mEmptyLayout.showEmpty();
    }

    public void showLoadingView() {
        if (mEmptyLayout != null)
            mEmptyLayout.showLoading();
    }

    public void hideView() {
        // Calls showNoror as named; it is the counterpart that leaves the loading, empty and error
        // states.
        if (mEmptyLayout != null)
            mEmptyLayout.showNoror();
    }


    /**
     * 显示退出提示框，确认后跳转登录页
     */
    public void logout(String TitleMessage) {
        if (baseLayoutInflater == null) {
            baseLayoutInflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }
        // setCancelable(false) stops Back from closing this dialog, so the delect button is its
        // only exit.
        loginBuilder = new Dialog(baseContext, R.style.alertDialogTheme);
        loginBuilder.setCancelable(false);
        // The dialog is shown first and its content view is set afterwards, at 85% of the screen
        // width (for example 918 px on a 1080 px screen).
        loginBuilder.show();
        loginDialog = baseLayoutInflater.inflate(R.layout.dialog_logout_push_alert, null);
        LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(AppApplication.getWidthPixels() * 85 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
        loginBuilder.setContentView(loginDialog, dialogParams);


        ((TextView)loginDialog.findViewById(R.id.message)).setText(TitleMessage);

        // Dismisses the dialog, broadcasts the default close action so that every activity
        // registered for it finishes (this one included), and then opens LoginActivity.
        loginDialog.findViewById(R.id.delect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginBuilder.dismiss();
                Intent unregister = new Intent("com.dallavan.mhealthp.close.action");
                sendBroadcast(unregister);

                Intent intent = new Intent(baseContext, LoginActivity.class);
                startActivity(intent);
            }
        });

    }


    /**
     * This and the following convenience overloads all funnel into the twelve-argument showDialog,
     * passing baseContext when no context is given and cancel_outside false.
     */
    public void showDialog(String title, String content, String confirm,
                           String cancel, View.OnClickListener confirmListener,
                           View.OnClickListener cancelListener) {
        showDialog(baseContext, title, content, confirm, cancel, confirmListener,
                cancelListener, false);
    }

    public void showDialog(Context context, String title, String content, String confirm,
                           String cancel, View.OnClickListener confirmListener,
                           View.OnClickListener cancelListener) {
        showDialog(context, title, content, confirm, cancel, confirmListener,
                cancelListener, false);
    }

    public void showDialog(String title, String titleColor, String content, String contentColor, String confirm, String confirmColor, String cancel, String cancelColor,
                           View.OnClickListener confirmListener,
                           View.OnClickListener cancelListener) {
        showDialog(baseContext, title, titleColor, content, contentColor, confirm, confirmColor, cancel, cancelColor, confirmListener,
                cancelListener, false);
    }

    /**
     * Main alert implementation. Empty colour strings leave the layout's colours in place, and an
     * empty label leaves that button's text as the layout sets it.
     */
    public void showDialog(Context context, final String title, final String titleColor, final String content, final String contentColor, final String confirm, final String confirmColor,
                           final String cancel, final String cancelColor, final View.OnClickListener confirmListener,
                           final View.OnClickListener cancelListener, boolean cancel_outside) {
        // Only one alert exists at a time: a request made while another is showing is dropped
        // silently, not queued.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        dialog = new Dialog(context, R.style.alertDialogTheme);
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_alert_dialog, null);
        LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(
                AppApplication.getWidthPixels()
                        * 85 / 100,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(cancel_outside);
        dialog.setContentView(view, dialogParams);

        // The names are crossed: cannal holds the tv_confirm view and confirm_ holds tv_cancel.
        // Confirm labels and listeners go to cannal, cancel ones to confirm_.
        TextView cannal = (TextView) view.findViewById(R.id.tv_confirm);//tv_confirm  确定
        TextView confirm_ = (TextView) view.findViewById(R.id.tv_cancel);  // tv_cancel  取消
        // Only when both labels are given does the divider appear and each button get its
        // side-specific pressed background.
        if (!StringUtil.isEmpty(confirm) && !StringUtil.isEmpty(cancel)) {
            view.findViewById(R.id.tv_divider).setVisibility(View.VISIBLE);   //分割线
            cannal.setBackgroundResource(R.drawable.dialog_right_item_selector);
            confirm_.setBackgroundResource(R.drawable.dialog_left_item_selector);
        }
        if (!StringUtil.isEmpty(confirm)) {
            cannal.setText(confirm);
            // Color.parseColor throws IllegalArgumentException for anything other than a
            // "#RRGGBB"/"#AARRGGBB" string or a supported colour name, so colour arguments must
            // use those forms.
            if (!StringUtil.isEmpty(confirmColor))
                cannal.setTextColor(Color.parseColor(confirmColor));
        }
        // Confirm always dismisses after running its listener, so a confirmListener cannot keep
        // the dialog open.
        cannal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null)
                    confirmListener.onClick(v);
                dialog.dismiss();
            }
        });
        // The cancel button is made visible only when a cancel label is given.
        if (!StringUtil.isEmpty(cancel)) {
            confirm_.setVisibility(View.VISIBLE);
            confirm_.setText(cancel);
            if (!StringUtil.isEmpty(cancelColor))
                confirm_.setTextColor(Color.parseColor(cancelColor));
        }
        // Cancel dismisses on its own only when cancelListener is null; a supplied cancelListener
        // must dismiss the dialog itself, as the listeners in isCompleteInfo do.
        confirm_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null)
                    cancelListener.onClick(v);
                else
                    dialog.dismiss();
            }
        });
        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        // The title view is made visible and filled only for a non-empty title.
        if (!StringUtil.isEmpty(title)) {
            TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
            if (!StringUtil.isEmpty(titleColor))
                tv_title.setTextColor(Color.parseColor(titleColor));
        }
        if (!StringUtil.isEmpty(content)) {
            tv_content.setText(content);
            if (!StringUtil.isEmpty(contentColor))
                tv_content.setTextColor(Color.parseColor(contentColor));
        }
        dialog.show();
    }


    public void showDialog(Context context, String title, String content, String confirm,
                           String cancel, View.OnClickListener confirmListener,
                           View.OnClickListener cancelListener, boolean cancel_outside) {
        // Passes empty colour strings, so this path never calls Color.parseColor.
        showDialog(context, title, "", content, "", confirm, "", cancel, "", confirmListener, cancelListener, cancel_outside);
    }


    /**
     * @param title
     * @param content
     * @param confirm
     * @param cancel
     * @param confirmListener
     * @param cancelListener
     */
    public void showDialogConsulation(String title, String content, String confirm,
                                      String cancel, View.OnClickListener confirmListener,
                                      View.OnClickListener cancelListener) {
        // Same flow as showDialog but uses the consultation-status layout and takes no colour
        // arguments.
        showDialogConsulation(baseContext, title, content, confirm, cancel, confirmListener,
                cancelListener, false);
    }

    /**
     * 用于会诊等状态显示
     *
     * @param context
     * @param title
     * @param content
     * @param confirm
     * @param cancel
     * @param confirmListener
     * @param cancelListener
     * @param cancel_outside
     */
    public void showDialogConsulation(Context context, String title, String content, String confirm,
                                      String cancel, final View.OnClickListener confirmListener,
                                      final View.OnClickListener cancelListener, boolean cancel_outside) {
        // Shares the dialog field and its one-at-a-time guard with the showDialog family, so an
        // alert from either family blocks the other.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        dialog = new Dialog(context, R.style.alertDialogTheme);
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_alert_dialog_consulation, null);
        LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(
                AppApplication.getWidthPixels()
                        * 85 / 100,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(cancel_outside);
        dialog.setContentView(view, dialogParams);
        TextView cannal = (TextView) view.findViewById(R.id.tv_confirm);
        TextView confirm_ = (TextView) view.findViewById(R.id.tv_cancel);
        if (!StringUtil.isEmpty(confirm) && !StringUtil.isEmpty(cancel)) {
            view.findViewById(R.id.tv_divider).setVisibility(View.VISIBLE);   //分割线
            cannal.setBackgroundResource(R.drawable.dialog_right_item_selector);
            confirm_.setBackgroundResource(R.drawable.dialog_left_item_selector);
        }
        if (!StringUtil.isEmpty(confirm))
            cannal.setText(confirm);
        // As in showDialog, confirm always dismisses after its listener runs.
        cannal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null)
                    confirmListener.onClick(v);
                dialog.dismiss();
            }
        });

        if (!StringUtil.isEmpty(cancel)) {
            confirm_.setVisibility(View.VISIBLE);
            confirm_.setText(cancel);
        }
        confirm_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null)
                    cancelListener.onClick(v);
                else
                    dialog.dismiss();
            }
        });
        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        if (!StringUtil.isEmpty(title)) {
            TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }
        if (!StringUtil.isEmpty(content))
            tv_content.setText(content);
        dialog.show();
    }


    /**
     * @param context
     * @param title
     * @param content
     * @param confirm
     * @param cancel
     * @param confirmListener
     * @param cancelListener
     * @param cancel_outside
     * @param contentcolor
     * @param confirmcolor
     */
    public void showDialog(Context context, String title, String content, String confirm,
                           String cancel, final View.OnClickListener confirmListener,
                           final View.OnClickListener cancelListener, boolean cancel_outside, int contentcolor, int confirmcolor) {
        // Variant with int colours. Unlike the main showDialog, a confirmListener here replaces
        // the automatic dismissal instead of running before it.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        dialog = new Dialog(context, R.style.alertDialogTheme);
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_alert_dialog, null);
        LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(
                AppApplication.getWidthPixels()
                        * 85 / 100,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(cancel_outside);
        dialog.setContentView(view, dialogParams);


        TextView cannal = (TextView) view.findViewById(R.id.tv_confirm);
        TextView confirm_ = (TextView) view.findViewById(R.id.tv_cancel);
        if (!StringUtil.isEmpty(confirm) && !StringUtil.isEmpty(cancel)) {
            view.findViewById(R.id.tv_divider).setVisibility(View.VISIBLE);   //分割线
            cannal.setBackgroundResource(R.drawable.dialog_right_item_selector);
            confirm_.setBackgroundResource(R.drawable.dialog_left_item_selector);
        }
        if (!StringUtil.isEmpty(confirm))
            cannal.setText(confirm);
        // Dismisses only when no confirmListener is given, so a supplied listener must close the
        // dialog itself.
        cannal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null)
                    confirmListener.onClick(v);
                else
                    dialog.dismiss();
            }
        });

        if (!StringUtil.isEmpty(cancel)) {
            confirm_.setVisibility(View.VISIBLE);
            confirm_.setText(cancel);
        }
        confirm_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null)
                    cancelListener.onClick(v);
                else
                    dialog.dismiss();
            }
        });
        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        // Both colours are applied unconditionally as ARGB ints, so passing 0 makes the text fully
        // transparent rather than keeping the layout colour.
        tv_content.setTextColor(contentcolor);
        cannal.setTextColor(confirmcolor);
        if (!StringUtil.isEmpty(title)) {
            TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }
        if (!StringUtil.isEmpty(content))
            tv_content.setText(content);
        dialog.show();
    }


    /**
     * 显示列表选择dialog
     *
     * @param title    显示标题
     * @param contents 显示内容集合
     * @param listener
     */
    public void showListDialog(String title, List<String> contents,
                               final View.OnClickListener listener) {

        // A local dialog, separate from the dialog field, so the list sheet neither trips nor is
        // blocked by the alert guard. onDestroy does not dismiss it.
        final Dialog dialog = new Dialog(baseContext,
                R.style.dialog_fullscreen);
        dialog.show();
        View view = LayoutInflater.from(baseContext).inflate(
                R.layout.layout_alert_list_dialog, null);
        LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(
                AppApplication.getWidthPixels(),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(view, dialogParams);
        if (!StringUtil.isEmpty(title))
            ((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
        LinearLayout mList = (LinearLayout) view
                .findViewById(R.id.dialogLayout);
        mList.removeAllViews();
        // contents must not be null. An empty list yields a sheet with only the title and the
        // cancel button.
        int length = contents.size();
        TextView tv_dialog;
        for (int i = 0; i < length; i++) {
            LinearLayout.LayoutParams listparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each option is a TextView built in code: 18sp, single line, centred, blue, with
            // padding10 on all sides.
            listparams.rightMargin = 1;
            tv_dialog = new TextView(baseContext);
            tv_dialog.setLayoutParams(listparams);
            tv_dialog.setTextSize(18);
            tv_dialog.setText(contents.get(i));
            // The tag is the option's index, so the listener reads the choice with v.getTag(); the
            // second option carries tag 1.
            tv_dialog.setTag(i);
            int padding = baseContext.getResources().getDimensionPixelSize(
                    R.dimen.padding10);
            tv_dialog.setPadding(padding, padding, padding, padding);
            tv_dialog.setSingleLine(true);
            tv_dialog.setGravity(Gravity.CENTER);
            tv_dialog.setTextColor(baseContext.getResources().getColor(
                    R.color.blue));
            // The last option gets a different background. Every other option is followed by a 1
            // px divider, so n options produce 2n-1 children; for 3 options that is 5.
            if (i != length - 1)
                tv_dialog.setBackgroundResource(R.drawable.dialog_select);
            else
                tv_dialog.setBackgroundResource(R.drawable.dialog_item_selector);
            tv_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before calling the listener, so the listener sees the sheet
                    // already closed and receives the option's TextView.
                    dialog.dismiss();
                    if (listener != null)
                        listener.onClick(v);
                }
            });
            mList.addView(tv_dialog);
            if (i != length - 1) {
                LinearLayout.LayoutParams padding_params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);
                TextView textView = new TextView(baseContext);
                textView.setLayoutParams(padding_params);
                textView.setBackgroundResource(R.color.divider2bg);
                mList.addView(textView);
            }
        }
        // Full-width parameters plus bottom gravity make the list appear as a bottom sheet that a
        // tap outside closes.
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public View addClickEffect(View v) {
        // Replaces any touch listener already set on v. Returning false leaves the event
        // unconsumed, so normal click handling still runs after the fade starts.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A press fades the view from alpha 1.0 to 0.3, and a release or cancel
                        // fades it back; each fade lasts 150 ms via startAnim.
                        startAnim(v, 1.0f, 0.3f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        startAnim(v, 0.3f, 1.0f);
                        break;
                }
                return false;
            }
        });
        return v;
    }


    private void startAnim(View v, float start, float end) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(v, "alpha", start, end);
        anim.setDuration(150);
        anim.start();
    }

    /**
     * 隐藏软件盘
     */
    public void hidekybroad() {
        // The keyboard is hidden only when the input method is active and some view holds focus,
        // because the window token comes from that view.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (imm.isActive() && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A dialog appears only when AppApplication.userInfoVo is set. Every live BaseActivity
            // has this receiver, so each one reacts to the same broadcast.
            if (intent.getAction().equals("com.dallavan.hcn.pub.token_invalid")
                    && AppApplication.userInfoVo != null) {
                showTokenInvalidDialog();
            }
        }
    };

    /**
     * 登录失效 弹出提示
     */
    public void showTokenInvalidDialog() {
        // The empty cancel label leaves a single confirm button. Confirm broadcasts the logout
        // action, opens LoginActivity and finishes this screen, and the main showDialog then
        // dismisses the dialog after the listener.
        showDialog("提示", "登录已失效,请重新登录", "确定", "",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 发送注销广播
                        Intent toLogout = new Intent();
                        toLogout.setAction("com.dallavan.hcn.pub.logout.action");
                        sendBroadcast(toLogout);

                        Intent intent = new Intent(baseContext, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, null);
    }

    /**
     * 展示等待加载的Dialog
     */
    public void showLoadingDialog() {
        // Reuses the existing progress dialog when there is one. Nothing is shown once the
        // fragment manager reports destroyed, which keeps a dialog off a torn-down activity.
        if ((customProgressDialog != null) && !getSupportFragmentManager().isDestroyed()) {
            customProgressDialog.show();
        } else if (!getSupportFragmentManager().isDestroyed()) {
            customProgressDialog = new CustomProgressDialog(BaseActivity.this,
                    R.style.loading_dialog, "加载中...", R.anim.loading_frame);
            customProgressDialog.show();
        }
    }

    /**
     * 关闭等待加载的Dialog
     */
    public void closeLoadingDialog() {
        // cancel() is skipped when the dialog was never created or the fragment manager is already
        // destroyed.
        if (customProgressDialog != null  && !getSupportFragmentManager().isDestroyed()) {
            customProgressDialog.cancel();
        }
    }


    /**
     * 初始化百度定位设置
     */
    public void initLocation() {
        // Options are built only on the first call; the scan span of 1000 requests a location
        // update about once per second.
        if (option == null) {
            option = new LocationClientOption();
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            option.setAddrType("all");
            option.setProdName("通过GPS定位我当前的位置");
            option.disableCache(true);
            option.setScanSpan(1000);
        }
        // Each call makes a new client and overwrites mLocClient. The client is configured but not
        // started here, so the caller must register a listener and start it.
        mLocClient = new LocationClient(baseContext);
        mLocClient.setLocOption(option);
    }


    public IsVisitor isVisitor;

    /**
     * 显示缺少权限提示框
     *
     * @param content
     */
    public void showPermissionRequest(String content) {
        // Each key joins a view id, a colon and that view's name (for example tv_cancel's id
        // followed by ":tv_cancel"), and each value is the text for that view.
        Map<String, String> viewMap = new HashMap<String, String>();
        viewMap.put(R.id.tv_cancel + ":" + "tv_cancel", "取消");
        viewMap.put(R.id.tv_confirm + ":" + "tv_confirm", "配置权限");
        viewMap.put(R.id.tv_title + ":" + "tv_title", "温馨提示");
        // content names the permission: passing "相机" produces a message saying the app (by its
        // label from getAppName) needs the 相机 permission and where in settings to grant it.
        viewMap.put(R.id.tv_content + ":" + "tv_content", "\"" + getAppName() + "\"需要使用" + content + "权限，您是否同意？您可在\"设置>\"应用>\"权限\"中配置权限。");

        // Uses the shared IsVisitor instance; its clicks are routed to isVisitorOnclick.
        isVisitor = IsVisitor.getIsVisitroInstance();
        isVisitor.initDialog(baseContext, R.layout.layout_goto_login_dialog, viewMap, isVisitorOnclick);
        isVisitor.showDialog();
    }


    public OnClickListener isVisitorOnclick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The clicked view's tag must be an Integer view id. Confirm closes the dialog and
            // opens this app's details page in system settings so the user can grant the
            // permission; cancel only closes the dialog.
            int tag = (Integer) v.getTag();
            switch (tag) {
                case R.id.tv_confirm:
                    isVisitor.dimissDialog();
                    Uri packageURI = Uri.parse("package:" + baseContext.getPackageName());
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    startActivity(intent);

                    break;
                case R.id.tv_cancel:
                    isVisitor.dimissDialog();
                    break;
                default:
                    break;
            }
        }
    };


    public String getAppName() {
        PackageManager pm = null;
        ApplicationInfo applicationInfo = null;
        try {
            pm = getApplicationContext().getPackageManager();
            // Looks up this package's ApplicationInfo and returns its user-visible label.
            applicationInfo = pm.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) pm.getApplicationLabel(applicationInfo);
    }


    private ImageLoader asynLoaderImage;

    public void loadImage(String avatar, ImageView imageView,
                          boolean isReader, int defParam, View layout) {
        // A defParam of 0 means no placeholder was chosen, so add_picture is used. isReader and
        // layout do not affect the result.
        int defImageParam = R.drawable.add_picture;
        if (defParam != 0)
            defImageParam = defParam;
        // Tags the ImageView with its URL before the asynchronous load starts; the loader is
        // fetched once and cached in asynLoaderImage.
        imageView.setTag(avatar);
        if (asynLoaderImage == null)
            asynLoaderImage = ImageLoader.getInstance(this);
        asynLoaderImage.loadImage(avatar, imageView, defImageParam,
                getScreenWidth(this), getScreenHeight(this));
    }

    @Override
    public int getScreenWidth(Context context) {
        return ImageUtils.getScreenWidth(context);
    }

    @Override
    public int getScreenHeight(Context context) {
        return ImageUtils.getScreenHeight(context);
    }


    //  获得标签头部对象，并设置
    public void findActionBar() {
        // Needs a BsoftActionBar with id actionbar in the current layout. Subclasses can override
        // getActionBarBg to change its colour resource.
        actionBar = (BsoftActionBar) findViewById(R.id.actionbar);
        actionBar.setBackGround(getResources().getColor(getActionBarBg()));
    }

    public int getActionBarBg() {
        return R.color.actionbar_bg;
    }

    private SparseArray<View> mViewCache = new SparseArray<View>();

    /**
     * Views found by id are cached for the activity's lifetime. Misses are not cached, so a
     * missing id is searched again on every call. Entries are never removed, so calling
     * setContentView again leaves the old views in the cache. The unchecked cast means a wrong T
     * throws ClassCastException at the call site.
     */
    public <T extends View> T getView(int id) {
        View view = mViewCache.get(id);
        if (view != null)
            return (T) view;

        view = findViewById(id);

        if (view != null) {
            mViewCache.put(id, view);
        }
        return (T) view;
    }

    protected void setTitle(String content, boolean isBack) {
        //  获得标签头部对象，并设置
        findActionBar();
        // The back action is attached only when isBack is true, and it simply finishes the
        // activity.
        actionBar.setTitle(content);
        //  设置头部回退的监听
        if (isBack)
            actionBar.setBackAction(new BsoftActionBar.Action() {
                @Override
                public void performAction(View view) {
                    finish();
                }

                @Override
                public int getDrawable() {
                    return R.drawable.btn_back;
                }
            });
    }
    private View mTouchLoginView;

    /**
     * 判断用户是否已登录，未登录时会打开登录界面
     *
     * @return 返回true 表示已登录。返回false表示未登录，已触发登录界面
     */
    public boolean isLogin(View view) {
        // The single-argument form also asks for the profile screen to open automatically if
        // information is missing after login.
        return isLogin(view, true);
    }

    public boolean mAutoOpenUserInfo;
    public boolean isLogin(View view, boolean autoOpenUserInfo) {
        // When not logged in, the tapped view and the flag are stored and login opens with request
        // code 100. false is returned at once, and onActivityResult replays the tap after login.
        boolean isLogin = AppApplication.loginUserVo != null ? true : false;
        if (!isLogin) {
            mTouchLoginView = view;
            mAutoOpenUserInfo = autoOpenUserInfo;
            IntentHelper.openClassForResult(mContext, LoginActivity.class, 100);
        }
        return isLogin;
    }


    /**
     * 判断用户是否完善信息，如果没有完善 则提示完善个人资料
     *
     * @return
     */
    public boolean isCompleteInfo() {
        // When mAutoOpenUserInfo was set by isLogin, MyInfoActivity opens directly for a result
        // once and the flag is cleared. Otherwise a dialog appears whose confirm label is "取消" and
        // whose cancel label is "完善信息"; that second listener opens MyInfoActivity, and both
        // listeners dismiss the dialog themselves.
        boolean hasCompleteInfo = AppApplication.hasCompleteInfo();
        if (!hasCompleteInfo) {
            if (mAutoOpenUserInfo) {
                startActivityForResult(new Intent(baseContext, MyInfoActivity.class), 100);
                mAutoOpenUserInfo = false;
            } else
                showDialog("提示", "请先完善证件信息", "取消", "完善信息", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                }, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(baseContext, MyInfoActivity.class);
                        startActivity(intent);
                    }
                });
        }
        return hasCompleteInfo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, not requestCode. After login, the user snapshot is
        // refreshed, the handleUserData hook runs, and the stored tap is replayed, using
        // performClickAfterAnimation on either material detector type and performClick otherwise.
        if (resultCode == LoginActivity.RESULT_LOGIN) {
            loginUserVo = AppApplication.loginUserVo;
            handleUserData();
            LogCat.i("游客登录成功，触发" + mTouchLoginView + "点击事件");

            if (mTouchLoginView != null) {
                if (mTouchLoginView instanceof com.dalroro.basics.widget.material.MaterialBackgroundDetector.Callback) {
                    ((com.dalroro.basics.widget.material.MaterialBackgroundDetector.Callback) mTouchLoginView).performClickAfterAnimation();
                } else if (mTouchLoginView instanceof com.ralvomex.xlibs.widget.md.MaterialBackgroundDetector.Callback) {
                    ((com.ralvomex.xlibs.widget.md.MaterialBackgroundDetector.Callback) mTouchLoginView).performClickAfterAnimation();
                } else {
                    mTouchLoginView.performClick();
                }
                // The stored view is cleared one second later only when the profile is already
                // complete. Otherwise it stays so the same tap can be replayed again after
                // MyInfoActivity returns RESULT_INFO_OK.
                if (AppApplication.hasCompleteInfo())
                    mTouchLoginView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mTouchLoginView = null;
                        }
                    }, 1l * 1000);
            }
        } else if (resultCode == MyInfoActivity.RESULT_INFO_OK) {
            // After the profile is completed, the remembered tap is replayed the same way and the
            // view is always cleared one second later.
            LogCat.i("游客完善信息，触发" + mTouchLoginView + "点击事件");
            if (mTouchLoginView != null) {
                if (mTouchLoginView instanceof com.dalroro.basics.widget.material.MaterialBackgroundDetector.Callback) {
                    ((com.dalroro.basics.widget.material.MaterialBackgroundDetector.Callback) mTouchLoginView).performClickAfterAnimation();
                } else if (mTouchLoginView instanceof com.ralvomex.xlibs.widget.md.MaterialBackgroundDetector.Callback) {
                    ((com.ralvomex.xlibs.widget.md.MaterialBackgroundDetector.Callback) mTouchLoginView).performClickAfterAnimation();
                } else {
                    mTouchLoginView.performClick();
                }
                mTouchLoginView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTouchLoginView = null;
                    }
                }, 1l * 1000);
            }
        }
    }

    /**
     * 登录成功后调用，子类可重写
     */
    public void handleUserData() {

    }

    private PopupWindow mTypePop;
    private ArrayList<FamilyVo> mFamilyVos;
    private String actionTitle;
    private String url;
    // 标记当前家庭成员
    private FamilyVo mNowFamilyVo;

    /**
     * The layout must contain change_patient, webview, title, iv_back and
     * ll_actionbar_changgepatient. tile is kept in actionTitle, which later selects the URL
     * template.
     */
    public void findChangePatient(String tile) {
        mNowFamilyVo = AppApplication.selectFamilyVo;
        change_patient = (TextView) findViewById(R.id.change_patient);
        webview = (WebView) findViewById(R.id.webview);
        title = (TextView) findViewById(R.id.title);
        actionTitle = tile;
        ll_actionbar = (RelativeLayout) findViewById(R.id.ll_actionbar_changgepatient);

        // 标签头部显示
        if (mNowFamilyVo != null) {
            // The title reads as tile, a hyphen and the member's personName. With no member
            // selected it is tile followed only by a hyphen.
            title.setText(tile + "-" + mNowFamilyVo.personName
            );

        } else
            title.setText(tile + "-");
        findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });



        change_patient.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching members requires a complete profile. Choosing "完善信息" finishes this
                // screen before opening MyInfoActivity.
                if (!AppApplication.hasCompleteInfo()) {
                    showDialog("提示", "请先完善证件信息", "取消", "完善信息", new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    }, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            finish();

                            Intent intent = new Intent(baseContext, MyInfoActivity.class);
                            startActivity(intent);
                        }
                    });
                    return;
                }

                // The first tap loads the member list in the background and shows the popup when
                // it arrives; later taps reuse the cached mFamilyVos.
                if (StringUtils.isEmpty(mFamilyVos)) {
                    showLoadingDialog();
                    // executeParallel runs the fetch on the thread pool instead of queuing it
                    // behind serial AsyncTasks. The argument true tells onPostExecute to open the
                    // popup.
                    AsyncTaskCompat.executeParallel(new GetFamilyInfoTask(), true);
                } else {
                    showPop();
                }


            }
        });
    }

    private void showPop() {
        // The popup and its adapter are built only once, so the member list bound here is not
        // refreshed on later calls; later calls just show it again.
        if (mTypePop == null) {
            View view = LayoutInflater.from(baseContext).inflate(R.layout.act_half_family_pop, null);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            mTypePop = new PopupWindow(view, -1, -2);
            // A transparent background drawable together with outside-touchable lets a tap outside
            // the popup dismiss it.
            mTypePop.setBackgroundDrawable(ContextCompat.getDrawable(baseContext, android.R.color.transparent));
            mTypePop.setOutsideTouchable(true);
            mTypePop.setFocusable(true);
            mTypePop.setAnimationStyle(R.style.popCenterAnim);
            RecyclerView family_list = (RecyclerView) view.findViewById(R.id.family_list);
            // Four-column grid with 10dp spacing; every cell gets the fade-on-press effect and
            // routes its click to the item listener set below.
            family_list.setLayoutManager(new GridLayoutManager(baseContext, 4));
            family_list.addItemDecoration(new RecyclerSpaceDivider(ViewUtil.dip2px(baseContext, 10), 4));
            family_list.setAdapter(mBaseAdapter = new BaseAdapter<FamilyVo>(baseContext) {
                @Override
                public int getLayoutId() {
                    return R.layout.act_smart_choose_resident_adapter;
                }

                @Override
                public void bindView(View v, int position, FamilyVo item) {
                    setText(v, R.id.smart_name, item.personName);
                    ((NetImageView) ViewHolder.get(v, R.id.smart_img)).loadWithCircle("http://app.health-portal.example/hcn-web/upload/" + item.avatar, R.drawable.consultation_head);
                    ViewHolder.get(v, R.id.smart_bg).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
                    ViewHolder.get(v, R.id.smart_flag).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
                    setOnClick(addClickEffect(v), item, position);
                }
            });
            mBaseAdapter.setItemClick(new OnListItemPartClickListener() {
                @Override
                public void onListItemPartClick(View v, Object data, int position) {
                    // Clears the old selection: finds the first item equal to mNowFamilyVo, unsets
                    // its flag and refreshes only that cell.
                    for (int i = 0; i < mBaseAdapter.getList().size(); i++) {
                        FamilyVo choose_item_old = mBaseAdapter.getList().get(i);
                        if (choose_item_old.equals(mNowFamilyVo)) {
                            choose_item_old.isSelected = false;
                            mBaseAdapter.notifyItemChanged(i, choose_item_old);
                            break;
                        }
                    }
                    FamilyVo choose_item = (FamilyVo) data;
                    // The choice is stored in AppApplication.selectFamilyVo as well, so later
                    // screens and later findChangePatient calls start from it.
                    AppApplication.selectFamilyVo = choose_item;
                    mNowFamilyVo = choose_item;
                    choose_item.isSelected = true;
                    mBaseAdapter.notifyItemChanged(position, choose_item);
                    // actionTitle must exactly match one of these titles; for any other title, url
                    // keeps whatever value it already had.
                    if ("报告查询".equals(actionTitle)) {
                        url = Constants.REPORD_SEE_URL + mNowFamilyVo.certificate.certificateNo + "&healthcardNo=" + mNowFamilyVo.virtualCardNum;

                    } else if ("服务券".equals(actionTitle)) {
                        // The name is URL-encoded twice, so a space becomes "+" after the first
                        // pass and "%2B" after the second.
                        url = Constants.SERVICE_TICKET_URL + "NAME=" + URLEncoder.encode(URLEncoder.encode(mNowFamilyVo.personName)) + "&ID_NUMBER=" + mNowFamilyVo.certificate.certificateNo;

                    } else if ("孕产服务".equals(actionTitle)) {
                        url = Constants.URL_BABY + "?id=" + mNowFamilyVo.certificate.certificateNo;

                    } else if ("健康信息".equals(actionTitle)) {

                        // The certificate number goes through AESCipher.encryptWandaShuju before
                        // being appended.
                        url = Constants.HEALTH_REPORD_URL + AESCipher.encryptWandaShuju(mNowFamilyVo.certificate.certificateNo);

                    } else if ("延续护理".equals(actionTitle)) {
                        // Combines the logged-in user's phone from userInfoVo with the member's
                        // name, ID number and phone, appended without encoding.
                        url = Constants.LATER_SERVICE_URL + "user_phone=" + AppApplication.userInfoVo.phoneNo + "&patient_name=" + mNowFamilyVo.personName + "&patient_IDcard=" + mNowFamilyVo.certificate.certificateNo + "&patient_phone=" + mNowFamilyVo.phoneNo;
                    }
                    // Loads the new URL and then calls reload() on the web view.
                    webview.loadUrl(url);
                    webview.reload();
                    title.setText(actionTitle + "-" + mNowFamilyVo.personName);
                    mTypePop.dismiss();

                }
            });


            // Marks the member equal to the current selection so the grid opens with it
            // highlighted.
            for (FamilyVo familyVo : mFamilyVos) {
                if (mNowFamilyVo != null && mNowFamilyVo.equals(familyVo)) {
                    familyVo.isSelected = true;

                }
            }
            mBaseAdapter.clear();
            mBaseAdapter.addItems(mFamilyVos);

            // The arrow icon points down when the popup closes; showPop sets it to point up just
            // before showing.
            mTypePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    change_patient.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrowdown_white, 0);
                }
            });
        }

        change_patient.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrowup_white, 0);
        // The popup opens below the action-bar row ll_actionbar.
        mTypePop.showAsDropDown(ll_actionbar);
    }

    /**
     * Fetches the family-member list off the main thread. The Boolean parameter decides whether
     * the popup opens once the result arrives.
     */
    private class GetFamilyInfoTask extends AsyncTask<Boolean, Void, ResultModel<ArrayList<FamilyVo>>> {
        boolean showPop;

        @Override
        protected ResultModel<ArrayList<FamilyVo>> doInBackground(Boolean... params) {
            showPop = params[0];
            List<Object> datas = new ArrayList<>();
            // The request carries a single argument, true.
            datas.add(true);
            return HttpApi.parserArray(FamilyVo.class, "*.jsonRequest", "hcn.person", "getFamilyMemberList", datas);
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<FamilyVo>> result) {
            // Closes the loading dialog opened by the change_patient click before handling the
            // result.
            closeLoadingDialog();
            // result is used without a null check, and its list is cached even when empty, so an
            // empty result shows a "failed to get family members" toast.
            mFamilyVos = result.list;
            if (showPop)
                if (com.ralvomex.xlibs.utils.StringUtils.isEmpty(mFamilyVos)) {
                    showToast("家庭成员获取失败");
                } else {
                    showPop();
                }
        }
    }

    private BaseAdapter<FamilyVo> mBaseAdapter;

    /**
     * @param requestName  事件名
     * @param requestURL   事件发生时的URL
     * @param username     用户名
     * @param idcard       身份证号码
     */
    public void countClickNum(String requestName, String requestURL, String username, String idcard) {
        // Fire-and-forget: execute() uses the default serial executor and the result is ignored.
        // The four arguments must keep this order, because the task reads them by index 0 to 3.
        new UploadClickNumTask().execute(requestName, requestURL, username, idcard);
    }


    private class UploadClickNumTask extends AsyncTask<String, Void, ResultModel<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<String> doInBackground(String... strings) {
            final List<Object> paramList = new ArrayList<>();
            // The four values go into one map, which is sent as the only element of the parameter
            // list.
            HashMap<String, Object> params = new HashMap<>();
            params.put("requestName", strings[0]);
            params.put("requestURL", strings[1]);
            params.put("username", strings[2]);
            params.put("idcard", strings[3]);
            paramList.add(params);
            return HttpApi.parserData(String.class, "*.jsonRequest",
                    "pcn.auditService", "visitLog", paramList);
        }

        @Override
        protected void onPostExecute(ResultModel<String> result) {
            super.onPostExecute(result);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(Event e) {

    }

}
