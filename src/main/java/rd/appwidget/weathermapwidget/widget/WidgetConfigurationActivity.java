/*
 * Lets the user pick a background color for one home-screen widget instance. onCreate reads the
 * widget id from the launching intent and shows a gallery of color names over the current
 * wallpaper. createWidgetConfigView preselects the saved color. A tap on a color saves its
 * position through PreferencesManager, applies it through WidgetConfigurationController, returns
 * RESULT_OK with the id and closes the screen. Changing the selection toggles the two arrows at
 * the ends of the list, and any rating change opens the market URL.
 */
package rd.appwidget.weathermapwidget.widget;

import android.app.Activity;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;

import java.util.ArrayList;

import rd.appwidget.weathermapwidget.R;
import rd.appwidget.weathermapwidget.adapters.WidgetCustomGalleryAdapter;
import rd.appwidget.weathermapwidget.customviews.CustomGallery;
import rd.appwidget.weathermapwidget.utils.PreferencesManager;

/**
 *	Widget configuration activity
 */
public class WidgetConfigurationActivity extends Activity {

	/**
	 * Stays INVALID_APPWIDGET_ID when the intent has no extras or no widget id extra, which leads
	 * to the finish() call below.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	/**
	 *	Override onCreate sets initialising actions
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}

		// The wallpaper drawable becomes the background of the config view, so the gallery appears
		// over the user's own home-screen wallpaper.
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
		Drawable wallpaperDrawable = wallpaperManager.getDrawable();

		View configView = createWidgetConfigView(this, mAppWidgetId);
		configView.setBackgroundDrawable(wallpaperDrawable);
		setContentView(configView);
	}

	/**
	 *	Create the view with the color options on the widget
	 *	@param context activity
	 *	@param appWidgetId appWidget identifier
	 *	@return View
	 */
	public View createWidgetConfigView(final Activity context, final int appWidgetId) {
		View view = context.getLayoutInflater().inflate(R.layout.widget_configuration_layout,
				null);

		// The saved color is a gallery position stored as a string, which is parsed to an int
		// before the gallery is moved to it.
		final String selectedColor = PreferencesManager.loadColor(context, appWidgetId);

		// The number and order of gallery items come from R.array.color_name. A tapped position
		// indexes WidgetProvider.colors, so the two lists must stay in the same order.
		String[] colorNames = context.getResources().getStringArray(R.array.color_name);
		ArrayList<String> colorNamesArray = new ArrayList<String>();
		for (int i = 0; i < colorNames.length; i++){
			colorNamesArray.add(colorNames[i]);
		}

		final ImageView rightArrow = (ImageView)view.findViewById(R.id.imageView1);
		final ImageView leftArrow = (ImageView)view.findViewById(R.id.imageView2);
		final CustomGallery customGallery = (CustomGallery)view.findViewById(R.id.customGallery1);

		WidgetCustomGalleryAdapter adapter = new WidgetCustomGalleryAdapter(context,
				colorNamesArray, customGallery);
		customGallery.setAdapter(adapter);
		// Unselected items are drawn at 20% opacity so the centered color stands out.
		customGallery.setUnselectedAlpha(0.2f);
		customGallery.setDrawingCacheEnabled(true);
		customGallery.setDrawingCacheQuality(CustomGallery.DRAWING_CACHE_QUALITY_HIGH);

		customGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				WidgetConfigurationController widgetViewController =
						WidgetConfigurationController.getInstance();

				// The position is stored as a decimal string, so position 3 becomes "3";
				// WidgetService reads it back and parses it with Integer.parseInt.
				PreferencesManager.saveColor(context, appWidgetId, ""+position);
				// The color is pushed to the widget at once, so the home screen already shows it
				// when this screen closes.
				widgetViewController.applyRemoteView(context, appWidgetId, position);

				// Closes the configuration screen once the color is saved and applied, telling a
				// host that is adding the widget that it is configured.
				context.setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
				context.onBackPressed();
			}
		});

		customGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> adapterView, View view, int position,
					long id) {
				// With 5 items, position 4 shows only the left arrow, 0 shows only the right arrow
				// and 2 shows both. With a single item, position 0 also equals count - 1, so the
				// first branch wins and only the left arrow shows.
				if (position == customGallery.getAdapter().getCount() - 1){
					leftArrow.setVisibility(View.VISIBLE);
					rightArrow.setVisibility(View.INVISIBLE);
				}else if (position == 0){
					leftArrow.setVisibility(View.INVISIBLE);
					rightArrow.setVisibility(View.VISIBLE);
				}else
				{
					leftArrow.setVisibility(View.VISIBLE);
					rightArrow.setVisibility(View.VISIBLE);
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		// Moves the gallery to the saved color, so the screen opens on the widget's current
		// choice.
		customGallery.setSelection(Integer.parseInt(selectedColor));

        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar1);
        // fromUser is not checked, so any rating change opens the market URL in a viewing
        // activity; the rating value itself is not kept.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(WidgetConfigurationActivity.this.getResources().getString(R.string.appMarketUrl)));
				context.startActivity(browserIntent);
				
			}
		});
		return view;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the menu inflated from R.menu.menu visible.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

}
