/*
 * Tests DetailActivity by building it with a woeid extra and waiting for its forecast gallery,
 * which exists only once loading has finished. The tests check the header texts, the five-day
 * gallery and its arrows, names in Greek script, a stored feed that cannot be read, an unknown
 * city, offline loading after low memory, the per-day dialog, and the share links. Expected dates
 * are built from the test machine's date with English names, and each share link is read from the
 * data of the activity the app starts.
 */
package rd.appwidget.weathermapwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import local.WeatherServer;

import rd.appwidget.weathermapwidget.activity.DetailActivity;
import rd.appwidget.weathermapwidget.activity.MainActivity;
import rd.appwidget.weathermapwidget.customviews.CustomGallery;
import rd.appwidget.weathermapwidget.customviews.ForecastDetailObject;
import rd.appwidget.weathermapwidget.net.SDManager;

public class DetailTest extends AppTest {
    /**
     * Computed once when the class loads; every expected weekday and date is derived from it.
     */
    private static final LocalDate TODAY = LocalDate.now();

    private static String weekday(LocalDate date) {
        // A date falling on a Friday gives "Friday".
        return date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
    }

    /** Opens the detail screen of the city, as a row or a marker does. */
    private DetailActivity open(String woeid) {
        // setup() takes the activity through creation and resume, so onCreate starts loading
        // before this returns.
        return Robolectric.buildActivity(DetailActivity.class, new Intent(app, DetailActivity.class).putExtra("woeid", woeid)).setup().get();
    }

    /** Opens the detail screen and waits until it shows. */
    private DetailActivity detail(String woeid) {
        DetailActivity detail = open(woeid);
        // The gallery exists only after DetailsView has set the content, that is, after the load
        // has succeeded.
        Device.waitFor(() -> detail.findViewById(R.id.customGallery1));
        return detail;
    }

    /** A tap on a day's card of the gallery. */
    private static View day(Activity detail, int position) {
        CustomGallery gallery = detail.findViewById(R.id.customGallery1);
        gallery.setSelection(position);
        // The position is boxed to an Integer, so a day view is found only if its tag is an equal
        // Integer.
        return Device.waitFor(() -> gallery.findViewWithTag(position));
    }

    private static Uri sharedOn(Activity activity, String title, int social) {
        Device.pick(Device.dialogTitled(title), social);
        // Option 0 of the share dialog leads to the tweet link and option 1 to the Facebook link,
        // carried as the data of the started activity.
        return shadowOf(activity).getNextStartedActivity().getData();
    }

    @Test
    public void aRowOrAMarkerOpensTheDetailScreenForItsCity() throws Exception {
        MainActivity main = launchRefusingLocation(3);
        Device.tap(main.findViewById(R.id.listViewController));
        Device.pass(Duration.ofMillis(300));
        ListView list = cityList(main);
        // Row 1 is London, the second of the three defaults.
        list.performItemClick(row(main, 1), 1, 1);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(LONDON, opened.getStringExtra("woeid"));

        // Marker child 2 is New York, the third of Rome, London and New York.
        Device.tap(map(main).getChildAt(2));
        assertEquals(NEW_YORK, shadowOf(main).getNextStartedActivity().getStringExtra("woeid"));
    }

