/*
 * Keeps all state in memory, from the seed resource read once at construction and from what tests
 * and requests add, so nothing outlives stop(). handle sends paths under /ks3/ to the object store
 * without a token check; store saves the body and its x-kss-meta- headers on PUT and returns the
 * saved object for other methods. Other paths need a token that log in issued, and route answers
 * them by exact match. A path route does not know gets 404, and a JSON or runtime error gets 500
 * with the exception's text.
 */
package com.dallavan.hcn.pub.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Replacement for the ECG cloud (com.brarivik: SDKUtils.API_HOST + /cs_server/...), test scope, HTTP on loopback,
 * with the KS3 object store it also serves (KS3Tools, setting ecg.ks3.endpoint). It keeps users (seed
 * ecg/seed.json), the devices it knows, device bindings with their Holter set time, measurement records with
 * their file, the AI results of records, and stored objects; it answers each path from that data and what was
 * posted, in the envelopes the app's observers read ({code, msg, data} and {transStates, resultMessage,
 * resultObject}). Requests other than log in need the Bearer token that log in gave (else HTTP 401).
 * The cloud's AI and doctors are not rebuilt: {@link #diagnose} and {@link #putObject} stand for them.
 */
public class EcgCloudServerStandIn {

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private final HttpServer server;
    private final Map<String, JSONObject> users = new HashMap<>();
    private final List<String> devices = new ArrayList<>();
    private final JSONObject followTeams;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JSONObject> bindings = new LinkedHashMap<>();
    private final List<JSONObject> records = new ArrayList<>();
    private final Map<String, JSONObject> aiResults = new HashMap<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, Map<String, String>> objectMeta = new HashMap<>();
    private int nextBindId = 1;
    private long nextRecordId = 1;

