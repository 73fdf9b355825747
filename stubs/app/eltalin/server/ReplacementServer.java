// Replacement for the app's backend (app.example, service.example, quiz.example, api.example), which
// cannot be had: a small HTTP server on 127.0.0.1 whose state is seeded from stubs/server-data.json.
package app.eltalin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts with a fresh copy of the seed file, keeps the whole state as one gson tree and answers
 * every call from it. Handlers run one at a time: each holds the lock on {@link #state}.
 */
public final class ReplacementServer {
    static final String SEED = "stubs/server-data.json";
    static final String JSON = "application/json; charset=utf-8";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final JsonObject state;
    private final HttpServer http;
    private final ExecutorService executor;

    private ReplacementServer(JsonObject state, HttpServer http, ExecutorService executor) {
        this.state = state;
        this.http = http;
        this.executor = executor;
    }

    /** Binds 127.0.0.1 on the given port (0 = a free one) and loads the seed from the working directory. */
    public static ReplacementServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        JsonObject state;
        try (Reader in = Files.newBufferedReader(Paths.get(SEED), StandardCharsets.UTF_8)) {
            state = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + SEED, e);
        }
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot bind 127.0.0.1:" + port, e);
        }
        ExecutorService executor = Executors.newFixedThreadPool(4, task -> {
            Thread thread = new Thread(task, "replacement-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        ReplacementServer server = new ReplacementServer(state, http, executor);
        server.routes();
        http.start();
        return server;
    }

    /** "http://127.0.0.1:PORT", the value for the eltalin.server setting. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** That user's live state (calls keep changing it), or null; best read while no call is in flight. */
    public JsonObject user(String username) {
        synchronized (state) {
            return userNamed(username);
        }
    }

    private void routes() {
        LoginHandler login = new LoginHandler(this);
        QuizHandler quiz = new QuizHandler(this);
        TournamentHandler tournament = new TournamentHandler(this);
        TicketHandler ticket = new TicketHandler(this);
        json("/ajax/login.php", login::login);
        json("/ajax/user.php", login::user);
        json("/cron/invoice.php", login::invoice);
        json("/ajax/quiz.php", quiz::quiz);
        json("/ajax/tournament.php", tournament::tournament);
        json("/ajax/earn.php", tournament::earn);
        json("/ajax/ticket.php", ticket::ticket);
        http.createContext("/img/", new ImageHandler());
        http.createContext("/", exchange -> {
            try {
                exchange.getRequestBody().readAllBytes();
                sendJson(exchange, 404, failure(404, "Not found"));
            } finally {
                exchange.close();
            }
        });
    }

    /** What a handler does with one call; a refusal is thrown as {@link Refusal}. */
    interface Action {
        JsonObject answer(Call call);
    }

    private void json(String path, Action action) {
        http.createContext(path, exchange -> {
            try {
                answer(exchange, path, action);
            } finally {
                exchange.close();
            }
        });
    }

    private void answer(HttpExchange exchange, String path, Action action) throws IOException {
        Map<String, String> params;
        try {
            params = params(exchange);
        } catch (IllegalArgumentException e) {
            sendJson(exchange, 200, failure(400, "Malformed parameters"));
            return;
        }
        if (!exchange.getRequestURI().getPath().equals(path)) {
            sendJson(exchange, 404, failure(404, "Not found"));
            return;
        }
        // Refusals travel as HTTP 200 too: Volley hands other codes to the error listener, and the
        // app reads the JSON status and err in its response listener.
        int code = 200;
        byte[] body;
        synchronized (state) {
            JsonObject answer;
            try {
                answer = action.answer(new Call(this, params));
            } catch (Refusal refusal) {
                answer = failure(refusal.status, refusal.err);
            } catch (RuntimeException e) {
                code = 500;
                answer = failure(500, "Server error: " + e);
            }
            body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        }
        send(exchange, code, JSON, body);
    }

    /** Query string and urlencoded body merged; the body wins on a name given twice. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            decode(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void decode(String form, Map<String, String> into) {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }

    static void sendJson(HttpExchange exchange, int code, JsonObject answer) throws IOException {
        send(exchange, code, JSON, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    // ---- state lookups (callers hold the lock) ----

    JsonArray list(String name) {
        return state.getAsJsonArray(name);
    }

    /** The first object of the list whose field, as a string, equals the value. */
    JsonObject find(String list, String field, String value) {
        for (JsonElement element : list(list)) {
            JsonObject item = element.getAsJsonObject();
            if (item.has(field) && item.get(field).getAsString().equals(value)) {
                return item;
            }
        }
        return null;
    }

    JsonObject userNamed(String username) {
        if (username == null) {
            return null;
        }
        for (JsonElement element : list("users")) {
            if (str(element.getAsJsonObject(), "username").equalsIgnoreCase(username.trim())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** One more than the largest number in that field over the list (1 for an empty list). */
    static int nextId(JsonArray items, String field) {
        int max = 0;
        for (JsonElement element : items) {
            max = Math.max(max, Integer.parseInt(element.getAsJsonObject().get(field).getAsString()));
        }
        return max + 1;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- JSON helpers ----

    static String str(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static int num(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    /** A detached copy of the named fields that the object has. */
    static JsonObject copy(JsonObject from, String... fields) {
        JsonObject out = new JsonObject();
        for (String field : fields) {
            if (from.has(field)) {
                out.add(field, from.get(field).deepCopy());
            }
        }
        return out;
    }

    static JsonArray copyAll(JsonArray from, String... fields) {
        JsonArray out = new JsonArray();
        for (JsonElement element : from) {
            out.add(copy(element.getAsJsonObject(), fields));
        }
        return out;
    }

    static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.add("data", data);
        return answer;
    }

    static JsonObject ok(int data) {
        return ok(new JsonPrimitive(data));
    }

    static JsonObject okMsg(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.addProperty("msg", msg);
        return answer;
    }

    static JsonObject failure(int status, Object err) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.add("err", err instanceof JsonElement ? (JsonElement) err : new JsonPrimitive(String.valueOf(err)));
        return answer;
    }

    /** A refusal: answered as {status, err} (err a string, or an array for ticket create). */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final Object err;

        Refusal(int status, Object err) {
            super(String.valueOf(err), null, false, false);
            this.status = status;
            this.err = err;
        }
    }

    /** One request: the merged params and the user its loginKey names (null if none). */
    static final class Call {
        final Map<String, String> params;
        final JsonObject user;

        Call(ReplacementServer server, Map<String, String> params) {
            this.params = params;
            String key = text("loginKey");
            this.user = key.isEmpty() ? null : server.find("users", "key", key);
        }

        /** The trimmed param, "" when missing. */
        String text(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        int number(String name) {
            if (text(name).isEmpty()) {
                throw new Refusal(400, name + " is required");
            }
            return number(name, 0);
        }

        int number(String name, int missing) {
            String value = text(name);
            if (value.isEmpty()) {
                return missing;
            }
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new Refusal(400, "Invalid " + name);
            }
        }

        /** The caller, or the 401 refusal every call but login.php gives for an unknown key. */
        JsonObject me() {
            if (user == null) {
                throw new Refusal(401, "Invalid login key");
            }
            return user;
        }
    }
}
