/*
 * Builds Google Maps marker descriptions from weather data and hands them to MainActivity. As an
 * AsyncTask, the background run fetches weather for each WOEID stored in MyDatabase and then for
 * each default city listed in the resources, collecting markers in mapMarkers, and finally posts
 * one message to the activity's handler. The create methods handle single places. They fetch a
 * MeteoObject through the parser and build a LatLng from its coordinates.
 * addMarkerAndSendMsgToActivity then either appends the marker to the batch list (message code -1)
 * or stores it in mapMarker and point and notifies the activity at once, which reads the results
 * back through the getters.
 */
package rd.appwidget.weathermapwidget.map;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Message;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import rd.appwidget.weathermapwidget.R;
import rd.appwidget.weathermapwidget.activity.MainActivity;
import rd.appwidget.weathermapwidget.meteo.MeteoObject;
import rd.appwidget.weathermapwidget.meteo.MeteoParser;
import rd.appwidget.weathermapwidget.meteo.MeteoParserFactory;
import rd.appwidget.weathermapwidget.net.NetworkManager;
import rd.appwidget.weathermapwidget.net.SyncImageLoader;
import rd.appwidget.weathermapwidget.utils.MyDatabase;
import rd.appwidget.weathermapwidget.utils.PreferencesManager;

public class MapMarkerController extends AsyncTask<Void, Void, Void>
{
	private ArrayList<MeteoObject> meteoObjectList;
	private MainActivity activity;
	private String[] default_cities_name;
	private String[] default_cities_woeid;
	/**
	 * True until startExecution has started the task once; it is set false right after execute
	 * returns, before the background work has finished.
	 */
	private boolean firstExecution;
	private String myPositionWoeid;
	/**
	 * Batch results from doInBackground; filled only by calls made with message code -1.
	 */
	private ArrayList<MyMarker> mapMarkers;
	/**
	 * Holds only the latest single marker built with a message code other than -1; each such call
	 * overwrites it, together with point.
	 */
	private MyMarker mapMarker;
	private MyDatabase woeidDatabase;
	private int messageCodeForActivity;
	private LatLng point;
	/**
	 * Replaced by a new list at the start of each background run, so it is null until the task has
	 * run.
	 */
	private ArrayList<String> defaultCitiesAddedOnMap;
	
	
	public MapMarkerController(MainActivity activity)
	{
		this.activity = activity;
		this.firstExecution = true;
		this.myPositionWoeid = "";
		this.mapMarkers = new ArrayList<MyMarker>();
		this.meteoObjectList = new ArrayList<MeteoObject>();
		this.woeidDatabase = MyDatabase.getInstance();
		// The database is initialised here, before doInBackground queries it for stored and
		// removed WOEIDs.
		this.woeidDatabase.init(activity);
	}
	
	public void startExecution(int msgCode)
	{
		messageCodeForActivity = msgCode;
		// An AsyncTask instance can be executed only once, so a second startExecution on the same
		// controller throws IllegalStateException; each run needs a new controller.
		this.execute();
		firstExecution = false;
	}
	
