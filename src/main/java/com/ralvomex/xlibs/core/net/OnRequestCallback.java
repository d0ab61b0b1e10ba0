package com.ralvomex.xlibs.core.net;

import com.ralvomex.xlibs.model.NetResult;

import okhttp3.Call;

/**
 * Told on the main thread how a request ended; tag tells the requests of one caller apart.
 */
public interface OnRequestCallback {

    void onFailure(Call call, int tag, String errorMsg);

    /**
     * Implementations must override this exact name, onSucsess.
     */
    void onSucsess(Call call, int tag, int page, String url, NetResult result);
}
