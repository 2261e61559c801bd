/*
 * Local stand-in for the two remote services the app talks to, which cannot be had here:
 * the host of its config.json / status.json files (settings, ad network ids, categories,
 * redirect link) and its wallpaper search service (search, direct link, preview and full images).
 * JDK only. Run from /work/main with: java stubs/server/stubserver/StubServer.java [port]
 * Data files come from the directory in system property stub.data (default stubs/server/data),
 * read at each request.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StubServer {

    private static final int PAGE_SIZE = 20;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            try {
                // Read at each request, so the data directory can be changed while it runs.
                handle(exchange, Paths.get(System.getProperty("stub.data", "stubs/server/data")), base);
            } catch (NoSuchFileException e) {
                message(exchange, 404, "Not found: " + e.getFile());
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "8089"));
        HttpServer server = start(port);
        System.out.println("Stub server at http://localhost:" + server.getAddress().getPort() + "/");
    }

    private static void handle(HttpExchange exchange, Path data, String base) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        if (path.equals("/config.json") || path.equals("/status.json")) {
            String text = new String(Files.readAllBytes(data.resolve(path.substring(1))), StandardCharsets.UTF_8);
            json(exchange, 200, text.replace("{base}", base));
        } else if (path.equals("/api/search")) {
            search(exchange, data, base, params);
        } else if (path.equals("/api/direct")) {
            String id = params.getOrDefault("id", "");
            for (String[] row : catalogue(data)) {
                if (row[0].equals(id)) {
                    json(exchange, 200, "{\"url\":\"" + esc(base + "/full/" + id + ".png") + "\"}");
                    return;
                }
            }
            message(exchange, 404, "Unknown wallpaper: " + id);
        } else if (path.startsWith("/img/") && path.endsWith(".png")) {
            png(exchange, path.substring(5, path.length() - 4), 120, 200);
        } else if (path.startsWith("/full/") && path.endsWith(".png")) {
            png(exchange, path.substring(6, path.length() - 4), 360, 600);
        } else {
            message(exchange, 404, "Not found: " + path);
        }
    }

    private static void search(HttpExchange exchange, Path data, String base, Map<String, String> params) throws IOException {
        String query = params.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) {
            message(exchange, 400, "Missing query");
            return;
        }
        int page;
        try {
            page = Integer.parseInt(params.getOrDefault("page", "1"));
        } catch (NumberFormatException e) {
            page = 0;
        }
        if (page < 1) {
            message(exchange, 400, "Bad page: " + params.get("page"));
            return;
        }
        List<String[]> matches = new ArrayList<>();
        for (String[] row : catalogue(data)) {
            boolean hit = row[1].toLowerCase(Locale.ROOT).contains(query);
            for (String tag : row[2].split(",")) {
                hit |= tag.trim().toLowerCase(Locale.ROOT).contains(query);
            }
            if (hit) {
                matches.add(row);
            }
        }
        StringBuilder out = new StringBuilder("{\"images\":[");
        int from = (page - 1) * PAGE_SIZE;
        for (int i = from; i < matches.size() && i < from + PAGE_SIZE; i++) {
            String[] row = matches.get(i);
            if (i > from) {
                out.append(',');
            }
            out.append("{\"id\":\"").append(esc(row[0]))
                    .append("\",\"title\":\"").append(esc(row[1]))
                    .append("\",\"preview\":\"").append(esc(base + "/img/" + row[0] + ".png"))
                    .append("\",\"licensed\":").append(Boolean.parseBoolean(row[3])).append('}');
        }
        json(exchange, 200, out.append("]}").toString());
    }

    private static List<String[]> catalogue(Path data) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve("catalogue.tsv"), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    private static Map<String, String> params(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    private static void png(HttpExchange exchange, String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // The hue is spread over the whole circle, so that names one letter apart differ clearly.
        g.setColor(new Color(Color.HSBtoRGB((name.hashCode() * 0x9E3779B1 >>> 16) / 65536f, 0.6f, 0.85f)));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        send(exchange, 200, "image/png", bytes.toByteArray());
    }

    private static void message(HttpExchange exchange, int code, String text) throws IOException {
        json(exchange, code, "{\"message\":\"" + esc(text) + "\"}");
    }

    private static void json(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String esc(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
