/*
 * Loads one city's weather on a worker thread and then builds its screen on the UI thread, with a
 * progress dialog up for the whole load. onCreate reads the woeid and calls loadDetail. The
 * background run in loadDetail fetches the MeteoObject and its icon, then posts the view building
 * back to the UI thread. A failure on either thread ends in showError, whose retry button calls
 * loadDetail again and whose other button finishes the activity.
 */
package rd.appwidget.weathermapwidget.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.ShareDialog;

import rd.appwidget.weathermapwidget.R;
import rd.appwidget.weathermapwidget.customviews.DetailsView;
import rd.appwidget.weathermapwidget.meteo.MeteoObject;
import rd.appwidget.weathermapwidget.meteo.MeteoParserFactory;
import rd.appwidget.weathermapwidget.net.SyncImageLoader;
import rd.appwidget.weathermapwidget.utils.MyProgressDialog;
import rd.appwidget.weathermapwidget.utils.PreferencesManager;

/**
 * Shows the weather and the forecast days of the city whose woeid comes with the "woeid" extra.
 */
public class DetailActivity extends Activity
{
	/**
	 * Always this activity; the anonymous runnables and dialog listeners use it as their context.
	 */
	private DetailActivity activity;
	private MyProgressDialog pd;
	private ShareDialog shareDialog;
	private CallbackManager callbackManager;
	private String woeid;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The SDK is set up here, before the callback manager and the share dialog are created.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);

		// Must come before any setContentView; here the content is set only later, when the result
		// of loadDetail reaches the UI thread.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity = this;
		// Null when the intent has no such extra; it is passed on unchanged to the parser.
		woeid = getIntent().getStringExtra("woeid");

		pd = new MyProgressDialog(this);
		pd.setIndeterminate(true);
		// Not cancelable, so the spinner stays until the view is built or showError dismisses it.
		pd.setCancelable(false);
		loadDetail();
	}

	private void loadDetail()
	{
		pd.show();

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The temperature unit is read from the saved preferences at each load, so a
					// retry uses the current setting.
					final MeteoObject object = MeteoParserFactory.createMeteoParser().getMeteoObjectFromWOEID(activity, woeid, PreferencesManager.loadUnitTemp(activity), true);
					// The icon is fetched here, off the UI thread; createView then takes it from
					// the loader's memory cache. The views themselves are built on the UI thread.
					SyncImageLoader.getInstance().loadImageFromUrl(object.getImageUrl());

					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								// Building the views can fail as well, and that case also reaches
								// showError, which dismisses the progress dialog.
								setContentView(new DetailsView(activity, object).createView());
								pd.dismiss();
							}
							catch(Exception e)
							{
								e.printStackTrace();
								showError();
							}
						}
					});
				}
				catch(Exception e)
				{
					e.printStackTrace();
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							showError();
						}
					});
				}
			}
		}).start();
	}

	private void showError()
	{
		// Dismissed first, because a retry through loadDetail shows it again.
		pd.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		builder.setTitle(getResources().getString(R.string.errorDataReceiveTitle))
		.setMessage(getResources().getString(R.string.errorDataReceiveMsg))
		.setPositiveButton(getResources().getString(R.string.errorDataReceiveButton1), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				loadDetail();
			}
		})
		.setNegativeButton(getResources().getString(R.string.errorDataReceiveButton2), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is also handed to the callback manager created in onCreate.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public ShareDialog getShareDialog()
	{
		return shareDialog;
	}
}
