package com.dallavan.hcn.pub.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the nucleic-acid result service that SarasofCheckActivity calls (test scope, HTTP on loopback; the app
 * reaches it through the setting Constants.NUCLEIC_SERVER). GET /api/epidemic/nucleic/token/v2?channel=..&password=..
 * &patientId=..&userId=..&identityNo=.. issues a token for that patient: {"code":1,"data":{"nuclToken":..}}; a user
 * who has queried queriesPerDay times today gets {"code":0}, one who would query more than persons people
 * {"code":10}. GET /web/nucleic/index.html serves the result page's shell (the page reads its query after '#').
 */
public class NucleicServerStandIn {

    private final int queriesPerDay;
    private final int persons;
    private final HttpServer server;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Integer> queriesToday = new HashMap<>();
    private final Map<String, Set<String>> peopleOf = new HashMap<>();

    public NucleicServerStandIn(int queriesPerDay, int persons) throws IOException {
        this.queriesPerDay = queriesPerDay;
        this.persons = persons;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/epidemic/nucleic/token/v2", this::token);
        server.createContext("/web/nucleic/index.html", this::page);
        server.start();
    }

    /** The base address (http://127.0.0.1:port) for the app's setting. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The token last issued for a patient (null: none). */
    public synchronized String token(String patientId) {
        return tokens.get(patientId);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void token(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String userId = query.get("userId");
        String patientId = query.get("patientId");
        JSONObject answer = new JSONObject();
        try {
            if (userId == null || patientId == null || query.get("identityNo") == null) {
                answer.put("code", -1).put("msg", "参数不全");
            } else {
                String day = userId + "@" + LocalDate.now();
                Set<String> people = peopleOf.computeIfAbsent(userId, u -> new HashSet<>());
                if (queriesToday.getOrDefault(day, 0) >= queriesPerDay) {
                    answer.put("code", 0);
                } else if (!people.contains(query.get("identityNo")) && people.size() >= persons) {
                    answer.put("code", 10);
                } else {
                    queriesToday.merge(day, 1, Integer::sum);
                    people.add(query.get("identityNo"));
                    tokens.put(patientId, UUID.randomUUID().toString().replace("-", ""));
                    answer.put("code", 1).put("data", new JSONObject().put("nuclToken", tokens.get(patientId)));
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(exchange, answer.toString());
    }

    private void page(HttpExchange exchange) throws IOException {
        send(exchange, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>核酸检测结果查询</title></head>"
                + "<body><div id=\"app\"></div></body></html>");
    }

    private static void send(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
