/*
 * Shows a list dialog of social targets taken from the socials string array, each row paired by
 * position with an icon from icons. From it the user shares either the app link or one weather
 * report. Position 0 opens a Twitter tweet-intent URL through ACTION_VIEW, and position 1 builds a
 * Facebook ShareLinkContent and shows it through a ShareDialog. shareApp gets that dialog from
 * MainActivity, while shareMeteoInfo receives it from the caller together with the MeteoObject.
 * Weather temperatures end with the saved unit letter from PreferencesManager.
 */
package rd.appwidget.weathermapwidget.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.net.URLEncoder;
import java.util.ArrayList;

import rd.appwidget.weathermapwidget.R;
import rd.appwidget.weathermapwidget.activity.MainActivity;
import rd.appwidget.weathermapwidget.adapters.MapMenuListAdapter;
import rd.appwidget.weathermapwidget.map.MapMenuObject;
import rd.appwidget.weathermapwidget.meteo.MeteoObject;
import rd.appwidget.weathermapwidget.meteo.MeteoParser;
import rd.appwidget.weathermapwidget.meteo.MeteoParserFactory;

public class SharingService {
	public static String TAG = "SharingService";
	
	/**
	 * Indexed in step with R.array.socials: entry 0 goes with the first social name and entry 1
	 * with the second. This array needs at least as many entries as that resource, or the loops
	 * below throw ArrayIndexOutOfBoundsException.
	 */
	public static final int[] icons = new int[] {
		R.drawable.twitter, 
		R.drawable.facebook
	};
	
