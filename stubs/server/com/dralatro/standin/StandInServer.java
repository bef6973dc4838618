/*
 * Stand-in for the three servers the app talks to, which can't be had here: the speak host
 * (file upload), the listen-speak server (the web app's page, the web-URL API and the agreement
 * pages) and the scoring service (a plain stand-in: no served package scores speech, so its scores
 * are computed from the audio it gets). One HTTP server on a free port of 127.0.0.1; start() points
 * the app's URL settings (system properties) at it.
 */
package com.dralatro.standin;

import com.dralatro.linstenspeakteacher.utils.MD5Util;
import com.dralatro.rbvoicereview.constraint.RBErrorCode;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartReader;
import okio.Okio;

public final class StandInServer {
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static HttpServer server;
    private static int port;
    /** Each upload the speak host accepted, by stored name. */
    public static final Map<String, byte[]> uploads = new LinkedHashMap<>();
    /** The last cfg the scoring service got, by review type (the path after /scoring/review/). */
    public static final Map<String, String> lastCfg = new HashMap<>();

    private StandInServer() {}

    /** Starts the server once (again on the same port after stop()) and returns its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            port = server.getAddress().getPort();
            server.createContext("/", StandInServer::handle);
            server.start();
        }
        String base = "http://127.0.0.1:" + port + "/";
        System.setProperty("speak.record.host", base);
        System.setProperty("speak.listen.url", base + "listen/");
        System.setProperty("rb.review.url", base + "scoring/");
        return base;
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        try {
            if (path.equals("/api/v1/file_upload")) {
                upload(ex, query);
            } else if (path.startsWith("/files/") && uploads.containsKey(path.substring(7))) {
                send(ex, 200, "audio/mpeg", uploads.get(path.substring(7)));
            } else if (path.equals("/listen/api/v1/web_url")) {
                webUrl(ex, query);
            } else if (path.startsWith("/listen/")) {
                String name = path.substring(8).isEmpty() ? "index" : path.substring(8);
                sendText(ex, 200, "text/html; charset=utf-8",
                        "<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1></body></html>");
            } else if (path.startsWith("/scoring/review/")) {
                score(ex, path.substring(16));
            } else {
                sendText(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            sendText(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static boolean signed(Map<String, String> q) {
        String deviceId = q.get("device_id"), t = q.get("t"), sn = q.get("sn");
        return deviceId != null && t != null && sn != null
                && sn.equals(MD5Util.getMd5(deviceId + SIGN_KEY + t).toLowerCase());
    }

    private static void upload(HttpExchange ex, Map<String, String> q) throws IOException {
        if (!signed(q)) {
            answer(ex, 401, "签名错误", null);
            return;
        }
        byte[] file = readParts(ex).get("file");
        if (file == null || file.length == 0) {
            answer(ex, 400, "没有文件", null);
            return;
        }
        String name = uploads.size() + "_" + MD5Util.getMD5(file) + ".mp3";
        uploads.put(name, file);
        JsonObject data = new JsonObject();
        data.addProperty("file_url", "http://127.0.0.1:" + port + "/files/" + name);
        answer(ex, 0, "", data);
    }

    private static void webUrl(HttpExchange ex, Map<String, String> q) throws IOException {
        if (!signed(q)) {
            answer(ex, 401, "签名错误", null);
            return;
        }
        String listen = "http://127.0.0.1:" + port + "/listen/";
        JsonObject data = new JsonObject();
        data.addProperty("teacher_useragreement", listen + "useragreement.html");
        data.addProperty("teacher_privacy_policy", listen + "privacy_policy.html");
        data.addProperty("children_privacy", listen + "children_privacy.html");
        answer(ex, 0, "", data);
    }

    /** Scores each word of the request's text from its share of the audio. */
    private static void score(HttpExchange ex, String type) throws IOException {
        Map<String, byte[]> parts = readParts(ex);
        byte[] audio = parts.getOrDefault("audio", new byte[0]);
        String cfgText = new String(parts.getOrDefault("cfg", "{}".getBytes()), StandardCharsets.UTF_8);
        lastCfg.put(type, cfgText);
        if (audio.length == 0) {
            answer(ex, RBErrorCode.RECORD_TOO_SHORT.getCode(), RBErrorCode.RECORD_TOO_SHORT.getMsg(), null);
            return;
        }
        JsonObject cfg = JsonParser.parseString(cfgText).getAsJsonObject();
        List<String> texts = new ArrayList<>();
        if (cfg.has("refText")) {
            texts.add(cfg.get("refText").getAsString());
        } else if (cfg.has("lm") && cfg.get("lm").isJsonArray()) {
            for (JsonElement e : cfg.getAsJsonArray("lm")) {
                texts.add(e.isJsonObject() ? e.getAsJsonObject().get("text").getAsString() : e.getAsString());
            }
        }
        List<String> words = new ArrayList<>();
        for (String text : texts) {
            for (String w : text.split("[^A-Za-z0-9']+")) if (!w.isEmpty()) words.add(w);
        }
        JsonArray wordArray = new JsonArray();
        int total = 0;
        for (int i = 0; i < words.size(); i++) {
            int s = segmentScore(audio, i, words.size());
            total += s;
            JsonObject word = new JsonObject();
            word.addProperty("word", words.get(i));
            word.addProperty("score", s);
            word.addProperty("dp_type", 0);
            JsonArray phonemes = new JsonArray();
            // Letters are reported as phonemes in this stub, where a speech scorer reports sounds;
            // letter j of word i is scored on slice i*16+j out of 16 slices per word, so with 2
            // words the first letter of the second word reads slice 16 of 32, which starts halfway
            // through the audio.
            String letters = words.get(i).toUpperCase().replace("'", "");
            for (int j = 0; j < letters.length(); j++) {
                JsonObject ph = new JsonObject();
                ph.addProperty("phoneme", String.valueOf(letters.charAt(j)));
                ph.addProperty("score", segmentScore(audio, i * 16 + j, words.size() * 16));
                phonemes.add(ph);
            }
            word.add("phonemes", phonemes);
            wordArray.add(word);
        }
        JsonObject data = new JsonObject();
        data.addProperty("overall", words.isEmpty() ? 0 : total / words.size());
        data.add("words", wordArray);
        JsonArray sentences = new JsonArray();
        JsonObject sentence = new JsonObject();
        sentence.addProperty("text", String.join(" ", texts));
        sentence.addProperty("score", data.get("overall").getAsInt());
        sentence.add("words", wordArray);
        sentences.add(sentence);
        data.add("sentences", sentences);
        answer(ex, 0, "", data);
    }