    @Test
    public void theDetailScreenShowsTheCitysWeatherAndForecastTodayFirst() throws Exception {
        DetailActivity detail = detail(ROME);
        assertEquals("Rome", text(detail.getWindow().getDecorView(), R.id.textView4));
        assertEquals("Lazio", text(detail.getWindow().getDecorView(), R.id.textView1));
        assertEquals("Italy", text(detail.getWindow().getDecorView(), R.id.textView2));
        assertEquals("21°c", text(detail.getWindow().getDecorView(), R.id.textView3));
        assertEquals("14° | 23°", text(detail.getWindow().getDecorView(), R.id.textView6));
        // The header date is a leading space, the weekday and the day of the month, such as "
        // Friday 12" for a Friday the 12th.
        assertEquals(" " + weekday(TODAY) + " " + TODAY.getDayOfMonth(), text(detail.getWindow().getDecorView(), R.id.textView5));
        assertEquals("Clear", text(detail.getWindow().getDecorView(), R.id.textView8));
        assertTrue(((ImageView) detail.findViewById(R.id.imageView1)).getDrawable() != null);
        // The drawable is checked through the resource id it was created from.
        assertEquals(R.drawable.termometer_high, shadowOf(((ImageView) detail.findViewById(R.id.imageView3)).getDrawable()).getCreatedFromResId());

        CustomGallery gallery = detail.findViewById(R.id.customGallery1);
        assertEquals(5, gallery.getAdapter().getCount());
        View today = day(detail, 0);
        assertEquals(weekday(TODAY) + " " + TODAY.getDayOfMonth() + " " + TODAY.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH), text(today, R.id.textView1));
        assertEquals("Clear", text(today, R.id.textView2));
        assertEquals("14° | 23°", text(today, R.id.textView3));
        // These two images swap visibility between the first and the last day, one of them hidden
        // at each end.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.imageView6).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.imageView7).getVisibility());
        View last = day(detail, 4);
        assertEquals("Clear", text(last, R.id.textView2));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.imageView6).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.imageView7).getVisibility());
        // Passing the last day's view as convertView checks that a reused view is refilled with
        // day 1's data and not left showing day 4's.
        assertEquals("Partly Cloudy", text(gallery.getAdapter().getView(1, last, gallery), R.id.textView2));
    }

    @Test
    public void aCityWithGreekNamesShowsThemWhole() throws Exception {
        // A woeid the test expects to show Greek names; the text must arrive whole, not cut or
        // garbled.
        View detail = detail("zmw:00000.1.16622").getWindow().getDecorView();
        assertEquals("Θεσσαλονίκη", text(detail, R.id.textView4));
        assertEquals("Κεντρική Μακεδονία", text(detail, R.id.textView1));
        assertEquals("Μερικώς νεφελώδης", text(detail, R.id.textView8));
    }

    @Test
    public void aStoredFeedThatCannotBeReadIsFetchedAgain() throws Exception {
        detail(ROME);
        freshProcess();
        // Each stored feed file is swapped for a directory of the same name, so reading it fails
        // and the reopened screen must fetch Rome again.
        for (File stored : new File(SDManager.localDirectory).listFiles()) {
            if (stored.getName().startsWith("feed_") && stored.delete()) stored.mkdir();
        }
        assertEquals("Rome", text(detail(ROME).getWindow().getDecorView(), R.id.textView4));
    }

    @Test
    public void aCityTheServerDoesNotKnowShowsTheErrorDialogAndCancelLeaves() throws Exception {
        DetailActivity detail = open("zmw:none");
        // The unknown woeid ends in the error dialog, and its negative button finishes the
        // activity.
        Device.tap(Device.dialogTitled(Device.string(R.string.errorDataReceiveTitle)), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void afterLowMemoryOfflineACityAndItsIconNoLongerComeFromMemory() throws Exception {
        MainActivity main = launchRefusingLocation(3);
        // With no active network info, isOnline reports offline, and the stopped server answers
        // nothing.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        WeatherServer.stop();
        // The feed files are kept in memory so they can be written back after the cache is
        // cleared.
        Map<Path, byte[]> feeds = new HashMap<>();
        for (File stored : new File(SDManager.localDirectory).listFiles()) {
            if (stored.getName().startsWith("feed_")) feeds.put(stored.toPath(), Files.readAllBytes(stored.toPath()));
        }
        SDManager.clearSDCache();
        // With storage cleared, the screen still opens with an icon, so both the city and the icon
        // come from memory.
        assertNotNull(((ImageView) detail(ROME).findViewById(R.id.imageView1)).getDrawable());

        // After onLowMemory, the test expects that memory no longer supplies the city and the
        // retry fails into the error dialog.
        main.onLowMemory();
        DetailActivity detail = open(ROME);
        AlertDialog error = Device.dialogTitled(Device.string(R.string.errorDataReceiveTitle));
        // The feeds are written back before the retry so that the city loads from storage; its
        // icon does not, and the image stays empty.
        for (Map.Entry<Path, byte[]> feed : feeds.entrySet()) Files.write(feed.getKey(), feed.getValue());
        Device.tap(error, DialogInterface.BUTTON_POSITIVE);
        Device.waitFor(() -> detail.findViewById(R.id.customGallery1));
        assertNull(((ImageView) detail.findViewById(R.id.imageView1)).getDrawable());
    }

    @Test
    public void aDaysDetailShowsThatDaysOwnDayAndNight() throws Exception {
        DetailActivity detail = detail(ROME);
        // imageView5 on a day's card opens that day's dialog, titled with the city and, for the
        // first day, the today string.
        Device.tap(day(detail, 0).findViewById(R.id.imageView5));
        AlertDialog today = Device.dialogTitled("Rome\n(" + Device.string(R.string.today) + ")");
        assertEquals("11 Km/h " + Device.string(R.string.windDirectionLabel) + " WSW", text(today.getWindow().getDecorView(), R.id.textView3));
        assertEquals("60%", text(today.getWindow().getDecorView(), R.id.textView4));
        // Item 0 holds the day forecast and item 1 the night forecast.
        assertEquals("Clear. High 23C.", ((ForecastDetailObject) today.getListView().getAdapter().getItem(0)).getDescription());
        assertEquals("Clear at night. Low 14C.", ((ForecastDetailObject) today.getListView().getAdapter().getItem(1)).getDescription());
        today.dismiss();

        Device.tap(day(detail, 1).findViewById(R.id.imageView5));
        // Days after the first are titled with their weekday instead of the today string.
        AlertDialog tomorrow = Device.dialogTitled("Rome\n(" + weekday(TODAY.plusDays(1)) + ")");
        assertEquals("Partly Cloudy. High 24C.", ((ForecastDetailObject) tomorrow.getListView().getAdapter().getItem(0)).getDescription());
        assertEquals("Partly Cloudy at night. Low 15C.", ((ForecastDetailObject) tomorrow.getListView().getAdapter().getItem(1)).getDescription());
        assertTrue(((ForecastDetailObject) tomorrow.getListView().getAdapter().getItem(1)).getIcon() != null);
    }

    @Test
    public void sharingTodayOrADayGivesTheWeatherTextToTwitterAndFacebook() throws Exception {
        String title = Device.string(R.string.shareMeteoInfoTitle);
        String label = Device.string(R.string.shareMeteoInfoDateLabel);
        String date = " " + weekday(TODAY) + " " + TODAY.getDayOfMonth() + " " + TODAY.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
        DetailActivity detail = detail(ROME);

        Device.tap(detail.findViewById(R.id.imageView4));
        Uri tweet = sharedOn(detail, title, 0);
        assertEquals("twitter.com", tweet.getHost());
        // The tweet text is city and country, the date label and date, then description and
        // temperature, and it ends with a space.
        assertEquals("Rome (Italy) - " + label + " " + date + " - Clear (21°c) ", tweet.getQueryParameter("text"));
        Device.tap(detail.findViewById(R.id.imageView4));
        Uri post = sharedOn(detail, title, 1);
        assertEquals("www.facebook.com", post.getHost());
        // The Facebook link puts the label, city, country and date in title, and description and
        // temperature in description.
        assertEquals(label + " Rome (Italy) " + date, post.getQueryParameter("title"));
        assertEquals("Clear (21°c)", post.getQueryParameter("description"));

        Device.tap(day(detail, 1).findViewById(R.id.imageView3));
        // imageView3 on a day's card shares that day, with its minimum and maximum as 15°|24°c.
        assertTrue(sharedOn(detail, title, 0).getQueryParameter("text").endsWith(" - Partly Cloudy (15°|24°c) "));
    }

    @Test
    public void aLongPressSharesACitysWeather() throws Exception {
        MainActivity main = launchRefusingLocation(3);
        ListView list = cityList(main);
        list.getOnItemLongClickListener().onItemLongClick(list, row(main, 0), 0, 0);
        // Row 0 is Rome; option 1 of the long-press menu shares from the main screen.
        Device.pick(Device.dialogTitled(Device.string(R.string.mapMenuTitle)), 1);
        Uri tweet = sharedOn(main, Device.string(R.string.shareMeteoInfoTitle), 0);
        assertTrue(tweet.getQueryParameter("text").startsWith("Rome (Italy) - "));
        assertTrue(tweet.getQueryParameter("text").endsWith(" - Clear (21°c) "));
    }
}
