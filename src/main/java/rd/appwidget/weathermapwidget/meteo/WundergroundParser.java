/*
 * Fetches weather for a place from an HTTP JSON weather API whose base URL, key and icon URL come
 * from RemoteConfig, and turns the reply into a MeteoObject that holds current conditions and one
 * item per forecast day. For coordinates, getMeteoObjectFromLocation reverse-geocodes them with
 * the Android Geocoder and asks the API's geolookup for a location id through
 * getWOEIDFromLocation. It then builds the conditions/forecast request for that id, as
 * getMeteoObjectFromWOEID does for an id it is given. getMeteoObjectFromURI serves that request
 * from an in-memory map, then from SD storage, and only then from the network through parseFeed.
 * One shared instance holds the map, so every caller sees the same cached feeds.
 */
package rd.appwidget.weathermapwidget.meteo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import rd.appwidget.weathermapwidget.net.NetworkManager;
import rd.appwidget.weathermapwidget.net.RemoteConfig;
import rd.appwidget.weathermapwidget.net.SDManager;
import rd.appwidget.weathermapwidget.utils.ExtraInfo;
import rd.appwidget.weathermapwidget.utils.MyDatabase;
import rd.appwidget.weathermapwidget.utils.PreferencesManager;

/**
 * Parser class to get the MeteoObject from Wunderground API
 * */
public class WundergroundParser implements MeteoParser {
    /**
     * Created lazily by getInstance, so the cache map below lasts as long as this one object.
     */
    private static WundergroundParser instance;
    private SDManager sdManager;
    /**
     * Feeds keyed by the full request URI. It starts null and is created on the first
     * getMeteoObjectFromURI call or by clearCache.
     */
    private HashMap<String, MeteoObject> feedsCache;
    private RemoteConfig remoteConfig;

    public static WundergroundParser getInstance() {
        if(instance==null){
            instance = new WundergroundParser();
        }
        return instance;
    }

    private WundergroundParser() {
        sdManager = SDManager.getInstance();
        remoteConfig = RemoteConfig.getInstance();
    }

    @Override
    public void clearCache() {
        // Replacing the map drops every in-memory feed. The copies saved by saveFeedInLocal are
        // kept, so the next lookup falls through to SD storage.
        feedsCache = new HashMap<>();
    }

