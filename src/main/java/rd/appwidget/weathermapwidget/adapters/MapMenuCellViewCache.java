/*
 * Caches the icon and title views of one map menu row. Each is found by id inside the row the
 * first time it is requested and kept for reuse.
 */
package rd.appwidget.weathermapwidget.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import rd.appwidget.weathermapwidget.R;

public class MapMenuCellViewCache 
{
	private View cellView;
	private ImageView icon;
	private TextView title;
	
	//construtor
	public MapMenuCellViewCache(View cellView) 
	{
		this.cellView = cellView;
	}
	
	
	/**
	 * get imageview for icon
	 * @return icon object
	 */
	public ImageView getIcon() 
	{
       // A null field means the view has not been looked up yet, so the first call pays for
       // findViewById once.
       if (icon == null) 
       {
    	   icon =  (ImageView) cellView.findViewById(R.id.icon);
       }
       return icon;
    }
	
	/**
	 * get textview for title
	 * @return textview object
	 */
	public TextView getTitle() 
	{
       if (title == null) 
       {
         title =  (TextView) cellView.findViewById(R.id.title);
       }
       return title;
    }
}
