/*
 * Contract for running one bridge message from a web page and replying through its callback.
 */
package unnamed;

import android.content.Intent;

import com.sq580.jsbridge.CallBackFunction;

public interface BridgeActionHandler {
    void handleAction(String data, CallBackFunction callBackFunction);

    void onActivityResult(int requestCode, int resultCode, Intent data, CallBackFunction functionRef);
}
