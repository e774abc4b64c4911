// Stand-in for the RSS feeds of feeds.feedburner.com and www.bollywoodhungama.com, which the app reaches
// through this server as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
//
// Usage: java stubs/feeds/FeedServer.java FOLDER PORT   (PORT 0 = any free port; the port is printed)
// Each requested feed URL is answered from FOLDER/<last path segment of the URL>, e.g.
// http://feeds.feedburner.com/ndtvkhabar-latest -> FOLDER/ndtvkhabar-latest and
// http://www.bollywoodhungama.com/rss/movie-release-date.xml -> FOLDER/movie-release-date.xml.
// One item a line, fields separated by a tab: title, link, optional description (dd/MM/yyyy release date).
// No such file: 404.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FeedServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("FeedServer serving " + args[0] + " on port " + server.getAddress().getPort());
    }

    public static HttpServer start(Path folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, folder));
        server.start();
        return server;
    }

    static void answer(HttpExchange exchange, Path folder) throws IOException {
        Path name = Paths.get(exchange.getRequestURI().getPath()).getFileName();
        Path file = name == null ? null : folder.resolve(name.toString());
        if (file == null || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain; charset=UTF-8", "no feed " + exchange.getRequestURI() + "\n");
            return;
        }
        // The channel has no title/link/description of its own: the app selects them document-wide by index.
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n");
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank()) continue;
            String[] f = line.split("\t");
            rss.append("<item><title>").append(xml(f[0])).append("</title><link>")
                    .append(xml(f.length > 1 ? f[1] : "")).append("</link><description>")
                    .append(xml(f.length > 2 ? f[2] : "")).append("</description></item>\n");
        }
        send(exchange, 200, "application/rss+xml; charset=UTF-8", rss.append("</channel></rss>\n").toString());
    }

    static String xml(String s) {
        return s.trim().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
