/*
 * Builds and keeps up to date the Android view for a city list with a live text search above it;
 * createView creates it, and addItems and removeItem change it later. Typing in the search bar
 * filters the full list by city, country or region. Each time it swaps in a new adapter and a new
 * item-click listener for the list now shown, and moves the map through the activity. Every
 * refresh builds a new MeteoListAdapter instead of changing the old one. A click opens
 * DetailActivity with the item's woeid, region and link. createView must run before addItems,
 * removeItem or getList, since they all use the list it creates.
 */
package rd.appwidget.weathermapwidget.customviews;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import rd.appwidget.weathermapwidget.R;
import rd.appwidget.weathermapwidget.activity.DetailActivity;
import rd.appwidget.weathermapwidget.activity.MainActivity;
import rd.appwidget.weathermapwidget.adapters.MeteoListAdapter;
import rd.appwidget.weathermapwidget.geolocation.GeoLocationController;
import rd.appwidget.weathermapwidget.meteo.MeteoObject;

/**
 * Builds the city list screen: a search bar, the list below it and a "no results" message in the
 * same area. The full list lives in feedsList and the current search result in filteredList; a
 * filter is active while searchedString is set.
 */
public class MeteoListView {

    /**
     * Created in createView, and the same ListView then receives each new adapter and click
     * listener.
     */
    private ListView list;
    private MainActivity activity;
    /**
     * Never reused: each setup method builds a fresh adapter, which the caller then sets on list.
     */
    private MeteoListAdapter adapter;
    /**
     * The class's own copy of the full data: createView copies its argument, so later changes to
     * the caller's list do not reach it.
     */
    private ArrayList<MeteoObject> feedsList = new ArrayList<MeteoObject>();
    /**
     * The search result, always derived from feedsList; it is reset to empty when the search text
     * is cleared.
     */
    private ArrayList<MeteoObject> filteredList = new ArrayList<MeteoObject>();
    /**
     * Null means no filter is active; getFeedsList, addItems and removeItem all branch on this.
     */
    private String searchedString;
    private TextView noResultsMessage;

    /**
     * Only stores the activity; no view exists until createView is called.
     */
    public MeteoListView(MainActivity activity) {
        this.activity = activity;
        adapter = null;
    }

    /**
     * Returns a RelativeLayout that holds the no-results message, the list and the search bar. The
     * message and the list fill the same area below the bar. When called on the UI thread,
     * runOnUiThread runs the search-bar block at once; otherwise the bar is added once the posted
     * block runs.
     */
    public View createView(ArrayList<MeteoObject> meteoList) {

        RelativeLayout view = new RelativeLayout(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);

        noResultsMessage = new TextView(activity);
        RelativeLayout.LayoutParams noResultsMessageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The message and the list are both placed below layoutSearchBar, so they overlap. The
        // message is only seen when it is made visible over a list with no rows.
        noResultsMessageLayoutParams.addRule(RelativeLayout.BELOW, R.id.layoutSearchBar);
        noResultsMessage.setLayoutParams(noResultsMessageLayoutParams);
        noResultsMessage.setTypeface(noResultsMessage.getTypeface(), Typeface.BOLD);
        noResultsMessage.setTextSize(20);
        noResultsMessage.setTextColor(Color.WHITE);
        noResultsMessage.setGravity(Gravity.CENTER);
        noResultsMessage.setText(activity.getResources().getString(R.string.no_search_result_text));
        noResultsMessage.setVisibility(View.INVISIBLE);
        view.addView(noResultsMessage);

        feedsList = new ArrayList<>(meteoList);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.layoutSearchBar);
        list = new ListView(activity);
        list.setLayoutParams(params);
        list.setDrawingCacheEnabled(true);
        list.setDrawingCacheQuality(ViewGroup.DRAWING_CACHE_QUALITY_HIGH);
        list.setScrollingCacheEnabled(true);
        list.setClickable(true);
        // Starts with the unfiltered listener, to match the unfiltered adapter set further down.
        setupClickListener();