	/**
	 * Looks up weather for a map point. When the lookup returns null and
	 * getLastCurrentLocationWoeidWhenError is true, it retries with the WOEID saved from the last
	 * successful current-location lookup. In every other failure case it throws a plain Exception,
	 * so the caller must catch it.
	 */
	public void createMeteoMarkerFromLocation(LatLng point, String city, int msgCode, boolean getLastCurrentLocationWoeidWhenError, 
			boolean saveWoeidOnDb, boolean useCache) throws Exception
	{
		MeteoParser meteoParser = MeteoParserFactory.createMeteoParser();
		MeteoObject currentMeteoObject = 
				meteoParser.getMeteoObjectFromLocation(activity, "" + point.latitude, "" + point.longitude, city,
				PreferencesManager.loadUnitTemp(activity), saveWoeidOnDb, useCache);
		if (currentMeteoObject != null)
		{
			// The marker goes at the coordinates the service returned, not at the point passed in;
			// parseDouble throws NumberFormatException if those strings are not numeric.
			LatLng adjustedPoint = new LatLng(Double.parseDouble(currentMeteoObject.getLatiutude()),
					Double.parseDouble(currentMeteoObject.getLongitude()));
			addMarkerAndSendMsgToActivity(currentMeteoObject, adjustedPoint, msgCode);
			if (getLastCurrentLocationWoeidWhenError)
			{
				myPositionWoeid = currentMeteoObject.getWoeid();
				// Remembering this WOEID is what lets a later failed lookup fall back to it.
				PreferencesManager.saveLastCurrentLocationWoeid(activity, myPositionWoeid);
			}
		}
		else
			if (getLastCurrentLocationWoeidWhenError)
			{
				String locWoeid = PreferencesManager.loadLastCurrentLocationWoeid(activity);
				currentMeteoObject = 
						meteoParser.getMeteoObjectFromWOEID(activity, locWoeid, PreferencesManager.loadUnitTemp(activity),
						useCache);
				if (currentMeteoObject != null)
				{
					LatLng adjustedPoint = new LatLng(Double.parseDouble(currentMeteoObject.getLatiutude()),
							Double.parseDouble(currentMeteoObject.getLongitude()));
					addMarkerAndSendMsgToActivity(currentMeteoObject, adjustedPoint, msgCode);
					if (getLastCurrentLocationWoeidWhenError)
					{
						myPositionWoeid = currentMeteoObject.getWoeid();
						PreferencesManager.saveLastCurrentLocationWoeid(activity, myPositionWoeid);
					}
				}
				else
					throw new Exception();
			}
			else
				throw new Exception();
	}
	
	/**
	 * A null lookup result adds no marker and throws nothing, unlike the location variant; only
	 * parser or parse errors propagate.
	 */
	public void createMeteoMarkerFromWOEID(String woeid, int msgCode, boolean useCache) throws Exception
	{
		MeteoParser meteoParser = MeteoParserFactory.createMeteoParser();
		MeteoObject currentMeteoObject = 
				meteoParser.getMeteoObjectFromWOEID(activity, woeid, PreferencesManager.loadUnitTemp(activity),
				useCache);
		if (currentMeteoObject != null)
		{
			LatLng point = new LatLng(Double.parseDouble(currentMeteoObject.getLatiutude()), 
					Double.parseDouble(currentMeteoObject.getLongitude()));
			addMarkerAndSendMsgToActivity(currentMeteoObject, point, msgCode);
		}
	}
	
	public void addMarkerAndSendMsgToActivity(MeteoObject currentMeteoObject, LatLng point, int msgCode)
	{
		// An object with an empty WOEID is dropped entirely: it is not added to meteoObjectList,
		// no image is loaded, and no marker or message is produced.
		if (!currentMeteoObject.getWoeid().equals(""))
		{
			meteoObjectList.add(currentMeteoObject);
			String imageUrl = currentMeteoObject.getImageUrl();
			SyncImageLoader imageLoader = SyncImageLoader.getInstance();

			// The icon is downloaded on the calling thread; inside doInBackground that keeps it
			// off the main thread.
			Bitmap imageBitmap = imageLoader.loadImageFromUrl(imageUrl);
			// -1 marks batch mode: the marker is queued in mapMarkers and the activity is told
			// only once, at the end of doInBackground.
			if (msgCode != -1)
			{
				this.point = point;
				this.mapMarker = createMarker(currentMeteoObject, point, imageBitmap);
				sendMessageToActivity(msgCode); 
			}
			else
				mapMarkers.add(createMarker(currentMeteoObject, point, imageBitmap));
		}
	}
	
	public void sendMessageToActivity(int msgCode)
	{
		Message msg = new Message();
		msg.what = msgCode;
		activity.getHandler().sendMessage(msg);		
	}
	
