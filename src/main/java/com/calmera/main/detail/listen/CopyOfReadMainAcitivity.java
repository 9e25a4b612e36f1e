/*
 * Shows one lesson as a reading screen. onCreate reads the lesson JSON file from the sd card into
 * a list of English and Chinese paragraph pairs, and ItemAdapter renders that list. It also
 * updates the lesson's CalmeraClassManager state depending on whether a test file exists. When a
 * word is selected in a TextPage row, selectTextEvent looks it up in the local CalmeraWord table
 * for the current userid and opens the word panel. From the panel the user can look the word up
 * online, add it to or remove it from the word book, or play it through playUrl. onResume and
 * onPause add the time spent on screen to a LearnTime row keyed by type and date. A stopwatch is
 * started and stopped from the bottom bar.
 */
package com.calmera.main.detail.listen;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.eomdou.domain.BookInfo;
import cn.com.eomdou.domain.CalmeraClassManager;
import cn.com.eomdou.domain.CalmeraReadText;
import cn.com.eomdou.domain.CalmeraUserInfo;
import cn.com.eomdou.domain.CalmeraWord;
import cn.com.eomdou.domain.Exchange;
import cn.com.eomdou.domain.LearnTime;
import cn.com.eomdou.domain.ListenJson1;
import cn.com.eomdou.domain.Parts;
import cn.com.eomdou.util.AudioWife;
import cn.com.eomdou.util.Constants;
import cn.com.eomdou.util.TextPage;
import cn.com.eomdou.util.TextPageSelectTextCallBack;
import cn.com.eomdou.util.ValidateUtils;
import cn.com.eomdou.util.VerticalSeekBar;

import com.calmera.eemm.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.simplealertdialog.SimpleAlertDialog;
import com.simplealertdialog.SimpleAlertDialogFragment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the reading screen, the activity is the click listener for its own views, the
 * listener for its SimpleAlertDialogs (request codes 2 and 11), and the TextPage callback that
 * reports word selections.
 */
