package rd.appwidget.weathermapwidget.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import rd.appwidget.weathermapwidget.R;

/**
 *	Widget configuration controller
 */
public class WidgetConfigurationController {
	private static WidgetConfigurationController instance = null;
	private AppWidgetManager appWidgetManager;
	private RemoteViews widgetView, rv;
	/**
	 *	Static method to return the controller
	 *	@return WidgetConfigurationController instance
	 */
	public static WidgetConfigurationController getInstance(){
		// Created on first use; every caller shares this one instance.
		if (instance == null)
			instance=new WidgetConfigurationController();
		return instance;
	}

	/**
	 *	Private constructor
	 */
	private WidgetConfigurationController(){}

	/**
	 *	Apply changes after the configuration
	 *	@param context activity
	 *	@param appWidgetId appWidget identifier
	 *	@param selectedColor index of the selected color
	 */
	public void applyRemoteView(Context context, int appWidgetId, int selectedColor){
		appWidgetManager = AppWidgetManager.getInstance(context);
		widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		rv = new RemoteViews(context.getPackageName(), R.layout.widget_background_layout);
		// selectedColor must be in 0..colors.length - 1, which is 0..13; any other value throws
		// ArrayIndexOutOfBoundsException.
		rv.setImageViewResource(R.id.widgetBackground, WidgetProvider.colors[selectedColor]);
		// The container is emptied and pushed first, then pushed again holding only the new
		// background, so backgrounds never stack. Both are partial updates, merged into the
		// widget's last views, so the page shown stays in them.
		widgetView.removeAllViews(R.id.backgroundContainer);
		appWidgetManager.partiallyUpdateAppWidget(appWidgetId, widgetView);
		widgetView.addView(R.id.backgroundContainer, rv);
		appWidgetManager.partiallyUpdateAppWidget(appWidgetId, widgetView);
	}
}
