/*
 * Base activity that sets up the shared ImageLoader with the default configuration before any
 * subclass uses it.
 */
package cn.com.eomdou.util;

import android.app.Activity;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public abstract class BaseActivity extends Activity {
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs in every activity's onCreate, but the isInited check means the loader is
		// initialised only once.
		if (!imageLoader.isInited()) {
			// The application context is used so the loader does not hold on to this activity.
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(getApplicationContext()));
		}
	}
}
