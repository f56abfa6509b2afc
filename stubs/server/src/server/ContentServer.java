// Stand-in for the app's content server: serves the files of its data folders (config.json,
// apps.json, thumb/, big/, icon/), the new wallpapers of wallpapers.tsv, and per-file favourite
// and download counts. Run it alone with: java ContentServer.java [port] [data folder]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContentServer {

    private final HttpServer http;

    /** Looked up in order: a file in an earlier folder hides one in a later folder. */
    private final Path[] data;

    public final Map<String, Integer> favorites = new ConcurrentHashMap<>();

    public final Map<String, Integer> downloads = new ConcurrentHashMap<>();

    public ContentServer(int port, Path... data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] body;
        if (path.equals("db_sync_new_remote.php")) {
            body = newWallpapers(Integer.parseInt(query.getOrDefault("topid", "0")));
        } else if (path.equals("db_set_favorite.php")) {
            body = count(favorites, query.get("filename"));
        } else if (path.equals("db_set_downloads.php")) {
            body = count(downloads, query.get("filename"));
        } else {
            Path file = find(path);
            body = file == null ? null : Files.readAllBytes(file);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private Path find(String path) {
        for (Path folder : data) {
            Path file = folder.resolve(path).normalize();
            if (file.startsWith(folder) && Files.isRegularFile(file)) {
                return file;
            }
        }
        return null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static byte[] count(Map<String, Integer> counts, String filename) {
        if (filename == null) {
            return null;
        }
        return String.valueOf(counts.merge(filename, 1, Integer::sum)).getBytes(StandardCharsets.UTF_8);
    }

    /** The rows of wallpapers.tsv (_id, filename, title, downloads, ratings, category) above topid. */
    private byte[] newWallpapers(int topid) throws IOException {
        String[] keys = {"_id", "filename", "title", "downloads", "ratings", "category"};
        StringBuilder rows = new StringBuilder();
        List<String> lines = Files.readAllLines(find("wallpapers.tsv"), StandardCharsets.UTF_8);
        for (String line : lines) {
            String[] fields = line.split("\t");
            if (fields.length != keys.length || Integer.parseInt(fields[0]) <= topid) {
                continue;
            }
            rows.append(rows.length() == 0 ? "{" : ",{");
            for (int i = 0; i < keys.length; i++) {
                rows.append(i == 0 ? "" : ",").append('"').append(keys[i]).append("\":")
                        .append(i == 0 ? fields[i] : '"' + fields[i].replace("\\", "\\\\")
                                .replace("\"", "\\\"") + '"');
            }
            rows.append('}');
        }
        return ("{\"success\":\"1\",\"wps\":[" + rows + "]}").getBytes(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/server/data").toAbsolutePath();
        new ContentServer(port, folder);
        System.out.println("Content server on http://localhost:" + port + "/ serving " + folder);
    }
}
