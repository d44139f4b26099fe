/*
 * Stand-in for the collector of the statistics and tracing SDK (com.mivaro.statistics). It serves
 * the sampling settings it holds, answers the location of the caller's address from its table,
 * and keeps every queue and file that is uploaded to it so that tests can read them back. Paths
 * are those of ct0000.ct0001.ct0000.upload.StatUploader.
 */
package com.ixraren.tvsports.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

public final class CollectorService {
    /**
     * One uploaded file: the path it came to, its name and its content (decoded when sent
     * encrypted).
     */
    public static final class UploadedFile {
        public final String path;
        public final String name;
        public final byte[] content;

        UploadedFile(String path, String name, byte[] content) {
            this.path = path;
            this.name = name;
            this.content = content;
        }
    }

    private volatile String settings = "{\"collectSwitch\":0}";
    private final Map<String, String[]> locations = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, String>>> queues = new ConcurrentHashMap<>();
    private final List<UploadedFile> files = Collections.synchronizedList(new ArrayList<UploadedFile>());
    private final List<String> samplingRequests = Collections.synchronizedList(new ArrayList<String>());

    CollectorService(HttpServer server) {
        server.createContext("/sampling", this::sampling);
        server.createContext("/location", this::location);
        server.createContext("/data/", this::data);
        server.createContext("/logfile", this::file);
        server.createContext("/clientlog", this::file);
        server.createContext("/nativecrash", this::file);
    }

    /**
     * The settings JSON object served from now on; the caller's address is added as "ip".
     */
    public void setSettings(String json) {
        settings = json;
    }

    /**
     * The location answered to requests from the given address.
     */
    public void setLocation(String address, String province, String city) {
        locations.put(address, new String[]{province, city});
    }

    /**
     * The app keys of the settings requests so far.
     */
    public List<String> samplingRequests() {
        return new ArrayList<>(samplingRequests);
    }

    /**
     * The form fields of each payload posted for the queue, in arrival order.
     */
    public List<Map<String, String>> received(String queueName) {
        List<Map<String, String>> list = queues.get(queueName);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    /**
     * The files uploaded to the path ("logfile", "clientlog" or "nativecrash").
     */
    public List<UploadedFile> files(String path) {
        List<UploadedFile> result = new ArrayList<>();
        synchronized (files) {
            for (UploadedFile file : files) {
                if (file.path.equals(path)) {
                    result.add(file);
                }
            }
        }
        return result;
    }

    private void sampling(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(readBody(exchange));
        samplingRequests.add(form.get("appKey"));
        String json = settings.trim();
        String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
        String answer = json.substring(0, json.length() - 1) + (json.length() > 2 ? "," : "")
                + "\"ip\":\"" + caller + "\",\"serverTime\":" + System.currentTimeMillis() + "}";
        respond(exchange, 200, answer);
    }

    private void location(HttpExchange exchange) throws IOException {
        String[] place = locations.get(exchange.getRemoteAddress().getAddress().getHostAddress());
        if (place == null) {
            respond(exchange, 200, "{\"status\":0}");
        } else {
            respond(exchange, 200, "{\"status\":1,\"provinceName\":\"" + place[0] + "\",\"cityName\":\"" + place[1] + "\"}");
        }
    }

    private void data(HttpExchange exchange) throws IOException {
        String queueName = exchange.getRequestURI().getPath().substring("/data/".length());
        Map<String, String> form = parseForm(readBody(exchange));
        queues.computeIfAbsent(queueName, k -> Collections.synchronizedList(new ArrayList<Map<String, String>>())).add(form);
        respond(exchange, 200, "{\"code\":0}");
    }

    /**
     * A multipart upload with one part. With an snctMid header the content was XOR-ed with its
     * 20th character.
     */
    private void file(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length());
        byte[] body = readBody(exchange);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int nameStart = text.indexOf("filename=\"") + "filename=\"".length();
        String name = text.substring(nameStart, text.indexOf('"', nameStart));
        int start = text.indexOf("\r\n\r\n") + 4;
        int end = text.lastIndexOf("\r\n--" + boundary + "--");
        byte[] content = new byte[end - start];
        System.arraycopy(body, start, content, 0, content.length);
        String mid = exchange.getRequestHeaders().getFirst("snctMid");
        if (mid != null) {
            for (int i = 0; i < content.length; i++) {
                content[i] ^= mid.charAt(19);
            }
        }
        files.add(new UploadedFile(path, name, content));
        respond(exchange, 200, "{\"code\":0}");
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("ctmam-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(byte[] body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                form.put(pair.substring(0, split), URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
            }
        }
        return form;
    }

    static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
