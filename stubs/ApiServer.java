// Stand-in for the app's API server (Update.menu_url), which can't be reached here: answers the three routes
// that Update calls (r compared case-blind) from a small data file, stubs/data.txt.
// Run: java stubs/ApiServer.java stubs/data.txt PORT
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class ApiServer {

    public static void main(String[] args) throws IOException {
        start(Path.of(args[0]), Integer.parseInt(args[1]));
    }

    // port 0 takes a free port
    public static HttpServer start(Path data, int port) throws IOException {
        List<String[]> rows = Files.readAllLines(data).stream()
                .filter(l -> !l.isBlank() && !l.startsWith("#")).map(l -> l.split("\\|", -1)).toList();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
            }
            String body = answer(rows, String.valueOf(query.get("r")).toLowerCase(), query.get("menu_id"));
            byte[] bytes = String.valueOf(body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    // rows: image|file_path, menu|menu_id|menu_name|app_code, submenu|submenu_id|menu_id|submenu_name|content
    private static String answer(List<String[]> rows, String route, String menuId) {
        StringJoiner items = new StringJoiner(",", "[", "]");
        String key;
        switch (route) {
            case "apitest/getimage":
                key = "GalleryImages";
                rows.stream().filter(r -> r[0].equals("image"))
                        .forEach(r -> items.add("{\"file_path\":" + quote(r[1]) + "}"));
                break;
            case "apitest/getmenu":
                key = "Menu";
                rows.stream().filter(r -> r[0].equals("menu")).forEach(r -> items.add("{\"menu_id\":" + r[1]
                        + ",\"menu_name\":" + quote(r[2]) + ",\"app_code\":" + r[3] + ",\"has_submenu\":"
                        + (rows.stream().anyMatch(s -> s[0].equals("submenu") && s[2].equals(r[1])) ? 1 : 0) + "}"));
                break;
            case "apitest/getsubmenu":
                key = "Submenu";
                rows.stream().filter(r -> r[0].equals("submenu") && r[2].equals(menuId))
                        .forEach(r -> items.add("{\"submenu_id\":" + r[1] + ",\"menu_id\":" + r[2]
                                + ",\"submenu_name\":" + quote(r[3]) + ",\"content\":" + quote(r[4]) + "}"));
                break;
            default:
                return null;
        }
        return "{\"" + key + "\":" + items + "}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