        //search feature
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View searchBarView = activity.getLayoutInflater().inflate(R.layout.search_bar, null);
                EditText editSearchBar = (EditText) searchBarView.findViewById(R.id.editSearchBar);
                editSearchBar.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The inner else binds to the second if. So the placeholder text does
                        // nothing at all, while an empty string clears the filter.
                        if (!s.toString().equals(activity.getResources().getString(R.string.search_initial_text)))
                            if (!s.toString().equals("")) {
                                searchedString = s.toString();
                                // Always filters the full list, not the previous result, so
                                // deleting characters widens the match again: typing "par" and
                                // then backspacing to "pa" filters feedsList afresh both times.
                                filteredList = itemsFilter(feedsList);
                                if (!filteredList.isEmpty()) {
                                    // The adapter and the listener are replaced together, so the
                                    // click listener indexes the same list the adapter shows. The
                                    // map then centres on the first match.
                                    setupAdapterAfterFiltering(filteredList);
                                    list.setAdapter(adapter);
                                    setupClickListenerAfterFiltering();
                                    noResultsMessage.setVisibility(View.INVISIBLE);
                                    activity.findAndFocusLocation(new LatLng(Double.parseDouble(filteredList.get(0).getLatiutude()), Double.parseDouble(filteredList.get(0).getLongitude())));
                                } else {
                                    // Even with no matches, an empty adapter is set so the old
                                    // rows disappear. The message is shown, and the map goes back
                                    // to the first item of the full list if there is one.
                                    setupAdapterAfterFiltering(filteredList);
                                    list.setAdapter(adapter);
                                    setupClickListenerAfterFiltering();
                                    noResultsMessage.setVisibility(View.VISIBLE);
                                    if(!feedsList.isEmpty())
                                    activity.findAndFocusLocation(new LatLng(Double.parseDouble(feedsList.get(0).getLatiutude()), Double.parseDouble(feedsList.get(0).getLongitude())));
                                }
                            } else {
                                // Clearing the search restores the full list and its listener. The
                                // message is hidden only when the list has rows.
                                searchedString = null;
                                filteredList = new ArrayList<>();
                                setupAdapter();
                                setupClickListener();
                                list.setAdapter(adapter);
                                if (list.getCount() > 0)
                                    noResultsMessage.setVisibility(View.INVISIBLE);
                                if(!feedsList.isEmpty())
                                    activity.findAndFocusLocation(new LatLng(Double.parseDouble(feedsList.get(0).getLatiutude()), Double.parseDouble(feedsList.get(0).getLongitude())));
                            }
                    }
                    @Override
                    public void afterTextChanged(Editable s) {}
                });
                // The BELOW rules set on the message and the list refer to this view's id once it
                // sits in the same RelativeLayout.
                RelativeLayout searchBarLayout = (RelativeLayout) searchBarView.findViewById(R.id.layoutSearchBar);
                view.addView(searchBarLayout);
            }
        });

        setupAdapter();
        list.setAdapter(adapter);
        // Scrolls to the first row of the adapter just set.
        list.setSelection(0);
        view.addView(list);

        return view;
    }

    /**
     * Passes the feedsList field itself to a new adapter bound to list.
     */
    private void setupAdapter() {
        adapter = new MeteoListAdapter(activity, feedsList, list);
    }

    /**
     * The parameter hides the field, so the adapter shows the list passed in (the filter result),
     * not the full list.
     */
    private void setupAdapterAfterFiltering(ArrayList<MeteoObject> feedsList) {
        adapter = new MeteoListAdapter(activity, feedsList, list);
    }

    /**
     * Reads feedsList by position, so it must only be attached while the adapter shows feedsList.
     * It goes back, moves the map to the item and then opens DetailActivity.
     */
    private void setupClickListener() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                String latitude = feedsList.get(position).getLatiutude();
                String longitude = feedsList.get(position).getLongitude();
                String link = feedsList.get(position).getLink();
                String region = feedsList.get(position).getRegion();
                String woeid = feedsList.get(position).getWoeid();
                Intent intent = new Intent(activity, DetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("woeid", woeid);
                intent.putExtra("region", region);
                intent.putExtra("link", link);
                activity.onBackPressed();
                activity.locateMap(latitude, longitude);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Like the unfiltered listener but indexes filteredList, and it does not call locateMap before
     * opening DetailActivity.
     */
    private void setupClickListenerAfterFiltering() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                String link = filteredList.get(position).getLink();
                String region = filteredList.get(position).getRegion();
                String woeid = filteredList.get(position).getWoeid();
                Intent intent = new Intent(activity, DetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("woeid", woeid);
                intent.putExtra("region", region);
                intent.putExtra("link", link);
                activity.onBackPressed();
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Keeps the items, in input order, whose city, country or region contains searchedString,
     * ignoring case and the surrounding spaces. For example, " Rome " becomes "rome" and matches a
     * city "Rome" or a region "Rome Province". searchedString must be non-null when this is
     * called.
     */
    public ArrayList<MeteoObject> itemsFilter(ArrayList<MeteoObject> items) {
        ArrayList<MeteoObject> filteredItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).getCity().toLowerCase().contains(searchedString.toLowerCase().trim()) ||
                    items.get(i).getCountry().toLowerCase().contains(searchedString.toLowerCase().trim()) ||
                    items.get(i).getRegion().toLowerCase().contains(searchedString.toLowerCase().trim()))
                filteredItems.add(items.get(i));
        return filteredItems;
    }

    /**
     * Appends to the full list, which is shown again at once unless a filter is active. The map
     * moves to the first new item only while no device location is known.
     */
    public void addItems(ArrayList<MeteoObject> items) {
        feedsList.addAll(items);
        if (searchedString == null) {
            setupClickListener();
            setupAdapter();
            list.setAdapter(adapter);
        }
        // Runs in both branches. While a filter is active, the current rows are redrawn, but the
        // new items do not enter filteredList until the search text changes.
        list.invalidateViews();
        // Reads the shared controller; its point stays null until a location fix has been stored.
        GeoLocationController geoLocationController = GeoLocationController.getInstance();
        if (geoLocationController.getPoint() == null)
            if (items.size() > 0) {
                MeteoObject firstItem = items.get(0);
                activity.locateMap("" + firstItem.getLatiutude(), "" + firstItem.getLongitude());
            }
    }

    /**
     * Drops the entries with this woeid from the full list, then rebuilds whichever view is
     * active. While filtering, filteredList is edited too, and the adapter and listener are
     * rebuilt for each entry removed from it.
     */
    public void removeItem(String woeid) {
        for (int i = 0; i < feedsList.size(); i++)
            if (feedsList.get(i).getWoeid().equals(woeid))
                feedsList.remove(i);
        if (searchedString == null) {
            setupClickListener();
            setupAdapter();
            list.setAdapter(adapter);
            // Here the message can only be hidden, never shown.
            if (list.getCount() > 0)
                noResultsMessage.setVisibility(View.INVISIBLE);
            list.invalidateViews();
        } else {
            for (int i = 0; i < filteredList.size(); i++)
                if (filteredList.get(i).getWoeid().equals(woeid)) {
                    filteredList.remove(i);
                    setupAdapterAfterFiltering(filteredList);
                    list.setAdapter(adapter);
                    setupClickListenerAfterFiltering();
                    if (list.getCount() > 0)
                        noResultsMessage.setVisibility(View.INVISIBLE);
                    else
                        noResultsMessage.setVisibility(View.VISIBLE);
                    list.invalidateViews();
                }
        }
    }

    /**
     * Null until createView has run.
     */
    public ListView getList() {
        return list;
    }

    /**
     * Returns the list now on screen, the filter result while a search is active and the full list
     * otherwise, so a ListView position indexes straight into it.
     */
    public ArrayList<MeteoObject> getFeedsList() {
        return searchedString == null ? feedsList : filteredList;
    }
}
