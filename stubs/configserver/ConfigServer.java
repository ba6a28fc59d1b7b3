// Stand-in for the Xiaomi mediation config server, on loopback (JDK only). It answers
// GET /config?placementId=ID from a properties file that maps a placement id to its DSP app ids
// (a JSON array): {"code":0,"comd5":<md5 of that array>,"data":<the array>}, and an unknown
// placement with {"code":404}.
// Run alone: java -cp target/classes configserver.ConfigServer [port] [data file]
package configserver;

import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

public class ConfigServer {
    public static final String DATA = "stubs/configserver/placements.properties";

    public static HttpServer start(int port, String dataFile) throws IOException {
        final Properties placements = new Properties();
        try (FileReader reader = new FileReader(dataFile, StandardCharsets.UTF_8)) {
            placements.load(reader);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/config", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String id = query != null && query.startsWith("placementId=")
                    ? URLDecoder.decode(query.substring(12), StandardCharsets.UTF_8) : "";
            String data = placements.getProperty(id);
            String body = data == null ? "{\"code\":404}"
                    : "{\"code\":0,\"comd5\":\"" + md5(data) + "\",\"data\":" + data + "}";
            System.out.println("config server: " + id + " -> " + body);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        start(port, args.length > 1 ? args[1] : DATA);
        System.out.println("config server on 127.0.0.1:" + port);
    }
}
