/*
 * Rating screen: onCreate reads five string extras, then init installs a custom action bar titled
 * 评分 whose return button leads back to MainActivity.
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

public class MarkActivity extends Activity implements View.OnClickListener {
	private String name;
	private String des;
	private String cos;
	private String url;
	private String id;

	private ActionBar actionBar;
	private TextView tv_title;
	private TextView tv_des;
	private TextView tv_cos;
	private RelativeLayout rlColor;
	private ImageButton imbReturn;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cofactivity_mark);

		des = getIntent().getStringExtra("des");
		cos = getIntent().getStringExtra("cos");
		name = getIntent().getStringExtra("name");
		url = getIntent().getStringExtra("url");
		id = getIntent().getStringExtra("id");
		init();
	}

	public void init() {
		// getActionBar returns null when the theme has no action bar, so this screen needs a theme
		// that has one.
		actionBar = getActionBar();
		// Setting DISPLAY_SHOW_CUSTOM alone clears the other display options, so only the custom
		// layout set next is shown.
		actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.set_actionbar_layout);
		View view = getActionBar().getCustomView();
		title = (TextView) view.findViewById(R.id.ancionbartext);
		rlColor = (RelativeLayout) view.findViewById(R.id.rl_color);
		imbReturn = (ImageButton) view.findViewById(R.id.imbtn_return);
		imbReturn.setOnClickListener(this);
		title.setText("评分");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imbtn_return:
			Intent  intent3 = new Intent(MarkActivity.this,MainActivity.class);
			Bundle mBundle3 = new Bundle();
			mBundle3.putString("type", "write");
			intent3.putExtras(mBundle3);
			// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity in
			// the task, so return goes back to it instead of stacking a new copy.
			intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent3);
			break;
		case R.id.im_big_pen:
			Intent mI = new Intent(MarkActivity.this, WriteDetailActivity.class);
			startActivity(mI);
			break;

		default:
			break;
		}
	}
}
