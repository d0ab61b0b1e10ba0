/*
 * Stand-in for the health-device open platform's API server (the host that cn.jalvovio.core.lib.net.Urls
 * names; the sport module and the H5 shell call the same host). It is not the platform: it is a small HTTP
 * server on loopback, started in-process by the tests and by the start runner, that holds its own device
 * catalogue (seed openapi/catalogue.json on the test class path), the apps it has issued, each user's
 * identity, bindings and uploaded measurements, and the elder devices' positions and alerts. What is
 * posted is stored, so later queries return it. Each issued app's users, bindings and data are its own (a device
 * bound in one app's user space is free in another's). The app reaches it through the setting miao.openapi.server.
 *
 * Protocol (as NetRequestManager and NetUtils set it out): GET with query parameters or POST with a form
 * body; every request carries the headers open-appid, sequence-no, timestamp and sign (MD5, upper case, of
 * "open_appid=..&sequence_no=..&timestamp=.." followed by the app's secret). The answer is always HTTP 200
 * with {"status":200,"data":...} or {"status":<code>,"msg":"..."}. User calls carry open_id and access_token.
 *
 * Each later part (sport, H5 shell) adds its own paths with route(method, path, answer).
 */
package com.dallavan.hcn.pub.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class OpenApiServer {

    /** The setting the app reads (cn.jalvovio.core.lib.net.Urls.SERVER_PROPERTY). */
    public static final String SERVER_PROPERTY = "miao.openapi.server";

    /** A refusal: the status and message the platform answers with. */
    public static class Refused extends Exception {
        final int status;

        public Refused(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** One request: its parameters (query and form, decoded), headers and, for user calls, the user. */
    public class Call {
        public final Map<String, String> params;
        public final String app;
        /** a multipart upload's raw body (its form fields are not parsed into params) */
        public byte[] upload;
        String openId;

        Call(Map<String, String> params, String app) {
            this.params = params;
            this.app = app;
        }

        public String str(String key) {
            return params.get(key);
        }

        public long num(String key) {
            String v = params.get(key);
            try {
                // Absent, empty or non-numeric values all read as 0, which the routes take as "no
                // filter" or "use the default".
                return v == null || v.isEmpty() ? 0 : Long.parseLong(v);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** The user whose open_id and access_token the request carries. */
        public String user() throws Refused {
            // The check runs once per call; after that the id is cached, so later user() calls
            // skip the token lookup.
            if (openId == null) {
                String id = str("open_id");
                if (id == null || !id.equals(tokens.get(str("access_token")))) {
                    throw new Refused(401, "access_token无效");
                }
                openId = id;
            }
            return openId;
        }
    }

    /** How a route answers: the "data" of the reply, or a refusal; a String is sent as an HTML page. */
    public interface Route {
        Object answer(Call c) throws Refused;
    }

    private static final String[] DATA_TYPES = {"sport", "sleep", "blood_pressure", "blood_glucose", "temperature", "elder",
            "slimming", "heart", "spo2", "urinalysis", "sleep_pro", "fetal_heart", "ecg", "blood_lipids"};

    private final JSONObject catalogue;
    private final Map<String, Route> routes = new HashMap<>();
    /** app id -> {secret, open_key} */
    private final Map<String, JSONObject> apps = new ConcurrentHashMap<>();
    /** app id + user key -> open_id; access_token -> open_id */
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** open_id -> the app it belongs to: each app's users, bindings and data are its own */
    private final Map<String, String> userApps = new ConcurrentHashMap<>();
    /** the app issued last: what records(), bindings() and elderContacts() show */
    private volatile String lastApp;
    /** bindings: {open_id, device_sn, device_no, create_time, data_source: {functional_id: source}} */
    private final List<JSONObject> bindings = new CopyOnWriteArrayList<>();
    /** measurements: {open_id, type, device_sn, device_no, ...fields} */
    private final List<JSONObject> records = new CopyOnWriteArrayList<>();
    /** elder devices' reports: {device_no, kind: position|alert, ...}, and their emergency contacts */
    private final List<JSONObject> elderReports = new CopyOnWriteArrayList<>();
    private final List<JSONObject> elderContacts = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;

    public OpenApiServer() {
        try (InputStream in = OpenApiServer.class.getResourceAsStream("/openapi/catalogue.json")) {
            catalogue = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("openapi/catalogue.json is not on the class path", e);
        }
        for (Object report : catalogue.getJSONArray("elderReports")) {
            elderReports.add((JSONObject) report);
        }
        routes();
        h5Routes();
        sportRoutes();
    }

    // ---------------------------------------------------------------- sport module (cn.garrotro.brisavan.sport)

    /** sport types (seed openapi/sport.json): type_no, type_name, gps, mei_degreasing, icon_url */
    private JSONArray sportTypes;
    /** saved workouts: {app, open_id, the posted fields, create_time} */
    private final List<JSONObject> sports = new CopyOnWriteArrayList<>();
    /** uploaded images: name -> bytes */
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    /** The sport module's paths: types, the images it uploads, saving a workout, its data source and today's summary. */
    private void sportRoutes() {
        try (InputStream in = OpenApiServer.class.getResourceAsStream("/openapi/sport.json")) {
            sportTypes = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8)).getJSONArray("sportTypes");
        } catch (IOException e) {
            throw new IllegalStateException("openapi/sport.json is not on the class path", e);
        }
        route("GET", "v1/standard/sport/types", c -> {
            c.user();
            return sportTypes;
        });
        // multipart/form-data with one part "file"; the app sends it unsigned and without a user
        route("POST", "v1/standard/image", c -> {
            byte[] file = filePart(c.upload);
            if (file == null || file.length == 0) {
                throw new Refused(400, "没有上传文件");
            }
            String name = token(8) + ".jpg";
            images.put(name, file);
            JSONObject data = new JSONObject();
            data.put("url", url() + "/v1/standard/image/" + name);
            return data;
        });
        route("POST", "v1/standard/sport", c -> {
            String user = c.user();
            boolean known = false;
            for (Object t : sportTypes) {
                // Compares the decimal string of the catalogue's int, so "7" matches and "07" does
                // not.
                known |= String.valueOf(((JSONObject) t).getIntValue("type_no")).equals(c.str("type_no"));
            }
            if (!known) {
                throw new Refused(400, "运动类型不存在");
            }
            String deviceSn = c.str("device_sn");
            // Only a non-empty device_sn is checked, so a workout posted without a device is saved
            // with no binding.
            if (deviceSn != null && !deviceSn.isEmpty()
                    && !user.equals(boundOwner(appOf(user), deviceSn, c.str("device_no")))) {
                throw new Refused(403, "设备未绑定");
            }
            JSONObject sport = new JSONObject();
            for (Map.Entry<String, String> e : c.params.entrySet()) {
                if (!"open_id".equals(e.getKey()) && !"access_token".equals(e.getKey())) {
                    sport.put(e.getKey(), e.getValue());
                }
            }
            sport.put("open_id", user);
            sport.put("app", appOf(user));
            // Seconds here, unlike upload's records, which store milliseconds; only the summary's
            // timestamp reads this field.
            sport.put("create_time", System.currentTimeMillis() / 1000);
            sports.add(sport);
            return status(1);
        });
        // the user's device that is the data source of sport (functional 1), or empty fields
        route("GET", "v1/device/data_source", c -> {
            String user = c.user();
            String functional = String.valueOf(c.num("functional_type"));
            JSONObject data = new JSONObject();
            data.put("device_sn", "");
            data.put("device_no", "");
            data.put("device_name", "");
            // Every matching binding overwrites the fields, so if several match, the one bound
            // last wins.
            for (JSONObject binding : bindings) {
                if (user.equals(binding.getString("open_id"))
                        && binding.getJSONObject("data_source").getLongValue(functional) == 1) {
                    JSONObject device = catalogueDevice(binding.getString("device_sn"));
                    data.put("device_sn", binding.getString("device_sn"));
                    data.put("device_no", binding.getString("device_no"));
                    data.put("device_name", device == null ? binding.getString("device_sn") : device.getString("device_name"));
                }
            }
            return data;
        });
        // today's totals: the workouts saved today and the steps that devices uploaded today
        route("GET", "v1/standard/current/sport", c -> {
            String user = c.user();
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new java.util.Date());
            double calories = 0;
            double distance = 0;
            long times = 0;
            long timestamp = 0;
            for (JSONObject sport : sports) {
                // A workout counts only through its posted date_time string, matched against
                // today's date as yyyy-MM-dd.
                if (user.equals(sport.getString("open_id")) && today.equals(sport.getString("date_time"))) {
                    calories += sport.getDoubleValue("calories");
                    distance += sport.getDoubleValue("distance");
                    times += sport.getLongValue("sport_times");
                    timestamp = Math.max(timestamp, sport.getLongValue("create_time"));
                }
            }
            long steps = 0;
            for (JSONObject r : records) {
                if (user.equals(r.getString("open_id")) && "sport".equals(r.getString("type"))
                        && r.getLongValue("create_time") >= startOfToday()) {
                    steps += r.getLongValue("steps");
                }
            }
            JSONObject data = new JSONObject();
            data.put("calories", calories);
            data.put("distance", distance);
            data.put("sport_times", times);
            data.put("steps", steps);
            data.put("timestamp", timestamp);
            return data;
        });
    }

    private static long startOfToday() {
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        day.set(java.util.Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /** The bytes of the part that carries a filename, in a multipart/form-data body. */
    private static byte[] filePart(byte[] body) {
        if (body == null) {
            return null;
        }
        // ISO-8859-1 maps each byte to one char, so string offsets are also byte offsets into
        // body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("filename=\"");
        int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
        if (start < 0) {
            return null;
        }
        start += 4;
        // The boundary is the body's first line, dashes included (e.g. "--abc"); the file ends at
        // the next CRLF followed by it.
        String boundary = text.substring(0, text.indexOf("\r\n"));
        int end = text.indexOf("\r\n" + boundary, start);
        if (end < 0) {
            return null;
        }
        byte[] file = new byte[end - start];
        System.arraycopy(body, start, file, 0, file.length);
        return file;
    }

    /** The workouts saved for the app issued last, for a test to look at. */
    public List<JSONObject> sports() {
        return ofLastApp(sports);
    }

    /** An image uploaded to this server, by the URL it answered with. */
    public byte[] image(String url) {
        return images.get(url.substring(url.lastIndexOf('/') + 1));
    }

    /** The H5 shell's pages (com.brisavan.util.Standardization): its link names and where this server keeps them. */
    private static final String[] H5_PAGES = {"index", "sport_index", "sport_history", "sleep_index", "sleep_history",
            "heartrate_index", "heartrate_history", "bp_index", "bp_history", "bg_index", "bg_history", "weight_index",
            "weight_history", "temperature_index", "temperature_history", "miaoyao_index", "miaoyao_order", "my_device"};

    /** The H5 shell's paths: the page links, [{name, link}], for any issued app. */
    private void h5Routes() {
        route("GET", "v1/standard/page/links", c -> {
            JSONArray links = new JSONArray();
            for (String name : H5_PAGES) {
                JSONObject link = new JSONObject();
                link.put("name", name);
                link.put("link", url() + "/h5/standard/#/" + name);
                links.add(link);
            }
            return links;
        });
    }

    /** Adds or replaces a path's answer, e.g. route("GET", "v1/standard/sport/types", c -> ...). */
    public void route(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    /** The table: "METHOD path" -> how it is answered from the data. */
    private void routes() {
        route("GET", "v1/open/config", c -> {
            JSONObject data = new JSONObject();
            data.put("open_key", apps.get(c.app).getString("open_key"));
            return data;
        });
        route("POST", "v1/open/user", c -> {
            String userKey = c.str("user_key");
            if (userKey == null || userKey.isEmpty()) {
                throw new Refused(400, "user_key不能为空");
            }
            // One open_id per app and user_key, but every call issues a new access_token, and
            // earlier tokens stay valid.
            String openId = users.computeIfAbsent(c.app + "/" + userKey, k -> "u" + token(12));
            userApps.put(openId, c.app);
            String accessToken = token(24);
            tokens.put(accessToken, openId);
            JSONObject data = new JSONObject();
            data.put("open_id", openId);
            data.put("access_token", accessToken);
            data.put("expires_time", System.currentTimeMillis() / 1000 + 7 * 24 * 3600);
            return data;
        });
        // 设备目录
        route("GET", "v1/device/types", c -> {
            c.user();
            List<JSONObject> types = list(catalogue.getJSONArray("types"));
            types.sort((a, b) -> a.getIntValue("sort_no") - b.getIntValue("sort_no"));
            return types;
        });
        route("GET", "v1/device/list", c -> page(devices(c, c.num("product_type"), 0, null), c));
        route("GET", "v1/device/function/list", c -> devices(c, 0, (int) c.num("functional_id"), null));
        route("GET", "v1/device/search", c -> page(devices(c, c.num("product_type"), 0, c.str("keywords")), c));
        route("GET", "v1/device/detail", c -> {
            JSONObject device = device(c.str("device_sn"));
            JSONObject detail = withUser(device, c.user());
            JSONObject guides = catalogue.getJSONObject("guides").getJSONObject(device.getString("device_sn"));
            if (guides != null) {
                detail.putAll(guides);
            }
            return detail;
        });
        // 绑定
        route("GET", "v1/device/bind/check", c -> status(boundTo(c.str("device_sn"), c.str("device_no"), c.user())));
        route("POST", "v1/device/bind", c -> {
            String user = c.user();
            JSONObject device = device(c.str("device_sn"));
            String deviceNo = c.str("device_no");
            if (deviceNo == null || deviceNo.isEmpty()) {
                throw new Refused(400, "device_no不能为空");
            }
            JSONObject data = new JSONObject();
            JSONObject binding = binding(appOf(user), device.getString("device_sn"), deviceNo);
            // A device that another user of the same app has bound gives empty data (no
            // device_no), not a refusal. A repeat bind by the owner adds nothing.
            if (binding != null && !user.equals(binding.getString("open_id"))) {
                return data;
            }
            if (binding == null) {
                bind(user, device.getString("device_sn"), deviceNo);
            }
            data.put("device_no", deviceNo);
            return data;
        });
        route("POST", "v1/device/unbind", c -> {
            JSONObject binding = binding(appOf(c.user()), c.str("device_sn"), c.str("device_no"));
            boolean mine = binding != null && c.user().equals(binding.getString("open_id"));
            if (mine) {
                bindings.remove(binding);
            }
            return status(mine ? 1 : 0);
        });
        route("POST", "v1/device/unbind/all", c -> {
            String user = c.user();
            int removed = 0;
            // A CopyOnWriteArrayList iterates over a snapshot, so removing inside the loop neither
            // skips entries nor throws.
            for (JSONObject binding : bindings) {
                if (user.equals(binding.getString("open_id"))) {
                    bindings.remove(binding);
                    removed++;
                }
            }
            JSONObject data = new JSONObject();
            data.put("summary_rst", removed > 0 ? 1 : 0);
            return data;
        });
        route("GET", "v1/device/bind/list", c -> {
            String user = c.user();
            int functional = (int) c.num("functional_id");
            List<JSONObject> bound = new ArrayList<>();
            for (JSONObject binding : bindings) {
                if (user.equals(binding.getString("open_id"))) {
                    JSONObject device = withUser(device(binding.getString("device_sn")), user);
                    if (functional == 0 || hasFunction(device, functional)) {
                        // The binding's fields (create_time, data_source ...) overwrite catalogue
                        // fields of the same name.
                        device.putAll(binding);
                        device.remove("open_id");
                        device.remove("app");
                        // The 1-based position in bindings, so it shifts when an earlier binding
                        // is removed.
                        device.put("id", bindings.indexOf(binding) + 1);
                        device.put("current_time", System.currentTimeMillis() / 1000);
                        bound.add(device);
                    }
                }
            }
            return page(bound, c);
        });
        route("POST", "v1/device/data_source", c -> {
            JSONObject binding = binding(appOf(c.user()), c.str("device_sn"), c.str("device_no"));
            if (binding == null || !c.user().equals(binding.getString("open_id"))) {
                throw new Refused(404, "设备未绑定");
            }
            // Keyed by functional_id as posted. The GET reads the decimal of functional_type, so
            // "01" stored here is never found.
            binding.getJSONObject("data_source").put(c.str("functional_id"), c.num("data_source"));
            return status(1);
        });
        // 测量数据: POST 上传, GET 按时间段查询
        for (int i = 0; i < DATA_TYPES.length; i++) {
            final String type = DATA_TYPES[i];
            // Functional ids are 1-based positions in DATA_TYPES (sport 1 ... blood_lipids 14), so
            // reordering the array renumbers them.
            final int functional = i + 1;
            route("POST", "v1/data/" + type, c -> upload(c, type, functional));
            route("GET", "v1/data/" + type, c -> {
                List<JSONObject> found = query(c, type);
                if ("heart".equals(type)) {
                    return page(found, c);
                }
                return found;
            });
        }
        route("GET", "v1/data/all", c -> {
            List<JSONObject> devices = new ArrayList<>();
            for (JSONObject binding : bindings) {
                if (c.user().equals(binding.getString("open_id"))) {
                    JSONObject entry = new JSONObject();
                    entry.put("device_sn", binding.getString("device_sn"));
                    entry.put("device_no", binding.getString("device_no"));
                    entry.put("data_source", "设备");
                    List<JSONObject> data = new ArrayList<>();
                    for (JSONObject r : records) {
                        if (r.getString("device_sn").equals(binding.getString("device_sn"))
                                && r.getString("device_no").equals(binding.getString("device_no"))
                                && inPeriod(r, c) && c.user().equals(r.getString("open_id"))) {
                            data.add(shown(r));
                        }
                    }
                    entry.put("data", data);
                    devices.add(entry);
                }
            }
            return devices;
        });
        // 老人设备
        route("GET", "v1/elder/position", c -> {
            List<JSONObject> positions = elder(c, "position");
            if (positions.isEmpty()) {
                throw new Refused(404, "暂无定位");
            }
            // elder() sorts by create_time, so the last report is the newest.
            return positions.get(positions.size() - 1);
        });
        route("GET", "v1/elder/positions", c -> page(elder(c, "position"), c));
        route("GET", "v1/elder/alerts", c -> page(elder(c, "alert"), c));
        route("POST", "v1/elder/contact", c -> {
            mineElder(c);
            String name = c.str("name");
            String phone = c.str("phone");
            if (name == null || name.isEmpty() || phone == null || !phone.matches("1\\d{10}")) {
                throw new Refused(400, "联系人姓名或手机号不正确");
            }
            JSONObject contact = new JSONObject();
            contact.put("id", elderContacts.size() + 1);
            contact.put("app", appOf(c.user()));
            contact.put("device_no", c.str("device_no"));
            contact.put("name", name);
            contact.put("mobile", phone);
            elderContacts.add(contact);
            return status(1);
        });
        // 设备绑定页: 表单提交后转到 bind/success?device_no=..& 或 bind/fail?reason=..
        route("GET", "v1/h5/device/bind", c -> {
            c.user();
            JSONObject device = device(c.str("device_sn"));
            return "<html><head><meta charset=\"utf-8\"><title>绑定设备</title></head><body>"
                    + "<h3>绑定 " + device.getString("device_name") + "</h3>"
                    + "<form method=\"get\" action=\"bind/submit\">"
                    + "<input type=\"hidden\" name=\"open_id\" value=\"" + c.str("open_id") + "\">"
                    + "<input type=\"hidden\" name=\"access_token\" value=\"" + c.str("access_token") + "\">"
                    + "<input type=\"hidden\" name=\"device_sn\" value=\"" + device.getString("device_sn") + "\">"
                    + "设备号 <input name=\"device_no\"><button type=\"submit\">绑定</button></form></body></html>";
        });
        route("GET", "v1/h5/device/bind/submit", c -> {
            String user = c.user();
            String deviceSn = c.str("device_sn");
            String deviceNo = c.str("device_no");
            JSONObject binding = deviceNo == null || deviceNo.isEmpty() ? null : binding(appOf(user), deviceSn, deviceNo);
            if (deviceNo == null || deviceNo.isEmpty() || catalogueDevice(deviceSn) == null
                    || binding != null && !user.equals(binding.getString("open_id"))) {
                // handle() turns a 302 into a redirect. The relative Location resolves against
                // .../bind/submit to .../bind/fail or .../bind/success.
                throw new Refused(302, "fail?device_sn=" + deviceSn + "&reason=" + (deviceNo == null || deviceNo.isEmpty() ? "empty" : "bound"));
            }
            if (binding == null) {
                bind(user, deviceSn, deviceNo);
            }
            throw new Refused(302, "success?device_no=" + deviceNo + "&device_sn=" + deviceSn);
        });
        route("GET", "v1/h5/device/bind/success", c -> "<html><body>绑定成功</body></html>");
        route("GET", "v1/h5/device/bind/fail", c -> "<html><body>绑定失败</body></html>");
    }

    // ---------------------------------------------------------------- data

    private JSONObject upload(Call c, String type, int functional) throws Refused {
        String user = c.user();
        String deviceSn = c.str("device_sn");
        String deviceNo = c.str("device_no");
        // -1 / -1: the phone itself (本机), no bound device
        boolean phone = "-1".equals(deviceSn) && "-1".equals(deviceNo);
        if (!phone && !user.equals(boundOwner(appOf(user), deviceSn, deviceNo))) {
            throw new Refused(403, "设备未绑定");
        }
        List<JSONObject> fields = new ArrayList<>();
        if ("heart".equals(type)) {
            // Each sample of the posted array becomes its own record; for heart, the other posted
            // fields are not stored.
            for (Object o : JSON.parseArray(c.str("heart"))) {
                JSONObject sample = (JSONObject) o;
                JSONObject r = new JSONObject();
                r.put("heart_rate", sample.get("value"));
                r.put("breath_times", sample.get("breath_times"));
                r.put("measure_time", sample.get("time"));
                fields.add(r);
            }
        } else {
            JSONObject r = new JSONObject();
            for (Map.Entry<String, String> e : c.params.entrySet()) {
                if (!"open_id".equals(e.getKey()) && !"access_token".equals(e.getKey())) {
                    r.put(e.getKey(), e.getValue());
                }
            }
            fields.add(r);
        }
        for (JSONObject r : fields) {
            r.put("open_id", user);
            r.put("app", appOf(user));
            r.put("type", type);
            r.put("functional_id", functional);
            r.put("device_sn", deviceSn);
            r.put("device_no", deviceNo);
            r.put("data_source", phone ? "本机" : "设备");
            r.put("create_time", System.currentTimeMillis());
            records.add(r);
        }
        return status(1);
    }

    private List<JSONObject> query(Call c, String type) throws Refused {
        String user = c.user();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : records) {
            if (user.equals(r.getString("open_id")) && type.equals(r.getString("type"))
                    && matches(r, "device_sn", c.str("device_sn")) && matches(r, "device_no", c.str("device_no"))
                    && inPeriod(r, c)) {
                found.add(shown(r));
            }
        }
        return found;
    }

    private static boolean matches(JSONObject r, String key, String wanted) {
        return wanted == null || wanted.isEmpty() || wanted.equals(r.getString(key));
    }

    /** start_time/end_time (0: open) against measure_time, else date_time (yyyy-MM-dd), else create_time; all ms. */
    private static boolean inPeriod(JSONObject r, Call c) {
        long time = r.getLongValue("measure_time");
        if (time == 0 && r.getString("date_time") != null) {
            try {
                time = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(r.getString("date_time")).getTime();
            } catch (Exception e) {
                time = 0;
            }
        }
        if (time == 0) {
            time = r.getLongValue("create_time");
        }
        long start = c.num("start_time");
        long end = c.num("end_time");
        return (start == 0 || time >= start) && (end == 0 || time <= end);
    }

    private static JSONObject shown(JSONObject r) {
        // A shallow copy, so removing keys leaves the stored record whole.
        JSONObject copy = new JSONObject(new HashMap<>(r));
        copy.remove("open_id");
        copy.remove("app");
        copy.remove("type");
        return copy;
    }

    private List<JSONObject> elder(Call c, String kind) throws Refused {
        mineElder(c);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject report : elderReports) {
            if (kind.equals(report.getString("kind")) && report.getString("device_no").equals(c.str("device_no"))) {
                JSONObject copy = new JSONObject(new HashMap<>(report));
                copy.remove("kind");
                copy.put("device_sn", c.str("device_sn"));
                copy.put("data_source", "设备");
                found.add(copy);
            }
        }
        found.sort((a, b) -> Long.compare(a.getLongValue("create_time"), b.getLongValue("create_time")));
        return found;
    }

    private void mineElder(Call c) throws Refused {
        if (!c.user().equals(boundOwner(appOf(c.user()), c.str("device_sn"), c.str("device_no")))) {
            throw new Refused(403, "设备未绑定");
        }
    }

    private List<JSONObject> devices(Call c, long type, int functional, String keywords) throws Refused {
        String user = c.user();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject device : list(catalogue.getJSONArray("devices"))) {
            if ((type == 0 || device.getLongValue("type_id") == type)
                    && (functional == 0 || hasFunction(device, functional))
                    && (keywords == null || device.getString("device_name").contains(keywords)
                    || device.getString("device_sn").equalsIgnoreCase(keywords))) {
                found.add(withUser(device, user));
            }
        }
        found.sort((a, b) -> a.getIntValue("sort_no") - b.getIntValue("sort_no"));
        return found;
    }

    private static boolean hasFunction(JSONObject device, int functional) {
        for (Object f : device.getJSONArray("function_info")) {
            if (((JSONObject) f).getIntValue("functional_id") == functional) {
                return true;
            }
        }
        return false;
    }

    /** A copy of a catalogue device with this user's bind state and the device's bind count. */
    private JSONObject withUser(JSONObject device, String user) {
        // A JSON round trip makes a deep copy, so callers may putAll or remove without touching
        // the catalogue.
        JSONObject copy = JSON.parseObject(device.toJSONString());
        int count = 0;
        boolean mine = false;
        for (JSONObject binding : bindings) {
            // Only bindings in the user's own app count, so the same device bound in another app
            // is not counted.
            if (binding.getString("device_sn").equals(device.getString("device_sn")) && binding.getString("app").equals(appOf(user))) {
                count++;
                mine |= user.equals(binding.getString("open_id"));
            }
        }
        copy.put("bindnum", count);
        copy.put("isbind", mine ? 1 : 0);
        copy.put("bind_status", mine ? 1 : 0);
        return copy;
    }

    private JSONObject catalogueDevice(String deviceSn) {
        for (JSONObject device : list(catalogue.getJSONArray("devices"))) {
            if (device.getString("device_sn").equals(deviceSn)) {
                return device;
            }
        }
        return null;
    }

    private JSONObject device(String deviceSn) throws Refused {
        JSONObject device = catalogueDevice(deviceSn);
        if (device == null) {
            throw new Refused(404, "设备不存在");
        }
        return device;
    }

    private JSONObject binding(String app, String deviceSn, String deviceNo) {
        for (JSONObject binding : bindings) {
            if (binding.getString("app").equals(app) && binding.getString("device_sn").equals(deviceSn) && binding.getString("device_no").equals(deviceNo)) {
                return binding;
            }
        }
        return null;
    }

    private String boundOwner(String app, String deviceSn, String deviceNo) {
        JSONObject binding = binding(app, deviceSn, deviceNo);
        return binding == null ? null : binding.getString("open_id");
    }

    /** 1: bound to this user, 2: bound to another user, 0: not bound. */
    private int boundTo(String deviceSn, String deviceNo, String user) {
        String owner = boundOwner(appOf(user), deviceSn, deviceNo);
        return owner == null ? 0 : owner.equals(user) ? 1 : 2;
    }

    private void bind(String user, String deviceSn, String deviceNo) {
        JSONObject binding = new JSONObject();
        binding.put("open_id", user);
        binding.put("app", appOf(user));
        binding.put("device_sn", deviceSn);
        binding.put("device_no", deviceNo);
        binding.put("create_time", System.currentTimeMillis() / 1000);
        binding.put("update_time", System.currentTimeMillis() / 1000);
        binding.put("data_source", new JSONObject());
        bindings.add(binding);
    }

    private String appOf(String user) {
        // A user with no app gives "", which never equals an issued id, since those start with
        // "app".
        return userApps.getOrDefault(user, "");
    }

    private static JSONObject status(int status) {
        JSONObject data = new JSONObject();
        data.put("status", status);
        return data;
    }

    /** The paged shape: {data, page_no, page_size, total, total_page}. */
    private static JSONObject page(List<JSONObject> all, Call c) {
        // Example: 45 items, page_size 20, page_no 3 gives from 40, 5 items, total_page 3. A page
        // past the end gives empty data.
        int size = (int) (c.num("page_size") > 0 ? c.num("page_size") : 20);
        int no = (int) Math.max(1, c.num("page_no"));
        int from = Math.min(all.size(), (no - 1) * size);
        JSONObject page = new JSONObject();
        page.put("data", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
        page.put("page_no", no);
        page.put("page_size", size);
        page.put("total", all.size());
        page.put("total_page", (all.size() + size - 1) / size);
        return page;
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : array) {
            list.add((JSONObject) o);
        }
        return list;
    }

    // ---------------------------------------------------------------- apps

    /** Issues a new app: {app id, secret}, what the app's settings then hold. */
    public String[] issueApp() {
        String id = "app" + token(8);
        JSONObject app = new JSONObject();
        app.put("secret", token(16));
        app.put("open_key", token(16));
        apps.put(id, app);
        lastApp = id;
        return new String[] {id, app.getString("secret")};
    }

    /** What the server holds for the app issued last, for a test to look at: records (by type), bindings, elder contacts. */
    public List<JSONObject> records(String type) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : ofLastApp(records)) {
            if (type.equals(r.getString("type"))) {
                found.add(r);
            }
        }
        return found;
    }

    public List<JSONObject> bindings() {
        return ofLastApp(bindings);
    }

    public List<JSONObject> elderContacts() {
        return ofLastApp(elderContacts);
    }

    private List<JSONObject> ofLastApp(List<JSONObject> all) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : all) {
            if (item.getString("app").equals(lastApp)) {
                found.add(item);
            }
        }
        return Collections.unmodifiableList(found);
    }

    // ---------------------------------------------------------------- HTTP

    private static OpenApiServer shared;
    /** Key of the JVM-wide record (System.getProperties()) of the running server: a close() that stops it. */
    private static final String RUNNING = "openapi.server.running";
    private final AutoCloseable stopper = this::stop;

    /**
     * The one server of this class loader, started on first use. The app reads the setting once, when
     * cn.jalvovio.core.lib.net.Urls loads: the build sets it for the test JVM, and this server takes its port. A test in
     * another Robolectric sandbox (another @Config) has its own copy of this class: its shared() stops the one that
     * holds the port and takes it over (with its own data; it issues its own app), and back in the first sandbox the
     * first one takes it back.
     */
    public static synchronized OpenApiServer shared() throws IOException {
        Object running = System.getProperties().get(RUNNING);
        // The stopper's identity shows whether this class loader's server is the one holding the
        // port.
        if (shared == null || running != shared.stopper) {
            if (running instanceof AutoCloseable) {
                try {
                    ((AutoCloseable) running).close();
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
            if (shared == null) {
                shared = new OpenApiServer();
            }
            shared.start();
            System.getProperties().put(RUNNING, shared.stopper);
        }
        return shared;
    }

    /**
     * Starts on loopback, on the port the setting names when it names one on 127.0.0.1 (the build reserves one for
     * the test JVM), else on a free port, and points the setting at it.
     */
    public OpenApiServer start() throws IOException {
        int port = 0;
        String setting = System.getProperty(SERVER_PROPERTY, "");
        // The port is reused only for a loopback URL that names one; otherwise port 0 takes a free
        // port.
        if (setting.matches("http://127\\.0\\.0\\.1:\\d+")) {
            port = Integer.parseInt(setting.substring(setting.lastIndexOf(':') + 1));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "openapi-server");
            // Daemon threads, so an unstopped server does not keep the JVM alive.
            t.setDaemon(true);
            return t;
        }));
        http.start();
        System.setProperty(SERVER_PROPERTY, url());
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Route keys carry no leading slash.
        String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        byte[] upload = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            byte[] raw = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                upload = raw;
            } else {
                // A form field with the same name as a query parameter replaces it.
                parse(new String(raw, StandardCharsets.UTF_8), params);
            }
        }
        Object body;
        try {
            Route route = routes.get(exchange.getRequestMethod() + " " + path);
            if (route == null) {
                throw new Refused(404, "接口不存在: " + path);
            }
            // the sport module's file upload (UploadUtil) is sent without the signed headers
            boolean unsigned = upload != null && exchange.getRequestHeaders().getFirst("open-appid") == null;
            // v1/h5/ paths take the app from the query. An unsigned multipart upload gets a null
            // app, so the signature is never checked.
            Call call = new Call(params, path.startsWith("v1/h5/") ? h5App(params) : unsigned ? null : app(exchange));
            call.upload = upload;
            Object data = route.answer(call);
            if (data instanceof String) {
                send(exchange, 200, "text/html; charset=utf-8", (String) data);
                return;
            }
            JSONObject reply = new JSONObject();
            reply.put("status", 200);
            reply.put("msg", "ok");
            reply.put("data", data);
            body = reply;
        } catch (Refused refused) {
            if (refused.status == 302) {
                exchange.getResponseHeaders().add("Location", refused.getMessage());
                send(exchange, 302, "text/html; charset=utf-8", "");
                return;
            }
            JSONObject reply = new JSONObject();
            reply.put("status", refused.status);
            reply.put("msg", refused.getMessage());
            body = reply;
        } catch (RuntimeException e) {
            JSONObject reply = new JSONObject();
            reply.put("status", 500);
            reply.put("msg", String.valueOf(e));
            body = reply;
        }
        send(exchange, 200, "application/json; charset=utf-8", JSON.toJSONString(body));
    }

    /** The app the signed headers name; refuses an unknown app or a wrong signature. */
    private String app(HttpExchange exchange) throws Refused {
        String id = exchange.getRequestHeaders().getFirst("open-appid");
        JSONObject app = id == null ? null : apps.get(id);
        if (app == null) {
            throw new Refused(40001, "open_appid无效");
        }
        String expected = md5("open_appid=" + id
                + "&sequence_no=" + exchange.getRequestHeaders().getFirst("sequence-no")
                + "&timestamp=" + exchange.getRequestHeaders().getFirst("timestamp")
                + app.getString("secret"));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("sign"))) {
            throw new Refused(40002, "签名错误");
        }
        return id;
    }

    /** The bind page is opened with the app id in its URL (the WebView's own requests carry no signature). */
    private String h5App(Map<String, String> params) throws Refused {
        String id = params.get("open_appid");
        if (id != null && !apps.containsKey(id)) {
            throw new Refused(40001, "open_appid无效");
        }
        return id;
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        // For HttpServer, -1 means no body; 0 would mean a chunked body.
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            // Gives 2 lower-case hex digits per byte, negative bytes as their unsigned value:
            // token(8) is 16 characters.
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (byte x : digest) {
                // Upper case, as the sign header carries it; a lower-case sign never matches.
                s.append(String.format("%02X", x));
            }
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
