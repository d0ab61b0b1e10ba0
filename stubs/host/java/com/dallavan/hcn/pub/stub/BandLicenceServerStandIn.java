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
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vital-signs band vendor's SDK licence server (com.cysavia.band.service.BandService's
 * initWithVendorKey), test scope, on loopback. POST /plugins/healthmanage/bluetoothsdkauth takes
 * {"facturerNo": vendor key, "sdkVer": version} and answers {"result":"0","info": expiry in seconds}. It holds no
 * vendor licence, so it always refuses: every key's licence expired at 0 (1970). The app reaches it through the
 * setting AbHttpUtil.SERVER_PROPERTY.
 */
public class BandLicenceServerStandIn {

    /** The JSON bodies of the licence requests, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public BandLicenceServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/plugins/healthmanage/bluetoothsdkauth", this::handle);
        server.start();
    }

    /** The base address (http://127.0.0.1:port) for the app's setting. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) > 0) {
                body.write(buffer, 0, count);
            }
        }
        String request = body.toString("UTF-8");
        requests.add(request);
        JSONObject reply = new JSONObject();
        try {
            // The request's fields do not shape the reply: every key and version gets the same
            // expired-licence answer.
            reply.put("result", "0").put("info", "0");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
