package rd.appwidget.weathermapwidget.adapters;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rd.appwidget.weathermapwidget.R;
import rd.appwidget.weathermapwidget.activity.DetailActivity;
import rd.appwidget.weathermapwidget.customviews.CustomGallery;
import rd.appwidget.weathermapwidget.customviews.ForecastDetailObject;
import rd.appwidget.weathermapwidget.meteo.MeteoObject;
import rd.appwidget.weathermapwidget.meteo.MeteoParser;
import rd.appwidget.weathermapwidget.meteo.MeteoParserFactory;
import rd.appwidget.weathermapwidget.net.AsyncImageLoader;
import rd.appwidget.weathermapwidget.net.AsyncImageService;
import rd.appwidget.weathermapwidget.net.SyncImageLoader;
import rd.appwidget.weathermapwidget.utils.ExtraInfo;
import rd.appwidget.weathermapwidget.utils.MyProgressDialog;
import rd.appwidget.weathermapwidget.utils.SharingService;

/**
 * Builds the forecast day cards: text, an async-loaded weather icon, a thermometer, and detail and
 * share buttons.
 */
public class CustomGalleryAdapter extends ArrayAdapter<MeteoObject>
{		
	//weather object
	private MeteoObject meteoObject;
    private double scale;
	
    //async image loader instance
	public AsyncImageLoader asyncImageLoader;
	
	//sync image loader instance
	public SyncImageLoader syncImageLoader;
	
	//progress dialog instance
	public MyProgressDialog pd;
	
	//activity instance
	private DetailActivity activity;
	
	//gallery of the day cards
	private CustomGallery gallery;
	
	//constructor
	public CustomGalleryAdapter(DetailActivity context, List<MeteoObject> feeds, CustomGallery gallery) 
	{
		super(context, 0, feeds);
		
		//set main activity ref
		activity = context; 
		
		//set gallery ref
		this.gallery = gallery;
		
		//get async image loader
		asyncImageLoader = AsyncImageService.getInstance().getLoader();
		
		//get sync image loader
		syncImageLoader = SyncImageLoader.getInstance();
		
		//scale factor for image set in gallery
		scale = Double.parseDouble("1")/Double.parseDouble(""+getContext().getResources().getInteger(R.integer.meteoPlaceholderScaleFactor));
		
        //set progress dialog
		pd = new MyProgressDialog(context);
    	pd.setIndeterminate(true);
        pd.setCancelable(false);
	}
	
