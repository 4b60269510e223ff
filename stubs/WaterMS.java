import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the WaterMS server, which can't be had here: JDK only, started with
 * `java stubs/WaterMS.java [port]` (8085 when none) on 127.0.0.1. It serves under /WaterMS/ the form
 * POSTs that the app sends, keeps records, their points and the problem reports in memory and the
 * uploaded pictures in a folder of its own, and prints one line a request.
 */
public class WaterMS {
    static final Map<Integer, Map<String, String>> records = new ConcurrentHashMap<>();
    static final Map<Integer, List<String[]>> points = new ConcurrentHashMap<>();
    static final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    static final AtomicInteger recordIds = new AtomicInteger();
    static final AtomicInteger pictureIds = new AtomicInteger();
    static Path pictures;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        pictures = Files.createTempDirectory("waterms-pictures");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/WaterMS/", WaterMS::handle);
        server.start();
        System.out.println("WaterMS stand-in at http://127.0.0.1:" + port + "/WaterMS/, pictures in " + pictures);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/WaterMS/".length());
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        String answer = answer(path, form);
        Map<String, String> shown = new LinkedHashMap<>(form);
        shown.replaceAll((k, v) -> v.length() > 60 ? v.substring(0, 40) + "…(" + v.length() + " chars)" : v);
        System.out.println(path + " " + shown + " -> " + answer);
        byte[] body = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String answer(String path, Map<String, String> form) throws IOException {
        int recordId = number(form.get("recordId"));
        switch (path) {
            case "checkRecord/startCheckRecord_allow": {
                int id = recordIds.incrementAndGet();
                records.put(id, new ConcurrentHashMap<>(form));
                points.put(id, Collections.synchronizedList(new ArrayList<>()));
                return result(200, "" + id);
            }
            case "checkRecord/addCheckLocation_allow": {
                List<String[]> list = points.get(recordId);
                if (list == null) {
                    return result(404, quote("no record " + form.get("recordId")));
                }
                list.add(new String[]{form.get("lat"), form.get("lng")});
                return result(200, "" + list.size());
            }
            case "checkRecord/getCheckLocation_allow": {
                StringJoiner json = new StringJoiner(",", "[", "]");
                for (String[] p : points.getOrDefault(recordId, Collections.emptyList())) {
                    json.add("{\"lat\":" + quote(p[0]) + ",\"lng\":" + quote(p[1]) + "}");
                }
                return json.toString();
            }
            case "checkRecord/uploadPic_allow": {
                byte[] picture;
                try {
                    picture = Base64.getMimeDecoder().decode(form.getOrDefault("base64", ""));
                } catch (IllegalArgumentException e) {
                    picture = new byte[0];
                }
                if (picture.length == 0) {
                    return result(400, quote("no picture"));
                }
                String name = "pic" + pictureIds.incrementAndGet();
                Files.write(pictures.resolve(name), picture);
                return result(200, quote(name));
            }
            case "checkRecord/endCheckRecord_allow": {
                Map<String, String> record = records.get(recordId);
                if (record == null) {
                    return result(404, quote("no record " + form.get("recordId")));
                }
                record.putAll(form);
                return result(200, "" + recordId);
            }
            case "checkReport/save_allow": {
                reports.add(form);
                return result(200, "" + reports.size());
            }
            default:
                return null;
        }
    }

    static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String result(int code, String data) {
        return "{\"code\":" + code + ",\"data\":" + data + "}";
    }

    static String quote(String value) {
        return "\"" + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
