/*
 * Caches the name text and color image of one color-gallery row, finding each with findViewById on
 * first request and returning the stored view afterwards.
 */
package rd.appwidget.weathermapwidget.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import rd.appwidget.weathermapwidget.R;

public class WidgetCustomGalleryViewCache {
	/**
	 * The row that all lookups search; the ids textView1 and imageView1 must exist in its layout.
	 */
	private View cellView;
	private TextView colorName;
	private ImageView colorImage;

	public WidgetCustomGalleryViewCache(View cellView) {
		this.cellView = cellView;
	}

	public TextView getColorName() {
		if (colorName == null)
			colorName = (TextView) cellView.findViewById(R.id.textView1);
		return colorName;
	}
	
	public ImageView getColorImage() {
		if (colorImage == null)
			colorImage = (ImageView) cellView.findViewById(R.id.imageView1);
		return colorImage;
	}
}
