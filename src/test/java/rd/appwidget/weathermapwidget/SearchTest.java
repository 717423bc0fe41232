/*
 * Drives the add-city search from the map screen. Tapping imageView3 opens a name field with a
 * search button, and a search fills listView1 with matches. Picking a match adds a marker and a
 * row, then closes the search screen. A name with no match raises the no-match dialog instead.
 */
package rd.appwidget.weathermapwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;

import rd.appwidget.weathermapwidget.activity.MainActivity;
import rd.appwidget.weathermapwidget.utils.MyDatabase;

public class SearchTest extends AppTest {

    @Test
    public void aCityFoundByNameIsAddedAndTheScreenCloses() throws Exception {
        MainActivity main = launchRefusingLocation(3);
        Device.tap(main.findViewById(R.id.imageView3));
        EditText name = main.findViewById(R.id.editText1);
        // The search button stays unclickable while the name field is empty, and typing a name
        // enables it.
        assertFalse(main.findViewById(R.id.imageButton1).isClickable());

        name.setText("rom");
        assertTrue(main.findViewById(R.id.imageButton1).isClickable());
        Device.tap(main.findViewById(R.id.imageButton1));
        ListView found = main.findViewById(R.id.listView1);
        // Results are not immediate, so the list is read only once its adapter has been set.
        Device.waitFor(() -> found.getAdapter() != null);
        assertEquals("Romford", text(found.getAdapter().getView(1, null, found), R.id.cellCity));
        assertEquals("England (United Kingdom)", text(found.getAdapter().getView(1, null, found), R.id.cellRegion));
        assertEquals("(GB)", text(found.getAdapter().getView(1, null, found), R.id.cellCountry));

        found.performItemClick(found.getAdapter().getView(1, null, found), 1, 1);
        Device.waitFor(() -> markers(main).size() == 4);
        assertEquals(Arrays.asList("Rome", "London", "New York", "Romford"), rows(main));
        // Only the picked city is stored in the database; the three cities shown at launch are not
        // among its entries.
        assertEquals(Arrays.asList(ROMFORD), MyDatabase.getInstance().getAllWoeid());
        // A null lookup means the search screen's views have left the activity, so that screen has
        // closed.
        assertNull(main.findViewById(R.id.editText1));
    }

    @Test
    public void aNameThatMatchesNothingShowsTheNoMatchDialog() throws Exception {
        MainActivity main = launchRefusingLocation(3);
        Device.tap(main.findViewById(R.id.imageView3));
        ((EditText) main.findViewById(R.id.editText1)).setText("Atlantis");
        Device.tap(main.findViewById(R.id.imageButton1));

        Device.dialogTitled(Device.string(R.string.noMatchCityTitle));
    }
}
