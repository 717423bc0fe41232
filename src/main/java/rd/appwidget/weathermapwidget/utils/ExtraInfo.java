/*
 * Small static helpers: a day/night check on the device clock, the choice of a thermometer
 * drawable from a temperature string and the saved unit, and the country code of the current
 * locale, which InfoService uses to choose tutorial images.
 */
package rd.appwidget.weathermapwidget.utils;

import android.content.Context;

import java.util.Date;

import rd.appwidget.weathermapwidget.R;

public class ExtraInfo {
	
	
	/**
	 * Reads the local hour, 0 to 23. Hours 18 through 23 and 0 through 6 count as night, so 6:59
	 * returns true and 7:00 returns false.
	 */
	public static boolean isNight() {
		long now = System.currentTimeMillis();
		Date d = new Date(now);
	
		int hours = d.getHours();

		if(hours >= 18 || hours <= 6) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * temp must parse as a double, or parseDouble throws NumberFormatException. The Celsius limits
	 * 0 and 15 match the Fahrenheit limits 32 and 59; for example "15" with unit "c" gives low and
	 * "16" gives high. A unit other than "c" or "f" keeps the default low image.
	 */
	public static int getTermometerIdImage(Context context, String temp) {
		int termometerId = R.drawable.termometer_low;
		
		if(PreferencesManager.loadUnitTemp(context).equals("c")) {
			if(Double.parseDouble(temp) <= 0) {
				termometerId = R.drawable.termometer_verylow;
			} 
			else if(Double.parseDouble(temp) > 0 && Double.parseDouble(temp) <= 15) {
				termometerId = R.drawable.termometer_low;
			} 
			else if(Double.parseDouble(temp) > 15) {
				termometerId = R.drawable.termometer_high;
			}  
		} 
		
		if(PreferencesManager.loadUnitTemp(context).equals("f")) {
			if(Double.parseDouble(temp) <= 32) {
				termometerId = R.drawable.termometer_verylow;
			} 
			else if(Double.parseDouble(temp) > 32 && Double.parseDouble(temp) <= 59) {
				termometerId = R.drawable.termometer_low;
			}  
			else if(Double.parseDouble(temp) > 59) {
				termometerId = R.drawable.termometer_high;
			} 
		} 
		
		return termometerId;
	}
	
	public static String getCountryCode(Context context) {
		return context.getResources().getConfiguration().locale.getCountry();
	}
	
}
