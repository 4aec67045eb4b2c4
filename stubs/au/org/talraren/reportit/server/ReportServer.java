/*
 * STAND-IN for the organisation's report API server, which can't be had here. It does the server's
 * work for the app's calls under /v1/: GET appdata serves the hazard data file; POST report checks
 * and stores a report and answers its uid, history and media; GET report/{uid}/history answers a
 * report's history. addHistory is the staff moving a report on. Runs on its own with
 * `java -cp target/classes au.org.talraren.reportit.server.ReportServer PORT [DATAFILE]`
 * (DATAFILE defaults to the app's bundled src/main/assets/alldata.json), or in-process by start().
 */
package au.org.talraren.reportit.server;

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
                    send(exchange, 200, Json.write(history).getBytes(StandardCharsets.UTF_8));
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
        Map<String, Object> report = (Map<String, Object>) Json.read(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));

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
        send(exchange, 200, Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("error", message);
        send(exchange, status, Json.write(error).getBytes(StandardCharsets.UTF_8));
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

    /** Just enough JSON for the report bodies: objects, arrays, strings, numbers, true, false, null. */
    static final class Json {
        private final String _text;
        private int _pos;

        private Json(String text) {
            _text = text;
        }

        static Object read(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.skipSpace();
            if (json._pos != text.length()) {
                throw new IllegalArgumentException("trailing characters at " + json._pos);
            }
            return value;
        }

        private void skipSpace() {
            while (_pos < _text.length() && Character.isWhitespace(_text.charAt(_pos))) {
                _pos++;
            }
        }

        private void expect(char c) {
            skipSpace();
            if (_pos >= _text.length() || _text.charAt(_pos) != c) {
                throw new IllegalArgumentException("expected '" + c + "' at " + _pos);
            }
            _pos++;
        }

        private Object value() {
            skipSpace();
            if (_pos >= _text.length()) {
                throw new IllegalArgumentException("unexpected end");
            }
            char c = _text.charAt(_pos);
            if (c == '{') {
                Map<String, Object> object = new LinkedHashMap<>();
                expect('{');
                skipSpace();
                if (_text.charAt(_pos) == '}') {
                    _pos++;
                    return object;
                }
                do {
                    skipSpace();
                    String key = string();
                    expect(':');
                    object.put(key, value());
                    skipSpace();
                } while (_text.charAt(_pos++) == ',');
                if (_text.charAt(_pos - 1) != '}') {
                    throw new IllegalArgumentException("expected '}' at " + (_pos - 1));
                }
                return object;
            }
            if (c == '[') {
                List<Object> array = new ArrayList<>();
                expect('[');
                skipSpace();
                if (_text.charAt(_pos) == ']') {
                    _pos++;
                    return array;
                }
                do {
                    array.add(value());
                    skipSpace();
                } while (_text.charAt(_pos++) == ',');
                if (_text.charAt(_pos - 1) != ']') {
                    throw new IllegalArgumentException("expected ']' at " + (_pos - 1));
                }
                return array;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (_text.startsWith(word, _pos)) {
                    _pos += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = _pos;
            while (_pos < _text.length() && "+-0123456789.eE".indexOf(_text.charAt(_pos)) >= 0) {
                _pos++;
            }
            return Double.valueOf(_text.substring(start, _pos));
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            char c;
            while ((c = _text.charAt(_pos++)) != '"') {
                if (c == '\\') {
                    c = _text.charAt(_pos++);
                    switch (c) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(_text.substring(_pos, _pos + 4), 16)); _pos += 4; break;
                        default: sb.append(c);
                    }
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }

        static String write(Object value) {
            if (value == null) {
                return "null";
            }
            if (value instanceof Map) {
                StringBuilder sb = new StringBuilder("{");
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    sb.append(sb.length() > 1 ? "," : "").append(write(entry.getKey().toString())).append(':').append(write(entry.getValue()));
                }
                return sb.append('}').toString();
            }
            if (value instanceof List) {
                StringBuilder sb = new StringBuilder("[");
                for (Object item : (List<?>) value) {
                    sb.append(sb.length() > 1 ? "," : "").append(write(item));
                }
                return sb.append(']').toString();
            }
            if (value instanceof String) {
                StringBuilder sb = new StringBuilder("\"");
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        sb.append('\\').append(c);
                    } else if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
                return sb.append('"').toString();
            }
            return value.toString();
        }
    }
}
