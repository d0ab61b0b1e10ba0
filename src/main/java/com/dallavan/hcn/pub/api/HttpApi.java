package com.dallavan.hcn.pub.api;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;
import com.app.tanklib.model.AbsBaseVoSerializ;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.dallavan.hcn.pub.AppApplication;
import com.dallavan.hcn.pub.Constants;
import com.dallavan.hcn.pub.activity.app.service.medicineremind.ConstantsHttp;
import com.dallavan.hcn.pub.model.BaseVo;
import com.dallavan.hcn.pub.model.ResponseVo;
import com.dallavan.hcn.pub.util.LocalDataUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 平台（hcn-web）接口。
 * 请求：POST 根地址 + *.jsonRequest，头 X-Service-Id / X-Service-Method / X-Access-Token，
 * 请求体是按位置排列的参数组成的 JSON 数组。
 * 返回：{"code":200,"msg":"","body":...}，code 为 200 时 statue = 1，body 按给出的类填入 data（parserData）
 * 或 list（parserArray）；否则 statue = code，message = msg。平台拒绝令牌（403）时发送登录失效广播。
 * 所有方法都是同步的，在后台线程调用。
 */
public class HttpApi {

    /** 登录失效广播，BaseActivity 接收后提示重新登录 */
    public static final String ACTION_TOKEN_INVALID = "com.dallavan.hcn.pub.token_invalid";
    /** 平台成功的返回码 */
    static final int CODE_OK = 200;
    /** 平台拒绝令牌的返回码 */
    static final int CODE_TOKEN_INVALID = 403;
    /** 网络或解析失败时的 statue */
    static final int STATUE_FAIL = -1;

    private static final int TIMEOUT = 15 * 1000;

    /**
     * 一次请求的原始返回
     */
    public static class Response {
        // HTTP 状态码
        public int code;
        public String responseJson;
    }

    public static <T> ResultModel<T> parserData(Class<?> clazz, String path, String serviceId, String method, List<?> params) {
        return call(Constants.getHcnUrl(), clazz, path, serviceId, method, params, false);
    }

    public static <T> ResultModel<T> parserArray(Class<?> clazz, String path, String serviceId, String method, List<?> params) {
        return call(Constants.getHcnUrl(), clazz, path, serviceId, method, params, true);
    }

    /**
     * 取字典等 GET 接口（如 hcn.base.dictionary.region.dic?parentKey=...），返回原文在 responseJson。
     * serviceId、method 不为空时作为头一起发送。
     */
    public static ResponseVo get(String path, String serviceId, String method) throws IOException {
        Map<String, String> headers = headers(serviceId, method);
        Response response = send("GET", url(Constants.getHcnUrl(), path), headers, null);
        ResponseVo vo = new ResponseVo();
        vo.responseJson = response.responseJson;
        vo.statue = response.code == HttpURLConnection.HTTP_OK ? 1 : response.code;
        return vo;
    }

    /**
     * 上传本地图片（multipart/form-data，字段 file），返回的 body 填入 data（fileId、fileName ...）
     */
    public static <T> ResultModel<T> postImage(Class<?> clazz, String uploadUrl, String localFilePath) {
        ResultModel<T> result = new ResultModel<T>();
        try {
            File file = new File(localFilePath);
            String boundary = "----hcn" + System.currentTimeMillis();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: " + contentType(file.getName()) + "\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            try (InputStream in = new FileInputStream(file)) {
                body.write(readAll(in));
            }
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            Map<String, String> headers = headers(null, null);
            headers.put(ConstantsHttp.Content_Type, "multipart/form-data; boundary=" + boundary);
            parse(result, send("POST", url(Constants.getHcnUrl(), uploadUrl), headers, body.toByteArray()), clazz, false);
        } catch (IOException | RuntimeException e) {
            fail(result, e);
        }
        return result;
    }

    /**
     * 注销登录（logon/logout），令牌随头发送
     */
    public static <T> ResultModel<T> logout(Class<?> clazz, String path) {
        ResultModel<T> result = new ResultModel<T>();
        try {
            Map<String, String> headers = headers(null, null);
            headers.put(ConstantsHttp.Content_Type, ConstantsHttp.Application_Json);
            parse(result, send("POST", url(Constants.getHcnUrl(), path), headers, new byte[0]), clazz, false);
        } catch (IOException | RuntimeException e) {
            fail(result, e);
        }
        return result;
    }

    /**
     * 向第三方地址 GET 取令牌，原文在 responseJson（失败时为 null）
     */
    public static Response getToken(String url) {
        try {
            return send("GET", url, new LinkedHashMap<String, String>(), null);
        } catch (IOException e) {
            Response response = new Response();
            response.code = STATUE_FAIL;
            return response;
        }
    }

