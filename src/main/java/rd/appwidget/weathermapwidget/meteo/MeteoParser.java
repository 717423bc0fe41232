package rd.appwidget.weathermapwidget.meteo;

import android.content.Context;

/**
 * Contract for a weather source: it looks up a MeteoObject by coordinates or by WOEID, builds icon
 * URLs for day and night, and clears its cache. MapMarkerController treats a null result as "not
 * found".
 */
public interface MeteoParser
{
	public MeteoObject getMeteoObjectFromLocation(Context context, String latitude, String longitude, 
			String city, String unitTemp, boolean saveWoeidOnDB, boolean useCache) throws Exception;
	
	public MeteoObject getMeteoObjectFromWOEID(Context context, String woeid, String unitTemp, boolean useCache)
			throws Exception;

	public String createUrlFromImageCodeForDay(String imageCode);
	
	public String createUrlFromImageCodeForNight(String imageCode);
	
	public void clearCache();
}
