/*
 * Shows the static common-questions layout under a custom action bar whose return button sends the
 * user back to MainActivity.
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

public class CommonQuestionActivity extends Activity implements View.OnClickListener{
	private ActionBar actionBar;
	private TextView title,tv_title,tv_des,tv_cos;
	/**
	 * Copied from the launch extras in onCreate; each is null when its extra is absent.
	 */
	private String des,cos,name,url,id;
	private RelativeLayout rlColor;
	private ImageButton imbReturn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);


		setContentView(R.layout.cofactivity_common_question);
		des=getIntent().getStringExtra("des");
		cos=getIntent().getStringExtra("cos");
		name=getIntent().getStringExtra("name");
		url=getIntent().getStringExtra("url");
		id=getIntent().getStringExtra("id");
		init();


	}
	public void init(){
		actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// This screen uses a different action bar layout from the feedback screen but looks up the
		// same view ids in it.
		getActionBar().setCustomView(R.layout.listenmain_actionbar_layout);
		View view = getActionBar().getCustomView();
		title=(TextView)view.findViewById(R.id.ancionbartext);
		rlColor = (RelativeLayout) view.findViewById(R.id.rl_color);
		imbReturn = (ImageButton)view.findViewById(R.id.imbtn_return);
		imbReturn.setOnClickListener(this);
		title.setText("常见问题");



	}
	public void onClick(View v)
	{
		// Only the return button is registered with this listener in init.
		switch(v.getId())
		{
			case R.id.im_big_pen:
			{
				Intent intent2=new Intent(this, WriteDetailActivity.class);
				startActivity(intent2);
			}
			break;
			case R.id.imbtn_return:
			{
				Intent intent=new Intent(this, MainActivity.class);
				Bundle mBundle=new Bundle();
				mBundle.putString("type","write");
				intent.putExtras(mBundle);
				// CLEAR_TOP brings back an existing MainActivity in the task and finishes
				// everything above it, passing "type" = "write".
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
				startActivity(intent);
			}
			break;


		}
	}
}
