/*
 * Stand-in for the game's backend server, which the SDK's ApiManager talks to. An HTTP server on
 * 127.0.0.1 that answers each API method from what it was sent and what it holds in memory. It
 * accepts only the API key that it is started with; any other key is refused as UNAUTHORIZED.
 */
package galnofen.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class BackendServer {
    /** One API method: answers the params of a request, or throws an error. */
    public interface Method {
        JSONObject answer(JSONObject request, JSONObject params) throws Exception;
    }

    /** An error answer with its code. */
    public static class BackendError extends Exception {
        final String code;

        public BackendError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final String apiKey;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Method> methods = new ConcurrentHashMap<String, Method>();
    /** Every request received, in order. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();
    /** What "appStart" gives the app: its status, envars cargo and plugins' envars. */
    public volatile String status = "DEVELOPMENT";
    public volatile JSONObject cargo = new JSONObject();
    public volatile JSONObject envars = new JSONObject();
    private final Map<String, String> tinyIds = new ConcurrentHashMap<String, String>();

    public BackendServer(int port, String apiKey) throws Exception {
        this.apiKey = apiKey;
        methods.put("appStart", (request, params) -> new JSONObject().put("status", status).put("cargo", cargo).put("envars", envars));
        methods.put("tinyIdCreate", (request, params) -> {
            String id;
            do {
                id = Long.toString(Math.abs(random.nextLong()) % 2176782336L, 36);
            } while (tinyIds.putIfAbsent(id, request.optString("installId")) != null);
            return new JSONObject().put("tinyId", id);
        });
        methods.put("tinyIdFind", (request, params) -> {
            String id = params.optString("tinyId");
            if (!tinyIds.containsKey(id)) {
                throw new BackendError("TINYID_NOT_FOUND", "no tiny id " + id);
            }
            return new JSONObject().put("tinyId", id);
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) {
        int code = 200;
        JSONObject answer;
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            JSONObject request = new JSONObject(body.toString("UTF-8"));
            received.add(request);
            JSONObject params = request.optJSONObject("params") != null ? request.optJSONObject("params") : new JSONObject();
            Method method = methods.get(request.optString("method"));
            if (!apiKey.equals(request.optString("apiKey"))) {
                code = 401;
                throw new BackendError("UNAUTHORIZED", "unknown API key");
            }
            if (method == null) {
                code = 404;
                throw new BackendError("UNKNOWN_METHOD", "no API method " + request.optString("method"));
            }
            JSONObject result = method.answer(request, params);
            if (params.has("cargo")) {
                result.put("cargo", params.get("cargo"));
            }
            answer = new JSONObject().put("params", result);
        } catch (Exception e) {
            try {
                answer = new JSONObject().put("error", new JSONObject()
                        .put("code", e instanceof BackendError ? ((BackendError) e).code : "SERVER_ERROR").put("message", e.getMessage()));
            } catch (Exception never) {
                throw new IllegalStateException(never);
            }
            code = code == 200 ? 400 : code;
        }
        try {
            byte[] bytes = answer.toString().getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            exchange.close();
        }
    }
}
