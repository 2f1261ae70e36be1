// Stand-in for the newspapers' update server, which can't be had here. On the JDK's own HTTP server it
// answers GET /external/newspaper/get_newspapers_v2.php?name=COUNTRY with that country's newspapers,
// read from newspapers.txt beside it: entries joined by "|", each entry field=value pairs joined by ",".
// A country it does not know gets an empty answer. Requests sent to it as to a proxy (the JVM's
// http.proxyHost and http.proxyPort) are answered by their path.
// Start: java stubs/updateserver/UpdateServer.java [port] [data file]
package updateserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class UpdateServer {

    /** Starts the server on 127.0.0.1 at the given port (0 takes a free one). */
    public static HttpServer start(int port, final Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/external/newspaper/get_newspapers_v2.php", exchange -> {
            String country = "";
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    if (pair.startsWith("name=")) country = URLDecoder.decode(pair.substring(5), "UTF-8");
                }
            }
            // Each data line: COUNTRY field=value,field=value,...
            StringBuilder answer = new StringBuilder();
            for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
                String[] parts = line.trim().split("\\s+", 2);
                if (parts.length == 2 && !parts[0].startsWith("#") && parts[0].equals(country)) {
                    if (answer.length() > 0) answer.append('|');
                    answer.append(parts[1]);
                }
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/updateserver/newspapers.txt");
        HttpServer server = start(port, data);
        System.out.println("update server stand-in on 127.0.0.1:" + server.getAddress().getPort() + ", data " + data);
    }
}
