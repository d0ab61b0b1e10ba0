/*
 * Drives the AI pre-consultation screens under Robolectric: the agreement screen, the web page
 * screen, and the requests the page makes of native code. Each page message is delivered by
 * calling send on the object the BridgeWebView registers, then idling the main looper so that
 * posted dialogs, replies and activity starts run. No screen is launched for real: each started
 * intent is taken with next and built into an activity by hand. Replies to the page show up in the
 * last URL the web view loaded, which carries them as escaped JSON with responseId and
 * responseData. An unchanged last URL therefore means no reply was sent.
 */
package com.sq580.lib.illnesscheck.ui.activity.illnesscheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.dallavan.hcn.pub.R;
import com.sq580.jsbridge.BridgeWebView;
import com.sq580.lib.illnesscheck.ui.activity.base.ImageBrowserActivity;
import com.sq580.lib.illnesscheck.ui.activity.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * AI pre-consultation, started as the 服务 tab starts it (IllnessCheckAgreementActivity.newInstance with
 * the confirm button): agree, then the bundled page's bridge messages, played by calling the Java object
 * the BridgeWebView registers, as the page's script would.
 */
@RunWith(RobolectricTestRunner.class)
public class IllnessCheckJobsTest {

    /**
     * Takes the next intent the activity started and fails the test if there is none; each call
     * consumes one intent, so the calls must follow the order in which the screens start things.
     */
    private static Intent next(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * Plays one page message: handler is the name the page calls (empty for the bridge start-up),
     * data is its payload, and callbackId is the id that a reply must carry.
     */
    private static void pageSends(BridgeWebView webView, String handler, String data, String callbackId) {
        // The object is fetched from the shadow under BridgeWebView.JS_OBJECT, the name the page's
        // script calls it by.
        BridgeWebView.PageBridge bridge = (BridgeWebView.PageBridge) shadowOf(webView)
                .getJavascriptInterface(BridgeWebView.JS_OBJECT);
        bridge.send(handler, data, callbackId);
        // Runs whatever the message posted to the main looper, such as a dialog or a reply, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void agreeThenPageDialogPreviewAndClose() throws Exception {
        FragmentActivity serviceTab = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // true asks for the confirm button; the SHOW_TERMS case below opens the same screen
        // without it.
        IllnessCheckAgreementActivity.newInstance(serviceTab, true);
        IllnessCheckAgreementActivity agreement = Robolectric
                .buildActivity(IllnessCheckAgreementActivity.class, next(serviceTab)).setup().get();
        View sure = agreement.findViewById(R.id.sure_tv);
        assertEquals(View.VISIBLE, sure.getVisibility());
        // Agreeing both finishes the agreement and starts the web page screen with the bundled
        // page's url.
        sure.performClick();
        assertTrue(agreement.isFinishing());

        Intent wvIntent = next(agreement);
        assertEquals("file:///android_asset/pages/mute/index.html", wvIntent.getStringExtra("WebViewUrl"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, wvIntent).setup().get();
        BridgeWebView webView = page.findViewById(R.id.bridgewebview);
        assertEquals("file:///android_asset/pages/mute/index.html", shadowOf(webView).getLastLoadedUrl());
        // the bundled page talks to the handler the screen registers
        try (java.util.Scanner page1 = new java.util.Scanner(page.getAssets().open("pages/mute/index.html"), "UTF-8")) {
            // The delimiter \A matches only the start of input, so next() returns the whole file;
            // the page must call the SQ580_NATIVE_CALL handler that the later messages use.
            assertTrue(page1.useDelimiter("\\A").next().contains("callHandler('SQ580_NATIVE_CALL'"));
        }

        // the page's bridge start-up (no handler name) is answered "init"
        pageSends(webView, "", "hello", "cb_0");
        // The start-up message under cb_0 is answered with init; the first argument prints the
        // loaded url if the check fails.
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl()
                .contains("\\\"responseId\\\":\\\"cb_0\\\",\\\"responseData\\\":\\\"init\\\""));

        // a confirm dialog: HTML content, the page gets "1" for the positive button
        pageSends(webView, "SQ580_NATIVE_CALL", "{\"action\":\"SHOW_CONFIRM\",\"args\":{\"title\":\"提交问诊\","
                + "\"text\":\"确认<b>提交</b>？\",\"buttons\":[\"再想想\",\"提交\"]}}", "cb_1");
        // The confirm is the latest dialog; its HTML text is rendered, so the b tags are gone from
        // the content, and with two buttons the single-button view stays hidden.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("提交问诊", ((TextView) dialog.findViewById(R.id.rl_custom_dialog_title)).getText().toString());
        assertEquals("确认提交？", ((TextView) dialog.findViewById(R.id.rl_custom_dialog_content)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.rl_custom_dialog_only_positive).getVisibility());
        // Pressing positive must close the dialog and reply 1 under cb_1.
        dialog.findViewById(R.id.rl_custom_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("\\\"responseId\\\":\\\"cb_1\\\",\\\"responseData\\\":\\\"1\\\""));

        // image preview opens on the current image
        pageSends(webView, "SQ580_NATIVE_CALL", "{\"action\":\"PREVIEW_IMAGE\",\"args\":{\"current\":\"http://img/b.png\","
                + "\"urls\":[\"http://img/a.png\",\"http://img/b.png\",\"http://img/c.png\"]}}", "cb_2");
        // The preview starts ImageBrowserActivity; current is the second of three urls, so the
        // browser opens at 2/3.
        Intent preview = next(page);
        assertEquals(ImageBrowserActivity.class.getName(), preview.getComponent().getClassName());
        ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, preview).setup().get();
        assertEquals("2/3", ((TextView) browser.findViewById(R.id.image_browser_index_tv)).getText().toString());

        // the terms again, without the confirm button; then the page closes itself
        pageSends(webView, "SQ580_NATIVE_CALL", "{\"action\":\"SHOW_TERMS\"}", "cb_3");
        // SHOW_TERMS opens the agreement again, this time with the confirm button hidden.
        IllnessCheckAgreementActivity terms = Robolectric
                .buildActivity(IllnessCheckAgreementActivity.class, next(page)).setup().get();
        assertEquals(View.GONE, terms.findViewById(R.id.sure_tv).getVisibility());
        // WEBVIEW_CLOSE finishes the page screen itself.
        pageSends(webView, "SQ580_NATIVE_CALL", "{\"action\":\"WEBVIEW_CLOSE\"}", "cb_4");
        assertTrue(page.isFinishing());
    }

