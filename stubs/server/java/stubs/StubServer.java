/*
 * Stand-in for every remote service the app calls (README): the route service, Google geocoding
 * and place autocomplete, Google My Maps KML and the notice page. It answers on 127.0.0.1:80 and
 * :443 from the data files beside it, computing each answer from the request; the app's host
 * names reach it through the hosts file stubs/hosts.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Handler threads of both servers share this static state: data is loaded once by start and then
 * read, while tokens and reports are guarded by locking on themselves.
 */
public class StubServer {
    /** Stops within this many metres of a point count as near it. */
    static final double NEAR_METRES = 500;
    /** Stops travel in parts of this many rows. */
    static final int STOP_PART = 3000;

    /**
     * Guarded by start's lock, so concurrent calls start the servers once.
     */
    private static boolean started;
    /**
     * The stubs.home property moves the data folder; the default path is relative to the working
     * directory.
     */
    static final Path HOME = Paths.get(System.getProperty("stubs.home", "stubs/server"));
    static JSONObject data;
    private static PrivateKey privateKey;
    /**
     * Tokens issued by the token action; a q request is answered only when its decrypted token is
     * in this set, which starts empty on each run.
     */
    private static final Set<String> tokens = new HashSet<>();
    /** Stop positions reported through the route service, by stop id. */
    static final Map<Integer, double[]> reports = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server on 127.0.0.1:80 and :443");
    }

    /**
     * A failure before the last step throws and leaves started false, so a later call tries again.
     */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        data = new JSONObject(new String(Files.readAllBytes(HOME.resolve("data/routes.json")), StandardCharsets.UTF_8));
        // The RSA private key is read as PKCS#8 DER; decrypt uses it on the app's q parameter.
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Files.readAllBytes(HOME.resolve("minibus_privateKey.der"))));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        // The keystore supplies the certificate the HTTPS server presents; null trust managers and
        // random source take the platform defaults.
        KeyStore store = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(HOME.resolve("keystore.jks").toFile())) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // One handler serves both ports, so requests are told apart by Host header and path, not
        // by scheme; each server gets its own four threads.
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", StubServer::handle);
            server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
            server.start();
        }
        // Set only after both servers run.
        started = true;
    }

    /** While true, every service answers 503, as an unreachable one would. */
    public static volatile boolean down;

    private static void handle(HttpExchange exchange) throws IOException {
        // Length -1 sends the 503 with no body.
        if (down) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        String answer;
        String type = "application/json; charset=utf-8";
        try {
            // The port is cut from Host, so "maps.googleapis.com:443" matches; a request without
            // Host throws and gets 500.
            String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            // Form fields in the body are merged over the URL's, so a body value wins for the same
            // key.
            query.putAll(parse(body.toString("UTF-8")));
            // Host-specific services are checked first; the remaining tests go by path or
            // parameters, whatever the host.
            if (host.equals("maps.googleapis.com") && path.endsWith("/geocode/json")) {
                answer = Google.geocode(query);
            } else if (host.equals("maps.googleapis.com") && path.endsWith("/autocomplete/json")) {
                answer = Google.autocomplete(query);
            } else if (host.equals("maps.google.com.hk") && path.equals("/maps/ms")) {
                // The KMZ is binary, so it is sent here and the method returns before the text
                // response below.
                byte[] kmz = Google.kmz(query.get("msid"));
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.google-earth.kmz");
                exchange.sendResponseHeaders(200, kmz.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(kmz);
                }
                return;
            } else if (host.equals("transit-notices.example") && path.equals("/notice.php")) {
                answer = Notices.page();
                type = "text/html; charset=utf-8";
            } else if (path.equals("/eta")) {
                answer = RouteService.eta(Integer.parseInt(query.get("route_id")), Integer.parseInt(query.get("route_seq")),
                        Integer.parseInt(query.get("stop_seq"))).toString();
            } else if (path.endsWith("stopcnt.php")) {
                // The count of all stop entries, sent as a bare number.
                answer = Integer.toString(RouteService.stops().size());
            } else if ("token".equals(query.get("action"))) {
                // A fresh random token per call, remembered until the server stops.
                String token = UUID.randomUUID().toString();
                synchronized (tokens) {
                    tokens.add(token);
                }
                answer = token;
            } else if (query.containsKey("q")) {
                // q is the RSA-encrypted, Base64 form of another query string holding the action,
                // its parameters and the token; other outer parameters are ignored.
                Map<String, String> inner = parse(decrypt(query.get("q")));
                boolean known;
                synchronized (tokens) {
                    known = tokens.contains(inner.get("token"));
                }
                // An unknown token gets the service's NO_RESULT answer rather than an HTTP error.
                answer = known ? RouteService.answer(inner).toString() : RouteService.noResult().toString();
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (Exception e) {
            // Any failure in parsing or answering becomes a 500 with no body; the stack trace goes
            // to standard error.
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Splits on & and the first =, so "a=1&b&c=x%20y" gives a=1, b empty and c "x y"; a later
     * duplicate key wins, and + decodes to a space, so a Base64 q must arrive percent-encoded.
     */
    static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    /** Undoes the app's RSA encryption: PKCS#1 blocks of the key's size, joined, in Base64. */
    static String decrypt(String base64) throws Exception {
        byte[] data = Base64.getDecoder().decode(base64);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // Block length is the modulus size in bytes, 256 for a 2048-bit key; the data length must
        // be a whole number of blocks or doFinal throws on the last one.
        int block = ((java.security.interfaces.RSAKey) privateKey).getModulus().bitLength() / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            // Blocks are joined before UTF-8 decoding, so a character split across two blocks
            // still decodes.
            out.write(cipher.doFinal(data, offset, block));
        }
        return out.toString("UTF-8");
    }

    /** Metres between two points, on a sphere. */
    static double distance(double lat1, double lng1, double lat2, double lng2) throws Exception {
        // Haversine formula on a 6371000-metre sphere; 0.01 degree of latitude comes to about 1112
        // metres.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The position last reported for a stop, or null. */
    public static double[] reportOf(int sid) {
        // Locks the same map that the report action writes.
        synchronized (reports) {
            return reports.get(sid);
        }
    }

    /**
     * Gives the loaded array itself, not a copy.
     */
    static JSONArray routes() throws Exception {
        return data.getJSONArray("routes");
    }
}
