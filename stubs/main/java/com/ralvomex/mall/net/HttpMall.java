/*
 * Stand-in for the AIJK health mall SDK's HTTP client (com.ralvomex.mall.net.HttpMall; the SDK is not in
 * the tree and no registry serves it). It asks the platform server (Constants.getHcnUrl(), a setting) in
 * the platform's protocol: POST *.jsonRequest with X-Service-Id "aijk.mallService", the method and the
 * positional arguments; the answer {"code","msg","body"} is handed to OnRequestCallback on the main thread.
 */
package com.ralvomex.mall.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.ralvomex.mall.model.BakImgModel;
import com.ralvomex.mall.model.ImageTextModel;
import com.ralvomex.mall.model.ShopModel;
import com.ralvomex.xlibs.core.net.OkHttpCore;
import com.ralvomex.xlibs.core.net.OnRequestCallback;
import com.ralvomex.xlibs.model.NetResult;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpMall {

    private static final String SERVICE = "aijk.mallService";

    private final OnRequestCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public HttpMall(Context context, OnRequestCallback callback) {
        OkHttpCore.init(context);
        this.callback = callback;
    }

    /** Goods of a class, brand or search, in the order asked, a page at a time. */
    public void HttpMall(int tag, long gcId, long brandId, int sortType, String keyword, String storeId,
                         int goodsType, int page, int pageSize) {
        JSONArray args = new JSONArray();
        args.add(new JSONObject().fluentPut("gcId", gcId).fluentPut("brandId", brandId).fluentPut("sortType", sortType)
                .fluentPut("keyword", keyword).fluentPut("storeId", storeId).fluentPut("goodsType", goodsType)
                .fluentPut("page", page).fluentPut("pageSize", pageSize));
        post(tag, page, "goodsList", args, ShopModel.class, true);
    }

    /** The mall's banners. */
    public void HttpGetBakImg() {
        post(0, 0, "bannerList", new JSONArray(), BakImgModel.class, true);
    }

    /** An article. */
    public void HttpGetImgText(String id) {
        JSONArray args = new JSONArray();
        args.add(id);
        post(0, 0, "imageText", args, ImageTextModel.class, false);
    }

    /** One goods item. */
    public void HttpGetGoodsDetail(long goodsCommonid) {
        JSONArray args = new JSONArray();
        args.add(goodsCommonid);
        post(0, 0, "goodsDetail", args, ShopModel.class, false);
    }

    private void post(final int tag, final int page, final String method, JSONArray args, final Class<?> clazz, final boolean list) {
        final String url = Constants.getHcnUrl() + "*.jsonRequest";
        Request.Builder builder = new Request.Builder().url(url)
                .header("X-Service-Id", SERVICE).header("X-Service-Method", method)
                .post(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), args.toJSONString()));
        String token = LocalDataUtil.getInstance().getAccessToken();
        if (token != null && !token.isEmpty()) {
            builder.header("X-Access-Token", token);
        }
        OkHttpCore.getInstance().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(call, tag, "网络异常，请稍后再试");
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                JSONObject answer;
                try {
                    answer = JSON.parseObject(response.body().string());
                } finally {
                    response.close();
                }
                final NetResult result = new NetResult();
                final String message = answer.getString("msg");
                final boolean ok = answer.getIntValue("code") == 200;
                if (ok) {
                    Object body = answer.get("body");
                    if (list) {
                        ArrayList<Object> items = new ArrayList<>();
                        if (body instanceof JSONArray) {
                            for (Object item : (JSONArray) body) {
                                items.add(((JSONObject) item).toJavaObject(clazz));
                            }
                        }
                        result.setResultList(items);
                    } else if (body instanceof JSONObject) {
                        result.setResultData(((JSONObject) body).toJavaObject(clazz));
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callback.onSucsess(call, tag, page, url, result);
                        } else {
                            callback.onFailure(call, tag, message);
                        }
                    }
                });
            }
        });
    }
}
