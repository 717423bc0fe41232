/*
 * Builds the weather pages of a home-screen widget and lets the user page through them, one page
 * per WOEID, all held by a single shared controller. restoreInfosQueue collects WOEIDs from the
 * saved current location, the database and the default city arrays. It calls addInfoView for each
 * one, which fetches and parses the weather, renders a page into RemoteViews, stores it in
 * meteoObjectQueue with a 1-based position and pushes it to the widget. updateNextInfoView later
 * swaps in the stored page at the next or previous position without fetching again, and
 * refreshInfo rebuilds everything and then steps back to the page that was selected. The selection
 * lives both in the selectedWoeid field and per widget id in shared preferences, while every
 * widget id uses the one queue.
 */
package rd.appwidget.weathermapwidget.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import rd.appwidget.weathermapwidget.R;
import rd.appwidget.weathermapwidget.meteo.MeteoObject;
import rd.appwidget.weathermapwidget.meteo.MeteoParser;
import rd.appwidget.weathermapwidget.meteo.MeteoParserFactory;
import rd.appwidget.weathermapwidget.net.SyncImageLoader;
import rd.appwidget.weathermapwidget.utils.ExtraInfo;
import rd.appwidget.weathermapwidget.utils.MyDatabase;
import rd.appwidget.weathermapwidget.utils.PreferencesManager;

public class WidgetMeteoController implements Runnable{

	/**
	 * Created on the first getInstance call, so the queue and selection below are shared by every
	 * widget id this process serves.
	 */
	private static WidgetMeteoController instance = null;
	/**
	 * Pages keyed by WOEID. It stays null until init runs, and addInfoView treats that null as a
	 * signal to rebuild the whole set. When restoreInfosQueue builds it, positions run from 1 to
	 * size.
	 */
	private HashMap<String, WidgetMeteoObject> meteoObjectQueue;
	/**
	 * WOEID of the page on screen. updateNextInfoView looks up its position as the starting point,
	 * so it must be a key of meteoObjectQueue when paging.
	 */
	private String selectedWoeid;
	/**
	 * Created on the first run call and restarted by each later call.
	 */
	private CountDownTimer cdt;
	private Context context;
	/**
	 * The widget id and context are used only by the delayed refresh in run, so setAppWidgetId and
	 * setContext must be called before run.
	 */
	private int appWidgetId;
	/**
	 * Message code for the handler; onFinish sets it to 1, the only code handleMessage acts on.
	 */
	private int result;
	private Handler handler;
	private MyDatabase db;
	/**
	 * Scratch slot shared by addInfoView, which holds the page being built, and
	 * updateNextInfoView, which holds the page being moved to.
	 */
	private WidgetMeteoObject tmpWidgetMeteoObject;
	
	public static WidgetMeteoController getInstance(){
		if(instance == null){
			instance = new WidgetMeteoController();
		}
		return instance;
	}
	
	private WidgetMeteoController(){
		
	}
	/**
	 * Drops every stored page and the in-memory selection but leaves the saved preference alone.
	 * restoreInfosQueue calls this before adding pages, so each addInfoView call takes its
	 * rendering branch instead of starting another rebuild.
	 */
	public void init(){
		meteoObjectQueue = new HashMap<String, WidgetMeteoObject>();
		selectedWoeid = "";
	}
	
