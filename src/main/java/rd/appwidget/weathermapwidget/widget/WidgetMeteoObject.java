/*
 * Holds one entry's remote content view, its click PendingIntent, its position and its woeid, read
 * and written only through plain getters and setters with no checks.
 */
package rd.appwidget.weathermapwidget.widget;

import android.app.PendingIntent;
import android.widget.RemoteViews;

/**
 *	Widget object represents the everyday meteo settings
 */
public class WidgetMeteoObject {

	private RemoteViews contentView = null;
	private PendingIntent clickPI = null;
	/**
	 * position starts at -1 and woeid at an empty string, and contentView and clickPI start null,
	 * until their setters run.
	 */
	private int position = -1;
	private String woeid = "";
	
	public RemoteViews getContentView() {
		return contentView;
	}
	public void setContentView(RemoteViews contentView) {
		this.contentView = contentView;
	}
	public PendingIntent getClickPI() {
		return clickPI;
	}
	public void setClickPI(PendingIntent clickPI) {
		this.clickPI = clickPI;
	}
	public String getWoeid() {
		return woeid;
	}
	public void setWoeid(String woeid) {
		this.woeid = woeid;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
}
