/*
 * Keeps the client access token in preferences through PrefAccessor under "client_info" and gets a
 * new one from the cloud when needed. checkClientToken reports success at once when the stored
 * ClientInfo has a valid, unexpired token. Otherwise it calls RestApi.authenticateClient, saves
 * the returned ClientInfo, and then notifies the listener. getClientToken reads back whatever is
 * stored, which is what callers then put in request headers.
 */
package com.zalsarel.android.api.net;

import com.zalsarel.android.api.net.dto.ClientInfo;
import com.zalsarel.android.api.utils.PrefAccessor;
import com.zalsarel.android.api.utils.TextUtil;
import com.zalsarel.lib.core.utils.Trace;

public class ClientTokenManager {
    public static final String SESSION_KEY_CLIENT_INFO = "client_info";

    /**
     * On the cached path l is called with no null check, so callers must pass a listener here even
     * though the cloud path accepts null.
     */
    public static void checkClientToken(String token, String clientSecret, final OnClientTokenExpirationListener l) {
        if(isClientTokenAvailable() == true) {
            l.onTokenAvailable();
        } else {
            requestClientTokenFromCloud(token, clientSecret, l);
        }
    }

    private static void requestClientTokenFromCloud(String token, String clientSecret, final OnClientTokenExpirationListener l) {
        Trace.d("requestDeviceToken......");
        RestApi.get().authenticateClient(token, clientSecret, new RestApi.RequestCallback<ClientInfo>() {
            @Override
            public void onSuccess(Object url, ClientInfo clientInfo) {
                // The info is saved before the listener runs, so getClientToken already returns
                // the new token inside onTokenAvailable.
                saveClientInfo(clientInfo);
                Trace.i("Read client token success and saved");
                if (l != null) {
                    l.onTokenAvailable();
                }
            }

            @Override
            public void onResponseError(int statusCode, String message) {
               if(l != null) {
                   l.onTokenInvalid(statusCode,message);
                }
            }
        });
    }

    public static String getClientToken() {
        ClientInfo clientInfo = getClientInfo();
        if(clientInfo != null) {
            return clientInfo.getAccessToken();
        }
        return null;
    }

    /**
     * Returns null when nothing has been saved yet, and both callers handle that case.
     */
    private static ClientInfo getClientInfo() {
        return (ClientInfo)PrefAccessor.getInstance().getObject(SESSION_KEY_CLIENT_INFO);
    }

    private static boolean isClientTokenAvailable() {
        ClientInfo clientInfo =  getClientInfo();
        // A token is usable only when it is present, passes TextUtil.isValidate, and its
        // ClientInfo is not out of date.
        if(clientInfo != null && TextUtil.isValidate(clientInfo.getAccessToken())) {
            return !clientInfo.isOutOfDate();
        }
        return false;
    }

    private static void saveClientInfo(ClientInfo clientInfo) {
        PrefAccessor.getInstance().saveObject(SESSION_KEY_CLIENT_INFO, clientInfo);
    }

    public static abstract class OnClientTokenExpirationListener {
        public abstract void onTokenAvailable();
        /**
         * The default does nothing, so subclasses that do not override it silently ignore
         * authentication failures.
         */
        public void onTokenInvalid(int statusCode, String appendMsg) {};
    }
}
