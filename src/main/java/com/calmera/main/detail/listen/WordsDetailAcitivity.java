/*
 * Shows the detail screen for one vocabulary word. onCreate reads the word name and the book,
 * package and class ids from the intent, then init loads the matching CalmeraWord row through
 * getword and fills in the phonetics, word forms, highlighted example sentence and meaning.
 * onClick handles four buttons: next saves the remembered level and opens WordsLearnAcitivity, the
 * speaker toggles playback through ValidateUtils, return goes to WordsInfoActvity, and the
 * word-book button flips the word's "last" flag both in the database and in memory. onResume and
 * onPause together add the seconds spent on screen to a per-day LearnTime row of type "word".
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.eomdou.domain.BookInfo;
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

public class WordsDetailAcitivity extends BaseActivity implements OnClickListener {
	private TextView actionbartext;
	private ImageButton imbReturn;
    private String wordstype;
    private String type;
    private String bookid;
	private BookInfo mBook;
    private String userid;	
    private String wordtype;
    private String packageid;
    private LinearLayout progresslayout;
    /**
     * Holds "yes" or "no" for the next button, which uses it to pick the level saved for the word;
     * any other value leaves the stored level unchanged.
     */
    private String rem;
    private String remString;
    private List<Study> list;
    private String classid;
    
    /**
     * getword replaces this placeholder with the database row, or with null when no row matches.
     */
    private CalmeraWord word = new CalmeraWord();
    
    boolean isPaused = false;
	boolean isChanging = false;

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learn_words);
		// Every key comes from the extras bundle, so the caller must supply extras. wordstring has
		// to be set before init(), because getword inside init queries by it.
		wordstring = this.getIntent().getExtras().getString("word");
		bookid = this.getIntent().getExtras().getString("bookid");
		wordtype = this.getIntent().getExtras().getString("wordtype");
		packageid = this.getIntent().getExtras().getString("packageid");
		rem = this.getIntent().getExtras().getString("remember");
		remString = this.getIntent().getExtras().getString("remember#all");
		classid = this.getIntent().getExtras().getString("classid");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		init();
	}
    
    private ImageButton imbNext;
    private ImageButton imbLaba;
    private ImageButton imbNewBook;
    private ImageView addwords;
    private TextView tvRem;
	private TextView tvWord;
	private TextView tvPhon;
	private TextView tvEnPhon;
	private TextView tvAm;
	private TextView tvEn;
	private TextView tvCn;
	private ImageButton imagebtn;
	private RelativeLayout tvshitai;
	private TextView tvExp;
	private TextView tvExchange;
	private Button nextBtn;
	private String wordstring;
	private MediaPlayer mediaPlayer;
	private String mp3url;
	private int total;
	private int remember;
	private int saw;

	public void init() {
		// Runs first so that every line below reads the loaded word rather than the empty
		// placeholder.
		getword();
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mediaPlayer = new MediaPlayer();
		getActionBar().setCustomView(R.layout.words_actionbar_layout);
		actionbartext = (TextView) getActionBar().getCustomView()
				.findViewById(R.id.ancionbartext);
		actionbartext.setText("单词详情");
		imbReturn = (ImageButton) getActionBar().getCustomView().findViewById(
				R.id.imbtn_return);
		imbReturn.setOnClickListener(this);
		imbLaba = (ImageButton) findViewById(R.id.ib_laba);
		imbLaba.setOnClickListener(this);
		imbNext = (ImageButton) findViewById(R.id.ib_next);
		imbNext.setOnClickListener(this);
		imbNewBook = (ImageButton) findViewById(R.id.imageButton1);
		imbNewBook.setOnClickListener(this);

		// 释意
		tvCn = (TextView) findViewById(R.id.tv_fanyi);
		// en
		tvEn = (TextView) findViewById(R.id.tv_en);
		// liju
		tvExp = (TextView) findViewById(R.id.tv_liju);
		// 变形
		tvExchange = (TextView) findViewById(R.id.tv_exchangee);
		// 英
		tvEnPhon = (TextView) findViewById(R.id.tv_phon);

		// 美
		tvAm = (TextView) findViewById(R.id.tv_pnam);
		tvRem = (TextView) findViewById(R.id.tv_rem);
		tvRem.setText(remString);

		tvEnPhon.setText("英 【" + word.getPhen() + "】  ");
		tvAm.setText("美 【" + word.getPham() + "】");
		// 变形
		StringBuilder exchageBuilder = new StringBuilder();
		if (word.getWorddone() != null) {
			if (word.getWorddone().equals(""))
				;
			else {
				exchageBuilder.append("完成式：" + word.getWorddone());
			}
		}
		if (word.getWorder() != null) {
			if (word.getWorder().equals(""))
				;
			else {
				exchageBuilder.append(" 比较级：" + word.getWorder());
			}
		}
		if (word.getWordest() != null) {
			if (word.getWordest().equals(""))
				;
			else {
				exchageBuilder.append(" 最高级：" + word.getWordest());
			}
		}
		if (word.getWording() != null) {
			if (word.getWording().equals(""))
				;
			else {
				exchageBuilder.append(" 进行式：" + word.getWording());
			}
		}
		if (word.getWordpast() != null) {
			if (word.getWordpast().equals(""))
				;
			else {
				exchageBuilder.append(" 过去式：" + word.getWordpast());
			}
		}
		// When no word form was appended, a placeholder is shown instead of an empty line.
		if (exchageBuilder.toString().equals("")) {
			exchageBuilder.append("词库完善中。。");
		}
		tvExchange.setText(exchageBuilder.toString());
		// 例句
		String expString = word.getSentence();
		if (expString.equals(""))
			tvExp.setText("该单词还没有例句，请见谅");
		else {

			SpannableStringBuilder styled = new SpannableStringBuilder(
					expString);
			// highlight the word inside the example sentence
			int start = word.getSentence().indexOf(word.getWordname());
			int length = word.getWordname().length();
			if (start != -1) {
				styled.setSpan(
						new ForegroundColorSpan(Color.rgb(5, 165, 217)), start, length
								+ start,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvExp.setText(styled);
			} else {
				tvExp.setText(expString);
			}
		}
		// en
		tvEn.setText(word.getWordname());

		// cn

		String meaning = word.getMeaning().replaceAll("#", "  ");
		tvCn.setText(meaning);
		// userid comes from the first CalmeraUserInfo row and stays null when there is none;
		// onClick reads it later for queries and playback.
		DbUtils db = DbUtils.create(this);
		try {
			CalmeraUserInfo  userInfo = db.findFirst(Selector.from(CalmeraUserInfo.class));
			if (userInfo != null) {
				userid = userInfo.getUserid();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
			
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_next:
			DbUtils newdb = DbUtils.create(this);
			try {
				
				// userid is read again here so that the queries below use the current user row.
				CalmeraUserInfo userInfo = newdb.findFirst(Selector
						.from(CalmeraUserInfo.class));
				if (userInfo != null) {
					userid = userInfo.getUserid();
				}
				
				// Matches the stored row for this exact word by name, class and user.
				CalmeraWord entity = newdb.findFirst(Selector
						.from(CalmeraWord.class)
						.where("wordname", "=", word.getWordname()).and("classid","=",word.getClassid())
						.and("userid","=",userid));
				Study study = newdb.findFirst(Selector.from(Study.class).where("bookid", "=", bookid).and("classid", "=", word.getClassid()));

				// "yes" marks the word as learned and "no" resets it to level 1. A failure in any
				// lookup or update lands in the catch below, which shows a toast, so navigation
				// happens only after both updates succeed.
				if ("yes".equals(rem)) {
					entity.setLevel(Constants.CALMERA_WORD_ALREADY_LEARNED);
				} else if ("no".equals(rem)) {
					entity.setLevel(1);
				}
				newdb.update(study);
				newdb.update(entity);
				Intent intent = new Intent(WordsDetailAcitivity.this,
						WordsLearnAcitivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("type", type);
				mBundle.putString("classid", classid);
				mBundle.putString("packageid", packageid);
				mBundle.putString("bookid", bookid);
				intent.putExtras(mBundle);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.ib_laba:
			// If the word's sound is playing, the tap stops it. Otherwise playback of the
			// local voice path is handed to ValidateUtils.playUrl.
			if (ValidateUtils.isPlaying()) {
				ValidateUtils.stopPlaying();
			} else {
				ValidateUtils.playUrl(word.getLocalvoice(),word.getWordname(),this,userid);
			}
			break;
		case R.id.imbtn_return:
			// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing WordsInfoActvity.
			// No wordtype is passed, so that screen opens in book mode rather than word-book mode.
			Intent intent = new Intent(WordsDetailAcitivity.this,
					WordsInfoActvity.class);
			intent.putExtra("bookid", bookid);				
			intent.putExtra("packageid", packageid);	
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			
			break;
		case R.id.imageButton1:
			DbUtils dbms = DbUtils.create(this);
			// A "last" value of "0" means the word is not in the word book, and
			// CALMERA_WORD_ALREADY_ADD means it is. Any other value does nothing. The lookup
			// matches only the name and the user, not the class.
			if (word.getLast().equals("0")) {
				// 加入
				try {
					CalmeraWord entity = dbms.findFirst(Selector
							.from(CalmeraWord.class)
							.where("wordname", "=", wordstring).and("userid","=",userid));
					entity.setLast(Constants.CALMERA_WORD_ALREADY_ADD);
					// The in-memory word is changed together with the row, so the next tap on this
					// button takes the removal branch.
					word.setLast(Constants.CALMERA_WORD_ALREADY_ADD);
					dbms.update(entity);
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
				// 移除
				try {
					CalmeraWord entity = dbms.findFirst(Selector
							.from(CalmeraWord.class)
							.where("wordname", "=", wordstring).and("userid","=",userid));
					entity.setLast("0");
					dbms.update(entity);
					// Mirrors the add branch, setting "0" in both places so that the next tap adds
					// the word again.
					word.setLast("0");
					imbNewBook.setImageDrawable(getResources().getDrawable(
							R.drawable.add_new_word_book));
					imbNewBook.invalidate();
					Toast.makeText(
							this,
							word.getWordname() + "已成功从生词本移除",
							Toast.LENGTH_SHORT).show();

				} catch (DbException e) {
					e.printStackTrace();
				}

			}
			break;

		default:
			break;
		}

	}

	/**
	 * Uses ValidateUtils.getUserid because the userid field is not filled until later in init. On
	 * a DbException the previous word object is kept.
	 */
	public void getword() {
		DbUtils db = DbUtils.create(this);
		try {
			word = db.findFirst(Selector.from(CalmeraWord.class)
					.where("wordname", "=", wordstring).and("userid","=",ValidateUtils.getUserid(this)));
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

    //记录应用启动和结束的时间差
    private Long currentTime;
    @Override
 	protected void onResume() {
 		// Wall-clock start in milliseconds; onPause turns it into elapsed seconds.
 		currentTime = System.currentTimeMillis();
 		super.onResume();
 	}
    @Override
 	protected void onPause() {
 		Long pauseTime =System.currentTimeMillis();
 		// currentTime is reused and now holds whole seconds, because integer division truncates:
 		// 95,400 ms becomes 95.
 		currentTime = (pauseTime - currentTime) / 1000;
 		// The day key holds only the month and day in the device's default time zone.
 		SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("MM-dd");   
 	    Date   date   =   new   Date(pauseTime);   
 		String datesteing = formatter.format(date);
 		System.out.println(formatter.format(date));   
 		LearnTime lt = new LearnTime();
 		lt.setDate(datesteing);
 		lt.setMin(currentTime);
 		lt.setType("word");
 		DbUtils db = DbUtils.create(this);
 		try {
 			// If a row exists for this type and day, the new seconds are added to it; otherwise a
 			// new row is saved.
 			LearnTime entity = db.findFirst(Selector.from(LearnTime.class).where("type", "=", "word").and("date", "=", datesteing));
 			if (entity != null) {
 				entity.setMin(entity.getMin() + currentTime);
 				db.update(entity);
 			}else {
				db.saveBindingId(lt);
			}
 		} catch (DbException e) {
 			e.printStackTrace();
 		}
 		super.onPause();
 	}

	@Override
	protected void onDestroy() {
		// Frees the player created in init; word playback on this screen goes through
		// ValidateUtils instead.
		mediaPlayer.release();
		super.onDestroy();
	}
	
}
