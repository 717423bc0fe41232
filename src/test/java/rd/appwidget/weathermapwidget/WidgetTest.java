/*
 * Places the home-screen widget through Robolectric's app widget manager and checks its pages,
 * arrows, refresh, links and colour screen. place creates the widget and runs WidgetService by
 * hand from the start request it recorded. It then waits until the page label reads the expected
 * last page with the spinner hidden. widget and tapAndWaitForPage read and drive the rendered
 * views. Pages come from the default cities plus those stored in MyDatabase. Any Intent the widget
 * fires is taken from the shadow application and built into its activity where a test needs it.
 */
package rd.appwidget.weathermapwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

import local.WeatherServer;
import rd.appwidget.weathermapwidget.activity.DetailActivity;
import rd.appwidget.weathermapwidget.activity.InterstitialActivity;
import rd.appwidget.weathermapwidget.activity.MainActivity;
import rd.appwidget.weathermapwidget.customviews.CustomGallery;
import rd.appwidget.weathermapwidget.utils.MyDatabase;
import rd.appwidget.weathermapwidget.utils.PreferencesManager;
import rd.appwidget.weathermapwidget.widget.WidgetConfigurationActivity;
import rd.appwidget.weathermapwidget.widget.WidgetLoadingActivity;
import rd.appwidget.weathermapwidget.widget.WidgetProvider;
import rd.appwidget.weathermapwidget.widget.WidgetService;

public class WidgetTest extends AppTest {

