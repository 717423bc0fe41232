/*
 * Receives the widget's broadcasts and routes them by action string, each for the widget id
 * carried in the intent. The actions open the main screen, refresh the weather on a background
 * thread, page the weather info, open a city's detail screen or open the color picker. Routine
 * widget updates start WidgetService, which rebuilds every instance. colors maps a saved color
 * position to its background drawable.
 */
package rd.appwidget.weathermapwidget.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import rd.appwidget.weathermapwidget.R;
import rd.appwidget.weathermapwidget.activity.DetailActivity;
import rd.appwidget.weathermapwidget.activity.InterstitialActivity;
import rd.appwidget.weathermapwidget.activity.MainActivity;

/**
 *	WidgetProvider class manages the widget objects
 */
public class WidgetProvider extends AppWidgetProvider{
	/**
	 * The index is the gallery position saved by the configuration screen, so 0 gives widget_black
	 * and 3 gives widget_blue. The order must match R.array.color_name.
	 */
	public static final int[] colors = new int[]{R.drawable.widget_black, R.drawable.widget_gray,
			R.drawable.widget_cyan, R.drawable.widget_blue, R.drawable.widget_green, 
			R.drawable.widget_dark_green, R.drawable.widget_brown, R.drawable.widget_orange, 
			R.drawable.widget_fuxia, R.drawable.widget_pink, R.drawable.widget_red, 
			R.drawable.widget_violet, R.drawable.widget_light_violet, R.drawable.widget_yellow};

	/**
	 *	Called when the received widget is deleted, kill the process
	 *	@param context activity
	 *	@param appWidgetIds array with appWidget identifiers
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		System.exit(0);
		super.onDeleted(context, appWidgetIds);
	}

	/**
	 *	Override onReceive finds the type of the received intent
	 *	@param context activity
	 *	@param intent 
	 */
	@Override
	public void onReceive(final Context context, Intent intent) {
		// Falls back to INVALID_APPWIDGET_ID when the broadcast has no widget id.
		final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		// "app_action", "refresh_action" and "widget_config" are the actions WidgetService puts on
		// the header, refresh and change-color buttons.
		if(intent.getAction().equals("app_action"))	{

			Intent configIintent = new Intent(context, MainActivity.class);
			Bundle extras = new Bundle();
			extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			configIintent.putExtras(extras);
			// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's context,
			// which is not an activity.
			configIintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(configIintent);
		}
		else if (intent.getAction().equals("refresh_action")){
			// onReceive runs on the main thread, so the refresh and the interstitial launch run on
			// a separate thread. Any exception there is only printed.
			Thread widgetThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						WidgetMeteoController widgetMeteoController = 
								WidgetMeteoController.getInstance();
						widgetMeteoController.refreshInfo(context, appWidgetId, false);
						
						// The interstitial screen is started only after refreshInfo returns
						// without throwing.
						Intent interstitialIntent =  new Intent(context, InterstitialActivity.class);
						interstitialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(interstitialIntent);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			widgetThread.start();
		}
		else if (intent.getAction().equals("next_info")){
			// -1 stands for a missing "direction" extra, and in that case nothing is paged.
			int direction = intent.getIntExtra("direction", -1);
			if (direction != -1){
				WidgetMeteoController widgetMeteoController = 
						WidgetMeteoController.getInstance();
				widgetMeteoController.loadNextInfoView(context, appWidgetId, direction);
			}
		}
		else if (intent.getAction().equals("full_meteo")){
			// "extraItem" carries the city's woeid, which is passed to DetailActivity as "woeid".
			// An empty value opens nothing.
			String selectedCity = intent.getStringExtra("extraItem");
			if(!selectedCity.equals("")){
				Intent i = new Intent(context,DetailActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("woeid", selectedCity);
				context.startActivity(i);
			}

		}
		else if (intent.getAction().equals("widget_config")){
			
			Intent configIintent = new Intent(context, WidgetConfigurationActivity.class);
			Bundle extras = new Bundle();
			extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			configIintent.putExtras(extras);
			configIintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(configIintent);
		}

		// AppWidgetProvider's onReceive dispatches the standard widget broadcasts to onUpdate and
		// onDeleted; the custom actions above have no further effect there.
		super.onReceive(context, intent);
	}

	/**
	 *	Override onUpdate starts the WidgetService to update the widgets
	 *	@param context activity
	 *	@param AppWidgetManager
	 *	@param appWidgetIds array with appWidget identifiers
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// One start covers every instance, because the service looks up all widget ids itself and
		// appWidgetIds is not passed on.
		Intent intent = new Intent(context, WidgetService.class);
		context.startService(intent);
	}
}
