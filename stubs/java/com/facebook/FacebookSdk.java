// Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here: it keeps nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context applicationContext) {
    }
}
