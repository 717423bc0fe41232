/*
 * Rebuilds every instance of WidgetProvider whenever the service is started or the device
 * configuration changes. For each widget id it wires the refresh, header and change-color buttons
 * to broadcasts back to WidgetProvider. It then reapplies the saved background color through
 * WidgetConfigurationController and runs WidgetMeteoController for that id. Each instance is
 * handled in turn inside one loop on the calling thread.
 */
package rd.appwidget.weathermapwidget.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import rd.appwidget.weathermapwidget.R;
import rd.appwidget.weathermapwidget.utils.PreferencesManager;

/**
 * Widget Service
 */

public class WidgetService extends Service {

	/**
	 *	Called when the service is created
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		pushUpdate(getApplicationContext());
	}

	/**
	 *	Override onBind
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding; the service is used only through startService.
		return null;
	}

	/**
	 *	Override onConfigurationChanged calls the pushUpdate method
	 *	@param newConfig config information
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Configuration changes such as rotation or a locale switch rebuild the widget views with
		// their click handlers and color.
		pushUpdate(getApplicationContext());
	}

	/**
	 *	Called when the widget has just instantiated
	 *	Set the intents and push the updates
	 *	@param context activity
	 */
	private void pushUpdate(Context context) {
		
		ComponentName myWidget = new ComponentName(context, WidgetProvider.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// N is zero when no instance of the widget exists, and then the loop does nothing.
		int N = appWidgetManager.getAppWidgetIds(myWidget).length;
		for (int i = 0; i < N; i++)
		{
			int appWidgetId = appWidgetManager.getAppWidgetIds(myWidget)[i];
			RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

			// Refresh button functionality set view
			Intent refreshIntent = new Intent(context, WidgetProvider.class);
			refreshIntent.setAction("refresh_action");
			refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Putting the intent's own URI into its data makes each intent differ by widget id.
			// PendingIntent matching ignores extras, so without this, widgets would share one
			// PendingIntent and FLAG_UPDATE_CURRENT would overwrite its id with the last widget's.
			refreshIntent.setData(Uri.parse(refreshIntent.toUri(Intent.URI_INTENT_SCHEME)));
			PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0,
					refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			widgetView.setOnClickPendingIntent(R.id.refreshIcon, refreshPendingIntent);
			// Each updateAppWidget call sends the same widgetView as a full update, so the last
			// call, after the change-color handler, carries all three click handlers.
			appWidgetManager.updateAppWidget(appWidgetId, widgetView);

			// Config button functionality set view
			Intent configIntent = new Intent(context, WidgetProvider.class);
			configIntent.setAction("app_action");
			configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			configIntent.setData(Uri.parse(configIntent.toUri(Intent.URI_INTENT_SCHEME)));
			PendingIntent configPendingIntent = PendingIntent.getBroadcast(context, 1, configIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			widgetView.setOnClickPendingIntent(R.id.headerIcon, configPendingIntent);
			appWidgetManager.updateAppWidget(appWidgetId, widgetView);
			
			Intent initialConfigIntent = new Intent(context, WidgetProvider.class);
			initialConfigIntent.setAction("widget_config");
			initialConfigIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			initialConfigIntent.setData(Uri.parse(initialConfigIntent.toUri(Intent.URI_INTENT_SCHEME)));
			PendingIntent initialConfigPendingIntent = PendingIntent.getBroadcast(context, 2, 
					initialConfigIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			widgetView.setOnClickPendingIntent(R.id.changeColor, initialConfigPendingIntent);
			appWidgetManager.updateAppWidget(appWidgetId, widgetView);

			// Initialize background based on last selection
			String selectedColor = PreferencesManager.loadColor(context, appWidgetId);
			// When no color has been saved this step is skipped, and the layout's default
			// background stays.
			if (!selectedColor.equals("")){
				WidgetConfigurationController widgetViewController =
						WidgetConfigurationController.getInstance();
				// The controller applies the color through partial updates, so the click handlers
				// set above are kept.
				widgetViewController.applyRemoteView(context, appWidgetId, Integer.parseInt(selectedColor));
			}

			// Update weather information
			WidgetMeteoController widgetMeteoController = WidgetMeteoController.getInstance();
			// The controller is one shared instance. Context and widget id must be set before
			// run(), and each loop pass overwrites them.
			widgetMeteoController.setContext(context);
			widgetMeteoController.setAppWidgetId(appWidgetId);
			// run() is called directly rather than through a Thread, so it starts on this thread
			// before the next widget id is handled.
			widgetMeteoController.run();
		}
	}
}
