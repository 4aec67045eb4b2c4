/*
 * STAND-IN for the organisation's report API server, which can't be had here. It does the server's
 * work for the app's calls under /v1/: GET appdata serves the hazard data file; POST report checks
 * and stores a report and answers its uid, history and media; GET report/{uid}/history answers a
 * report's history. addHistory is the staff moving a report on. Runs on its own with
 * `java -cp target/classes:GSON_JAR au.org.talraren.reportit.server.ReportServer PORT [DATAFILE]`
 * (DATAFILE defaults to the app's bundled src/main/assets/alldata.json), or in-process by start().
 */
package au.org.talraren.reportit.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.Strictness;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ReportServer {

    private static final Gson JSON = new GsonBuilder().setStrictness(Strictness.STRICT).serializeNulls().create();

    private final HttpServer _server;
    private final Path _dataFile;
    private final Map<String, Map<String, Object>> _reports = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> _histories = new ConcurrentHashMap<>();
    private volatile String _lastQuery;

    private ReportServer(int port, Path dataFile) throws IOException {
        _dataFile = dataFile;
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        _server.createContext("/v1/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static ReportServer start(int port, Path dataFile) throws IOException {
        ReportServer server = new ReportServer(port, dataFile);
        server._server.start();
        return server;
    }

    public int getPort() {
        return _server.getAddress().getPort();
    }

    public void stop() {
        _server.stop(0);
    }

    /** The report as it was received, or null for an unknown uid. */
    public Map<String, Object> getReport(String uid) {
        return _reports.get(uid);
    }

    /** The decoded query string of the last request, or null when it had none. */
    public String getLastQuery() {
        return _lastQuery;
    }

    /** The staff move a report on: 2 Reviewed, 3 Awaiting Resolution, 4 Resolved. */
    public void addHistory(String uid, int status, String notes) {
        _histories.get(uid).add(historyEntry(status, notes));
    }

    private static Map<String, Object> historyEntry(int status, String notes) {
        Map<String, Object> timestamp = new LinkedHashMap<>();
        timestamp.put("unixTime", System.currentTimeMillis() / 1000);
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("status", status);
        entry.put("timestamp", timestamp);
        entry.put("notes", notes);
        return entry;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        _lastQuery = exchange.getRequestURI().getQuery();
        String[] path = exchange.getRequestURI().getPath().substring("/v1/".length()).split("/");

        try {
            if (method.equals("GET") && path.length == 1 && path[0].equals("appdata")) {
                send(exchange, 200, Files.readAllBytes(_dataFile));
            } else if (method.equals("POST") && path.length == 1 && path[0].equals("report")) {
                submit(exchange);
            } else if (method.equals("GET") && path.length == 3 && path[0].equals("report") && path[2].equals("history")) {
                List<Map<String, Object>> history = _histories.get(path[1]);
                if (history == null) {
                    sendError(exchange, 404, "Unknown report " + path[1]);
                } else {
                    send(exchange, 200, JSON.toJson(history).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                sendError(exchange, 404, "Not found");
            }
        } catch (RuntimeException e) {
            sendError(exchange, 400, "Bad request: " + e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private void submit(HttpExchange exchange) throws IOException {
        Map<String, Object> report = JSON.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), Map.class);

        for (String field : new String[] {"hazardCategory", "region", "submitterName"}) {
            if (report.get(field) == null || report.get(field).toString().trim().isEmpty()) {
                sendError(exchange, 400, field + " is required");
                return;
            }
        }

        String uid = UUID.randomUUID().toString();
        List<Map<String, Object>> history = new ArrayList<>();
        history.add(historyEntry(1, "Report received"));

        List<Map<String, Object>> media = new ArrayList<>();
        Object received = report.get("media");
        int count = received instanceof List ? ((List<?>) received).size() : 0;
        for (int i = 0; i < count; i++) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("urlPath", "media/" + uid + "/" + i + ".jpg");
            item.put("mimeType", "image/jpeg");
            media.add(item);
        }

        _reports.put(uid, report);
        _histories.put(uid, history);

        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("uid", uid);
        answer.put("history", history);
        answer.put("media", media);
        send(exchange, 200, JSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("error", message);
        send(exchange, status, JSON.toJson(error).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 1 ? args[1] : "src/main/assets/alldata.json");
        ReportServer server = start(Integer.parseInt(args[0]), data);
        System.out.println("Report server on http://127.0.0.1:" + server.getPort() + "/v1/ serving " + data);
    }
}
