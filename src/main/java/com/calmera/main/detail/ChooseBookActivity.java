/*
 * Hosts ChooseBookFragment in the layout's sample_content_fragment container and gives it a back
 * button in a custom action bar. The "formpackage" extra decides whether back leads to the package
 * list or to MainActivity. ChoosePackageActivity sets that extra to "1" when a package is picked.
 */
package com.calmera.main.detail;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmera.eemm.R;
import com.calmera.main.MainActivity;
import com.pascalwelsch.holocircularprogressbar.HoloCircularProgressBar;

@SuppressLint("NewApi")
public class ChooseBookActivity extends Activity implements View.OnClickListener{
	private ActionBar actionBar;
	private ImageButton imbReturn;
	private HoloCircularProgressBar mlcpProgress;
	private HoloCircularProgressBar mlcpClasses;
	private HoloCircularProgressBar mlcpScore;
	private RelativeLayout rlColor;
	private String fromString;
	private String type;
    private String packageid;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listen);
		Intent intent = getIntent();
		// Read before the fragment is built so that onClick can pick the back target; it is null
		// when the activity was opened without this extra.
		fromString = intent.getStringExtra("formpackage");
		init();
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		ChooseBookFragment fragment = new ChooseBookFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		// The package id is forwarded from this activity's own intent into the fragment's
		// arguments.
		bundle.putString("packageid", getIntent().getStringExtra("packageid"));
		fragment.setArguments(bundle);
		fragmentTransaction.replace(
				R.id.sample_content_fragment, fragment);
		// commit only schedules the replace; the fragment is attached on a later pass of the main
		// thread, not during this call.
		fragmentTransaction.commit();
	}

	public void init() {
		actionBar = getActionBar();
		actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.listen_actionbar_layout);
		View view = getActionBar().getCustomView();
		TextView title = (TextView) view.findViewById(R.id.ancionbartext);
		title.setText("课本选择");
		// The shared action bar layout has an add-book button; INVISIBLE hides it on this screen
		// but keeps its space in the bar.
		view.findViewById(R.id.imb_addbook).setVisibility(View.INVISIBLE);
		imbReturn = (ImageButton) view.findViewById(R.id.imbtn_return);
		imbReturn.setOnClickListener(this);

	}


	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.imbtn_return:


			// The null check comes first because an intent without the extra leaves fromString
			// null.
			if(fromString!=null && fromString.equals("1")){
				intent = new Intent(ChooseBookActivity.this,
						ChoosePackageActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else{
				intent = new Intent(ChooseBookActivity.this,
						MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
