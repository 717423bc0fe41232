/*
 * Runs the main map screen. It shows weather markers on a Google map, with a slide-down list of
 * the same places and panels for settings, city search and per-place actions. Setup happens in
 * order: onCreate, then the async onMapReady, then init (only while firstExecution is true), then
 * start, which first settles the stored location permission. Network and geocoder work runs on
 * worker threads, and results come back through a Handler created on the UI thread, which forwards
 * them to dispatchMessageForActivity. That method chains steps by message code. markersOnMap,
 * keyed by woeid, is the shared record of what is on the map, and the add, remove and info-window
 * paths all read or update it.
 */
package rd.appwidget.weathermapwidget.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import rd.appwidget.weathermapwidget.R;
import rd.appwidget.weathermapwidget.adapters.CityListAdapter;
import rd.appwidget.weathermapwidget.adapters.MapMenuListAdapter;
import rd.appwidget.weathermapwidget.customviews.MeteoListView;
import rd.appwidget.weathermapwidget.geolocation.GeoLocationController;
import rd.appwidget.weathermapwidget.map.MapMarkerController;
import rd.appwidget.weathermapwidget.map.MapMenuObject;
import rd.appwidget.weathermapwidget.map.MyMarker;
import rd.appwidget.weathermapwidget.meteo.MeteoObject;
import rd.appwidget.weathermapwidget.meteo.MeteoParserFactory;
import rd.appwidget.weathermapwidget.net.NetworkManager;
import rd.appwidget.weathermapwidget.net.SyncImageLoader;
import rd.appwidget.weathermapwidget.utils.DropDownAnim;
import rd.appwidget.weathermapwidget.utils.DropDownHorizontalAnim;
import rd.appwidget.weathermapwidget.utils.ExtraInfo;
import rd.appwidget.weathermapwidget.utils.InfoService;
import rd.appwidget.weathermapwidget.utils.MyDatabase;
import rd.appwidget.weathermapwidget.utils.MyProgressDialog;
import rd.appwidget.weathermapwidget.utils.PreferencesManager;
import rd.appwidget.weathermapwidget.utils.SharingService;