	public MyMarker createMarker(MeteoObject currentMeteoObject, LatLng point, Bitmap imageBitmap)
	{
		// k is the reciprocal of the resource scale factor; with factor 2, a 52x52 icon becomes
		// 26x26, and a 25-pixel side truncates to 12 through the int cast.
		double k = Double.parseDouble("1") / 
				Double.parseDouble("" + activity.getResources().getInteger(R.integer.meteoPlaceholderScaleFactor));
		Bitmap imageScaled = Bitmap.createScaledBitmap(imageBitmap, (int)(imageBitmap.getWidth() * k), 
				(int)(imageBitmap.getHeight() * k), false);
		MarkerOptions markerOption = new MarkerOptions().position(point).title(currentMeteoObject.getCity())
				.snippet(currentMeteoObject.getDescription())
				.icon(BitmapDescriptorFactory.fromBitmap(imageScaled));
		MyMarker myMarker = new MyMarker();
		myMarker.setMarkerOptions(markerOption);
		myMarker.setWoeid(currentMeteoObject.getWoeid());
		return myMarker;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		// Both arrays are indexed by the same i below, so the WOEID array must be at least as long
		// as the name array.
		default_cities_name = activity.getResources().getStringArray(R.array.default_cities_name);
		default_cities_woeid = activity.getResources().getStringArray(R.array.default_cities_woeid);
		
		defaultCitiesAddedOnMap = new ArrayList<String>();
		
		ArrayList<String> woeidList = woeidDatabase.getAllWoeid();
		// Each stored WOEID is tried on its own; an exception is printed and the loop continues,
		// so one bad city does not stop the rest.
		for (int i = 0; i < woeidList.size(); i++)
		{
			try
			{
				boolean useCache = true;
				// The cache is bypassed only when online and the activity has no widget id.
				if (NetworkManager.isOnline(activity) && activity.getmAppWidgetId() == AppWidgetManager.INVALID_APPWIDGET_ID)
					useCache = false;

				createMeteoMarkerFromWOEID(woeidList.get(i), -1, useCache);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		ArrayList<String> allDefaultWoeidRemoved = woeidDatabase.getAllDefaultWoeidRemoved();
		
		// create markers of default cities
		for (int i = 0; i < default_cities_name.length; i++)
		{
			// skip entries whose woeid equals the name and default cities that were removed
			if (! (default_cities_woeid[i].equals(default_cities_name[i])) && 
					!allDefaultWoeidRemoved.contains(default_cities_woeid[i]))
					try
					{
						boolean useCache = true;
						if (NetworkManager.isOnline(activity) && activity.getmAppWidgetId() == AppWidgetManager.INVALID_APPWIDGET_ID)
							useCache = false;
						
						createMeteoMarkerFromWOEID(default_cities_woeid[i], -1, useCache);
						// Recorded whenever the call returns without throwing, including when the
						// lookup found nothing.
						defaultCitiesAddedOnMap.add(default_cities_woeid[i]);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
		}
		// Sent once after both loops, telling the activity that mapMarkers is ready to read.
		sendMessageToActivity(messageCodeForActivity);
		return null;
	}
	
	public void clearMeteoObjectList()
	{
		// Assigns a new list instead of clearing the old one, so a list obtained earlier from
		// getMeteoObjectList keeps its contents.
		meteoObjectList = new ArrayList<MeteoObject>();
	}

	public ArrayList<MyMarker> getMapMarkers()
	{
		// Returns the live list, so callers see markers added later and can change them.
		return mapMarkers;
	}
	
	public LatLng getPoint()
	{
		return point;
	}
	
	public MyMarker getMapMarker()
	{
		return mapMarker;
	}

	public boolean isFirstExecution()
	{
		return firstExecution;
	}
	
	public ArrayList<MeteoObject> getMeteoObjectList()
	{
		return meteoObjectList;
	}

	public String getMyPositionWoeid()
	{
		return myPositionWoeid;
	}
	
	public ArrayList<String> getDefaultCitiesAddedOnMap()
	{
		return defaultCitiesAddedOnMap;
	}
}
