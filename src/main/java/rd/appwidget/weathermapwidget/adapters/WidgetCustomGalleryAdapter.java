/*
 * Fills a gallery of color choices. Each row shows a color name from the list and an image from
 * WidgetProvider.colors at the same index, so the names must follow the order of that array. Rows
 * are recycled with a WidgetCustomGalleryViewCache. Because each bound row's tag is finally set to
 * its position, a reused row usually needs a fresh cache.
 */
package rd.appwidget.weathermapwidget.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import rd.appwidget.weathermapwidget.R;
import rd.appwidget.weathermapwidget.customviews.CustomGallery;
import rd.appwidget.weathermapwidget.widget.WidgetProvider;

public class WidgetCustomGalleryAdapter extends ArrayAdapter<String>{
	public WidgetCustomGalleryAdapter(Activity activity,
			List<String> objects, CustomGallery gallery) {
		super(activity, 0, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity) getContext();
		View rowView = convertView;
		String item = getItem(position);
		final WidgetCustomGalleryViewCache viewCache;
		if(rowView == null)
		{
			rowView = activity.getLayoutInflater().inflate(R.layout.select_color_layout, null);
			viewCache = new WidgetCustomGalleryViewCache(rowView);
			rowView.setTag(viewCache);
		}
		else if(rowView.getTag() instanceof WidgetCustomGalleryViewCache)
			viewCache = (WidgetCustomGalleryViewCache)rowView.getTag();
		else
			// The tag of a reused view holds its position, not the cache
			viewCache = new WidgetCustomGalleryViewCache(rowView);

		TextView colorName = viewCache.getColorName();
		colorName.setText(item);
		ImageView colorImage = viewCache.getColorImage();
		// Indexing by position means every position must stay below the length of
		// WidgetProvider.colors.
		colorImage.setImageResource(WidgetProvider.colors[position]);
		// Replaces the cache in the tag with the position as an Integer, which is why the reuse
		// branch above rarely finds a cache.
		rowView.setTag(position);
		return rowView;
	}
}
