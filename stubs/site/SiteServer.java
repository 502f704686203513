/*
 * Stand-in for the WordPress site and its app plugin, which can't be had here: a small HTTP
 * server on the JDK's HttpServer, serving the API the app's ZalverelAPI and CommonFunctions call,
 * from the data in site.json beside this file. It pages posts by offset, searches them by text,
 * stores posted comments and checks logins against its users.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SiteServer {
    private static final int PAGE_SIZE = 10;
    /** A grey 3:2 PNG, the picture of every post image. */
    private static final byte[] IMAGE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAwAAAAICAYAAADN5B7xAAAAFUlEQVR42mOYsGTdf1Iww6gGWmgAAGcVFHBSc4OoAAAAAElFTkSuQmCC");
    private final JSONObject data;
    private final HttpServer server;

    public SiteServer(int port, String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new SiteServer(port, args.length > 1 ? args[1] : "stubs/site/site.json");
        System.out.println("Site stand-in on http://localhost:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                q.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String root = "http://" + exchange.getRequestHeaders().getFirst("Host");
            String path = exchange.getRequestURI().getPath();
            synchronized (data) {
                route(exchange, path, q, root);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private void route(HttpExchange exchange, String path, Map<String, String> q, String root) throws Exception {
        if (path.startsWith("/images/")) {
            send(exchange, 200, "image/png", IMAGE);
        } else if (path.equals("/api/config")) {
            json(exchange, data.getJSONObject("settings"));
        } else if (path.equals("/api/version")) {
            json(exchange, new JSONObject().put("version", data.getString("version")));
        } else if (path.equals("/api/menu")) {
            menu(exchange, root);
        } else if (path.equals("/api/posts")) {
            posts(exchange, q, root);
        } else if (path.equals("/api/post")) {
            JSONObject post = post(q.get("post_id"));
            if (post == null) {
                send(exchange, 404, "application/json", "{}");
            } else {
                json(exchange, postJson(post, root));
            }
        } else if (path.equals("/api/article")) {
            JSONObject post = post(q.get("post_id"));
            html(exchange, post == null ? null : "<h1>" + post.getString("title") + "</h1>" + post.getString("body"));
        } else if (path.equals("/api/page") || (path.equals("/") && q.containsKey("page_id"))) {
            JSONObject page = find(data.getJSONArray("pages"), "id", q.get("page_id"));
            html(exchange, page == null ? null : "<h1>" + page.getString("title") + "</h1>" + page.getString("body"));
        } else if (path.equals("/") && q.containsKey("p")) {
            JSONObject post = post(q.get("p"));
            html(exchange, post == null ? null : "<h1>" + post.getString("title") + "</h1>" + post.getString("body"));
        } else if (path.equals("/api/comments")) {
            comments(exchange, q);
        } else if (path.equals("/api/disqus")) {
            html(exchange, "<p>Disqus thread " + q.get("shortname") + " of post " + q.get("post_id") + "</p>");
        } else if (path.equals("/api/login")) {
            login(exchange, q);
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private void menu(HttpExchange exchange, String root) throws Exception {
        JSONArray pages = new JSONArray();
        JSONArray all = data.getJSONArray("pages");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            pages.put(new JSONObject().put("id", p.getInt("id")).put("title", p.getString("title"))
                    .put("link", root + "/?page_id=" + p.getInt("id")));
        }
        // a link given from "/" is one on this site
        JSONArray links = new JSONArray();
        JSONArray given = data.getJSONArray("links");
        for (int i = 0; i < given.length(); i++) {
            String url = given.getJSONObject(i).getString("url");
            links.put(new JSONObject().put("title", given.getJSONObject(i).getString("title"))
                    .put("url", url.startsWith("/") ? root + url : url));
        }
        json(exchange, new JSONObject().put("categories", data.getJSONArray("categories"))
                .put("pages", pages).put("links", links));
    }

    /** Posts of a category or matching a search, newest first with sticky ones on top, a page from the offset. */
    private void posts(HttpExchange exchange, Map<String, String> q, String root) throws Exception {
        String category = q.get("category");
        String search = q.containsKey("search") ? q.get("search").toLowerCase(Locale.ROOT) : null;
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = data.getJSONArray("posts");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            boolean inCategory = category == null || p.getJSONArray("categories").toString().contains("\"" + category + "\"");
            boolean matches = search == null || (p.getString("title") + " " + p.getString("body")).toLowerCase(Locale.ROOT).contains(search);
            if (inCategory && matches) {
                found.add(p);
            }
        }
        found.sort((a, b) -> a.optBoolean("sticky") != b.optBoolean("sticky") ? (a.optBoolean("sticky") ? -1 : 1)
                : a.optString("date").equals(b.optString("date")) ? b.optInt("id") - a.optInt("id")
                : b.optString("date").compareTo(a.optString("date")));
        int offset = q.containsKey("offset") ? Integer.parseInt(q.get("offset")) : 0;
        JSONArray page = new JSONArray();
        for (int i = offset; i < Math.min(found.size(), offset + PAGE_SIZE); i++) {
            page.put(postJson(found.get(i), root));
        }
        json(exchange, new JSONObject().put("posts", page));
    }

    private JSONObject postJson(JSONObject p, String root) throws JSONException {
        int id = p.getInt("id");
        JSONArray categories = new JSONArray();
        JSONArray slugs = p.getJSONArray("categories");
        for (int i = 0; i < slugs.length(); i++) {
            JSONObject c = find(data.getJSONArray("categories"), "slug", slugs.getString(i));
            categories.put(new JSONObject().put("slug", slugs.getString(i)).put("id", c == null ? 0 : c.getInt("id")));
        }
        JSONArray images = new JSONArray();
        if (p.optBoolean("image")) {
            String url = "/images/" + id + ".png";
            images.put(new JSONObject()
                    .put("full", new JSONObject().put("url", root + url).put("width", 1200).put("height", 800))
                    .put("big_thumb", new JSONObject().put("url", url).put("width", 600).put("height", 400))
                    .put("medium", new JSONObject().put("url", root + url).put("width", 300).put("height", 200)));
        }
        return new JSONObject().put("id", id).put("title", p.getString("title")).put("url", root + "/?p=" + id)
                .put("date", p.getString("date")).put("excerpt", p.getString("excerpt"))
                .put("content", "<html lang=\"en\"><body><h1>" + p.getString("title") + "</h1>" + p.getString("body")
                        + (p.optBoolean("image") ? "<img src=\"" + root + "/images/" + id + ".png\">" : "") + "</body></html>")
                .put("sticky", p.optBoolean("sticky")).put("comments_count", comments(id).size())
                .put("categories", categories).put("images", images);
    }

    private List<JSONObject> comments(int postId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = data.getJSONArray("comments");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("post_id") == postId) {
                list.add(all.getJSONObject(i));
            }
        }
        return list;
    }

    private void comments(HttpExchange exchange, Map<String, String> q) throws Exception {
        int postId = Integer.parseInt(q.get("post_id"));
        if (post(q.get("post_id")) == null) {
            send(exchange, 404, "text/plain", "no such post");
            return;
        }
        if ("POST".equals(exchange.getRequestMethod())) {
            if (q.getOrDefault("content", "").trim().isEmpty() || q.getOrDefault("author", "").trim().isEmpty()) {
                send(exchange, 400, "text/plain", "content and author are required");
                return;
            }
            String date = q.getOrDefault("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            data.getJSONArray("comments").put(new JSONObject().put("post_id", postId).put("author", q.get("author"))
                    .put("email", q.get("email")).put("content", q.get("content")).put("date", date));
            json(exchange, new JSONObject().put("status", "ok"));
            return;
        }
        StringBuilder html = new StringBuilder("<html lang=\"en\"><body>");
        for (JSONObject c : comments(postId)) {
            html.append("<div class=\"ml_comment\"><b>").append(escape(c.getString("author"))).append("</b> <i>")
                    .append(c.getString("date")).append("</i><p>").append(escape(c.getString("content"))).append("</p></div>");
        }
        html(exchange, html.append("</body></html>").toString());
    }

    private void login(HttpExchange exchange, Map<String, String> q) throws Exception {
        JSONObject user = find(data.getJSONArray("users"), "username", q.get("username"));
        if (user == null || !user.getString("password").equals(q.get("password"))) {
            send(exchange, 401, "application/json", new JSONObject().put("error", "invalid login").toString());
        } else {
            json(exchange, new JSONObject().put("capabilities", user.getJSONArray("capabilities")));
        }
    }

    private JSONObject post(String id) throws JSONException {
        return find(data.getJSONArray("posts"), "id", id);
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; value != null && i < array.length(); i++) {
            if (array.getJSONObject(i).get(key).toString().equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void json(HttpExchange exchange, JSONObject body) throws IOException {
        send(exchange, 200, "application/json", body.toString());
    }

    private static void html(HttpExchange exchange, String body) throws IOException {
        if (body == null) {
            send(exchange, 404, "text/html", "<p>not found</p>");
        } else {
            send(exchange, 200, "text/html; charset=utf-8", body.startsWith("<html") ? body
                    : "<html lang=\"en\"><body>" + body + "</body></html>");
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
