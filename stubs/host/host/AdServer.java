/*
 * Host stand-in for the ad server (the real ad service is not rebuilt): a small HTTP server on
 * 127.0.0.1 at a free port. POST getad.php answers the ads of its list (ads.tsv beside this file)
 * with icon URLs on itself, or success 0 when the list is empty; it serves those icons.
 * POST updatecount.php and updatedownloadcount.php are counted per package.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {
    private static HttpServer server;
    private static String base;
    /** app name, package name, icon file, one row per ad. */
    public static final List<String[]> ads = new CopyOnWriteArrayList<>();
    public static final Map<String, Integer> clicks = new ConcurrentHashMap<>();
    public static final Map<String, Integer> downloads = new ConcurrentHashMap<>();
    /** Paths asked for, in order. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    /** Starts the server once and returns its address; the counts and the ad list start afresh. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", AdServer::handle);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }
        clicks.clear();
        downloads.clear();
        requests.clear();
        ads.clear();
        BufferedReader list = new BufferedReader(new InputStreamReader(
                AdServer.class.getResourceAsStream("ads.tsv"), StandardCharsets.UTF_8));
        for (String line; (line = list.readLine()) != null; ) {
            if (!line.isEmpty() && !line.startsWith("#")) ads.add(line.split("\t"));
        }
        return base;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        Map<String, String> form = form(exchange.getRequestBody());
        byte[] body;
        String type = "application/json";
        if (path.equals("/getad.php")) {
            body = adsJson().getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/updatecount.php")) {
            clicks.merge(String.valueOf(form.get("clickedpackagename")), 1, Integer::sum);
            body = "{\"success\":1}".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/updatedownloadcount.php")) {
            downloads.merge(String.valueOf(form.get("packagename")), 1, Integer::sum);
            body = "{\"success\":1}".getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/icons/") && AdServer.class.getResource(path.substring(1)) != null) {
            body = AdServer.class.getResourceAsStream(path.substring(1)).readAllBytes();
            type = "image/png";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String adsJson() {
        try {
            JSONObject answer = new JSONObject();
            if (ads.isEmpty()) return answer.put("success", 0).toString();
            JSONArray data = new JSONArray();
            for (String[] ad : ads) {
                data.put(new JSONObject().put("app_name", ad[0]).put("package_name", ad[1])
                        .put("app_icon", base + "icons/" + ad[2]));
            }
            return answer.put("success", 1).put("data", data).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
