/*
 * Checks the map's two checkboxes and the stored city feeds on the screens a user sees. Each test
 * starts with launchRefusingLocation(3) and then opens MainActivity again, either by Device.launch
 * or built from a widget Intent. Before asserting, it waits with Device.waitFor until three
 * markers are drawn. What must carry between launches lives in PreferencesManager's values and in
 * storage that outlasts freshProcess.
 */
package rd.appwidget.weathermapwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import local.WeatherServer;
import rd.appwidget.weathermapwidget.activity.MainActivity;
import rd.appwidget.weathermapwidget.utils.PreferencesManager;

public class MapSettingsTest extends AppTest {

    @Test
    public void trafficAndSatelliteApplyToTheMapAndAreRestored() throws Exception {
        MainActivity main = launchRefusingLocation(3);
        // The assertions below show that checkBox1 drives traffic and checkBox2 switches the map
        // type to hybrid.
        Device.tap(main.findViewById(R.id.checkBox1));
        Device.tap(main.findViewById(R.id.checkBox2));
        assertTrue(googleMap(main).isTrafficEnabled());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, googleMap(main).getMapType());
        assertTrue(PreferencesManager.loadTraffic(app) && PreferencesManager.loadSatellite(app));

        MainActivity again = Device.launch();
        // Waiting for the markers makes sure the new screen has finished building before its
        // checkbox and map are read.
        Device.waitFor(() -> markers(again).size() == 3);
        assertTrue(((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());
        assertTrue(googleMap(again).isTrafficEnabled());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, googleMap(again).getMapType());

        Device.tap(again.findViewById(R.id.checkBox2));
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, googleMap(again).getMapType());
        assertFalse(PreferencesManager.loadSatellite(app));
    }

    @Test
    public void offlineTheStoredFeedsAreShown() throws Exception {
        launchRefusingLocation(3);
        // With no active network, the launches that follow can only show feeds already kept.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        MainActivity fromMemory = Device.launch();
        Device.waitFor(() -> markers(fromMemory).size() == 3);
        // The first relaunch may reuse data held in memory; after freshProcess the same three
        // rows, in their order, must come from storage.
        freshProcess();
        MainActivity fromStorage = Device.launch();
        Device.waitFor(() -> markers(fromStorage).size() == 3);
        assertEquals(Arrays.asList("Rome", "London", "New York"), rows(fromStorage));
    }

    @Test
    public void aMainScreenOpenedFromTheWidgetUsesStoredData() throws Exception {
        launchRefusingLocation(3);
        freshProcess();
        // Equality with this count at the end proves that the widget-opened screen made no weather
        // request.
        int requests = WeatherServer.weatherRequests();
        Intent fromWidget = new Intent(app, MainActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, fromWidget).setup().get();
        Device.waitFor(() -> markers(main).size() == 3);
        assertEquals(Arrays.asList("Rome", "London", "New York"), rows(main));
        assertEquals(requests, WeatherServer.weatherRequests());
    }
}