	/**
	 * Builds the meteo view for the given WOEID and shows it in the widget.
	 * 
	 * @return true if can configure widget data
	 * @throws Exception
	 */
	public boolean addInfoView(Context context,
							int appWidgetId,
				    		String woeid,
				    		int position,
				    		boolean useCache) throws Exception{
		
		boolean ris = false;
		// With no queue yet, the whole set is rebuilt instead. In that case woeid and position are
		// ignored, and the method returns true even if some pages fail.
		if(meteoObjectQueue == null){
			restoreInfosQueue(context, appWidgetId, useCache);
			ris = true;
		}else{
			MeteoParser meteoParser = MeteoParserFactory.createMeteoParser();
			
			//Parsing WOEID
			MeteoObject meteoWidgetItem = new MeteoObject();
			try {
				// Any failure from here on lands in the catch and makes the method return false:
				// fetching, parsing, image loading, an empty item list or an unparsable color.
				// restoreInfosQueue then gives this WOEID no position.
				meteoWidgetItem = meteoParser.getMeteoObjectFromWOEID(context, woeid, PreferencesManager.loadUnitTemp(context), useCache);
				// and refresh UI
				RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_meteo_layout);
				// k is the inverse of the integer resource meteoPlaceholderScaleFactor; with a
				// factor of 2, a 52x52 image becomes 26x26. The resource must be non-zero for a
				// usable size.
				double k = (Double.parseDouble("1")) / (Double.parseDouble(""+context.getResources().getInteger(R.integer.meteoPlaceholderScaleFactor)));
				// get image Url 
				String imageUrl = meteoWidgetItem.getImageUrl();
				// scale image + placeholder
				SyncImageLoader imageLoader = SyncImageLoader.getInstance();
				Bitmap imageBitmap = imageLoader.loadImageFromUrl(imageUrl);
				// The last argument false asks createScaledBitmap for no filtering while resizing.
				Bitmap imageScaled = Bitmap.createScaledBitmap(imageBitmap, (int)(imageBitmap.getWidth() * k), (int)(imageBitmap.getHeight() * k), false);
				// set image to widget
				rv.setBitmap(R.id.meteoImage, "setImageBitmap", imageScaled);
				
				// termo icon
				int imgId = ExtraInfo.getTermometerIdImage(context, meteoWidgetItem.getTemp(context));
				// ExtraInfo picks the thermometer icon from the current temperature. The title
				// that follows reads city - region (country code) when the region is non-empty,
				// leaving out the parentheses if the code is empty; otherwise it reads city -
				// country. For example, city A, region B and code C give "A - B (C)".
				rv.setImageViewResource(R.id.imageView1, imgId);
				// Title
				rv.setTextViewText(
						R.id.meteoTitle, 
						meteoWidgetItem.getCity() + " - " + 
								((!meteoWidgetItem.getRegion().equals("")) ? meteoWidgetItem.getRegion()+
																				((meteoWidgetItem.getCountryCode().equals("")) ? "" : " ("+meteoWidgetItem.getCountryCode()+")")
																			: meteoWidgetItem.getCountry()));
				
				// objects value
				rv.setTextViewText(R.id.meteoTemp, meteoWidgetItem.getTemp(context)+"°"+PreferencesManager.loadUnitTemp(context));
				rv.setTextViewText(R.id.meteoDescription, meteoWidgetItem.getDescription());
				
				// The date is split on single spaces and its last token is dropped, and each
				// remaining token gets a leading space. So "a b c" becomes " a b", and a date with
				// no space gives an empty string.
				String[] dateArray = meteoWidgetItem.getDate().split(" ");
				
				String dateString = "";
				for (int i = 0; i < dateArray.length - 1; i++) {
					dateString += " "+dateArray[i];
				}
				rv.setTextViewText(R.id.meteoData, dateString);
				// Min and max come from the first forecast item. An empty list makes get(0) throw,
				// so the page is not added.
				rv.setTextViewText(R.id.meteoMinMax, "Min. "+meteoWidgetItem.getItems().get(0).getTempMin(context)+"° "+
													 "| Max. "+meteoWidgetItem.getItems().get(0).getTempMax(context)+"°");
		
				Intent getMeteoIntentContainer = new Intent(context, WidgetProvider.class);
				getMeteoIntentContainer.setAction("full_meteo");
				getMeteoIntentContainer.putExtra("extraItem", woeid);
				// Putting the intent's own URI into its data makes intents that differ only in
				// extras compare unequal. PendingIntent matching ignores extras, so without this,
				// FLAG_UPDATE_CURRENT would overwrite one page's woeid with another's.
				getMeteoIntentContainer.setData(Uri.parse(getMeteoIntentContainer.toUri(Intent.URI_INTENT_SCHEME)));
				// Request code 0 is also used by the refresh intent below; the distinct data keeps
				// the two PendingIntents apart.
				PendingIntent piContainer = PendingIntent.getBroadcast(context, 0, getMeteoIntentContainer, PendingIntent.FLAG_UPDATE_CURRENT);
			
				
				selectedWoeid = woeid;
				// Any earlier page for this WOEID is replaced, so adding the same WOEID again does
				// not grow the queue.
				this.meteoObjectQueue.remove(selectedWoeid);
				tmpWidgetMeteoObject = new WidgetMeteoObject();
				this.tmpWidgetMeteoObject.setContentView(rv);
				this.tmpWidgetMeteoObject.setClickPI(piContainer);
				this.tmpWidgetMeteoObject.setPosition(position);
				this.tmpWidgetMeteoObject.setWoeid(woeid);
				this.meteoObjectQueue.put(selectedWoeid, tmpWidgetMeteoObject);
				
				
				
				// Size is read after this page is stored. During a rebuild the first page sees 1
				// and hides its arrows; updateNextInfoView sets the arrows again when paging.
				if(this.meteoObjectQueue.size() > 1){
					rv.setInt(R.id.rightDisclosure, "setVisibility", View.VISIBLE);
					rv.setInt(R.id.leftDisclosure, "setVisibility", View.VISIBLE);
				}else{
					rv.setInt(R.id.rightDisclosure, "setVisibility", View.INVISIBLE);
					rv.setInt(R.id.leftDisclosure, "setVisibility", View.INVISIBLE);
				}
				

				// Direction 0 means next and 1 means previous. Request codes 2 and 3 plus the
				// distinct data keep the two arrow intents separate.
				Intent nextRightInfoIntent = new Intent(context, WidgetProvider.class);
				nextRightInfoIntent.setAction("next_info");
				nextRightInfoIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				nextRightInfoIntent.putExtra("direction", 0);
				nextRightInfoIntent.setData(Uri.parse(nextRightInfoIntent.toUri(Intent.URI_INTENT_SCHEME)));
				PendingIntent nextRightInfoPendingIntent = PendingIntent.getBroadcast(context, 2, nextRightInfoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				rv.setOnClickPendingIntent(R.id.rightDisclosure, nextRightInfoPendingIntent);
				
				Intent nextLeftInfoIntent = new Intent(context, WidgetProvider.class);
				nextLeftInfoIntent.setAction("next_info");
				nextLeftInfoIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				nextLeftInfoIntent.putExtra("direction", 1);
				nextLeftInfoIntent.setData(Uri.parse(nextLeftInfoIntent.toUri(Intent.URI_INTENT_SCHEME)));
				PendingIntent nextLeftInfoPendingIntent = PendingIntent.getBroadcast(context, 3, nextLeftInfoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				rv.setOnClickPendingIntent(R.id.leftDisclosure, nextLeftInfoPendingIntent);

				
				// Each added page becomes the saved selection, which is why a rebuild ends on the
				// last page added.
				saveSelectedWoeid(context, appWidgetId, woeid);
				
				// The counter uses the size at this moment, so during a rebuild the third page
				// stores "3/3" even if more pages follow.
				rv.setTextViewText(R.id.numPage, ""+this.meteoObjectQueue.get(selectedWoeid).getPosition()+"/"+this.meteoObjectQueue.size());
				
				// widget layout
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
				// The first update pushes the layout with the container emptied, and the second
				// pushes it with this page added. Each updateAppWidget sends the whole widgetView,
				// including every action set before it.
				widgetView.removeAllViews(R.id.container1);
				appWidgetManager.updateAppWidget(appWidgetId, widgetView);
				widgetView.addView(R.id.container1, rv);
				// A tap anywhere on the page sends full_meteo with this page's woeid.
				widgetView.setOnClickPendingIntent(R.id.widgetSubLayoutTemp02, piContainer);
				appWidgetManager.updateAppWidget(appWidgetId, widgetView);
				
				// The refresh, header and color buttons are wired on the outer layout.
				// updateAppWidget replaces the widget's views, so a handler not set on widgetView
				// would be lost.
				Intent refreshIntent = new Intent(context, WidgetProvider.class);
			    refreshIntent.setAction("refresh_action");
			    refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			    refreshIntent.setData(Uri.parse(refreshIntent.toUri(Intent.URI_INTENT_SCHEME)));
			    PendingIntent piRefresh = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			    widgetView.setOnClickPendingIntent(R.id.refreshIcon, piRefresh);
			    appWidgetManager.updateAppWidget(appWidgetId, widgetView);
			    
			    Intent configIntent = new Intent(context, WidgetProvider.class);
			    configIntent.setAction("app_action");
			    configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			    configIntent.setData(Uri.parse(configIntent.toUri(Intent.URI_INTENT_SCHEME)));
			    PendingIntent piConfig = PendingIntent.getBroadcast(context, 1, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			    widgetView.setOnClickPendingIntent(R.id.headerIcon, piConfig);
			    appWidgetManager.updateAppWidget(appWidgetId, widgetView);
			    
			    Intent initialConfigIntent = new Intent(context, WidgetProvider.class);
			    initialConfigIntent.setAction("widget_config");
			    initialConfigIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			    initialConfigIntent.setData(Uri.parse(initialConfigIntent.toUri(Intent.URI_INTENT_SCHEME)));
			    // Request code 2 matches the right arrow's code, but the action and data differ,
			    // so they remain separate PendingIntents.
			    PendingIntent piInitialConfig = PendingIntent.getBroadcast(context, 2, initialConfigIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			    widgetView.setOnClickPendingIntent(R.id.changeColor, piInitialConfig);
			    appWidgetManager.updateAppWidget(appWidgetId, widgetView);
			    
			    // An empty string means no color was chosen. Otherwise the value must parse as an
			    // int, and WidgetConfigurationController reapplies it to this widget after the
			    // full updates above.
			    String selectedColor = PreferencesManager.loadColor(context, appWidgetId);
			    if(!selectedColor.equals("")){
			    	WidgetConfigurationController wvc = WidgetConfigurationController.getInstance();
			    	wvc.applyRemoteView(context, appWidgetId, Integer.parseInt(selectedColor));
			    }
			    
			    ris = true;
			} catch (Exception e) {
				e.printStackTrace();
				ris = false;
			}
		}
		return ris;
	}
	
	public void refreshInfo(Context context,
							int appWidgetId, boolean useCache) throws Exception{
		// The selection is read before the rebuild, because the rebuild overwrites the saved
		// value.
		String woeid = loadSelectedWoeid(context, appWidgetId);
		// Rebuilding leaves the last added WOEID as the saved selection. The loop then steps
		// forward, once round the pages at most, until the previously selected WOEID is showing
		// again.
		restoreInfosQueue(context, appWidgetId, useCache);
		// If the old WOEID was empty or no longer has a page, the widget stays on the last page
		// added.
		if(!woeid.equals("") && (this.meteoObjectQueue.get(woeid) != null)){
			// At most size steps, so the loop ends even if the target is never reached. With pages
			// 1 to 3 and page 3 built last, getting back to page 2 takes two steps: 3 to 1, then 1
			// to 2.
			for(int i=0; i<this.meteoObjectQueue.size() && !woeid.equals(loadSelectedWoeid(context, appWidgetId)); i++){
				loadNextInfoView(context, appWidgetId, 0);
			}
		}
	}
	
	/**
	 * Wraps updateNextInfoView and only prints any exception, so a failed step leaves the widget
	 * as it was.
	 */
	public void loadNextInfoView(Context context, 
									int appWidgetId, 
									int direction){
		try {
			updateNextInfoView(context, appWidgetId, direction);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void restoreInfosQueue(Context context, 
			int appWidgetId,
			boolean useCache) throws Exception{
		
		// show progressbar
		// layout
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// A fresh layout object that carries only the visibility changes made below.
		RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

		widgetView.setInt(R.id.refreshIcon, "setVisibility", View.INVISIBLE);
		widgetView.setInt(R.id.progressBar1, "setVisibility", View.VISIBLE);
		// The refresh icon and page container are hidden and the progress bar is shown while every
		// page is fetched.
		widgetView.setInt(R.id.container1, "setVisibility", View.INVISIBLE);
		// Partial updates are merged into the widget's last views, so these keep the page.
		appWidgetManager.partiallyUpdateAppWidget(appWidgetId, widgetView);
		
		// The in-memory selection is restored from preferences, but each successful addInfoView
		// call below overwrites it.
		init();
		selectedWoeid = loadSelectedWoeid(context, appWidgetId);
		
		ArrayList<String> woeidList = new ArrayList<String>();
		/* current location */
		String locWoeid = PreferencesManager.loadLastCurrentLocationWoeid(context);
		if(!locWoeid.equals("")){
			woeidList.add(locWoeid);
		}
		/* custom cities */
		db = MyDatabase.getInstance();
		// The database singleton is initialised with this context on every rebuild before it is
		// read.
		db.init(context);
		woeidList.addAll(db.getAllWoeid());
		ArrayList<String> allDefaultWoeidRemoved = db.getAllDefaultWoeidRemoved();
		/* defaults */
		String[] default_cities_name = context.getResources().getStringArray(R.array.default_cities_name);
		String[] default_cities_woeid = context.getResources().getStringArray(R.array.default_cities_woeid);
		// The name and WOEID arrays are read in parallel by index, so the WOEID array must be at
		// least as long as the name array. Entries whose WOEID equals their name are skipped, as
		// are defaults the user removed.
		for(int i=0; i<default_cities_name.length; i++){
			if(default_cities_woeid[i].equals(default_cities_name[i]))
				continue;
			else{
				if(!allDefaultWoeidRemoved.contains(default_cities_woeid[i])){
					woeidList.add(default_cities_woeid[i]);
				}
			}
		}
		
		// Positions start at 1 and advance only on success, so failed WOEIDs leave no gap in the
		// page numbers. A WOEID already listed earlier gets no second page.
		int index = 1;
		// For example, with the list A, B, A and B failing: A gets position 1, B uses no number,
		// and the second A is skipped.
		for(int i=0; i<woeidList.size(); i++){
			String woeid = woeidList.get(i);
			if(woeidList.indexOf(woeid) == i && addInfoView(context, appWidgetId, woeid, index, useCache)){
				index++;
			}
		}
		
		// hide progressbar
		// layout
		widgetView.setInt(R.id.refreshIcon, "setVisibility", View.VISIBLE);
		widgetView.setInt(R.id.progressBar1, "setVisibility", View.INVISIBLE);
		widgetView.setInt(R.id.container1, "setVisibility", View.VISIBLE);
		appWidgetManager.partiallyUpdateAppWidget(appWidgetId, widgetView);
	}
	
	/**
	 * Shows the stored page at the next (direction 0) or previous (direction 1) position without
	 * fetching. Other direction values, or a queue of one page, change nothing.
	 */
	public void updateNextInfoView(Context context, 
			int appWidgetId,
			int direction) throws Exception{
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		
		// When the queue is empty it is rebuilt from cache. That leaves the last page shown and
		// selected, and the step below still moves on from there.
		if(this.meteoObjectQueue == null || this.meteoObjectQueue.isEmpty())
			restoreInfosQueue(context, appWidgetId, true);
		// Pages are collected into an array so they can be scanned by position; the HashMap's
		// order has no link to position.
		Collection<WidgetMeteoObject> collection = this.meteoObjectQueue.values();
		Iterator<WidgetMeteoObject> iterator = collection.iterator();
		WidgetMeteoObject[] widgetMeteoObjectArray = new WidgetMeteoObject[collection.size()];
		for(int i=0; i<collection.size(); i++){
			WidgetMeteoObject tmpMeteoObject = iterator.next();
			widgetMeteoObjectArray[i] = tmpMeteoObject;
		}
		// selectedWoeid must be a key here. Otherwise get returns null, getPosition throws, and
		// loadNextInfoView prints the exception.
		int currentPosition = this.meteoObjectQueue.get(selectedWoeid).getPosition();
		
		if(this.meteoObjectQueue.size() > 1){
			
			if(direction == 0){ // next
				tmpWidgetMeteoObject = null;
				// Wraps at the end: with 3 pages, 3 goes to 1 and 2 goes to 3.
				int nextIndex = (currentPosition == this.meteoObjectQueue.size()) ? 1 : (currentPosition + 1);

				// If no page holds nextIndex, tmpWidgetMeteoObject stays null and nothing is
				// updated.
				for(int i=0; i<this.meteoObjectQueue.size(); i++){
					if(widgetMeteoObjectArray[i].getPosition() == nextIndex){
						tmpWidgetMeteoObject = widgetMeteoObjectArray[i];
					}
				}

				if(tmpWidgetMeteoObject != null){
					// A fresh widgetView gets the stored page back into container1 and is sent
					// with a full update, which replaces what addInfoView pushed.
					widgetView.removeAllViews(R.id.container1);
					if(tmpWidgetMeteoObject.getContentView() != null)
						widgetView.addView(R.id.container1, tmpWidgetMeteoObject.getContentView());

					if(tmpWidgetMeteoObject.getClickPI() != null)
						widgetView.setOnClickPendingIntent(R.id.widgetSubLayoutTemp02, tmpWidgetMeteoObject.getClickPI());
					if(this.meteoObjectQueue.size() > 1){
						widgetView.setInt(R.id.rightDisclosure, "setVisibility", View.VISIBLE);
						widgetView.setInt(R.id.leftDisclosure, "setVisibility", View.VISIBLE);
					}else{
						widgetView.setInt(R.id.rightDisclosure, "setVisibility", View.INVISIBLE);
						widgetView.setInt(R.id.leftDisclosure, "setVisibility", View.INVISIBLE);
					}
					
					
					// The new selection is saved so that refreshInfo can return to it after a
					// rebuild.
					selectedWoeid = tmpWidgetMeteoObject.getWoeid();
					
					saveSelectedWoeid(context, appWidgetId, selectedWoeid);
					
					Intent nextRightInfoIntent = new Intent(context, WidgetProvider.class);
					nextRightInfoIntent.setAction("next_info");
					nextRightInfoIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					nextRightInfoIntent.putExtra("direction", 0);
					nextRightInfoIntent.setData(Uri.parse(nextRightInfoIntent.toUri(Intent.URI_INTENT_SCHEME)));
					PendingIntent nextRightInfoPendingIntent = PendingIntent.getBroadcast(context, 2, nextRightInfoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					widgetView.setOnClickPendingIntent(R.id.rightDisclosure, nextRightInfoPendingIntent);
					
					Intent nextLeftInfoIntent = new Intent(context, WidgetProvider.class);
					nextLeftInfoIntent.setAction("next_info");
					nextLeftInfoIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					nextLeftInfoIntent.putExtra("direction", 1);
					nextLeftInfoIntent.setData(Uri.parse(nextLeftInfoIntent.toUri(Intent.URI_INTENT_SCHEME)));
					PendingIntent nextLeftInfoPendingIntent = PendingIntent.getBroadcast(context, 3, nextLeftInfoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					widgetView.setOnClickPendingIntent(R.id.leftDisclosure, nextLeftInfoPendingIntent);
					
					// The counter is rewritten with the current queue size, so it corrects the
					// size stored in the page at build time.
					widgetView.setTextViewText(R.id.numPage, ""+this.meteoObjectQueue.get(selectedWoeid).getPosition()+"/"+this.meteoObjectQueue.size());
					
					// Each later updateAppWidget sends the same widgetView again with one more
					// button handler added.
					appWidgetManager.updateAppWidget(appWidgetId, widgetView);
					
					Intent refreshIntent = new Intent(context, WidgetProvider.class);
				    refreshIntent.setAction("refresh_action");
				    refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				    refreshIntent.setData(Uri.parse(refreshIntent.toUri(Intent.URI_INTENT_SCHEME)));
				    PendingIntent piRefresh = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				    widgetView.setOnClickPendingIntent(R.id.refreshIcon, piRefresh);
				    appWidgetManager.updateAppWidget(appWidgetId, widgetView);
				    
				    Intent configIntent = new Intent(context, WidgetProvider.class);
				    configIntent.setAction("app_action");
				    configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				    configIntent.setData(Uri.parse(configIntent.toUri(Intent.URI_INTENT_SCHEME)));
				    PendingIntent piConfig = PendingIntent.getBroadcast(context, 1, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				    widgetView.setOnClickPendingIntent(R.id.headerIcon, piConfig);
				    appWidgetManager.updateAppWidget(appWidgetId, widgetView);

				    Intent initialConfigIntent = new Intent(context, WidgetProvider.class);
				    initialConfigIntent.setAction("widget_config");
				    initialConfigIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				    initialConfigIntent.setData(Uri.parse(initialConfigIntent.toUri(Intent.URI_INTENT_SCHEME)));
				    PendingIntent piInitialConfig = PendingIntent.getBroadcast(context, 2, initialConfigIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				    widgetView.setOnClickPendingIntent(R.id.changeColor, piInitialConfig);
				    appWidgetManager.updateAppWidget(appWidgetId, widgetView);
				    
				    String selectedColor = PreferencesManager.loadColor(context, appWidgetId);
				    if(!selectedColor.equals("")){
				    	WidgetConfigurationController wvc = WidgetConfigurationController.getInstance();
				    	wvc.applyRemoteView(context, appWidgetId, Integer.parseInt(selectedColor));
				    }
				}
			}
			// Mirrors the next branch, moving to the previous position instead.
			if(direction == 1){ //prev
				
				tmpWidgetMeteoObject = null;
				// Wraps at the start: with 3 pages, 1 goes to 3 and 2 goes to 1.
				int nextIndex = (currentPosition == 1) ? this.meteoObjectQueue.size() : (currentPosition - 1);

				for(int i=0; i<this.meteoObjectQueue.size(); i++){
					if(widgetMeteoObjectArray[i].getPosition() == nextIndex){
						tmpWidgetMeteoObject = widgetMeteoObjectArray[i];
					}
				}

				if(tmpWidgetMeteoObject != null){
					widgetView.removeAllViews(R.id.container1);
					if(tmpWidgetMeteoObject.getContentView() != null)
						widgetView.addView(R.id.container1, tmpWidgetMeteoObject.getContentView());

					if(tmpWidgetMeteoObject.getClickPI() != null)
						widgetView.setOnClickPendingIntent(R.id.widgetSubLayoutTemp02, tmpWidgetMeteoObject.getClickPI());
					if(this.meteoObjectQueue.size() > 1){
						widgetView.setInt(R.id.rightDisclosure, "setVisibility", View.VISIBLE);
						widgetView.setInt(R.id.leftDisclosure, "setVisibility", View.VISIBLE);
					}else{
						widgetView.setInt(R.id.rightDisclosure, "setVisibility", View.INVISIBLE);
						widgetView.setInt(R.id.leftDisclosure, "setVisibility", View.INVISIBLE);
					}
					
					
					selectedWoeid = tmpWidgetMeteoObject.getWoeid();
					
					saveSelectedWoeid(context, appWidgetId, selectedWoeid);
					
					Intent nextRightInfoIntent = new Intent(context, WidgetProvider.class);
					nextRightInfoIntent.setAction("next_info");
					nextRightInfoIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					nextRightInfoIntent.putExtra("direction", 0);
					nextRightInfoIntent.setData(Uri.parse(nextRightInfoIntent.toUri(Intent.URI_INTENT_SCHEME)));
					PendingIntent nextRightInfoPendingIntent = PendingIntent.getBroadcast(context, 2, nextRightInfoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					widgetView.setOnClickPendingIntent(R.id.rightDisclosure, nextRightInfoPendingIntent);
					
					Intent nextLeftInfoIntent = new Intent(context, WidgetProvider.class);
					nextLeftInfoIntent.setAction("next_info");
					nextLeftInfoIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					nextLeftInfoIntent.putExtra("direction", 1);
					nextLeftInfoIntent.setData(Uri.parse(nextLeftInfoIntent.toUri(Intent.URI_INTENT_SCHEME)));
					PendingIntent nextLeftInfoPendingIntent = PendingIntent.getBroadcast(context, 3, nextLeftInfoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					widgetView.setOnClickPendingIntent(R.id.leftDisclosure, nextLeftInfoPendingIntent);
					
					widgetView.setTextViewText(R.id.numPage, ""+this.meteoObjectQueue.get(selectedWoeid).getPosition()+"/"+this.meteoObjectQueue.size());
					
					appWidgetManager.updateAppWidget(appWidgetId, widgetView);
					
					Intent refreshIntent = new Intent(context, WidgetProvider.class);
				    refreshIntent.setAction("refresh_action");
				    refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				    refreshIntent.setData(Uri.parse(refreshIntent.toUri(Intent.URI_INTENT_SCHEME)));
				    PendingIntent piRefresh = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				    widgetView.setOnClickPendingIntent(R.id.refreshIcon, piRefresh);
				    appWidgetManager.updateAppWidget(appWidgetId, widgetView);
				    
				    Intent configIntent = new Intent(context, WidgetProvider.class);
				    configIntent.setAction("app_action");
				    configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				    configIntent.setData(Uri.parse(configIntent.toUri(Intent.URI_INTENT_SCHEME)));
				    PendingIntent piConfig = PendingIntent.getBroadcast(context, 1, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				    widgetView.setOnClickPendingIntent(R.id.headerIcon, piConfig);
				    appWidgetManager.updateAppWidget(appWidgetId, widgetView);

				    Intent initialConfigIntent = new Intent(context, WidgetProvider.class);
				    initialConfigIntent.setAction("widget_config");
				    initialConfigIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				    initialConfigIntent.setData(Uri.parse(initialConfigIntent.toUri(Intent.URI_INTENT_SCHEME)));
				    PendingIntent piInitialConfig = PendingIntent.getBroadcast(context, 2, initialConfigIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				    widgetView.setOnClickPendingIntent(R.id.changeColor, piInitialConfig);
				    appWidgetManager.updateAppWidget(appWidgetId, widgetView);
				    
				    String selectedColor = PreferencesManager.loadColor(context, appWidgetId);
				    if(!selectedColor.equals("")){
				    	WidgetConfigurationController wvc = WidgetConfigurationController.getInstance();
				    	wvc.applyRemoteView(context, appWidgetId, Integer.parseInt(selectedColor));
				    }

				}
			}
		}
		
	}
	
	/**
	 * Stored per widget id under "selectedWoeid_" plus the id. commit writes synchronously and its
	 * boolean result is ignored.
	 */
	static void saveSelectedWoeid(Context context, int appWidgetId, String selectedWoeid){
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				"it.personal.widget.WidgetMeteoController", Context.MODE_PRIVATE).edit();
		prefs.putString("selectedWoeid_"+appWidgetId, selectedWoeid);
		prefs.commit();		
	}
	
	/**
	 * Returns an empty string when nothing is saved for this widget id; callers treat empty as no
	 * selection.
	 */
	static String loadSelectedWoeid(Context context, int appWidgetId){
		SharedPreferences prefs = context.getSharedPreferences(
				"it.personal.widget.WidgetMeteoController", Context.MODE_PRIVATE);
		String woeid = prefs.getString("selectedWoeid_"+appWidgetId, "");
		return woeid;
	}
	
	/**
	 * Schedules refreshInfo for about three seconds later, using the stored context and widget id.
	 * CountDownTimer and the no-argument Handler post their callbacks through the calling thread's
	 * Looper, so run needs a thread that has one.
	 */
	@Override
	public void run() {
		if(cdt == null){
			// Runs 3000 ms in total with 1000 ms ticks. The ticks do nothing; only onFinish acts.
			cdt = new CountDownTimer(3000, 1000){

				@Override
				public void onTick(long millisUntilFinished) {
					
				}

				@Override
				public void onFinish() {
					result = 1;
					
					if(handler == null){
						// Created once, on the thread that runs onFinish, and reused by later
						// timer runs.
						handler = new Handler(){
							@Override
							public void handleMessage(Message msg) {
								if (msg.what == 1) {
									// The refresh runs on a new thread so that fetching and
									// parsing stay off the looper thread.
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											try {
												// The context and appWidgetId fields are read when
												// this thread runs, so a setter called in the
												// meantime changes which widget gets refreshed.
												refreshInfo(context, appWidgetId, true);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}).start();
								}
							}
						};
					}

					handler.sendEmptyMessage(result);
				}
				
			};
		}
		
		// Each call to run starts the same timer again.
		cdt.start();
		
	}
	
	/**
	 * Sets the widget id that run's delayed refresh will use.
	 */
	public void setAppWidgetId(int appWidgetId) {
		this.appWidgetId = appWidgetId;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
}
