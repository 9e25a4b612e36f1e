/*
 * Shows one not-yet-learned word, picked at random from the user's studied classes, with its
 * example sentence, pronunciation playback and a remembered/total progress count. onCreate reads
 * the book and package ids, then init wires the action bar and buttons and calls initword, which
 * queries the local xUtils database and fills the word, counts and audio path that onClick later
 * reads. The two answer buttons hand the word, ids and count string to the detail screen marked
 * "yes" or "no". Between onResume and onPause the elapsed seconds are added to a per-day "word"
 * learning-time row.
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.eomdou.domain.CalmeraUserInfo;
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
import java.util.List;
import java.util.Random;

public class WordsLearnAcitivity extends BaseActivity implements
		OnClickListener {

	private ImageButton imbReturn;
	private TextView actionbartext;
	private MediaPlayer mediaPlayer;
	private Button btnKnow, btndotKnow;
	private StringBuilder builder, exp, builderSymbols;
	private TextView tvBtnRec1, tvBtnRec2;
	private ImageButton imlaba, imagebtn;
	boolean isPaused = false, isChanging = false;
	private TextView tvPhon, tvCn, enphon, tvWord, tvExp, allRember;

	private String phenmp3, phammp3;
	private String wordtype, mp3url;
	private String type, classid, bookid, packageid, userid;
	/**
	 * Totals over every Study class for the current user, rebuilt by initword; wordCount is the
	 * denominator of the progress display.
	 */
	private int rememberedCount, wordCount;
	private ProgressBar pbAllRember;
	/**
	 * Holds the epoch milliseconds set in onResume, then is overwritten in onPause with the
	 * elapsed whole seconds.
	 */
	private Long currentTime;

	private List<Study> list;
	/**
	 * Starts as an empty CalmeraWord in initword, so its name stays null when no unlearned word is
	 * picked; onClick checks that name before leaving the screen.
	 */
	private CalmeraWord word;
	private String pham, phen, wordstype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learn_main);
		// Both ids are only passed on to the detail and info screens; the word choice in initword
		// does not filter on them.
		bookid = getIntent().getStringExtra("bookid");
		packageid = getIntent().getStringExtra("packageid");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		init();
	}

	public void init() {
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mediaPlayer = new MediaPlayer();
		getActionBar().setCustomView(R.layout.words_actionbar_layout);
		actionbartext = (TextView) getActionBar().getCustomView()
				.findViewById(R.id.ancionbartext);
		actionbartext.setText("单词记忆");
		imbReturn = (ImageButton) getActionBar().getCustomView()
				.findViewById(R.id.imbtn_return);
		imbReturn.setOnClickListener(this);

		btnKnow = (Button) findViewById(R.id.btn_know);
		btndotKnow = (Button) findViewById(R.id.btn_dtknow);

		btndotKnow.setOnClickListener(this);
		btnKnow.setOnClickListener(this);
		tvWord = (TextView) findViewById(R.id.tv_bigwords);
		tvExp = (TextView) findViewById(R.id.tv_exp);
		imlaba = (ImageButton) findViewById(R.id.im_laba);
		imlaba.setOnClickListener(this);

		allRember = (TextView) findViewById(R.id.tv_all_rember);
		// initword must run after tvWord and tvExp are found, since it fills them, and before the
		// counts are shown, since it sets them.
		initword();
		allRember.setText(rememberedCount + "/" + wordCount);

		pbAllRember = (ProgressBar) findViewById(R.id.pb_all_rember);
		// Integer percentage, e.g. 3 remembered of 8 gives 300 / 8 = 37; the zero check keeps an
		// empty word table from dividing by zero.
		pbAllRember.setProgress(wordCount == 0 ? 0 : rememberedCount * 100 / wordCount);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.im_laba:
			// The same button stops a sound that is playing and otherwise starts the word's local
			// voice path when one was set.
			if (ValidateUtils.isPlaying()) {
				ValidateUtils.stopPlaying();
			} else {
				if (mp3url != null && !mp3url.equals("")) {
					ValidateUtils.playUrl(mp3url, word.getWordname(), this,
							userid);
				}
			}
			break;

		case R.id.btn_know:
			// With every word of the classes at level 2 (or no class) there is no word to rate.
			if (word.getWordname() == null) {
				break;
			}
			Intent intent2 = new Intent(WordsLearnAcitivity.this,
					WordsDetailAcitivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("word", word.getWordname());
			mBundle.putString("bookid", bookid);
			mBundle.putString("packageid", packageid);
			mBundle.putString("remember", "yes");
			// Counts the word as remembered in advance, so with 3 of 8 remembered the detail
			// screen receives "4/8".
			mBundle.putString("remember#all", (rememberedCount + 1) + "/" + wordCount);
			mBundle.putString("classid", word.getClassid());
			intent2.putExtras(mBundle);
			startActivity(intent2);
			break;
		case R.id.btn_dtknow:
			// The first press only reveals the example sentence and changes the labels. A second
			// press opens the detail screen with "no", if there is a word.
			if (tvExp.getVisibility() == View.GONE) {
				btndotKnow.setText("依然没想起来");
				btnKnow.setText("我想起来了");
				tvExp.setVisibility(View.VISIBLE);
			} else if (word.getWordname() != null) {
				Intent intent3 = new Intent(WordsLearnAcitivity.this,
						WordsDetailAcitivity.class);
				Bundle mBundle2 = new Bundle();
				mBundle2.putString("word", word.getWordname());
				mBundle2.putString("remember", "no");
				mBundle2.putString("bookid", bookid);
				mBundle2.putString("packageid", packageid);
				// The "no" path passes the unchanged count, e.g. "3/8".
				mBundle2.putString("remember#all", rememberedCount + "/" + wordCount);
				mBundle2.putString("classid", word.getClassid());
				intent3.putExtras(mBundle2);
				startActivity(intent3);
			}
			break;
		case R.id.imbtn_return:
			Intent intent = new Intent(WordsLearnAcitivity.this,
					WordsInfoActvity.class);
			intent.putExtra("bookid", bookid);
			intent.putExtra("packageid", packageid);
			// CLEAR_TOP removes activities above an existing WordsInfoActvity in the task, so
			// returning does not stack a new copy over this screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}

	}

	public void initword() {
		word = new CalmeraWord();

		DbUtils db = DbUtils.create(this);
		try {
			// On a DbException list is not assigned; on the first call it is still null and the
			// loop below is skipped.
			list = db.findAll(Selector.from(Study.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		wordCount = 0;
		rememberedCount = 0;
		// Each Study row names one class; counts are summed across all of them, while the
		// displayed word is overwritten per class, so the last class that yields an unlearned word
		// decides what is shown.
		for (int i = 0; list != null && i < list.size(); i++) {
			Study study = list.get(i);
			String classid = study.getClassid();
			study.getBookid();

			try {
				// The user id is looked up again in every iteration; if no user row exists, userid
				// keeps its earlier value, which is null the first time.
				CalmeraUserInfo userInfo = db
						.findFirst(Selector.from(CalmeraUserInfo.class));
				if (userInfo != null) {
					userid = userInfo.getUserid();
				}
				List<CalmeraWord> wordlist = db.findAll(Selector.from(
						CalmeraWord.class)
						.where("classid", "=", classid)
						.and("userid", "=", userid));
				if (wordlist != null) {
					wordCount = wordCount + wordlist.size();
				}
				List<CalmeraWord> rememberedWords = db.findAll(Selector.from(
						CalmeraWord.class)
						.where("classid", "=", classid)
						.and("level", "=", Constants.CALMERA_WORD_ALREADY_LEARNED)
						.and("userid", "=", userid));
				if (wordlist != null) {
					rememberedCount = rememberedCount + rememberedWords.size();
				}
				List<CalmeraWord> unlearnedWords = db.findAll(Selector.from(
						CalmeraWord.class).where("level", "!=", Constants.CALMERA_WORD_ALREADY_LEARNED)
						.and("classid", "=", classid)
						.and("userid", "=", userid));
				if (unlearnedWords != null) {
					int s = unlearnedWords.size();
					Random r = new Random();
					// nextInt throws IllegalArgumentException when the class has no unlearned
					// words (s is 0); the catch below then skips the display update for this
					// class, leaving the word picked earlier.
					int n = r.nextInt(s);
					word = unlearnedWords.get(n);
				}
				tvWord.setText(word.getWordname());
				String expString = word.getSentence();
				if (expString.equals("")) {
					tvExp.setText("该单词还没有例句，请见谅");
				} else {
					SpannableStringBuilder styled = new SpannableStringBuilder(
							expString);
					int start = word.getSentence().indexOf(
							word.getWordname());
					int length = word.getWordname().length();

					// Only the first case-sensitive match of the word is colored. If there is no
					// match, the sentence is shown uncolored.
					if (start != -1) {
						styled.setSpan(new ForegroundColorSpan(Color.rgb(5,
								165, 217)), start, length+start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置颜色
						tvExp.setText(styled);
					} else {
						tvExp.setText(expString);
					}
				}
				// Read by the speaker button; it keeps the value from the last class whose body
				// finished without an exception.
				mp3url = word.getLocalvoice();

			} catch (Exception e) {
				// errors for this class are ignored
			}

		}

	}
	@Override
	protected void onResume() {
		// Set on every return to the screen, not only on creation, so each visible stretch is
		// timed separately.
		currentTime = System.currentTimeMillis();
		super.onResume();
	}

	@Override
	protected void onPause() {
		Long pauseTime = System.currentTimeMillis();
		// Integer division drops the fraction, e.g. resume at 1,000,000 ms and pause at 1,125,500
		// ms gives 125.
		currentTime = (pauseTime - currentTime) / 1000;
		final SimpleDateFormat formatter = new SimpleDateFormat(
				"MM-dd");
		Date date = new Date(pauseTime);
		String datesteing = formatter.format(date);
		System.out.println(formatter.format(date));
		LearnTime lt = new LearnTime();
		lt.setDate(datesteing);
		lt.setMin(currentTime);
		lt.setType("word");
		DbUtils db = DbUtils.create(this);
		try {
			LearnTime entity = db.findFirst(Selector.from(
					LearnTime.class).where("type", "=", "word")
					.and("date", "=", datesteing));
			// An existing row for the same type and day gets these seconds added; otherwise the
			// new row is inserted.
			if (entity != null) {
				entity.setMin(entity.getMin() + currentTime);
				db.update(entity);
			} else {
				db.saveBindingId(lt);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the player created in init.
		mediaPlayer.release();
		super.onDestroy();
	}
}
