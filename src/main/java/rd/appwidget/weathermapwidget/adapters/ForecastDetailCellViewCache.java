/*
 * Caches the icon, title and description views of one forecast detail row. Each one is found by id
 * inside the row on first request, and the same reference is returned afterwards.
 */
package rd.appwidget.weathermapwidget.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import rd.appwidget.weathermapwidget.R;

public class ForecastDetailCellViewCache 
{
	private View cellView;
	private ImageView icon;
	private TextView title;
	private TextView description;
	
	public ForecastDetailCellViewCache(View cellView) 
	{
		this.cellView = cellView;
	}
	
	public ImageView getIcon() 
	{
       // The view is looked up only while the field is still null. After that, the stored
       // reference is returned without searching.
       if (icon == null) 
       {
    	   icon =  (ImageView) cellView.findViewById(R.id.icon);
       }
       return icon;
    }
	
	
	public TextView getTitle() 
	{
       if (title == null) 
       {
         title =  (TextView) cellView.findViewById(R.id.title);
       }
       return title;
    }
	
	
	public TextView getDescription() 
	{
       if (description == null) 
       {
         description =  (TextView) cellView.findViewById(R.id.description);
       }
       return description;
    }
}
