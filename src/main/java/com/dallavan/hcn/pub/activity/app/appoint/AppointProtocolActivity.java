/*
 * Shows the appointment-booking notice page in a WebView and moves on to hospital-and-department
 * selection once the page's script reports agreement. onCreate first wires the action bar and the
 * WebView, with JavaScript enabled and a bridge object exposed to the page under the name
 * "android". initData then loads the page and installs a client that shows a loading dialog while
 * a page loads, and an error view with a reload hook if loading fails. The bridge's agree method
 * stores a "firstAppoint" preference, starts AppointByHosAndDeptActivity with
 * AppApplication.isArea as the "type" extra, and finishes this screen.
 */
package com.dallavan.hcn.pub.activity.app.appoint;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.tanklib.TPreferences;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.app.appoint.area.AppointByHosAndDeptActivity;
import com.dallavan.hcn.pub.activity.base.BaseActivity;

public class AppointProtocolActivity extends BaseActivity {
private WebView wv_protocol;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        // findView must run before initData, because initData calls methods on wv_protocol, which
        // findView assigns.
        findView();
        initData();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("预约挂号须知");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                back();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        wv_protocol = (WebView) findViewById(R.id.wv_protocol);
        // The script must be enabled and the bridge registered before loadUrl runs in initData, or
        // the page could not call android.agree().
        wv_protocol.getSettings().setJavaScriptEnabled(true);
        wv_protocol.addJavascriptInterface(new AndroidtoJs(),"android");
    }
    private void initData() {
        wv_protocol.loadUrl("https://app.hcn.example/hcn-web/appointprotocol.html");
        Log.i("hcn","https://app.hcn.example/hcn-web/appointprotocol.html");
        wv_protocol.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                AppointProtocolActivity.this.showLoadingDialog();
                // Network images are blocked from page start until onPageFinished unblocks them,
                // so the rest of the page is not held up by images; the loading dialog follows the
                // same start/finish pairing.
                wv_protocol.getSettings().setBlockNetworkImage(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                AppointProtocolActivity.this.closeLoadingDialog();
                wv_protocol.getSettings().setBlockNetworkImage(false);
            }

            // 请求服务器失败时调用此函数，在里面可以进行断网处理。
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
                // The retry callback hides the load view and reloads the same WebView, so a failed
                // load can be retried without leaving the screen.
                showEmptyView("加载错误", R.drawable.bad, false, new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        hideLoadView();
                        view.reload();
                        return false;
                    }
                });
            }

        });
    }

    private class AndroidtoJs{
        @JavascriptInterface
        public void agree(){
            // The "1" flag is written before the next screen opens, so it is already stored
            // however that screen turns out.
            TPreferences.getInstance().setStringData("firstAppoint","1");
            Intent intent=new Intent(mContext, AppointByHosAndDeptActivity.class);
            intent.putExtra("type", AppApplication.isArea);
            startActivity(intent);
            // Finishing here means pressing back in the next screen does not bring the notice up
            // again.
            finish();
        }
    }
}