    @Test
    public void alertHasOneButtonAndBadMessagesGetNoReply() {
        // Opens the page screen directly with only the url extra, skipping the agreement.
        Intent intent = new Intent().putExtra("WebViewUrl", "file:///android_asset/pages/mute/index.html");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        BridgeWebView webView = page.findViewById(R.id.bridgewebview);
        // The baseline: any reply to the page would change the last loaded url.
        String loaded = shadowOf(webView).getLastLoadedUrl();

        // Three bad messages: text that is not JSON, JSON with no action, and an unknown action;
        // none may get a reply or start a screen.
        pageSends(webView, "SQ580_NATIVE_CALL", "not json", "cb_1");
        pageSends(webView, "SQ580_NATIVE_CALL", "{\"args\":{}}", "cb_2");
        pageSends(webView, "SQ580_NATIVE_CALL", "{\"action\":\"UNKNOWN\"}", "cb_3");
        assertEquals(loaded, shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(page).getNextStartedActivity());

        // SHOW_ALERT with no buttons given shows a single button reading 确认.
        pageSends(webView, "SQ580_NATIVE_CALL", "{\"action\":\"SHOW_ALERT\",\"args\":{\"title\":\"提示\",\"text\":\"请先填写症状\"}}", "cb_4");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_custom_dialog_only_positive).getVisibility());
        assertEquals("确认", ((TextView) dialog.findViewById(R.id.rl_custom_dialog_only_positive)).getText().toString());
        // The press closes the dialog without a looper idle and sends the page no reply, so the
        // last url stays as it was.
        dialog.findViewById(R.id.rl_custom_dialog_only_positive).performClick();
        assertTrue(!dialog.isShowing());
        assertEquals(loaded, shadowOf(webView).getLastLoadedUrl());
    }
}
