/*
 * Shows one package's details from the starting intent's extras: "name", "cos" as the price in
 * yuan, "des" and "url". The return button on the custom action bar goes back to MainActivity.
 */
package com.calmera.main.detail;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.eomdou.util.BaseActivity;
import cn.com.eomdou.util.Constants;

import com.calmera.eemm.R;
import com.calmera.main.MainActivity;

/**
 * One package of the discover list: icon, name, price and description, as CourseFragment passes
 * them ("url" is the icon path relative to the server).
 */
public class Dis2Activity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_dis2);
		String name = getIntent().getStringExtra("name");
		ActionBar actionBar = getActionBar();
		// Only the custom view is shown, which hides the title and home icon in favour of the
		// shared bar layout.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.listenmain_actionbar_layout);
		View view = actionBar.getCustomView();
		((TextView) view.findViewById(R.id.ancionbartext)).setText("学习包详情");
		((ImageButton) view.findViewById(R.id.imbtn_return)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_dis_name)).setText(name);
		((TextView) findViewById(R.id.tv_dis_price)).setText("价格: "
				+ getIntent().getStringExtra("cos") + "元");
		((TextView) findViewById(R.id.tv_dis_des)).setText(getIntent().getStringExtra("des"));
		// The icon address is the server base, then "/", then the relative path. imageLoader comes
		// from BaseActivity.
		imageLoader.displayImage(
				Constants.CALMERA_URL + "/" + getIntent().getStringExtra("url"),
				(ImageView) findViewById(R.id.iv_dis_icon));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imbtn_return) {
			// CLEAR_TOP brings back an existing MainActivity and closes the screens above it, and
			// "type" "dis" goes with it.
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("type", "dis");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
}
