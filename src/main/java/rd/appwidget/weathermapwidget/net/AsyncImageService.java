/*
 * Holds one AsyncImageLoader, created lazily on the first getInstance call, so every caller shares
 * the same bitmap cache.
 */
package rd.appwidget.weathermapwidget.net;

public class AsyncImageService {
	private AsyncImageLoader asyncImageLoader;
	private static AsyncImageService asyncImageInstance = null;

	protected AsyncImageService() {
		asyncImageLoader = new AsyncImageLoader();
	}

	public static AsyncImageService getInstance() {
		if (asyncImageInstance == null) {
			asyncImageInstance = new AsyncImageService();
		}
		return asyncImageInstance;
	}

	public AsyncImageLoader getLoader() {
		return asyncImageLoader;
	}			
}
