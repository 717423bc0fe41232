// Stand-in for the Wunderground-style weather API and the icon server, which can't be reached from
// here: a small JDK HTTP server on 127.0.0.1 that computes its answers from the request and
// stubs/places.tsv.
//   <apiUrl><key>/geolookup/q/<lat>,<lon>.json                   nearest place's id
//   <apiUrl><key>/conditions/forecast/lang:<CC>/q/<id>.json      current weather and forecast
//   <iconsUrl><code>-<d|n>.png                                   a plain icon for that code
package local;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class WeatherServer {
    /**
     * Any key is accepted here, while the real service answered an unknown key with an error.
     */
    private static final Pattern GEOLOOKUP = Pattern.compile("/api/[^/]*/geolookup/q/(-?[\\d.]+),(-?[\\d.]+)\\.json");
    /**
     * The lang part is matched but never used, so every text comes back in English, while the real
     * service translated its texts.
     */
    private static final Pattern CONDITIONS = Pattern.compile("/api/[^/]*/conditions/forecast/lang:\\w*/q/(.+)\\.json");
    private static final Pattern ICON = Pattern.compile("/icons/(\\w+)-([dn])\\.png");
    private static HttpServer server;
    private static final AtomicInteger weatherRequests = new AtomicInteger();

    /** Starts the server on 127.0.0.1 and the given port (0: any free one); returns the port. */
    public static synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", WeatherServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** Starts the server once and points the app's Remote Config at it. */
    public static synchronized void startForApp() throws IOException {
        if (server != null) return;
        String base = "http://127.0.0.1:" + start(0);
        System.setProperty("firebase.remoteconfig.apiUrl", base + "/api/");
        System.setProperty("firebase.remoteconfig.iconsUrl", base + "/icons/");
    }

    /** Stops the server, as the network going away; the next startForApp starts a new one. */
    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    /** How many weather (not icon) requests were answered so far. */
    public static int weatherRequests() {
        return weatherRequests.get();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/api/")) weatherRequests.incrementAndGet();
        Matcher m;
        byte[] body;
        String type = "application/json";
        if ((m = GEOLOOKUP.matcher(path)).matches()) {
            Places.Place place = Places.nearest(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)));
            body = bytes(place == null ? error() : geolookup(place));
        } else if ((m = CONDITIONS.matcher(path)).matches()) {
            Places.Place place = Places.byId(m.group(1));
            body = bytes(place == null ? error() : conditions(place));
        } else if ((m = ICON.matcher(path)).matches()) {
            body = icon(m.group(1), m.group(2).equals("n"));
            type = "image/png";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] bytes(JsonObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static JsonObject error() {
        JsonObject error = new JsonObject();
        error.addProperty("type", "querynotfound");
        error.addProperty("description", "No cities match your search query");
        JsonObject response = new JsonObject();
        response.add("error", error);
        JsonObject json = new JsonObject();
        json.add("response", response);
        return json;
    }

    private static JsonObject geolookup(Places.Place place) {
        JsonObject location = new JsonObject();
        location.addProperty("city", place.city);
        location.addProperty("l", "/q/" + place.id);
        JsonObject json = new JsonObject();
        json.add("location", location);
        return json;
    }

    private static JsonObject conditions(Places.Place p) {
        JsonObject display = new JsonObject();
        display.addProperty("city", p.city);
        display.addProperty("state", p.region);
        display.addProperty("state_name", p.country);
        display.addProperty("country_iso3166", p.iso);
        display.addProperty("latitude", String.valueOf(p.latitude));
        display.addProperty("longitude", String.valueOf(p.longitude));
        JsonObject current = new JsonObject();
        current.add("display_location", display);
        current.addProperty("weather", p.condition);
        current.addProperty("icon", p.icon);
        current.addProperty("temp_c", p.tempC);
        current.addProperty("temp_f", fahrenheit(p.tempC));
        current.addProperty("relative_humidity", p.humidity);
        current.addProperty("wind_dir", p.windDir);
        current.addProperty("wind_kph", p.windKph);
        current.addProperty("wind_mph", Math.round(p.windKph / 1.609344));

        JsonArray texts = new JsonArray();
        JsonArray days = new JsonArray();
        // Days count from the JVM's local date, not the place's own, so for a place in another
        // time zone the weekdays and dates can differ from the real service's.
        LocalDate date = LocalDate.now();
        for (int i = 0; i < p.highs.length; i++, date = date.plusDays(1)) {
            String weekday = date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
            texts.add(text(weekday, p.dayIcons[i], p.dayConditions[i] + ". High " + fahrenheit(p.highs[i]) + "F.", p.dayConditions[i] + ". High " + p.highs[i] + "C."));
            texts.add(text(weekday + " Night", "nt_" + p.dayIcons[i], p.dayConditions[i] + " at night. Low " + fahrenheit(p.lows[i]) + "F.", p.dayConditions[i] + " at night. Low " + p.lows[i] + "C."));
            JsonObject when = new JsonObject();
            when.addProperty("weekday", weekday);
            when.addProperty("day", date.getDayOfMonth());
            when.addProperty("monthname", date.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH));
            JsonObject day = new JsonObject();
            day.add("date", when);
            day.add("high", temperature(p.highs[i]));
            day.add("low", temperature(p.lows[i]));
            day.addProperty("conditions", p.dayConditions[i]);
            day.addProperty("icon", p.dayIcons[i]);
            days.add(day);
        }
        JsonObject txtForecast = new JsonObject();
        txtForecast.add("forecastday", texts);
        JsonObject simpleForecast = new JsonObject();
        simpleForecast.add("forecastday", days);
        JsonObject forecast = new JsonObject();
        forecast.add("txt_forecast", txtForecast);
        forecast.add("simpleforecast", simpleForecast);

        JsonObject json = new JsonObject();
        json.add("current_observation", current);
        json.add("forecast", forecast);
        return json;
    }

    private static JsonObject text(String title, String icon, String imperial, String metric) {
        JsonObject text = new JsonObject();
        text.addProperty("title", title);
        text.addProperty("icon", icon);
        text.addProperty("fcttext", imperial);
        text.addProperty("fcttext_metric", metric);
        return text;
    }

    private static JsonObject temperature(int celsius) {
        JsonObject t = new JsonObject();
        t.addProperty("fahrenheit", String.valueOf(fahrenheit(celsius)));
        t.addProperty("celsius", String.valueOf(celsius));
        return t;
    }

    static long fahrenheit(int celsius) {
        return Math.round(celsius * 9 / 5.0 + 32);
    }

    /** A plain 64 px disc in a colour of the code's own; darker by night. */
    private static byte[] icon(String code, boolean night) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // The real icon server sent drawn weather pictures. Here codes differ only in hue, which
        // comes from the low byte of the code's hashCode, so two codes can share a colour.
        Color color = Color.getHSBColor((code.hashCode() & 0xff) / 255f, 0.7f, night ? 0.5f : 0.95f);
        g.setColor(color);
        g.fillOval(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
