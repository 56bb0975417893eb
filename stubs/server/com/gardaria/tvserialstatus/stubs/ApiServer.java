// Stand-in for the app's own API server, which can't be had here: a small HTTP server on this
// machine that answers the app's POST form requests from the JSON catalogue in stubs/data and
// serves the placeholder media in stubs/media. It runs inside the Robolectric JVM (AppHost and the
// tests start it), where org.json is Android's.
package com.gardaria.tvserialstatus.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ApiServer {
    /** The port of AppConfig's base URL. */
    public static final int PORT = 8089;

    private final HttpServer server;
    private final JSONObject catalogue;
    private final Path mediaFolder;
    private final String baseUrl;
    private final List<Map<String, String>> reports = new ArrayList<>();

    private ApiServer(Path catalogueFile, int port) throws IOException, JSONException {
        catalogue = new JSONObject(new String(Files.readAllBytes(catalogueFile), StandardCharsets.UTF_8));
        mediaFolder = catalogueFile.toAbsolutePath().getParent().resolveSibling("media");
        baseUrl = "http://localhost:" + port + "/";
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/", this::answer);
        server.createContext("/media/", this::serveMedia);
    }

    /** Starts the server on PORT with the catalogue that the system property names. */
    public static ApiServer start() throws IOException, JSONException {
        ApiServer apiServer = new ApiServer(Paths.get(System.getProperty("firebase.database.file")), PORT);
        apiServer.server.start();
        return apiServer;
    }

    public void stop() {
        server.stop(0);
    }

    /** The reports received so far, each with its form fields. */
    public synchronized List<Map<String, String>> getReports() {
        return new ArrayList<>(reports);
    }

    /** The current counts of one video, as the app reads them. */
    public synchronized JSONObject getVideo(String videoId) throws JSONException {
        return findVideo(videoId);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                sendJson(exchange, 405, "{\"error\":\"POST only\"}");
                return;
            }
            Map<String, String> form = readForm(exchange);
            String token = catalogue.getJSONObject("users").getString("token");
            if (!token.equals(form.get("secure_token_key"))) {
                sendJson(exchange, 403, "{\"error\":\"invalid token\"}");
                return;
            }
            JSONObject reply = reply(exchange.getRequestURI().getPath(), form);
            if (reply == null) {
                sendJson(exchange, 404, "{\"error\":\"unknown path\"}");
            } else {
                sendJson(exchange, 200, reply.toString());
            }
        } catch (JSONException e) {
            sendJson(exchange, 500, "{\"error\":\"bad catalogue\"}");
        }
    }

    private JSONObject reply(String path, Map<String, String> form) throws JSONException {
        String category = form.get("category_name");
        switch (path) {
            case "/api/stores":
                List<JSONObject> stores = select("stores", null);
                stores.removeIf(store -> store.optString("application_id").equals(form.get("application_id")));
                return data(stores, "icon");
            case "/api/images":
                return data(select("images", category), "image");
            case "/api/texts":
                return data(select("texts", category));
            case "/api/videos/latest":
                return videos(category, Comparator.comparing((JSONObject video) -> video.optString("uploaded")).reversed());
            case "/api/videos/popular":
                return videos(category, Comparator.comparingInt((JSONObject video) -> video.optInt("user_view")).reversed());
            case "/api/videos/related":
                return videos(category, null);
            case "/api/videos/action":
                JSONObject video = findVideo(form.get("video_id"));
                String count = "view".equals(form.get("action_status")) ? "user_view" : "download".equals(form.get("action_status")) ? "user_download" : null;
                if (video == null || count == null) {
                    return null;
                }
                video.put(count, video.getInt(count) + 1);
                return new JSONObject().put("status", "ok");
            case "/api/videos/report":
                reports.add(form);
                return new JSONObject().put("status", "ok");
            default:
                return null;
        }
    }

    private JSONObject videos(String category, Comparator<JSONObject> order) throws JSONException {
        List<JSONObject> videos = select("videos", category);
        if (order != null) {
            videos.sort(order);
        }
        return data(videos, "video_thumbnail", "video_name");
    }

    /** The entries of a catalogue list, of one category when one is given. */
    private List<JSONObject> select(String list, String category) throws JSONException {
        JSONArray entries = catalogue.getJSONArray(list);
        List<JSONObject> selected = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (category == null || category.equals(entry.optString("category"))) {
                selected.add(entry);
            }
        }
        return selected;
    }

    /** {"data": [...]}, with the named media fields turned into URLs of this server. */
    private JSONObject data(List<JSONObject> entries, String... mediaFields) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject entry : entries) {
            JSONObject copy = new JSONObject(entry.toString());
            for (String field : mediaFields) {
                copy.put(field, baseUrl + "media/" + entry.getString(field));
            }
            data.put(copy);
        }
        return new JSONObject().put("data", data);
    }

    private JSONObject findVideo(String videoId) throws JSONException {
        for (JSONObject video : select("videos", null)) {
            if (video.getString("video_id").equals(videoId)) {
                return video;
            }
        }
        return null;
    }

    private void serveMedia(HttpExchange exchange) throws IOException {
        Path file = mediaFolder.resolve(exchange.getRequestURI().getPath().substring("/media/".length())).normalize();
        if (!file.startsWith(mediaFolder) || !Files.isRegularFile(file)) {
            sendJson(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        send(exchange, 200, file.toString().endsWith(".mp4") ? "video/mp4" : "image/png", Files.readAllBytes(file));
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        try (InputStream body = exchange.getRequestBody()) {
            String text = new String(body.readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : text.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return form;
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
