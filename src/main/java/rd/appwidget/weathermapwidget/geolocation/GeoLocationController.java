/*
 * Gets one network-based device location for MainActivity and reports the outcome by sending a
 * Message code to the activity's Handler. If a point is already cached, requireLocation replies
 * with the caller's code at once. Otherwise it requests network updates guarded by a
 * TIMEOUT-millisecond timer, or, when offline, uses the last known network location. The first fix
 * stores point, stops the updates and sends the caller's code. Missing permission, no cached
 * location or the timeout send code 3 instead. One shared instance holds point, and other classes
 * read it through getInstance().getPoint().
 */
package rd.appwidget.weathermapwidget.geolocation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import rd.appwidget.weathermapwidget.activity.MainActivity;
import rd.appwidget.weathermapwidget.net.NetworkManager;

public class GeoLocationController implements LocationListener {

    private LocationManager mlocManager;
    /**
     * Turns false after the first fix is used and is not set back to true in this class.
     */
    private boolean isFirstLocalization = true;
    private MainActivity activity;
    private LatLng point;
    /**
     * Created on the first getInstance call; the private constructor keeps other code from making
     * more.
     */
    private static GeoLocationController instance;
    private Thread threadForTimeout;
    /**
     * How many milliseconds the timer waits for a first fix before code 3 is sent; it is read each
     * time a timer starts.
     */
    public static int TIMEOUT = 15000; //15sec.
    /**
     * The code sent on success; every failure path sends code 3 instead.
     */
    private int messageCodeForActivity;

    private GeoLocationController() {

    }

    public static GeoLocationController getInstance() {

        if(instance == null) {
            instance = new GeoLocationController();
        }
        return(instance);
    }

    public void requireLocation(MainActivity activity, int messageCode) {

        this.activity = activity;
        messageCodeForActivity = messageCode;
        // A cached point skips everything else: no permission check and no location request take
        // place.
        if (point != null) {
            Message msg = new Message();
            msg.what = messageCodeForActivity;
            activity.getHandler().sendMessage(msg);
        } else
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Goes on if either fine or coarse permission is granted; code 3 is sent only when
            // both are missing.
            if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                sendMessageToActivity(3);
            } else {
                mlocManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                if (NetworkManager.isOnline(activity)) {
                    // The timer starts before the request, so a provider that never answers still
                    // ends in code 3.
                    startTimeoutTimer();
                    mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                } else {
                    // Offline, no updates are requested, and a cached network location, if there
                    // is one, becomes the result.
                    Location lastKnownLocation = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (lastKnownLocation != null)
                        createLocationAndSendMessageToActivity(lastKnownLocation);
                    else {
                        sendMessageToActivity(3);
                    }
                }
            }
        } else {
            // Below API 23, permissions are granted at install time, so the runtime check is
            // skipped and the same logic runs.
            mlocManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (NetworkManager.isOnline(activity)) {
                startTimeoutTimer();
                mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            } else {
                Location lastKnownLocation = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (lastKnownLocation != null)
                    createLocationAndSendMessageToActivity(lastKnownLocation);
                else {
                    sendMessageToActivity(3);
                }
            }
        }
    }

    /**
     * Stores the fix in point before sending, so the activity can read it through getPoint when
     * the message arrives.
     */
    private void createLocationAndSendMessageToActivity(Location loc) {

        double latitude = loc.getLatitude();
        double longitude = loc.getLongitude();
        point = new LatLng(latitude, longitude);
        Message msg = new Message();
        msg.what = messageCodeForActivity;
        activity.getHandler().sendMessage(msg);
    }

    private void sendMessageToActivity(int messageCode) {

        Message msg = new Message();
        msg.what = messageCode;
        activity.getHandler().sendMessage(msg);
    }

    @Override
    public void onLocationChanged(Location loc) {

        // Checks permission again before using the fix. On success it stops the updates, so no
        // further callbacks arrive, and clears the thread reference. The timer keeps running, but
        // its handler ignores the timeout once point is set.
        if (isFirstLocalization == true) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    sendMessageToActivity(3);
                } else {
                    createLocationAndSendMessageToActivity(loc);
                    mlocManager.removeUpdates(this);
                    isFirstLocalization = false;
                    threadForTimeout = null;
                }
            } else {
                createLocationAndSendMessageToActivity(loc);
                mlocManager.removeUpdates(this);
                isFirstLocalization = false;
                threadForTimeout = null;
            }
        }
    }

    public void startTimeoutTimer() {
        GeoLocationTimer timerForTimeout = new GeoLocationTimer();
        threadForTimeout = new Thread(timerForTimeout);
        threadForTimeout.start();
    }

    @Override
    public void onProviderDisabled(String provider) {
        Toast.makeText( activity.getApplicationContext(), "Location provider disabled", Toast.LENGTH_LONG ).show();
    }

    @Override
    public void onProviderEnabled(String provider) {
        Toast.makeText( activity.getApplicationContext(), "Location provider enabled", Toast.LENGTH_LONG ).show();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public LatLng getPoint() {
        return point;
    }

    /**
     * Runs on a thread of its own, waits TIMEOUT milliseconds and then signals handler with code
     * 1.
     */
    class GeoLocationTimer implements Runnable {

        /**
         * Built when startTimeoutTimer constructs the timer, so it binds to the Looper of the
         * thread that called startTimeoutTimer, not the timer thread, and handleMessage runs
         * there.
         */
        private Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // A timeout counts only while no point has been found; it also stops the updates.
                if (msg.what == 1 && point == null) {
                    mlocManager.removeUpdates(GeoLocationController.this);
                    sendMessageToActivity(3);
                }
            }
        };

        @Override
        public void run() {

            // CountDownTimer posts its callbacks through a Handler on the current thread. This
            // thread therefore needs its own Looper, and loop() keeps it running until onFinish
            // is delivered, which ends it.
            Looper.prepare();

            new CountDownTimer(TIMEOUT, 1000) {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                    // Sending through handler moves removeUpdates and the reply onto the thread
                    // that started the timer. Quitting this Looper then lets run return.
                    handler.sendEmptyMessage(1);
                    Looper.myLooper().quit();
                }
            }.start();

            Looper.loop();
        }
    }
}
