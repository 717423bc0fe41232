/*
 * Pairs the options used to draw one map marker with the WOEID of the place it shows, letting
 * callers find a marker's weather location.
 */
package rd.appwidget.weathermapwidget.map;

import com.google.android.gms.maps.model.MarkerOptions;

public class MyMarker
{
	private MarkerOptions markerOptions;
	private String woeid;
	
	public MarkerOptions getMarkerOptions()
	{
		return markerOptions;
	}
	
	public void setMarkerOptions(MarkerOptions markeOptions)
	{
		this.markerOptions = markeOptions;
	}
	
	public String getWoeid()
	{
		return woeid;
	}
	
	public void setWoeid(String woeid)
	{
		this.woeid = woeid;
	}
}
