package com.solmeza.multi.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replacement (test scope, in-process on loopback) for the band maker's firmware server that the
 * SDK's CheckNewVersionRequest and FirmwarePackageManager reach. It holds the latest release of each
 * product (version, description, package bytes) and answers:
 * GET /firmware/check?productId=..&fwVersion=.. : {"code":0,"data":{version,url,description}} when
 * the release is newer than fwVersion (dotted numbers), {"code":0} when not, {"code":1} for an
 * unknown product; GET /firmware/package/{productId}/{version} : the package.
 */
public class FirmwareServer {

    public static class Release {
        final String version;
        final String description;
        final byte[] zip;

        public Release(String version, String description, byte[] zip) {
            this.version = version;
            this.description = description;
            this.zip = zip;
        }
    }

    private final Map<String, Release> releases = new LinkedHashMap<String, Release>();
    private final HttpServer server;

    public FirmwareServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/firmware/check", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                Release release = releases.get(query.get("productId"));
                Map<String, Object> answer = new LinkedHashMap<String, Object>();
                answer.put("code", release == null ? 1 : 0);
                if (release != null && compare(release.version, query.get("fwVersion")) > 0) {
                    Map<String, Object> data = new LinkedHashMap<String, Object>();
                    data.put("version", release.version);
                    data.put("url", url() + "/firmware/package/" + query.get("productId") + "/" + release.version);
                    data.put("description", release.description);
                    answer.put("data", data);
                }
                reply(exchange, 200, new Gson().toJson(answer).getBytes("UTF-8"));
            }
        });
        server.createContext("/firmware/package/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String[] parts = exchange.getRequestURI().getPath().split("/");
                Release release = parts.length == 5 ? releases.get(parts[3]) : null;
                if (release == null || !release.version.equals(parts[4])) {
                    reply(exchange, 404, new byte[0]);
                } else {
                    reply(exchange, 200, release.zip);
                }
            }
        });
        server.start();
    }

    public void release(String productId, Release release) {
        releases.put(productId, release);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Dotted version numbers compared part by part: 1.10 is newer than 1.9. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
