// Stand-in for the sticker server: serves the sticker category list (GET list), the store's app
// list (GET apk) and any other file (sticker zips, icons) from a folder, on this machine only.
// Usage: java stubs/server/StickerServer.java DIR [PORT]   (PORT defaults to 8080)
// then point the app at it with -Dvelvitra.api.url=http://127.0.0.1:PORT/
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;

public class StickerServer {

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StickerServer DIR [PORT]");
            System.exit(2);
        }
        HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Serving " + args[0] + " at http://127.0.0.1:"
                + server.getAddress().getPort() + "/");
    }

    /**
     * Starts serving dir on 127.0.0.1:port (0 picks a free port) and returns the running server.
     */
    public static HttpServer start(File dir, int port) throws IOException {
        final File root = dir.getCanonicalFile();
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String method = exchange.getRequestMethod();
                    if (!"GET".equals(method) && !"HEAD".equals(method)) {
                        exchange.sendResponseHeaders(405, -1);
                        return;
                    }
                    File file = resolve(root, exchange.getRequestURI().getPath());
                    if (file == null) {
                        exchange.sendResponseHeaders(404, -1);
                        return;
                    }
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
                    if ("HEAD".equals(method)) {
                        exchange.sendResponseHeaders(200, -1);
                        return;
                    }
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return server;
    }

    /**
     * The file for a request path inside root (the path itself, else the path plus ".json"), or
     * null when there is none or the path leaves root.
     */
    private static File resolve(File root, String path) throws IOException {
        String name = path.startsWith("/") ? path.substring(1) : path;
        if (name.isEmpty()) {
            return null;
        }
        File[] candidates = {new File(root, name), new File(root, name + ".json")};
        for (File candidate : candidates) {
            File file = candidate.getCanonicalFile();
            if (file.isFile() && file.getPath().startsWith(root.getPath() + File.separator)) {
                return file;
            }
        }
        return null;
    }

    private static String contentType(String name) {
        if (name.equals("list") || name.equals("apk") || name.endsWith(".json")) {
            return "application/json; charset=utf-8";
        }
        String type = URLConnection.guessContentTypeFromName(name);
        return type != null ? type : "application/octet-stream";
    }
}
