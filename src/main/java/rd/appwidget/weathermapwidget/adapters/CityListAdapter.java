package rd.appwidget.weathermapwidget.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import rd.appwidget.weathermapwidget.R;
import rd.appwidget.weathermapwidget.meteo.MeteoObject;

/**
 * Lists city search results as rows showing city, region and a bracketed country code.
 */
public class CityListAdapter extends ArrayAdapter<MeteoObject>
{		
	//constructor
	public CityListAdapter(Activity context, List<MeteoObject> feeds, ListView listView) 
	{
		super(context, 0, feeds);
	}
	
	//get single view from adapter
	@Override
	public View getView(int position, View cell, ViewGroup parent) 
	{
		//get activity
		Activity activity = (Activity) getContext();
		View rowView = cell;
		
		//get object
		MeteoObject object = getItem(position);
		
		// Reuse an old view if we can, otherwise create a new one.
		if (rowView == null) 
		{
			LayoutInflater li = activity.getLayoutInflater();
			rowView = li.inflate(R.layout.select_city_layout_item, null);
			CityListViewCache viewsClass = new CityListViewCache(rowView);
			rowView.setTag(viewsClass);
		}
		
		//get views
		CityListViewCache views = (CityListViewCache) rowView.getTag();
		
		//get text views
		TextView cityView;
		TextView regionView;
		TextView countryView;
		
		//set city text
		cityView = views.getCityView();
		// getCity must not return null, as equals would throw; an empty value leaves the field
		// empty.
		cityView.setText(!object.getCity().equals("")?object.getCity():"");
		
		//set region text
		regionView = views.getRegionView();
		regionView.setText(!object.getRegion().equals("")?object.getRegion():"");
		
		//set country text
		countryView = views.getCountryView();
		// The brackets are added only for a non-empty code, e.g. "IT" shows as "(IT)" and "" shows
		// nothing.
		countryView.setText(!object.getCountryCode().equals("")?"("+object.getCountryCode()+")":"");

		return rowView;
	}	
}
