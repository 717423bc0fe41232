/*
 * Shows a bundled HTML page full-screen with no title bar, inside a WebView with a white
 * background, an initial zoom read from an integer resource, and the built-in pinch and zoom
 * controls turned on.
 */
package rd.appwidget.weathermapwidget.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import rd.appwidget.weathermapwidget.R;

public class InfoActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call has to come before setContentView on the next line, because Android throws
		// once content has been added to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info_layout);
		// The cast only works while webView1 in info_layout is a WebView.
		WebView infoView = (WebView)findViewById(R.id.webView1);
		
		//background color for webview
		infoView.setBackgroundColor(getResources().getColor(R.color.white));
		
		//set initial scale value
		infoView.setInitialScale(getResources().getInteger(R.integer.infoScaleValue));
		
		//allow zoom
		WebSettings infoViewSettings = infoView.getSettings();
        // The WebView reads the initial scale set above as a percentage, so a resource value of
        // 100 opens the page at its natural size and the user can zoom from there.
        infoViewSettings.setBuiltInZoomControls(true);
        
        //load html
        infoView.loadUrl(getResources().getString(R.string.infoLocalPath));
	}
}
