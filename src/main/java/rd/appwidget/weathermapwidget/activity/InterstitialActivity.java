/*
 * Shows one full-screen interstitial ad over a placeholder layout and then closes itself. onCreate
 * sets the ad unit id and attaches the listener before it starts the first load. The listener then
 * drives the rest: a finished load shows the ad, closing the ad preloads another and finishes the
 * activity, and a failed load backs out. The adsShowed flag, shared with the listener, lets the ad
 * be shown only once per activity instance.
 */
package rd.appwidget.weathermapwidget.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import rd.appwidget.weathermapwidget.R;

public class InterstitialActivity extends Activity {
	private InterstitialAd mInterstitialAd;
	/**
	 * This holds the activity so that the anonymous listener can call onBackPressed on it.
	 */
	private Activity activity;
	/**
	 * This is set on the first show and never reset. The reload started in onAdClosed still fires
	 * onAdLoaded, but it finds the flag true and shows nothing.
	 */
	boolean adsShowed = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		
		//intersitital object
		mInterstitialAd = new InterstitialAd(this);
		//set id
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		// The listener must be attached before requestNewInterstitial runs at the end of onCreate,
		// or the load callbacks would be missed.
		mInterstitialAd.setAdListener(new AdListener()
		{                
			
			//on close callback
	        @Override
	        public void onAdClosed()
	        {
	            requestNewInterstitial();
	            finish();
	        }
	        
	        //on fail request callback
	        @Override
	        public void onAdFailedToLoad(int errorCode){
	            super.onAdFailedToLoad(errorCode);
	            // Activity's default onBackPressed finishes the activity, so a failed load leaves
	            // the placeholder screen instead of stranding the user on it.
	            activity.onBackPressed();
	        }
	        
	        //on ads loaded
	        @Override
	        public void onAdLoaded() {
	        	// isLoaded is checked again so that show is called only on an ad that is ready.
	        	if (!adsShowed && mInterstitialAd.isLoaded())
	        	{
	        		adsShowed = true;
		            mInterstitialAd.show();
	        	}
	        }
		});
		requestNewInterstitial();
		
		RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.ads_layout,null);
		setContentView(layout); 
	}
	
	/**
	 * create intersitital request
	 */
	private void requestNewInterstitial(){
		//create ads request
	    AdRequest adRequest = new AdRequest.Builder()
	    		.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
	    		.build();

	    //load ads
	    mInterstitialAd.loadAd(adRequest);
	}
}