    @Override
    public MeteoObject getMeteoObjectFromLocation(Context context, String latitude, String longitude, String cityName, String metricUnit, boolean saveWoeidOnDB, boolean useCache) throws Exception {
        // Tries reverse geocoding up to five times, waiting 500 ms before each try. A non-null
        // result sets i to 5 to end the loop, and an IOException just moves on to the next try. If
        // every try fails, ads stays null.
        List<Address> ads = null;
        for (int i=0; i<5; i++){
            try {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Geocoder gc = new Geocoder(context);
                ads = gc.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
                if(ads!=null) {
                    i = 5;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Offline callers get null, and nothing is geocoded further or stored.
        if(NetworkManager.isOnline(context)) {
            String woeid = getWOEIDFromLocation(context, ads, saveWoeidOnDB);
            if (!woeid.equals("")) {
                // The URI is apiUrl + apiKey + "/conditions/forecast/lang:" + country code + "/q/"
                // + id + ".json". It is also the cache key in getMeteoObjectFromURI, so it must
                // match the one built in getMeteoObjectFromWOEID for both paths to share cached
                // entries.
                String uri = remoteConfig.loadParameter("apiUrl")+remoteConfig.loadParameter("apiKey")+"/conditions/forecast/lang:"+ExtraInfo.getCountryCode(context)+"/q/" + woeid + ".json";
                MeteoObject meteoObjectFromURI = getMeteoObjectFromURI(context, uri, woeid, useCache, ads, cityName);
                // Makes the returned object carry the id used in the request, also when it came
                // from the memory cache or SD storage.
                meteoObjectFromURI.setWoeid(woeid);
                if (saveWoeidOnDB) {
                    MyDatabase woeidDatabase = MyDatabase.getInstance();
                    woeidDatabase.init(context);
                    // Stores the id only if the database doesn't list it yet and it isn't the last
                    // current-location id kept in preferences, so the current location is not
                    // added as a separate saved entry.
                    if (!woeidDatabase.getAllWoeid().contains(woeid) && !PreferencesManager.loadLastCurrentLocationWoeid(context).equals(woeid)) {
                        woeidDatabase.insertWoeid(woeid);
                    }
                }
                return meteoObjectFromURI;
            }
        }
        return null;
    }

    @Override
    public MeteoObject getMeteoObjectFromWOEID(Context context, String woeid, String metricUnit, boolean useCache) throws Exception {
        String uri = remoteConfig.loadParameter("apiUrl")+remoteConfig.loadParameter("apiKey")+"/conditions/forecast/lang:"+ExtraInfo.getCountryCode(context)+"/q/" + woeid + ".json";
        // Passes no addresses and an empty city name, so location fields come only from the SD
        // copy or the feed itself.
        MeteoObject object = getMeteoObjectFromURI(context, uri, woeid, useCache, null, "");
        return object;
    }

    /**
     * Gets the MeteoObject from an url
     * @param context of the App
     * @param uri of the feed
     * @param woeid location identification
     * @param useCache if use the cached feed
     * @param ads list of localities needed to insert the correct weather info when displaying weather from current location
     * @param cityName user-defined location
	 * @return MeteoObject
     * */
    public MeteoObject getMeteoObjectFromURI(Context context, String uri, String woeid, boolean useCache, List<Address> ads, String cityName) throws Exception {
        if(feedsCache==null){
            feedsCache = new HashMap<>();
        }
        MeteoObject meteoObject=null;
        // The memory copy is used when the caller allows the cache, or when there is no network
        // and so no way to refresh.
        if(feedsCache.containsKey(uri) && (useCache || !NetworkManager.isOnline(context))){
            meteoObject = feedsCache.get(uri);
        }else {
            // On a memory miss, or when fresh data is wanted, the SD copy is read first. It is
            // kept as the answer if the network step below doesn't replace it.
            meteoObject = sdManager.getMeteoFeedFromSD(uri);
            // Goes to the network when SD has nothing or the caller wants fresh data. Offline with
            // nothing on SD, the result is null.
            if(meteoObject==null || (!useCache && NetworkManager.isOnline(context))) {
                if (NetworkManager.isOnline(context)) {
                    MeteoObject meteoObjectFromNetwork = parseFeed(context, uri, woeid, true);
                    if (meteoObjectFromNetwork != null) {
                        // A refreshed feed takes its coordinates, country code, region and city
                        // from the stored copy, so a name set earlier by the geocoder or the user
                        // survives each refresh.
                        if (meteoObject != null) {
                            meteoObjectFromNetwork.setLatiutude(meteoObject.getLatiutude());
                            meteoObjectFromNetwork.setLongitude(meteoObject.getLongitude());
                            meteoObjectFromNetwork.setCountryCode(meteoObject.getCountryCode());
                            meteoObjectFromNetwork.setRegion(meteoObject.getRegion());
                            meteoObjectFromNetwork.setCity(meteoObject.getCity());
                        } else {
                            // Only the first address is used. Coordinates are copied only when the
                            // address has a locality, and they are turned into strings by
                            // concatenation.
                            if(ads!=null) {
                                if (ads.get(0).getCountryCode() != null) {
                                    meteoObjectFromNetwork.setCountryCode(ads.get(0).getCountryCode());
                                }
                                if (ads.get(0).getAdminArea() != null) {
                                    meteoObjectFromNetwork.setRegion(ads.get(0).getAdminArea());
                                }
                                if (ads.get(0).getLocality() != null) {
                                    meteoObjectFromNetwork.setCity(ads.get(0).getLocality());
                                    meteoObjectFromNetwork.setLatiutude(ads.get(0).getLatitude() + "");
                                    meteoObjectFromNetwork.setLongitude(ads.get(0).getLongitude() + "");
                                }
                            }
                            // cityName must not be null, and "" means no user-defined name. Any
                            // other value overrides the geocoded locality.
                            if(!cityName.equals("")){
                                meteoObjectFromNetwork.setCity(cityName);
                            }
                        }
                        // Memory and SD get the same object under the same URI, so later lookups
                        // find it at either level.
                        feedsCache.put(uri, meteoObjectFromNetwork);
                        sdManager.saveFeedInLocal(meteoObjectFromNetwork, uri);
                        meteoObject = meteoObjectFromNetwork;
                    }
                }
            }
        }
        return meteoObject;
    }

    /**
     * Reads the whole reply and branches on its top-level keys. Geolookup replies give an object
     * holding only an id. Conditions/forecast replies give a full object. Anything else gives
     * null, and a bad-query error also deletes the id from the database.
     */
    private MeteoObject parseFeed(Context context, String uri, String woeid, boolean getOtherDays) throws Exception {
        // url:
        // "https://api.wunderground.com/api/APIKEY/conditions/forecast/lang:LANGUAGECODE/q/" + woeid + ".json"
        if(NetworkManager.isOnline(context)) {
            URL url = new URL(uri);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            InputStream is = urlConnection.getInputStream();

            // The bytes are gathered whole and decoded once, so no character is cut at a chunk.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] data = new byte[256];
            int len = 0;
            try {
                // read returns -1 at end of stream. Each pass appends only the len bytes actually
                // read.
                while (-1 != (len = is.read(data))) {
                    buffer.write(data, 0, len);
                }
            } finally {
                // Runs even when reading throws, so the stream is closed and the connection
                // released on failure too.
                is.close();
                urlConnection.disconnect();
            }
            String jsonString = buffer.toString("UTF-8");

            Gson gsonObject = new Gson();
            JsonObject json =  gsonObject.fromJson(jsonString, JsonObject.class);

            MeteoObject object = new MeteoObject();


            // A geolookup that matched several places lists them under response.results. The first
            // entry's "l" value, with "/q/" removed, becomes the id, ready to be put after "/q/"
            // in a later request.
            if (json.has("response") && json.getAsJsonObject("response").has("results")){
                JsonArray results = json.getAsJsonObject("response").getAsJsonArray("results");
                object.setWoeid(results.get(0).getAsJsonObject().get("l").getAsString().replace("/q/",""));
                return object;
            }else if (json.has("location")) {
                JsonObject location = json.getAsJsonObject("location");
                object.setWoeid(location.get("l").getAsString().replace("/q/", ""));
                return object;
            } else if (json.has("current_observation") || json.has("forecast")) {
                // The id is read back from the request URI, taking the text between "/q/" and
                // ".json". For example, ".../q/12345.json" gives "12345".
                object.setWoeid(uri.substring(uri.indexOf("/q/") + 3, uri.indexOf(".json")));

                if (json.has("current_observation")) {
                    JsonObject currentObservation = json.getAsJsonObject("current_observation");

                    // Each of these fields must be present. get returns null for a missing key,
                    // and calling getAsString on it then throws.
                    JsonObject displayLocation = currentObservation.getAsJsonObject("display_location");
                    object.setLatiutude(displayLocation.get("latitude").getAsString());
                    object.setLongitude(displayLocation.get("longitude").getAsString());
                    object.setCity(displayLocation.get("city").getAsString());
                    object.setRegion(displayLocation.get("state").getAsString());
                    object.setCountry(displayLocation.get("state_name").getAsString());
                    object.setCountryCode(displayLocation.get("country_iso3166").getAsString());

                    object.setDescription(currentObservation.get("weather").getAsString());
                    object.setImageCode(currentObservation.get("icon").getAsString());
                    object.setTempF(currentObservation.get("temp_f").getAsString());
                    object.setTemp(currentObservation.get("temp_c").getAsString());
                    object.setHumidity(currentObservation.get("relative_humidity").getAsString());
                    object.setWindDir(currentObservation.get("wind_dir").getAsString());
                    object.setWindMph(currentObservation.get("wind_mph").getAsString());
                    object.setWindKph(currentObservation.get("wind_kph").getAsString());
                    object.setTempF(currentObservation.get("temp_f").getAsString());
                }

                if (json.has("forecast")) {
                    // Only the simpleforecast days drive the loop below. txt_forecast is read by
                    // index from those days.
                    JsonObject simpleForecast = json.getAsJsonObject("forecast").getAsJsonObject("simpleforecast");
                    JsonArray forecastday = simpleForecast.getAsJsonArray("forecastday");
                    // Entry 0 of simpleforecast is today and fills the main object. Every entry,
                    // today's first, also becomes an item.
                    JsonObject currentDay = forecastday.get(0).getAsJsonObject();
                    object.setDay(currentDay.getAsJsonObject("date").get("weekday").getAsString());

                    object.setDate(currentDay.getAsJsonObject("date").get("weekday").getAsString() + " " + currentDay.getAsJsonObject("date").get("day").getAsString() + " " + currentDay.getAsJsonObject("date").get("monthname").getAsString());
                    JsonObject high = currentDay.get("high").getAsJsonObject();
                    object.setTempMaxF(high.get("fahrenheit").getAsString());
                    object.setTempMax(high.get("celsius").getAsString());

                    JsonObject low = currentDay.get("low").getAsJsonObject();
                    object.setTempMinF(low.get("fahrenheit").getAsString());
                    object.setTempMin(low.get("celsius").getAsString());
                    // Each day's object is appended to the list returned by getItems on the main
                    // object.
                    ArrayList<MeteoObject> items = object.getItems();


                    // Each day gets its own MeteoObject, carrying the city, country, country code and
                    // region of the main object.
                    for (int i = 0; i < forecastday.size(); i++) {
                        MeteoObject currentItem = new MeteoObject();
                        JsonObject txtForecast = json.getAsJsonObject("forecast").getAsJsonObject("txt_forecast");
                        JsonArray forecastdayItem = txtForecast.getAsJsonArray("forecastday");
                        // txt_forecast holds day/night pairs: day i's text is at 2i and its night
                        // text at 2i + 1.
                        int j = 2 * i;
                        JsonObject currentDayTxtItem = forecastdayItem.get(j).getAsJsonObject();
                        currentItem.setForecastDescriptionDayF(currentDayTxtItem.get("fcttext").getAsString());
                        currentItem.setForecastDescriptionDayC(currentDayTxtItem.get("fcttext_metric").getAsString());
                        currentItem.setForecastIconDay(currentDayTxtItem.get("icon").getAsString());

                        // The night entry's icon loses its "nt_" prefix, so it uses the same icon
                        // names as the day entry.
                        JsonObject currentNightTxtItem = forecastdayItem.get(j + 1).getAsJsonObject();
                        currentItem.setForecastDescriptionNightF(currentNightTxtItem.get("fcttext").getAsString());
                        currentItem.setForecastDescriptionNightC(currentNightTxtItem.get("fcttext_metric").getAsString());
                        currentItem.setForecastIconNight(currentNightTxtItem.get("icon").getAsString().replace("nt_",""));

                        JsonObject currentDayItem = forecastday.get(i).getAsJsonObject();
                        currentItem.setDescription(currentDayItem.get("conditions").getAsString());
                        currentItem.setImageCode(currentDayItem.get("icon").getAsString());
                        currentItem.setDay(currentDayItem.getAsJsonObject("date").get("weekday").getAsString());
                        currentItem.setDate(currentDayItem.getAsJsonObject("date").get("weekday").getAsString() + " " + currentDayItem.getAsJsonObject("date").get("day").getAsString() + " " + currentDayItem.getAsJsonObject("date").get("monthname").getAsString());
                        JsonObject highItem = currentDayItem.get("high").getAsJsonObject();
                        currentItem.setTempMaxF(highItem.get("fahrenheit").getAsString());
                        currentItem.setTempMax(highItem.get("celsius").getAsString());

                        JsonObject lowItem = currentDayItem.get("low").getAsJsonObject();
                        currentItem.setTempMinF(lowItem.get("fahrenheit").getAsString());
                        currentItem.setTempMin(lowItem.get("celsius").getAsString());

                        // The day's icon URL follows the current time of day, not the forecast
                        // day, because createUrlFromImageCode checks ExtraInfo.isNight.
                        currentItem.setImageUrl(createUrlFromImageCode(currentItem.getImageCode()));


                        currentItem.setCity(object.getCity());
                        currentItem.setCountry(object.getCountry());
                        currentItem.setCountryCode(object.getCountryCode());
                        currentItem.setRegion(object.getRegion());
                        items.add(currentItem);
                    }
                }
            }else {
                // For "querynotfound" or "invalidformat" errors the id is deleted from the
                // database, so it is no longer requested. Geolookup calls pass an empty id and
                // delete nothing.
                if (json.has("response") && json.getAsJsonObject("response").has("error")) {
                    JsonObject error = json.getAsJsonObject("response").getAsJsonObject("error");
                    if(error.has("type") && (error.get("type").getAsString().equals("querynotfound") || error.get("type").getAsString().equals("invalidformat"))) {
                        if(!woeid.equals("")) {
                            MyDatabase db = MyDatabase.getInstance();
                            db.deleteWoeid(woeid);
                        }
                    }
                }
                return null;
            }
            // Only conditions/forecast replies get here, since geolookup replies return earlier
            // without a timestamp or icon URL.
            object.setLastUpdate(new Date());
            object.setImageUrl(createUrlFromImageCode(object.getImageCode()));
            return object;
        }
        return null;
    }

    /**
     * Builds iconsUrl + code + "-" + "n" or "d" + ".png", picking the suffix from the current
     * time. For example, "rain" at night gives iconsUrl + "rain-n.png".
     */
    public String createUrlFromImageCode(String imageCode) {
        String partOfDay;
        if(ExtraInfo.isNight()){
            partOfDay = "n";
        }else{
            partOfDay = "d";
        }
        String code = imageCode + "-" + partOfDay;
        return remoteConfig.loadParameter("iconsUrl")+code+".png";
    }

    @Override
    public String createUrlFromImageCodeForDay(String imageCode) {
        String partOfDay = "d";
        String code = imageCode + "-" + partOfDay;
        return remoteConfig.loadParameter("iconsUrl")+code+".png";
    }

    @Override
    public String createUrlFromImageCodeForNight(String imageCode) {
        String partOfDay = "n";
        String code = imageCode + "-" + partOfDay;
        return remoteConfig.loadParameter("iconsUrl")+code+".png";
    }

    /**
     * Queries "/geolookup/q/" + latitude + "," + longitude + ".json" with the first geocoded
     * address, for example ".../geolookup/q/45.0,9.0.json". A plain Exception is thrown when
     * parseFeed gives null (offline, or an unrecognized or error reply) or the id is empty, so a
     * returned id is never "".
     */
    private String getWOEIDFromLocation(Context context, List<Address> ads, boolean saveWoeidOnDB) throws Exception {
        String uri = remoteConfig.loadParameter("apiUrl")+remoteConfig.loadParameter("apiKey")+"/geolookup/q/" + ads.get(0).getLatitude()+","+ads.get(0).getLongitude()+".json";
        MeteoObject object = parseFeed(context, uri, "", false);
        if(object!=null) {
            if (object.getWoeid().equals("")) {
                throw new Exception();
            }else{
                return object.getWoeid();
            }
        }else{
            throw new Exception();
        }
    }
}
