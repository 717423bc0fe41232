package rd.appwidget.weathermapwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.Supplier;

import rd.appwidget.weathermapwidget.activity.MainActivity;

/** The user's hands and eyes on the Robolectric device. */
public final class Device {

    /** Runs the main looper and lets the app's threads work until the condition holds. */
    public static <T> T waitFor(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether a thread of the app is still running code of the named class. */
    public static boolean running(String className) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) if (frame.getClassName().endsWith(className)) return true;
        }
        return false;
    }

    /** Advances the device clock, as time passing on screen. */
    public static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** A tap on a view, and the device's reaction to it. */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(AlertDialog dialog, int button) {
        tap(dialog.getButton(button));
    }

    /** A tap on a row of a dialog's list. */
    public static void pick(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The alert dialog on screen, or null. */
    public static AlertDialog showing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    public static AlertDialog dialogTitled(String title) {
        return waitFor(() -> {
            AlertDialog dialog = showing();
            return dialog != null && title.equals(titleOf(dialog)) ? dialog : null;
        });
    }

    /** The dialog's title, or the text of its own header (R.id.title). */
    public static String titleOf(AlertDialog dialog) {
        TextView header = dialog.findViewById(R.id.title);
        return header != null ? header.getText().toString() : String.valueOf(shadowOf(dialog).getTitle());
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Starts the launcher activity of the manifest and lets the splash lead on. */
    public static MainActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Intent next = waitFor(() -> {
            pass(Duration.ofMillis(500));
            return shadowOf(splash).getNextStartedActivity();
        });
        return (MainActivity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }
}
