/*
 * Stand-in for the ad SDK's servers (the "*.example" hosts of the code, and the tracker): an HTTPS
 * server on 127.0.0.1 port 443, with the certificate for those hosts in stubs/adserver.p12, the JVM's
 * trust store, and an HTTP server on port 80 that serves only the images at /files/; the test JVM
 * resolves those host names to it through -Djdk.net.hosts.file=stubs/hosts, so the URLs in the code
 * stay as written. It decrypts what the SDK sends with the app's keys, keeps it, and answers from
 * it and from what its caller gives it (a referral, a campaign's steps, AdPOPcorn's campaigns,
 * messages and images). refuse() makes it answer every request with a failure; delay(ms) makes it
 * hold each request that long before it answers.
 */
package adserver;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdServer {
    private final String appKey;
    private final String hashKey;
    private final HttpServer server;
    private final HttpsServer secureServer;
    /** Each request as its path and the decrypted payload. */
    public final List<String[]> received = new CopyOnWriteArrayList<String[]>();
    /** The referral that an install gets ("-1": none), and the campaign steps that "event complete" reports. */
    public volatile String referralKey = "-1";
    public final List<String> conversionKeys = new CopyOnWriteArrayList<String>();
    public final List<String> campaignActivities = new CopyOnWriteArrayList<String>();
    /** AdPOPcorn's campaigns (the list's "Campaigns" entries) and messages ({ID, From, Title, Body, Status, Time}), given by the caller. */
    public final List<JSONObject> campaigns = new CopyOnWriteArrayList<JSONObject>();
    public final List<JSONObject> messages = new CopyOnWriteArrayList<JSONObject>();
    /** Client rewards waiting for the user: {CampaignKey, CampaignName, ItemKey, ItemName, RTID, Quantity}. */
    public final List<JSONObject> rewards = new CopyOnWriteArrayList<JSONObject>();
    /** The images and files served at /files/ (a popicon's or a campaign's image), by name. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /** Pop codes by device and app. */
    private final Map<String, String> popCodes = new ConcurrentHashMap<String, String>();
    private final List<String> readMessages = new CopyOnWriteArrayList<String>();
    private final Map<String, String> userNumbers = new ConcurrentHashMap<String, String>();
    private volatile boolean refusing = false;
    private volatile long delayMillis = 0;

    public AdServer(String appKey, String hashKey) throws Exception {
        this.appKey = appKey;
        this.hashKey = hashKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/", this::handle);
        server.start();
        KeyStore store = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keys.getKeyManagers(), null, null);
        secureServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        secureServer.createContext("/", this::handle);
        secureServer.setExecutor(Executors.newCachedThreadPool());
        secureServer.start();
    }

    public void refuse(boolean refusing) {
        this.refusing = refusing;
    }

    public void delay(long millis) {
        this.delayMillis = millis;
    }

    public void stop() {
        server.stop(0);
        secureServer.stop(0);
    }

    private String decrypt(String payload, boolean md5Key) throws Exception {
        byte[] key = md5Key ? MessageDigest.getInstance("MD5").digest(hashKey.getBytes("UTF-8")) : Arrays.copyOf(hashKey.getBytes("UTF-8"), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return new String(cipher.doFinal(Base64.decode(payload, Base64.DEFAULT)), "UTF-8");
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    /** The HMAC-MD5 of a request's fields with the hash key, in hex, as the SDK signs them. */
    private String signed(String fields) throws Exception {
        Mac hmac = Mac.getInstance("HmacMD5");
        hmac.init(new SecretKeySpec(hashKey.getBytes("UTF-8"), "HmacMD5"));
        StringBuilder out = new StringBuilder();
        for (byte b : hmac.doFinal(fields.getBytes("UTF-8"))) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    /** A query string that the SDK sends in Base64 ("querystring=" or "q="), as its fields; its values are not URL-escaped. */
    private static Map<String, String> query(String encoded) throws Exception {
        return form(new String(Base64.decode(encoded, Base64.DEFAULT), "UTF-8").replace("+", "%2B"));
    }

    /**
     * AdPOPcorn's calls: messages, pop codes, the tracer, rewards, the campaign list and a campaign's
     * event page. An unknown media key is refused with the endpoint's answer shape, holding nothing.
     */
    private String adpopcorn(String path, Map<String, String> fields) throws Exception {
        String encoded = fields.containsKey("querystring") ? fields.get("querystring") : fields.get("q");
        Map<String, String> params = query(encoded != null ? encoded : "");
        received.add(new String[] { path, new JSONObject(params).toString() });
        String media = params.containsKey("msgReceiver") ? params.get("msgReceiver").split("_")[0]
                : params.containsKey("appkey") ? params.get("appkey") : params.containsKey("appKey") ? params.get("appKey") : params.get("mc");
        boolean known = media != null && media.equals(appKey);
        List<JSONObject> campaigns = known ? this.campaigns : new ArrayList<JSONObject>();
        JSONObject answer = new JSONObject().put("Result", true).put("ResultCode", 1).put("ResultMsg", "success");
        if (path.endsWith("/GetMessageByReceiverEncode")) {
            JSONArray unread = new JSONArray();
            for (JSONObject message : known ? messages : new ArrayList<JSONObject>()) {
                if (!readMessages.contains(params.get("msgReceiver") + "/" + message.getString("ID"))) {
                    unread.put(new JSONObject(message.toString()).put("To", params.get("msgReceiver")));
                }
            }
            answer.put("ResultDesc", "success").put("Messages", unread);
        } else if (path.endsWith("/ReadMessageEncode")) {
            if (known) {
                readMessages.add(params.get("msgReceiver") + "/" + params.get("msgId"));
            }
            answer.put("ResultDesc", "success");
        } else if (path.endsWith("/GetMobilePopCodeEncode")) {
            if (known) {
                popCodes.putIfAbsent(params.get("deviceid") + "/" + params.get("appkey"),
                        String.format("%08d", Math.abs(java.util.UUID.randomUUID().hashCode()) % 100000000));
            }
            answer.put("PopCode", known ? popCodes.get(params.get("deviceid") + "/" + params.get("appkey")) : "");
        } else if (path.endsWith("/MobileTracerEncode")) {
            boolean valid = signed(params.get("puid") + params.get("appKey") + params.get("vendor")).equals(params.get("signedValue"));
            answer.put("Result", valid).put("ResultCode", valid ? 1 : 1000).put("ResultMsg", valid ? "success" : "invalid signature");
        } else if (path.endsWith("/CompletePendingRewardItem")) {
            String signed = signed(params.get("mc") + params.get("usn") + params.get("gusn") + params.get("cv") + params.get("rkey"));
            JSONObject given = null;
            for (JSONObject reward : known ? rewards : new ArrayList<JSONObject>()) {
                given = signed.equals(params.get("sign")) && reward.optString("RTID").equals(params.get("rkey")) ? reward : given;
            }
            if (given == null || !rewards.remove(given)) {
                answer.put("Result", false).put("ResultCode", 1000).put("ResultMsg", "no such reward");
            }
            answer.put("IsTest", false);
        } else if (path.endsWith("/GetPendingRewardItems")) {
            JSONArray pending = new JSONArray(known ? rewards : new ArrayList<JSONObject>());
            answer.put("ResultCode", pending.length() == 0 ? 100 : 1).put("ClientVerify", params.get("cv")).put("GUSN", "").put("Signed", "")
                    .put("USN", params.get("usn")).put("RewardInfos", pending);
        } else if (path.endsWith("/Getadpopcorn")) {
            JSONObject first = campaigns.isEmpty() ? new JSONObject() : campaigns.get(0);
            answer.put("Message", "success").put("Display", !campaigns.isEmpty()).put("RedirectURL", first.optString("RedirectURL", first.optString("LinkedURL")))
                    .put("PopiconImage", new JSONObject().put("ImageURL", first.optString("PopiconImageURL"))).put("IsTracer", false).put("isPopcode", false)
                    .put("AppList", "");
        } else if (path.contains("/GetCampaign")) {
            if (refusing) {
                return new JSONObject().put("Result", false).put("ResultCode", 500).put("ResultMsg", "server error").toString();
            }
            answer.put("GlobalCampaignVersion", 1 + campaigns.size()).put("PrivateCampaignVersion", 1).put("IsTest", false).put("IsPointEnable", false)
                    .put("Campaigns", new JSONArray(campaigns));
        } else if (path.endsWith("/GetEventPageByEncodedQuery")) {
            JSONObject page = null;
            for (JSONObject campaign : campaigns) {
                page = campaign.optString("CampaignKey").equals(params.get("campaignkey")) ? campaign : page;
            }
            if (page == null) {
                answer.put("Result", false).put("ResultCode", 1000).put("ResultMsg", "no campaign to join");
            }
            answer.put("IsTest", false).put("RedirectURL", page == null ? "" : page.optString("RedirectURL", page.optString("LinkedURL")));
        } else {
            throw new IllegalArgumentException("no endpoint " + path);
        }
        if (!known) {
            answer.put("Result", false).put("ResultCode", 200).put("ResultMsg", "unknown media key").put("ResultDesc", "unknown media key")
                    .put("Message", "unknown media key");
        }
        return answer.toString();
    }

    private void reply(HttpExchange exchange, String body) {
        try {
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            exchange.close();
        }
    }

    /** GET /files/name: an image or file of "files". */
    private void serveFile(HttpExchange exchange) {
        byte[] body = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        try {
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    private void handle(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("GET") && path.startsWith("/files/")) {
            serveFile(exchange);
            return;
        }
        if (!(exchange instanceof HttpsExchange)) {
            try {
                exchange.sendResponseHeaders(403, -1);
            } catch (Exception e) {
                // the client went away
            }
            exchange.close();
            return;
        }
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (path.toLowerCase().startsWith("/adpopcorn/")) {
            try {
                Map<String, String> fields = form(exchange.getRequestURI().getRawQuery() != null ? exchange.getRequestURI().getRawQuery() : "");
                fields.putAll(form(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")));
                reply(exchange, adpopcorn(path, fields));
            } catch (Exception e) {
                reply(exchange, "{\"Result\":false,\"ResultCode\":-1,\"ResultDesc\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
            }
            return;
        }
        JSONObject answer;
        try {
            Map<String, String> fields = form(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            boolean md5Key = path.endsWith("/GetReferral") || path.endsWith("/eventcomplete");
            JSONObject payload = new JSONObject(decrypt(fields.get("j"), md5Key));
            if (!appKey.equals(payload.optString("appkey")) || refusing) {
                throw new IllegalArgumentException("refused");
            }
            received.add(new String[] { path, payload.toString() });
            answer = new JSONObject().put("Result", true);
            if (path.endsWith("/GetReferral")) {
                String openudid = payload.optString("openudid");
                userNumbers.putIfAbsent(openudid, String.valueOf(1000 + userNumbers.size()));
                answer.put("Data", new JSONObject().put("conversion_key_list", new JSONArray(conversionKeys).toString())
                        .put("referralKey", referralKey).put("user_no", userNumbers.get(openudid)).toString());
            } else if (path.endsWith("/eventcomplete")) {
                answer.put("Data", new JSONObject().put("campaign_activity", new JSONArray(campaignActivities)).put("is_popup", false));
            }
        } catch (Exception e) {
            answer = new JSONObject();
            try {
                answer.put("Result", false).put("ResultMsg", String.valueOf(e.getMessage()));
            } catch (Exception never) {
                throw new IllegalStateException(never);
            }
        }
        reply(exchange, answer.toString());
    }
}
