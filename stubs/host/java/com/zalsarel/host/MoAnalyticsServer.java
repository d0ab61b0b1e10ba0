package com.zalsarel.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Replacement for the MO scale vendor's analytics server (com.zalsarel.android.api.net.RestApi), started
 * in-process on loopback; {@link #start()} points the SDK's setting "mo.api.host" at it.
 * <ul>
 * <li>/sdk/authenticateClient {clientId, clientSecret}: a token for a client registered with {@link #registerClient},
 * else 400 {"error":{"code":1001}}.</li>
 * <li>Every other call needs "Authorization: Bearer token" (else 401).</li>
 * <li>/sdk/prepareMeasurement {scaleMac, externalUserId, guest}: keeps the guest (age, gender, height in m).</li>
 * <li>/sdk/measurement (MeasurementRequest: weight in g, impedance in ohm, scaleMode, scaleImpFlag, guest): body
 * composition from weight, impedance, height, age and sex (BMI; total body water by the Kushner-Schoeller
 * formula, fat-free mass = water/0.732, bone 5% of it, muscle the rest; BMR 370 + 21.6 x fat-free mass; no
 * impedance: body fat from BMI, age and sex by the Deurenberg formula, nothing else), stored per user: the
 * reply's latestWeightList/latestBfpList are the user's records, newest last.</li>
 * </ul>
 */
public class MoAnalyticsServer {

    private final HttpServer server;
    private final Map<String, String> clients = new HashMap<>();
    private final List<String> tokens = new ArrayList<>();
    private final Map<String, JSONObject> guests = new HashMap<>();
    private final Map<String, List<double[]>> records = new HashMap<>();

    public MoAnalyticsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sdk/", this::handle);
    }

    public MoAnalyticsServer start() {
        server.start();
        System.setProperty("mo.api.host", "http://127.0.0.1:" + server.getAddress().getPort());
        return this;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("mo.api.host");
    }

    public void registerClient(String clientId, String clientSecret) {
        clients.put(clientId, clientSecret);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            if (path.equals("/sdk/authenticateClient")) {
                String secret = clients.get(body.optString("clientId"));
                if (secret == null || !secret.equals(body.optString("clientSecret"))) {
                    reply(exchange, 400, new JSONObject().put("error", new JSONObject().put("code", 1001)));
                    return;
                }
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                reply(exchange, 200, new JSONObject().put("accessToken", token).put("expiresIn", 7200));
                return;
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !tokens.contains(auth.replace("Bearer ", ""))) {
                reply(exchange, 401, new JSONObject().put("error", new JSONObject().put("code", 1005)));
                return;
            }
            if (path.equals("/sdk/prepareMeasurement")) {
                guests.put(body.optString("scaleMac") + "/" + body.optString("externalUserId"), body.optJSONObject("guest"));
                reply(exchange, 200, new JSONObject());
            } else if (path.equals("/sdk/measurement")) {
                reply(exchange, 200, measurement(body));
            } else {
                reply(exchange, 404, new JSONObject());
            }
        } catch (Exception e) {
            reply(exchange, 500, new JSONObject());
        }
    }

    private JSONObject measurement(JSONObject request) throws Exception {
        String user = request.optString("externalUserId");
        JSONObject guest = request.optJSONObject("guest");
        if (guest == null) {
            guest = guests.get(request.optString("scaleMac") + "/" + user);
        }
        double weight = request.getDouble("weight") / 1000;
        double impedance = request.optDouble("impedance", 0);
        double height = guest.optDouble("height", 1.6) * 100;
        int age = guest.optInt("age", 25);
        boolean male = "MALE".equals(guest.optString("gender"));
        boolean impedanced = request.optBoolean("scaleImpFlag") && impedance > 0;

        double bmi = weight / (height * height / 10000);
        JSONObject result = new JSONObject()
                .put("weight", request.getDouble("weight"))
                .put("bmi", round(bmi))
                .put("scaleMode", request.optString("scaleMode", "NORMAL"))
                .put("scaleImpFlag", request.optBoolean("scaleImpFlag"))
                .put("measureTime", System.currentTimeMillis());
        double bfp;
        if (impedanced) {
            double index = height * height / impedance;
            double water = male ? 0.396 * index + 0.143 * weight + 8.399 : 0.382 * index + 0.105 * weight + 8.315;
            double fatFree = Math.max(0.25 * weight, Math.min(0.95 * weight, water / 0.732));
            double bone = fatFree * 0.05;
            bfp = (weight - fatFree) * 100 / weight;
            result.put("bodyWater", round(Math.min(water, fatFree * 0.8) * 100 / weight))
                    .put("bodyMuscle", round(fatFree - bone))
                    .put("bodyBone", round(bone))
                    .put("basalMetabolism", Math.round(370 + 21.6 * fatFree));
        } else {
            bfp = 1.2 * bmi + 0.23 * age - 10.8 * (male ? 1 : 0) - 5.4;
        }
        result.put("bfp", round(bfp));

        List<double[]> list = records.get(user);
        if (list == null) {
            list = new ArrayList<>();
            records.put(user, list);
        }
        list.add(new double[] {request.getDouble("weight"), round(bfp)});
        JSONArray weights = new JSONArray();
        JSONArray bfps = new JSONArray();
        for (double[] record : list) {
            weights.put(record[0]);
            bfps.put(record[1]);
        }
        return result.put("latestWeightList", weights).put("latestBfpList", bfps);
    }

    private static double round(double value) {
        return Math.round(value * 10) / 10.0;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        String text = out.toString("UTF-8");
        return text.isEmpty() ? "{}" : text;
    }

    private static void reply(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
