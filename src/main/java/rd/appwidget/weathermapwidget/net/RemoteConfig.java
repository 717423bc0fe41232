/*
 * Wraps Firebase Remote Config as a lazily created singleton. The constructor loads defaults from
 * an XML resource and starts a fetch, and loadParameter returns those defaults until a successful
 * fetch has been activated.
 */
package rd.appwidget.weathermapwidget.net;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import rd.appwidget.weathermapwidget.R;

public class RemoteConfig {
	private static RemoteConfig instance = null;
	private FirebaseRemoteConfig mFirebaseRemoteConfig;
	private long cacheExpiration = 30; // 30 seconds

	public static RemoteConfig getInstance() {
		if (instance == null)
			instance = new RemoteConfig();
		return instance;
	}

	private RemoteConfig() {
		mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

		// Values fetched less than cacheExpiration seconds ago are reused instead of fetched
		// again; a failed fetch leaves the active values unchanged.
		mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				if (task.isSuccessful()) {
					mFirebaseRemoteConfig.activateFetched();
				}
			}
		});
	}

	public String loadParameter(String _parameterName) {
		return mFirebaseRemoteConfig.getString(_parameterName);
	}
}
