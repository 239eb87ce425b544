// Stand-in for the update server that GetCurrentVersionHelper asks for the newest apk
// (HTMLService.getCurrentVersion: GET <base>update.json, read as model/CurrentVersionObject,
// {"url": "<apk url>", "version": "1.5.0"}). It serves update.json from a file, read on each request.
// Run: java server/UpdateServer.java <port> <path to update.json>   (base URL http://localhost:<port>/)
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class UpdateServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("UpdateServer on http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** Starts the server on localhost:port (0 = any free port) serving file as update.json. */
    public static HttpServer start(int port, Path file) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> handle(exchange, file));
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Path file) throws IOException {
        try {
            if (!exchange.getRequestURI().getPath().endsWith("/update.json")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }
}