    /** Places the widget on the home screen, as a launcher would, and waits for its pages. */
    private int place(String lastPage) {
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
        int id = home.createWidget(WidgetProvider.class, R.layout.widget_layout);
        // Robolectric records a started service rather than running it, so the service is built
        // from that recorded Intent and given one start command.
        Robolectric.buildService(WidgetService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Device.pass(Duration.ofSeconds(3));
        // The label reads current/total, so "4/4" means four pages with the last one showing.
        Device.waitFor(() -> lastPage.equals(text(widget(id), R.id.numPage)) && widget(id).findViewById(R.id.progressBar1).getVisibility() == View.INVISIBLE);
        return id;
    }

    private View widget(int id) {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    /**
     * Taps an arrow, waits until the label shows the given page and returns that page's title.
     */
    private String tapAndWaitForPage(int id, int button, String page) {
        Device.tap(widget(id).findViewById(button));
        return Device.waitFor(() -> page.equals(text(widget(id), R.id.numPage)) ? text(widget(id), R.id.meteoTitle) : null);
    }

    /**
     * Returns the resource id the view's drawable was created from, which identifies the image
     * shown.
     */
    private static int resource(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void placedItShowsOnePagePerCityOnItsBackground() throws Exception {
        MyDatabase.getInstance().init(app);
        // BERLIN is not one of the three default cities, so it adds a fourth page.
        MyDatabase.getInstance().insertWoeid(BERLIN);
        int id = place("4/4");
        View page = widget(id);
        LocalDate today = LocalDate.now();
        assertEquals("New York - New York (US)", text(page, R.id.meteoTitle));
        assertEquals("4°c", text(page, R.id.meteoTemp));
        assertEquals("Cloudy", text(page, R.id.meteoDescription));
        // The date line starts with a space and holds the English day name and the day of month,
        // for example " Monday 3".
        assertEquals(" " + today.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + today.getDayOfMonth(), text(page, R.id.meteoData));
        assertEquals("Min. -1° | Max. 6°", text(page, R.id.meteoMinMax));
        assertTrue(((ImageView) page.findViewById(R.id.meteoImage)).getDrawable() != null);
        assertEquals(R.drawable.termometer_low, resource(page, R.id.imageView1));
        assertEquals(View.VISIBLE, page.findViewById(R.id.rightDisclosure).getVisibility());
        // With no colour picked yet, the background is the cyan drawable.
        assertEquals(R.drawable.widget_cyan, resource(page, R.id.widgetBackground));
        assertTrue(page.findViewById(R.id.refreshIcon).hasOnClickListeners());
        assertTrue(page.findViewById(R.id.changeColor).hasOnClickListeners());

        // Rebuilding the view as after a rotation must keep the text, the hidden spinner and the
        // arrow's click handler.
        shadowOf(AppWidgetManager.getInstance(app)).reconstructWidgetViewAsIfPhoneWasRotated(id);
        assertEquals("New York - New York (US)", text(widget(id), R.id.meteoTitle));
        assertEquals(View.INVISIBLE, widget(id).findViewById(R.id.progressBar1).getVisibility());
        assertTrue(widget(id).findViewById(R.id.rightDisclosure).hasOnClickListeners());
    }

    @Test
    public void aStoredCityThatIsAlsoADefaultGetsOnePage() throws Exception {
        MyDatabase.getInstance().init(app);
        // ROME is already a default, so storing it again adds no page and the count stays at
        // three.
        MyDatabase.getInstance().insertWoeid(ROME);
        int id = place("3/3");
        assertEquals("Rome - Lazio (IT)", tapAndWaitForPage(id, R.id.rightDisclosure, "1/3"));
        // Left from the first page wraps round to the last.
        assertEquals("New York - New York (US)", tapAndWaitForPage(id, R.id.leftDisclosure, "3/3"));
    }

    @Test
    public void theArrowsPageForwardAndBackAndWrap() throws Exception {
        int id = place("3/3");
        // Right from the last page wraps round to the first.
        assertEquals("Rome - Lazio (IT)", tapAndWaitForPage(id, R.id.rightDisclosure, "1/3"));
        assertEquals("London - England (GB)", tapAndWaitForPage(id, R.id.rightDisclosure, "2/3"));
        assertEquals("Rome - Lazio (IT)", tapAndWaitForPage(id, R.id.leftDisclosure, "1/3"));
        assertEquals("New York - New York (US)", tapAndWaitForPage(id, R.id.leftDisclosure, "3/3"));
    }

    @Test
    public void refreshRebuildsFromTheNetworkKeepsThePageAndShowsTheInterstitial() throws Exception {
        int id = place("3/3");
        tapAndWaitForPage(id, R.id.rightDisclosure, "1/3");
        // Refresh asks the server again once for each of the three pages, and the widget stays on
        // the page it was showing.
        int requests = WeatherServer.weatherRequests();
        Device.tap(widget(id).findViewById(R.id.refreshIcon));
        // waitFor returns the Intent as soon as one has been started.
        Intent interstitial = Device.waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(InterstitialActivity.class.getName(), interstitial.getComponent().getClassName());
        assertEquals(requests + 3, WeatherServer.weatherRequests());
        assertEquals("1/3", text(widget(id), R.id.numPage));
        assertEquals("Rome - Lazio (IT)", text(widget(id), R.id.meteoTitle));

        InterstitialActivity ad = Robolectric.buildActivity(InterstitialActivity.class, interstitial).setup().get();
        // The interstitial closes itself; the wait fails after thirty seconds if it does not.
        Device.waitFor(() -> ad.isFinishing());
    }

    @Test
    public void aPageOpensItsCityAndTheHeaderOpensTheMap() throws Exception {
        int id = place("3/3");
        // Tapping the page body opens DetailActivity for the city shown, identified by its woeid
        // extra.
        Device.tap(widget(id).findViewById(R.id.widgetSubLayoutTemp02));
        Intent detail = Device.waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(NEW_YORK, detail.getStringExtra("woeid"));

        // The header opens the map and carries this widget's id.
        Device.tap(widget(id).findViewById(R.id.headerIcon));
        Intent main = Device.waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(id, main.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void theColourScreenSavesAndAppliesThePickedColour() throws Exception {
        int id = place("3/3");
        Device.tap(widget(id).findViewById(R.id.changeColor));
        Intent colours = Device.waitFor(() -> shadowOf(app).getNextStartedActivity());
        WidgetConfigurationActivity screen = Robolectric.buildActivity(WidgetConfigurationActivity.class, colours).setup().get();
        CustomGallery gallery = screen.findViewById(R.id.customGallery1);
        // The colour screen offers 14 entries and starts on position 2.
        assertEquals(14, gallery.getAdapter().getCount());
        assertEquals(2, gallery.getSelectedItemPosition());

        ((RatingBar) screen.findViewById(R.id.ratingBar1)).setRating(5);
        // Setting five stars on the rating bar opens the market page.
        assertEquals(Device.string(R.string.appMarketUrl), shadowOf(screen).getNextStartedActivity().getDataString());

        // Picking position 5 saves it as the string "5" for this widget and repaints the
        // background dark green. It then closes the screen with RESULT_OK and the widget id, as a
        // widget configuration result requires.
        gallery.performItemClick(gallery.getAdapter().getView(5, null, gallery), 5, 5);
        assertEquals("5", PreferencesManager.loadColor(app, id));
        assertEquals(R.drawable.widget_dark_green, resource(widget(id), R.id.widgetBackground));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void theLoadingScreenSpinsForAboutASecondThenCloses() throws Exception {
        // The loading dialog is up at once; device time then advances in 200 ms steps until the
        // activity finishes itself.
        WidgetLoadingActivity loading = Robolectric.buildActivity(WidgetLoadingActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Device.waitFor(() -> {
            Device.pass(Duration.ofMillis(200));
            return loading.isFinishing();
        });
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // Waits for the ViewCreator thread to end, so it does not run into the next test.
        Device.waitFor(() -> !Device.running("WidgetLoadingActivity$ViewCreator"));
    }
}
