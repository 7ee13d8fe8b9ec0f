// Stand-in for the game's servers, on loopback: as the update server it serves the files of a
// folder; as the pay server it hands out order numbers (/order) and says whether an order's
// money has arrived (/query: "1" or "0"), which is never, unless a test marks the order arrived.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

public class StubServer {
    private final HttpServer server;
    private final Path root;
    /** paths of the files asked for, in order */
    public final List<String> fetched = Collections.synchronizedList(new ArrayList<String>());
    /** order numbers handed out, in order */
    public final List<String> orders = Collections.synchronizedList(new ArrayList<String>());
    /** orders whose money has arrived */
    public final Set<String> arrived = Collections.synchronizedSet(new HashSet<String>());
    /** milliseconds before each file is answered */
    public volatile int delay = 0;

    public StubServer(File root, int port) throws IOException {
        this.root = root.toPath().toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::file);
        server.createContext("/order", exchange -> {
            String order = String.format("SV%014d", orders.size() + 1);
            orders.add(order);
            answer(exchange, 200, order.getBytes());
        });
        server.createContext("/query", exchange -> {
            String order = exchange.getRequestURI().getQuery().substring(2);
            answer(exchange, 200, (arrived.contains(order) ? "1" : "0").getBytes());
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void file(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        fetched.add(path);
        Path file = root.resolve(path.substring(1)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            answer(exchange, 404, new byte[0]);
            return;
        }
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            return;
        }
        answer(exchange, 200, Files.readAllBytes(file));
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
