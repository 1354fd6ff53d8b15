// Stand-in for the two internet weather services that the weather sources ask, on 127.0.0.1 (point
// the system properties weather.server and baidu.server at it): /weather_mini answers the data file
// given, gzipped as that service answers; /telematics/v3/weather refuses the key, as the Baidu service
// refuses the placeholder key that the app holds.
// Run: java stubs/weather/WeatherServers.java PORT DATAFILE
package weather;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.GZIPOutputStream;

public class WeatherServers {
    public static HttpServer start(int port, String dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/weather_mini", ex -> {
            byte[] data = Files.readAllBytes(Paths.get(dataFile));
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = new GZIPOutputStream(ex.getResponseBody())) {
                out.write(data);
            }
        });
        server.createContext("/telematics/v3/weather", ex -> {
            byte[] refusal = "{\"status\":200,\"message\":\"APP不存在，AK有误请检查再重试\"}".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, refusal.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(refusal);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
    }
}
