/*
 * Runs one listening lesson screen. It reads a timed transcript from external storage, plus a
 * lesson JSON that gives the title and audio file, and plays the audio through the shared
 * AudioWife player. A watcher on the run-time label highlights and scrolls to the transcript line
 * being played. Selecting text in a line calls back into selectTextEvent, which fills a word panel
 * from the local CalmeraWord table; the panel can fetch the word online, play its pronunciation
 * and add it to or remove it from the vocabulary book. onResume and onPause add the time spent to
 * a per-type, per-day LearnTime row.
 */
package com.calmera.main.detail.listen;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import cn.com.eomdou.domain.CalmeraUserInfo;
import cn.com.eomdou.domain.CalmeraWord;
import cn.com.eomdou.domain.Exchange;
import cn.com.eomdou.domain.LearnTime;
import cn.com.eomdou.domain.ListenJson1;
import cn.com.eomdou.domain.LsText;
import cn.com.eomdou.domain.Parts;
import cn.com.eomdou.util.AudioWife;
import cn.com.eomdou.util.Constants;
import cn.com.eomdou.util.LrcBean;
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

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the text-selection callback for every TextPage row, the click handler for most of its
 * views, and the listener for the incomplete-lesson dialog.
 */
public class ListenMainActivity extends Activity implements
		TextPageSelectTextCallBack, View.OnClickListener,
		SimpleAlertDialog.OnClickListener {
	private ListView mylistview;
	private ImageButton imbReturn;
	private TextView title;
	private View rl;
	private ImageView ibMusic, ibAdd, ibMinus;
	private ImageButton question, imhan, imhanck;
	private RelativeLayout rlColor;
	private RelativeLayout rlExchange, rl_listview;
	private TextView mRunTime, mTotalTime;
	private ImageButton ib_delete;
	private TextView tvWord, tvExchange;
	private TextView tvTitle;
	private ItemAdapter itemadapter;
	private VerticalSeekBar verticalSeekBar;
	private MediaPlayer mediaPlayer = new MediaPlayer();
	String videoUrl2;
	/**
	 * Holds the transcript lines. ItemAdapter is built over this same list object. The playback
	 * scan in the run-time watcher treats the list as ordered by beginTime.
	 */
	private List<LrcBean> lrclist = new ArrayList<LrcBean>();
	/**
	 * True once the selected word has a meaning on screen, either found locally or fetched online.
	 * While it is true, tapping the exchange area sends no request; selectTextEvent resets it to
	 * false when the local table has no match.
	 */
	private boolean plusState;
	/**
	 * Pronunciation URL, or saved file, of the selected word.
	 */
	private String wordurl = "";
	private Context mContext;
	private ViewGroup mPlayerContainer;
	private View mPlayMedia;
	private View mPauseMedia;
	private SeekBar mMediaSeekBar;
	private TextView mPlaybackTime;
	private ActionBar actionBar;
	private String classid;
	private String classname;
	private String bookid;
	private String type;
	private String packageid;
	/**
	 * Taken from the first CalmeraUserInfo row in init. It scopes the vocabulary-book lookups and
	 * the rows saved by the online lookup.
	 */
	private String userid;
	/**
	 * A new dialog is created for each online lookup, and every callback path of that lookup
	 * dismisses it.
	 */
	private ProgressDialog progressDialog;
	private BookInfo mBook;
	/**
	 * Stays null when the lesson JSON cannot be parsed, which makes init stop early.
	 */
	private ListenJson1 json1;
	/**
	 * Holds the onResume timestamp in milliseconds until onPause overwrites it with the elapsed
	 * seconds.
	 */
	private Long currentTime;
	private RelativeLayout rlProgress, rlBotoom;
	private ImageView listenword, listenwordck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coflisten_activity_main);
		mBook = (BookInfo) getIntent().getSerializableExtra("class");
		classid = getIntent().getExtras().getString("classid");
		classname = getIntent().getExtras().getString("classname");
		bookid = getIntent().getExtras().getString("bookid");
		type = getIntent().getExtras().getString("type");
		packageid = getIntent().getExtras().getString("packageid");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The transcript is read before init() because init builds ItemAdapter over lrclist. Its
		// path uses the listen type constant, while init reads the lesson JSON under the type
		// extra.
		lrclist = read("/sdcard/calmera/" + Constants.CALMERA_TYPE_LISTEN + "/" + classid + "/res/1.lrc");
		init();
		// title and rlColor are found in init's action bar view, so these two calls must come
		// after init().
		rlColor.setBackgroundResource(R.color.green);
		title.setText("听力");
	}

	public void init() {
		DbUtils dbUtils = DbUtils.create(this);
		try {
			CalmeraUserInfo userinfo = dbUtils.findFirst(Selector
					.from(CalmeraUserInfo.class));
			userid = userinfo.getUserid();
		} catch (DbException e) {
			e.printStackTrace();
		}
		// The custom action bar view has to be set before its children can be found.
		actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.listenmain_actionbar_layout);

		View view = getActionBar().getCustomView();
		title = (TextView) view.findViewById(R.id.ancionbartext);
		rlColor = (RelativeLayout) view.findViewById(R.id.rl_color);
		imbReturn = (ImageButton) view.findViewById(R.id.imbtn_return);
		imbReturn.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		question = (ImageButton) findViewById(R.id.im_question);
		question.setOnClickListener(this);
		rlProgress = (RelativeLayout) findViewById(R.id.rl_progressba);
		listenword = (ImageView) findViewById(R.id.iv_listenword);
		listenwordck = (ImageView) findViewById(R.id.iv_listenwordck);
		listenword.setOnClickListener(this);
		listenwordck.setOnClickListener(this);
		rlBotoom = (RelativeLayout) findViewById(R.id.rl_bottom);
		rl_listview = (RelativeLayout) findViewById(R.id.rl_lv);
		rl_listview.setOnClickListener(this);
		verticalSeekBar = (VerticalSeekBar) findViewById(R.id.vertical_Seekbar);

		// When the card or the file is missing, readFromFile returns a message rather than JSON,
		// and the JSONObject constructor then throws. A lesson that fails to parse offers the
		// course table (request code 2), as the reading screens do.
		String stringjson1 = readFromFile(ListenMainActivity.this,
				"/sdcard/calmera/" + type + "/" + classid + "/1.JSON");
		try {
			JSONObject dataJson = new JSONObject(stringjson1);
			// Only type, id, title and url come from the JSON. The text list stays empty, since
			// the transcript comes from the .lrc file.
			json1 = new ListenJson1();
			json1.setType((String) dataJson.get("type"));
			json1.setId((String) dataJson.get("id"));
			json1.setTitle((String) dataJson.get("title"));
			json1.setUrl((String) dataJson.get("url"));
			List<LsText> lsList = new ArrayList<LsText>();
			json1.setTextList(lsList);
		} catch (JSONException e) {
			e.printStackTrace();
			json1 = null;
		}
		// Returning here leaves the list, word panel and player unwired. The dialog cannot be
		// cancelled, so its button, handled in onDialogPositiveButtonClicked, is the way out.
		if (json1 == null) {
			SimpleAlertDialogFragment alert = new SimpleAlertDialogFragment.Builder()
					.setTitle("提示").setMessage("该课程信息不完整，请选择第八册第一课为演示用例")
					.setCancelable(false).setPositiveButton("确定").setRequestCode(2).create();
			alert.show(getFragmentManager(), "dialog");
			return;
		}
		tvTitle.setText(json1.getTitle());
		rl = findViewById(R.id.rl_word);
		ib_delete = (ImageButton) rl.findViewById(R.id.ib_delete);
		ib_delete.setOnClickListener(this);
		ibMusic = (ImageView) rl.findViewById(R.id.ib_voice);
		ibAdd = (ImageView) rl.findViewById(R.id.ib_plus);
		ibMinus = (ImageView) rl.findViewById(R.id.ib_minus);
		ibMinus.setOnClickListener(this);
		tvWord = (TextView) rl.findViewById(R.id.tv_word);
		tvExchange = (TextView) rl.findViewById(R.id.tv_exchange);
		rlExchange = (RelativeLayout) rl.findViewById(R.id.rl_exchange);
		rlExchange.setOnClickListener(this);
		ibMusic.setOnClickListener(this);
		ibAdd.setOnClickListener(this);
		mylistview = (ListView) findViewById(R.id.listView1);
		View myview = getLayoutInflater().inflate(
				R.layout.cofactivity_end, null);
		// The footer row is not counted by getCount, so row positions passed to setSelection still
		// match lrclist indexes.
		mylistview.addFooterView(myview);
		itemadapter = new ItemAdapter(lrclist);

		// Blocking focus on descendants lets row taps reach myOnclickListener even though each row
		// holds a clickable speaker image.
		mylistview.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
		mylistview.setAdapter(itemadapter);
		mylistview.setDivider(null);
		mylistview.setOnItemClickListener(new myOnclickListener());
		mContext = this;

		mPlayMedia = findViewById(R.id.play);
		mPauseMedia = findViewById(R.id.pause);
		mMediaSeekBar = (SeekBar) findViewById(R.id.media_seekbar);
		mRunTime = (TextView) findViewById(R.id.run_time);
		mTotalTime = (TextView) findViewById(R.id.total_time);
		imhan = (ImageButton) findViewById(R.id.imageButton2);
		imhanck = (ImageButton) findViewById(R.id.imageButton9);
		imhan.setOnClickListener(this);
		imhanck.setOnClickListener(this);
		// The Uri is parsed from a plain file path, so it has no scheme.
		Uri uri = Uri.parse("/sdcard/calmera/" + Constants.CALMERA_TYPE_LISTEN + "/" + classid + "/" + json1.getUrl());
		mPlayerContainer = (ViewGroup) findViewById(R.id.player_layout);

		// AudioWife is a singleton. Its play and pause views, seek bar and time labels are bound
		// here, and it updates mRunTime as playback advances, which drives the watcher below.
		AudioWife.getInstance().init(mContext, uri)
				.setPlayView(mPlayMedia)
				.setPauseView(mPauseMedia)
				.setSeekBar(mMediaSeekBar)
				.setRuntimeView(mRunTime)
				.setTotalTimeView(mTotalTime);

		AudioWife.getInstance().addOnCompletionListener(
				new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						Toast.makeText(getBaseContext(), "Completed",
								Toast.LENGTH_SHORT).show();
					}
				});

		AudioWife.getInstance().addOnPlayClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getBaseContext(), "Play", Toast.LENGTH_SHORT)
						.show();
			}
		});

		AudioWife.getInstance().addOnPauseClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getBaseContext(), "Pause", Toast.LENGTH_SHORT)
						.show();
			}
		});
		mRunTime.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			// Highlights and scrolls to the lyric line matching the playback position
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				String[] timer = mRunTime.getText().toString().split(":");
				int min = Integer.parseInt(timer[0]);
				int sec = Integer.parseInt(timer[1]);
				// The player position is in milliseconds, the same unit read() uses for beginTime.
				int current = AudioWife.getInstance().getmMediaPlayer()
						.getCurrentPosition();
				int play = itemadapter.getCurrentplay();
				// Finds the row whose beginTime is at or before the position while the next row
				// starts after it. The last row counts once the position passes its start. With
				// starts 0, 5000 and 9000 and a position of 6200, row 1 is chosen and the scan
				// breaks at row 2. The play != row test redraws only when the row changes.
				for (int row = 0; row <= lrclist.size() - 1; row = row + 1) {
					LrcBean lrc = lrclist.get(row);
					int lrctime = lrc.beginTime;
					if (current < lrctime) {
						break;
					} else {
						if (row < lrclist.size() - 1) {
							if (lrclist.get(row + 1).beginTime > current
									&& play != row) {
								itemadapter.setCurrentplay(row);
								// For rows 3 up to the second-to-last, the list is scrolled to the
								// row above so one earlier line stays in view. The first three
								// rows and the last row are scrolled to directly.
								if (row > 2 && row < lrclist.size() - 1) {
									mylistview.setSelection(row - 1);
								} else {
									mylistview.setSelection(row);
								}
								itemadapter.notifyDataSetInvalidated();
							}
						} else if (play != row) {
							itemadapter.setCurrentplay(row);
							if (row > 2 && row < lrclist.size() - 1) {
								mylistview.setSelection(row - 1);
							} else {
								mylistview.setSelection(row);
							}
							itemadapter.notifyDataSetInvalidated();
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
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

					// Maps the seek bar to three size steps: progress up to 34 gives step 1, 35 to
					// 67 gives step 2, and above that gives step 3. For example, progress 50 gives
					// step 2, which getView turns into 18 for the line and 16 for the translation,
					// with a title size of 23.
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (progress <= 34) {
							itemadapter.setTextsize(1);
							tvTitle.setTextSize(19);
							itemadapter.notifyDataSetChanged();
						} else if (progress <= 67) {
							itemadapter.setTextsize(2);
							tvTitle.setTextSize(23);
							itemadapter.notifyDataSetChanged();
						} else {
							itemadapter.setTextsize(3);
							tvTitle.setTextSize(28);
							itemadapter.notifyDataSetChanged();
						}
					}
				});

		// Updates the lesson's state in CalmeraClassManager. When a 2.JSON quiz file exists, the
		// question button is shown and the lesson becomes "learning" unless it is already
		// "learned". Without the file, the lesson is marked learned at once. The row is written
		// back in both cases.
		DbUtils dbUtil = DbUtils.create(this);
		try {
			CalmeraClassManager classManager = dbUtil.findFirst(Selector
					.from(CalmeraClassManager.class).where("bookid", "=", bookid)
					.and("classid", "=", classid).and("type", "=", type));
			if (ValidateUtils.isExist("/sdcard/calmera/" + type + "/" + classid
					+ "/2.JSON")) {
				if (classManager.getState() != Constants.CALMERA_CLASS_STATE_LEARENED) {
					classManager.setState(Constants.CALMERA_CLASS_STATE_LEARENING);
				}
				question.setVisibility(View.VISIBLE);
			} else {
				classManager.setState(Constants.CALMERA_CLASS_STATE_LEARENED);
			}
			dbUtil.update(classManager);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void selectParagraph(int paragraph) {
	}

	/**
	 * Dispatches clicks by view id. Several cases read the selection that selectTextEvent stored
	 * in itemadapter.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle mBundle;
		switch (v.getId()) {
		// Because of FLAG_ACTIVITY_CLEAR_TOP, an info screen that is already in the task is
		// brought back and the activities above it, this one included, are finished.
		case R.id.imbtn_return:
			intent = new Intent(this, ListenInfoActvity.class);
			mBundle = new Bundle();
			mBundle.putString("type", type);
			mBundle.putString("classid", classid);
			mBundle.putString("bookid", bookid);
			intent.putExtras(mBundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.ib_plus:
			CalmeraWord word = new CalmeraWord();
			DbUtils addDb = DbUtils.create(this);
			// Unlike selectTextEvent, this lookup is limited to the current user. A word shown
			// from another user's row is therefore reported as missing here.
			try {
				word = addDb.findFirst(Selector.from(CalmeraWord.class)
						.where("wordname", "=", itemadapter.getSelecttext())
						.and("userid", "=", userid));
			} catch (DbException e1) {
				e1.printStackTrace();
			}
			// A last value of "0" means the word is stored but not in the vocabulary book. A word
			// that is already added matches neither branch, so nothing happens.
			if (word != null && word.getLast().equals("0")) {
				try {
					word.setLast(Constants.CALMERA_WORD_ALREADY_ADD);
					addDb.update(word);
					ibMinus.setVisibility(View.VISIBLE);
					ibAdd.setVisibility(View.INVISIBLE);
					Toast.makeText(
							this,
							new StringBuilder(String.valueOf(word.getWordname()))
									.append("已成功添加到生词本").toString(),
							Toast.LENGTH_SHORT).show();
				} catch (DbException e) {
					e.printStackTrace();
				}
			} else if (word == null) {
				Toast.makeText(this, "本地生词库查不到该单词，无法添加", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.ib_voice:
			// The lesson audio is paused first so it does not play over the word's pronunciation.
			AudioWife.getInstance().pause();
			if (wordurl != null && !wordurl.equals("")) {
				// Kept, so a second tap plays the word again (from its saved file once downloaded).
				ValidateUtils.playUrl(wordurl, itemadapter.getSelecttext(),
						this, userid);
			} else {
				Toast.makeText(ListenMainActivity.this, "该生词暂时没有发音",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ib_delete:
			// Only the panel is hidden. selecttext and the span fields stay, so the selected text
			// in the list remains highlighted.
			rl.setVisibility(View.GONE);
			itemadapter.notifyDataSetChanged();
			itemadapter.setCurrentitem(-1);
			break;
		case R.id.ib_minus:
			word = new CalmeraWord();
			DbUtils minusDb = DbUtils.create(this);
			try {
				// The word is looked up by the panel's displayed text rather than by itemadapter's
				// selection. After an online lookup the two hold the same returned name.
				word = minusDb.findFirst(Selector.from(CalmeraWord.class)
						.where("wordname", "=", tvWord.getText().toString().trim())
						.and("userid", "=", userid));
			} catch (DbException e1) {
				e1.printStackTrace();
			}
			if (word.getLast().equals(Constants.CALMERA_WORD_ALREADY_ADD)) {
				try {
					word.setLast("0");
					minusDb.update(word);
					word.setLast("0");
					ibMinus.setVisibility(View.INVISIBLE);
					ibAdd.setVisibility(View.VISIBLE);
					Toast.makeText(
							this,
							new StringBuilder(String.valueOf(word.getWordname()))
									.append("已成功从生词本移除").toString(),
							Toast.LENGTH_SHORT).show();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.rl_exchange:
			// A request is sent only while plusState is false, which means the word was not found
			// locally and no lookup has succeeded since the last selection.
			if(plusState==false){
			if (ValidateUtils.isNetworkConnected(this) == false) {
				Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
				break;
			}
			// The search term is trimmed and lower-cased. The same string is later saved as the
			// word name.
			final String serchString = itemadapter.getSelecttext().toString().trim()
					.toLowerCase();
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
			// The query sends the word as "w", a key constant and type=json, using GET to the
			// dictionary URL constant.
			RequestParams params1 = new RequestParams();
			params1.addQueryStringParameter("w", serchString);
			params1.addQueryStringParameter("key", Constants.CALMERA_CIBAKET);
			params1.addQueryStringParameter("type", "json");
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.GET, Constants.CALMERA_CIBAURL,
					params1, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							System.out.println(responseInfo.contentType);
							System.out.println(responseInfo.result);
							System.out.println(responseInfo.result.toString());
							// plusState is set before parsing. A response that fails to parse
							// therefore still blocks further lookups until another word is
							// selected.
							plusState = true;
							Log.d("ciba",responseInfo.result);
							try {
								String res = responseInfo.result.toString();
								// Everything before the first '{' is dropped. If there is no '{',
								// indexOf gives -1, substring throws, and the catch below reports
								// the word as not found.
								res = res.substring(res.indexOf("{"));
								JSONObject result = new JSONObject(res);
								String wordName = (String) result
										.get("word_name");

								// An empty word_name is treated as "no such word" and ends the
								// callback before anything is saved.
								if (wordName.equals("")) {
									Toast.makeText(
											ListenMainActivity.this,
											"您要查找的词不存在",
											Toast.LENGTH_SHORT).show();
									progressDialog.dismiss();
									return;
								}

								Exchange exchange = new Exchange();
								JSONObject exobject = result
										.getJSONObject("exchange");
								String pllist = "";
								String thirdlist = "";
								String pastlist = "";
								String donelist = "";
								String inglist = "";
								String erlist = "";
								String estlist = "";
								StringBuilder builder = new StringBuilder("");
								// Each non-empty exchange field is read as an array. Its strings
								// are appended without separators, followed by two spaces, and
								// make up the form that the word is saved with.
								if (!exobject.get("word_pl").toString()
										.equals("")) {
									JSONArray plarray = exobject
											.getJSONArray("word_pl");
									for (int i = 0; i < plarray.length(); i++) {
										String plostring = (String) plarray
												.get(i);
										if (plostring != null) {
											builder.append(plostring);
											pllist += plostring;
										}
									}
									builder.append("  ");
								}
								if (!exobject.get("word_third").toString()
										.equals("")) {
									JSONArray thirdarray = exobject
											.getJSONArray("word_third");
									builder.append("第三人称单数：");
									for (int i = 0; i < thirdarray.length(); i++) {
										String thirdstring = (String) thirdarray
												.get(i);
										if (thirdstring != null) {
											builder.append(thirdstring);
											thirdlist += thirdstring;
										}
									}
									builder.append("  ");
								}
								if (!exobject.get("word_past").toString()
										.equals("")) {
									JSONArray pastarray = exobject
											.getJSONArray("word_past");
									builder.append("过去式：");
									for (int i = 0; i < pastarray.length(); i++) {
										String paststring = (String) pastarray
												.get(i);
										if (paststring != null) {
											builder.append(paststring);
											pastlist += paststring;
										}
									}
									builder.append("  ");
								}
								if (!exobject.get("word_done").toString()
										.equals("")) {
									JSONArray donearray = exobject
											.getJSONArray("word_done");
									builder.append("完成式：");
									for (int i = 0; i < donearray.length(); i++) {
										String donestring = (String) donearray
												.get(i);
										if (donestring != null) {
											builder.append(donestring);
											donelist += donestring;
										}
									}
									builder.append("  ");
								}
								if (!exobject.get("word_ing").toString()
										.equals("")) {
									JSONArray ingarray = exobject
											.getJSONArray("word_ing");
									builder.append("现在进行式：");
									for (int i = 0; i < ingarray.length(); i++) {
										String ingstring = (String) ingarray
												.get(i);
										if (ingstring != null) {
											builder.append(ingstring);
											inglist += ingstring;
										}
									}
									builder.append("  ");
								}
								if (!exobject.get("word_er").toString()
										.equals("")) {
									JSONArray erarray = exobject
											.getJSONArray("word_er");
									builder.append("比较级：");
									for (int i = 0; i < erarray.length(); i++) {
										String erstring = (String) erarray
												.get(i);
										if (erstring != null) {
											builder.append(erstring);
											erlist += erstring;
										}
									}
									builder.append("  ");
								}
								if (!exobject.get("word_est").toString()
										.equals("")) {
									JSONArray estarray = exobject
											.getJSONArray("word_est");
									builder.append("最高级：");
									for (int i = 0; i < estarray.length(); i++) {
										String eststring = (String) estarray
												.get(i);
										if (eststring != null) {
											builder.append(eststring);
											estlist += eststring;
										}
									}
									builder.append("  ");
								}

								// Each form list stores its strings joined with no separator. For
								// example, a word_past array holding one entry stores just that
								// entry in the past field.
								CalmeraWord exWord = new CalmeraWord();

								exWord.setWorddone(donelist);
								exWord.setWorder(erlist);
								exWord.setWordest(estlist);
								exWord.setWording(inglist);
								exWord.setWordpast(pastlist);
								exWord.setWordpl(pllist);
								exWord.setWordthird(thirdlist);

								// Every pass overwrites the phonetics, voice and meaning, and then
								// saves. With two symbol entries, the second pass finds the row
								// the first pass saved and replaces it, so the row from the last
								// entry remains.
								JSONArray symbolsarray = result
										.getJSONArray("symbols");
								for (int i = 0; i < symbolsarray.length(); i++) {
									JSONObject symbolsarryobject = (JSONObject) symbolsarray
											.get(i);
									String phen = symbolsarryobject
											.getString("ph_en");
									String pham = symbolsarryobject
											.getString("ph_am");
									String ph_en_mp3 = symbolsarryobject
											.getString("ph_en_mp3");
									String ph_am_mp3 = symbolsarryobject
											.getString("ph_am_mp3");
									exWord.setPhen(phen);
									exWord.setPham(pham);
									exWord.setVoice(ph_en_mp3);
									// The meaning is built as each part followed directly by its
									// meanings, then ";  ". A part "n." with meanings "a" and "b"
									// becomes "n.ab;  ".
									StringBuilder exp = new StringBuilder("");
									ArrayList<Parts> partslsList = new ArrayList<Parts>();
									JSONArray partslsarray = symbolsarryobject
											.getJSONArray("parts");
									for (int x = 0; x < partslsarray.length(); x++) {
										JSONObject partsobject = (JSONObject) partslsarray
												.get(x);
										Parts parts = new Parts();
										String part = partsobject
												.getString("part");
										exp.append(part);
										ArrayList<String> meansList = new ArrayList<String>();
										JSONArray meansarray = partsobject
												.getJSONArray("means");
										for (int y = 0; y < meansarray.length(); y++) {
											String means = meansarray
													.getString(y);
											exp.append(means);
										}
										exp.append(";  ");
									}
									exWord.setMeaning(exp.toString());
									exWord.setWordname(serchString);
									StringBuilder exchageBuilder = new StringBuilder();
									if (exWord.getWorddone() != null
											&& !exWord.getWorddone().equals("")) {
										exchageBuilder.append("过去式：" + exWord.getWorddone());
									}
									if (exWord.getWorder() != null
											&& !exWord.getWorder().equals("")) {
										exchageBuilder.append(" 比较级：" + exWord.getWorder());
									}
									if (exWord.getWordest() != null
											&& !exWord.getWordest().equals("")) {
										exchageBuilder.append(" 最高级：" + exWord.getWordest());
									}
									if (exWord.getWording() != null
											&& !exWord.getWording().equals("")) {
										exchageBuilder
												.append(" 进行式：" + exWord.getWording());
									}
									if (exWord.getWordpast() != null
											&& !exWord.getWordpast().equals("")) {
										exchageBuilder
												.append(" 最高级：" + exWord.getWordpast());
									}

									if (builder.toString().equals("")) {
										builder.append("网络数据库完善中。。");
									}

									// The returned name becomes the panel's word and the adapter's
									// selection, so the add, minus and voice actions use it.
									tvWord.setText(exWord.getWordname());
									itemadapter.setSelecttext(exWord
											.getWordname());
									tvExchange.setText(exWord.getMeaning());
									// Only the English pronunciation, ph_en_mp3, is stored as
									// voice and used for playback.
									wordurl = exWord.getVoice();
									// A new row starts outside the vocabulary book, with last "0",
									// and is tied to the current user.
									exWord.setLast("0");
									exWord.setUserid(userid);
									DbUtils db = DbUtils
											.create(ListenMainActivity.this);
									CalmeraWord exisWord = db
											.findFirst(Selector
													.from(CalmeraWord.class)
													.where("wordname",
															"=",
															exWord.getWordname())
													.and("userid", "=", userid));
									// This user's stored row with that name is replaced by this
									// one, with last "0"; other users' rows stay.
									if (exisWord != null) {
										db.delete(exisWord);
										db.saveBindingId(exWord);
									} else {
										db.saveBindingId(exWord);
									}
								}
								progressDialog.dismiss();
							} catch (Exception e) {
								Toast.makeText(ListenMainActivity.this,
										"您要查找的词不存在",
										Toast.LENGTH_SHORT).show();
								progressDialog.dismiss();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// On a network failure plusState stays false, so tapping again retries
							// the request.
							progressDialog.dismiss();
							Toast.makeText(ListenMainActivity.this, "网络异常，请检查您的网络连接",
									Toast.LENGTH_SHORT).show();
						}
					});
			}
			break;
		case R.id.tv_exchange:
			tvExchange.getText().toString().equals("本地词典查不到，可点击联网查询");
			break;
		// Shows the translation line under every row. The two buttons swap so that only the one
		// that undoes the change is visible.
		case R.id.imageButton2:
			imhan.setVisibility(View.GONE);
			imhanck.setVisibility(View.VISIBLE);
			itemadapter.setHan(true);
			itemadapter.notifyDataSetChanged();
			break;
		case R.id.imageButton9:
			imhan.setVisibility(View.VISIBLE);
			imhanck.setVisibility(View.GONE);
			itemadapter.setHan(false);
			itemadapter.notifyDataSetChanged();
			break;
		// The quiz screen gets the lesson title as shown, together with the book, type and lesson
		// ids.
		case R.id.im_question:
			Intent questionIntent = new Intent(this,
					ReadTestAcitivity.class);
			Bundle questionBundle = new Bundle();
			questionBundle.putString("bookid", bookid);
			questionBundle.putString("classname", tvTitle.getText()
					.toString().trim());
			questionBundle.putString("type", type);
			questionBundle.putString("classid", classid);
			questionIntent.putExtras(questionBundle);
			startActivity(questionIntent);
			break;
		// Toggles the progress area. The two icons swap in the same way as the translation
		// buttons.
		case R.id.iv_listenword:
			rlProgress.setVisibility(View.VISIBLE);
			listenwordck.setVisibility(View.VISIBLE);
			listenword.setVisibility(View.GONE);
			break;
		case R.id.iv_listenwordck:
			rlProgress.setVisibility(View.GONE);
			listenwordck.setVisibility(View.GONE);
			listenword.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the transcript rows. The outer activity sets its state: the selected text and its
	 * span, the row being played, whether translations show, and the text-size step.
	 */
	class ItemAdapter extends BaseAdapter {
		private String selecttext;
		private List<LrcBean> lrcLines = new ArrayList<LrcBean>();
		private int currentitem = -1;
		private int currentplay = -1;
		private boolean han = false;
		/**
		 * Step 2 is the medium size, which applies until the size seek bar moves.
		 */
		private int textsize = 2;
		/**
		 * start and end are character offsets of the selection within row index2. selectTextEvent
		 * assigns them directly.
		 */
		private int start;
		private int end;
		private int index2;

		public int getTextsize() {
			return textsize;
		}

		public void setTextsize(int textsize) {
			this.textsize = textsize;
		}

		public int getCurrentplay() {
			return currentplay;
		}

		public void setCurrentplay(int currentplay) {
			this.currentplay = currentplay;
		}

		public String getSelecttext() {
			return selecttext;
		}

		public void setSelecttext(String selecttext) {
			this.selecttext = selecttext;
		}

		public int getCurrentitem() {
			return currentitem;
		}

		public void setCurrentitem(int currentitem) {
			this.currentitem = currentitem;
		}

	
		public ItemAdapter(List<LrcBean> rows) {
			lrcLines = rows;
		}

		@Override
		public int getCount() {
			return lrcLines.size();
		}

		/**
		 * Returns the position rather than the LrcBean; rows are read from lrcLines by index.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through ViewHolder. Every property is reset on each call, including
		 * visibility, colours, text and size, so a reused row does not keep an earlier row's
		 * highlight or size.
		 */
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.item_list, parent,
						false);
				holder = new ViewHolder();
				holder.text = (TextPage) view.findViewById(R.id.mytestpage);
				holder.text2 = (TextView) view.findViewById(R.id.tv_han);
				holder.imListenButton = (ImageView) view
						.findViewById(R.id.iv_listen_laba);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.text2.setText(lrcLines.get(position).lrccn);
			if (!han) {
				holder.text2.setVisibility(View.GONE);
			} else {
				holder.text2.setVisibility(View.VISIBLE);
			}
			// The row being played gets the highlight colour on both lines; other rows get the
			// normal colours.
			if (currentplay == position) {
				holder.text.setTextColor(Color.rgb(196, 49, 93));
				holder.text2.setTextColor(Color.rgb(196, 49, 93));
			} else {
				holder.text.setTextColor(Color.rgb(73, 73, 73));
				holder.text2.setTextColor(Color.rgb(190, 190, 190));
			}
			// Plain text is set first. On the selected row it is then replaced by a copy with a
			// background span from start to end, and EXCLUSIVE_EXCLUSIVE keeps text inserted at
			// either edge outside the span.
			holder.text.setText(lrcLines.get(position).lrcBody);

			// The row index is passed along so that selectTextEvent reports which row the
			// selection came from.
			holder.text.setTextpageSelectTextCallBack(
					ListenMainActivity.this, position);
			if (index2 == position && selecttext != null) {
				SpannableStringBuilder style = new SpannableStringBuilder(
						lrcLines.get(position).lrcBody);
				style.setSpan(new BackgroundColorSpan(Color.rgb(108, 250,
						202)), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.text.setText(style);
			}
			// The speaker seeks the shared player to this line's start and plays it. Setting
			// currentplay right away moves the highlight without waiting for the run-time watcher.
			holder.imListenButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The seek bar's GONE state is recorded before the seek and play and reapplied
					// after them, so a hidden bar stays hidden.
					int seekBarVisibility = View.VISIBLE;
					int beginTime = lrcLines.get(position).beginTime;
					if (mMediaSeekBar.getVisibility() == View.GONE) {
						seekBarVisibility = View.GONE;
					}
					setCurrentplay(position);
					AudioWife.getInstance().getmMediaPlayer()
							.seekTo(lrcLines.get(position).beginTime);
					if (seekBarVisibility == View.GONE) {
						mMediaSeekBar.setVisibility(View.GONE);
					}
					AudioWife.getInstance().play();
					itemadapter.notifyDataSetInvalidated();
				}
			});
			// Step 1 gives 15 and 13, step 2 gives 18 and 16, and step 3 gives 21 and 19, for the
			// line and its translation.
			if (textsize == 1) {
				holder.text.setTextSize(15);
				holder.text2.setTextSize(13);
			} else if (textsize == 2) {
				holder.text.setTextSize(18);
				holder.text2.setTextSize(16);
			} else if (textsize == 3) {
				holder.text.setTextSize(21);
				holder.text2.setTextSize(19);
			}
			return view;
		}

		public boolean isHan() {
			return han;
		}

		public void setHan(boolean han) {
			this.han = han;
		}

	}

	/**
	 * Caches a row's three child views on the row's tag so getView can skip the lookups.
	 */
	private static class ViewHolder {
		TextPage text;
		TextView text2;
		ImageView imListenButton;
	}

	/**
	 * A tap on a row closes the word panel and the progress area and restores the icon that opens
	 * the progress area.
	 */
	public class myOnclickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			rl.setVisibility(View.GONE);
			itemadapter.notifyDataSetInvalidated();
			itemadapter.setCurrentitem(-1);
			rlProgress.setVisibility(View.GONE);
			listenwordck.setVisibility(View.GONE);
			listenword.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Parses an LRC-style file into LrcBean entries in file order. Times are in milliseconds, and
	 * the text after the last ']' may hold English and a translation separated by "###". A line
	 * with several timestamps gives one entry per timestamp, all with the same text.
	 */
	public static List<LrcBean> read(String file) {
		File lrcFile;
		List<LrcBean> lrclist2 = new ArrayList<LrcBean>();
		LrcBean item1;
		TreeMap<Integer, LrcBean> lrc_read = new TreeMap<Integer, LrcBean>();
		try {
			lrcFile = new File(file);
			FileInputStream instream = new FileInputStream(lrcFile);

			BufferedReader buffreader = new BufferedReader(
					new InputStreamReader(instream, "utf-8"));
			String line = "";

			int sum = 0;
			Pattern pattern = Pattern.compile("\\d{2}"); // 两个数字
			while ((line = buffreader.readLine()) != null) {
				// Turning ']' into '@' splits a line into its timestamps plus a final text field,
				// when there is one.
				line = line.replace("]", "@");// 替换]为@
				String[] splitdata = line.split("@");
				// A line ending in ']' has no text after its last timestamp. Entries made here get
				// an empty lrcBody and no lrccn. This branch drops the '[' and matches the whole first
				// field against exactly two digits.
				if (line.endsWith("@")) {// 结尾是@代表没有内容
					for (int k = 0; k < splitdata.length; k++) {

						String str = splitdata[k];
						str = str.replace("[", "");
						str = str.replace(":", ".");
						str = str.replace(".", "@");

						String[] timedata = str.split("@");
						Matcher matcher = pattern.matcher(timedata[0]);
						if (timedata.length == 3 && matcher.matches()) {
							int m = Integer.parseInt(timedata[0]);
							int s = Integer.parseInt(timedata[1]);
							int ms = Integer.parseInt(timedata[2]);
							int currTime2 = m * 60 * 1000 + s * 1000 + ms * 10;
							item1 = new LrcBean();
							item1.beginTime = currTime2;
							item1.lrcBody = "";// 把时间和内容放到实体类里
							lrclist2.add(item1);// 添加到list中
							lrc_read.put(currTime2, item1);
						}
					}
				} else {
					// Trace for "[01:02.50]Hello###你好". The fields are "[01:02.50" and
					// "Hello###你好". The time becomes "@01@02@50", which splits into four parts
					// giving 1 minute, 2 seconds and 50 hundredths, so 60000 + 2000 + 500 = 62500
					// ms. The body is "Hello" and the translation is "你好".
					String lrcContent = splitdata[splitdata.length - 1];
					String[] lrcStrings = lrcContent.split("###");

					for (int j = 0; j < (splitdata.length - 1); j++) {
						String timestr = splitdata[j];
						timestr = timestr.replace("[", ".");
						timestr = timestr.replace(":", ".");
						timestr = timestr.replace(".", "@");
						String[] timedata = timestr.split("@");
						Matcher matcher = pattern.matcher(timedata[1]);
						// Here the pattern only needs two digits somewhere in the minutes field,
						// and four parts are needed because the leading '[' became an empty first
						// part. A tag like "[ti:Title]" takes the other branch and is skipped
						// there, since it splits into only two parts.
						if (timedata.length == 4 && matcher.find()) {
							int m = Integer.parseInt(timedata[1]);
							int s = Integer.parseInt(timedata[2]);
							int ms = Integer.parseInt(timedata[3]);
							// The third number is read as hundredths of a second, so it is
							// multiplied by 10.
							int currTime2 = m * 60 * 1000 + s * 1000 + ms * 10;
							item1 = new LrcBean();
							item1.beginTime = currTime2;
							// When there is no "###", the whole text is the body and the
							// translation is empty. With more than one "###", only the first two
							// pieces are used.
							if (lrcStrings.length == 1) {
								item1.lrcBody = lrcContent;// 把时间和内容放到实体类里
								item1.lrccn = "";// 把时间和内容放到实体类里
							} else {
								item1.lrcBody = lrcStrings[0];// 把时间和内容放到实体类里
								item1.lrccn = lrcStrings[1];// 把时间和内容放到实体类里
							}
							lrclist2.add(item1);// 添加到list中
							lrc_read.put(currTime2, item1);
							sum = sum + 1;
						}
					}
				}
			}
			instream.close();
		} catch (Exception e) {

		}
		// Any exception ends parsing and returns the entries read so far. A missing file gives an
		// empty list.
		return lrclist2;
	}

	@Override
	protected void onResume() {
		currentTime = System.currentTimeMillis();
		super.onResume();
	}

	/**
	 * Adds the seconds since onResume to today's LearnTime row for this type, or saves a new row.
	 * Integer division drops the remainder, so 125400 ms counts as 125 seconds.
	 */
	@Override
	protected void onPause() {
		Long pauseTime = System.currentTimeMillis();
		currentTime = (pauseTime - currentTime) / 1000;
		// The day key is month and day only, for example "03-07".
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
		Date date = new Date(pauseTime);
		String datesteing = formatter.format(date);
		System.out.println(formatter.format(date));
		LearnTime lt = new LearnTime();
		lt.setDate(datesteing);
		lt.setMin(currentTime);
		lt.setType(type);
		DbUtils db = DbUtils.create(this);
		LearnTime entity;
		try {
			entity = db.findFirst(Selector.from(LearnTime.class)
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
		// The lesson audio is paused whenever the screen loses the foreground.
		AudioWife.getInstance().pause();
		super.onPause();

	}

	/**
	 * Returns the file's lines joined with no separator. When the card is not mounted, the file is
	 * missing or reading fails, it returns a message instead and shows a toast where noted.
	 */
	private String readFromFile(Context context, String filename) {
		String s = "";
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File targetFile = new File(filename);

			try {
				if (targetFile.exists()) {
					InputStream is = new BufferedInputStream(
							new FileInputStream(targetFile));
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is, "UTF-8"));
					String tmp;

					while ((tmp = br.readLine()) != null) {
						s += tmp;
					}
					br.close();
					is.close();
				} else {
					// A missing file is created empty, so later calls find it and return an empty
					// string. That also fails to parse as JSON.
					targetFile.createNewFile();
					s = "No File error ";
				}
			} catch (Exception e) {
				Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
				s = e.toString();
			}
		} else {
			Toast.makeText(context, "未发现SD卡！", Toast.LENGTH_LONG).show();
			s = "SD Card error";
		}
		return s;
	}

	@Override
	public void onDialogPositiveButtonClicked(SimpleAlertDialog dialog,
			int requestCode, View childView) {
		// Request code 2 comes from init's incomplete-lesson alert. It returns to the info screen
		// in the same way as the back button.
		if (requestCode == 2) {
			Intent intent;
			Bundle mBundle;
			intent = new Intent(this, ListenInfoActvity.class);
			mBundle = new Bundle();
			mBundle.putString("type", type);
			mBundle.putString("classid", classid);
			mBundle.putString("bookid", bookid);
			intent.putExtras(mBundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		}
	}

	@Override
	public void onDialogNegativeButtonClicked(SimpleAlertDialog dialog,
			int requestCode, View childView) {
	}

	@Override
	protected void onStop() {
		AudioWife.getInstance().pause();
		super.onStop();
	}

	/**
	 * TextPage calls this with the selected text, its character range and the row index given in
	 * getView.
	 */
	@Override
	public void selectTextEvent(String selectText, TextPage tp, int start,
			int end, int index) {
		// A string's length is never negative, so every selection reaches the lookup.
		if (selectText.length() != -1) {

			DbUtils db = DbUtils.create(this);
			CalmeraWord myword;
			try {
				// This lookup does not filter by user, so the first stored row with that name is
				// used.
				myword = db.findFirst(Selector.from(CalmeraWord.class).where(
						"wordname", "=", selectText));
				// Without a local match, the panel invites an online lookup, and plusState is
				// cleared so that tapping the exchange area sends one.
				if (myword == null) {
					tvExchange.setText("本地词典查不到，可点击联网查询");
					ibAdd.setVisibility(View.VISIBLE);
					ibMinus.setVisibility(View.INVISIBLE);
					plusState = false;
				} else {
					tvExchange.setText(myword.getMeaning());
					// The saved local pronunciation is preferred, and the online voice URL is used
					// only when no local file is recorded.
					wordurl = myword.getLocalvoice();
					if (myword.getLocalvoice() == null) {
						wordurl = myword.getVoice();
						ibAdd.setVisibility(View.VISIBLE);
						ibMinus.setVisibility(View.INVISIBLE);
					}
					// The add and minus icons follow last: the minus icon shows when the word is
					// already in the vocabulary book, and the add icon shows otherwise.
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
				rl.bringToFront();
				rl.setVisibility(View.VISIBLE);

			} catch (DbException e) {
				e.printStackTrace();
			}

		}
		// The selection and its span are stored even if the lookup threw, and the redraw moves the
		// highlight to the new span.
		itemadapter.setSelecttext(selectText);
		itemadapter.start = start;
		itemadapter.end = end;
		itemadapter.index2 = index;
		itemadapter.notifyDataSetChanged();
		Toast.makeText(this, selectText, Toast.LENGTH_SHORT).show();
	}

}
