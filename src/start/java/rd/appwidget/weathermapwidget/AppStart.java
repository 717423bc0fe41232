/*
 * Drives the app in Robolectric the way a user start would, and saves two pictures for inspection.
 * start brings up the weather server and the launcher activity, then pumps the main looper so the
 * loading can finish. It then hands over to placeWidget, which reads the widget provider from the
 * manifest, creates the widget, runs the service its update starts and draws the result.
 */
package rd.appwidget.weathermapwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import local.WeatherServer;

/**
 * The app's start on the Robolectric device: the launcher activity of the manifest, its splash
 * timer, the activity it asks for, until that screen is idle. Prints the dialog on screen and saves
 * a screenshot under target/; then places the widget on the home screen and saves its picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        WeatherServer.startForApp();
        Context context = RuntimeEnvironment.getApplication();
        Activity screen = Device.launch();
        // Sleeping lets the app's worker threads run, and idling the main looper runs whatever
        // they posted; 20 rounds of 50 ms give about one second.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        // A title is printed only when some dialog is showing.
        if (Device.showing() != null) System.out.println("Dialog on screen: " + Device.titleOf(Device.showing()));
        // The native graphics mode of the class is what gives this screenshot and the widget
        // drawing real pixels.
        save(InstrumentationRegistry.getInstrumentation().getUiAutomation().takeScreenshot(), "app.png");
        placeWidget(context);
    }

    /** Places the manifest's widget provider on the home screen and starts the service it asks for. */
    private static void placeWidget(Context context) throws Exception {
        // Takes the first receiver in the app's package that answers the widget update broadcast;
        // with none, get(0) throws.
        ResolveInfo provider = context.getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName()), PackageManager.GET_META_DATA).get(0);
        // The provider meta-data holds the id of the XML resource that describes the widget.
        XmlResourceParser info = context.getResources().getXml(provider.activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        // Skips ahead to the first start tag, the root element whose attributes hold the layout.
        while (info.next() != XmlResourceParser.START_TAG) { }
        // Gives 0 when the root element has no initialLayout attribute.
        int layout = info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(context));
        int id = home.createWidget(Class.forName(provider.activityInfo.name).asSubclass(AppWidgetProvider.class), layout);
        // Assumes that creating the widget started a service; that intent names the service class
        // to build.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create().startCommand(0, 1);
        // Advances the main looper clock by three seconds, running the delayed work that falls due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View widget = home.getViewFor(id);
        // Polls for at most 200 rounds of 50 ms, about ten seconds, and stops once the page
        // counter exists and the progress bar is no longer visible; the progress bar is looked up
        // only after numPage is found.
        for (int i = 0; i < 200 && (widget.findViewById(R.id.numPage) == null || widget.findViewById(R.id.progressBar1).getVisibility() == View.VISIBLE); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView page = widget.findViewById(R.id.numPage);
        System.out.println("Widget page: " + (page == null ? "none" : page.getText()));
        // The widget view belongs to no window, so it has no size until it is measured and laid
        // out here at 320 by 200.
        widget.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 320, 200);
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        widget.draw(new Canvas(bitmap));
        save(bitmap, "widget.png");
    }

    /**
     * Writes into target/ under the working directory, which must already exist for the stream to
     * open; PNG is lossless, so the quality of 100 does not change the output.
     */
    static void save(Bitmap bitmap, String name) throws Exception {
        File file = new File("target", name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
