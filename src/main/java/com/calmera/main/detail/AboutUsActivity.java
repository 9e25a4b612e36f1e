/*
 * Shows an about-us screen titled 关于我们 under a custom action bar. It reads the des, cos, name, url
 * and id extras from the starting intent in onCreate. Its return button leads back to MainActivity
 * on the settings tab.
 */
package com.calmera.main.detail;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmera.eemm.R;
import com.calmera.main.MainActivity;

public class AboutUsActivity extends Activity implements View.OnClickListener {
	private RelativeLayout rlColor;
	private TextView title;
	private ImageButton imbReturn;
	private String id;
	private ActionBar actionBar;
	private TextView tv_title;
	private TextView tv_des;
	private TextView tv_cos;
	private String des;
	private String cos;
	private String name;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cofactivity_about_us);
		des = getIntent().getStringExtra("des");
		cos = getIntent().getStringExtra("cos");
		name = getIntent().getStringExtra("name");
		url = getIntent().getStringExtra("url");
		id = getIntent().getStringExtra("id");
		init();
	}

	/**
	 * The return button and title are part of the custom action bar view, so they are found there
	 * rather than in the content layout.
	 */
	public void init() {
		actionBar = this.getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		this.getActionBar().setCustomView(R.layout.listenmain_actionbar_layout);
		View view = this.getActionBar().getCustomView();
		title = (TextView) view.findViewById(R.id.ancionbartext);
		rlColor = (RelativeLayout) view.findViewById(R.id.rl_color);
		imbReturn = (ImageButton) view.findViewById(R.id.imbtn_return);
		imbReturn.setOnClickListener(this);
		title.setText("关于我们");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.im_big_pen:
			intent = new Intent(AboutUsActivity.this, WriteDetailActivity.class);
			this.startActivity(intent);
			break;
		case R.id.imbtn_return:
			intent = new Intent(AboutUsActivity.this, MainActivity.class);
			Bundle mBundle = new Bundle();
			// MainActivity maps type "write" to its car1 tab and the title 设置.
			mBundle.putString("type", "write");
			intent.putExtras(mBundle);
			// If MainActivity is already in the task, the activities above it, this one included,
			// are finished instead of a new copy being stacked on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			break;
		}
	}
}