    /**
     * 第三方返回中的 code
     */
    public static int getCode(org.json.JSONObject object) {
        return object.optInt("code", STATUE_FAIL);
    }

    // ---------------------------------------------------------------------------------------------

    static <T> ResultModel<T> call(String base, Class<?> clazz, String path, String serviceId, String method,
                                   List<?> params, boolean array) {
        ResultModel<T> result = new ResultModel<T>();
        try {
            Map<String, String> headers = headers(serviceId, method);
            headers.put(ConstantsHttp.Content_Type, ConstantsHttp.Application_Json);
            // 只取字段，不调用计算值的方法（如 getSexValue）
            byte[] body = JSON.toJSONString(params == null ? new ArrayList<Object>() : params,
                    SerializerFeature.IgnoreNonFieldGetter).getBytes(StandardCharsets.UTF_8);
            parse(result, send("POST", url(base, path), headers, body), clazz, array);
        } catch (IOException | RuntimeException e) {
            fail(result, e);
        }
        return result;
    }

    private static Map<String, String> headers(String serviceId, String method) {
        Map<String, String> headers = new LinkedHashMap<>();
        if (serviceId != null && !serviceId.isEmpty()) {
            headers.put(ConstantsHttp.Head_Id, serviceId);
        }
        if (method != null && !method.isEmpty()) {
            headers.put(ConstantsHttp.Head_Method, method);
        }
        String token = LocalDataUtil.getInstance().getAccessToken();
        if (token != null && !token.isEmpty()) {
            headers.put(ConstantsHttp.Head_Token, token);
        }
        return headers;
    }

    /**
     * 相对路径接在根地址后；页面里写死的平台地址（…/hcn-web/…）一律指向设置的平台服务器
     */
    static String url(String base, String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            int web = path.indexOf("/hcn-web/");
            if (web < 0) {
                return path;
            }
            base = Constants.getHcnUrl();
            path = path.substring(web + "/hcn-web/".length());
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return base + path;
    }

    @SuppressWarnings("unchecked")
    static <T> void parse(ResultModel<T> result, Response response, Class<?> clazz, boolean array) {
        result.responseJson = response.responseJson;
        if (response.responseJson == null) {
            result.statue = response.code;
            result.message = "网络请求失败(" + response.code + ")";
            return;
        }
        JSONObject json = JSON.parseObject(response.responseJson);
        int code = json.getIntValue("code");
        result.message = json.getString("msg");
        if (code != CODE_OK) {
            result.statue = code;
            if (code == CODE_TOKEN_INVALID) {
                Context context = AppApplication.getAppContext();
                if (context != null) {
                    context.sendBroadcast(new Intent(ACTION_TOKEN_INVALID));
                }
            }
            return;
        }
        Object body = json.get("body");
        if (array) {
            ArrayList<Object> list = new ArrayList<>();
            if (body instanceof JSONArray) {
                for (Object item : (JSONArray) body) {
                    list.add(convert(item, clazz));
                }
            }
            result.list = (T) list;
        } else {
            result.data = (T) convert(body, clazz);
        }
        result.statue = 1;
    }

    /**
     * 把 body 的一项变成 clazz 的对象：字段按名称填入，有自己解析的实体再调用它的 buideJson。
     * String 取原文（对象时为其 JSON 文本），NullModel 表示没有内容。
     */
    static Object convert(Object value, Class<?> clazz) {
        if (value == null || clazz == NullModel.class) {
            return null;
        }
        if (clazz == String.class || (value instanceof String && !(Number.class.isAssignableFrom(clazz)
                || clazz == Boolean.class))) {
            return value instanceof String ? value : JSON.toJSONString(value);
        }
        if (!(value instanceof JSONObject)) {
            return TypeUtils.castToJavaBean(value, clazz);
        }
        Object vo = ((JSONObject) value).toJavaObject(clazz);
        try {
            org.json.JSONObject raw = new org.json.JSONObject(((JSONObject) value).toJSONString());
            if (vo instanceof BaseVo) {
                ((BaseVo) vo).buideJson(raw);
            } else if (vo instanceof AbsBaseVoSerializ) {
                ((AbsBaseVoSerializ) vo).buideJson(raw);
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return vo;
    }

    private static void fail(ResultModel<?> result, Exception e) {
        result.statue = STATUE_FAIL;
        result.message = "网络连接失败，请稍后重试";
    }

    static Response send(String method, String url, Map<String, String> headers, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            Response response = new Response();
            response.code = connection.getResponseCode();
            if (response.code == HttpURLConnection.HTTP_OK) {
                try (InputStream in = connection.getInputStream()) {
                    response.responseJson = new String(readAll(in), StandardCharsets.UTF_8);
                }
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }

    private static String contentType(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        return type == null ? "application/octet-stream" : type;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
