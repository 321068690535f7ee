/*
 * Stand-in for the forecast service (GET /data/2.5/forecast?lat=&lon=&APPID=), which cannot be
 * reached here. It computes a forecast from the coordinates it is given:
 * java -cp target/classes weatherservice.ForecastServer 8080
 */
package weatherservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ForecastServer {

    static final long SLOT = 3 * 3600 * 1000L;
    static final int SLOTS = 40;

    private static final Object[][] PLACES = {
            {"Helsinki", 60.17, 24.94}, {"London", 51.51, -0.13}, {"New York", 40.71, -74.01},
            {"Anchorage", 61.22, -149.90}, {"Rio de Janeiro", -22.91, -43.17}, {"Cairo", 30.04, 31.24},
            {"Nairobi", -1.29, 36.82}, {"Mumbai", 19.08, 72.88}, {"Tokyo", 35.68, 139.69},
            {"Sydney", -33.87, 151.21}, {"McMurdo Station", -77.85, 166.67}};

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/data/2.5/forecast", ForecastServer::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Forecast service on port " + server.getAddress().getPort());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        // Only lat and lon are read, and APPID is ignored, whereas the real service rejects a
        // request without a valid key with 401.
        double lat = parse(query.get("lat"), 90);
        double lon = parse(query.get("lon"), 180);
        int status = 200;
        String body;
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            status = 400;
            body = "{\"cod\":\"400\",\"message\":\"wrong " + (Double.isNaN(lat) ? "latitude" : "longitude") + "\"}";
        } else {
            body = forecast(lat, lon, System.currentTimeMillis());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The number, or NaN when it is missing, not a number or beyond the limit either way. */
    private static double parse(String value, double limit) {
        try {
            double d = Double.parseDouble(value);
            return Math.abs(d) <= limit ? d : Double.NaN;
        } catch (NullPointerException | NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** Forty 3-hour UTC slots from the first one after now, at the nearest place of the table. */
    static String forecast(double lat, double lon, long now) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < SLOTS; i++) {
            long time = (now / SLOT + 1 + i) * SLOT;
            double localHour = ((time / 3600000L) % 24 + lon / 15 + 24) % 24;
            // The weather is computed from the coordinates and the slot time, so the same place
            // and slot always give the same answer, unlike the real service, which returns actual
            // forecasts.
            double celsius = 28 - 0.6 * Math.abs(lat) + 5 * Math.sin(2 * Math.PI * (localHour - 9) / 24);
            // The sky follows the place and the slot's time; rain turns to snow below freezing.
            double sky = Math.sin(lat * 0.7 + lon * 1.3 + (time / SLOT) * 0.45);
            String main = sky > 0.5 ? "Clear" : sky > 0 ? "Clouds" : sky > -0.4 ? "Rain" : sky > -0.7 ? "Mist" : "Thunderstorm";
            String icon = sky > 0.5 ? "01" : sky > 0.35 ? "02" : sky > 0.15 ? "03" : sky > 0 ? "04" : sky > -0.2 ? "10" : sky > -0.4 ? "09" : sky > -0.7 ? "50" : "11";
            if (main.equals("Rain") && celsius < 0) {
                main = "Snow";
                icon = "13";
            }
            icon += localHour >= 6 && localHour < 18 ? "d" : "n";
            list.append(i == 0 ? "" : ",").append(String.format(Locale.ROOT,
                    "{\"main\":{\"temp\":%.2f},\"weather\":[{\"main\":\"%s\",\"icon\":\"%s\"}],\"dt_txt\":\"%s\"}",
                    celsius + 273.15, main, icon, format.format(time)));
        }
        // The answer holds only the city name and, for each slot, the temperature, condition, icon
        // and time, a small part of the real answer's fields. The city is the nearest of eleven
        // fixed places, however far away it is.
        return "{\"cod\":\"200\",\"city\":{\"name\":\"" + nearestPlace(lat, lon) + "\"},\"list\":[" + list + "]}";
    }

    private static String nearestPlace(double lat, double lon) {
        String nearest = null;
        double best = -2;
        for (Object[] place : PLACES) {
            double pLat = Math.toRadians((Double) place[1]);
            double pLon = Math.toRadians((Double) place[2]);
            // The cosine of the angle between the two points on the globe: the larger, the nearer.
            double closeness = Math.sin(pLat) * Math.sin(Math.toRadians(lat))
                    + Math.cos(pLat) * Math.cos(Math.toRadians(lat)) * Math.cos(pLon - Math.toRadians(lon));
            if (closeness > best) {
                best = closeness;
                nearest = (String) place[0];
            }
        }
        return nearest;
    }
}
