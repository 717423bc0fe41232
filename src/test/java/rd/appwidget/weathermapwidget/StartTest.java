/*
 * Runs a first start with no prior state. The splash hands over to the map, which asks for
 * location access, and each answer is stored: 0 for no, 1 for yes.
 */
package rd.appwidget.weathermapwidget;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rd.appwidget.weathermapwidget.activity.MainActivity;
import rd.appwidget.weathermapwidget.utils.PreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLeadsToTheMapWhichAsksForTheLocationAndSavesEachAnswer() throws Exception {
        MainActivity main = Device.launch();
        // Waits until the splash's worker thread has stopped, so it cannot act during the steps
        // below.
        Device.waitFor(() -> !Device.running("SplashActivity$SplashCreator"));
        String question = Device.string(R.string.permission_localization_title);

        Device.tap(Device.dialogTitled(question), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, PreferencesManager.loadGeolocationPermission(main));

        // ImageView1 raises the same question again.
        Device.tap(main.findViewById(R.id.ImageView1));
        Device.tap(Device.dialogTitled(question), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, PreferencesManager.loadGeolocationPermission(main));
    }
}
