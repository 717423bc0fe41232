package rd.appwidget.weathermapwidget.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The gallery of the forecast days and of the widget colours, as the layouts declare it.
 */
@SuppressWarnings("deprecation")
public class CustomGallery extends Gallery {
	
	public CustomGallery(Context context) {
		super(context);
	}
	
	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
