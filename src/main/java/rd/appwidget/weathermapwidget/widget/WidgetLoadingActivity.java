package rd.appwidget.weathermapwidget.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import rd.appwidget.weathermapwidget.utils.MyProgressDialog;

/**
 *	Loading activity
 */
public class WidgetLoadingActivity extends Activity {
	/**
	 * Created in onCreate; the handler dismisses this activity's own dialog.
	 */
	private MyProgressDialog pd;
	private RelativeLayout mainLayout;

	/**
	 *	Override onCreate creates the layout and a progress dialog
	 *	A new thread is created and running for 1 second to prepare for the
	 *	loading on the background
	 *	@param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		pd = new MyProgressDialog(this);
		pd.setIndeterminate(true);
		mainLayout = new RelativeLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mainLayout.setLayoutParams(params);
		
		pd.show();
		setContentView(mainLayout);
		
		Thread t = new Thread(new ViewCreator());
		t.start();
	}

	/**
	 *	ViewCreator implements runnable
	 *	This class is running a delay and dimisses the dialog
	 */
	class ViewCreator implements Runnable{
		private long delay = 1000;
		/**
		 * Built while ViewCreator is constructed in onCreate, so it binds to the main looper;
		 * dismiss and finish then run on the UI thread.
		 */
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what){
				case 1: {
					try {
						pd.dismiss();
						finish();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					pd.dismiss();
					break;
				}
				}
			}
		};

		@Override
		public void run() {
			// CountDownTimer needs a Looper on the creating thread. loop() keeps this thread alive
			// until onFinish has fired, which ends it.
			Looper.prepare();
			// Delay and interval are both 1000 ms, so the message is sent after about one second
			// with no useful ticks.
			new CountDownTimer(delay, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}
				@Override
				public void onFinish() {
					handler.sendEmptyMessage(1);
					Looper.myLooper().quit();
				}
			}.start();
			Looper.loop();
		}
	}
}
