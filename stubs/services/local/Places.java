// Stand-in data for the weather API and the Geocoder, which can't be had here: the places of
// stubs/places.tsv and their weather.
package local;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Only the places listed in stubs/places.tsv are known here. They are read once, from a path
 * relative to the working directory. The weather service and the Geocoder that this stands in for
 * know places everywhere.
 */
public final class Places {
    public static final double NEAR_KM = 50;

    public static final class Place {
        public String id, city, region, country, iso, condition, icon, humidity, windDir;
        public double latitude, longitude;
        public int tempC, windKph;
        public int[] highs, lows;
        public String[] dayConditions, dayIcons;
    }

    private static List<Place> all;

    public static synchronized List<Place> all() {
        if (all != null) return all;
        List<Place> places = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get("stubs", "places.tsv"), StandardCharsets.UTF_8)) {
                if (line.startsWith("#") || line.isBlank()) continue;
                String[] f = line.split("\t");
                Place p = new Place();
                p.id = f[0];
                p.city = f[1];
                p.region = f[2];
                p.country = f[3];
                p.iso = f[4];
                p.latitude = Double.parseDouble(f[5]);
                p.longitude = Double.parseDouble(f[6]);
                p.condition = f[7];
                p.icon = f[8];
                p.tempC = Integer.parseInt(f[9]);
                p.humidity = f[10];
                p.windKph = Integer.parseInt(f[11]);
                p.windDir = f[12];
                p.highs = ints(f[13]);
                p.lows = ints(f[14]);
                String[] days = f[15].split(",");
                p.dayConditions = new String[days.length];
                p.dayIcons = new String[days.length];
                for (int i = 0; i < days.length; i++) {
                    p.dayConditions[i] = days[i].split(":")[0];
                    p.dayIcons[i] = days[i].split(":")[1];
                }
                places.add(p);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        all = places;
        return all;
    }

    private static int[] ints(String list) {
        String[] parts = list.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) values[i] = Integer.parseInt(parts[i]);
        return values;
    }

    public static Place byId(String id) {
        for (Place p : all()) if (p.id.equals(id)) return p;
        return null;
    }

    /** The nearest place within NEAR_KM, or null. */
    public static Place nearest(double latitude, double longitude) {
        Place best = null;
        double bestKm = NEAR_KM;
        for (Place p : all()) {
            double km = distanceKm(latitude, longitude, p.latitude, p.longitude);
            if (km <= bestKm) {
                best = p;
                bestKm = km;
            }
        }
        return best;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
