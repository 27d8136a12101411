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

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer {
    /** One API method: answers the params of a request, or throws an error. */
    public interface Method {
        JSONObject answer(JSONObject request, JSONObject params) throws Exception;
    }

    /** An error answer with its code. */
    public static class BackendError extends Exception {
        final String code;
        final JSONObject params;

        public BackendError(String code, String message) {
            this(code, message, new JSONObject());
        }

        public BackendError(String code, String message, JSONObject params) {
            super(message);
            this.code = code;
            this.params = params;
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
    /** The app's latest version, when the backend knows one; an app at another version is told of it. */
    public volatile String latestVersion;
    public volatile boolean latestVersionCritical;
    public volatile String appStoreUrl;
    /** Messages for the game, sent with the next answer; push tokens by install id. */
    public final List<JSONObject> outbox = new CopyOnWriteArrayList<JSONObject>();
    public final Map<String, String> pushTokens = new ConcurrentHashMap<String, String>();
    private final Map<String, String> tinyIds = new ConcurrentHashMap<String, String>();
    private final Map<String, JSONObject> members = new ConcurrentHashMap<String, JSONObject>();
    /** Member id by identity ("provider:id"). */
    private final Map<String, String> identities = new ConcurrentHashMap<String, String>();
    /** By install id: its current member, and the time of its last opt-out change. */
    public final Map<String, String> currentMembers = new ConcurrentHashMap<String, String>();
    /** By owner: its state ({data, version, lastModified, deviceName}) and its backup copy. */
    public final Map<String, JSONObject> appStates = new ConcurrentHashMap<String, JSONObject>();
    public final Map<String, JSONObject> backups = new ConcurrentHashMap<String, JSONObject>();
    /** The catalogue (see setCatalogue), the purchases that it took and the subscriptions by install id. */
    public final Map<String, JSONObject> products = new ConcurrentHashMap<String, JSONObject>();
    public final Map<String, JSONObject> packages = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<String, JSONObject>());
    public final List<JSONObject> purchases = new CopyOnWriteArrayList<JSONObject>();
    public final Map<String, JSONArray> subscriptions = new ConcurrentHashMap<String, JSONArray>();
    /** Takeovers and banners by name ({takeoverId or bannerId, images: [{width, height, url}], link}), and the files served at /files/. */
    public final Map<String, JSONObject> takeovers = new ConcurrentHashMap<String, JSONObject>();
    public final Map<String, JSONObject> banners = new ConcurrentHashMap<String, JSONObject>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    public final Map<String, Long> optOuts = new ConcurrentHashMap<String, Long>();

    public BackendServer(int port, String apiKey) throws Exception {
        this.apiKey = apiKey;
        methods.put("appStart", (request, params) -> new JSONObject().put("status", status).put("cargo", cargo).put("envars", envars)
                .putOpt("newAppVersion", latestVersion == null || latestVersion.equals(params.optString("appVersion")) ? null
                        : new JSONObject().put("critical", latestVersionCritical).put("appStoreUrl", appStoreUrl)));
        methods.put("pushRegister", (request, params) -> {
            pushTokens.put(request.optString("installId"), params.getString("token"));
            return new JSONObject();
        });
        methods.put("pushUnregister", (request, params) -> {
            pushTokens.remove(request.optString("installId"));
            return new JSONObject();
        });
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
        methods.put("memberCreate", (request, params) -> new JSONObject().put("member", newMember()));
        methods.put("memberFind", (request, params) -> new JSONObject().put("member", findMember(params)));
        methods.put("memberFindOrCreate", (request, params) -> {
            String key = identityKey(params.getJSONObject("identity"));
            boolean isNew = !identities.containsKey(key);
            if (isNew) {
                JSONObject member = newMember();
                member.getJSONArray("identities").put(params.getJSONObject("identity"));
                identities.put(key, member.getString("id"));
            }
            return new JSONObject().put("member", findMember(params)).put("isNew", isNew);
        });
        methods.put("memberLink", (request, params) -> {
            JSONObject member = memberById(params.optString("id"));
            String key = identityKey(params.getJSONObject("identity"));
            String owner = identities.putIfAbsent(key, member.getString("id"));
            if (owner != null) {
                throw new BackendError("IDENTITY_ALREADY_LINKED", key + " is linked to member " + owner);
            }
            member.getJSONArray("identities").put(params.getJSONObject("identity"));
            return new JSONObject().put("member", member);
        });
        methods.put("memberUnlink", (request, params) -> {
            JSONObject member = memberById(params.optString("id"));
            String key = identityKey(params.getJSONObject("identity"));
            if (!identities.remove(key, member.getString("id"))) {
                throw new BackendError("IDENTITY_NOT_LINKED", key + " is not linked to member " + member.getString("id"));
            }
            JSONArray linked = member.getJSONArray("identities");
            for (int i = linked.length() - 1; i >= 0; i--) {
                if (identityKey(linked.getJSONObject(i)).equals(key)) {
                    linked.remove(i);
                }
            }
            return new JSONObject().put("member", member);
        });
        methods.put("memberSetCurrent", (request, params) -> {
            currentMembers.put(request.optString("installId"), memberById(params.optString("id")).getString("id"));
            return new JSONObject();
        });
        methods.put("memberUnsetCurrent", (request, params) -> {
            currentMembers.remove(request.optString("installId"));
            return new JSONObject();
        });
        methods.put("optOut", (request, params) -> {
            optOuts.put(request.optString("installId"), params.optLong("ts"));
            return new JSONObject().put("ts", params.optLong("ts"));
        });
        methods.put("appStateSave", (request, params) -> {
            String owner = params.getString("owner");
            JSONObject current = appStates.get(owner);
            if (params.optLong("version") != (current != null ? current.getLong("version") : 0)) {
                throw new BackendError("APPSTATE_CONFLICT", "the state of " + owner + " changed since version " + params.optLong("version"), current);
            }
            JSONObject state = new JSONObject().put("data", params.getJSONObject("data")).put("version", params.optLong("version") + 1)
                    .put("lastModified", System.currentTimeMillis()).put("deviceName", params.optString("deviceName"));
            appStates.put(owner, state);
            return new JSONObject(state.toString());
        });
        methods.put("appStateRestore", (request, params) -> {
            JSONObject current = appStates.get(params.getString("owner"));
            if (current == null) {
                throw new BackendError("APPSTATE_NOT_FOUND", "no state of " + params.getString("owner"));
            }
            return new JSONObject(current.toString());
        });
        methods.put("appStateBackup", (request, params) -> {
            backups.put(params.getString("owner"), new JSONObject().put("data", params.getJSONObject("data")).put("lastModified", System.currentTimeMillis()));
            return new JSONObject();
        });
        methods.put("vsCatalogue", (request, params) -> new JSONObject().put("packages", packages(null, null)));
        methods.put("vsPackagesQuery", (request, params) -> new JSONObject().put("packages",
                packages(params.optJSONArray("packageIds"), params.optJSONArray("sections"))));
        methods.put("vsProductsQuery", (request, params) -> {
            JSONArray found = new JSONArray();
            JSONArray ids = params.optJSONArray("productIds");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                if (products.containsKey(ids.optString(i))) {
                    found.put(products.get(ids.optString(i)));
                }
            }
            return new JSONObject().put("products", found);
        });
        methods.put("vsPurchase", (request, params) -> {
            JSONObject transaction = params.getJSONObject("transaction");
            JSONObject pkg = packages.get(transaction.optString("appSku"));
            JSONObject skus = pkg != null ? pkg.optJSONObject("appStoreSkus") : null;
            if (skus == null || !transaction.optString("appStoreSku").equals(skus.optString(transaction.optString("store")))) {
                throw new BackendError("PURCHASE_INVALID", "no package " + transaction.optString("appSku") + " at " + transaction.optString("store"));
            }
            purchases.add(new JSONObject(transaction.toString()).put("installId", request.optString("installId")));
            return new JSONObject().put("packageId", pkg.getString("packageId"));
        });
        methods.put("vsSubscriptions", (request, params) -> {
            subscriptions.put(request.optString("installId"), params.getJSONArray("subscriptions"));
            return new JSONObject();
        });
        methods.put("takeoverList", (request, params) -> new JSONObject().put("names", new JSONArray(takeovers.keySet())));
        methods.put("takeoverLoad", (request, params) -> content(takeovers, params.optString("name"), "TAKEOVER_NOT_FOUND"));
        methods.put("bannerAdLoad", (request, params) -> content(banners, params.optString("name"), "BANNERAD_NOT_FOUND"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The store's catalogue: {products: [{productId, ...}], packages: [{packageId, bundles: [{productId, quantity}], ...}]}. */
    public void setCatalogue(JSONObject catalogue) throws Exception {
        JSONArray list = catalogue.getJSONArray("products");
        for (int i = 0; i < list.length(); i++) {
            products.put(list.getJSONObject(i).getString("productId"), list.getJSONObject(i));
        }
        list = catalogue.getJSONArray("packages");
        for (int i = 0; i < list.length(); i++) {
            packages.put(list.getJSONObject(i).getString("packageId"), list.getJSONObject(i));
        }
    }

    /** The packages of the given ids or sections (all when both are null), each bundle with its product. */
    private JSONArray packages(JSONArray ids, JSONArray sections) throws Exception {
        JSONArray found = new JSONArray();
        for (JSONObject pkg : packages.values()) {
            boolean all = ids == null && sections == null;
            if (all || ids != null && ids.toString().contains(JSONObject.quote(pkg.getString("packageId")))
                    || sections != null && sections.toString().contains(JSONObject.quote(pkg.optString("section")))) {
                JSONObject expanded = new JSONObject(pkg.toString());
                JSONArray bundles = expanded.optJSONArray("bundles");
                for (int i = 0; bundles != null && i < bundles.length(); i++) {
                    bundles.getJSONObject(i).put("product", products.get(bundles.getJSONObject(i).getString("productId")));
                }
                found.put(expanded);
            }
        }
        return found;
    }

    /** GET /files/name: a file of "files", or with "Range: bytes=N-" the rest of it from byte N. */
    private void serveFile(HttpExchange exchange) {
        try {
            byte[] body = files.get(exchange.getRequestURI().getPath().replaceFirst("^/files/", ""));
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = body != null && range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            if (body != null && from > 0 && from >= body.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            if (from > 0) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            }
            exchange.sendResponseHeaders(body == null ? 404 : from > 0 ? 206 : 200, body != null ? body.length - from : -1);
            if (body != null) {
                exchange.getResponseBody().write(body, from, body.length - from);
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    /** The cargo of a request, which every answer gives back. */
    private static Object cargo(JSONObject request) {
        return request == null || request.optJSONObject("params") == null ? null : request.optJSONObject("params").opt("cargo");
    }

    private JSONObject newMember() throws Exception {
        JSONObject member = new JSONObject().put("id", java.util.UUID.randomUUID().toString()).put("identities", new JSONArray());
        members.put(member.getString("id"), member);
        return member;
    }

    private static String identityKey(JSONObject identity) throws Exception {
        return identity.getString("provider") + ":" + identity.getString("id");
    }

    private JSONObject memberById(String id) throws BackendError {
        JSONObject member = members.get(id);
        if (member == null) {
            throw new BackendError("MEMBER_NOT_FOUND", "no member " + id);
        }
        return member;
    }

    /** By "id", or by the member that "identity" is linked to. */
    private JSONObject findMember(JSONObject params) throws Exception {
        if (params.has("identity")) {
            String key = identityKey(params.getJSONObject("identity"));
            if (!identities.containsKey(key)) {
                throw new BackendError("MEMBER_NOT_FOUND", "no member with identity " + key);
            }
            return memberById(identities.get(key));
        }
        return memberById(params.optString("id"));
    }

    private static JSONObject content(Map<String, JSONObject> all, String name, String notFound) throws Exception {
        if (!all.containsKey(name)) {
            throw new BackendError(notFound, "nothing named " + name);
        }
        return new JSONObject(all.get(name).toString());
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) {
        if (exchange.getRequestMethod().equals("GET")) {
            serveFile(exchange);
            return;
        }
        int code = 200;
        JSONObject answer;
        JSONObject request = null;
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            request = new JSONObject(body.toString("UTF-8"));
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
            result.putOpt("cargo", cargo(request));
            if (!outbox.isEmpty()) {
                result.put("messages", new JSONArray(outbox));
                outbox.clear();
            }
            answer = new JSONObject().put("params", result);
        } catch (Exception e) {
            try {
                JSONObject params = e instanceof BackendError ? ((BackendError) e).params : new JSONObject();
                answer = new JSONObject().put("params", params.putOpt("cargo", cargo(request))).put("error", new JSONObject()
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
