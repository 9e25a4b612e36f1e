/*
 * Lists words either from the user's word book or from every class of one book, and shows them
 * through SampleAdapter. When wordtype is "newword", the list holds rows whose "last" is
 * CALMERA_WORD_ALREADY_ADD; otherwise it holds the words of each class id found in the book's
 * Study rows. The adapter's meaningMode, set by the two toggle buttons or by a row tap, decides
 * whether rows show meanings, and each row's speaker plays its voice through ValidateUtils. The
 * start button opens WordsReviewAcitivity for the word book or WordsLearnAcitivity for a book.
 * onResume and onPause add time on screen to the day's LearnTime row.
 */
package com.calmera.main.detail.listen;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.eomdou.domain.CalmeraUserInfo;
import cn.com.eomdou.domain.CalmeraWord;
import cn.com.eomdou.domain.LearnTime;
import cn.com.eomdou.domain.MyWords;
import cn.com.eomdou.domain.Study;
import cn.com.eomdou.util.BaseActivity;
import cn.com.eomdou.util.Constants;
import cn.com.eomdou.util.ValidateUtils;

import com.calmera.eemm.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.simplealertdialog.SimpleAlertDialogFragment;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WordsInfoActvity extends BaseActivity implements OnClickListener{
	private TextView actionbartext;
	private ImageButton imbReturn;
    private String bookid;
	private ImageButton imExpleno;
	private ImageButton imExplen;
	private List<CalmeraWord> words;
	private Button startLearn;
	private MediaPlayer mediaPlayer;
	private String pham, phammp3, phen, phenmp3;
	private ListView wordlist;
	private SampleAdapter adapter;
    private String userid;
	private List<String> classlist;
	private MyWords word;
	private String wordtype;
	private String packageid;
	private StringBuilder builder;
	private StringBuilder builderSymbols;
	private StringBuilder exp;
	String videoUrl2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_info);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.words_actionbar_layout);
		actionbartext = (TextView) getActionBar().getCustomView().findViewById(R.id.ancionbartext);
		actionbartext.setText("单词列表");
		// wordtype is absent when coming back from WordsDetailAcitivity, which selects book mode
		// in init.
		bookid = this.getIntent().getStringExtra("bookid");
		wordtype = this.getIntent().getStringExtra("wordtype");
		packageid = this.getIntent().getStringExtra("packageid");
		init();
	}
	

	public void init() {
		imExplen = (ImageButton) findViewById(R.id.im_exp);
		imExplen.setOnClickListener(this);
		imExpleno = (ImageButton) findViewById(R.id.im_expno);
		imExpleno.setOnClickListener(this);
		startLearn = (Button) findViewById(R.id.btn_startlearn);
		startLearn.setOnClickListener(this);
		word = new MyWords();
		mediaPlayer = new MediaPlayer();
		imbReturn = (ImageButton) getActionBar().getCustomView().findViewById(R.id.imbtn_return);
		imbReturn.setOnClickListener(this);
		wordlist = (ListView) findViewById(R.id.wordlist);
		words = new ArrayList<CalmeraWord>();
		// Word-book mode; every other wordtype, including null, falls through to book mode below.
		if (wordtype!=null && wordtype.equals("newword")) {
			actionbartext.setText("生词本列表");
			DbUtils db2 = DbUtils.create(this);
			try {
				CalmeraUserInfo  userInfo = db2.findFirst(Selector.from(CalmeraUserInfo.class));
				if (userInfo != null) {
					userid = userInfo.getUserid();
				}
				List<CalmeraWord> newWords = db2.findAll(Selector.from(CalmeraWord.class).where("last", "=", Constants.CALMERA_WORD_ALREADY_ADD).and("userid","=",userid));
				// No word table yet: the book is empty.
				if (newWords != null) {
					words.addAll(newWords);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "读取生词本失败", Toast.LENGTH_SHORT).show();
			}					
		}else {
			// Book mode: the class ids of every Study row for bookid are collected first, and then
			// each class's words for this user are appended, grouped by class in Study row order.
			classlist = new ArrayList<String>();
			DbUtils db2 = DbUtils.create(this);
			try {
				CalmeraUserInfo  userInfo = db2.findFirst(Selector.from(CalmeraUserInfo.class));
				if (userInfo != null) {
					userid = userInfo.getUserid();
				}
				List<Study> studies = db2.findAll(Selector.from(Study.class).where("bookid", "=", bookid));
				if (studies != null) {
					for (int k = 0; k < studies.size(); k++) {
						classlist.add(studies.get(k).getClassid());
					}
				}
				for (int j = 0; j < classlist.size(); j++) {
					String classId = classlist.get(j);
					List<CalmeraWord> classWords = db2.findAll(Selector.from(CalmeraWord.class).where("classid", "=", classId).and("userid","=",userid));
					words.addAll(classWords);
				} 
			} catch (Exception e) {
			}			
		}
		// words is assigned a new list above and never reassigned, so the adapter and row listener
		// are always installed.
		if (words != null) {
			adapter = new SampleAdapter(this, words);
			wordlist.setAdapter(adapter);
			wordlist.setOnItemClickListener(new myOnclickListener());
		}

	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_exp:
			// A meaningMode value of 0 hides every meaning; the two buttons swap visibility to show
			// the current state.
			adapter.setMeaningMode(0);
			adapter.notifyDataSetChanged();
			imExplen.setVisibility(View.GONE);;
			imExpleno.setVisibility(View.VISIBLE);
			break;
		case R.id.im_expno:
			adapter.setMeaningMode(1);
			adapter.notifyDataSetChanged();
			imExpleno.setVisibility(View.GONE);;
			imExplen.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_startlearn:

			// An empty word book shows a dialog and skips navigation; the book mode opens learning
			// without that check.
			if (wordtype!=null && wordtype.equals("newword")) {
				if (words.isEmpty()) {
					new SimpleAlertDialogFragment.Builder().setTitle("提示").setMessage("生词本还没有单词，请先添加").setPositiveButton(android.R.string.ok).setRequestCode(1).create().show(getFragmentManager(), "dialog");
					break;
				}
				Intent intent = new Intent(WordsInfoActvity.this,
						WordsReviewAcitivity.class);
				intent.putExtra("bookid", bookid);				
				intent.putExtra("packageid", packageid);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else {
				Intent intent = new Intent(WordsInfoActvity.this,
						WordsLearnAcitivity.class);
				intent.putExtra("bookid", bookid);				
				intent.putExtra("packageid", packageid);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

			break;
		case R.id.imbtn_return:
			Intent intent = new Intent(WordsInfoActvity.this,
					WordsActvity.class);
			intent.putExtra("bookid", bookid);				
			intent.putExtra("packageid", packageid);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		default:
			break;
		}
	}

	/**
	 * The clicked position becomes meaningMode. Tapping row 0 hides all meanings, and any other row
	 * shows them.
	 */
	public class myOnclickListener implements OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 单词列表
			adapter.setMeaningMode(position);
			adapter.notifyDataSetChanged();
		}
	}

	public class SampleAdapter extends BaseAdapter {

		/**
		 * Starts at -1, which is not 0, so meanings are shown until a toggle or a row tap sets 0.
		 */
		private int meaningMode = -1;
		private List<CalmeraWord> wordlist; //所有的学习单词列表
		private Context contex;
		private int check[];

		public SampleAdapter(Context contex, List<CalmeraWord> wordlist) {
			this.wordlist = wordlist;
			this.contex = contex;
		}

		public int getMeaningMode() {
			return meaningMode;
		}

		public void setMeaningMode(int meaningMode) {
			this.meaningMode = meaningMode;
		}

		public int[] getCheck() {
			return check;
		}

		public void setCheck(int[] check) {
			this.check = check;
		}

		@Override
		public int getCount() {
			return wordlist.size();
		}

		@Override
		public Object getItem(int position) {
			return wordlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			String classid ="";
			// A newly inflated row looks up its views once and stores them in the tag, and
			// recycled rows reuse that holder.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.xml_eachword_list, parent, false);
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.tv_word);
				holder.text2 = (TextView) convertView
						.findViewById(R.id.tv_wordsnum);
				holder.playButton = (ImageButton) convertView.findViewById(R.id.im_checkbox2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(wordlist.get(position).getWordname());
			if (meaningMode == 0) {
				holder.text2.setText("");
			}else {
				holder.text2.setText(wordlist.get(position).getMeaning());
			}
			final String localVoice = wordlist.get(position).getLocalvoice();
			final String remoteVoice = wordlist.get(position).getVoice();
			classid = wordlist.get(position).getClassid();
			final String en = wordlist.get(position).getWordname();
			// The speaker is hidden only when both paths are null. With an empty local path and a
			// null remote one, the button stays visible, and a tap falls through to the "no sound"
			// toast.
			if (localVoice ==null && remoteVoice ==null) {
				holder.playButton.setVisibility(View.INVISIBLE);
			}else {
				holder.playButton.setVisibility(View.VISIBLE);
			}
			
			// The listener is set again on every bind, so a recycled row plays the word at its
			// current position through the captured final values.
			holder.playButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (ValidateUtils.isPlaying()) {
						ValidateUtils.stopPlaying();
					} else {
						// prefer the local file, fall back to the remote voice
						if (localVoice == null || localVoice.equals("")) {
							if (remoteVoice !=null) {
								ValidateUtils.playUrl(remoteVoice,en,WordsInfoActvity.this,userid);
							}else {
								Toast.makeText(WordsInfoActvity.this,"该单词没有发音",Toast.LENGTH_SHORT).show();
							}
						} else {
							ValidateUtils.playUrl(localVoice,en,WordsInfoActvity.this,userid);
						}
					}					
				}
			});		
			return convertView;
		}
	}

	/**
	 * Caches a row's views, found once at inflation.
	 */
	private static class ViewHolder {
		TextView text;
		TextView text2;
		TextView text3;
		CheckBox checkBox;
		ImageButton imagecheck;
		ImageButton playButton;
	}
 
    //记录应用启动和结束的时间差
    private Long currentTime;
    /**
     * Uses the same type string as WordsDetailAcitivity, so time on both screens adds up in one
     * LearnTime row per day.
     */
    String type = "word";
    @Override
	protected void onResume() {
		currentTime = System.currentTimeMillis();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		Long pauseTime =System.currentTimeMillis();
		// Converts elapsed milliseconds to whole seconds, truncating the remainder.
		currentTime = pauseTime -currentTime;
		currentTime = currentTime/1000;
		SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("MM-dd");   
	    Date   date   =   new   Date(pauseTime);   
		String datesteing = formatter.format(date);
		System.out.println(formatter.format(date));   
		LearnTime lt = new LearnTime();
		lt.setDate(datesteing);
		lt.setMin(currentTime);
		lt.setType(type);
		DbUtils db = DbUtils.create(this);
		try {
			// Adds to the day's existing row of this type, or saves a new row when none exists.
			LearnTime entity = db.findFirst(Selector.from(LearnTime.class).where("type", "=", type).and("date", "=", datesteing));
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
		// Frees the player created in init.
		mediaPlayer.release();
		super.onDestroy();
	}
}
