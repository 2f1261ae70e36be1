// Stand-in for the newspapers' update server, which can't be had here. Over HTTPS it answers
// GET /external/newspaper/get_newspapers_v2.php?name=COUNTRY with that country's newspapers,
// read from newspapers.txt beside it: entries joined by "|", each entry field=value pairs joined by ",".
// A country it does not know gets an empty answer. It is reached as the JVM's HTTPS proxy
// (https.proxyHost and https.proxyPort): each CONNECT is answered by itself, under the self-signed
// certificate for newspapers.example in updateserver.p12 beside it (password "updateserver"), which
// the client trusts through javax.net.ssl.trustStore.
// Start: java stubs/updateserver/UpdateServer.java [port] [data file]
package updateserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class UpdateServer {

    private static final char[] PASSWORD = "updateserver".toCharArray();

    /** Starts the server on 127.0.0.1 at the given port (0 takes a free one); closing the socket stops it. */
    public static ServerSocket start(int port, final Path data) throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs/updateserver/updateserver.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        final SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    new Thread(() -> answer(client, tls, data)).start();
                } catch (IOException e) {
                    // closed
                }
            }
        }).start();
        return server;
    }

    /** Takes the proxy's CONNECT, then the request inside the tunnel. */
    private static void answer(Socket client, SSLContext tls, Path data) {
        try (Socket plain = client) {
            String connect = readHead(plain.getInputStream());
            OutputStream out = plain.getOutputStream();
            if (!connect.startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            try (SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(plain, "127.0.0.1", plain.getPort(), true)) {
                secure.setUseClientMode(false);
                String[] request = readHead(secure.getInputStream()).split(" ");
                URI uri = URI.create(request[1]);
                String status = "200 OK";
                byte[] body = new byte[0];
                if (uri.getPath().equals("/external/newspaper/get_newspapers_v2.php")) {
                    String country = "";
                    String query = uri.getRawQuery();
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
                    body = answer.toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    status = "404 Not Found";
                }
                OutputStream secureOut = secure.getOutputStream();
                secureOut.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
                        + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                secureOut.write(body);
                secureOut.flush();
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** Reads a request's head up to its blank line and gives its first line. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int b;
        // Only the last four characters are searched for the blank line.
        while (head.indexOf("\r\n\r\n", head.length() - 4) < 0 && (b = in.read()) != -1) {
            head.append((char) b);
        }
        return head.toString().split("\r\n", 2)[0];
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/updateserver/newspapers.txt");
        ServerSocket server = start(port, data);
        System.out.println("update server stand-in on 127.0.0.1:" + server.getLocalPort() + ", data " + data);
    }
}
