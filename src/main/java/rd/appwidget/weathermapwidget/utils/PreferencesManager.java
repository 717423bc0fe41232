/*
 * Stores app settings in one private SharedPreferences file: boolean flags, an int code, strings,
 * and one color value per widget id. Each load supplies a fixed default when the key is absent.
 * Each save commits before returning, so a later load in the same process sees the new value.
 * showSettingsView shows the temperature unit as a dialog: it marks the current choice from
 * loadUnitTemp and writes the user's pick back through saveUnitTemp. ExtraInfo and SharingService
 * read the resulting "c" or "f" value.
 */
package rd.appwidget.weathermapwidget.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import rd.appwidget.weathermapwidget.R;
import rd.appwidget.weathermapwidget.adapters.MapMenuListAdapter;
import rd.appwidget.weathermapwidget.map.MapMenuObject;

public class PreferencesManager {

	/**
	 * Every key below lives in this one file. Changing the name would leave values saved earlier
	 * unread.
	 */
	private static String PREFERENCES_NAME = "MeteoMapsPref";
	
	public static boolean loadTutorial(Context context) {
		SharedPreferences preferences = 
	    context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		// Defaults to true, so on a fresh install the tutorial flag reads as set until
		// saveTutorial stores false.
		boolean tutorial = preferences.getBoolean("Tutorial", true);
		
	    return tutorial;
	}
	
	public static void saveTutorial(Context context, boolean tutorial) {
		SharedPreferences.Editor preferences = 
	    context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();	
	    
	    preferences.putBoolean("Tutorial", tutorial);
	    // commit writes synchronously and returns a success boolean that this method does not use.
	    preferences.commit();
	}
	
	public static int loadGeolocationPermission(Context context) {
		SharedPreferences preferences = 
	    context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		// Returns -1 when no code has been saved. This keeps the unsaved state apart from stored
		// codes, as long as no caller saves -1.
		int geoPermission = preferences.getInt("GeoPermission", -1);
		
	    return geoPermission;
	}
	
	public static void saveGeolocationPermission(Context context, int geoPermission) {
		SharedPreferences.Editor preferences = 
	    context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
	    
	    preferences.putInt("GeoPermission", geoPermission);
	    preferences.commit();
	}
	
	public static String loadLastCurrentLocationWoeid(Context context) {
		SharedPreferences preferences = 
	    context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		// Returns an empty string when no woeid has been saved.
		String locWoeid = preferences.getString("LocWoeid", "");
		
	    return locWoeid;
	}
	
	public static void saveLastCurrentLocationWoeid(Context context, String locWoeid) {
		SharedPreferences.Editor preferences = 
	    context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
	    
	    preferences.putString("LocWoeid", locWoeid);
	    preferences.commit();
	}
	
	public static String loadUnitTemp(Context context) {
		SharedPreferences preferences = 
	    context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		// Defaults to "c". showSettingsView writes only "c" or "f", and other code compares
		// against exactly these lowercase strings.
		String unitTemp = preferences.getString("UnitTemp", "c");
		
	    return unitTemp;
	}
	
	public static void saveUnitTemp(Context context, String unitTemp) {
		SharedPreferences.Editor preferences = 
	    context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
	    
	    preferences.putString("UnitTemp", unitTemp);
	    preferences.commit();
	}
	
	public static boolean loadTraffic(Context context) {
		SharedPreferences preferences = 
	    context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		// Traffic and satellite both default to false.
		boolean traffic = preferences.getBoolean("traffic", false);
		
	    return traffic;
	}
	
	public static void saveTraffic(Context context, boolean traffic) {
		SharedPreferences.Editor preferences = 
	    context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
	    
	    preferences.putBoolean("traffic", traffic);
	    preferences.commit();
	}
	
	public static boolean loadSatellite(Context context) {
		SharedPreferences preferences = 
	    context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		boolean satellite = preferences.getBoolean("satellite", false);
		
	    return satellite;
	}
	
	public static void saveSatellite(Context context, boolean satellite) {
		SharedPreferences.Editor preferences = 
	    context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
	    
	    preferences.putBoolean("satellite", satellite);
	    preferences.commit();
	}
	
	public static void saveColor(Context context, int appWidgetId, String color) {
		SharedPreferences.Editor preferences = 
	    context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
	    
	    // The key joins "color" and the widget id; for example, id 17 gives "color17". Each widget
	    // instance therefore keeps its own value.
	    preferences.putString("color" + appWidgetId, color);
	    preferences.commit();
	}
	
	public static String loadColor(Context context, int appWidgetId) {
		SharedPreferences preferences = 
	    context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		// A widget with no saved color gets the string "2".
		String colorIndex = preferences.getString("color" + appWidgetId, "2");
		
	    return colorIndex;
	}
	
	/**
	 * Builds a two-row list titled Celsius and Fahrenheit. The saved unit decides which row gets
	 * the selected icon; any unit other than "c" marks Fahrenheit.
	 */
	public static void showSettingsView(final Activity activity) {
	       CharSequence[] options = new String[] {"Celsius", "Fahrenheit"};
		   
	        // Creating and Building the Dialog 
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        
	        ArrayList<MapMenuObject> optionsArray = new ArrayList<MapMenuObject>();
			
	        MapMenuObject option1 = new MapMenuObject();
	        MapMenuObject option2 = new MapMenuObject();
	        
	        option1.setTitle("" + options[0]);
	        option2.setTitle("" + options[1]);
	        
	        if(PreferencesManager.loadUnitTemp(activity).equals("c")) {
	        	option1.setIcon(R.drawable.ic_settings_selected);
	        	option2.setIcon(R.drawable.ic_settings_unselected);
	        } else {
	        	option1.setIcon(R.drawable.ic_settings_unselected);
	        	option2.setIcon(R.drawable.ic_settings_selected);
	        }
	        	
			optionsArray.add(option1);
			optionsArray.add(option2);
			
	        View customTitleView = activity.getLayoutInflater().inflate(R.layout.map_menu_header, null);
			TextView title = (TextView) customTitleView.findViewById(R.id.title);
			title.setText(activity.getResources().getString(R.string.mapMenuTitle));
			builder.setCustomTitle(customTitleView);

	        // The clicked position picks the unit: 0 saves "c" and 1 saves "f". Picking a row
	        // dismisses the dialog, and the icons are recomputed only the next time this method
	        // runs.
	        builder.setAdapter(new MapMenuListAdapter(activity, optionsArray), new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface arg0, int arg1) {
	            	if(arg1 == 0) {
	                  	 PreferencesManager.saveUnitTemp(activity, "c");
	            	} 
	            	
	            	if(arg1 == 1) {
	                  	 PreferencesManager.saveUnitTemp(activity, "f");
	            	} 
	            }
	        });
	        
	        // Showing Alert Message
	        AlertDialog alert = builder.create();
	        alert.show();
	}
	
}
