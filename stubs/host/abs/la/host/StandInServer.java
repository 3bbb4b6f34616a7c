package abs.la.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's web server (not part of the app): one JDK HttpServer on 127.0.0.1 that
 * answers from a JSON data file (system property stubs.server.data, default
 * stubs/host/server-data.json). REST: any path, routed by its last segment (the method name);
 * POST bodies and answers are JSON, GET testConnection answers the text OK. Requests whose
 * Content-Type names SOAP go to the SOAP handler, when one is set. Methods are added with
 * {@link #addMethod}; a method that accepts an upload passes it to {@link #keepUpload}, which
 * keeps it and appends it as one JSON line to the file named by stubs.server.uploads.
 *
 * Data file: "webUsers" [{username, password (as the app's ABSCripto sends it), webUser {...},
 * customers [customer ids], webUserDepartments [...]}], "customers" [{customerId, ...}].
 */
public class StandInServer {

    /** One call: its JSON body (for SOAP, the operation's arguments) and its AUTH_* headers. */
    public static class Call {
        public final JsonObject body;
        public final String authUsername;
        public final String authPassword;

        public Call(JsonObject body, String authUsername, String authPassword) {
            this.body = body;
            this.authUsername = authUsername;
            this.authPassword = authPassword;
        }
    }

    /** Answers a call with a JsonElement (sent as JSON) or a String (sent as text). */
    public interface Method {
        Object answer(Call call) throws IOException;
    }

    /** Ends a call with this HTTP status and no body. */
    public static class Refusal extends IOException {
        public final int status;

        public Refusal(int status) {
            super("HTTP " + status);
            this.status = status;
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final JsonObject data;
    private final String uploadsFile = System.getProperty("stubs.server.uploads");
    private final List<JsonObject> uploads = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final Map<String, Method> methods = new ConcurrentHashMap<>();
    private final HttpHandler soapHandler;

    /**
     * Loads the data file and starts serving on 127.0.0.1.
     *
     * @param port the port, 0 for any free one
     */
    public StandInServer(int port) throws IOException {
        File file = new File(System.getProperty("stubs.server.data", "stubs/host/server-data.json"));
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        addMethod("testConnection", call -> "OK");
        addMethod("loginWebUserAndRetrieveData", this::login);
        SyncEndpoints.addTo(this);
        soapHandler = new SoapEndpoint(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public JsonObject getData() {
        return data;
    }

    public void addMethod(String name, Method method) {
        methods.put(name, method);
    }

    /** The uploads accepted so far, each {"method": ..., "body": ...}. */
    public List<JsonObject> getUploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    public void keepUpload(String method, JsonObject body) throws IOException {
        JsonObject upload = new JsonObject();
        upload.addProperty("method", method);
        upload.add("body", body);
        uploads.add(upload);
        if (uploadsFile != null) {
            synchronized (uploads) {
                try (Writer out = new FileWriter(uploadsFile, StandardCharsets.UTF_8, true)) {
                    out.write(gson.toJson(upload) + "\n");
                }
            }
        }
    }

    /** Runs the named method; unknown names are refused with 404. */
    public Object answer(String name, Call call) throws IOException {
        Method method = methods.get(name);
        if (method == null) {
            throw new Refusal(404);
        }
        return method.answer(call);
    }

    /** The data file's entry of the web user with this user name and password, or null. */
    public JsonObject findWebUser(String username, String password) {
        for (JsonElement entry : data.getAsJsonArray("webUsers")) {
            JsonObject user = entry.getAsJsonObject();
            if (user.get("username").getAsString().equals(username) && user.get("password").getAsString().equals(password)) {
                return user;
            }
        }
        return null;
    }

    /** The web user of the call's AUTH_* headers; refused with 401 when they match none. */
    public JsonObject checkAuth(Call call) throws Refusal {
        JsonObject user = findWebUser(call.authUsername, call.authPassword);
        if (user == null) {
            throw new Refusal(401);
        }
        return user;
    }

    public static JsonObject errorCode(String code) {
        JsonObject response = new JsonObject();
        response.addProperty("errorCode", code);
        return response;
    }

    private Object login(Call call) {
        JsonObject user = findWebUser(string(call.body, "username"), string(call.body, "password"));
        if (user == null) {
            return errorCode("LOGIN_INVALID_SYS_USER");
        }
        JsonObject response = errorCode("OK");
        response.add("webUser", user.get("webUser"));
        JsonArray customers = new JsonArray();
        for (JsonElement customer : data.getAsJsonArray("customers")) {
            if (user.getAsJsonArray("customers").contains(customer.getAsJsonObject().get("customerId"))) {
                customers.add(customer);
            }
        }
        response.add("customers", customers);
        response.add("webUserDepartments", user.get("webUserDepartments"));
        return response;
    }

    private static String string(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("soap")) {
            soapHandler.handle(exchange);
            return;
        }
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            JsonObject body = new JsonObject();
            if ("POST".equals(exchange.getRequestMethod())) {
                JsonElement parsed = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
                if (parsed.isJsonObject()) {
                    body = parsed.getAsJsonObject();
                }
            }
            Object answer = answer(name, new Call(body, exchange.getRequestHeaders().getFirst("AUTH_USERNAME"),
                    exchange.getRequestHeaders().getFirst("AUTH_PASSWORD")));
            boolean text = answer instanceof String;
            send(exchange, 200, text ? "text/plain" : "application/json", text ? (String) answer : gson.toJson(answer));
        } catch (Refusal refusal) {
            send(exchange, refusal.status, "text/plain", "");
        } catch (RuntimeException | IOException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
