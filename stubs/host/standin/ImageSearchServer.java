// Stand-in for the retired Bing Image Search web service (api.datamarket.azure.com, Search API v1)
// that CoversActivity queries. Host side, compiled with the tests only: a small HTTP server on
// 127.0.0.1 that answers GET /Bing/Search/v1/Image?Query=%27<words>%27&... with
// {"d":{"results":[{"MediaUrl":...,"Width":"..","Height":".."}]}}, listing the .png/.jpg/.jpeg
// files of one folder whose names contain every query word (case-insensitive), and serves those
// files at /images/<name>. Own code; point the app at it with the "ImageSearchUrl" setting of
// "AuxPrefs" set to baseUrl().
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import javax.imageio.ImageIO;

public class ImageSearchServer {
    public static final String SEARCH_PATH = "/Bing/Search/v1/Image";
    private static final String IMAGES_PATH = "/images/";
    private final File folder;
    private HttpServer server;
    private int port;

    public ImageSearchServer(File folder) {
        this.folder = folder;
    }

    /** Binds 127.0.0.1 on a free port and returns that port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(SEARCH_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = queryParam(exchange.getRequestURI().getRawQuery(), "Query");
                send(exchange, 200, "application/json; charset=utf-8", search(query).getBytes("UTF-8"));
            }
        });
        server.createContext(IMAGES_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring(IMAGES_PATH.length());
                File file = new File(folder, name);
                if (name.contains("/") || !isImage(name) || !file.isFile()) {
                    send(exchange, 404, "text/plain", "Not found".getBytes("UTF-8"));
                } else {
                    String lower = name.toLowerCase(Locale.ROOT);
                    send(exchange, 200, lower.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file.toPath()));
                }
            }
        });
        server.start();
        port = server.getAddress().getPort();
        return port;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The value for the "ImageSearchUrl" setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port + SEARCH_PATH;
    }

    /** The results object for a query; no words or no matches give an empty results array. */
    String search(String query) {
        String[] words = query == null ? new String[0] : query.trim().toLowerCase(Locale.ROOT).split("\\s+");
        JSONArray results = new JSONArray();
        File[] files = folder.listFiles();
        if (files != null && words.length > 0 && !words[0].isEmpty()) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                if (!file.isFile() || !isImage(name) || !containsAll(name.toLowerCase(Locale.ROOT), words)) {
                    continue;
                }
                BufferedImage image;
                try {
                    image = ImageIO.read(file);
                } catch (IOException e) {
                    image = null;
                }
                if (image == null) {
                    continue; // not a readable picture
                }
                JSONObject result = new JSONObject();
                result.put("MediaUrl", "http://127.0.0.1:" + port + IMAGES_PATH + encodeName(name));
                result.put("Width", String.valueOf(image.getWidth()));
                result.put("Height", String.valueOf(image.getHeight()));
                results.add(result);
            }
        }
        JSONObject d = new JSONObject();
        d.put("results", results);
        JSONObject root = new JSONObject();
        root.put("d", d);
        return root.toJSONString();
    }

    /**
     * Value of one parameter of a raw query string, URL-decoded, without its %27 quotes and with
     * doubled quotes inside made single; null for a quoted value with a single quote inside.
     */
    static String queryParam(String rawQuery, String key) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                String value;
                try {
                    value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    return null;
                }
                if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
                    value = value.substring(1, value.length() - 1);
                    // Inside the quotes an apostrophe is doubled; a single one ends the text early.
                    if (value.replace("''", "").contains("'")) {
                        return null;
                    }
                    value = value.replace("''", "'");
                }
                return value;
            }
        }
        return null;
    }

    private static boolean containsAll(String name, String[] words) {
        for (String word : words) {
            if (!name.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg");
    }

    private static String encodeName(String name) {
        try {
            return java.net.URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return name;
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
