/*
 * Stand-in for the vendor's servers (licence activation, expiry check, deactivation, version
 * check, upgrade request, device reports, cloud settings), listening on 127.0.0.1 only. It is not
 * the vendor's service: the licence endpoints always refuse, the report endpoints record what the
 * app posts, and a test may serve a file of its own. The cloud settings endpoints keep settings in
 * memory: app-cloud-settings/create keeps the posted settings_file under a new cloud ID and answers
 * that ID (its qr_code_img_url is null: the app draws the QR from the ID itself), /import answers
 * the settings kept under a known cloud_id, /update replaces them; an unknown ID gets status 0
 * and NOT_FOUND. start() points the app's vendor hosts at it through the one setting, the system
 * property "kiosk.server" (see AppConstants.serverUrl).
 */
package net.elrenor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VendorServer {

    private static final String SETTING = "kiosk.server";
    public static final String REFUSAL = "This licence could not be verified. Please contact sales.";
    public static final String NOT_FOUND = "No settings are stored under this cloud ID.";

    /** One request the app sent: its path and its form fields. */
    public static class Request {
        public final String path;
        public final Map<String, String> form;

        Request(String path, Map<String, String> form) {
            this.path = path;
            this.form = form;
        }
    }

    private static HttpServer server;
    private static final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private static final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
    /** Settings files (JSON text) kept under their cloud IDs. */
    private static final Map<String, String> cloudSettings = Collections.synchronizedMap(new HashMap<String, String>());
    private static int lastCloudId = 1000;

    /** Starts the server once and points the "kiosk.server" setting at it; returns its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", VendorServer::handle);
            server.start();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(SETTING, base);
        return base;
    }

    public static List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void clear() {
        requests.clear();
        files.clear();
        cloudSettings.clear();
    }

    /** Serves a file of the caller's own under path (e.g. an APK a test downloads). */
    public static void serve(String path, byte[] content) {
        files.put(path, content);
    }

    private static boolean isLicenceEndpoint(String path) {
        return path.endsWith("realtime_activated_device.php") || path.endsWith("deactive_device.php")
                || path.endsWith("check_version.php") || path.contains("expire");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(read(exchange.getRequestBody()));
        requests.add(new Request(path, form));
        byte[] file = files.get(path);
        if (file != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            send(exchange, 200, file);
            return;
        }
        String json;
        if (isLicenceEndpoint(path)) {
            json = "{\"status\":0,\"msg\":\"" + REFUSAL + "\",\"message\":\"" + REFUSAL + "\"}";
        } else if (path.startsWith("/app-cloud-settings/")) {
            try {
                json = answerCloudSettings(path, form).toString();
            } catch (JSONException e) {
                throw new IOException(e);
            }
        } else {
            json = "{\"status\":1,\"msg\":\"Received\",\"message\":\"Received\"}";
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    /** create keeps the settings under a new cloud ID, import answers them, update replaces them. */
    private static synchronized JSONObject answerCloudSettings(String path, Map<String, String> form) throws JSONException {
        JSONObject answer = new JSONObject();
        String cloudId = form.get("cloud_id");
        if (path.endsWith("/create")) {
            cloudId = "CID" + (++lastCloudId);
            cloudSettings.put(cloudId, form.get("settings_file"));
            return answer.put("status", 1).put("message", "Settings saved under cloud ID " + cloudId)
                    .put("cloud_id", cloudId).put("qr_code_img_url", JSONObject.NULL);
        }
        String kept = cloudSettings.get(cloudId);
        if (kept == null) {
            return answer.put("status", 0).put("message", NOT_FOUND);
        }
        if (path.endsWith("/update")) {
            cloudSettings.put(cloudId, form.get("settings_file"));
            return answer.put("status", 1).put("message", "Settings saved under cloud ID " + cloudId);
        }
        return answer.put("status", 1).put("message", "Settings found").put("settings_file", new JSONObject(kept));
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        if (body.isEmpty() || body.startsWith("{")) {
            return form;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
