/*
 * Binds each MeteoObject of a list to a recycled row that shows city, place, description,
 * temperatures, last update time and a weather icon. A MeteoListViewCache kept in each row's tag
 * saves repeated child view lookups. The icon comes from the shared AsyncImageLoader. A bitmap it
 * returns at once is shown directly; otherwise the row keeps its progress bar until the loader's
 * callback finds the row again through position-based tags. Tapping a row's disclosure image asks
 * for confirmation, then has MainActivity remove the item by its woeid.
 */
package rd.appwidget.weathermapwidget.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import rd.appwidget.weathermapwidget.R;
import rd.appwidget.weathermapwidget.activity.MainActivity;
import rd.appwidget.weathermapwidget.meteo.MeteoObject;
import rd.appwidget.weathermapwidget.net.AsyncImageLoader;
import rd.appwidget.weathermapwidget.net.AsyncImageService;
import rd.appwidget.weathermapwidget.utils.DateTransform;
import rd.appwidget.weathermapwidget.utils.PreferencesManager;

public class MeteoListAdapter extends ArrayAdapter<MeteoObject> {
	/**
	 * The list this adapter feeds. The image callback searches it by tag because the row given to
	 * getView may have been recycled by the time an image arrives.
	 */
	private ListView listView;
	private MainActivity activity;
	public AsyncImageLoader asyncImageLoader;
	/**
	 * Scale factor applied to every icon bitmap before display. With the value 2 set in the
	 * constructor, a 50x50 bitmap is shown as 100x100.
	 */
	private double k;

	public MeteoListAdapter(MainActivity activity, List<MeteoObject> feeds,
			ListView listView) {
		// The resource id can be 0 because getView inflates meteo_listview_cell itself and never
		// uses ArrayAdapter's default row view.
		super(activity, 0, feeds);
		this.listView = listView;
		this.activity = activity;
		asyncImageLoader = AsyncImageService.getInstance().getLoader();
		k = 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the current weather item
		View rowView = convertView;
		final MeteoObject item = getItem(position);
		// If needed, inflate the convertView
		// This is our performance booster
		// convertView is the old view that used
		// to hold a row, but it can now be used for another
		final MeteoListViewCache viewCache;

		// A null convertView means there is no row to reuse, so a new one is inflated and its
		// cache attached; otherwise the cache stored in the tag is reused.
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.meteo_listview_cell, null);

			// Cache our views in a ViewCache instance
			viewCache = new MeteoListViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (MeteoListViewCache) rowView.getTag();
		}

		ImageView thumbView = viewCache.getThumbView();
		// This reset runs on every bind because a recycled row may still show the previous item's
		// icon. The icon stays hidden and the progress bar shown until this item's bitmap is set.
		// The tag ties the view to this position for the callback below.
		thumbView.setVisibility(ImageView.INVISIBLE);
		thumbView.setTag("meteoList" + position);

		ImageView cellDisclosure = viewCache.getCellDisclosure();
		// The listener is replaced on every bind so that it captures the item at the current
		// position, not the one the row showed before.
		cellDisclosure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.builder = new AlertDialog.Builder(activity);
				// The dialog is not cancelable, so it closes only through one of its two buttons;
				// the negative button does nothing beyond closing it.
				activity.builder.setCancelable(false);
				activity.builder
						.setTitle(
								activity.getResources().getString(
										R.string.confirmOperationTitle))
						.setMessage(
								activity.getResources().getString(
										R.string.confirmOperationMsg1))
						.setPositiveButton(
								activity.getResources().getString(
										R.string.confirmOperationButton1),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										new Thread(new Runnable() {

											@Override
											public void run() {
												activity.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														activity.removeMeteoItem(item
																.getWoeid());
														activity.pd.dismiss();

													}
												});
											}
										}).start();
									}
								})
						.setNegativeButton(
								activity.getResources().getString(
										R.string.confirmOperationButton2),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {

									}
								});
				activity.builder.show();
			}
		});

		ProgressBar thumbViewDefault = viewCache.getThumbViewDefault();
		thumbViewDefault.setVisibility(View.VISIBLE);
		thumbViewDefault.setTag("progressBar" + position);

		String urlImage = item.getImageUrl();
		// The position is handed to the loader and comes back in imageLoaded, where it shadows the
		// outer position. The lookups by "meteoList"+position and "progressBar"+position find a
		// row only if some row still carries that position's tags.
		Bitmap cacheBitmap = asyncImageLoader.loadBitmap(urlImage,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap imageBitmap,
							String imageUrl, int position) {
						ImageView imageViewByTag = (ImageView) listView
								.findViewWithTag("meteoList" + position);
						ProgressBar progress = (ProgressBar) listView
								.findViewWithTag("progressBar" + position);
						// If no row carries the tag or no bitmap arrived, the update is dropped.
						if (imageViewByTag != null && imageBitmap != null) {
							Bitmap scaledBitmap = Bitmap.createScaledBitmap(
									imageBitmap,
									(int) (imageBitmap.getWidth() * k),
									(int) (imageBitmap.getHeight() * k), false);
							imageViewByTag.setImageBitmap(scaledBitmap);
							progress.setVisibility(ProgressBar.INVISIBLE);
							imageViewByTag.setVisibility(ImageView.VISIBLE);
						}
					}
				}, position);
		// A non-null return is a bitmap the loader already has, so the row is filled now without
		// waiting for the callback.
		if (cacheBitmap != null) {
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(cacheBitmap,
					(int) (cacheBitmap.getWidth() * k),
					(int) (cacheBitmap.getHeight() * k), false);
			thumbView.setImageBitmap(scaledBitmap);
			// Remove the "loading" view
			thumbViewDefault.setVisibility(ProgressBar.INVISIBLE);
			thumbView.setVisibility(ImageView.VISIBLE);
		}
		// Set the text for the city
		TextView textView = viewCache.getCityView();
		textView.setText(item.getCity());

		TextView countryView = viewCache.getCountryView();
		// Shows the region with the country code in brackets when both are set, the region alone
		// when the code is empty, and the full country when the region is empty. For example,
		// region "Bavaria" with code "DE" gives "Bavaria (DE)".
		countryView
				.setText(!item.getRegion().equals("") ? item.getRegion()
						+ (!item.getCountryCode().equals("") ? " ("
								+ item.getCountryCode() + ")" : "") : item
						.getCountry());

		TextView descriptionView = viewCache.getDescriptionView();
		descriptionView.setText(item.getDescription());

		TextView tempView = viewCache.getTempView();
		tempView.setText(item.getTemp(activity) + "°"
				+ PreferencesManager.loadUnitTemp(activity));

		TextView minMaxTemp = viewCache.getMinMaxTempView();
		// Min and max come from the first entry of getItems(), so every item needs at least one
		// entry there.
		minMaxTemp.setText(item.getItems().get(0).getTempMin(activity) + "° | "
				+ item.getItems().get(0).getTempMax(activity) + "°");

		TextView lastUpdate = viewCache.getLastUpdateView();
		lastUpdate
				.setText(activity.getResources().getString(R.string.last_update)
						+ " "
						+ DateTransform.formatDateTime(item.getLastUpdate()));

		// Return the completed view to render on screen
		return rowView;
	}
}
