// Stand-in for the device's wallpaper: Robolectric's own WallpaperManager shadow names a class that
// SDK 35 lacks, so this shadow, registered in src/test/resources/robolectric.properties, takes its
// place and gives a plain colour as the wallpaper.
package local;

import android.app.WallpaperManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class WallpaperShadow {

    @Implementation
    protected Drawable getDrawable() {
        return new ColorDrawable(0xFF3F6E8C);
    }
}
