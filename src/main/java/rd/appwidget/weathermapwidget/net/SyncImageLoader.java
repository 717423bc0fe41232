/*
 * Loads bitmaps by URL on the calling thread. It checks a strong-reference in-memory map, then the
 * SDManager file copy, then the network, and caches any bitmap it obtains. As a lazily created
 * singleton, its map is shared by all callers until clearCache replaces it. A network image that
 * decodes is also saved to storage through SDManager.
 */
package rd.appwidget.weathermapwidget.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class SyncImageLoader {
    private static SyncImageLoader instance;
    private SDManager sdManager;
    /**
     * Holds bitmaps strongly until clearCache, so memory grows with each distinct URL loaded; the
     * map is created on the first load.
     */
    private HashMap<String, Bitmap> imageCache;

    public static SyncImageLoader getInstance() {
        if (instance == null) {
            instance = new SyncImageLoader();
        }
        return instance;
    }

    private SyncImageLoader() {
        sdManager = SDManager.getInstance();
    }

    /**
     * Replaces the map rather than clearing it, which drops this class's references to the old
     * bitmaps.
     */
    public void clearCache() {
        imageCache = new HashMap<String, Bitmap>();
    }

    /**
     * Blocks for file and network I/O. Null results are not cached, so a URL that fails is tried
     * again on every call.
     */
    public Bitmap loadImageFromUrl(String url) {
        if (imageCache == null)
            imageCache = new HashMap<String, Bitmap>();
        Bitmap bitmapImage = null;
        if (imageCache.containsKey(url)) {
            Log.d("ImageLoader", "loadImageFromCache");
            bitmapImage = imageCache.get(url);
        } else {
            try {
                bitmapImage = sdManager.getImageFromSD(url);
                if (bitmapImage == null)
                    bitmapImage = decodeImageFromUrl(url);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmapImage != null)
                imageCache.put(url, bitmapImage);
        }
        return bitmapImage;
    }

    /**
     * Buffers the full response in memory and decodes it, and on success has SDManager fetch the
     * URL a second time to store it. A malformed URL leaves fileUrl null, so openStream fails and
     * the generic catch returns null.
     */
    private Bitmap decodeImageFromUrl(String url) {
        Log.d("ImageLoader", "loadImageFromUrl : " + url);
        Bitmap bitmapImage = null;
        URL fileUrl = null;
        try {
            fileUrl = new URL(url);
        } catch (MalformedURLException e) {
            Log.d("ImageLoader", e.getMessage());
        }
        try {
            byte[] buffer = new byte[2048];
            BufferedInputStream in = new BufferedInputStream(fileUrl.openStream(), buffer.length);
            ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            BufferedOutputStream out = new BufferedOutputStream(dataStream, buffer.length);
            int length;
            try {
                while ((length = in.read(buffer, 0, buffer.length)) != -1)
                    out.write(buffer, 0, length);
                out.flush();
            } finally {
                try {
                    out.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
                try {
                    in.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }

            byte[] imgData = dataStream.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inTempStorage = new byte[16 * 1024];
            bitmapImage = BitmapFactory.decodeByteArray(imgData, 0, imgData.length, options);
            if(bitmapImage != null)
            	sdManager.saveImageIntoSD(fileUrl, url);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmapImage;
    }

}
