/*
 * A stand-in for YouTube's search service and its thumbnail host, which these machines can't reach:
 * an HTTPS server on port 443 that answers GET /youtube/v3/search from stubs/catalogue.txt, and
 * any /vi/<videoId>/hqdefault.jpg with one plain grey placeholder image. The JVM settings in
 * pom.xml (stubs/hosts, stubs/standin.p12) send the app's requests here.
 * Start it alone, from the project root: java stubs/YouTubeStandIn.java
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers search requests by keeping the catalogue lines whose keyword list fits the query words,
 * up to maxResults, and returning only id, title and high thumbnail per item; every /vi/ path gets
 * the same grey JPEG.
 */
public class YouTubeStandIn {
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("YouTube stand-in listening on https://127.0.0.1:443");
    }

    /** Starts the server once for this machine; a second start finds the port taken and leaves it. */
    public static void start() throws Exception {
        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            return;
        }
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/standin.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        List<String> catalogue = Files.readAllLines(Paths.get("stubs/catalogue.txt"));
        byte[] placeholder = placeholder();
        server.createContext("/youtube/v3/search", exchange -> search(exchange, catalogue));
        server.createContext("/vi/", exchange -> send(exchange, 200, "image/jpeg", placeholder));
        server.start();
    }

    static void search(HttpExchange exchange, List<String> catalogue) throws IOException {
        List<String> q = words("");
        int maxResults = 5;
        String query = exchange.getRequestURI().getQuery();
        // Only q and maxResults are read here, while the real search endpoint requires part and
        // refuses requests without an API key or OAuth token; maxResults is also not limited to
        // 0–50 as it is there.
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (param.startsWith("q=")) {
                q = words(param.substring(2));
            } else if (param.startsWith("maxResults=")) {
                maxResults = Integer.parseInt(param.substring(11));
            }
        }
        StringBuilder items = new StringBuilder();
        int count = 0;
        for (String line : catalogue) {
            String[] entry = line.split("\\|");
            if (line.startsWith("#") || entry.length < 3 || count >= maxResults || !matches(q, entry[2])) {
                continue;
            }
            items.append(count++ == 0 ? "" : ",").append("{\"id\":{\"videoId\":\"").append(entry[0])
                    .append("\"},\"snippet\":{\"title\":\"").append(entry[1].replace("\\", "\\\\").replace("\"", "\\\""))
                    .append("\",\"thumbnails\":{\"high\":{\"url\":\"https://i.ytimg.com/vi/").append(entry[0])
                    .append("/hqdefault.jpg\"}}}}");
        }
        // The real response also carries kind, etag and pageInfo alongside items; this stub
        // returns items alone.
        byte[] body = ("{\"items\":[" + items + "]}").getBytes(StandardCharsets.UTF_8);
        send(exchange, 200, "application/json", body);
    }

    /** True when every word of one of the comma-separated keywords is a word of q. */
    static boolean matches(List<String> q, String keywords) {
        for (String keyword : keywords.split(",")) {
            if (q.containsAll(words(keyword))) {
                return true;
            }
        }
        return false;
    }

    static List<String> words(String text) {
        return Arrays.asList(text.toLowerCase().replaceAll("[^a-z0-9]+", " ").trim().split(" "));
    }

    static byte[] placeholder() throws IOException {
        BufferedImage image = new BufferedImage(480, 360, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(0x90A4AE));
        g.fillRect(0, 0, 480, 360);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
