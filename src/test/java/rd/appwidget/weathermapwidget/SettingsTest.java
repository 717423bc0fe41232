/*
 * Exercises the side strip and the icons of the map screen after launchRefusingLocation(3). It
 * covers the strip opening and closing, the legal notices and info page, the share and rate links,
 * the unit switch, the tutorial dialogs and how back unwinds the screen. Dialog steps go through
 * Device.dialogTitled, and each opened address is read back from the Intent the activity last
 * started.
 */
package rd.appwidget.weathermapwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import rd.appwidget.weathermapwidget.activity.InfoActivity;
import rd.appwidget.weathermapwidget.activity.MainActivity;
import rd.appwidget.weathermapwidget.meteo.MeteoObject;
import rd.appwidget.weathermapwidget.utils.PreferencesManager;

public class SettingsTest extends AppTest {

    /**
     * Taps a control that opens or closes a panel, then lets 300 ms of device time pass so timed
     * work posted by the tap has run before sizes are read.
     */
    private static void toggle(MainActivity main, int controller) {
        Device.tap(main.findViewById(controller));
        Device.pass(Duration.ofMillis(300));
    }

    @Test
    public void theStripOpensAndItsInfoLeadsToTheLegalNoticesAndTheInfoPage() throws Exception {
        MainActivity main = launchRefusingLocation(3);
        View strip = main.findViewById(R.id.linearLayout1);
        toggle(main, R.id.imageView10);
        // An open strip has a positive width; a closed one has width zero.
        assertTrue(strip.getLayoutParams().width > 0);

        Device.tap(main.findViewById(R.id.imageView6));
        // The neutral button of the Legal Notices dialog leads to InfoActivity, which is then
        // built from the very Intent the main screen started.
        Device.tap(Device.dialogTitled("Legal Notices"), DialogInterface.BUTTON_NEUTRAL);
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        InfoActivity page = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
        assertEquals(Device.string(R.string.infoLocalPath), shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());

        toggle(main, R.id.imageView10);
        assertEquals(0, strip.getLayoutParams().width);
    }

    @Test
    public void shareRateAndTheMenuOpenTheirAddresses() throws Exception {
        MainActivity main = launchRefusingLocation(3);
        Device.tap(main.findViewById(R.id.imageView7));
        // Row 0 of the share dialog opens an address whose query carries the market URL, with the
        // app name as hashtag; row 1 carries the app description instead.
        Device.pick(Device.dialogTitled(Device.string(R.string.shareAppTitle)), 0);
        Uri tweet = shadowOf(main).getNextStartedActivity().getData();
        assertEquals(Device.string(R.string.appMarketUrl), tweet.getQueryParameter("url"));
        assertEquals(Device.string(R.string.app_name), tweet.getQueryParameter("button_hashtag"));
        Device.tap(main.findViewById(R.id.imageView7));
        Device.pick(Device.dialogTitled(Device.string(R.string.shareAppTitle)), 1);
        assertEquals(Device.string(R.string.app_description), shadowOf(main).getNextStartedActivity().getData().getQueryParameter("description"));

        Device.tap(main.findViewById(R.id.imageView8));
        assertEquals(Uri.parse(Device.string(R.string.appMarketUrl)), shadowOf(main).getNextStartedActivity().getData());
        // The menu item opens the weather site with a plain ACTION_VIEW Intent.
        shadowOf(main).clickMenuItem(R.id.menuItem1);
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(Uri.parse(Device.string(R.string.wundergroundUrl)), site.getData());
    }

    @Test
    public void theUnitsSwitchTemperaturesAndWind() throws Exception {
        MainActivity main = launchRefusingLocation(3);
        Device.tap(main.findViewById(R.id.imageView9));
        // Row 1 of the units dialog switches to Fahrenheit and row 0 switches back to Celsius. The
        // first city's 21°c and 11 Km/h become 70°f and 7 Mph, since 21 °C is 69.8 °F and 11 km/h
        // is about 6.8 mph.
        Device.pick(Device.dialogTitled(Device.string(R.string.mapMenuTitle)), 1);
        assertEquals("f", PreferencesManager.loadUnitTemp(app));
        assertEquals("70°f", text(row(main, 0), R.id.cellTemp));
        assertEquals("57° | 73°", text(row(main, 0), R.id.cellMinMaxTemp));
        assertEquals("7 Mph", ((MeteoObject) cityList(main).getAdapter().getItem(0)).getWind(main));

        Device.tap(main.findViewById(R.id.imageView9));
        Device.pick(Device.dialogTitled(Device.string(R.string.mapMenuTitle)), 0);
        assertEquals("21°c", text(row(main, 0), R.id.cellTemp));
        assertEquals("11 Km/h", ((MeteoObject) cityList(main).getAdapter().getItem(0)).getWind(main));
    }

    @Test
    public void helpWalksTheFiveTutorialPages() throws Exception {
        MainActivity main = launchRefusingLocation(3);
        Device.tap(main.findViewById(R.id.imageView11));
        // The pages are expected in order from tutorial_en_4 down to tutorial_en_0.
        int[] pages = {R.drawable.tutorial_en_4, R.drawable.tutorial_en_3, R.drawable.tutorial_en_2, R.drawable.tutorial_en_1, R.drawable.tutorial_en_0};
        for (int page = 0; page < 5; page++) {
            AlertDialog dialog = Device.dialogTitled("Tutorial");
            ImageView image = dialog.findViewById(R.id.imageView1);
            assertEquals(pages[page], shadowOf(image.getDrawable()).getCreatedFromResId());
            Device.tap(dialog, DialogInterface.BUTTON_NEGATIVE);
            // The negative button steps to the next page; only after the fifth is no dialog left
            // showing.
            assertEquals(page < 4, Device.showing() != null);
        }
    }

    @Test
    public void backClosesTheStripThenTheListThenTheSearchScreenThenLeavesPastTheSplash() throws Exception {
        MainActivity main = launchRefusingLocation(3);
        toggle(main, R.id.listViewController);
        toggle(main, R.id.imageView10);
        // The first back closes the strip and leaves the city list open; the second back closes
        // the list.
        main.onBackPressed();
        Device.pass(Duration.ofMillis(300));
        assertEquals(0, main.findViewById(R.id.linearLayout1).getLayoutParams().width);
        assertTrue(main.findViewById(R.id.listViewContainer).getLayoutParams().height > 0);
        main.onBackPressed();
        Device.pass(Duration.ofMillis(300));
        assertEquals(0, main.findViewById(R.id.listViewContainer).getLayoutParams().height);

        Device.tap(main.findViewById(R.id.imageView3));
        main.onBackPressed();
        // With the search screen open, back only closes it and the activity keeps running; the
        // next back finishes the activity.
        assertEquals(null, main.findViewById(R.id.editText1));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // The launcher activity is the splash, and its noHistory flag keeps it off the back stack,
        // so finishing the map leaves the app.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        int flags = app.getPackageManager().getActivityInfo(launcher.getComponent(), 0).flags;
        assertTrue("the splash stays under the map", (flags & ActivityInfo.FLAG_NO_HISTORY) != 0);
    }
}