public class CopyOfReadMainAcitivity extends Activity implements
		View.OnClickListener, SimpleAlertDialog.OnClickListener,TextPageSelectTextCallBack {

	/**
	 * bookid, classid and type come from the launching intent. They key the lesson file path, the
	 * CalmeraClassManager lookup and the LearnTime rows, and they are passed on to the test screen
	 * and to the return screen.
	 */
	private String bookid;
	private String classid;
	private String stringjson1;
	private String type;
	private BookInfo mBook;
	/**
	 * Filled by the JSON parse in onCreate. This same list instance is handed to ItemAdapter,
	 * which reads it directly.
	 */
	private List<CalmeraReadText> textList;
	private ListenJson1 json1;
	private TextView tv_title;
	private ListView lvRead;
	private View rl;
	private TextView title;
	private ImageButton ib_delete;
	private ImageButton test;
	private ImageView ibMusic;
	private ImageView ibAdd;
	private ImageView ibMinus;
	private ImageButton timePause;
	private ImageButton timePlay;
	private TextView mytime;
	private ItemAdapter readAdapter;
	private TextView tvExchange;
	private TextView tvWord;
	/**
	 * Audio source for the word now in the panel, either a local path or a remote URL. It is set
	 * by selectTextEvent, by the online lookup and after a download finishes in playUrl, and it is
	 * read by the voice button.
	 */
	private String wordurl;
	private ImageView wordChangeImageView;
	private RelativeLayout progressBarLayout;
	private ImageView wordchangeck;
	private ImageButton imbReturn;
	private RelativeLayout rlBottom;
	private ImageButton imHan;
	private ImageButton imHanck;
	private ImageView listenword;
	private ImageView listenwordck;
	private TextView tv_time;
	private ProgressDialog progressDialog;
	/**
	 * mTicker and stepTimeHandler are created fresh each time the stopwatch starts, so both stay
	 * null until the first start.
	 */
	private Runnable mTicker;
	private Handler stepTimeHandler;
	private VerticalSeekBar verticalSeekBar;
	/**
	 * Wall-clock milliseconds when the stopwatch last started. Each tick subtracts it from the
	 * current time.
	 */
	long startTime = 0;
	private int han;
	private ActionBar actionBar;
	private RelativeLayout rlColor;
	private RelativeLayout rlExchange;
	private String videoUrl2;
	private MediaPlayer mediaPlayer;
	/**
	 * Scopes every CalmeraWord query and save. It is set by getUserid, which uses "" when no user
	 * row exists.
	 */
	private String userid;
	/**
	 * Holds the millisecond timestamp from onResume. onPause then overwrites it with the elapsed
	 * seconds.
	 */
	private Long currentTime;
	/**
	 * True once the panel's word has data, either from a local hit or an online response. The
	 * online lookup only runs while it is false, and only a local miss in selectTextEvent sets it
	 * back to false.
	 */
	private boolean plusState = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before anything else so that userid is ready before any word query.
		getUserid();
		setContentView(R.layout.cofactivity_read);
		// Created before parsing so that the adapter still gets a list, possibly empty, if the
		// file fails to parse.
		textList = new ArrayList<CalmeraReadText>();
		mBook = (BookInfo) getIntent().getSerializableExtra("class");
		classid = getIntent().getExtras().getString("classid");
		bookid = getIntent().getExtras().getString("bookid");
		type = getIntent().getExtras().getString("type");
		tv_title = (TextView) findViewById(R.id.tv_speaktitle);
		lvRead = (ListView) findViewById(R.id.lv_read);
		lvRead.setDivider(null);
		View myview = getLayoutInflater().inflate(R.layout.cofactivity_end,
				null);
		// The footer view is shown after the last paragraph.
		lvRead.addFooterView(myview);

		test = (ImageButton) findViewById(R.id.ib_read);
		imHan = (ImageButton) findViewById(R.id.ib_han);
		imHanck = (ImageButton) findViewById(R.id.ib_hanck);
		imHan.setOnClickListener(this);
		imHanck.setOnClickListener(this);
		timePause = (ImageButton) findViewById(R.id.ib_timepause);
		timePlay = (ImageButton) findViewById(R.id.ib_timeplay);
		mytime = (TextView) findViewById(R.id.tv_time3);
		verticalSeekBar = (VerticalSeekBar) findViewById(R.id.vertical_Seekbar);
		timePause.setOnClickListener(this);
		timePlay.setOnClickListener(this);

		actionBar = getActionBar();
		// Shows only the custom action bar view, whose title, colour strip and return button are
		// wired below.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.listenmain_actionbar_layout);
		View view = getActionBar().getCustomView();
		title = (TextView) view.findViewById(R.id.ancionbartext);
		rlColor = (RelativeLayout) view.findViewById(R.id.rl_color);
		imbReturn = (ImageButton) view.findViewById(R.id.imbtn_return);
		imbReturn.setOnClickListener(this);
		// Keeps the screen on while this activity is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		rlColor.setBackgroundResource(R.color.blue);
		title.setText("阅读");

		wordChangeImageView = (ImageView) findViewById(R.id.iv_word_read);
		wordChangeImageView.setOnClickListener(this);
		wordchangeck = (ImageView) findViewById(R.id.iv_word_readck);
		wordchangeck.setOnClickListener(this);

		rl = findViewById(R.id.rl_word);
		ib_delete = (ImageButton) rl.findViewById(R.id.ib_delete);
		ib_delete.setOnClickListener(this);
		ibMusic = (ImageView) rl.findViewById(R.id.ib_voice);
		ibMusic.setOnClickListener(this);

		ibAdd = (ImageView) rl.findViewById(R.id.ib_plus);
		ibAdd.setOnClickListener(this);

		ibMinus = (ImageView) rl.findViewById(R.id.ib_minus);
		ibMinus.setOnClickListener(this);
		tvWord = (TextView) rl.findViewById(R.id.tv_word);
		tvExchange = (TextView) rl.findViewById(R.id.tv_exchange);
		rlExchange = (RelativeLayout) rl.findViewById(R.id.rl_exchange);
		rlExchange.setOnClickListener(this);

		progressBarLayout = (RelativeLayout) findViewById(R.id.rl_progressbar);
		rlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);

		// The lesson text path is built from type and classid. For example, type "4" and classid
		// "12" give "/sdcard/calmera/4/12/1.JSON".
		stringjson1 = ValidateUtils.readFromFile(this,
				"/" +"sdcard/calmera" + "/" + type + "/" + classid + "/" + "1"
						+ ".JSON");
		DbUtils dbUtil = DbUtils.create(this);

		try {
			// findFirst returns the single class row that matches all three keys, or null when
			// none matches.
			CalmeraClassManager classManager = dbUtil
					.findFirst(Selector.from(CalmeraClassManager.class)
							.where("bookid", "=", bookid)
							.and("classid", "=", classid)
							.and("type", "=", type));
			// Whether 2.JSON exists decides the lesson state. If it exists, the class is marked as
			// being learned (unless already learned) and the test button is shown. If it does not,
			// the class is marked learned at once.
			if (ValidateUtils.isExist("/" + "sdcard/calmera" + "/" + type + "/"
					+ classid + "/" + "2" + ".JSON")) {
				if (classManager.getState() != Constants.CALMERA_CLASS_STATE_LEARENED) {
					classManager.setState(Constants.CALMERA_CLASS_STATE_LEARENING);
				}

				test.setVisibility(View.VISIBLE);
				// Opens ReadTestAcitivity with the same three keys plus the lesson title currently
				// shown in tv_title.
				test.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// 传递数据到下一个界面
						Intent intent = new Intent(
								CopyOfReadMainAcitivity.this,
								ReadTestAcitivity.class);
						final Bundle mBundle = new Bundle();
						mBundle.putString("bookid", bookid);
						mBundle.putString("classname", tv_title.getText()
								.toString().trim());
						mBundle.putString("type", type);
						mBundle.putString("classid", classid);
						intent.putExtras(mBundle);
						startActivity(intent);

					}
				});
			} else {
				classManager.setState(Constants.CALMERA_CLASS_STATE_LEARENED);
			}
			// Writes back whichever state was chosen above.
			dbUtil.update(classManager);

		} catch (DbException e1) {

			e1.printStackTrace();
		}

		// 第一部解析
		try {
			// The file is expected to hold an object with string fields type, id and title, plus a
			// "text" array of objects with img, en and cn. A JSONException stops the loop, but
			// rows added before it stay in textList.
			JSONObject dataJson = new JSONObject(stringjson1);
			json1 = new ListenJson1();
			json1.setType((String) dataJson.get("type"));
			json1.setId((String) dataJson.get("id"));
			json1.setTitle((String) dataJson.get("title"));

			JSONArray array = dataJson.getJSONArray("text");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = (JSONObject) array.get(i);

				String img = (String) object.get("img");

				String en = (String) object.get("en");
				String cn = (String) object.get("cn");

				// Newlines inside a paragraph become spaces, so "Good\nmorning" is stored as "Good
				// morning".
				en = en.replace('\n', ' ');

				cn = cn.replace('\n', ' ');

				CalmeraReadText text = new CalmeraReadText();

				text.setCn(cn);

				text.setEn(en);
				if (text != null) {
					textList.add(text);
				}
			}

		} catch (JSONException e1) {

			e1.printStackTrace();
		}

		han = 0;
		// If the header or the paragraphs could not be loaded, a non-cancelable alert with request
		// code 2 is shown. Its button leads through onDialogPositiveButtonClicked back to
		// ListenInfoActvity.
		if (json1 != null && textList != null && textList.size() != 0) {
		} else {
			SimpleAlertDialogFragment.Builder builder = new SimpleAlertDialogFragment.Builder();
			SimpleAlertDialogFragment alert = builder
					.setTitle("提示")
					.setMessage("该课程信息不完整，请选择第八册第一课为演示用例")
					.setCancelable(false).setPositiveButton("确定").setRequestCode(2)
					.create();
			alert.show(getFragmentManager(), "dialog");
		}

		readAdapter = new ItemAdapter(textList);
		lvRead.setAdapter(readAdapter);
		if (json1 != null) {
			tv_title.setText(json1.getTitle());
		}
		// 绑定listview的点击事件
		lvRead.setOnItemClickListener(new myOnclickListener());
		// 绑定listview 的滚动屏幕事件
		lvRead.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state closes the font-size bar and puts back its open icon,
				// the same as pressing iv_word_readck.
				wordChangeImageView.setVisibility(View.VISIBLE);
				progressBarLayout.setVisibility(View.GONE);
				wordchangeck.setVisibility(View.GONE);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		verticalSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						// Progress maps to three size steps: 0–34 gives 1, 35–67 gives 2, and
						// above 67 gives 3. For example, progress 50 sets size 2, which the
						// adapter renders as 16 for Chinese and 18 for English. Adapter size
						// starts at 0, so the layout's sizes apply until the bar is first moved.
						if (progress <= 34) {
							readAdapter.size = 1;
							readAdapter.notifyDataSetChanged();
						} else if (progress <= 67 && progress > 34) {
							readAdapter.size = 2;
							readAdapter.notifyDataSetChanged();
						} else {
							readAdapter.size = 3;
							readAdapter.notifyDataSetChanged();
						}

					}
				});
	}

	@Override
	protected void onResume() {
		// Marks the start of the visible period that onPause will measure.
		currentTime = System.currentTimeMillis();
		super.onResume();
	}

	@Override
	protected void onPause() {
		Long currentTime2 = System.currentTimeMillis();

		// Integer division truncates to whole seconds: 125,900 ms elapsed becomes 125.
		currentTime = (currentTime2 - currentTime) / 1000;

		// The key is month and day only, so the same calendar day in different years shares one
		// key.
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");

		java.util.Date date = new java.sql.Date(currentTime2);
		String datesteing = formatter.format(date);

		System.out.println(formatter.format(date));

		LearnTime lt = new LearnTime();
		lt.setDate(datesteing);
		lt.setMin(currentTime);
		lt.setType(type);
		DbUtils db = DbUtils.create(this);
		try {
			// Keeps one LearnTime row per type and date. An existing row has this visit's seconds
			// added to its min value; otherwise the freshly built row is inserted.
			LearnTime entity = db.findFirst(Selector.from(LearnTime.class)
					.where("type", "=", type).and("date", "=", datesteing));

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
		// A stopwatch still running stops with the screen.
		if (stepTimeHandler != null) {
			stepTimeHandler.removeCallbacks(mTicker);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Dispatches by the id of the clicked view. The ids cover the stopwatch, the Chinese
		// toggle, the font-size bar, the word panel buttons, the online lookup and the return
		// button.
		switch (v.getId()) {
		case R.id.ib_timeplay:
			// Stopping the stopwatch shows the elapsed text in a dialog with request code 11.
			// onDialogPositiveButtonClicked has no branch for that code, so the button only closes
			// it. The icons are swapped back and the pending tick is removed.
			SimpleAlertDialogFragment.Builder builder = new SimpleAlertDialogFragment.Builder();
			SimpleAlertDialogFragment alert = builder
					.setTitle("提示")
					.setMessage(
							"本次阅读用时    " + mytime.getText().toString().trim())
					.setCancelable(false).setPositiveButton("确定").setRequestCode(11)
					.create();
			alert.show(getFragmentManager(), "dialog");

			timePause.setVisibility(View.VISIBLE);
			timePlay.setVisibility(View.GONE);
			mytime.setVisibility(View.GONE);
			stepTimeHandler.removeCallbacks(mTicker);

			break;
		case R.id.ib_timepause:
			timePause.setVisibility(View.GONE);
			timePlay.setVisibility(View.VISIBLE);
			mytime.setVisibility(View.VISIBLE);
			mytime.setText("00:00");
			// A fresh handler and runnable are created on each start; the runnable posts itself
			// again every second until removed by the stop button or onDestroy.
			stepTimeHandler = new Handler();
			startTime = System.currentTimeMillis();
			mTicker = new Runnable() {
				public void run() {

					// The label is computed from the wall-clock difference to startTime, so a late
					// tick still shows the right time. Scheduling uses uptime.
					String content = showTimeCount(System.currentTimeMillis()
							- startTime);

					mytime.setText(content);

					long now = SystemClock.uptimeMillis();

					// Aligns the next tick to the next whole second of uptime. For example, with
					// now at 12,345 the next tick runs at 13,000.
					long next = now + (1000 - now % 1000);// 对齐到下一整秒

					stepTimeHandler.postAtTime(mTicker, next);
				}
			};
			Toast.makeText(this, "计时开始。。", Toast.LENGTH_SHORT).show();
			// Running the runnable once shows "00:00" at once and schedules the first aligned
			// tick.
			mTicker.run();
			break;
		case R.id.ib_han:
			// han 1 makes every row show its Chinese line. notifyDataSetChanged rebinds the
			// visible rows, and the two icons swap so the other one undoes it.
			readAdapter.han = 1;
			readAdapter.notifyDataSetChanged();
			imHan.setVisibility(View.GONE);
			imHanck.setVisibility(View.VISIBLE);

			break;
		case R.id.ib_hanck:
			readAdapter.han = 0;
			readAdapter.notifyDataSetChanged();
			imHanck.setVisibility(View.GONE);
			imHan.setVisibility(View.VISIBLE);
			break;
		// iv_word_read opens the font-size seek bar and iv_word_readck closes it. Each shows the
		// icon for the opposite action.
		case R.id.iv_word_read:
			wordChangeImageView.setVisibility(View.GONE);
			progressBarLayout.setVisibility(View.VISIBLE);
			wordchangeck.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_word_readck:
			wordChangeImageView.setVisibility(View.VISIBLE);
			progressBarLayout.setVisibility(View.GONE);
			wordchangeck.setVisibility(View.GONE);
			break;
		case R.id.sl_read:
			// Toggles a full-screen reading mode. Hiding also closes the font-size bar and hides
			// the action bar; showing brings back only the bottom bar and the action bar.
			if (rlBottom.getVisibility() == View.VISIBLE) {
				rlBottom.setVisibility(View.GONE);
				wordChangeImageView.setVisibility(View.VISIBLE);
				progressBarLayout.setVisibility(View.GONE);
				wordchangeck.setVisibility(View.GONE);
				actionBar.hide();
			} else {
				rlBottom.setVisibility(View.VISIBLE);
				actionBar.show();
			}
			break;
		case R.id.ib_voice:
			// Pauses any AudioWife playback first, so the word audio does not overlap it.
			AudioWife.getInstance().pause();
			if (wordurl != null && !wordurl.equals("")) {
				playUrl(wordurl);
			} else {
				Toast.makeText(CopyOfReadMainAcitivity.this, "该生词暂时没有发音",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ib_delete:
			// Closes the word panel and clears the adapter selection, which removes the highlight
			// on rebind.
			rl.setVisibility(View.GONE);
			readAdapter.setSelecttext("");
			readAdapter.notifyDataSetChanged();
			break;
		case R.id.ib_plus:
			CalmeraWord mWord = new CalmeraWord();
			DbUtils db = DbUtils.create(this);
			try {
				// Looks up the selected word for this user. Only a row whose last value is "0" is
				// switched to CALMERA_WORD_ALREADY_ADD, and then the buttons swap to minus. A row
				// already added changes nothing, and a missing row only shows a toast.
				mWord = db.findFirst(Selector.from(CalmeraWord.class)
						.where("wordname", "=", readAdapter.getSelecttext())
						.and("userid", "=", userid));
			} catch (DbException e1) {
				e1.printStackTrace();
			}

			if (mWord != null && mWord.getLast().equals("0")) {

				try {
					mWord.setLast(Constants.CALMERA_WORD_ALREADY_ADD);
					db.update(mWord);
					ibMinus.setVisibility(View.VISIBLE);
					ibAdd.setVisibility(View.INVISIBLE);
					Toast.makeText(CopyOfReadMainAcitivity.this,
							mWord.getWordname() + "已成功添加到生词本",
							Toast.LENGTH_SHORT).show();
				} catch (DbException e) {
					e.printStackTrace();
				}

			} else if (mWord == null) {

				Toast.makeText(CopyOfReadMainAcitivity.this, "本地词库未找到该单词，无法添加到生词本",
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.ib_minus:
			CalmeraWord calmeraWord = new CalmeraWord();
			DbUtils db2 = DbUtils.create(this);
			try {
				// The minus button looks up the word by the text shown in tvWord, not by the
				// adapter selection. If that row is marked as added, it resets last to "0" and
				// swaps the buttons back.
				calmeraWord = db2.findFirst(Selector.from(CalmeraWord.class)
						.where("wordname", "=",
								tvWord.getText().toString().trim())
						.and("userid", "=", userid));
			} catch (DbException e1) {
				e1.printStackTrace();
			}
			if (calmeraWord.getLast().equals(Constants.CALMERA_WORD_ALREADY_ADD)) {
				try {
					calmeraWord.setLast("0");
					db2.update(calmeraWord);
					ibMinus.setVisibility(View.INVISIBLE);
					ibAdd.setVisibility(View.VISIBLE);
					Toast.makeText(CopyOfReadMainAcitivity.this,
							calmeraWord.getWordname() + "已成功从生词本移除",
							Toast.LENGTH_SHORT).show();
				} catch (DbException e) {
					e.printStackTrace();
				}

			}

			break;
		// 联网查询
		case R.id.rl_exchange:

			// The lookup only runs when plusState is false, so after a local hit or an earlier
			// online success, tapping the panel does nothing.
			if (plusState == false) {

				if (!ValidateUtils.isNetworkConnected(this)) {
					Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The query is trimmed and lowercased, so " Apple" becomes "apple". The same
					// string later becomes the saved wordname and the adapter selection.
					String serchString = readAdapter.getSelecttext().toString()
							.trim().toLowerCase();

					progressDialog = new ProgressDialog(
							CopyOfReadMainAcitivity.this);
					progressDialog.setIndeterminate(true);
					progressDialog.setMessage("Loading...");
					progressDialog.show();
					// The GET request to CALMERA_CIBAURL carries the word as "w", the
					// CALMERA_CIBAKET value as "key", and "type=json".
					RequestParams params1 = new RequestParams();
					params1.addQueryStringParameter("w", serchString);
					params1.addQueryStringParameter("key",
							Constants.CALMERA_CIBAKET);
					params1.addQueryStringParameter("type", "json");

					HttpUtils http = new HttpUtils();
					http.send(HttpRequest.HttpMethod.GET,
							Constants.CALMERA_CIBAURL,
							params1, new RequestCallBack<String>() {
								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {

									System.out.println(responseInfo.contentType);
									System.out.println(responseInfo.result);
									System.out.println(responseInfo.result
											.toString());
									// plusState becomes true before parsing begins, so even a
									// response that fails to parse blocks another lookup until a
									// new selection misses locally.
									plusState = true;
									Log.d("ciba", responseInfo.result);

									try {

										//金山
										String res=responseInfo.result.toString();
										// Drops any text before the first "{" so the rest parses
										// as a JSON object. With no "{" at all, substring throws,
										// and the catch below reports the word as not found.
										res=res.substring(res.indexOf("{"));
										JSONObject result=new JSONObject(res);
										String wordName = (String) result.get("word_name");

										// An empty word_name in the response means the word is
										// unknown. The dialog is dismissed here because the
										// dismiss further down sits in the other branch.
										if (wordName.equals("")) {
											Toast.makeText(
													CopyOfReadMainAcitivity.this,
													"您要查找的词不存在",
													Toast.LENGTH_SHORT).show();
											progressDialog.dismiss();

										} else {

											Exchange exchange = new Exchange();

											// Each exchange key holds either "" or an array of
											// word forms. A non-empty array is appended to builder
											// under its label and concatenated, without
											// separators, into the matching string. For example,
											// word_third ["goes"] gives thirdlist "goes".
											JSONObject exobject = result.getJSONObject("exchange");
											String pllist = "";

											String thirdlist = "";

											String pastlist = "";

											String donelist = "";

											String inglist = "";

											String erlist = "";

											String estlist = "";

											StringBuilder builder = new StringBuilder(
													"");

											// Plural forms are appended without a label, unlike
											// the other forms.
											if(!exobject.get("word_pl").toString().equals("")){
												JSONArray plarray = exobject
														.getJSONArray("word_pl");
												for (int j = 0; j < plarray
														.length(); j++) {
													String plostring = (String) plarray
															.get(j);
													if(plostring!=null){
														builder.append(plostring);
														pllist += plostring;
													}

												}
												builder.append("  ");
											}
											
											
											if(!exobject.get("word_third").toString().equals("")){
												JSONArray thirdarray = exobject.getJSONArray("word_third");
												builder.append("第三人称单数：");
												for (int j = 0; j < thirdarray
														.length(); j++) {
													String thirdstring = (String) thirdarray
															.get(j);
													if(thirdstring!=null){
														builder.append(thirdstring);
														thirdlist += thirdstring;
													}

												}
												builder.append("  ");
											}
											
											
											if(!exobject.get("word_past").toString().equals("")){
												JSONArray pastarray = exobject
														.getJSONArray("word_past");
												builder.append("过去式：");
												for (int j = 0; j < pastarray
														.length(); j++) {
													String paststring = (String) pastarray
															.get(j);
													if(paststring!=null){
														builder.append(paststring);
														pastlist += paststring;
													}

												}
												builder.append("  ");
											}
											
											
											if(!exobject.get("word_done").toString().equals("")){
												JSONArray donearray = exobject
														.getJSONArray("word_done");
												builder.append("完成式：");
												for (int j = 0; j < donearray
														.length(); j++) {
													String donestring = (String) donearray
															.get(j);
													if(donestring!=null){
														builder.append(donestring);
														donelist += donestring;
													}

												}
												builder.append("  ");
											}
											
											
											if((!exobject.get("word_ing").toString().equals(""))){
												JSONArray ingarray = exobject
														.getJSONArray("word_ing");
												builder.append("现在进行式：");
												for (int j = 0; j < ingarray
														.length(); j++) {
													String ingstring = (String) ingarray
															.get(j);
													if(ingstring!=null){
														builder.append(ingstring);
														inglist += ingstring;
													}

												}
												builder.append("  ");
											}
											
											
											if((!exobject.get("word_er").toString().equals(""))){
												JSONArray erarray = exobject
														.getJSONArray("word_er");
												builder.append("比较级：");
												for (int j = 0; j < erarray
														.length(); j++) {
													String erstring = (String) erarray
															.get(j);
													if(erstring!=null){
														builder.append(erstring);
														erlist += erstring;
													}

												}
												builder.append("  ");
											}
											
											
											if((!exobject.get("word_est").toString().equals(""))){
												JSONArray estarray = exobject
														.getJSONArray("word_est");
												builder.append("最高级：");
												for (int j = 0; j < estarray
														.length(); j++) {
													String eststring = (String) estarray
															.get(j);
													if(eststring!=null){
														builder.append(eststring);
														estlist += eststring;
													}

												}
												builder.append("  ");
											}

											// The new CalmeraWord receives the seven form strings,
											// the phonetics, the meaning, the voice URL and the
											// lowercased wordname before it is saved.
											CalmeraWord calmeraWord2 = new CalmeraWord();
											// 赋值
											calmeraWord2.setWorddone(donelist);
											calmeraWord2.setWorder(erlist);
											calmeraWord2.setWordest(estlist);
											calmeraWord2.setWording(inglist);
											calmeraWord2.setWordpast(pastlist);
											calmeraWord2.setWordpl(pllist);
											calmeraWord2
													.setWordthird(thirdlist);

											StringBuilder m = new StringBuilder(
													"");

											// Each symbols entry sets phonetics, voice and meaning
											// again, so the last entry's values are the ones kept.
											JSONArray symbolsarray = result
													.getJSONArray("symbols");

											for (int k = 0; k < symbolsarray
													.length(); k++) {
												JSONObject symbolsarryobject = (JSONObject) symbolsarray
														.get(k);
												String phen = symbolsarryobject
														.getString("ph_en");
												String pham = symbolsarryobject
														.getString("ph_am");
												String phenmp3 = symbolsarryobject
														.getString("ph_en_mp3");
												String phammp3 = symbolsarryobject
														.getString("ph_am_mp3");

												// 赋值
												calmeraWord2.setPhen(phen);
												calmeraWord2.setPham(pham);
												calmeraWord2.setVoice(phenmp3);

												StringBuilder exp = new StringBuilder(
														"");
												ArrayList<Exchange> exchangelist = new ArrayList<Exchange>();

												// For each part, the meaning gets the part label,
												// then its means with no separator, then ";  ". For
												// example, part "n." with means ["apple","fruit"]
												// gives "n.applefruit;  ".
												JSONArray partslsarray = symbolsarryobject
														.getJSONArray("parts");
												for (int j = 0; j < partslsarray
														.length(); j++) {
													JSONObject partsobject = (JSONObject) partslsarray
															.get(j);

													Parts parts = new Parts();

													String part = partsobject
															.getString("part");
													exp.append(part);

													ArrayList<String> list = new ArrayList<String>();
													JSONArray meansarray = partsobject
															.getJSONArray("means");
													for (int l = 0; l < meansarray
															.length(); l++) {

														String mean = meansarray
																.getString(l);
														exp.append(mean);

													}
													exp.append(";  ");
												}
												// 赋值
												calmeraWord2.setMeaning(exp
														.toString());
												calmeraWord2
														.setWordname(serchString);
												StringBuilder exchageBuilder = new StringBuilder();
												if (calmeraWord2.getWorddone() != null
														&& !calmeraWord2
																.getWorddone()
																.equals("")) {
													exchageBuilder
															.append("过去式："
																	+ calmeraWord2
																			.getWorddone());
												}
												if (calmeraWord2.getWorder() != null
														&& !calmeraWord2
																.getWorder()
																.equals("")) {
													exchageBuilder
															.append(" 比较级："
																	+ calmeraWord2
																			.getWorder());
												}
												if (calmeraWord2.getWordest() != null
														&& !calmeraWord2
																.getWordest()
																.equals("")) {
													exchageBuilder
															.append(" 最高级："
																	+ calmeraWord2
																			.getWordest());
												}
												if (calmeraWord2.getWording() != null
														&& !calmeraWord2
																.getWording()
																.equals("")) {
													exchageBuilder
															.append(" 进行式："
																	+ calmeraWord2
																			.getWording());
												}
												if (calmeraWord2.getWordpast() != null
														&& !calmeraWord2
																.getWordpast()
																.equals("")) {
													exchageBuilder
															.append(" 最高级："
																	+ calmeraWord2
																			.getWordpast());
												}
												if (builder.toString()
														.equals("")) {
													builder.append("网络数据库完善中。。");
												}

												// The panel shows the queried word and its meaning.
												// The adapter selection is replaced by the
												// lowercased query, so later plus and voice lookups
												// match the saved row.
												tvWord.setText(calmeraWord2
														.getWordname());
												readAdapter.setSelecttext(calmeraWord2
														.getWordname());
												tvExchange.setText(calmeraWord2
														.getMeaning());
												// The voice button now plays the ph_en_mp3 URL until
												// playUrl stores a local copy.
												wordurl = calmeraWord2
														.getVoice();// 生词语音

												calmeraWord2.setLast("0");
												calmeraWord2.setUserid(userid);
												// This user's earlier row for this wordname is deleted,
												// then the fresh row is saved with last "0" and the
												// current userid; other users' rows stay.
												DbUtils db = DbUtils
														.create(CopyOfReadMainAcitivity.this);
												// The lookup uses the same wordname and userid keys
												// as the row about to be saved.
												CalmeraWord items = db
														.findFirst(Selector
																.from(CalmeraWord.class)
																.where("wordname",
																		"=",
																		calmeraWord2
																				.getWordname())
																.and("userid", "=", userid));

												if (items != null) {

													db.delete(items);
													db.saveBindingId(calmeraWord2);
												} else {

													db.saveBindingId(calmeraWord2);
												}

											}
											// Closes the loading dialog after a successful parse
											// and save.
											progressDialog.dismiss();

										}
									} catch (Exception e) {
										Toast.makeText(
												CopyOfReadMainAcitivity.this,
												"您要查找的词不存在",
												Toast.LENGTH_SHORT).show();
										progressDialog.dismiss();
									}

								}

								@Override
								public void onFailure(HttpException error,
                                                      String msg) {
									// Transport failures close the dialog and ask the user to
									// check the network. plusState stays false, so the user can
									// tap again.
									progressDialog.dismiss();
									Toast.makeText(CopyOfReadMainAcitivity.this,
											"网络异常，请检查您的网络连接", Toast.LENGTH_SHORT).show();
								}

							});
				}

			}

			break;
		case R.id.imbtn_return:

			// Returns to ListenInfoActvity with the same three keys. FLAG_ACTIVITY_CLEAR_TOP
			// removes the activities above an existing instance of it.
			Intent intent = new Intent(this, ListenInfoActvity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("type", type);
			mBundle.putString("classid", classid);
			mBundle.putString("bookid", bookid);
			intent.putExtras(mBundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	public void onDialogPositiveButtonClicked(SimpleAlertDialog dialog,
			int requestCode, View view) {

		// Only request code 2, the incomplete-lesson alert, leads anywhere. Other codes, such as
		// the stopwatch's 11, just close.
		switch (requestCode) {
		case 2:
			Intent intent = new Intent(this, ListenInfoActvity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("type", type);
			mBundle.putString("classid", classid);
			mBundle.putString("bookid", bookid);
			intent.putExtras(mBundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onDialogNegativeButtonClicked(SimpleAlertDialog dialog,
			int requestCode, View view) {

	}

	/**
	 * Formats elapsed milliseconds as "mm:ss". Each part is padded by prepending "0" and keeping
	 * the last two characters, so 5 becomes "05". For example, 125,900 gives 0 hours, 2 minutes
	 * and 5 seconds, which is "02:05". Hours are left out of the text, so 3,725,000 also gives
	 * "02:05". Values of 360,000,000 or more return "00:00:00".
	 */
	public String showTimeCount(long time) {

		String s;
		if (time >= 360000000) {
			s = "00:00:00";
		} else {
			long hourc = time / 3600000;
			String hour = "0" + hourc;
			hour.substring(hour.length() - 2, hour.length());
			long minuec = (time - 3600000 * hourc) / 60000;
			String minue = "0" + minuec;
			minue = minue.substring(minue.length() - 2, minue.length());
			long secc = (time - 3600000 * hourc - 60000 * minuec) / 1000;
			String sec = "0" + secc;
			sec = sec.substring(sec.length() - 2, sec.length());
			s = minue + ":" + sec;
		}
		return s;
	}

	/**
	 * Called by TextPage with the selected text, its start and end offsets, and index2, the row
	 * position registered in getView. It fills and shows the word panel from the local table, then
	 * stores the selection in the adapter so that row highlights the range.
	 */
	@Override
	public void selectTextEvent(String selectText, TextPage tp, int start,
			int end, int index2) {
		if (selectText.length() != -1) {
			
			DbUtils db = DbUtils.create(this);
			try {
				CalmeraWord myword = db.findFirst(Selector
						.from(CalmeraWord.class)
						.where("wordname", "=", selectText)
						.and("userid", "=", userid));
				// A local miss shows a prompt, offers the plus button, and clears plusState so the
				// online lookup becomes available.
				if (myword == null) {
					tvExchange.setText("本地词典查不到，可点击联网查询");
					ibAdd.setVisibility(View.VISIBLE);
					ibMinus.setVisibility(View.INVISIBLE);
					plusState = false;

				} else {
					tvExchange.setText(myword.getMeaning());
					// A downloaded local file is preferred, and the remote voice URL is used only
					// when no local path is stored. The last flag then decides whether plus or
					// minus is shown.
					wordurl = myword.getLocalvoice();
					if (myword.getLocalvoice() == null) {
						wordurl = myword.getVoice();
						ibAdd.setVisibility(View.VISIBLE);
						ibMinus.setVisibility(View.INVISIBLE);
					}
					if (myword.getLast().equals(Constants.CALMERA_WORD_ALREADY_ADD)) {
						ibAdd.setVisibility(View.INVISIBLE);
						ibMinus.setVisibility(View.VISIBLE);
					} else {
						ibAdd.setVisibility(View.VISIBLE);
						ibMinus.setVisibility(View.INVISIBLE);
					}

					plusState = true;
				}

				tvWord.setText(selectText);
				// bringToFront keeps the panel above the list.
				rl.bringToFront();
				rl.setVisibility(View.VISIBLE);
			} catch (DbException e) {
				e.printStackTrace();
			}

			// These run even when the query above throws, so the highlight still follows the
			// selection.
			readAdapter.setSelecttext(selectText);
			readAdapter.start = start;
			readAdapter.end = end;
			readAdapter.index2 = index2;
			readAdapter.notifyDataSetChanged();

		}

	}

	@Override
	public void selectParagraph(int p) {

	}

	/**
	 * Renders one row per CalmeraReadText: an English TextPage and a Chinese TextView. The
	 * activity writes han, size and the selection fields directly and then calls
	 * notifyDataSetChanged.
	 */
	class ItemAdapter extends BaseAdapter {

		private List<CalmeraReadText> textList = new ArrayList<CalmeraReadText>();
		private int han;
		private int size;
		private String selecttext;
		/**
		 * start and end are character offsets into the English text of row index2, as reported by
		 * TextPage.
		 */
		private int start;
		private int end;
		private int index2;

		public String getSelecttext() {
			return selecttext;
		}

		public void setSelecttext(String selecttext) {
			this.selecttext = selecttext;
		}

		public ItemAdapter(List<CalmeraReadText> rows) {
			textList = rows;
		}

		@Override
		public int getCount() {

			return textList.size();
		}

		@Override
		public Object getItem(int position) {

			return textList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Reuses recycled row views through the ViewHolder stored in the tag, so each row
			// inflates only once.
			if (convertView == null) {

				convertView = getLayoutInflater().inflate(
						R.layout.cof_read_item_list, parent, false);

				holder = new ViewHolder();
				holder.en = (TextPage) convertView.findViewById(R.id.mytestpage);
				
				holder.cn = (TextView) convertView.findViewById(R.id.tv_han);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Size steps 1–3 set Chinese and English text sizes two apart. Size 0, the initial
			// value, leaves the sizes untouched.
			if (size == 1) {
				holder.cn.setTextSize(13);
				holder.en.setTextSize(15);
			} else if (size == 2) {
				holder.cn.setTextSize(16);
				holder.en.setTextSize(18);
			} else if (size == 3) {
				holder.cn.setTextSize(19);
				holder.en.setTextSize(21);
			}

			holder.en.setText(textList.get(position).getEn());
			holder.cn.setText(textList.get(position).getCn());
			// Registers the activity as the selection callback with this row's position, which
			// comes back as index2 in selectTextEvent.
			holder.en.setTextpageSelectTextCallBack(CopyOfReadMainAcitivity.this,
					position);

			if (han == 1) {
				holder.cn.setVisibility(View.VISIBLE);
			} else {
				holder.cn.setVisibility(View.GONE);
			}

			// 首先得到TextView上的text内容
			SpannableStringBuilder style = new SpannableStringBuilder(
					holder.en.getText().toString());

			// Only the selected row gets a highlight, and it uses the start–end offsets from
			// TextPage. For example, start 6 and end 11 on "Hello world" highlight "world".
			if (selecttext != null && !selecttext.equals("")
					&& position == index2) {
				int iCursor = holder.en.getText().toString().indexOf(selecttext);
				if (selecttext.length() != -1) {

					// 设置选中文字的背景色
					style.setSpan(new BackgroundColorSpan(Color.rgb(135, 220,
							241)), start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.en.setText(style);
				}
			}

			return convertView;
		}
	}

	private static class ViewHolder {
		TextPage en;
		TextView cn;

	}

	/**
	 * A tap on a row hides the word panel, clears the selection, closes the font-size bar and
	 * rebinds all rows without the highlight.
	 */
	public class myOnclickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			rl.setVisibility(View.GONE);
			readAdapter.setSelecttext("");
			readAdapter.notifyDataSetInvalidated();
			wordChangeImageView.setVisibility(View.VISIBLE);
			progressBarLayout.setVisibility(View.GONE);
			wordchangeck.setVisibility(View.GONE);

		}

	}

	// 处理不规则URL
	public void playUrl(String videoUrl) {
		// For a URL starting with "http", the local target is
		// <sd>/calmera/4/http/res/<selected>.mp3, so selecting "apple" gives
		// …/calmera/4/http/res/apple.mp3. Any other value is mapped by ValidateUtils.localPath. A
		// missing file is downloaded and then played; an existing file plays at once.
		if (ValidateUtils.hasSD()) {
			String path = ValidateUtils.getSDPath().getAbsolutePath();

			Toast.makeText(this, videoUrl.substring(0, 4), Toast.LENGTH_SHORT)
					.show();
			if (videoUrl.substring(0, 4).equals("http")) {

				videoUrl2 = "http" + "/" + "res" + "/"
						+ readAdapter.getSelecttext() + ".mp3";
				path += "/calmera/4/" + videoUrl2;
			} else {
				path = ValidateUtils.localPath(videoUrl);
			}
			if (!ValidateUtils.isExist(path)) {
				HttpUtils http = new HttpUtils();
				final String s = path;
				http.download(videoUrl, path, true, true,

				new RequestCallBack<File>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {

						try {

							// The previous player is released before a new one is made, so the
							// activity holds at most one MediaPlayer.
							if (mediaPlayer != null) {
								mediaPlayer.release();
							}
							mediaPlayer = new MediaPlayer();
							mediaPlayer.reset();
							mediaPlayer.setDataSource(s);
							// prepare() is synchronous: it returns once the file is ready, so
							// start() can follow it directly.
							mediaPlayer.prepare();
							mediaPlayer.start();
							DbUtils db = DbUtils
									.create(CopyOfReadMainAcitivity.this);
							CalmeraWord myword = null;
							try {
								myword = db.findFirst(Selector
										.from(CalmeraWord.class)
										.where("wordname", "=",
												readAdapter.getSelecttext())
										.and("userid", "=", userid));
								// Saving the path as localvoice lets the next selectTextEvent for
								// this word use the file. Setting wordurl now lets the voice
								// button use it right away.
								if (myword != null) {
									myword.setLocalvoice(s);
									wordurl = s;
									db.update(myword);
								}

							} catch (DbException e) {
								e.printStackTrace();
							}

						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {

							e.printStackTrace();
						} catch (IOException e) {

							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed download is only logged, and nothing is played.
						error.printStackTrace();

					}
				});

			} else {
				try {
					if (mediaPlayer != null) {
						mediaPlayer.release();
					}
					mediaPlayer = new MediaPlayer();
					mediaPlayer.reset();
					mediaPlayer.setDataSource(path);
					mediaPlayer.prepare();
					mediaPlayer.start();

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}

		} else {
			Toast.makeText(this, "未找到sd卡", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Takes the first CalmeraUserInfo row's userid, or "" when the table is empty. If the query
	 * throws, userid keeps its previous value.
	 */
	public void getUserid() {

		DbUtils dbUtils = DbUtils.create(this);

		try {
			CalmeraUserInfo userInfo = dbUtils
					.findFirst(Selector.from(CalmeraUserInfo.class));
			if (userInfo != null) {
				userid = userInfo.getUserid();
			} else {
				userid = "";
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}
}
