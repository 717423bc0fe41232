// Stand-in for Google Play services' GooglePlayServicesUtil: with no Play services app on the
// device there are no licence notices, and the real call answers null then too.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    public static String getOpenSourceSoftwareLicenseInfo(Context context) {
        return null;
    }
}
