// Stand-in for the two internet weather services that the weather sources ask, on 127.0.0.1 (point
// the system properties weather.server and baidu.server at it): /weather_mini?city=NAME answers the
// member NAME of the data file given (a JSON object from city name to answer), gzipped as that service
// answers, and a city the file lacks as that service does; /telematics/v3/weather refuses the key, as
// the Baidu service refuses the placeholder key that the app holds.
// Run: java stubs/weather/WeatherServers.java PORT DATAFILE
package weather;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.GZIPOutputStream;

public class WeatherServers {
    public static HttpServer start(int port, String dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/weather_mini", ex -> {
            String query = URLDecoder.decode(String.valueOf(ex.getRequestURI().getRawQuery()), StandardCharsets.UTF_8);
            String answer = member(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8),
                    query.substring(query.indexOf("city=") + 5));
            byte[] data = (answer != null ? answer : "{\"desc\":\"invilad-citykey\",\"status\":1002}").getBytes(StandardCharsets.UTF_8);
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

    /** The text of the member name of the JSON object json, or null. */
    static String member(String json, String name) {
        int depth = 0, value = -1;
        String key = null;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '"') {
                int end = i + 1;
                for (; json.charAt(end) != '"'; end++) if (json.charAt(end) == '\\') end++;
                if (depth == 1 && value < 0) key = json.substring(i + 1, end);
                i = end;
            } else if (c == ':' && depth == 1 && value < 0) value = i + 1;
            else if (c == '{' || c == '[') depth++;
            else if (c == '}' || c == ']' || (c == ',' && depth == 1)) {
                if (depth == 1 && value >= 0) {
                    if (name.equals(key)) return json.substring(value, i).trim();
                    value = -1;
                }
                if (c != ',') depth--;
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
    }
}
