/*
 * Stand-in for the app's servers: the update host (updates.example) and the channel and stream API
 * (streams.example). It is reached as an HTTP proxy (http.proxyHost=127.0.0.1,
 * http.proxyPort=<port>), so the URLs in the app stay as they are.
 *
 * Run: java stubs/server/StubServer.java <port>
 *
 *   GET  http://updates.example//download.php  the version JSON of version.json
 *   GET  http://updates.example/<file>         a file beside this one (the APK that JSON names)
 *   GET  http://streams.example/channels       the channels of channels.json
 *   GET  http://streams.example/logo.png       the placeholder logo
 *   POST http://streams.example/stream/auth    {"channelId": code} with "Authorization: Bearer <seed>":
 *        401 without a Bearer token, 404 for a code not in channels.json, else a token signed for
 *        that channel and seed, and DASH/HLS manifest URLs on this server
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {
    private static final Path DIR = Path.of(System.getProperty("stub.dir", "stubs/server"));
    private static final Pattern CHANNEL_ID = Pattern.compile("\"channelId\"\\s*:\\s*\"([^\"]*)\"");
    private static final byte[] SECRET = new byte[32];

    public static void main(String[] args) throws IOException {
        new SecureRandom().nextBytes(SECRET);
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        System.out.println("stub server on 127.0.0.1:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String host = exchange.getRequestURI().getHost();
            if (host == null) host = exchange.getRequestHeaders().getFirst("Host");
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            System.out.println(method + " " + host + path);
            if ("updates.example".equals(host) && "GET".equals(method)) {
                if (path.equals("//download.php")) {
                    sendFile(exchange, "version.json", "application/json");
                } else {
                    sendFile(exchange, Path.of(path).getFileName().toString(), "application/vnd.android.package-archive");
                }
            } else if ("streams.example".equals(host) && "GET".equals(method) && path.equals("/channels")) {
                sendFile(exchange, "channels.json", "application/json");
            } else if ("streams.example".equals(host) && "GET".equals(method) && path.equals("/logo.png")) {
                sendFile(exchange, "logo.png", "image/png");
            } else if ("streams.example".equals(host) && "POST".equals(method) && path.equals("/stream/auth")) {
                authenticate(exchange);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void authenticate(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ") || authorization.length() == 7) {
            send(exchange, 401, "text/plain", "missing bearer token".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher matcher = CHANNEL_ID.matcher(body);
        String channelsJson = Files.readString(DIR.resolve("channels.json"));
        if (!matcher.find() || matcher.group(1).isEmpty() || !channelsJson.contains("\"code\": \"" + matcher.group(1) + "\"")) {
            send(exchange, 404, "text/plain", "unknown channel".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String channel = matcher.group(1);
        String jwt = sign(channel, authorization.substring(7));
        String answer = "{\"jwt\":\"" + jwt + "\","
                + "\"dashManifestUrl\":\"http://streams.example/manifest/" + channel + ".mpd\","
                + "\"hlsManifestUrl\":\"http://streams.example/manifest/" + channel + ".m3u8\"}";
        send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A JWT signed with HS256 by this server's random key, for the channel and the device seed.
     */
    private static String sign(String channel, String seed) {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String header = base64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String payload = base64.encodeToString(("{\"channel\":\"" + channel + "\",\"sub\":\"" + seed + "\",\"iat\":"
                + System.currentTimeMillis() / 1000 + "}").getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
            byte[] signature = mac.doFinal((header + "." + payload).getBytes(StandardCharsets.UTF_8));
            return header + "." + payload + "." + base64.encodeToString(signature);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sendFile(HttpExchange exchange, String name, String type) throws IOException {
        Path file = DIR.resolve(name);
        if (Files.isRegularFile(file)) {
            send(exchange, 200, type, Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
