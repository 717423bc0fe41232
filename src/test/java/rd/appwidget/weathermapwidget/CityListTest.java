/*
 * Exercises the city list under the map: opening and closing its panel, the contents of each row,
 * the search bar and its effect on the camera, cities added while a filter is active, and deletion
 * through a row's disclosure button or the long-press menu. Each test starts from
 * launchRefusingLocation, acts through views, dialogs or listeners, and then compares the rows,
 * the markers and the stored woeids.
 */
package rd.appwidget.weathermapwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

import rd.appwidget.weathermapwidget.activity.MainActivity;
import rd.appwidget.weathermapwidget.utils.MyDatabase;
import rd.appwidget.weathermapwidget.utils.PreferencesManager;

public class CityListTest extends AppTest {

    @Test
    public void theListOpensShowsEachCitysWeatherAndCloses() throws Exception {
        MainActivity main = launchRefusingLocation(3);
        View container = main.findViewById(R.id.listViewContainer);
        Device.tap(main.findViewById(R.id.listViewController));
        // Moving time on by 300 ms lets the open or close animation run before the height is read.
        Device.pass(Duration.ofMillis(300));
        assertTrue(container.getLayoutParams().height > 0);

        ListView list = cityList(main);
        // The lambda yields null until the first row's thumbnail is visible and then the row
        // itself, which waitFor returns.
        View rome = Device.waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.cellThumb).getVisibility() == View.VISIBLE ? list.getChildAt(0) : null);
        assertEquals("Rome", text(rome, R.id.cellCity));
        assertEquals("Lazio (IT)", text(rome, R.id.cellCountry));
        assertEquals("Clear", text(rome, R.id.cellDescription));
        assertEquals("21°c", text(rome, R.id.cellTemp));
        assertEquals("14° | 23°", text(rome, R.id.cellMinMaxTemp));
        assertTrue(text(rome, R.id.cellLastUpdate).startsWith(Device.string(R.string.last_update) + " "));
        assertTrue(((ImageView) rome.findViewById(R.id.cellThumb)).getDrawable() != null);

        Device.tap(main.findViewById(R.id.listViewController));
        Device.pass(Duration.ofMillis(300));
        assertEquals(0, container.getLayoutParams().height);
    }

    @Test
    public void theSearchBarFiltersByCityCountryOrRegionAndMovesTheMap() throws Exception {
        MainActivity main = launchRefusingLocation(3);
        EditText search = main.findViewById(R.id.editSearchBar);
        // Filtering happens at once, since the rows are read straight after setText; matching
        // ignores case, as york, ITALY and england show.
        search.setText("york");
        assertEquals(Arrays.asList("New York"), rows(main));
        // Matching New York also moves the camera to its latitude.
        assertEquals(40.7128, googleMap(main).getCameraTarget().latitude, 0.001);

        search.setText("ITALY");
        assertEquals(Arrays.asList("Rome"), rows(main));
        search.setText("england");
        assertEquals(Arrays.asList("London"), rows(main));

        search.setText("Atlantis");
        assertEquals(0, cityList(main).getAdapter().getCount());
        // With nothing matched, the first child of the list's parent shows the no-results text.
        View noResults = ((android.view.ViewGroup) cityList(main).getParent()).getChildAt(0);
        assertEquals(Device.string(R.string.no_search_result_text), ((android.widget.TextView) noResults).getText().toString());
        assertEquals(View.VISIBLE, noResults.getVisibility());
        search.setText("");
        // Clearing the search brings back all three defaults in their original order.
        assertEquals(Arrays.asList("Rome", "London", "New York"), rows(main));
    }

    @Test
    public void aCityAddedWhileTheListIsFilteredLeavesTheFilteredRowsAndShowsOnceCleared() throws Exception {
        MainActivity main = launchRefusingLocation(3);
        EditText search = main.findViewById(R.id.editSearchBar);
        search.setText("england");
        main.locateMap("45.46", "9.19");
        Device.tap(map(main));
        // Milan is added while the filter england is active.
        Device.pick(Device.dialogTitled(Device.string(R.string.mapMenuTitle)), 0);
        Device.waitFor(() -> markers(main).contains("Milan"));
        // The new city does not enter the filtered rows.
        assertEquals(Arrays.asList("London"), rows(main));
        cityList(main).performItemClick(row(main, 0), 0, 0);
        // Position 0 of the filtered list maps to London, not to the first city overall.
        assertEquals(LONDON, shadowOf(main).getNextStartedActivity().getStringExtra("woeid"));

        search.setText("");
        // Once the filter is cleared, the added city appears last.
        assertEquals(Arrays.asList("Rome", "London", "New York", "Milan"), rows(main));
    }

    @Test
    public void deletingARowRemovesItsMarkerAndStoredCityAndRemembersADefaultCity() throws Exception {
        MyDatabase.getInstance().init(app);
        MyDatabase.getInstance().insertWoeid(PARIS);
        MainActivity main = launchRefusingLocation(4);

        // Row 0 is PARIS, the stored city, deleted through its disclosure button and the
        // confirmation.
        Device.tap(row(main, 0).findViewById(R.id.cellDisclosure));
        Device.tap(Device.dialogTitled(Device.string(R.string.confirmOperationTitle)), DialogInterface.BUTTON_POSITIVE);
        Device.waitFor(() -> !markers(main).contains("Paris"));
        assertEquals(Arrays.asList("Rome", "London", "New York"), rows(main));
        // Deleting the stored city also empties the stored woeids.
        assertTrue(MyDatabase.getInstance().getAllWoeid().isEmpty());

        ListView list = cityList(main);
        // After PARIS is gone, row 1 is London; here option 0 of the long-press menu deletes the
        // row.
        list.getOnItemLongClickListener().onItemLongClick(list, row(main, 1), 1, 1);
        Device.pick(Device.dialogTitled(Device.string(R.string.mapMenuTitle)), 0);
        Device.tap(Device.dialogTitled(Device.string(R.string.confirmOperationTitle)), DialogInterface.BUTTON_POSITIVE);
        Device.waitFor(() -> !markers(main).contains("London"));
        assertEquals(Arrays.asList("Rome", "New York"), rows(main));
        // London is a default city, so it is recorded among the removed defaults instead of being
        // deleted from the stored woeids.
        assertEquals(Arrays.asList(LONDON), MyDatabase.getInstance().getAllDefaultWoeidRemoved());
    }

    @Test
    public void deletingTheLocationCityAsksForTheLocationAgain() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Device.launch();
        Device.tap(Device.dialogTitled(Device.string(R.string.permission_localization_title)), DialogInterface.BUTTON_POSITIVE);
        giveLocation(45.47, 9.2);
        Device.waitFor(() -> markers(main).size() == 4);

        Device.tap(row(main, 0).findViewById(R.id.cellDisclosure));
        Device.tap(Device.dialogTitled(Device.string(R.string.confirmOperationTitle)), DialogInterface.BUTTON_POSITIVE);
        Device.waitFor(() -> !markers(main).contains("Milan"));
        // Deleting the location city resets the stored permission answer to -1 and the last
        // location woeid to empty.
        assertEquals(-1, PreferencesManager.loadGeolocationPermission(app));
        assertEquals("", PreferencesManager.loadLastCurrentLocationWoeid(app));
        assertFalse(rows(main).contains("Milan"));
    }
}
