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
import rd.appwidget.weathermapwidget.map.MapMenuObject;

/**
 * Lists map menu options, each with an icon and a title.
 */
public class MapMenuListAdapter extends ArrayAdapter<MapMenuObject>
{		
	/**
	 * constructor
	 * @param context the activity
	 * @param options the list of options
	 */
	public MapMenuListAdapter(Activity context, List<MapMenuObject> options) 
	{
		super(context, 0, options);
	}
	
	/**
	 * get single view from adapter
	 */
	@Override
	public View getView(int position, View cell, ViewGroup parent) 
	{
		//activity
		Activity activity = (Activity) getContext();
		View rowView = cell;
		
		//object on position
		MapMenuObject object = getItem(position);
		
		// Reuse an old view if we can, otherwise create a new one.
		if (rowView == null) 
		{
			LayoutInflater li = activity.getLayoutInflater();
			rowView = li.inflate(R.layout.map_menu_item, null);
			MapMenuCellViewCache viewsClass = new MapMenuCellViewCache(rowView);
			rowView.setTag(viewsClass);
		}
		
		//views cache object
		MapMenuCellViewCache views = (MapMenuCellViewCache) rowView.getTag();
		
		//icon imageview
		ImageView icon;
		//title textview
		TextView title;
		
		//get imageview
		icon = views.getIcon();
		//set icon
		icon.setImageResource(object.getIcon());
		
		//get textview
		title = views.getTitle();
		//set title
		title.setText(object.getTitle());
		
		// The same view is returned whether it was inflated or reused; its tag stays the view
		// cache read above.
		return rowView;
	}	
}
