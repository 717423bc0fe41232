package rd.appwidget.weathermapwidget.utils;

import java.text.DateFormat;
import java.util.Date;

public class DateTransform {
	
	/**
	 * The date and time in the device's short format, e.g. "12/6/26, 9:30 AM".
	 */
	public static String formatDateTime(Date date) {
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
	}
}
