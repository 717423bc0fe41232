package rd.appwidget.weathermapwidget.customviews;

import android.graphics.Bitmap;

/**
 * One row of the forecast detail dialog: a title, a description and an icon.
 */
public class ForecastDetailObject {
	private String title;
	private String description;
	private Bitmap icon;
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public Bitmap getIcon() {
		return icon;
	}
	
	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
}