	//get single view from adapter
	@Override
	public View getView(final int position, View cell, ViewGroup parent) 
	{
		//View reference
		View rowView = cell;
		
		//meteo object at position
		final MeteoObject object = getItem(position);
		
		//full view cache class reference
		final CustomGalleryViewCache views;
		
		// Reuse an old view if we can, otherwise create a new one.
		if (rowView == null) 
		{
			LayoutInflater li = activity.getLayoutInflater();
			rowView = li.inflate(R.layout.meteo_nextdays_layout, null);
			views = new CustomGalleryViewCache(rowView);
			rowView.setTag(views);
		}
		else if (rowView.getTag() instanceof CustomGalleryViewCache)
		{
			views = (CustomGalleryViewCache) rowView.getTag();
		}
		else
		{
			// The tag of a reused card holds its position, not the cache
			views = new CustomGalleryViewCache(rowView);
		}
		
		//create text views for date text
		TextView date = views.getDate();
		date.setText(object.getDate());
				
		//create text views for desc text
		TextView desc = views.getDescription();
		desc.setText(object.getDescription());
		
		//get text views for max/min temp
		TextView minMax = views.getMinMax();
		//set temperatures text
		String tmpMin = object.getTempMin(activity);
		String tmpMax = object.getTempMax(activity);
		minMax.setText(tmpMin+"\u00b0 | "+tmpMax+"\u00b0");
		
		//get image view
		ImageView image = views.getImage();
		// The icon is hidden and the spinner shown first so a recycled card never shows the
		// previous day's icon while loading.
		image.setVisibility(View.INVISIBLE);
		
		//view tag
		image.setTag("customGallery"+position);
		
		//get progress bar
		ProgressBar bar = views.getProgressBar();
		bar.setVisibility(View.VISIBLE);
		
		//progress tag
		bar.setTag("progressBar"+position);
		
		//create meteo parser object
		final MeteoParser meteoParser = MeteoParserFactory.createMeteoParser();
		
		//create url for meteo image gallery
		String imageCode = object.getImageCode();
		String imageUrl = meteoParser.createUrlFromImageCodeForDay(imageCode);

		//get meteo image for gallery
		Bitmap bmp = asyncImageLoader.loadBitmap(imageUrl, new AsyncImageLoader.ImageCallback() 
		{
			@Override
			public void imageLoaded(Bitmap imageBitmap, String imageUrl, int position) 
			{
				ImageView imageView = (ImageView) gallery.findViewWithTag("customGallery"+position);
				ProgressBar bar = (ProgressBar) gallery.findViewWithTag("progressBar"+position);
				if (imageView != null && imageBitmap!=null) 
				{
					Bitmap scaledBitmap = Bitmap.createScaledBitmap(imageBitmap, (int)(imageBitmap.getWidth()*scale), (int)(imageBitmap.getHeight()*scale), false);
					imageView.setImageBitmap(scaledBitmap);
					bar.setVisibility(View.INVISIBLE);
					imageView.setVisibility(View.VISIBLE);
				}
			}
		}, position);

		// A bitmap returned right away is shown at once; otherwise the callback above shows it
		// when loading ends.
		if (bmp!=null) 
		{
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth()*scale), (int)(bmp.getHeight()*scale), false);
			image.setImageBitmap(scaledBitmap);
			bar.setVisibility(View.INVISIBLE);
			image.setVisibility(View.VISIBLE);
		}
		
		//get image view for detail button
		ImageView detailImage = views.getDetailImage();
		detailImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//run on ui thread
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run(){
						pd.show(); //show dialog
					}
				});
				
				//meteo detail thread
				new Thread(new Runnable()
				{
					@Override
					public void run(){
						//array of forecast object info
						ArrayList<ForecastDetailObject> array = new ArrayList<ForecastDetailObject>();
						
						//create meteo url for day icon
						String imageUrl1 = meteoParser.createUrlFromImageCodeForDay(object.getForecastIconDay());
						//create object1
						ForecastDetailObject object1 = new ForecastDetailObject();
						object1.setTitle(activity.getResources().getString(R.string.forecastDetailTitle1));
						object1.setDescription(""+object.getForecastDescriptionDay(activity));
						
						//get icon
						Bitmap image1 = syncImageLoader.loadImageFromUrl(imageUrl1);
						object1.setIcon(image1);
						//add object
						array.add(object1);
						
						//create meteo url for night icon
						String imageUrl2 = meteoParser.createUrlFromImageCodeForNight(object.getForecastIconNight());
						//create object2
						ForecastDetailObject object2 = new ForecastDetailObject();
						object2.setTitle(activity.getResources().getString(R.string.forecastDetailTitle2));
						object2.setDescription(""+object.getForecastDescriptionNight(activity));
						
						//get icon
						Bitmap image2 = syncImageLoader.loadImageFromUrl(imageUrl2);
						object2.setIcon(image2);
						//add object
						array.add(object2);
						
						//custom header on dialog
						View customTitleView = null;
						
						//inflate current day layout
						LayoutInflater li = activity.getLayoutInflater();
						// Only the first card, today, gets the header with wind and humidity;
						// other days get a plain header with the day name.
						if(position == 0)
						{
							customTitleView = li.inflate(R.layout.forecast_detail_customheader, null);
							
							//get wind text view
							TextView wind = (TextView) customTitleView.findViewById(R.id.textView3);
							//set wind text
							wind.setText(object.getWind(activity)+" "+activity.getResources().getString(R.string.windDirectionLabel)+" "+object.getWindDir());
							
							//set humidity
							TextView hum = (TextView) customTitleView.findViewById(R.id.textView4);
							hum.setText(object.getHumidity());
							
							//get title
							TextView title = (TextView) customTitleView.findViewById(R.id.title);
							//set title text
							title.setText(meteoObject.getCity()+"\n("+activity.getResources().getString(R.string.today)+")");
						}
						else
						{
							//inflate object layout
							customTitleView = li.inflate(R.layout.forecast_detail_header, null);
							
							//get title
							TextView title = (TextView) customTitleView.findViewById(R.id.title);
							//set title text
							title.setText(meteoObject.getCity()+"\n("+object.getDay()+")");
						}
						
						//create dialog for details
						final AlertDialog.Builder b = new AlertDialog.Builder(activity);
						//set custom title
						b.setCustomTitle(customTitleView);
						
						//set custom adapter
						b.setAdapter(new ForecastDetailAdapter(activity, array), null);

						//run on ui thread to terminate progress dialog and
						//show detail dialog alert
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run(){
								pd.dismiss(); //dismiss progress dialog
								b.show(); //show dialog alert with details
							}
						});	
					}
				}).start();
			}
		});
		
		//get image view for share button
		ImageView shareImage = views.getShareImage();
		shareImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SharingService.shareMeteoInfo(activity, object, false, activity.getShareDialog());
			}
		});
		
		//get average temperature
		int tempValue = (Integer.parseInt(object.getTempMin(activity))+Integer.parseInt(object.getTempMax(activity)))/2;
		String avgTerm = ""+tempValue;
		
		//get termometer image
		ImageView termometer = views.getTermometerImage();
		//get image id based on avg temperature valuer
		int imageid = ExtraInfo.getTermometerIdImage(activity, avgTerm);
		//set termometer image
		termometer.setImageResource(imageid);
		
		rowView.setTag(position);
		return rowView;
	}
	
	//set meteo object
	public void setMeteoObject(MeteoObject o)
	{
		this.meteoObject = o;
	}
}
