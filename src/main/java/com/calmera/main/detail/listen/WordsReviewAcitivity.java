/*
 * Steps through the words the current user has added to the word book (last equal to
 * CALMERA_WORD_ALREADY_ADD), one word per press of the next button. init loads the first word
 * through getword, binds the action bar and views, and draws the word with resetWord. getword
 * requeries the database on every step and advances nextIndex. The speaker button plays a voice
 * through ValidateUtils, and the book button toggles the word's last value in both the database
 * and the shown word. onResume and onPause add the seconds spent on screen to a per-day LearnTime
 * row of type "word".
 */
package com.calmera.main.detail.listen;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.eomdou.domain.BookInfo;
import cn.com.eomdou.domain.CalmeraWord;
import cn.com.eomdou.domain.LearnTime;
import cn.com.eomdou.domain.Study;
import cn.com.eomdou.util.BaseActivity;
import cn.com.eomdou.util.Constants;
import cn.com.eomdou.util.ValidateUtils;

import com.calmera.eemm.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WordsReviewAcitivity extends BaseActivity implements
		View.OnClickListener {
	private String packageid;
	private String classid;
	private String bookid;
	private String type;
	private LinearLayout progresslayout;
	private TextView actionbartext;
	private ImageButton imbReturn;
	private ImageButton imagebtn;
	boolean isPaused = false;
	boolean isChanging = false;
	private BookInfo mBook;
	private ImageView addwords;
	private RelativeLayout tvshitai;
	private Button nextBtn;
	private TextView tvAm;
	private ImageButton imbNewBook;
	private MediaPlayer mediaPlayer;
	private ImageButton imbLaba;
	private TextView tvEn;
	private TextView tvCn;
	private TextView tvPhon;
	private TextView tvExp;
	private ImageButton imbNext;
	private TextView tvWord;
	private TextView tvEnPhon;
	private CalmeraWord word;
	private TextView tvExchange;
	private List<CalmeraWord> words = new ArrayList<CalmeraWord>();
	private String mp3url;
	private int nextIndex;
	private int size;
	private List<Study> list;
	/**
	 * Holds the resume time in milliseconds until onPause, which overwrites it with the elapsed
	 * whole seconds.
	 */
	private Long currentTime;
	private String wordstring;
	private int total;
	private int saw;
	private int remember;
	private String wordstype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learn_words);

		// Only bookid and packageid are used later, as extras for the return button. classid is
		// read but not passed on.
		bookid = getIntent().getExtras().getString("bookid");
		packageid = getIntent().getExtras().getString("packageid");
		classid = getIntent().getExtras().getString("classid");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		init();
	}

	/**
	 * Fetches the first word before the views are bound. resetWord needs a non-null word, so
	 * with no "9" word (the book emptied since a list was read) the screen says so and closes.
	 */
	public void init() {
		nextIndex = 0;
		size = 0;
		getword();
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// Created before the empty-book check below, so onDestroy, which releases it, still finds
		// an object when init finishes early. Playback itself goes through ValidateUtils.
		mediaPlayer = new MediaPlayer();
		getActionBar().setCustomView(R.layout.words_actionbar_layout);
		actionbartext = (TextView) getActionBar().getCustomView()
				.findViewById(R.id.ancionbartext);
		actionbartext.setText("单词详情");
		imbReturn = (ImageButton) getActionBar().getCustomView().findViewById(
				R.id.imbtn_return);
		imbReturn.setOnClickListener(this);
		imbLaba = (ImageButton) this.findViewById(R.id.ib_laba);
		imbLaba.setOnClickListener(this);
		imbNext = (ImageButton) this.findViewById(R.id.ib_next);
		imbNext.setOnClickListener(this);
		imbNewBook = (ImageButton) this.findViewById(R.id.imageButton1);
		imbNewBook.setOnClickListener(this);
		tvCn = (TextView) findViewById(R.id.tv_fanyi);
		tvEn = (TextView) findViewById(R.id.tv_en);
		tvExp = (TextView) findViewById(R.id.tv_liju);
		tvExchange = (TextView) findViewById(R.id.tv_exchangee);
		tvEnPhon = (TextView) findViewById(R.id.tv_phon);
		tvAm = (TextView) findViewById(R.id.tv_pnam);
		if (word == null) {
			Toast.makeText(this, "生词本还没有单词，请先添加", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		resetWord(word);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// When getword finds no next word it leaves word unchanged, so this redraws the same word.
		case R.id.ib_next:
			getword();
			resetWord(word);
			break;

		case R.id.ib_laba:
			// A second press stops playback. Otherwise a non-empty local voice path is used first,
			// then the remote voice. Only a null remote voice gets the no-pronunciation toast, so
			// an empty one is still passed to playUrl.
			if (ValidateUtils.isPlaying()) {
				ValidateUtils.stopPlaying();
			} else if (word.getLocalvoice() != null
					&& !word.getLocalvoice().equals("")) {
				ValidateUtils.playUrl(word.getLocalvoice(), word.getWordname(),
						this, ValidateUtils.getUserid(this));
			} else if (word.getVoice() == null) {
				Toast.makeText(this, "该单词没有发音", Toast.LENGTH_SHORT).show();
			} else {
				ValidateUtils.playUrl(word.getVoice(), word.getWordname(), this,
						ValidateUtils.getUserid(this));
			}
			break;

		case R.id.imageButton1:
			DbUtils db = DbUtils.create(this);
			// Toggles on the in-memory last value: "0" becomes the added constant, and the added
			// constant becomes "0"; any other value does nothing. The record is refetched by
			// wordstring, the name that getword stored last, and is matched on wordname alone.
			if (word.getLast().equals("0")) {
				try {
					CalmeraWord entity = db.findFirst(Selector.from(
							CalmeraWord.class).where("wordname", "=",
							wordstring));
					entity.setLast(Constants.CALMERA_WORD_ALREADY_ADD);
					// Both the fetched record and word are updated, so the next tap sees the new
					// state and toggles back.
					word.setLast(Constants.CALMERA_WORD_ALREADY_ADD);
					db.update(entity);
					imbNewBook.setImageDrawable(getResources().getDrawable(
							R.drawable.minus_new_word_book));
					imbNewBook.invalidate();
					Toast.makeText(
							this,
							word.getWordname() + "已成功添加到生词本",
							Toast.LENGTH_SHORT).show();
				} catch (DbException e) {
					e.printStackTrace();
				}
			} else if (word.getLast().equals(Constants.CALMERA_WORD_ALREADY_ADD)) {
				try {
					CalmeraWord entity = db.findFirst(Selector.from(
							CalmeraWord.class).where("wordname", "=",
							wordstring));
					entity.setLast("0");
					db.update(entity);
					word.setLast("0");
					imbNewBook.setImageDrawable(getResources().getDrawable(
							R.drawable.add_new_word_book));
					imbNewBook.invalidate();
					Toast.makeText(this, word.getWordname() + "已成功从生词本移除",
							Toast.LENGTH_SHORT).show();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			break;

		case R.id.imbtn_return:
			// Goes back with packageid, bookid and a "newword" wordtype. CLEAR_TOP returns to an
			// existing WordsInfoActvity instead of stacking another one.
			Intent intent3 = new Intent(this, WordsInfoActvity.class);
			intent3.putExtra("packageid", packageid);
			intent3.putExtra("bookid", bookid);
			intent3.putExtra("wordtype", "newword");
			intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent3);
			break;
		}

	}

	/**
	 * Requeries the whole book on every call; nextIndex is the index of the next word. With 3
	 * words, calls show indexes 0, 1 and 2, and the fourth call only toasts. Removing the shown
	 * word shrinks the list, so the next call skips one: at nextIndex 1, removing word 0 makes the
	 * next word the old index 2.
	 */
	public void getword() {
		DbUtils db = DbUtils.create(this);
		try {
			words = db.findAll(Selector.from(CalmeraWord.class)
					.where("last", "=", Constants.CALMERA_WORD_ALREADY_ADD)
					.and("userid", "=", ValidateUtils.getUserid(this)));
			size = words != null ? words.size() : 0;
			// Advances only while nextIndex lies inside the fresh list. The toast fires only when
			// nextIndex equals size. If removals shrank the list further (nextIndex 3, size 2),
			// neither branch runs and the call changes nothing visible.
			if (words != null && words.size() > 0 && nextIndex < size) {
				word = words.get(nextIndex);
				wordstring = word.getWordname();
				nextIndex++;
			}else if(nextIndex==size){
				Toast.makeText(this, "已到最后一词", Toast.LENGTH_SHORT).show();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		currentTime = System.currentTimeMillis();
		super.onResume();
	}

	protected void onPause() {
		Long pauseTime = System.currentTimeMillis();
		// Integer division turns the elapsed milliseconds into whole seconds, so 90,500 ms gives
		// 90.
		currentTime = (pauseTime - currentTime) / 1000;
		// Days are keyed by month and day only, so the same date in different years shares one
		// row.
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
		Date date = new Date(pauseTime);
		String datesteing = formatter.format(date);
		System.out.println(formatter.format(date));
		LearnTime lt = new LearnTime();

		lt.setDate(datesteing);
		lt.setMin(currentTime);
		lt.setType("word");

		DbUtils db = DbUtils.create(this);
		try {
			LearnTime entity = db.findFirst(Selector.from(LearnTime.class)
					.where("type", "=", "word").and("date", "=", datesteing));
			// An existing "word" row for today gets the new seconds added, so 120 stored plus 30
			// becomes 150. Otherwise a new row holding only this session is saved.
			if (entity != null) {
				entity.setMin((entity.getMin() + currentTime));
				db.update(entity);
			} else {
				db.saveBindingId(lt);
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mediaPlayer.release();
		super.onDestroy();
	}

	/**
	 * Fills every field from the given word and sets the book icon from the stored record. The
	 * word, its name and its meaning must be non-null.
	 */
	public void resetWord(CalmeraWord word) {
		tvEnPhon.setText("英 【" + word.getPhen() + "】  ");
		tvAm.setText("美 【" + word.getPham() + "】");
		// Inflected forms are appended in a fixed order, each one except the first with a leading
		// space. A word with only "bigger" and "biggest" therefore yields " 比较级：bigger
		// 最高级：biggest", starting with a space. With no forms at all, the placeholder is shown.
		StringBuilder exchageBuilder = new StringBuilder();
		if (word.getWorddone() != null && !word.getWorddone().equals("")) {
			exchageBuilder.append("完成式：" + word.getWorddone());
		}
		if (word.getWorder() != null && !word.getWorder().equals("")) {
			exchageBuilder.append(" 比较级：" + word.getWorder());
		}
		if (word.getWordest() != null && !word.getWordest().equals("")) {
			exchageBuilder.append(" 最高级：" + word.getWordest());
		}
		if (word.getWording() != null && !word.getWording().equals("")) {
			exchageBuilder.append(" 进行式：" + word.getWording());
		}
		if (word.getWordpast() != null && !word.getWordpast().equals("")) {
			exchageBuilder.append(" 过去式：" + word.getWordpast());
		}
		if (exchageBuilder.toString().equals("")) {
			exchageBuilder.append("词库完善中。。");
		}
		tvExchange.setText(exchageBuilder.toString());
		String expString = word.getSentence();
		if (expString != null && !expString.equals("")) {
			SpannableStringBuilder styled = new SpannableStringBuilder(
					expString);
			// Colors the first case-sensitive occurrence of the word: in "Run fast, run." the word
			// "run" is found at 10 and spans 10 to 13, leaving "Run" plain. If the word is absent,
			// the sentence is shown without styling.
			int start = word.getSentence().indexOf(word.getWordname());
			int length = word.getWordname().length();
			if (start != -1) { // 是否找到
				styled.setSpan(new ForegroundColorSpan(Color.rgb(5, 165, 217)),
						start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvExp.setText(styled);
			} else {
				tvExp.setText(expString);
			}
		} else {
			tvExp.setText("单词来自网络没有例句，请见谅");
		}

		tvEn.setText(word.getWordname());
		// Each '#' in the meaning becomes two spaces, so "n.#v." shows as "n.  v.".
		String meaning = word.getMeaning().replaceAll("#", "  ");

		tvCn.setText(meaning);
		DbUtils db = DbUtils.create(this);
		try {
			// The icon follows the stored record, which is found by name alone. It shows the minus
			// icon when the record is marked added and the add icon for any other value. When no
			// record exists, the icon is left unchanged.
			CalmeraWord entity = db.findFirst(Selector.from(CalmeraWord.class)
					.where("wordname", "=", word.getWordname()));
			if (entity != null && entity.getLast().equals(Constants.CALMERA_WORD_ALREADY_ADD)) {
				imbNewBook.setImageDrawable(getResources().getDrawable(
						R.drawable.minus_new_word_book));
				imbNewBook.invalidate();
			} else if (entity != null) {
				imbNewBook.setImageDrawable(getResources().getDrawable(
						R.drawable.add_new_word_book));
				imbNewBook.invalidate();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}
}
