/*
 * Shows a finished quiz from the starting intent: the class name, the integer "score", and one
 * list row for each wrong question, built from the parallel "reviewlist" and "picklist". The
 * action bar takes the lesson type's colour. Both the return button and Back start that lesson's
 * screen again with the ids it needs.
 */
package com.calmera.main.detail.listen;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.eomdou.domain.Answer;
import cn.com.eomdou.domain.SpeakJson2;
import cn.com.eomdou.util.Constants;

import com.calmera.eemm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The end of a quiz: the score, then every wrong question with the picked answer and the right
 * one. Return (or Back) goes back to the lesson of this type, as ReadTestAcitivity's return does.
 */
public class ScoreActivity extends Activity implements View.OnClickListener {
	/**
	 * Taken from the extras only to rebuild the lesson intent in onBackPressed.
	 */
	private String type, classid, bookid;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_score);
		Bundle mBundle = getIntent().getExtras();
		type = mBundle.getString("type");
		classid = mBundle.getString("classid");
		bookid = mBundle.getString("bookid");
		// The two lists line up by index: pick.get(i) is the letter chosen for review.get(i).
		List<SpeakJson2> review = (List<SpeakJson2>) getIntent().getSerializableExtra("reviewlist");
		List<String> pick = (List<String>) getIntent().getSerializableExtra("picklist");

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.listen_actionbar_layout);
		View view = actionBar.getCustomView();
		view.findViewById(R.id.imb_addbook).setVisibility(View.GONE);
		view.findViewById(R.id.imageView1).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.ancionbartext)).setText("测试结果");
		((ImageButton) view.findViewById(R.id.imbtn_return)).setOnClickListener(this);
		RelativeLayout rlColor = (RelativeLayout) view.findViewById(R.id.rl_color);
		// Any type other than these three keeps the layout's bar colour.
		if (Constants.CALMERA_TYPE_LISTEN.equals(type)) {
			rlColor.setBackgroundResource(R.color.green);
		} else if (Constants.CALMERA_TYPE_READ.equals(type)) {
			rlColor.setBackgroundResource(R.color.blue);
		} else if (Constants.CALMERA_TYPE_SPEAK.equals(type)) {
			rlColor.setBackgroundResource(R.color.orange);
		}

		((TextView) findViewById(R.id.tv_score_class)).setText(mBundle.getString("classname"));
		((TextView) findViewById(R.id.tv_score)).setText(mBundle.getInt("score") + "分");
		((TextView) findViewById(R.id.tv_score_review)).setText("错题 " + review.size() + " 道");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < review.size(); i++) {
			Answer asw = review.get(i).getAsw();
			Map<String, String> row = new HashMap<String, String>();
			row.put("que", review.get(i).getQue());
			// The second line of each row holds the picked option and then the right one, each as
			// its letter plus the option text.
			row.put("ans", "你的答案: " + option(asw, pick.get(i)) + "\n正确答案: "
					+ option(asw, asw.getRight()));
			rows.add(row);
		}
		((ListView) findViewById(R.id.lv_score_review)).setAdapter(new SimpleAdapter(this, rows,
				android.R.layout.simple_list_item_2, new String[] { "que", "ans" }, new int[] {
						android.R.id.text1, android.R.id.text2 }));
	}

	/**
	 * Letters are compared in lower case. "a" to "c" map to their own options, and anything else,
	 * including "d" or null, gives D.
	 */
	private static String option(Answer asw, String letter) {
		if ("a".equals(letter)) {
			return "A. " + asw.getA();
		} else if ("b".equals(letter)) {
			return "B. " + asw.getB();
		} else if ("c".equals(letter)) {
			return "C. " + asw.getC();
		}
		return "D. " + asw.getD();
	}

	@Override
	public void onClick(View v) {
		// The return button is the only view with this listener, so any click here acts as Back.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		Intent intent;
		if (Constants.CALMERA_TYPE_LISTEN.equals(type)) {
			intent = new Intent(this, ListenMainActivity.class);
		} else if (Constants.CALMERA_TYPE_READ.equals(type)) {
			intent = new Intent(this, ReadMainAcitivity.class);
		} else {
			intent = new Intent(this, CopyOfSpeakMainAcitivity.class);
		}
		Bundle mBundle = new Bundle();
		mBundle.putString("type", type);
		mBundle.putString("classid", classid);
		mBundle.putString("bookid", bookid);
		intent.putExtras(mBundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
