package rd.appwidget.weathermapwidget.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import rd.appwidget.weathermapwidget.R;
import rd.appwidget.weathermapwidget.customviews.ForecastDetailObject;

/**
 * Shows the day and night rows of the forecast detail dialog, each with icon, title and
 * description.
 */
public class ForecastDetailAdapter extends ArrayAdapter<ForecastDetailObject>
{		
	//constructor
	public ForecastDetailAdapter(Activity context, List<ForecastDetailObject> options) 
	{
		super(context, 0, options);
	}
	
	//get single view from adapter
	@Override
	public View getView(int position, View cell, ViewGroup parent) 
	{
		//get activity object
		Activity activity = (Activity) getContext();
		View rowView = cell;
		
		//get object
		ForecastDetailObject object = getItem(position);
		
		// Reuse an old view if we can, otherwise create a new one.
		if (rowView == null) 
		{
			LayoutInflater li = activity.getLayoutInflater();
			rowView = li.inflate(R.layout.forecast_detail_item, null);
			ForecastDetailCellViewCache viewsClass = new ForecastDetailCellViewCache(rowView);
			rowView.setTag(viewsClass);
		}
		
		//get view cache instance
		ForecastDetailCellViewCache views = (ForecastDetailCellViewCache) rowView.getTag();
		
		//imageview for icon
		ImageView icon;
		//text view for title
		TextView title;
		//text view for description
		TextView description;
		
		//get imageview
		icon = views.getIcon();
		//set icon
		icon.setImageBitmap(object.getIcon());
		
		//get textview
		title = views.getTitle();
		//title text
		title.setText(object.getTitle());
		
		//get textview for description
		description = views.getDescription();
		//description text
		description.setText(object.getDescription());
		
		return rowView;
	}	
}
