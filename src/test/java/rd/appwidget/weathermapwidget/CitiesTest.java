/*
 * Checks how cities reach the map and the list: from stored woeids, from the default cities, from
 * the device location, and from the map menu's first option. Each test launches MainActivity,
 * answers the location and tutorial dialogs in turn, waits for the markers and then compares
 * markers, list rows and database or preferences. The later tests also check the limit on stored
 * cities and the error shown when a tapped place has no city.
 */
package rd.appwidget.weathermapwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import rd.appwidget.weathermapwidget.activity.MainActivity;
import rd.appwidget.weathermapwidget.utils.MyDatabase;
import rd.appwidget.weathermapwidget.utils.PreferencesManager;

public class CitiesTest extends AppTest {

    @Test
    public void refusedLocationLoadsStoredAndDefaultCitiesThenTheTutorialOnce() throws Exception {
        MyDatabase.getInstance().init(app);
        MyDatabase.getInstance().insertWoeid(PARIS);
        // A woeid that yields no city; the later assertion expects only PARIS to remain stored.
        MyDatabase.getInstance().insertWoeid("zmw:none");
        MainActivity main = Device.launch();
        Device.tap(Device.dialogTitled(Device.string(R.string.permission_localization_title)), DialogInterface.BUTTON_NEGATIVE);

        // Stored cities come first, followed by the three defaults.
        List<String> cities = Arrays.asList("Paris", "Rome", "London", "New York");
        Device.waitFor(() -> markers(main).size() == 4);
        assertEquals(cities, markers(main));
        assertEquals(cities, rows(main));
        assertEquals(Arrays.asList(PARIS), MyDatabase.getInstance().getAllWoeid());
        Device.tap(Device.dialogTitled("Tutorial"), DialogInterface.BUTTON_POSITIVE);
        // Confirming the tutorial turns its saved flag off.
        assertFalse(PreferencesManager.loadTutorial(app));

        MainActivity again = Device.launch();
        Device.waitFor(() -> markers(again).size() == 4);
        // A second launch in the same process asks nothing: neither the location question nor the
        // tutorial shows again.
        assertNull(Device.showing());
    }

    @Test
    public void allowedLocationShowsItsPlaceFirstAndSavesIt() throws Exception {
        // Granted ahead, so the positive answer finds the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Device.launch();
        Device.tap(Device.dialogTitled(Device.string(R.string.permission_localization_title)), DialogInterface.BUTTON_POSITIVE);
        // Coordinates the test expects to resolve to Milan, which then leads the markers and the
        // rows.
        giveLocation(45.47, 9.2);

        Device.waitFor(() -> markers(main).size() == 4);
        assertEquals(Arrays.asList("Milan", "Rome", "London", "New York"), markers(main));
        assertEquals(Arrays.asList("Milan", "Rome", "London", "New York"), rows(main));
        // The place found is also saved as the last current location woeid.
        assertEquals(MILAN, PreferencesManager.loadLastCurrentLocationWoeid(app));
    }

    @Test
    public void withoutALocationTheNoticeShowsThenTheCitiesLoad() throws Exception {
        MainActivity main = Device.launch();
        Device.tap(Device.dialogTitled(Device.string(R.string.permission_localization_title)), DialogInterface.BUTTON_POSITIVE);
        // With the permission allowed but no location given, the notice appears; its neutral
        // button closes it and only the three defaults load.
        Device.tap(Device.dialogTitled(Device.string(R.string.infoLocationNotAvailableTitle)), DialogInterface.BUTTON_NEUTRAL);

        Device.waitFor(() -> markers(main).size() == 3);
        assertEquals(Arrays.asList("Rome", "London", "New York"), rows(main));
    }

    @Test
    public void theNoticeCentresTheMapOnTheLocalesCountryAndAnUnknownCountryStillLoadsTheCities() throws Exception {
        MyDatabase.getInstance().init(app);
        // All three defaults are marked as removed, so this launch loads no city.
        for (String city : new String[] {ROME, LONDON, NEW_YORK}) MyDatabase.getInstance().insertDefaultWoeidRemoved(city);
        MainActivity main = Device.launch();
        Device.tap(Device.dialogTitled(Device.string(R.string.permission_localization_title)), DialogInterface.BUTTON_POSITIVE);
        Device.tap(Device.dialogTitled(Device.string(R.string.infoLocationNotAvailableTitle)), DialogInterface.BUTTON_NEUTRAL);
        GoogleMap map = googleMap(main);
        // Under the default locale, the notice moves the camera to a latitude within 0.001 of
        // 40.7128.
        Device.waitFor(() -> Math.abs(map.getCameraTarget().latitude - 40.7128) < 0.001);

        MyDatabase.getInstance().insertWoeid(PARIS);
        // Switching the qualifiers to en-AU changes the locale for the next launch; only the
        // notice is tapped, because the earlier permission answer is remembered.
        RuntimeEnvironment.setQualifiers("en-rAU");
        MainActivity again = Device.launch();
        Device.tap(Device.dialogTitled(Device.string(R.string.infoLocationNotAvailableTitle)), DialogInterface.BUTTON_NEUTRAL);
        // The single marker is PARIS, since the defaults stay marked as removed.
        Device.waitFor(() -> markers(again).size() == 1);
    }

    @Test
    public void weatherHereAddsAndStoresThePlaceUnderTheMap() throws Exception {
        MainActivity main = launchRefusingLocation(3);
        main.locateMap("45.46", "9.19");
        // A tap on the map opens the map menu, and option 0 is the one that adds the place under
        // the map.
        Device.tap(map(main));
        Device.pick(Device.dialogTitled(Device.string(R.string.mapMenuTitle)), 0);

        Device.waitFor(() -> markers(main).contains("Milan"));
        assertTrue(rows(main).contains("Milan"));
        // Only Milan is stored; the default cities never enter this table.
        assertEquals(Arrays.asList(MILAN), MyDatabase.getInstance().getAllWoeid());
    }

    @Test
    public void weatherHereRefusesAFifthStoredCityAndShowsAnErrorWhereNothingIsNear() throws Exception {
        MyDatabase.getInstance().init(app);
        for (String city : new String[] {PARIS, BERLIN, MADRID, ROMFORD}) MyDatabase.getInstance().insertWoeid(city);
        // Four stored cities plus the three defaults make seven markers.
        MainActivity main = launchRefusingLocation(7);
        main.locateMap("45.46", "9.19");
        Device.tap(map(main));
        Device.pick(Device.dialogTitled(Device.string(R.string.mapMenuTitle)), 0);
        // A fifth stored city is refused with the overflow dialog, and Milan is not added.
        Device.dialogTitled(Device.string(R.string.overflowItemsTitle));
        assertFalse(markers(main).contains("Milan"));

        // Removing PARIS from the database frees a slot, so the next request is not refused for
        // the count and reaches the server, which finds nothing at 0, -30.
        MyDatabase.getInstance().deleteWoeid(PARIS);
        main.locateMap("0", "-30");
        Device.tap(map(main));
        Device.pick(Device.dialogTitled(Device.string(R.string.mapMenuTitle)), 0);
        assertEquals(Device.string(R.string.errorDataReceiveButton1), Device.dialogTitled(Device.string(R.string.errorDataReceiveTitle)).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The failed request leaves the seven markers in place.
        assertEquals(7, markers(main).size());
    }
}
