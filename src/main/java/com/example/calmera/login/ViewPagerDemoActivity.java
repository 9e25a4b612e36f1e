/*
 * Shows a three-page ViewPager whose pages are plain centered TextViews built from PAGES. The
 * start button is made visible only when the last page is selected. Both that button and Back go
 * through leave, which picks the next screen from the "type" extra and finishes this one.
 */
package com.example.calmera.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calmera.eemm.R;
import com.calmera.main.MainActivity;

/**
 * The guide: three pages; the last one shows "开始使用". Leaving it (that button or Back) returns
 * to the settings tab when started with type "set", otherwise to the login screen.
 */
public class ViewPagerDemoActivity extends Activity {
	/**
	 * One page per entry; getCount and the last-page check both derive from its length, so adding
	 * an entry adds a page and moves the button with it.
	 */
	private static final String[] PAGES = { "欢迎使用", "听力 · 阅读 · 口语 · 单词", "每天进步一点点" };
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_guide);
		getActionBar().hide();
		type = getIntent().getStringExtra("type");
		// Final so the page-change listener can toggle it; this code changes its visibility only
		// from onPageSelected, so its starting state comes from the layout.
		final Button start = (Button) findViewById(R.id.btn_guide_start);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leave();
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.vp_guide);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its own view, because instantiateItem returns the
				// TextView it adds.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(ViewPagerDemoActivity.this);
				page.setText(PAGES[position]);
				page.setTextSize(24);
				page.setGravity(Gravity.CENTER);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With three pages, only position 2 shows the button, and swiping back hides it
				// again.
				start.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	private void leave() {
		Intent intent;
		if ("set".equals(type)) {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("type", "write");
		} else {
			intent = new Intent(this, CalmeraLoginActivity.class);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Back does not just close the screen; it takes the same exit as the start button.
	 */
	@Override
	public void onBackPressed() {
		leave();
	}
}
