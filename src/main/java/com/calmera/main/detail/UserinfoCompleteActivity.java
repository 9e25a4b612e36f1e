/*
 * Loads the first stored user once in onCreate, fills the four text fields and keeps the userid
 * for the edit screens. Taps on the name, nickname and e-mail rows go through change, which sends
 * the field name and userid to ChangeEmailActivity. The return button goes back to MainActivity.
 * The fields are not reloaded when this screen resumes.
 */
package com.calmera.main.detail;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.eomdou.domain.CalmeraUserInfo;

import com.calmera.eemm.R;
import com.calmera.main.MainActivity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

/**
 * Shows the stored user's phone, real name, nickname and e-mail. Tapping one of the last three
 * opens ChangeEmailActivity with that field's "type" and the "userid".
 */
public class UserinfoCompleteActivity extends Activity implements View.OnClickListener {
	/**
	 * Set from the stored user. It stays null when there is no user row, and change passes it on
	 * as it is.
	 */
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_userinfo_complete);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.listenmain_actionbar_layout);
		View view = actionBar.getCustomView();
		((TextView) view.findViewById(R.id.ancionbartext)).setText("个人信息");
		((ImageButton) view.findViewById(R.id.imbtn_return)).setOnClickListener(this);
		// The phone row gets no listener, so the phone number cannot be edited from here.
		findViewById(R.id.ll_info_username).setOnClickListener(this);
		findViewById(R.id.ll_info_nikiname).setOnClickListener(this);
		findViewById(R.id.ll_info_email).setOnClickListener(this);
		DbUtils dbUtils = DbUtils.create(this);
		try {
			CalmeraUserInfo user = dbUtils.findFirst(Selector.from(CalmeraUserInfo.class));
			// With no user, the text views keep their layout text; a database error is only
			// logged.
			if (user != null) {
				userid = user.getUserid();
				((TextView) findViewById(R.id.tv_info_phone)).setText(user.getPhone());
				((TextView) findViewById(R.id.tv_info_username)).setText(user.getUsername());
				((TextView) findViewById(R.id.tv_info_nikiname)).setText(user.getNikiname());
				((TextView) findViewById(R.id.tv_info_email)).setText(user.getEmail());
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * type is one of "username", "nikiname" or "email", as onClick passes it.
	 */
	private void change(String type) {
		Intent intent = new Intent(this, ChangeEmailActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("userid", userid);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_info_username:
			change("username");
			break;
		case R.id.ll_info_nikiname:
			change("nikiname");
			break;
		case R.id.ll_info_email:
			change("email");
			break;
		case R.id.imbtn_return:
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP returns to an existing MainActivity and closes this screen and any above
			// it. Unlike Dis2Activity, no "type" extra is sent.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
	}
}