@SuppressWarnings("deprecation")
public class MainActivity extends FragmentActivity
{
	private MainActivity activity;
	private MeteoListView meteoListView;
	private GoogleMap myMapView;
	private MapMarkerController mapMarkerController;
	/**
	 * Maps each woeid to the marker drawn for it. addMarker and addMarkersToMapView fill it,
	 * removeMeteoItem empties entries, and the info-window handler reads it to find a marker's
	 * woeid.
	 */
	private HashMap<String, Marker> markersOnMap;
	private ImageView arrowUpDown;
	private DropDownAnim listAnimation;
	private DropDownHorizontalAnim settingsAnimation;
	private RelativeLayout listViewController;
	private ImageView settingsViewController;
	private RelativeLayout listViewContainer;
	private LinearLayout settingsViewContainer;
	private ImageView addLocationButton;
	private ImageView locationButton;
	private EditText cityNameEditText;
	public AlertDialog.Builder builder;
	private RelativeLayout progressViewContainer;
	public MyProgressDialog pd;
	/**
	 * Starts true and is cleared by start once the permission question has an answer. onMapReady
	 * runs init only while this is still true.
	 */
	private boolean firstExecution = true;
	/**
	 * Keeps the "location not available" dialog in the what == 3 branch to one showing per locate
	 * request. It is reset to false before each requireLocation call.
	 */
	private boolean localizeErrorMessageShowed = false;
	private Handler handler;
	private GeoLocationController geoLocationController;
	private MyDatabase woeidDatabase;
	private RelativeLayout mainLayout;
	private RelativeLayout contentsLayout;
	/**
	 * Stack of overlay views pushed by addViewToMainLayout and popped by removeViewFromMainLayout.
	 * onBackPressed finishes the activity only once this is empty.
	 */
	private Stack<View> extraView;
	private AdView mAdView;
	private RelativeLayout checkboxContainer;
	private InterstitialAd mInterstitialAd;
	private ShareDialog shareDialog;
	private CallbackManager callbackManager;
	/**
	 * Read from the launching intent. When it holds a real widget id, the what == 1 path builds
	 * the location marker with the offline flag set, even when the network is up.
	 */
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Counts silent retries of a failed city search in loadCityList. It is reset to 0 when the
	 * error dialog is finally shown.
	 */
	private int numOfAutoRetry = 0;


	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The SDK is initialised before the CallbackManager and ShareDialog below are created from
		// it.
		FacebookSdk.sdkInitialize(getApplicationContext());

		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);

		// A window feature must be requested before setContentView, which is why this comes ahead
		// of inflating the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		extraView = new Stack<View>();

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) 
		{
			// Falls back to INVALID_APPWIDGET_ID when the extra is absent, so a plain launch
			// behaves as a non-widget launch.
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		mainLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.map_layout, null);
		setContentView(mainLayout);
		mAdView = (AdView)findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		// Each time the interstitial closes, a new one is requested, so loadInterstitial has a
		// loaded ad ready the next time.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() 
			{
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();

		contentsLayout = (RelativeLayout)mainLayout.findViewById(R.id.mainContainer);

		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapview);
		// The map arrives asynchronously. All setup that touches myMapView sits in init, which is
		// only reached from this callback, so myMapView is non-null there.
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) 
			{
				myMapView = googleMap;
				UiSettings mapsSettings = myMapView.getUiSettings();
				mapsSettings.setZoomControlsEnabled(true);
				mapsSettings.setCompassEnabled(true);
				mapsSettings.setMapToolbarEnabled(true);
				mapsSettings.setZoomGesturesEnabled(true);
				mapsSettings.setTiltGesturesEnabled(true);
				mapsSettings.setRotateGesturesEnabled(true);

				if(firstExecution)
				{
					init();
				}
			}
		});
	}

	/**
	 * Shows the interstitial only if one has finished loading. Otherwise it does nothing, and
	 * callers such as onBackPressed go on to finish anyway.
	 */
	public void loadInterstitial()
	{
		if(mInterstitialAd.isLoaded()) 
		{
			mInterstitialAd.show();
		}
	}

	public void init()
	{
		// Kept so the many anonymous listeners below can reach the activity.
		activity = this;
		mapMarkerController = new MapMarkerController(this);
		geoLocationController = GeoLocationController.getInstance();
		woeidDatabase = MyDatabase.getInstance();
		// The shared database is bound to this context before any woeid lookups, deletes or
		// inserts in this class.
		woeidDatabase.init(this);

		myMapView.animateCamera(CameraUpdateFactory.zoomTo(this.getResources().getInteger(R.integer.initial_zoom)), 2000, null);

		myMapView.setOnMapClickListener(new GoogleMap.OnMapClickListener()
		{
			@Override
			public void onMapClick(LatLng location) 
			{
				loadMapMenu(location);
			} 
		});
		// Finds the woeid for a tapped info window by comparing titles. It walks the values and
		// keys of markersOnMap in step, which relies on a HashMap iterating keySet and values in
		// the same order. Setting i to the size stops the loop after the first match. If two
		// markers share a title, the first one met wins. If none matches, nothing is started.
		myMapView.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() 
		{
			@Override
			public void onInfoWindowClick(Marker marker)
			{
				Intent intent = new Intent(activity, DetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				Collection<Marker> collection = markersOnMap.values();
				Set<String> keys = markersOnMap.keySet();
				Iterator<Marker> iteratorValues = collection.iterator();
				Iterator<String> iteratorKeys = keys.iterator();
				for(int i = 0; i < collection.size(); i++)
				{
					Marker currentMarker= iteratorValues.next();
					String currentKey = iteratorKeys.next();

					if(currentMarker.getTitle().equals(marker.getTitle()))
					{
						intent.putExtra("woeid",currentKey);
						activity.startActivity(intent);
						i = collection.size();
					}
				}
			} 
		});

		if(ExtraInfo.isNight())
		{
			// The night map style is applied once, at init, based on ExtraInfo.isNight at that
			// moment.
			myMapView.setMapStyle(MapStyleOptions.loadRawResourceStyle(this,R.raw.mapstyle_night));
		}

		markersOnMap = new HashMap<String, Marker>();
		meteoListView = new MeteoListView(this);
		listViewContainer = (RelativeLayout)mainLayout.findViewById(R.id.listViewContainer);
		settingsViewContainer = (LinearLayout)mainLayout.findViewById(R.id.linearLayout1);

		ImageView info = (ImageView)settingsViewContainer.findViewById(R.id.imageView6);
		info.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				InfoService.viewInfo(activity);
			}
		});
		ImageView share = (ImageView)settingsViewContainer.findViewById(R.id.imageView7);
		share.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				SharingService.shareApp(activity);
			}
		});
		ImageView star = (ImageView)settingsViewContainer.findViewById(R.id.imageView8);
		star.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.appMarketUrl)));
				startActivity(browserIntent);
			}
		});
		ImageView manage = (ImageView)settingsViewContainer.findViewById(R.id.imageView9);
		manage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				PreferencesManager.showSettingsView(activity);
			}
		});
		ImageView help = (ImageView)settingsViewContainer.findViewById(R.id.imageView11);
		help.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				InfoService.viewTutorial(activity);
			}
		});

		CheckBox traffic = (CheckBox)mainLayout.findViewById(R.id.checkBox1);
		traffic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				myMapView.setTrafficEnabled(isChecked);
				PreferencesManager.saveTraffic(buttonView.getContext(), isChecked);
			}
		});
		// The listener is attached before restoring the saved value, so a saved true flips the box
		// and turns traffic on. A saved false matches the unchecked default, so no callback fires
		// and the map keeps its default.
		traffic.setChecked(PreferencesManager.loadTraffic(this));

		CheckBox satellite = (CheckBox)mainLayout.findViewById(R.id.checkBox2);
		satellite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if(isChecked)
				{
					myMapView.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				}
				else
				{
					myMapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				}

				PreferencesManager.saveSatellite(buttonView.getContext(), isChecked);
			}
		});
		// Same order as traffic: a saved true switches the map to hybrid through the listener
		// above.
		satellite.setChecked(PreferencesManager.loadSatellite(this));

		// The list view starts empty. Places are appended later through addItems once markers are
		// built.
		listViewContainer.addView(meteoListView.createView(new ArrayList<MeteoObject>()));
		// A long press on a list row opens a two-option menu. Option 0 deletes the place after a
		// confirmation, and option 1 shares its weather.
		meteoListView.getList().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,final int selectedItem, long id) 
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{
						CharSequence[] options = activity.getResources().getStringArray(R.array.touch_list_options);
						// Only two icons are provided, so the touch_list_options string array is
						// indexed against these two entries in the loop below.
						int[] icons = {R.drawable.ic_menu_delete, R.drawable.ic_menu_set_as};
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);

						ArrayList<MapMenuObject> optionsArray = new ArrayList<MapMenuObject>();
						for(int i = 0; i < options.length; i++)
						{
							MapMenuObject option = new MapMenuObject();
							option.setTitle("" + options[i]);
							option.setIcon(icons[i]);
							optionsArray.add(option);
						}

						View customTitleView = activity.getLayoutInflater().inflate(R.layout.map_menu_header,null);
						TextView title = (TextView)customTitleView.findViewById(R.id.title);
						title.setText(activity.getResources().getString(R.string.mapMenuTitle));
						builder.setCustomTitle(customTitleView);

						builder.setAdapter(new MapMenuListAdapter(activity, optionsArray), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(final DialogInterface dialog,final int selectedOption) 
							{
								// The progress dialog is shown, a worker thread waits 500 ms, and
								// then the chosen action runs back on the UI thread.
								pd.show();
								new Thread(new Runnable() 
								{
									@Override
									public void run() 
									{
										try 
										{
											Thread.sleep(500);
										} 
										catch (InterruptedException e) 
										{
											e.printStackTrace();
										}

										runOnUiThread(new Runnable() 
										{
											@Override
											public void run() 
											{
												// selectedItem is the row position captured at
												// long-press time. It indexes the list's current
												// feeds, so the row must still be at that position.
												final MeteoObject selectedObject = meteoListView.getFeedsList().get(selectedItem);

												if(selectedOption == 0)
												{
													activity.builder = new AlertDialog.Builder(activity);
													activity.builder.setCancelable(false);
													activity.builder.setTitle(getResources().getString(R.string.confirmOperationTitle))
													.setMessage(getResources().getString(R.string.confirmOperationMsg1))
													.setPositiveButton(getResources().getString(R.string.confirmOperationButton1), new DialogInterface.OnClickListener() 
													{
														public void onClick(DialogInterface dialog, int which) 
														{
															new Thread(new Runnable()
															{
																@Override
																public void run()
																{
																	activity.runOnUiThread(new Runnable()
																	{
																		@Override
																		public void run()
																		{
																			// The worker thread here only posts back to the UI
																			// thread. removeMeteoItem therefore runs on the UI
																			// thread, where it edits map markers and list views.
																			removeMeteoItem(selectedObject.getWoeid());
																			pd.dismiss();
																		}
																	});
																}
															}).start();
														}
													}) 
													.setNegativeButton(getResources().getString(R.string.confirmOperationButton2), new DialogInterface.OnClickListener() 
													{
														@Override
														public void onClick(DialogInterface dialog, int which) 
														{
															// do nothing
														}
													});
													activity.builder.show();
												}
												else if(selectedOption == 1)
												{
													SharingService.shareMeteoInfo(activity, selectedObject,true,shareDialog);
												}

												// Reached for both options. For option 0, the dialog
												// is dismissed here and again after the confirmed
												// delete.
												pd.dismiss();
											}
										});
									}
								}).start();
							}
						});
						AlertDialog alert = builder.create();
						alert.show(); 
					}
				});
				return true;
			}
		});

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height =  metrics.heightPixels;
		// The list opens to half the screen height minus the header height. For example, with a
		// 1920 px screen and a 150 px header it opens to 960 − 150 = 810 px.
		listAnimation = new DropDownAnim(listViewContainer,(height/2) - ((int)getResources().getDimension(R.dimen.headerBackgroundContainerHeight)),false);
		listAnimation.setDuration(200);

		listViewController = (RelativeLayout)mainLayout.findViewById(R.id.listViewController);
		listViewController.setOnClickListener(new View.OnClickListener() 
		{
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) 
			{
				// The down flag and the arrow image are switched before the animation starts, so
				// DropDownAnim reads the new direction when it runs.
				if(listAnimation.isDown())
				{
					listAnimation.setDown(false);
					arrowUpDown.setImageResource(R.drawable.arrow_up_float);
				}
				else
				{
					listAnimation.setDown(true);
					arrowUpDown.setImageResource(R.drawable.arrow_down_float);
				}

				listViewController.startAnimation(listAnimation);
			}
		});
		arrowUpDown = (ImageView)listViewController.findViewById(R.id.imageView4);

		// The settings panel opens to five icon widths. With a 48 px iconSize that is 240 px.
		settingsAnimation = new DropDownHorizontalAnim(settingsViewContainer,(int)(getResources().getDimension(R.dimen.iconSize) * 5.0f),false);
		settingsAnimation.setDuration(200);
		checkboxContainer = (RelativeLayout)mainLayout.findViewById(R.id.CheckboxContainer);
		// A zero-length 0→0 fade with fillAfter makes the checkboxes invisible at start while they
		// keep their place in the layout.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0,0);
		alphaAnimation.setDuration(0);
		alphaAnimation.setFillAfter(true);
		checkboxContainer.startAnimation(alphaAnimation);

		settingsViewController = (ImageView)mainLayout.findViewById(R.id.imageView10);
		settingsViewController.setOnClickListener(new View.OnClickListener() 
		{
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) 
			{
				// Closing the panel fades the checkboxes out over 100 ms, and opening it fades
				// them in over 1000 ms. Both fades keep their end state through fillAfter.
				if(settingsAnimation.isDown())
				{
					settingsAnimation.setDown(false);
					settingsViewController.startAnimation(settingsAnimation);

					AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
					alphaAnimation.setDuration(100);
					alphaAnimation.setFillAfter(true);
					checkboxContainer.startAnimation(alphaAnimation);
				}
				else
				{
					settingsAnimation.setDown(true);
					settingsViewController.startAnimation(settingsAnimation);

					AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
					alphaAnimation.setDuration(1000);
					alphaAnimation.setFillAfter(true);
					checkboxContainer.startAnimation(alphaAnimation);
				}
			}
		});

		progressViewContainer = (RelativeLayout)listViewController.findViewById(R.id.progressContainer);
		// One progress dialog is shared by every flow in this class. It is not cancelable, so it
		// closes only when code dismisses it.
		pd = new MyProgressDialog(this);
		pd.setIndeterminate(true);
		pd.setCancelable(false);

		addLocationButton = (ImageView)findViewById(R.id.imageView3);
		addLocationButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				showAddCityLayout();
			}
		});
		locationButton = (ImageView)findViewById(R.id.ImageView1);
		locationButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				// A stored value of 1 is what the permission dialogs save for "yes". The second
				// argument is 6 when a point is already known and 1 otherwise.
				if(PreferencesManager.loadGeolocationPermission(activity) == 1)
				{
					localizeErrorMessageShowed = false;
					pd.show();
					geoLocationController.requireLocation(activity, (geoLocationController.getPoint() != null) ? 6 : 1);
				}
				else 
				{
					// Without a stored "yes", the permission question is asked again, and either
					// answer is saved before start is rerun.
					builder = new AlertDialog.Builder(activity);
					builder.setCancelable(false);
					builder.setTitle(getResources().getString(R.string.permission_localization_title))
					.setMessage(getResources().getString(R.string.permission_localization_msg))
					.setPositiveButton(getResources().getString(R.string.permission_localization_yes), new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							PreferencesManager.saveGeolocationPermission(activity, 1);
							start();
						}
					}) 
					.setNegativeButton(getResources().getString(R.string.permission_localization_no), new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							PreferencesManager.saveGeolocationPermission(activity, 0);
							start();
						}
					});
					builder.show();
				}
			}
		});

		// Created on the UI thread, so every message handled here, including those sent from
		// worker threads, reaches dispatchMessageForActivity on the UI thread.
		handler = new Handler() 
		{
			public void handleMessage(Message msg) 
			{
				dispatchMessageForActivity(msg);
			}
		};

		// Runs last, so the handler, the progress dialog and all views that start may touch
		// already exist.
		start();
	}

	/**
	 * Routes handler messages by code. Code 1 builds the current-location marker, and on failure
	 * offers a retry (resends 1) or a fallback (sends 3). Codes 2 and 5 add a single marker, with
	 * and without chaining on to 3. Code 3 deals with a missing location and then starts loading
	 * the other places. Code 4 draws all loaded markers, and code 6 focuses the map on the known
	 * point.
	 */
	public void dispatchMessageForActivity(Message msg)
	{
		if(msg.what == 1)
		{
			new Thread(new Runnable() 
			{
				@Override
				public void run()
				{
					try
					{
						// Treated as offline either when there is no network or when the activity
						// was opened for a widget.
						boolean useOffline = !NetworkManager.isOnline(activity) || mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID ;
						mapMarkerController.createMeteoMarkerFromLocation(geoLocationController.getPoint(), "", 2, true, false, useOffline);
					}
					catch(final Exception e)
					{
						e.printStackTrace();

						runOnUiThread(new Runnable() 
						{
							@Override
							public void run() 
							{
								pd.dismiss();
								builder = new AlertDialog.Builder(activity);
								builder.setCancelable(false);
								builder.setTitle(getResources().getString(R.string.errorDataReceiveTitle))
								.setMessage(getResources().getString(R.string.errorDataReceiveMsg))
								.setPositiveButton(getResources().getString(R.string.errorDataReceiveButton1), new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{
										// The retry sends code 1 again, so the whole marker build
										// repeats on a new worker thread.
										pd.show();
										Message msg = new Message();
										msg.what = 1;
										activity.handler.sendMessage(msg);
									}
								}) 
								.setNegativeButton(getResources().getString(R.string.errorDataReceiveButton2), new DialogInterface.OnClickListener() 
								{
									@Override
									public void onClick(DialogInterface dialog, int which) 
									{
										// Declining the retry moves on to code 3, which loads the
										// other places, and centres the map from the locale's
										// country.
										Message msg = new Message();
										msg.what = 3;
										activity.handler.sendMessage(msg);
										// Runs inside this click callback on the UI thread,
										// including its geocoder lookup when no point is known.
										locateMapFromCountryCode();
									}
								});
								builder.show();
							}
						});
					}
				} 
			}).start(); 
		}
		else if(msg.what == 2)
		{
			addMarkerToMapView(true);
		}
		else if(msg.what == 3)
		{
			// The dialog appears only when no location is known and it has not been shown yet for
			// this request. The flag is set first, so a second code 3 arriving while the dialog is
			// open takes the else branch.
			if(geoLocationController.getPoint() == null && !localizeErrorMessageShowed)
			{
				localizeErrorMessageShowed = true;

				if(pd.isShowing())pd.dismiss();
				builder = new AlertDialog.Builder(activity);
				builder.setCancelable(false);
				builder.setTitle(getResources().getString(R.string.infoLocationNotAvailableTitle))
				.setMessage(getResources().getString(R.string.infoLocationNotAvailableMsg))
				.setNeutralButton(getResources().getString(R.string.infoLocationNotAvailableBtn), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						pd.show();

						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								// Clears the stored current-location woeid, because no location
								// could be found.
								PreferencesManager.saveLastCurrentLocationWoeid(activity, "");

								if(NetworkManager.isOnline(activity))
								{
									try
									{
										Geocoder geocoder = new Geocoder(activity);
										// Uses the locale's country display name as a place query
										// and takes at most one match. With no match, the map is
										// not moved.
										final List<Address> ads = geocoder.getFromLocationName(activity.getResources().getConfiguration().locale.getDisplayCountry(),1);
										// The map may only be moved on the UI thread.
										if(!ads.isEmpty())
											activity.runOnUiThread(new Runnable()
											{
												@Override
												public void run()
												{
													locateMap(""+ads.get(0).getLatitude(), ""+ads.get(0).getLongitude());
												}
											});
									}
									catch(IOException e)
									{
										e.printStackTrace();
									}
								}

								activity.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										// The default places are loaded only on the controller's
										// first run, with the progress strip shown until
										// addMarkersToMapView hides it.
										if(mapMarkerController.isFirstExecution())
										{
											mapMarkerController.startExecution(4);
											progressViewContainer.setVisibility(View.VISIBLE);
										}

										pd.dismiss();
									}
								});
							}
						}).start();
					}
				});
				builder.show();
			}
			else
			{
				if(mapMarkerController.isFirstExecution())
				{
					mapMarkerController.startExecution(4);
					progressViewContainer.setVisibility(View.VISIBLE);
				}
			}
		}
		else if(msg.what == 4)
		{
			addMarkersToMapView();
		}
		else if(msg.what == 5)
		{
			addMarkerToMapView(false);
		}
		else if(msg.what == 6)
		{
			pd.dismiss();
			findAndFocusLocation(geoLocationController.getPoint());
		}
	}

	/**
	 * Shows the menu for a tap on the map. Any tap also clears the tutorial flag, so
	 * addMarkersToMapView will not show the tutorial afterwards. Only option 0 has an action here:
	 * it adds a weather marker at the tapped point.
	 */
	public void loadMapMenu(final LatLng location) 
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				PreferencesManager.saveTutorial(activity, false);
				CharSequence[] options = activity.getResources().getStringArray(R.array.touch_map_options);
				// Two icons are given, matched by index to the touch_map_options entries in the
				// loop below.
				int[] icons = {R.drawable.ic_menu_myplaces,R.drawable.ic_menu_delete};
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				ArrayList<MapMenuObject> optionsArray = new ArrayList<MapMenuObject>();
				for(int i = 0; i < options.length; i++)
				{
					MapMenuObject option = new MapMenuObject();
					option.setTitle("" + options[i]);
					option.setIcon(icons[i]);
					optionsArray.add(option);
				}

				View customTitleView = activity.getLayoutInflater().inflate(R.layout.map_menu_header,null);
				TextView title = (TextView)customTitleView.findViewById(R.id.title);
				title.setText(activity.getResources().getString(R.string.mapMenuTitle));
				builder.setCustomTitle(customTitleView);

				builder.setAdapter(new MapMenuListAdapter(activity, optionsArray), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{									
						if(which == 0)
						{
							addMeteoHere(location);
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show(); 
			}
		});
	}

	/**
	 * Centres at once with moveCamera, then animates only the zoom to the initial level. The point
	 * comes from the geolocation controller and is used as given.
	 */
	@SuppressWarnings("deprecation")
	public void findAndFocusLocation(LatLng point)
	{
		CameraUpdate center = CameraUpdateFactory.newLatLng(point);
		CameraUpdate zoom = CameraUpdateFactory.zoomTo(getResources().getInteger(R.integer.initial_zoom));
		myMapView.moveCamera(center);
		myMapView.animateCamera(zoom);
	}

	/**
	 * The permission is -1 until the user has answered. Each dialog button stores 1 or 0 and calls
	 * start again, which then takes the else branch. With 1, it asks for the location, and the
	 * result comes back through the handler. Otherwise it loads the default places directly.
	 */
	public void start()
	{
		if(PreferencesManager.loadGeolocationPermission(this) == -1)
		{
			builder = new AlertDialog.Builder(activity);
			builder.setCancelable(false);
			builder.setTitle(getResources().getString(R.string.permission_localization_title))
			.setMessage(getResources().getString(R.string.permission_localization_msg))
			.setPositiveButton(getResources().getString(R.string.permission_localization_yes), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					PreferencesManager.saveGeolocationPermission(activity, 1);
					start();
				}
			}) 
			.setNegativeButton(getResources().getString(R.string.permission_localization_no), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					PreferencesManager.saveGeolocationPermission(activity, 0);
					start();
				}
			});
			builder.show();
		}
		else
		{
			// Cleared so a later onMapReady does not run init a second time.
			firstExecution = false;

			if(PreferencesManager.loadGeolocationPermission(this) == 1)
			{
				localizeErrorMessageShowed = false;
				pd.show();
				geoLocationController.requireLocation(activity, 1);
			}
			else
			{
				if(mapMarkerController.isFirstExecution())
				{
					mapMarkerController.startExecution(4);
					progressViewContainer.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Takes the first entry of the controller's weather list as the new place. If its woeid is
	 * already on the map, it shows a duplicate toast instead of adding a second marker. The check
	 * runs on a worker thread, while the marker itself is added on the UI thread. Any exception is
	 * only printed.
	 */
	public void addMarkerToMapView(final boolean addOthersMarkers)
	{
		new Thread(new Runnable() 
		{
			@Override
			public void run()
			{
				try
				{
					final String woeid = mapMarkerController.getMeteoObjectList().get(0).getWoeid();
					if(markersOnMap.containsKey(woeid))
					{
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								pd.dismiss();
								Toast.makeText(activity, getResources().getString(R.string.add_city_msg_error), Toast.LENGTH_LONG).show();
							}
						});
					}
					else
					{
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								addMarker(woeid, addOthersMarkers);
								pd.dismiss();
							}
						});
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Must run on the UI thread, since it adds to the map directly. It records the new marker
	 * under its woeid, centres and zooms on the controller's point, and appends the controller's
	 * list to the list view. It then clears that list, so the next single add sees only its own
	 * object. With addOthersMarkers set, it sends code 3 to go on to the other places.
	 */
	public void addMarker(final String woeid,final boolean addOthersMarkers)
	{
		markersOnMap.put(woeid, myMapView.addMarker(mapMarkerController.getMapMarker().getMarkerOptions()));

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				CameraUpdate center = CameraUpdateFactory.newLatLng(mapMarkerController.getPoint());
				myMapView.moveCamera(center);
				myMapView.animateCamera(CameraUpdateFactory.zoomTo(activity.getResources().getInteger(R.integer.initial_zoom)), 2000, null);
				meteoListView.addItems(mapMarkerController.getMeteoObjectList());
				mapMarkerController.clearMeteoObjectList();

				if(addOthersMarkers)
				{
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * The delete goes ahead when the database removed a row, or when the woeid is the located
	 * position or a default city, since those may not be stored as rows. For the located position,
	 * the permission is reset to -1 so the next start asks again. For a default city, the removal
	 * is recorded in the database. A woeid with no marker makes get return null, and the resulting
	 * exception is only printed.
	 */
	public void removeMeteoItem(String woeid)
	{
		try
		{
			int deleteRows = woeidDatabase.deleteWoeid(woeid);
			boolean isWoeidFromLocalization = woeid.equals(mapMarkerController.getMyPositionWoeid());
			boolean isDefaultWoeid = mapMarkerController.getDefaultCitiesAddedOnMap().contains(woeid);

			if(deleteRows > 0 || isWoeidFromLocalization || isDefaultWoeid)
			{
				markersOnMap.get(woeid).remove();
				markersOnMap.remove(woeid);
				meteoListView.removeItem(woeid);

				if(isWoeidFromLocalization)
				{
					PreferencesManager.saveGeolocationPermission(activity, -1);
				}
				else if(isDefaultWoeid)
				{
					woeidDatabase.insertDefaultWoeidRemoved(woeid);
				}

				// Also forgets the stored current-location woeid when it is the one just deleted.
				String locWoeid = PreferencesManager.loadLastCurrentLocationWoeid(activity);
				if(woeid.equals(locWoeid))PreferencesManager.saveLastCurrentLocationWoeid(activity, "");

				Toast.makeText(this, getResources().getString(R.string.delete_city_msg), Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(this, getResources().getString(R.string.delete_city_msg_error), Toast.LENGTH_LONG).show();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads the controller's weather objects and markers on a worker thread, then on the UI thread
	 * draws every marker, fills the list and clears the controller's list. It hides the progress
	 * strip and, if the tutorial flag is still set, shows the tutorial once and clears the flag.
	 */
	public void addMarkersToMapView()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				final ArrayList<MeteoObject> meteoObjectList = mapMarkerController.getMeteoObjectList();
				final ArrayList<MyMarker> overlays = mapMarkerController.getMapMarkers();

				activity.runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						for(int i = 0; i < overlays.size(); i++)
						{
							markersOnMap.put(overlays.get(i).getWoeid(), myMapView.addMarker(overlays.get(i).getMarkerOptions()));
						}

						meteoListView.addItems(meteoObjectList);
						mapMarkerController.clearMeteoObjectList();
						progressViewContainer.setVisibility(View.INVISIBLE);

						if(PreferencesManager.loadTutorial(activity))
						{
							InfoService.viewTutorial(activity);
							PreferencesManager.saveTutorial(activity, false);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Builds the city search overlay. The search button starts faded (alpha 55 of 255) and
	 * unclickable, and becomes active only while the text field is non-empty. The overlay is
	 * pushed through addViewToMainLayout, so the back key removes it.
	 */
	private void showAddCityLayout()
	{
		final RelativeLayout selectCityLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.select_city_layout, null);
		final ListView cityList = (ListView)selectCityLayout.findViewById(R.id.listView1);

		final ImageButton searchButton = (ImageButton) selectCityLayout.findViewById(R.id.imageButton1);
		searchButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				loadCityList(selectCityLayout, cityList);
			}
		});

		EditText cityName = (EditText) selectCityLayout.findViewById(R.id.editText1);
		cityName.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void afterTextChanged(Editable s) 
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) 
			{
				if(!s.toString().equals(""))
				{
					searchButton.setAlpha(255); 
					searchButton.setClickable(true);
				}
				else
				{
					searchButton.setAlpha(55);
					searchButton.setClickable(false);
				}
			}
		});
		searchButton.setAlpha(55); 
		searchButton.setClickable(false);
		addViewToMainLayout(selectCityLayout);
	}

	private void loadCityList(final RelativeLayout selectCityLayout,final ListView cityList)
	{
		final ProgressBar pbList = (ProgressBar)selectCityLayout.findViewById(R.id.progressBar1);
		pbList.setVisibility(View.VISIBLE);
		// Clears the previous results before a new search. A cache hint of 0 is a transparent
		// colour for list scrolling.
		cityList.setAdapter(null);
		cityList.setCacheColorHint(0);

		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				// Stored in a field because loadCityFromSearchList later uses its window token to
				// hide the keyboard.
				cityNameEditText = (EditText) selectCityLayout.findViewById(R.id.editText1);

				try 
				{
					Thread.sleep(500);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}

				try
				{
					Geocoder geocoder = new Geocoder(activity);

					// Asks for up to 20 matches for the typed text. The result list is turned into
					// weather objects for the adapter.
					final List<Address> ads = geocoder.getFromLocationName(cityNameEditText.getText().toString(),20);
					final ArrayList<MeteoObject> meteoObjectList = new ArrayList<MeteoObject>();

					for(int i = 0; i < ads.size(); i++)
					{
						MeteoObject currentMeteoObject = new MeteoObject();
						// The city name is the locality, or else the admin area, or else an empty
						// string.
						currentMeteoObject.setCity((ads.get(i).getLocality() != null) ? ads.get(i).getLocality() : (ads.get(i).getAdminArea() != null )? ads.get(i).getAdminArea() : "");
						currentMeteoObject.setCountryCode((ads.get(i).getCountryCode() != null) ? ads.get(i).getCountryCode() : "");
						// Built as admin area plus the country in brackets. Admin "Lazio" and
						// country "Italy" give "Lazio (Italy)". With no admin area it gives "
						// (Italy)", and with neither it gives "".
						currentMeteoObject.setRegion(((ads.get(i).getAdminArea() != null) ? ads.get(i).getAdminArea() : "") + ((ads.get(i).getCountryName() != null) ? " (" + ads.get(i).getCountryName()+ ")" : ""));
						currentMeteoObject.setLatiutude("" + ads.get(i).getLatitude());
						currentMeteoObject.setLongitude("" + ads.get(i).getLongitude());
						meteoObjectList.add(currentMeteoObject);
					}

					if(meteoObjectList.size() > 0)
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run() 
							{
								cityList.setAdapter(new CityListAdapter(activity,meteoObjectList,cityList));
								cityList.setOnItemClickListener(new OnItemClickListener() 
								{
									@Override
									public void onItemClick(AdapterView<?> parent,final View view,final int position, long id) 
									{
										loadCityFromSearchList(meteoObjectList.get(position).getLatiutude(), meteoObjectList.get(position).getLongitude(), meteoObjectList.get(position).getCity());
									}
								});
								pbList.setVisibility(View.INVISIBLE);
							}
						});	
					}
					else
					{
						// An empty match list clears the spinner and shows a "no match" dialog
						// whose button only closes it.
						runOnUiThread(new Runnable()
						{
							@Override
							public void run() 
							{
								pbList.setVisibility(View.INVISIBLE);
								builder = new AlertDialog.Builder(activity);
								builder.setCancelable(false);
								builder.setTitle(getResources().getString(R.string.noMatchCityTitle))
								.setMessage(getResources().getString(R.string.noMatchCityMsg))
								.setNeutralButton(getResources().getString(R.string.noMatchCityButton), new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{
									}
								});
								builder.show();
							}
						});
					}
				}
				catch(final Exception e)
				{
					// A failed search is retried silently on the UI thread, with the counter going
					// 1 to 5. The sixth failure in a row shows the error dialog and resets the
					// counter, so the user sees it after six attempts.
					if(numOfAutoRetry == 5)
					{
						numOfAutoRetry = 0;

						runOnUiThread(new Runnable() 
						{
							@Override
							public void run() 
							{
								pbList.setVisibility(View.INVISIBLE);
								builder = new AlertDialog.Builder(activity);
								builder.setCancelable(false);
								builder.setTitle(getResources().getString(R.string.errorDataReceiveTitle))
								.setMessage(getResources().getString(R.string.errorDataReceiveMsg))
								.setPositiveButton(getResources().getString(R.string.errorDataReceiveButton1), new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{	
										loadCityList(selectCityLayout, cityList);
									}
								}) 
								.setNegativeButton(getResources().getString(R.string.errorDataReceiveButton2), new DialogInterface.OnClickListener() 
								{
									@Override
									public void onClick(DialogInterface dialog, int which) 
									{

									}
								});
								builder.show();
							}
						});
					}
					else
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								++numOfAutoRetry;
								loadCityList(selectCityLayout, cityList);
							}
						});
					}
				}
			} 
		}).start(); 
	}

	/**
	 * Adds a searched city only while the database holds fewer than 4 woeids. Otherwise it shows
	 * the overflow dialog. On success it hides the keyboard and calls onBackPressed to close the
	 * search overlay. Latitude and longitude arrive as strings, so a parse failure lands in the
	 * error dialog, whose retry calls this method again.
	 */
	private void loadCityFromSearchList(final String latitude, final String longitude, final String cityName)
	{
		pd.show();

		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				try
				{	
					if(woeidDatabase.getAllWoeid().size() < 4)
					{
						LatLng point = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
						// Uses code 5, the same value the handler routes to a single-marker add
						// with no chaining.
						mapMarkerController.createMeteoMarkerFromLocation(point, cityName, 5, false, true, false);

						runOnUiThread(new Runnable()
						{
							@Override
							public void run() 
							{
								InputMethodManager imm= (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(cityNameEditText.getWindowToken(), 0);
								activity.onBackPressed();
							}
						});
					}
					else
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run() 
							{
								pd.dismiss();
								builder = new AlertDialog.Builder(activity);
								builder.setCancelable(false);
								builder.setTitle(getResources().getString(R.string.overflowItemsTitle))
								.setMessage(getResources().getString(R.string.overflowItemsMsg))
								.setNeutralButton(getResources().getString(R.string.overflowItemsButton), new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{
									}
								});
								builder.show();
							}
						});
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							builder = new AlertDialog.Builder(activity);
							builder.setCancelable(false);
							builder.setTitle(getResources().getString(R.string.errorDataReceiveTitle))
							.setMessage(getResources().getString(R.string.errorDataReceiveMsg))
							.setPositiveButton(getResources().getString(R.string.errorDataReceiveButton1), new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									loadCityFromSearchList(latitude, longitude, cityName);
								}
							}) 
							.setNegativeButton(getResources().getString(R.string.errorDataReceiveButton2), new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{

								}
							});
							builder.show();
						}
					});
				}

				// Reached on every path once the work and posts are done, including the error
				// paths.
				pd.dismiss();
			}
		}).start();
	}

	/**
	 * Adds a weather marker at the tapped point under the same limit of fewer than 4 stored
	 * woeids. On failure, the error dialog's retry calls this method again with the same point.
	 */
	private void addMeteoHere(final LatLng longpressLocation)
	{
		pd.show();

		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				try
				{
					if(woeidDatabase.getAllWoeid().size() < 4)
					{
						mapMarkerController.createMeteoMarkerFromLocation(longpressLocation,"", 5, false, true, false);		
					}
					else
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run() 
							{
								pd.dismiss();
								builder = new AlertDialog.Builder(activity);
								builder.setCancelable(false);
								builder.setTitle(getResources().getString(R.string.overflowItemsTitle))
								.setMessage(getResources().getString(R.string.overflowItemsMsg))
								.setNeutralButton(getResources().getString(R.string.overflowItemsButton), new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{
									}
								});
								builder.show();
							}
						});
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();

					runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							pd.dismiss();
							builder = new AlertDialog.Builder(activity);
							builder.setCancelable(false);
							builder.setTitle(getResources().getString(R.string.errorDataReceiveTitle))
							.setMessage(getResources().getString(R.string.errorDataReceiveMsg))
							.setPositiveButton(getResources().getString(R.string.errorDataReceiveButton1), new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									addMeteoHere(longpressLocation);
								}
							}) 
							.setNegativeButton(getResources().getString(R.string.errorDataReceiveButton2), new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{

								}
							});
							builder.show();
						}
					});
				} 
			} 
		}).start(); 
	}

	/**
	 * With no known location, it geocodes the locale's country display name and centres on the
	 * first match, if any. With a known point, it centres on that point. Geocoder I/O errors are
	 * only printed.
	 */
	@SuppressWarnings("deprecation")
	public void locateMapFromCountryCode()
	{
		if(geoLocationController.getPoint() == null)
		{
			try
			{
				Geocoder geocoder = new Geocoder(activity);
				// Uses the locale's country display name as a place query and takes the first
				// match, if there is one.
				List<Address> ads = geocoder.getFromLocationName(activity.getResources().getConfiguration().locale.getDisplayCountry(),1);
				if(!ads.isEmpty())
					locateMap(""+ads.get(0).getLatitude(), ""+ads.get(0).getLongitude());
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// The coordinates are turned into strings here and parsed back in locateMap.
			locateMap(""+geoLocationController.getPoint().latitude, ""+geoLocationController.getPoint().longitude);
		}
	}

	/**
	 * Parses both strings, centres the map, then animates to the initial zoom. Unparseable input
	 * is caught and printed, and the map stays where it was.
	 */
	@SuppressWarnings("deprecation")
	public void locateMap(String latitude, String longitude)
	{
		try
		{
			LatLng point = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
			CameraUpdate center = CameraUpdateFactory.newLatLng(point);
			CameraUpdate zoom = CameraUpdateFactory.zoomTo(getResources().getInteger(R.integer.initial_zoom));
			myMapView.moveCamera(center);
			myMapView.animateCamera(zoom);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Puts an overlay on top of the map. It hides the ad and the floating buttons, closes the
	 * settings panel if it is open (performClick runs its close toggle), and then slides the view
	 * in from 500 px to the right over 200 ms.
	 */
	@SuppressLint("NewApi")
	public void addViewToMainLayout(View view)
	{
		AdView adView = (AdView)mainLayout.findViewById(R.id.adView);
		adView.setVisibility(View.INVISIBLE);
		addLocationButton.setVisibility( View.INVISIBLE);
		locationButton.setVisibility(View.INVISIBLE);

		if(settingsAnimation.isDown() )settingsViewController.performClick();
		settingsViewController.setVisibility(View.INVISIBLE);

		Animation animation = new TranslateAnimation(500.0f, 0.0f, 0.0f, 0.0f);
		animation.setDuration(200);
		animation.setFillAfter(true);
		view.setAnimation(animation);
		// Tagged by stack depth, so the first overlay is "extraView0" and the next "extraView1".
		// removeViewFromMainLayout finds the view again by this tag.
		view.setTag("extraView" + extraView.size());
		contentsLayout.addView(view);
		extraView.push(view);

		view.startAnimation(animation); 
		view.dispatchWindowFocusChanged(true);
	}

	/**
	 * Pops the top overlay and removes the view with the same tag from the layout. Callers must
	 * ensure the stack is not empty, as onBackPressed does by checking isEmpty first.
	 */
	@SuppressLint("NewApi")
	public View removeViewFromMainLayout()
	{
		View view = extraView.pop();
		contentsLayout.removeView(contentsLayout.findViewWithTag(view.getTag()));
		return view;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true; 
	}

	@Override 
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
		case R.id.menuItem1:
			// Opens the URL held in the wundergroundUrl string resource in a browser.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.wundergroundUrl)));
			startActivity(browserIntent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the Facebook callback manager, which the share dialog's
		// results come back through.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back handling works in a fixed order. An open settings panel (width above 0) is closed
	 * first, then an expanded list (height above 0) is collapsed. With no overlay left, an
	 * interstitial is shown if loaded and the activity finishes. Otherwise the hidden controls are
	 * restored and the top overlay is popped. Any exception also leads to the interstitial and
	 * finish.
	 */
	@SuppressLint("NewApi")
	@Override 
	public void onBackPressed()
	{
		try
		{
			if(settingsViewContainer.getLayoutParams().width > 0)
			{
				// Sound effects are switched off around the programmatic click, so closing by back
				// key makes no click sound.
				settingsViewController.setSoundEffectsEnabled(false);
				settingsViewController.performClick();
				settingsViewController.setSoundEffectsEnabled(true);
			}
			else if(listViewContainer.getLayoutParams().height > 0)
			{
				listViewController.setSoundEffectsEnabled(false);
				listViewController.performClick();
				listViewController.setSoundEffectsEnabled(true);
			}
			else if(extraView.isEmpty())
			{
				loadInterstitial();
				finish();
			}
			else
			{
				AdView adView = (AdView)mainLayout.findViewById(R.id.adView);
				adView.setVisibility(View.VISIBLE);
				addLocationButton.setVisibility( View.VISIBLE);
				locationButton.setVisibility(View.VISIBLE);
				settingsViewController.setVisibility(View.VISIBLE);
				removeViewFromMainLayout();
			}
		}
		catch(Exception e)
		{
			loadInterstitial();
			finish();
		}
	}

	@Override
	public void onLowMemory() 
	{
		// Empties the parser and image caches when the system reports low memory.
		MeteoParserFactory.createMeteoParser().clearCache();
		SyncImageLoader.getInstance().clearCache();
	}

	/**
	 * Lets other classes send codes to dispatchMessageForActivity. It returns null until init has
	 * run.
	 */
	public Handler getHandler() 
	{
		return handler;
	}

	public int getmAppWidgetId()
	{
		return mAppWidgetId;
	}

	public ShareDialog getShareDialog()
	{
		return shareDialog;
	}

	/**
	 * Builds an ad request that includes a test-device entry and loads the interstitial. It is
	 * called from onCreate and after every close.
	 */
	private void requestNewInterstitial() 
	{
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
		.build();
		mInterstitialAd.loadAd(adRequest);
	}
}
