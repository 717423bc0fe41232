/*
 * Loads bitmaps by URL without blocking the caller. loadBitmap answers at once from an in-memory
 * map of soft references. On a miss it starts a thread that tries the SDManager file copy first
 * and then the network, and hands the result back through a Handler. A network download that
 * decodes is also written to storage by SDManager, so later loads find it there.
 */
package rd.appwidget.weathermapwidget.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncImageLoader {
	/**
	 * Soft references let the garbage collector reclaim bitmaps, so a key can remain with a
	 * cleared reference, which loadBitmap treats as a miss.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache;
	private SDManager sdManager;
	static float displayDensity = 1;

	public AsyncImageLoader() {
		sdManager = SDManager.getInstance();
		// The loading threads put into it while the caller's thread reads or clears it.
		imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	}

	/**
	 * Returns a cached bitmap directly; otherwise returns null and later passes the bitmap to
	 * imageCallback with the URL and position. An empty URL returns null and starts nothing, and a
	 * load that yields no bitmap never calls back.
	 */
	public Bitmap loadBitmap(final String imageUrl, final ImageCallback imageCallback, final int position) {
		if (imageUrl.length() > 0) {
			Bitmap bitmapFromCache = null;
			if (imageCache.containsKey(imageUrl)) {
				SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
				bitmapFromCache = softReference.get();
				if (bitmapFromCache != null) {
					Log.d("AsyncImageLoader", "image from cache");
					return bitmapFromCache;
				}
			}

			// The no-argument Handler binds to the calling thread's Looper, so imageLoaded runs on
			// that thread rather than on the loader thread.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					imageCallback.imageLoaded((Bitmap) message.obj, imageUrl, position);
				}
			};

			new Thread() {
				@Override
				public void run() {
					Bitmap bitmap = loadImageFromUrl(imageUrl);
					if (bitmap != null) {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
						Message message = handler.obtainMessage(0, bitmap);
						handler.sendMessage(message);
					}
				}
			}.start();
		}
		return null;
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, String imageUrl, int imageOwner);
	}

	public Bitmap loadImageFromUrl(String url) {
		Bitmap bitmapImage = null;
		try {
			bitmapImage = sdManager.getImageFromSD(url);
			if (bitmapImage == null) {
				bitmapImage = decodeImageFromUrl(url);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmapImage;
	}

	/**
	 * Reads the whole response into memory before decoding. When the URL cannot be parsed, fileUrl
	 * stays null, openStream then throws, and the generic catch leaves the result null.
	 */
	private Bitmap decodeImageFromUrl(String url) {
		Log.d("AsyncImageLoader", "loadImageFromUrl : " + url);
		Bitmap bitmapImage = null;
		URL fileUrl = null;
		try {
			fileUrl = new URL(url);

		} catch (MalformedURLException e) {
			Log.d("AsyncImageLoader", e.getMessage());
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
			// saveImageIntoSD opens the URL again and writes that second read to disk, not
			// imgData.
			if(bitmapImage != null)
				sdManager.saveImageIntoSD(fileUrl, url);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// Drops every cached entry at once, so later loads go back to storage or the network.
			clearMemory();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmapImage;
	}

	public void clearMemory() {
		Log.e("AsyncImageLoader", "clear imageCache");
		imageCache.clear();
	}
}
