package com.dallavan.hcn.pub.stub;

import com.briririo.blesdk.common.Md5Util;
import com.briririo.blesdk.common.PathConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the body-fat scale vendor's AuthorizationServer (com.briririo.blesdk ApiConfig.serverUrl), test
 * scope, on loopback; the app reaches it through the setting ApiConfig.serverUrl = {@link #address()}.
 * It authorizes each measurement by its auth_code and the signature the SDK makes with the client's secret
 * (md5 of the parameter values in order, then the secret), and answers POST {serverUrl}{PathConfig.measurePath}
 * (auth_code, userid, height, age, gender, mac, weight, bia, sign) with the body composition computed from weight,
 * impedance, height, age and gender: fat-free mass 0.518·H²/Z + 0.231·W + 4.229·male − 4.104, body fat %, water %
 * (0.73 of fat-free mass), bone kg (0.055 of fat-free mass), muscle % (fat-free mass less bone), BMI, basal
 * metabolism 370 + 21.6·fat-free mass, visceral fat level from BMI and age.
 * Replies {"code":0,"msg":"ok","data":{...}}, or code 401 (authorization) / 400 (parameters).
 */
public class BriririoAuthorizationServerStandIn {

    private static final String[] SIGNED = {"auth_code", "userid", "height", "age", "gender", "mac", "weight", "bia"};
    private final Map<String, String> clients = new HashMap<>();
    private final HttpServer server;

    public BriririoAuthorizationServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/AuthorizationServer" + PathConfig.measurePath, this::measure);
        server.start();
    }

    /** The server address for ApiConfig.serverUrl. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/AuthorizationServer";
    }

    /** Registers a client: its auth_code and secret. */
    public BriririoAuthorizationServerStandIn client(String authCode, String secret) {
        clients.put(authCode, secret);
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void measure(HttpExchange exchange) throws IOException {
        Map<String, String> params = form(exchange.getRequestBody());
        JSONObject reply = new JSONObject();
        try {
            StringBuilder signed = new StringBuilder();
            for (String name : SIGNED) {
                signed.append(params.containsKey(name) ? params.get(name) : "");
            }
            String secret = clients.get(params.get("auth_code"));
            if (secret == null || !Md5Util.md5Hex(signed + secret).equals(params.get("sign"))) {
                reply.put("code", 401).put("msg", "unauthorized");
            } else {
                reply = composition(params);
            }
        } catch (NumberFormatException | NullPointerException e) {
            reply = error(400, "bad parameters: " + e.getMessage());
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject composition(Map<String, String> params) throws JSONException {
        double weight = Double.parseDouble(params.get("weight"));
        double impedance = Double.parseDouble(params.get("bia"));
        double height = Double.parseDouble(params.get("height"));
        int age = Integer.parseInt(params.get("age"));
        int male = "1".equals(params.get("gender")) ? 1 : 0;
        if (weight <= 0 || impedance <= 0 || height <= 0) {
            return error(400, "weight, bia and height must be positive");
        }
        double ffm = 0.518 * height * height / impedance + 0.231 * weight + 4.229 * male - 4.104;
        double bone = 0.055 * ffm;
        double bmi = weight / (height / 100 * height / 100);
        JSONObject data = new JSONObject()
                .put("weight", one(weight))
                .put("bodyFat", one((weight - ffm) / weight * 100))
                .put("tbw", one(0.73 * ffm / weight * 100))
                .put("bone", one(bone))
                .put("boneMuscle", one((ffm - bone) / weight * 100))
                .put("bmi", one(bmi))
                .put("kCal", String.valueOf(Math.round(370 + 21.6 * ffm)))
                .put("vFat", String.valueOf(Math.max(1, Math.round(bmi - 15 + age / 10.0 - 3 * male))));
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data);
    }

    private static JSONObject error(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String one(double value) {
        return String.format(Locale.US, "%.1f", value);
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
