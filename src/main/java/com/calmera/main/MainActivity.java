/*
 * Hosts four tabs in a TabHost, each running its own activity: home, discovery, user info and
 * settings. Each tab has a radio button, and a custom action bar shows the open tab's title. The
 * launching intent's type extra picks the first tab: "dis", "userinfo" and "write" select
 * catagory, car and car1. Without one of those values the first-added home tab stays current.
 * initTab runs before that selection because tags are only found once added, and init then wires
 * the radio buttons. On a back key press, a non-empty typethen extra also opens
 * ChoosePackageActivity.
 */
package com.calmera.main;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.calmera.eemm.R;
import com.calmera.main.detail.ChoosePackageActivity;
import com.calmera.main.detail.DiscoveryActivity;
import com.calmera.main.detail.HomeActivity;
import com.calmera.main.detail.SetActivity;
import com.calmera.main.detail.UserInfoActivity;

public class MainActivity extends TabActivity implements android.app.ActionBar.TabListener, View.OnClickListener {
	private RadioButton main_tab_home;
	private RadioButton main_tab_catagory;
	private RadioButton main_tab_car;
	private RadioButton set;
	private TextView actionbartext;
	private ImageButton imbReturn;
	LinearLayout listenLayout;
	private ImageButton imSet;
	private String typethen;
	private Context contex;
	private long exitTime = 0;
	private ActionBar actionBar;
	TabHost tabHost;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		main_tab_home = (RadioButton) findViewById(R.id.main_tab_home);
		main_tab_catagory = (RadioButton) findViewById(R.id.main_tab_catagory);
		main_tab_car = (RadioButton) findViewById(R.id.main_tab_car);
		set = (RadioButton) findViewById(R.id.main_tab_car1);
		String type = getIntent().getStringExtra("type");
		typethen = getIntent().getStringExtra("typethen");
		actionBar = this.getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		this.getActionBar().setCustomView(R.layout.actionbar_layout);
		// The title lives in the custom action bar view, not the activity layout, so it is looked
		// up there. The tab listeners repeat this lookup before each title change.
		actionbartext = (TextView) this.getActionBar().getCustomView().findViewById(R.id.ancionbartext);
		// Must run before the tag selection below, which finds tabs by the tags added here.
		initTab();
		// 这里界面跳转到个人信息还是发现界面的接收
		if (type != null && type.equals("dis")) {
			// The tab and its radio button are set together so the checked button matches the
			// shown tab. For example, type "dis" shows DiscoveryActivity with the title 发现.
			tabHost.setCurrentTabByTag("catagory");
			main_tab_catagory.setChecked(true);
			actionbartext.setText("发现");
			if (typethen != null) {
				if (typethen.equals("")) {

				} else {

				}
			}
		} else if (type != null && type.equals("userinfo")) {
			tabHost.setCurrentTabByTag("car");
			main_tab_car.setChecked(true);
			actionbartext.setText("个人");
		} else if (type != null && type.equals("write")) {
			tabHost.setCurrentTabByTag("car1");
			set.setChecked(true);
			actionbartext.setText("设置");
		}
		init();
	}

	/**
	 * Each radio button click switches to its tab by tag, checks that button again and rewrites
	 * the action bar title.
	 */
	public void init() {
		contex = MainActivity.this;
		main_tab_home.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("home");
				main_tab_home.setChecked(true);
				actionbartext.setText("Home");
				// Setting the custom layout again inflates a fresh custom view. The title
				// reference is therefore refreshed from it before the final 首页 text is set.
				MainActivity.this.getActionBar().setCustomView(R.layout.actionbar_layout);
				actionbartext = (TextView) MainActivity.this.getActionBar().getCustomView()
						.findViewById(R.id.ancionbartext);
				actionbartext.setText("首页");

			}
		});
		main_tab_catagory.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("catagory");
				main_tab_catagory.setChecked(true);
				actionbartext = (TextView) MainActivity.this.getActionBar().getCustomView()
						.findViewById(R.id.ancionbartext);
				actionbartext.setText("发现");
			}
		});
		main_tab_car.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("car");
				main_tab_car.setChecked(true);
				actionbartext = (TextView) MainActivity.this.getActionBar().getCustomView()
						.findViewById(R.id.ancionbartext);
				actionbartext.setText("个人");
			}
		});
		set.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("car1");
				set.setChecked(true);
				actionbartext = (TextView) MainActivity.this.getActionBar().getCustomView()
						.findViewById(R.id.ancionbartext);
				actionbartext.setText("设置");
			}
		});
	}

	/**
	 * The tags home, catagory, car and car1 are the keys that setCurrentTabByTag uses throughout.
	 * Each tab runs its activity inside the TabHost. Home is added first, so it is the tab shown
	 * when onCreate selects no other.
	 */
	public void initTab() {
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator("home").setContent(new Intent(this, HomeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("catagory").setIndicator("catagory")
				.setContent(new Intent(this, DiscoveryActivity.class)));
		tabHost.addTab(
				tabHost.newTabSpec("car").setIndicator("car").setContent(new Intent(this, UserInfoActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("car1").setIndicator("car1").setContent(new Intent(this, SetActivity.class)));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the down half of a back press is handled, so one press starts ChoosePackageActivity
		// once rather than on both the down and up events.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (typethen != null) {
				if (typethen.equals("")) {

				}
				else {
					// Reached only for a non-null, non-empty typethen. It passes type "change" to
					// ChoosePackageActivity.
					Intent intent2 = new Intent(this, ChoosePackageActivity.class);
					intent2.putExtra("type", "change");
					startActivity(intent2);
				}
			}
		}
		// The event is still passed on, so normal back handling continues after
		// ChoosePackageActivity is started.
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
}
