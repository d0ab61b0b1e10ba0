package com.dallavan.hcn.pub.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the wristband vendor's firmware update server (com.garmetor.wristband.DfuUpdateChecker), test
 * scope, on loopback. It holds a catalogue of firmware releases, each named by its 64-character hardwareInfo
 * (hardware part: the first 16 characters, firmware version: the rest). GET /open/updateVersionNew.action?hardwareInfo=X
 * answers the newest release for X's hardware whose version is above X's ({"status":1,"object":{...}}), else
 * {"status":0,"errCode":1,"msg":...}. The app reaches it through the setting DfuUpdateChecker.SERVER_PROPERTY.
 */
public class FirmwareUpdateServerStandIn {

    private final List<JSONObject> releases = new ArrayList<>();
    private final HttpServer server;

    public FirmwareUpdateServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/open/updateVersionNew.action", this::handle);
        server.start();
    }

    /** The base address (http://127.0.0.1:port) for the app's setting. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public FirmwareUpdateServerStandIn release(String hardwareInfo, String hardwareName, String hardwareUrl, String note)
            throws JSONException {
        releases.add(new JSONObject().put("hardwareInfo", hardwareInfo).put("hardwareName", hardwareName)
                .put("hardwareUrl", hardwareUrl).put("note", note));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String asked = query != null && query.startsWith("hardwareInfo=") ? query.substring(13) : "";
        JSONObject reply = new JSONObject();
        try {
            JSONObject newest = null;
            for (JSONObject release : releases) {
                String info = release.getString("hardwareInfo");
                if (asked.length() == 64 && info.regionMatches(0, asked, 0, 16)
                        && info.substring(16).compareTo(asked.substring(16)) > 0
                        && (newest == null || info.compareTo(newest.getString("hardwareInfo")) > 0)) {
                    newest = release;
                }
            }
            if (newest != null) {
                reply.put("status", 1).put("object", newest);
            } else {
                reply.put("status", 0).put("errCode", 1).put("msg", "no newer firmware for " + asked);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
