/*
 * Bridge WebView client that can clear the WebView's back history once, right after a navigation
 * is recorded.
 */
package unnamed;

import android.webkit.WebView;

import com.sq580.jsbridge.BridgeWebView;
import com.sq580.jsbridge.BridgeWebViewClient;

public class HistoryClearWebViewClient extends BridgeWebViewClient {

    public HistoryClearWebViewClient(BridgeWebView webView) {
        super(webView);
    }

    /**
     * One-shot flag: when true, the next history update clears history and resets the flag.
     */
    private boolean historyClearPending;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);

        // Clearing runs after super has recorded the visit, so it happens once the new page is in
        // history.
        if (historyClearPending) {
            historyClearPending = false;
            view.clearHistory();
        }
    }
}
