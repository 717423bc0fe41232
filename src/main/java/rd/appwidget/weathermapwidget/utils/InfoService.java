/*
 * Shows two kinds of dialog over an activity: the Google Play Services open-source license text,
 * and a five-page image tutorial. The license dialog can only be left through its OK button, which
 * then opens InfoActivity. viewTutorial measures the screen once and passes width and height to
 * every page, so each page dialog is resized to the full display. Each page is a new dialog built
 * by showPage, and its next button builds the following page the same way; devices whose locale
 * country is Italy get the Italian image set.
 */
package rd.appwidget.weathermapwidget.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;

import rd.appwidget.weathermapwidget.R;
import rd.appwidget.weathermapwidget.activity.InfoActivity;

public class InfoService {
	public static String TAG = "InfoService";
	
	/**
	 * Indexed by page number, so page 0 shows tutorial_ita_4 and page 4 shows tutorial_ita_0. Both
	 * arrays need five entries, because showPage treats index 4 as the last page.
	 */
	public static final int[] tutorialViewsITA = new int[] {
		R.drawable.tutorial_ita_4, 
		R.drawable.tutorial_ita_3, 
		R.drawable.tutorial_ita_2,
		R.drawable.tutorial_ita_1,
		R.drawable.tutorial_ita_0
	};
	
	public static final int[] tutorialViewsEN = new int[] {
		R.drawable.tutorial_en_4, 
		R.drawable.tutorial_en_3, 
		R.drawable.tutorial_en_2,
		R.drawable.tutorial_en_1,
		R.drawable.tutorial_en_0
	};
	
	/**
	 * setCancelable(false) keeps back presses and outside touches from closing the dialog, so the
	 * OK path to InfoActivity is the only exit.
	 */
	public static void viewInfo(final Activity activity) {
		String LicenseInfo = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(activity);
		AlertDialog.Builder LicenseDialog = new AlertDialog.Builder(activity);
		LicenseDialog.setTitle("Legal Notices");
        LicenseDialog.setMessage(LicenseInfo);
        LicenseDialog.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(activity, InfoActivity.class);
				activity.startActivity(intent);
			}
		});
        LicenseDialog.setCancelable(false);
        LicenseDialog.show();
	}
	
	
	/**
	 * Takes the pixel size of the default display and starts the tutorial at page 0.
	 */
	public static void viewTutorial(Activity activity) {
		final DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
			
		showPage(activity, width, height, 0);
	}
	
	/**
	 * numPage must be 0 to 4, or the array lookup throws. Only the country code "IT" selects the
	 * Italian images; any other country gets the English ones.
	 */
	private static void showPage(final Activity activity, final int width, final int height, int numPage){
		LayoutInflater inflater = activity.getLayoutInflater();
		View customView = inflater.inflate(R.layout.tutorial_layout, null);
		ImageView imageView = (ImageView) customView.findViewById(R.id.imageView1);
		
		if(ExtraInfo.getCountryCode(activity).equals("IT")) {
			imageView.setImageResource(tutorialViewsITA[numPage]);
		} else {
			imageView.setImageResource(tutorialViewsEN[numPage]);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		View customTitleView = inflater.inflate(R.layout.map_menu_header, null);
		TextView title = (TextView) customTitleView.findViewById(R.id.title);
		title.setText("Tutorial");
		builder.setCustomTitle(customTitleView);
		final int nextPage = numPage + 1;
		// The last page gets only a close button; earlier pages get close and next. nextPage is
		// final so the listener can capture it: from page 3, next opens page 4, which ends the
		// chain.
		if(numPage == 4) {
			String closeButtonText = activity.getResources().getString(R.string.tutorialButtonText1);
    		
    		builder.setNegativeButton(closeButtonText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
	    			//just close this dialog
	        	}
 	        });
		} else {
			String closeButtonText = activity.getResources().getString(R.string.tutorialButtonText1);
    		
    		builder.setPositiveButton(closeButtonText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
	    			//just close this dialog
	        	}
 	        });
    		
    		String nextButtonText = activity.getResources().getString(R.string.tutorialButtonText2);
    		
    		builder.setNegativeButton(nextButtonText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					showPage(activity, width, height, nextPage);
	        	}
 	        });
		}
		
 		// The layout params start as a copy of the dialog window's current attributes, and only
 		// width and height are changed. They are applied after show().
 		Dialog d = builder.setView(customView).create();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(d.getWindow().getAttributes());
		lp.width = width;
		lp.height = height;
		
		// An exception while showing or resizing is printed and not rethrown to the caller.
		try {
			d.show();
			d.getWindow().setAttributes(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
