// Stand-in for the Google Maps client's Marker: a row (icon, title, snippet) in the stand-in map
// view. A click on the row is a click on the marker's info window.
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Marker {
    private final MarkerOptions options;
    private final View row;

    public Marker(MarkerOptions options, ViewGroup map, View.OnClickListener onInfoWindowClick) {
        this.options = options;
        LinearLayout row = new LinearLayout(map.getContext());
        ImageView icon = new ImageView(map.getContext());
        if (options.icon != null) icon.setImageBitmap(options.icon.bitmap);
        row.addView(icon);
        TextView text = new TextView(map.getContext());
        text.setText(options.title + "\n" + options.snippet);
        row.addView(text);
        row.setBackgroundColor(0xCCFFFFFF);
        row.setOnClickListener(onInfoWindowClick);
        map.addView(row);
        this.row = row;
    }

    public String getTitle() {
        return options.title;
    }

    public void remove() {
        ((ViewGroup) row.getParent()).removeView(row);
    }
}
