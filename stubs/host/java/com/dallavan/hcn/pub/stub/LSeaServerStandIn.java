package com.dallavan.hcn.pub.stub;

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

/**
 * Stand-in for the LSea health-archive SDK's server (test scope, HTTP on loopback; the SDK's requests reach it through
 * the setting lsea.server, which takes the place of LSeaNetUrl.BASE_CLIENT). It answers the agreement page's
 * GET v1/protocal/protocolInfo?acl=..&data={"cd":<agreement code>} with {"code":0,"data":{"cd":..,"content":<html>}}
 * from its data file lsea/protocols.json (code -> text); an unknown code gets HTTP 404.
 */
public class LSeaServerStandIn {

    private final JSONObject protocols;
    private final HttpServer server;

    public LSeaServerStandIn() throws IOException, JSONException {
        try (InputStream in = LSeaServerStandIn.class.getResourceAsStream("/lsea/protocols.json")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            protocols = new JSONObject(bytes.toString("UTF-8"));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/protocal/protocolInfo", this::protocol);
        server.start();
    }

    /** The value for the setting lsea.server (http://127.0.0.1:port/). */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void protocol(HttpExchange exchange) throws IOException {
        byte[] out = new byte[0];
        try {
            for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
                String code = pair.startsWith("data=")
                        ? new JSONObject(URLDecoder.decode(pair.substring(5), "UTF-8")).optString("cd") : "";
                if (protocols.has(code)) {
                    out = new JSONObject().put("code", 0).put("data", new JSONObject().put("cd", code)
                            .put("content", protocols.getString(code))).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (JSONException e) {
            out = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(out.length == 0 ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
