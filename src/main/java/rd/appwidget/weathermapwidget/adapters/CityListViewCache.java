/*
 * Keeps one city list row and finds its city, region and country text views lazily. Each view is
 * looked up on its first request and then reused on later calls, so a recycled row calls
 * findViewById at most once for each field.
 */
package rd.appwidget.weathermapwidget.adapters;

import android.view.View;
import android.widget.TextView;

import rd.appwidget.weathermapwidget.R;

public class CityListViewCache 
{
	private View cellView;
	private TextView city;
	private TextView region;
	private TextView country;
	
	public CityListViewCache(View cellView) 
	{
		this.cellView = cellView;
	}
	
	public TextView getCityView() 
	{
       // While the field is null, no lookup has happened yet. If the id is missing from the row,
       // the field stays null and every call searches again.
       if (city == null) 
       {
         city =  (TextView) cellView.findViewById(R.id.cellCity);
       }
       return city;
    }
	
	
	public TextView getRegionView() 
	{
       if (region == null) 
       {
         region =  (TextView) cellView.findViewById(R.id.cellRegion);
       }
       return region;
    }
	
	
	public TextView getCountryView() 
	{
       if (country == null) 
       {
         country =  (TextView) cellView.findViewById(R.id.cellCountry);
       }
       return country;
    }
}
