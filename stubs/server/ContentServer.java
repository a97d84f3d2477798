// Stand-in for the app's content server, which can't be had here: serves the two ApiService
// paths on 127.0.0.1 from data files read on each request, and 404 for any other path.
// Run: java stubs/server/ContentServer.java   (port: -Dcontent.port=8089, data folder:
// -Dcontent.dir=stubs/server)
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public class ContentServer {
    /** Request path to the data file that answers it. */
    static final Map<String, String> FILES = Map.of("/ping", "content.json", "/notifications", "notifications.json");

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("content.port", 8089);
        Path dir = Path.of(System.getProperty("content.dir", "stubs/server"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String file = FILES.get(exchange.getRequestURI().getPath());
            byte[] body = file == null ? "Not found".getBytes() : Files.readAllBytes(dir.resolve(file));
            exchange.getResponseHeaders().set("Content-Type", file == null ? "text/plain" : "application/json");
            exchange.sendResponseHeaders(file == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Content server on http://127.0.0.1:" + port + "/");
    }
}
