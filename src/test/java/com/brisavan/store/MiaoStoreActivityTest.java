package com.brisavan.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brisavan.basewebview.capture.CaptureActivity;
import com.brisavan.basewebview.view.MiaoCommonWebView;
import com.dallavan.hcn.pub.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The H5 store screen. Nothing in the tree starts it: it is started from an Intent with the extras it
 * reads ("url", "opensecret"). The page's part is played by calling the object it registers as "webview"
 * and the WebViewClient the screen sets, as the page and the WebView would.
 */
@RunWith(RobolectricTestRunner.class)
public class MiaoStoreActivityTest {

    private static final String PAGE = "https://shop.miaohealth.net/#/home";

    private static MiaoStoreActivity open() {
        Intent intent = new Intent().putExtra("url", PAGE).putExtra("opensecret", "s3cret");
        return Robolectric.buildActivity(MiaoStoreActivity.class, intent).setup().get();
    }

    private static WebView webView(MiaoStoreActivity store) {
        return ((MiaoCommonWebView) store.findViewById(R.id.wvStore)).contentWebView;
    }

    @Test
    public void paymentHandOffAndShare() throws Exception {
        MiaoStoreActivity store = open();
        WebView webView = webView(store);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        MiaoStoreActivity page = (MiaoStoreActivity) shadowOf(webView).getJavascriptInterface("webview");
        assertEquals("1001", page.getSDKVersion());
        // the page's sign JSON: sorted k=v pairs and the secret, MD5
        byte[] digest = java.security.MessageDigest.getInstance("MD5").digest("a=1&b=2s3cret".getBytes("UTF-8"));
        assertEquals(String.format("%032X", new java.math.BigInteger(1, digest)), page.getSignJson("{\"b\":2,\"a\":1}", 0));
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // Alipay: without the Alipay app the page goes on in the web view (the web cashier stays unpaid)
        String alipay = "alipays://platformapi/startApp?appId=20000067&url=https%3A%2F%2Fpay.example";
        assertFalse(client.shouldOverrideUrlLoading(webView, alipay));
        assertNull(shadowOf(store).getNextStartedActivity());
        // with the Alipay app installed the payment goes to it
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("alipays");
        ComponentName alipayApp = new ComponentName("com.eg.android.AlipayGphone", "com.alipay.mobile.quinox.SchemeLauncherActivity");
        shadowOf(store.getPackageManager()).addActivityIfNotPresent(alipayApp);
        shadowOf(store.getPackageManager()).addIntentFilterForActivity(alipayApp, filter);
        assertTrue(client.shouldOverrideUrlLoading(webView, alipay));
        assertEquals(Uri.parse(alipay), shadowOf(store).getNextStartedActivity().getData());
        // WeChat pay goes to WeChat
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=wx1"));
        assertEquals("weixin://wap/pay?prepayid=wx1", shadowOf(store).getNextStartedActivity().getDataString());
        // a page of the shop is loaded with its referer
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://shop.miaohealth.net/#/detail?id=7"));
        assertEquals("https://shop.miaohealth.net/#/detail?id=7", shadowOf(webView).getLastLoadedUrl());
        assertEquals("https://www.miaohealth.net", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));

        // share: the page hands over what to share, the float view offers the targets; no share client here
        MiaoCommonWebView common = store.findViewById(R.id.wvStore);
        page.toShare("{\"title\":\"血压计\",\"content\":\"限时优惠\",\"url\":\"https://shop.miaohealth.net/#/detail?id=7\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, common.floatView.getVisibility());
        store.findViewById(R.id.mps_share_qq).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, common.floatView.getVisibility());
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        // back with no history closes the store
        page.webviewGoback();
        assertTrue(store.isFinishing());
    }

    @Test
    public void scanCodeResultReachesThePage() throws Exception {
        MiaoStoreActivity store = open();
        WebView webView = webView(store);
        MiaoStoreActivity page = (MiaoStoreActivity) shadowOf(webView).getJavascriptInterface("webview");
        page.scanCode();
        ShadowActivity.IntentForResult scan = shadowOf(store).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(1001, scan.requestCode);

        // the app's scan screen scans for it
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
        com.dallavan.hcn.pub.activity.service.cyclopedia.drug.CaptureActivity scanner = Robolectric.buildActivity(
                com.dallavan.hcn.pub.activity.service.cyclopedia.drug.CaptureActivity.class, camera.intent).setup().get();
        SurfaceView preview = scanner.findViewById(R.id.sv_preview);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        java.lang.reflect.Field opened = scanner.getClass().getDeclaredField("camera");
        opened.setAccessible(true);
        Camera device = (Camera) opened.get(scanner);
        Camera.Size size = device.getParameters().getPreviewSize();
        // a frame without a code: the scan goes on
        shadowOf(device).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertFalse(scanner.isFinishing());
        shadowOf(device).invokePreviewCallback(frame("MJ-BP-000123", size.width, size.height));
        assertTrue(scanner.isFinishing());
        shadowOf(capture).receiveResult(camera.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertTrue(capture.isFinishing());
        assertEquals(1, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals("MJ-BP-000123", result.getStringExtra("device_no"));

        shadowOf(store).receiveResult(scan.intent, 1, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:scanCodeJS('MJ-BP-000123')", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aScannedCodeWithAQuoteReachesThePageAsText() {
        MiaoStoreActivity store = open();
        WebView webView = webView(store);
        ((MiaoStoreActivity) shadowOf(webView).getJavascriptInterface("webview")).scanCode();
        ShadowActivity.IntentForResult scan = shadowOf(store).getNextStartedActivityForResult();
        shadowOf(store).receiveResult(scan.intent, 1, new Intent().putExtra("device_no", "O'Neil 100%"));
        shadowOf(Looper.getMainLooper()).idle();
        // the quote stays in the string; loadUrl decodes %XX, so the % is written as a JS escape
        assertEquals("javascript:scanCodeJS('O\\'Neil 100\\u0025')", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void onlyTheShopsOwnPagesAreSigned() {
        MiaoStoreActivity store = open();
        WebView webView = webView(store);
        MiaoStoreActivity page = (MiaoStoreActivity) shadowOf(webView).getJavascriptInterface("webview");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // the web cashier of another site is shown in the store's web view: it gets no signature
        client.onPageStarted(webView, "https://pay.example/cashier?order=7", null);
        assertEquals("", page.getSignJson("{\"b\":2,\"a\":1}", 0));
        // back on the shop's page it is signed again
        client.onPageStarted(webView, "https://shop.miaohealth.net/#/detail?id=7", null);
        assertEquals(32, page.getSignJson("{\"b\":2,\"a\":1}", 0).length());
    }

    @Test
    public void thePageClosesTheStoreFromTheBridgeThread() throws Exception {
        MiaoStoreActivity store = open();
        MiaoStoreActivity page = (MiaoStoreActivity) shadowOf(webView(store)).getJavascriptInterface("webview");
        // the WebView calls the page's bridge methods on a thread of its own
        Thread bridge = new Thread(page::webviewGoback);
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(store.isFinishing());
    }

    /** An NV21 preview frame showing the QR code of text (white around it). */
    private static byte[] frame(String text, int width, int height) throws Exception {
        int side = Math.min(width, height) - 20;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] nv21 = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 0xFF);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (matrix.get(x, y)) {
                    nv21[(top + y) * width + left + x] = 0;
                }
            }
        }
        java.util.Arrays.fill(nv21, width * height, nv21.length, (byte) 0x80);
        return nv21;
    }
}
