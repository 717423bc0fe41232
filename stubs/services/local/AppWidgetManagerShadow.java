// Stand-in for the home screen's side of AppWidgetManager.partiallyUpdateAppWidget, which
// Robolectric's AppWidgetManager shadow lacks. Registered in src/test/resources/robolectric.properties:
// as the device does, the partial views are merged into the widget's last views, which are then
// applied again and kept for the next time the home screen builds the widget.
package local;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@Implements(AppWidgetManager.class)
public class AppWidgetManagerShadow extends ShadowAppWidgetManager {

    @Implementation
    protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
        Map<Integer, Object> widgets = ReflectionHelpers.getField(this, "widgetInfos");
        RemoteViews last = ReflectionHelpers.getField(widgets.get(appWidgetId), "lastRemoteViews");
        if (last != null) last.mergeRemoteViews(views);
        updateAppWidget(appWidgetId, last != null ? last : views);
    }
}
