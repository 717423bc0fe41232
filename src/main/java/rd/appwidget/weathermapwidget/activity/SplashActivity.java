package rd.appwidget.weathermapwidget.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;
import android.widget.RelativeLayout;

import rd.appwidget.weathermapwidget.R;

/**
 * Fades in the splash layout over one second, then starts MainActivity after a three-second timer.
 */
public class SplashActivity extends Activity {
	private Context context;
	private RelativeLayout mainLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mainLayout = new RelativeLayout(this);
		setContentView(mainLayout);
	
		
		//inflate splash layout
		RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.splash_layout,null);
		
		//set splash animation
		AlphaAnimation animation = new AlphaAnimation(0,1);
		animation.setDuration(1000);
		LayoutAnimationController controller = new LayoutAnimationController(
		animation);
		mainLayout.setLayoutAnimation(controller);
		mainLayout.addView(layout);
		
		//create timer to finish splash screen
		SplashCreator creator = new SplashCreator();
		Thread thread = new Thread(creator);
		thread.start();
		
    }
    
	//timer per terminare la splash screen
	class SplashCreator implements Runnable
	{
		@Override
		public void run() 
		{
			// CountDownTimer posts its ticks through a Handler on the calling thread, so this
			// worker thread needs its own Looper, which ends once the timer has finished.
			Looper.prepare();
			// 3000 ms total with 1000 ms ticks; only onFinish matters, e.g. the launch happens
			// about 3 s after onCreate.
			new CountDownTimer(3000,1000)
			{
				 public void onTick(long millisUntilFinished) {}
				 public void onFinish() {handler.sendEmptyMessage(1); Looper.myLooper().quit();}
			}.start();
			Looper.loop();	
		}

		/**
		 * This field is set when SplashCreator is built in onCreate, so the Handler binds to the
		 * main looper and handleMessage runs on the UI thread.
		 */
		private Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				//create new intent and start application after splash animation
				if(msg.what==1)
				{
					Intent intent = new Intent(SplashActivity.this,MainActivity.class);
					// Needed because the start goes through the stored Context field rather than
					// an activity method.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		};
    }
	
	@Override
	public void onBackPressed()
	{
		//disable back button during splash screen
	}
}
