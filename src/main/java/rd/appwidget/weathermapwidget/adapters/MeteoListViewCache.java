/*
 * Holds the child views of one list row. Each getter looks its view up with findViewById on the
 * first call and returns the stored reference afterwards. MeteoListAdapter stores one instance in
 * each row's tag, so a recycled row reuses the lookups done when it was inflated. The lookups need
 * the row to come from a layout that contains these ids.
 */
package rd.appwidget.weathermapwidget.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import rd.appwidget.weathermapwidget.R;

public class MeteoListViewCache {
	// Base view which contains all others views
	private View cellView;
	// The thumbnail image
	private ImageView thumbView;
	// The loading progress bar
	private ProgressBar thumbViewDefault;
	private ImageView cellDisclosure;

	// The city name
	private TextView cityView;
	private TextView descriptionView;

	private TextView countryView;
	private TextView tempView;
	private TextView minMaxTemp;
	private TextView lastUpdate;

	/**
	 * No lookup happens here. Each child is found lazily, so views that are never requested are
	 * never searched for.
	 */
	public MeteoListViewCache(View baseView) {
		this.cellView = baseView;
	}

	public TextView getCityView() {
		// If the id is missing from the layout, findViewById yields null, the field stays null and
		// the search repeats on each call.
		if (cityView == null) {
			cityView = (TextView) cellView.findViewById(R.id.cellCity);
		}
		return cityView;
	}

	public TextView getCountryView() {
		if (countryView == null) {
			countryView = (TextView) cellView.findViewById(R.id.cellCountry);
		}
		return countryView;
	}

	public TextView getDescriptionView() {
		if (descriptionView == null) {
			descriptionView = (TextView) cellView
					.findViewById(R.id.cellDescription);
		}
		return descriptionView;
	}

	public TextView getTempView() {
		if (tempView == null) {
			tempView = (TextView) cellView.findViewById(R.id.cellTemp);
		}
		return tempView;
	}
	
	public TextView getMinMaxTempView() {
		if (minMaxTemp == null) {
			minMaxTemp = (TextView) cellView.findViewById(R.id.cellMinMaxTemp);
		}
		return minMaxTemp;
	}

	public TextView getLastUpdateView() {
		if (lastUpdate == null) {
			lastUpdate = (TextView) cellView.findViewById(R.id.cellLastUpdate);
		}
		return lastUpdate;
	}

	public ImageView getThumbView() {
		if (thumbView == null) {
			thumbView = (ImageView) cellView.findViewById(R.id.cellThumb);
		}
		return thumbView;
	}

	public ImageView getCellDisclosure() {
		if (cellDisclosure == null) {
			cellDisclosure = (ImageView) cellView
					.findViewById(R.id.cellDisclosure);
		}
		return cellDisclosure;
	}

	public ProgressBar getThumbViewDefault() {
		if (thumbViewDefault == null) {
			thumbViewDefault = (ProgressBar) cellView
					.findViewById(R.id.cellThumbDefault);
		}
		return thumbViewDefault;
	}
}
