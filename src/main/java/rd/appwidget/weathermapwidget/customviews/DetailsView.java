/*
 * Builds the detail screen for one MeteoObject from meteo_detail_layout: place names, icon,
 * temperatures, date, last update, description, a thermometer image, a share button, and a
 * CustomGallery over the object's items. Arrows beside the gallery show where more items lie.
 * createView does all the work and returns a new view on each call. The icon is fetched with
 * SyncImageLoader, whose call returns the bitmap directly, so createView waits for it. Before the
 * gallery adapter is built, the object's humidity and wind values are copied onto its first item.
 */
package rd.appwidget.weathermapwidget.customviews;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import rd.appwidget.weathermapwidget.R;
import rd.appwidget.weathermapwidget.activity.DetailActivity;
import rd.appwidget.weathermapwidget.adapters.CustomGalleryAdapter;
import rd.appwidget.weathermapwidget.meteo.MeteoObject;
import rd.appwidget.weathermapwidget.net.SyncImageLoader;
import rd.appwidget.weathermapwidget.utils.DateTransform;
import rd.appwidget.weathermapwidget.utils.ExtraInfo;
import rd.appwidget.weathermapwidget.utils.PreferencesManager;
import rd.appwidget.weathermapwidget.utils.SharingService;

public class DetailsView {
	private DetailActivity activity;
	private MeteoObject object;
	
	
	public DetailsView(DetailActivity activity, MeteoObject object){
		this.activity = activity;
		this.object = object;
	}
	
	public View createView(){
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.meteo_detail_layout, null);
		
		TextView city = (TextView) view.findViewById(R.id.textView4);
		city.setText(object.getCity());
		
		TextView region = (TextView) view.findViewById(R.id.textView1);
		// An empty region hides the view with GONE, so it takes no space in the layout either.
		if(object.getRegion().equals("")){
			region.setVisibility(View.GONE);
		}else{
			region.setText(object.getRegion());
		}
		
		TextView country = (TextView) view.findViewById(R.id.textView2);
		country.setText(object.getCountry());
		
		String imageUrl = object.getImageUrl();
		Bitmap cacheBitmap;
		cacheBitmap = SyncImageLoader.getInstance().loadImageFromUrl(imageUrl);
		// With no bitmap, the image view keeps whatever the layout defines.
		if (cacheBitmap != null) {
			ImageView imageView = (ImageView)view.findViewById(R.id.imageView1);
			imageView.setImageBitmap(cacheBitmap);
		}
		TextView temp = (TextView) view.findViewById(R.id.textView3);
		temp.setText(object.getTemp(activity) + "°"
				+ PreferencesManager.loadUnitTemp(activity));
		
		TextView minMaxTemp = (TextView) view.findViewById(R.id.textView6);
		// This needs at least one entry in getItems(), as do the copies below.
		minMaxTemp.setText(object.getItems().get(0).getTempMin(activity) + "° | "
				+ object.getItems().get(0).getTempMax(activity) + "°");
		
		TextView date = (TextView) view.findViewById(R.id.textView5);
		String dateString = "";
		// Drops the last space-separated token and prefixes each remaining token with a space, so
		// "a b c" becomes " a b". An empty date splits into a single token, so the loop never runs
		// and the text stays empty.
		String[] items = object.getDate().split(" ");
		for(int n=0; n<items.length-1 ;n++){
			dateString += " " + items[n];
		}
		date.setText(dateString);
		
		TextView lastUpdate = (TextView) view.findViewById(R.id.textView7);
		lastUpdate
				.setText(activity.getResources().getString(R.string.last_update)
						+ " "
						+ DateTransform.formatDateTime(object.getLastUpdate()));
		
		TextView description = (TextView) view.findViewById(R.id.textView8);
		description.setText(object.getDescription());
	
		final ImageView leftArrow = (ImageView)view.findViewById(R.id.imageView6);
		final ImageView rightArrow = (ImageView)view.findViewById(R.id.imageView7);
		
		final CustomGallery customGallery = (CustomGallery)view.findViewById(R.id.customGallery1);
		// Copies the current humidity and wind values, in both kph and mph, onto the first item so
		// they travel with the items handed to the gallery adapter. This changes the object's own
		// item in place.
		object.getItems().get(0).setHumidity(object.getHumidity());
		object.getItems().get(0).setWindDir(object.getWindDir());
		object.getItems().get(0).setWindKph(object.getWindKph());
		object.getItems().get(0).setWindMph(object.getWindMph());
		// A subList over the full range gives the adapter a view of the whole item list; the
		// adapter also receives the object itself.
		CustomGalleryAdapter groupAdapter = new CustomGalleryAdapter(activity, object.getItems().subList(0, object.getItems().size()), customGallery);
		groupAdapter.setMeteoObject(object);
		customGallery.setAdapter(groupAdapter);
		// Items other than the selected one are drawn at 20% opacity.
		customGallery.setUnselectedAlpha(0.2f);
		
		customGallery.setDrawingCacheEnabled(true);
		customGallery.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		// Show each arrow only when there are more items in its direction
		customGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The last item shows only the left arrow, the first only the right arrow, and any
				// other item both. With a single item, position 0 is also the last, so only the
				// left arrow appears.
				if(arg2==customGallery.getAdapter().getCount()-1){
					leftArrow.setVisibility(ImageView.VISIBLE);
					rightArrow.setVisibility(ImageView.INVISIBLE);
				}else{
					if(arg2==0){
						leftArrow.setVisibility(ImageView.INVISIBLE);
						rightArrow.setVisibility(ImageView.VISIBLE);
					}else{
						leftArrow.setVisibility(ImageView.VISIBLE);
						rightArrow.setVisibility(ImageView.VISIBLE);
					}
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}});
		
		
		final ImageView share = (ImageView)view.findViewById(R.id.imageView4);
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Shares this object's data through the dialog the activity provides.
				SharingService.shareMeteoInfo(activity, object, true, activity.getShareDialog());
			}
		});
		
		final ImageView termometer = (ImageView)view.findViewById(R.id.imageView3);
		// ExtraInfo picks the thermometer image from the same temperature that the temperature
		// text shows.
		termometer.setImageResource(ExtraInfo.getTermometerIdImage(activity, object.getTemp(activity)));
		
		return view;
	}
}