    public EcgCloudServerStandIn() throws IOException, JSONException {
        JSONObject seed;
        try (InputStream in = EcgCloudServerStandIn.class.getResourceAsStream("/ecg/seed.json")) {
            seed = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        JSONArray seedUsers = seed.getJSONArray("users");
        for (int i = 0; i < seedUsers.length(); i++) {
            users.put(seedUsers.getJSONObject(i).getString("login_name"), seedUsers.getJSONObject(i));
        }
        JSONArray seedDevices = seed.getJSONArray("devices");
        for (int i = 0; i < seedDevices.length(); i++) {
            devices.add(seedDevices.getString(i));
        }
        followTeams = seed.getJSONObject("follow_teams");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The cloud's address: SDKUtils.API_HOST (setting ecg.api.host). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The object store's address (setting ecg.ks3.endpoint). */
    public String storeUrl() {
        return url() + "/ks3";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The cloud's AI and doctors: the AI result of the record whose file has this MD5, and the doctor's state
     * (WAIT_PAY, WAIT_DIAGNOSE, HAS_DIAGNOSE) and conclusion.
     */
    public synchronized void diagnose(String measureFileMd5, JSONObject result, String doctorState, String doctorInfo)
            throws JSONException {
        aiResults.put(measureFileMd5, result);
        for (JSONObject record : records) {
            if (measureFileMd5.equals(record.optString("measureFileMd5"))) {
                record.put("measureDoctorState", doctorState).put("measureDoctorInfo", doctorInfo);
            }
        }
    }

    /** An object put by the cloud itself (e.g. its AI's filtered data files). */
    public synchronized void putObject(String bucket, String key, byte[] content) {
        objects.put(bucket + "/" + key, content);
    }

    public synchronized byte[] object(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    public synchronized Map<String, String> objectMeta(String bucket, String key) {
        return objectMeta.get(bucket + "/" + key);
    }

    /** The records kept, oldest first (copies). */
    public synchronized List<JSONObject> records() throws JSONException {
        List<JSONObject> copy = new ArrayList<>();
        for (JSONObject record : records) {
            copy.add(new JSONObject(record.toString()));
        }
        return copy;
    }

    /** The device's latest binding. */
    public synchronized JSONObject binding(String deviceName) throws JSONException {
        JSONObject binding = bindings.get(deviceName);
        return binding == null ? null : new JSONObject(binding.toString());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        try {
            if (path.startsWith("/ks3/")) {
                store(exchange, path.substring("/ks3/".length()), body);
                return;
            }
            String answer;
            synchronized (this) {
                if (!path.equals("/cs_server/srm/public/search/user") && !tokens.containsKey(bearer(exchange))) {
                    send(exchange, 401, "{\"code\":401,\"msg\":\"token invalid\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                answer = route(path, exchange, body);
            }
            if (answer == null) {
                send(exchange, 404, "{\"code\":404,\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, ("{\"code\":500,\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private String route(String path, HttpExchange exchange, byte[] body) throws JSONException {
        Map<String, String> form = form(body);
        String userId = tokens.get(bearer(exchange));
        switch (path) {
            case "/cs_server/srm/public/search/user": {
                JSONObject patient = new JSONObject(new String(body, StandardCharsets.UTF_8));
                JSONObject user = users.get(patient.optString("login_name"));
                if (user == null) {
                    return data(1, "用户不存在", null);
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, String.valueOf(user.getLong("id")));
                return data(0, "success", new JSONObject().put("id", user.getLong("id")).put("token", token)
                        .put("patient_name", user.optString("patient_name")));
            }
            case "/cs_server/mobile/user/check_device": {
                JSONArray asked = new JSONObject(new String(body, StandardCharsets.UTF_8)).optJSONArray("device_list");
                JSONArray known = new JSONArray();
                for (int i = 0; asked != null && i < asked.length(); i++) {
                    if (devices.contains(asked.getString(i))) {
                        known.put(asked.getString(i));
                    }
                }
                return data(0, "success", known);
            }
            case "/cs_server/mobile/user/connect_device": {
                String device = form.get("device_name");
                if (!devices.contains(device)) {
                    return data(0, "设备未登记", null);
                }
                // each connection is a new collection: a new binding, keeping the Holter set time of the device
                JSONObject last = bindings.get(device);
                JSONObject binding = new JSONObject().put("device_bind_id", nextBindId++).put("userId", form.get("userId"))
                        .put("device_name", device).put("set_time", last == null ? "" : last.getString("set_time"))
                        .put("collect_complete", false);
                bindings.put(device, binding);
                return data(0, "success", new JSONObject().put("device_bind_id", binding.getInt("device_bind_id")));
            }
            case "/cs_server/srm/record/set_time": {
                JSONObject binding = bindings.get(form.get("device_name"));
                if (binding == null) {
                    return data(1, "设备未绑定", null);
                }
                binding.put("set_time", form.get("set_time"));
                return data(0, "success", "success");
            }
            case "/cs_server/srm/record/setTime_return": {
                JSONObject binding = bindings.get(form.get("device_name"));
                if (binding == null) {
                    return data(1, "设备未绑定", null);
                }
                return data(0, "success", new JSONObject().put("set_time", binding.getString("set_time")));
            }
            case "/cs_server/mobile/user/collect_complete": {
                for (JSONObject binding : bindings.values()) {
                    if (String.valueOf(binding.getInt("device_bind_id")).equals(form.get("device_bind_id"))) {
                        binding.put("collect_complete", true);
                        return data(0, "success", "success");
                    }
                }
                return data(1, "设备未绑定", null);
            }
            case "/cs_server/mobile/user/follow_teams":
                return data(0, "success", followTeams.optJSONArray(form.get("userId")) == null
                        ? new JSONArray() : followTeams.getJSONArray(form.get("userId")));
            case "/cs_server/mobile/user/xz/record/uploadMobileUserXzRecord.do": {
                JSONObject record = new JSONObject().put("id", nextRecordId++).put("userId", form.get("userId"))
                        .put("measureWay", form.get("measureWay")).put("measureDevice", form.get("measureDevice"))
                        .put("measureFileMd5", form.get("measureFileMd5"))
                        .put("measureStartTime", form.get("measureStartTime"))
                        .put("measureEndTime", form.get("measureEndTime"))
                        .put("measureTime", seconds(form.get("measureStartTime"), form.get("measureEndTime")))
                        .put("insertTime", new SimpleDateFormat(TIME, Locale.CHINA).format(new Date()))
                        .put("measureDoctorState", "WAIT_PAY").put("state", 0);
                records.add(record);
                return result(record);
            }
            case "/cs_server/mobile/user/xz/record/updateMobileUserXzRecordMeasureFile.do": {
                JSONObject record = record(form.get("userId"), form.get("id"));
                if (record == null) {
                    return result("FAIL", "记录不存在", null);
                }
                record.put("measureFile", form.get("measureFile"));
                return result("success");
            }
            case "/cs_server/mobile/user/xz/record/queryMobileUserXzRecordListByPage.do": {
                int pageNo = Integer.parseInt(form.get("pageNo"));
                int pageSize = Integer.parseInt(form.get("pageSize"));
                List<JSONObject> mine = new ArrayList<>();
                for (int i = records.size() - 1; i >= 0; i--) {
                    JSONObject record = records.get(i);
                    if (record.getString("userId").equals(form.get("userId"))
                            && record.getString("measureWay").equals(form.get("measureWay"))) {
                        mine.add(record);
                    }
                }
                JSONArray page = new JSONArray();
                for (int i = (pageNo - 1) * pageSize; i < Math.min(mine.size(), pageNo * pageSize); i++) {
                    page.put(mine.get(i));
                }
                return result(page);
            }
            case "/cs_server/mobile/user/xz/record/queryMobileUserXzRecordDetail.do": {
                JSONObject record = record(form.get("userId"), form.get("id"));
                return record == null ? result("FAIL", "记录不存在", null) : result(record);
            }
            case "/cs_server/srm/record/record_detail": {
                String md5 = form.get("record_remote_name");
                for (JSONObject record : records) {
                    if (record.getString("userId").equals(userId) && md5 != null
                            && md5.equals(record.optString("measureFileMd5"))) {
                        return data(0, "success", aiResults.get(md5));
                    }
                }
                return data(1, "记录不存在", null);
            }
            default:
                return null;
        }
    }

    /** Records are the user's own: the token's user must be the userId asked for. */
    private JSONObject record(String userId, String id) throws JSONException {
        for (JSONObject record : records) {
            if (String.valueOf(record.getLong("id")).equals(id) && record.getString("userId").equals(userId)) {
                return record;
            }
        }
        return null;
    }

    private void store(HttpExchange exchange, String key, byte[] body) throws IOException {
        synchronized (this) {
            if ("PUT".equals(exchange.getRequestMethod())) {
                objects.put(key, body);
                Map<String, String> meta = new LinkedHashMap<>();
                for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                    if (header.getKey().toLowerCase(Locale.ROOT).startsWith("x-kss-meta-")) {
                        meta.put(header.getKey().substring("x-kss-meta-".length()).toLowerCase(Locale.ROOT),
                                header.getValue().get(0));
                    }
                }
                objectMeta.put(key, meta);
                send(exchange, 200, new byte[0]);
                return;
            }
        }
        byte[] object;
        synchronized (this) {
            object = objects.get(key);
        }
        if (object == null) {
            send(exchange, 404, "<Error><Code>NoSuchKey</Code></Error>".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, object);
        }
    }

    private static int seconds(String start, String end) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(TIME, Locale.CHINA);
            return (int) ((format.parse(end).getTime() - format.parse(start).getTime()) / 1000);
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    private static String data(int code, String msg, Object data) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).put("data", data == null ? JSONObject.NULL : data).toString();
    }

    private static String result(Object resultObject) throws JSONException {
        return result("SUCC", "", resultObject);
    }

    private static String result(String states, String message, Object resultObject) throws JSONException {
        return new JSONObject().put("transStates", states).put("resultMessage", message)
                .put("resultObject", resultObject == null ? JSONObject.NULL : resultObject).toString();
    }

    private static String bearer(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : "";
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> form = new HashMap<>();
        String text = new String(body, StandardCharsets.UTF_8);
        if (text.startsWith("{")) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
