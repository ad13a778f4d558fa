/*
 * Stand-in for the vendor's server, for tests and the example: the JDK's HttpServer on 127.0.0.1
 * answers the SDK's POST /dis/download_api.
 */
package vendor;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class VendorServer implements HttpHandler {
    public volatile int status = 200;
    public volatile String tmpDomain;
    /** The actions answered, in order; per install id, its channel and data, registrations and records. */
    public final List<String> actions = new Vector<>();
    public final Map<String, Map<String, String>> installs = new HashMap<>();
    public final Map<String, Integer> registrations = new HashMap<>();
    public final Map<String, Map> records = new HashMap<>();
    private final Queue<Map<String, String>> shared = new LinkedList<>();
    private final HttpServer server;

    public VendorServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/dis/download_api", this);
        server.start();
        tmpDomain = url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Queues what the landing page records when a shared link is opened. */
    public synchronized void share(String channel, String data) {
        shared.add(Map.of("channel", channel, "data", data));
    }

    private static Map<String, String> form(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            String[] field = (pair + "=").split("=", -1);
            form.put(URLDecoder.decode(field[0], UTF_8), URLDecoder.decode(field[1], UTF_8));
        }
        return form;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
        String token = form.remove("token"), action = form.get("action"), id = form.get("install_id"), signed = "";
        for (Map.Entry<String, String> field : form.entrySet()) {
            signed += (signed.isEmpty() ? "" : "&") + field.getKey() + "=" + field.getValue();
        }
        try {
            signed = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes(UTF_8))));
        } catch (Exception e) {
            throw new IOException(e);
        }
        int code = !signed.equals(token) ? 401 : form.getOrDefault("app_key", "").isEmpty() ? 400 : "get_tmp_domain".equals(action) ? 200 : status;
        Object reply = null;
        if (code != 200) {
        } else if ("install".equals(action)) {
            if (!installs.containsKey(id)) {
                id = UUID.randomUUID().toString();
                installs.put(id, shared.isEmpty() ? Map.of("channel", "", "data", "") : shared.remove());
            }
            reply = Map.of("data", Map.of("installId", id));
        } else if (("get_config".equals(action) || "register".equals(action)) && installs.containsKey(id)) {
            if ("register".equals(action)) {
                registrations.merge(id, 1, Integer::sum);
            }
            reply = installs.get(id);
        } else if ("wakeup".equals(action)) {
            reply = form(form.get("scheme").replaceFirst("^[^?]*\\?", ""));
        } else if ("lively".equals(action)) {
            records.computeIfAbsent(id, k -> new LinkedHashMap()).putAll(new Gson().fromJson(form.get("records"), Map.class));
            reply = Map.of();
        } else if ("get_tmp_domain".equals(action)) {
            reply = Map.of("data", Map.of("domain", tmpDomain));
        } else {
            code = 404;
        }
        actions.add(action);
        byte[] out = code == 200 ? new Gson().toJson(reply).getBytes(UTF_8) : new byte[0];
        exchange.sendResponseHeaders(code, code == 200 ? out.length : -1);
        exchange.getResponseBody().write(out);
        exchange.close();
    }
}