	public static void shareApp(final MainActivity activity) {
		CharSequence[] options = activity.getResources().getStringArray(R.array.socials);
		
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        
        ArrayList<MapMenuObject> optionsArray = new ArrayList<MapMenuObject>();
		
        // Creates one row object per social name, titled with the name's string form and given the
        // icon at the same index.
        for(int i = 0; i < options.length; i++) {
        	MapMenuObject option = new MapMenuObject();
        	
            option.setTitle("" + options[i]);
        	option.setIcon(icons[i]);
        	
			optionsArray.add(option);
        }
		        
        View customTitleView = activity.getLayoutInflater().inflate(R.layout.map_menu_header, null);
		TextView title = (TextView) customTitleView.findViewById(R.id.title);
		title.setText(activity.getResources().getString(R.string.shareAppTitle));
		builder.setCustomTitle(customTitleView);

        builder.setAdapter(new MapMenuListAdapter(activity, optionsArray), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	//share on twitter
            	if(which == 0) {
            		// The market URL is percent-encoded because it becomes the value of the url
            		// query parameter. The app name goes into button_hashtag as is.
            		String encodedUrl = URLEncoder.encode(activity.getResources().getString(R.string.appMarketUrl));
                
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://twitter.com/intent/tweet?button_hashtag="+ activity.getResources().getString(R.string.app_name) + "&url=" + encodedUrl));
                    activity.startActivity(intent);
            	} else if(which == 1) {
            		// If the SDK reports that link content cannot be shown, the click does
            		// nothing. The market URL is passed as the post's quote.
            		if(ShareDialog.canShow(ShareLinkContent.class)) {
            		    ShareLinkContent linkContent = new ShareLinkContent.Builder()
            		            .setContentTitle(activity.getResources().getString(R.string.app_name))
            		            .setImageUrl(Uri.parse(activity.getResources().getString(R.string.appMarketIconUrl)))
            		            .setContentDescription(activity.getResources().getString(R.string.app_description))
            		            .setQuote(activity.getResources().getString(R.string.appMarketUrl))
            		            .build();
            		    activity.getShareDialog().show(linkContent);
            		}
            	}
            }
        });
        
        // Showing Alert Message
        AlertDialog alert = builder.create();
        alert.show();
	}
	
	/**
	 * isTodayMeteo chooses the temperature text. When true it is the current temperature followed
	 * by the unit, e.g. "21°c"; when false it is a min|max range, e.g. "12°|20°c". meteo.getDate()
	 * must not be null, because both share paths split it.
	 */
	public static void shareMeteoInfo(final Activity activity, final MeteoObject meteo, final boolean isTodayMeteo, final ShareDialog shareDialog) {
		CharSequence[] options = activity.getResources().getStringArray(R.array.socials);
		
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        
        ArrayList<MapMenuObject> optionsArray = new ArrayList<MapMenuObject>();
		
        for(int i = 0; i < options.length; i++) {
        	MapMenuObject option = new MapMenuObject();
        	
            option.setTitle("" + options[i]);
        	option.setIcon(icons[i]);
        	
			optionsArray.add(option);
        }
		        
        View customTitleView = activity.getLayoutInflater().inflate(R.layout.map_menu_header, null);
		TextView title = (TextView) customTitleView.findViewById(R.id.title);
		title.setText(activity.getResources().getString(R.string.shareMeteoInfoTitle));
		builder.setCustomTitle(customTitleView);
		
		builder.setAdapter(new MapMenuListAdapter(activity, optionsArray), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	//share on twitter
            	if(which == 0) {
            		String encodedUrl = URLEncoder.encode(activity.getResources().getString(R.string.appMarketUrl));
                
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    
                    String date = meteo.getDate();
                    // Splits the date on single spaces and rejoins it with a space before each
                    // part, so "x y" becomes " x y". Empty pieces left by consecutive spaces still
                    // add their spaces.
                    String[] dateArray = date.split(" ");
    		    	String dateString = "";
    		    	
    		    	for(int i=0; i < dateArray.length; i++) {
    		    		dateString += " " + dateArray[i];
    		    	}
                    
                    // Each text chunk is percent-encoded separately and then joined: city and
                    // country, the localized date label and date, then the description with
                    // temperature and unit. The hashtag and the encoded market URL follow as their
                    // own parameters.
                    intent.setData(Uri.parse("https://twitter.com/intent/tweet?" + 
                    		"text=" + URLEncoder.encode(meteo.getCity() + " (" + meteo.getCountry() + ") - ") +
                    		URLEncoder.encode(activity.getResources().getString(R.string.shareMeteoInfoDateLabel) + " " + dateString + " - ") +
                    		URLEncoder.encode(meteo.getDescription() + " (" + (isTodayMeteo ? meteo.getTemp(activity) + "\u00b0" : meteo.getTempMin(activity) + "\u00b0|" + meteo.getTempMax(activity) + "\u00b0") + PreferencesManager.loadUnitTemp(activity) + ") ") +
                    		"&button_hashtag=" + activity.getResources().getString(R.string.app_name) + 
                            "&url=" + encodedUrl));
                    
                    activity.startActivity(intent);
            	} else if(which == 1) {
            		
                    // The parser is needed only for reports that are not today's; their image URL
                    // is built from the image code. Today's report uses the object's own image
                    // URL.
                    MeteoParser meteoParser = MeteoParserFactory.createMeteoParser();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    
                    String date = meteo.getDate();
                    String[] dateArray = date.split(" ");
    		    	String dateString = "";
    		    	
    		    	for(int i=0; i < dateArray.length; i++) {
    		    		dateString += " " + dateArray[i];
    		    	}
            		
            		// The title joins the date label, city, country and date. The description
            		// repeats the tweet's description and temperature text without the trailing
            		// space, and the quote carries the market URL.
            		if(ShareDialog.canShow(ShareLinkContent.class)) {
            		    ShareLinkContent linkContent = new ShareLinkContent.Builder()
            		            .setContentTitle(activity.getResources().getString(R.string.shareMeteoInfoDateLabel) + " " + meteo.getCity() + " (" + meteo.getCountry() + ") " + dateString)
            		            .setImageUrl(Uri.parse(isTodayMeteo ? meteo.getImageUrl() : meteoParser.createUrlFromImageCodeForDay(meteo.getImageCode())))
            		            .setContentDescription(meteo.getDescription() + 
            		            		" (" + 
            		            		(isTodayMeteo ? meteo.getTemp(activity)  + "\u00b0" : 
            		            			meteo.getTempMin(activity) + "\u00b0|" + meteo.getTempMax(activity) + "\u00b0") +
            		            		PreferencesManager.loadUnitTemp(activity) + ")")
            		            .setQuote(activity.getResources().getString(R.string.appMarketUrl))
            		            .build();
            		    // Shows the content with the ShareDialog passed in by the caller, so this
            		    // method works with any Activity, not only MainActivity.
            		    shareDialog.show(linkContent);
            		}
            	}
            }
        });
        
        // Showing Alert Message
        AlertDialog alert = builder.create();
        alert.show();
	}
	
	
}
