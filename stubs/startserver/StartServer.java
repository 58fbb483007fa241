// Stand-in for the service's start server (a game's server, not rebuilt here); see README.
package startserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A small HTTP server on loopback that answers the app's start check
 * (GET /start?user=&time=&mode=&version=). The reply's first line is the result code, the rest
 * the page: 0 with a G-cluster meta (streaming host, port, token) when the user may play,
 * 1 with a Warning meta when the app is older than the minimum version, 2 for a missing or short
 * user id (or an unknown mode), 102 for a paid start whose expiry (seconds) has passed.
 */
public class StartServer implements HttpHandler {
    private final HttpServer server;
    private final String minVersion;
    private final int streamPort;

    public StartServer(String minVersion, int streamPort) throws IOException {
        this.minVersion = minVersion;
        this.streamPort = streamPort;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/start", this);
        server.start();
    }

    /** The address the app's start_server_url setting takes. */
    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/start";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = answer(query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    String answer(Map<String, String> request) {
        String user = request.get("user");
        String version = request.get("version");
        long time = parseLong(request.get("time"));
        String mode = request.get("mode");
        if (version == null || compareVersions(version, minVersion) < 0) {
            return "1\n<meta name=\"Warning\" content=\"" + minVersion + ";update\">\n";
        }
        if (user == null || user.length() < 12 || !("0".equals(mode) || "1".equals(mode))) {
            return "2\n";
        }
        if ("1".equals(mode) && time <= System.currentTimeMillis() / 1000L) {
            return "102\n";
        }
        String token = UUID.nameUUIDFromBytes((user + ";" + time + ";" + mode).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        return "0\n<meta name=\"G-cluster\" content=\"" + server.getAddress().getAddress().getHostAddress()
                + ";" + streamPort + ";" + token + "\">\n";
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Dotted versions compared part by part as numbers ("1.10" is newer than "1.9"). */
    private static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long l = i < left.length ? parseLong(left[i]) : 0;
            long r = i < right.length ? parseLong(right[i]) : 0;
            if (l != r) {
                return l < r ? -1 : 1;
            }
        }
        return 0;
    }
}
