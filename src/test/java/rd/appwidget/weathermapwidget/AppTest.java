/*
 * Prepares every test in the same way: the weather server is started, external storage is made to
 * look mounted and the app's singletons are cleared, all before each test. The helpers then read
 * the app's state from its views: markers from the children of the map fragment's view, rows from
 * the city list's adapter, and texts by view id. Most subclass tests begin with
 * launchRefusingLocation and then check markers, rows and the database together.
 */
package rd.appwidget.weathermapwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import local.WeatherServer;
import rd.appwidget.weathermapwidget.activity.MainActivity;
import rd.appwidget.weathermapwidget.meteo.MeteoObject;
import rd.appwidget.weathermapwidget.net.SDManager;

/** A device with the weather server running, and a new app process for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Woeids that the tests store, open and compare against; each constant is named after the city
     * the tests expect for it.
     */
    public static final String ROME = "zmw:00000.1.16235", LONDON = "zmw:00000.1.03772", NEW_YORK = "zmw:10001.1.99999";
    public static final String MILAN = "zmw:00000.1.16080", PARIS = "zmw:00000.1.07149", BERLIN = "zmw:00000.1.10382";
    public static final String MADRID = "zmw:00000.1.08221", ROMFORD = "zmw:00000.1.03781";
    /**
     * The Robolectric application, set again before each test.
     */
    protected Application app;

    @Before
    public void device() throws Exception {
        WeatherServer.startForApp();
        app = RuntimeEnvironment.getApplication();
        // Code that asks for the storage state or its free space finds a mounted card, registered
        // here with 100,000 blocks in total, free and available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        // Runs last, because it reads the external storage directory that was just set up.
        freshProcess();
    }

    /** Forgets the app's singletons, as a new process would. */
    protected void freshProcess() throws Exception {
        // Each listed name is resolved under the app's package, and a wrong name throws
        // ClassNotFoundException.
        for (String name : new String[] {"geolocation.GeoLocationController", "meteo.WundergroundParser", "net.SDManager",
                "net.SyncImageLoader", "net.AsyncImageService", "net.RemoteConfig", "utils.MyDatabase",
                "widget.WidgetMeteoController", "widget.WidgetConfigurationController"}) {
            Class<?> type = Class.forName("rd.appwidget.weathermapwidget." + name);
            for (Field field : type.getDeclaredFields()) {
                // Only static fields whose type is the class itself are cleared, so the instance
                // holders are reset and other statics keep their values.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // The remote config library's private static instance is cleared in the same way as the
        // app's singletons.
        Field firebase = com.google.firebase.remoteconfig.FirebaseRemoteConfig.class.getDeclaredField("instance");
        firebase.setAccessible(true);
        firebase.set(null, null);
        // Set explicitly, because this static field is a String and so the loop above never
        // touches it.
        SDManager.localDirectory = Environment.getExternalStorageDirectory().getPath() + "/meteoMaps/";
    }

    /** Starts the app, refuses the location and waits for the default cities and the tutorial. */
    protected MainActivity launchRefusingLocation(int cities) throws Exception {
        // The location question is answered before the tutorial is dismissed, then the method
        // waits until the map holds the expected number of markers.
        MainActivity main = Device.launch();
        Device.tap(Device.dialogTitled(Device.string(R.string.permission_localization_title)), DialogInterface.BUTTON_NEGATIVE);
        Device.tap(Device.dialogTitled("Tutorial"), DialogInterface.BUTTON_POSITIVE);
        Device.waitFor(() -> markers(main).size() == cities);
        return main;
    }

    protected void giveLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current time; simulateLocation hands it to the shadow
        // location manager.
        location.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    protected static ViewGroup map(MainActivity main) {
        return (ViewGroup) main.getFragmentManager().findFragmentById(R.id.mapview).getView();
    }

    protected static GoogleMap googleMap(MainActivity main) throws Exception {
        Field map = MapFragment.class.getDeclaredField("map");
        map.setAccessible(true);
        // The GoogleMap is read by reflection from the fragment's private field named map.
        return (GoogleMap) map.get(main.getFragmentManager().findFragmentById(R.id.mapview));
    }

    /** The titles of the markers on the map. */
    protected static List<String> markers(MainActivity main) {
        List<String> titles = new ArrayList<>();
        ViewGroup map = map(main);
        for (int i = 0; i < map.getChildCount(); i++) {
            // The second child of each marker view is a TextView, and only its first line is kept;
            // a text of "Rome" followed by further lines gives "Rome".
            titles.add(((TextView) ((ViewGroup) map.getChildAt(i)).getChildAt(1)).getText().toString().split("\n")[0]);
        }
        return titles;
    }

    protected static ListView cityList(MainActivity main) {
        ViewGroup container = main.findViewById(R.id.listViewContainer);
        ViewGroup list = (ViewGroup) container.getChildAt(0);
        // The ListView is searched for among the children of the container's first child, and an
        // AssertionError ends the test if none is found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof ListView) return (ListView) list.getChildAt(i);
        }
        throw new AssertionError("no list");
    }

    /** The cities of the list's rows. */
    protected static List<String> rows(MainActivity main) {
        List<String> cities = new ArrayList<>();
        ListView list = cityList(main);
        // Reads the adapter's items instead of its views, so rows counts cities while the list is
        // closed and shows the effect of the search filter.
        for (int i = 0; i < list.getAdapter().getCount(); i++) cities.add(((MeteoObject) list.getAdapter().getItem(i)).getCity());
        return cities;
    }

    protected static View row(MainActivity main, int position) {
        ListView list = cityList(main);
        // A null convertView makes the adapter build a new row for the position, whatever is shown
        // on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** The text of the view, or null where there is none. */
    protected static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        // Null only when no view has the id; an empty text gives an empty string.
        return view == null ? null : view.getText().toString();
    }
}
