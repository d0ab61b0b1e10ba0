package com.dallavan.hcn.pub.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the wristband vendor's weather server (com.yc.pedometer.weather.GetWeather), test scope, HTTPS on
 * loopback with a certificate made once per JVM (keytool, for 127.0.0.1 and localhost). It holds each city's weather: GET
 * /ci3/index.php/weather/getweatherforglobal/{city}[/en] answers {"list":[{"now":..,"aqi":..,"daily_forecast":[..]}]}
 * for a known city and {"list":[]} for another. The app reaches it through the setting GetWeather.SERVER_PROPERTY;
 * the JVM trusts its certificate through javax.net.ssl.trustStore = {@link #trustStore()}.
 */
public class WeatherServerStandIn {

    private static final String PATH = "/ci3/index.php/weather/getweatherforglobal/";
    private static final String PASSWORD = "standin";

    private final Map<String, JSONObject> cities = new HashMap<>();
    private final HttpsServer server;

    /** One certificate per JVM: the JVM's default trust is read once, so the trust store must not change. */
    private static KeyStore keys;
    private static File trustStore;

    public WeatherServerStandIn() throws IOException, GeneralSecurityException, InterruptedException {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys(), PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(PATH, this::handle);
        server.start();
    }

    private static synchronized KeyStore keys() throws IOException, GeneralSecurityException, InterruptedException {
        if (keys != null) {
            return keys;
        }
        File dir = Files.createTempDirectory("weather").toFile();
        File keyStore = new File(dir, "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "weather", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
                "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore loaded = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            loaded.load(in, PASSWORD.toCharArray());
        }
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("weather", loaded.getCertificate("weather"));
        trustStore = new File(dir, "trust.p12");
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, PASSWORD.toCharArray());
        }
        keys = loaded;
        return keys;
    }

    /** The base address (https://127.0.0.1:port) for the app's setting. */
    public String address() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A PKCS12 trust store (password "standin") holding the server's certificate. */
    public String trustStore() {
        return trustStore.getPath();
    }

    /**
     * The weather of a city: now (condition code and text, temperature), air quality (null: not measured), and
     * the forecast days, each {condition code, text, max, min}.
     */
    public WeatherServerStandIn city(String name, String code, String text, int tmp, Integer aqi, Integer pm25,
            String[]... days) throws JSONException {
        JSONObject now = new JSONObject().put("tmp", String.valueOf(tmp))
                .put("cond", new JSONObject().put("code", code).put("txt", text));
        JSONArray forecast = new JSONArray();
        for (String[] day : days) {
            forecast.put(new JSONObject().put("cond", new JSONObject().put("code_d", day[0]).put("txt_d", day[1]))
                    .put("tmp", new JSONObject().put("max", day[2]).put("min", day[3])));
        }
        JSONObject weather = new JSONObject().put("now", now).put("daily_forecast", forecast);
        if (aqi != null) {
            weather.put("aqi", new JSONObject().put("city",
                    new JSONObject().put("aqi", String.valueOf(aqi)).put("pm25", String.valueOf(pm25))));
        }
        cities.put(name, weather);
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String rest = exchange.getRequestURI().getRawPath().substring(PATH.length());
        if (rest.endsWith("/en")) {
            rest = rest.substring(0, rest.length() - 3);
        }
        String city = URLDecoder.decode(rest, "UTF-8");
        JSONArray list = new JSONArray();
        if (cities.containsKey(city)) {
            list.put(cities.get(city));
        }
        byte[] body;
        try {
            body = new JSONObject().put("list", list).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
