package com.calmera.main.detail;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.calmera.eemm.R;

/**
 * The "发现" tab: hosts CourseFragment, the list of packages on sale.
 */
public class DiscoveryActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listen);
		if (savedInstanceState == null) {
			// "1" makes CourseFragment list the packages with appinit 0.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.sample_content_fragment, CourseFragment.newInstance("1"))
					.commit();
		}
	}
}
