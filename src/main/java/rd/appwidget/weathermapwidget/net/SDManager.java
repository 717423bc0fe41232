/*
 * Keeps weather feeds and map images as files in one directory on external storage. Each file is
 * named by a prefix plus the hashCode of its URL, so URLs with equal hash codes share a file.
 * Feeds round-trip through Gson as JSON, while images are copied straight from the network and
 * decoded back, downsampled when large. The image loaders call getImageFromSD before downloading
 * and saveImageIntoSD after a successful decode.
 */
package rd.appwidget.weathermapwidget.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;

import rd.appwidget.weathermapwidget.meteo.MeteoObject;

public class SDManager {
    /**
     * Computed once when the class loads; the trailing slash matters because getImageFromSD builds
     * its path by string concatenation.
     */
    public static String localDirectory = Environment.getExternalStorageDirectory().getPath() + "/meteoMaps/";
    private static SDManager instance = null;
    private File fileDirectory;

    public static SDManager getInstance() {
        if (instance == null)
            instance = new SDManager();
        return instance;
    }

    private SDManager() {
        fileDirectory = new File(localDirectory);
        fileDirectory.mkdir();
    }

    /**
     * Reads the file for this URL as UTF-8 text and parses it into a MeteoObject, returning null
     * when no file exists.
     */
    public MeteoObject getMeteoFeedFromSD(final String _url) {
        File file = new File(localDirectory, "feed_" + String.valueOf(_url.hashCode()));
        // A file that can't be read leaves the writer empty, which Gson maps to null.
        Writer writer = new StringWriter();
        MeteoObject meteoObj = null;
        if (file.exists()) {
            try {
                InputStream in = new BufferedInputStream(new FileInputStream(file));
                char[] bufferChar = new char[1024];
                try {
                    Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    int n;
                    while ((n = reader.read(bufferChar)) != -1) {
                        writer.write(bufferChar, 0, n);
                    }
                } finally {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            Gson gsonObject = new Gson();
            // Malformed text makes Gson throw JsonSyntaxException, which this method does not
            // catch.
            meteoObj = gsonObject.fromJson(writer.toString(), MeteoObject.class);
        }
        return meteoObj;
    }

    /**
     * Serialises the feed with Gson and replaces the file for this URL: createNewFile leaves an
     * existing file in place and FileOutputStream truncates it.
     */
    public void saveFeedInLocal(final MeteoObject _meteoObj, final String _url) {
        Gson gsonObject = new Gson();
        String feedToString = gsonObject.toJson(_meteoObj);
        File feedFile = new File(localDirectory, "feed_" + String.valueOf(_url.hashCode()));
        OutputStream output;
        try {
            feedFile.createNewFile();
            output = new FileOutputStream(feedFile);
            try {
                byte[] jsonArray = feedToString.getBytes();
                output.write(jsonArray);
            } finally {
                output.close();
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    
    /**
     * Returns the decoded image stored for this URL, or null when no file exists or decoding
     * fails.
     */
    public Bitmap getImageFromSD(final String _url) throws IOException {
        String imagePath = localDirectory + "img_" + String.valueOf(_url.hashCode());
        File imageFile = new File(imagePath);
        if (imageFile.exists()) {
            Bitmap bitmapImage = decodeImageFile(imageFile);
            if (bitmapImage != null)
                return bitmapImage;
        }
        return null;
    }

    //semplice metodo per il download delle icone delle mappe meteo
    public boolean saveImageIntoSD(final URL _url, final String _keyName) throws IOException {
        // Writes only when external storage is mounted and more than 10,000,000 bytes are free;
        // otherwise it returns false without touching the network. The image is read afresh from
        // _url and stored under the hash of _keyName, so callers pass the URL string to match
        // getImageFromSD.
        boolean result = false;
        final boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        long freeSpace = getAvailableSpaceInBytes();
        if (sdCardExist && (freeSpace > (10 * 1000 * 1000))) {
            InputStream input = _url.openStream();
            try {
                File imageFile = new File(fileDirectory, "img_" + String.valueOf(_keyName.hashCode()));
                OutputStream output = new FileOutputStream(imageFile);
                try {
                    byte[] buffer = new byte[1000];
                    int bytesRead = 0;
                    while ((bytesRead = input.read(buffer, 0, buffer.length)) >= 0) {
                        output.write(buffer, 0, bytesRead);
                    }
                } finally {
                    output.close();
                }
                result = true;
            } finally {
                input.close();
            }
        }
        return result;
    }

    /**
     * Decodes in two passes. The first, with inJustDecodeBounds, reads only the dimensions. The
     * second decodes the pixels with fresh options whose only setting is inSampleSize, so the
     * flags set on the first options do not carry over. An OutOfMemoryError or IOException yields
     * null.
     */
    private Bitmap decodeImageFile(final File _imageFile) {
        Bitmap bitmapImage = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[32 * 1024];
            FileInputStream fileInputStream = new FileInputStream(_imageFile);
            BitmapFactory.decodeStream(fileInputStream, null, options);
            fileInputStream.close();

            int scale = 1;
            // Scale is the power of two nearest to the largest side divided by 1000. For a
            // 3000-pixel side, 1000/3000 = 0.333 and log(0.333)/log(0.5) = 1.58, which rounds to
            // 2, so scale = 4 and the decode is 750 pixels. A 1500-pixel side gives 0.585, rounded
            // to 1, so scale is 2. Sides up to 1000 keep scale 1.
            if (options.outHeight > 1000 || options.outWidth > 1000) {
                scale = (int) Math.pow(2, (int) Math.round(Math.log(1000 / (double) Math.max(options.outHeight, options.outWidth)) / 
                						   Math.log(0.5)));
            }
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;
            fileInputStream = new FileInputStream(_imageFile);
            try {
                bitmapImage = BitmapFactory.decodeStream(fileInputStream, null, options2);
            } finally {
                fileInputStream.close();
            }
        } catch (OutOfMemoryError e) {
            Runtime.getRuntime().gc();
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmapImage;

    }

    private static long getAvailableSpaceInBytes() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both factors are widened to long before multiplying so that large volumes do not
        // overflow int.
        return ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize());
    }

    /**
     * Deletes each file in the cache directory whose name splits on underscores into at least one
     * part, which covers the feed_ and img_ files this class writes.
     */
    public static void clearSDCache() {
        String directoryPath = localDirectory;
        File dir = new File(directoryPath);
        if (dir.isDirectory()) {
            File[] dirFiles = dir.listFiles();
            for (int i = 0; i < dirFiles.length; i++) {
                String fileName = dirFiles[i].getName();
                String[] fileNameArray = fileName.split("\\_");
                if (fileNameArray.length > 0) {
                    dirFiles[i].delete();
                }
            }
        }
    }
}
