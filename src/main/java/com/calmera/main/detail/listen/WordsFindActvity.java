/*
 * Loads the signed-in user's words for the book once, in onCreate, into an in-memory list. Each
 * edit of the search box then rebuilds the list view from that list, with no further database
 * reads. The back button in the custom action bar returns to WordsActvity with the same book and
 * package ids.
 */
package com.calmera.main.detail.listen;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.eomdou.domain.CalmeraUserInfo;
import cn.com.eomdou.domain.CalmeraWord;
import cn.com.eomdou.domain.CalmeraWordClass;

import com.calmera.eemm.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Searches this book's words (the user's CalmeraWord rows of the book's word classes) by the
 * typed text and lists each match with its meaning.
 */
public class WordsFindActvity extends Activity implements View.OnClickListener {
	private String bookid;
	private String packageid;
	/**
	 * Filled only in onCreate and read by show; if a query throws partway, it stays empty or
	 * partly filled and fewer rows are listed.
	 */
	private List<CalmeraWord> words = new ArrayList<CalmeraWord>();
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_words_find);
		bookid = getIntent().getStringExtra("bookid");
		packageid = getIntent().getStringExtra("packageid");
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.words_actionbar_layout);
		View view = actionBar.getCustomView();
		((TextView) view.findViewById(R.id.ancionbartext)).setText("查找单词");
		((ImageButton) view.findViewById(R.id.imbtn_return)).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_words_find);

		DbUtils db = DbUtils.create(this);
		try {
			// The first stored user row supplies the user id; with no stored user the id stays
			// null and is still passed into both queries.
			CalmeraUserInfo userInfo = db.findFirst(Selector.from(CalmeraUserInfo.class));
			String userid = userInfo == null ? null : userInfo.getUserid();
			List<CalmeraWordClass> classes = db.findAll(Selector.from(CalmeraWordClass.class)
					.where("bookid", "=", bookid).and("userid", "=", userid));
			if (classes != null) {
				// One query per word class, with results appended in class order, so each word
				// keeps its class's position in the combined list.
				for (CalmeraWordClass wordClass : classes) {
					List<CalmeraWord> list = db.findAll(Selector.from(CalmeraWord.class)
							.where("classid", "=", wordClass.getClassid()).and("userid", "=", userid));
					if (list != null) {
						words.addAll(list);
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		((EditText) findViewById(R.id.et_words_find)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed and lowercased so show can compare it with lowercased word names; for
				// example, typing " Ab" matches both "abandon" and "CAB".
				show(s.toString().trim().toLowerCase());
			}
		});
		// An empty filter matches every word, because any string contains "", so the screen opens
		// with the full list.
		show("");
	}

	/**
	 * Case-insensitive substring filter over the cached words; each call builds a fresh adapter
	 * rather than updating the previous one.
	 */
	private void show(String text) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (CalmeraWord word : words) {
			if (word.getWordname().toLowerCase().contains(text)) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("word", word.getWordname());
				// Each "#" in the stored meaning becomes two spaces for display, so "a#b" shows as
				// "a  b".
				row.put("meaning", word.getMeaning().replaceAll("#", "  "));
				rows.add(row);
			}
		}
		listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "word", "meaning" }, new int[] { android.R.id.text1,
						android.R.id.text2 }));
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, WordsActvity.class);
		intent.putExtra("bookid", bookid);
		intent.putExtra("packageid", packageid);
		// CLEAR_TOP brings back an existing WordsActvity in the task and finishes the activities
		// above it, this one included; this activity does not call finish itself.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