    /** The JSON answer all three servers give: errno, errmsg and, on success, data. */
    private static void answer(HttpExchange ex, int errno, String errmsg, JsonObject data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("errno", errno);
        body.addProperty("errmsg", errmsg);
        if (data != null) body.add("data", data);
        sendText(ex, 200, "application/json", body.toString());
    }

    /** 40..100 from the spread of byte values in the index-th of count equal slices of the audio. */
    private static int segmentScore(byte[] audio, int index, int count) {
        int from = (int) ((long) audio.length * index / count);
        int to = Math.max(from + 1, (int) ((long) audio.length * (index + 1) / count));
        int min = 255, max = 0;
        for (int i = from; i < Math.min(to, audio.length); i++) {
            min = Math.min(min, audio[i] & 0xff);
            max = Math.max(max, audio[i] & 0xff);
        }
        return 40 + Math.max(0, max - min) * 60 / 255;
    }

    private static Map<String, byte[]> readParts(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) return parts;
        String boundary = type.substring(type.indexOf("boundary=") + 9);
        try (MultipartReader reader = new MultipartReader(Okio.buffer(Okio.source(ex.getRequestBody())), boundary)) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = part.headers().get("Content-Disposition");
                String name = disposition.replaceAll(".*?\\bname=\"([^\"]*)\".*", "$1");
                parts.put(name, part.body().readByteArray());
            }
        }
        return parts;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void sendText(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
