/*
 * Runs a multiple-choice test for one class. onCreate loads the questions from a JSON file on
 * external storage into anslist, and reset fills in the question text and up to four flip cards,
 * whose back faces are marked right or wrong in advance. When a card starts to flip, onFlipStart
 * plays a sound and logs a wrong pick; when it ends, onFlipEnd adds to the score and advances.
 * Advancing goes through myHandler: message 0 re-runs onCreate via refresh, rebuilding the views
 * while current, totalscore, pick and review carry over, and message 1 opens ScoreActivity after
 * the last question. onResume and onPause add the time spent, per type and day, to a LearnTime
 * table.
 */
package com.calmera.main.detail.listen;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.eomdou.domain.Answer;
import cn.com.eomdou.domain.CalmeraClassManager;
import cn.com.eomdou.domain.LearnTime;
import cn.com.eomdou.domain.PickAnswer;
import cn.com.eomdou.domain.SpeakJson2;
import cn.com.eomdou.util.BaseActivity;
import cn.com.eomdou.util.Constants;

import com.calmera.eemm.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.simplealertdialog.SimpleAlertDialog;
import com.storm.fliplayout.lib.FlipLayout;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示测试题
 */
public class ReadTestAcitivity extends BaseActivity implements
		FlipLayout.OnFlipListener, SimpleAlertDialog.OnClickListener,
		View.OnClickListener {
	/**
	 * The four answer cards; reset makes the third and fourth visible only for questions whose num
	 * is "3" or "4".
	 */
	private FlipLayout flipLayout1, flipLayout2, flipLayout3, flipLayout4;
	private ActionBar actionBar;
	private ImageButton imbReturn;

	private TextView title, count;
	/**
	 * Questions parsed from the JSON file and indexed by current; onCreate replaces the list on
	 * every refresh.
	 */
	private List<SpeakJson2> anslist;
	private SpeakJson2 sj2;
	private PickAnswer pickanswer;
	private String num;

	/**
	 * Parallel to review: entry i is the letter picked for the wrongly answered question
	 * review[i]. Both lists are created only here, so they survive refresh calls.
	 */
	private List<String> pick = new ArrayList<String>();
	private List<SpeakJson2> review = new ArrayList<SpeakJson2>();
	// 当前题的号码
	private int current = 0;
	// 一共题的总量
	private int total;
	// 总分
	private int totalscore = 0;
	// 每道题的分的分值
	private int everypuzzle;
	private String type, classid, bookid, classname;
	private RelativeLayout rlColor;
	/**
	 * Player for the latest right or wrong sound; run() checks it to decide when to move to the
	 * next question.
	 */
	private MediaPlayer mMediaPlayer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_test);

		// The caller must supply type, since it is compared with equals below and in the
		// navigation handlers.
		Bundle mBundle = getIntent().getExtras();
		classid = mBundle.getString("classid");
		bookid = mBundle.getString("bookid");
		classname = mBundle.getString("classname");
		type = mBundle.getString("type");

		// A new list on each call, so a refresh re-reads and replaces the questions instead of
		// appending to them.
		anslist = new ArrayList<SpeakJson2>();
		pickanswer = new PickAnswer();
		title = (TextView) findViewById(R.id.tv_test_qus);
		flipLayout1 = (FlipLayout) findViewById(R.id.flipLayout1);
		flipLayout2 = (FlipLayout) findViewById(R.id.flipLayout2);
		flipLayout3 = (FlipLayout) findViewById(R.id.flipLayout3);
		flipLayout4 = (FlipLayout) findViewById(R.id.flipLayout4);
		count = (TextView) findViewById(R.id.tv_test_count);
		flipLayout1.setOnFlipListener(this);
		flipLayout2.setOnFlipListener(this);
		flipLayout3.setOnFlipListener(this);
		flipLayout4.setOnFlipListener(this);

		title.setTextColor(Color.rgb(26, 108, 132));

		actionBar = getActionBar();

		// 自定义视图设置到Actionbar上
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.listen_actionbar_layout);

		View view = getActionBar().getCustomView();
		rlColor = (RelativeLayout) view.findViewById(R.id.rl_color);
		((ImageButton) view.findViewById(R.id.imb_addbook))
				.setVisibility(View.GONE);
		((ImageView) view.findViewById(R.id.imageView1))
				.setVisibility(View.GONE);
		TextView tvTitle = (TextView) view.findViewById(R.id.ancionbartext);
		// Only the listen and read types set the header text; the speak type changes only the bar
		// color.
		if (type.equals(Constants.CALMERA_TYPE_LISTEN)) {
			rlColor.setBackgroundResource(R.color.green);
			tvTitle.setText("听力>Test");

		} else if (type.equals(Constants.CALMERA_TYPE_READ)) {
			rlColor.setBackgroundResource(R.color.blue);
			tvTitle.setText("阅读>Test");

		} else if (type.equals(Constants.CALMERA_TYPE_SPEAK)) {
			rlColor.setBackgroundResource(R.color.orange);
		}
		imbReturn = (ImageButton) view.findViewById(R.id.imbtn_return);
		imbReturn.setOnClickListener(this);

		// The path is built from type and classid; with type T and classid 12 it is
		// /sdcard/calmera/T/12/2.JSON.
		String stringjson1 = readFromFile(ReadTestAcitivity.this,
				"/sdcard/calmera/" + type + "/" + classid + "/2.JSON");

		try {
			// Each element needs num, que, type and an ans object with a, b, type and right, plus
			// c when num is "3", or c and d when num is "4". A missing field raises JSONException,
			// which ends the loop and keeps the questions parsed so far.
			JSONArray qusArray = new JSONArray(stringjson1);
			for (int i = 0; i < qusArray.length(); i++) {
				JSONObject object = (JSONObject) qusArray.get(i);
				sj2 = new SpeakJson2();
				num = (String) object.get("num");
				sj2.setQue((String) object.get("que"));
				sj2.setNum(num);
				sj2.setType((String) object.get("type"));
				JSONObject object2 = (JSONObject) object.get("ans");

				Answer as = new Answer();
				as.setA((String) object2.get("a"));
				as.setB((String) object2.get("b"));
				// num is the option count; any other value leaves c and d unset, and reset then
				// shows only cards 1 and 2.
				if (num.equals("3")) {
					as.setC((String) object2.get("c"));
				} else if (num.equals("4")) {
					as.setC((String) object2.get("c"));
					as.setD((String) object2.get("d"));
				}
				as.setType((String) object2.get("type"));
				as.setRight((String) object2.get("right"));
				sj2.setAsw(as);
				anslist.add(sj2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		total = anslist.size();
		// A missing, empty or unreadable question file leaves no question to show.
		if (total == 0) {
			Toast.makeText(this, "该课程信息不完整", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Integer division: 3 questions give 33 points each, so a perfect run scores 99, and more
		// than 100 questions give 0 per question.
		everypuzzle = 100 / total;

		// current is not reset in onCreate, so when refresh re-enters here this shows the question
		// that onFlipEnd advanced to.
		reset(current);

	}

	/**
	 * Holds the resume timestamp in milliseconds; onPause overwrites it with the elapsed seconds,
	 * and the next onResume sets it again.
	 */
	private Long currentTime;

	@Override
	protected void onResume() {
		// Marks the start of the visible period that onPause measures.
		currentTime = System.currentTimeMillis();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the last sound player; each earlier one was released when it was replaced.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Long currentTime2 = System.currentTimeMillis();
		// For example, resumed at 1,000,000 ms and paused at 1,090,500 ms gives 90 seconds,
		// truncated by Long division.
		currentTime = (currentTime2 - currentTime) / 1000;
		// Rows are keyed by type plus this month-day string, which holds no year.
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
		Date curDate = new Date(currentTime2);
		String datesteing = formatter.format(curDate);
		System.out.println(formatter.format(curDate));

		LearnTime lt = new LearnTime();
		lt.setDate(datesteing);
		lt.setMin(currentTime);
		lt.setType(type);
		@SuppressWarnings("deprecation")
		DbUtils db = DbUtils.create(this);
		try {
			// Adds the seconds to an existing row for this type and day, otherwise inserts a new
			// row; a DbException drops this session's time.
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

	public static boolean isExist(String path) {
		File file = new File(path);
		return file.exists();
	}

	public static void fileDelete(String path) {
		File file = new File(path);
		file.delete();
	}

	/**
	 * Reads the whole file as UTF-8 and joins the lines with no separator, which JSON parsing
	 * tolerates. On failure it shows a toast and returns a message string in place of the contents
	 * (missing file, exception text or no SD card), so the caller sees the failure only when
	 * parsing fails; context is used only for the toasts.
	 */
	private String readFromFile(Context context, String filename) {
		String content = "";
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			File targetFile = new File(filename);
			try {
				if (targetFile.exists()) {
					InputStream in = new BufferedInputStream(
							new FileInputStream(targetFile));
					BufferedReader br = new BufferedReader(
							new InputStreamReader(in, "UTF-8"));

					String tmp = "";
					while ((tmp = br.readLine()) != null) {
						content += tmp;
					}
					br.close();
					in.close();

				} else {
					// A missing file is created empty, so a later read returns an empty string,
					// which also fails to parse as a JSON array.
					targetFile.createNewFile();
					content = "No File error ";
				}

			} catch (Exception e) {
				Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
				content = e.toString();
			}
		} else {
			Toast.makeText(context, "未发现SD卡！", Toast.LENGTH_LONG).show();
			content = "SD Card error";
		}
		return content;
	}

	/**
	 * Fills the screen for index current, which must be within anslist. Clickable is restored
	 * because onFlipStart locks every card.
	 */
	public void reset(int current) {
		flipLayout1.setClickable(true);
		flipLayout2.setClickable(true);
		flipLayout3.setClickable(true);
		flipLayout4.setClickable(true);
		String qusnum = anslist.get(current).getNum();
		// This only shows cards 3 and 4; they start from the layout's own visibility because
		// refresh inflates a fresh view tree through setContentView.
		if (qusnum.equals("3")) {
			flipLayout3.setVisibility(View.VISIBLE);
		} else if (qusnum.equals("4")) {
			flipLayout3.setVisibility(View.VISIBLE);

			flipLayout4.setVisibility(View.VISIBLE);
		}

		title.setText(anslist.get(current).getQue());

		// Every back face is set before any tap: the correct card reads right and the others
		// wrong, so the flip itself reveals the verdict.
		TextView testfront1 = (TextView) flipLayout1.getFrontView();
		testfront1.setText(anslist.get(current).getAsw().getA());
		TextView testback1 = (TextView) flipLayout1.getBackView();
		if (anslist.get(current).getAsw().getRight().equals("a")) {
			testback1.setBackgroundResource(R.drawable.border_right);
			testback1.setText("you are right");
			testback1.setPadding(16, 16, 16, 16);
			testback1.setTextSize(15f);
		} else {
			testback1.setBackgroundResource(R.drawable.border_wrong);
			testback1.setText("wrong");
			testback1.setPadding(16, 16, 16, 16);
			testback1.setTextSize(15f);
		}

		TextView testfront2 = (TextView) flipLayout2.getFrontView();
		testfront2.setText(anslist.get(current).getAsw().getB());
		TextView testback2 = (TextView) flipLayout2.getBackView();
		if (anslist.get(current).getAsw().getRight().equals("b")) {
			testback2.setBackgroundResource(R.drawable.border_right);
			testback2.setText("you are right");
			testback2.setPadding(16, 16, 16, 16);
			testback2.setTextSize(15f);
		} else {
			testback2.setBackgroundResource(R.drawable.border_wrong);
			testback2.setText("wrong");
			testback2.setPadding(16, 16, 16, 16);
			testback2.setTextSize(15f);
		}

		TextView testfront3 = (TextView) flipLayout3.getFrontView();
		testfront3.setText(anslist.get(current).getAsw().getC());
		TextView testback3 = (TextView) flipLayout3.getBackView();
		if (anslist.get(current).getAsw().getRight().equals("c")) {
			testback3.setBackgroundResource(R.drawable.border_right);
			testback3.setText("you are right");
			testback3.setPadding(16, 16, 16, 16);
			testback3.setTextSize(15f);
		} else {
			testback3.setBackgroundResource(R.drawable.border_wrong);
			testback3.setText("wrong");
			testback3.setPadding(16, 16, 16, 16);
			testback3.setTextSize(15f);
		}

		TextView testfront4 = (TextView) flipLayout4.getFrontView();
		testfront4.setText(anslist.get(current).getAsw().getD());
		TextView testback4 = (TextView) flipLayout4.getBackView();
		if (anslist.get(current).getAsw().getRight().equals("d")) {
			testback4.setBackgroundResource(R.drawable.border_right);
			testback4.setText("you are right");
			testback4.setPadding(16, 16, 16, 16);
			testback4.setTextSize(15f);
		} else {
			testback4.setBackgroundResource(R.drawable.border_wrong);
			testback4.setText("wrong");
			testback4.setPadding(16, 16, 16, 16);
			testback4.setTextSize(15f);
		}

		// For example, current 0 with 5 questions shows 第 1 题 / 共 5 题.
		count.setText("第 " + (current + 1) + " 题 / 共 " + anslist.size() + " 题");
	}

	/**
	 * Re-runs onCreate to rebuild the views and re-read the question file, then shows
	 * anslist[current]; current, totalscore, pick and review are not assigned in onCreate, so they
	 * carry over.
	 */
	public void refresh() {
		onCreate(null);
	}

	/**
	 * Taps are handled through the flip callbacks instead.
	 */
	@Override
	public void onClick(FlipLayout view) {
	}

	/**
	 * Runs when a card begins to flip: it locks all four cards so only one answer counts per
	 * question, then plays the sound. A wrong pick appends the question to review and its letter
	 * to pick at the same index.
	 */
	@Override
	public void onFlipStart(FlipLayout v) {
		flipLayout1.setClickable(false);
		flipLayout2.setClickable(false);
		flipLayout3.setClickable(false);
		flipLayout4.setClickable(false);
		// Both branches do the same work; an index past the last question matches neither, and
		// only the lock applies.
		if ((current + 1) < total) {

			switch (v.getId()) {

			case R.id.flipLayout1:

				if (anslist.get(current).getAsw().getRight().equals("a")) {
					rightMusic();
				} else {
					wrongMusic();
					review.add(anslist.get(current));
					pick.add(new String("a"));
				}

				break;

			case R.id.flipLayout2:
				if (anslist.get(current).getAsw().getRight().equals("b")) {
					rightMusic();
				} else {
					wrongMusic();
					review.add(anslist.get(current));
					pick.add(new String("b"));

				}
				break;
			case R.id.flipLayout3:

				if (anslist.get(current).getAsw().getRight().equals("c")) {
					rightMusic();
				} else {
					wrongMusic();
					review.add(anslist.get(current));
					pick.add(new String("c"));
				}
				break;

			case R.id.flipLayout4:

				if (anslist.get(current).getAsw().getRight().equals("d")) {
					rightMusic();
				} else {
					wrongMusic();
					review.add(anslist.get(current));
					pick.add(new String("d"));
				}
				break;
			}
		} else if ((current + 1) == total) {
			switch (v.getId()) {
			case R.id.flipLayout1:

				if (anslist.get(current).getAsw().getRight().equals("a")) {
					rightMusic();
				} else {
					wrongMusic();
					review.add(anslist.get(current));
					pick.add(new String("a"));
				}
				break;
			case R.id.flipLayout2:

				if (anslist.get(current).getAsw().getRight().equals("b")) {
					rightMusic();
				} else {
					wrongMusic();
					review.add(anslist.get(current));
					pick.add(new String("b"));
				}
				break;

			case R.id.flipLayout3:

				if (anslist.get(current).getAsw().getRight().equals("c")) {
					rightMusic();
				} else {
					wrongMusic();
					review.add(anslist.get(current));
					pick.add(new String("c"));
				}
				break;
			case R.id.flipLayout4:

				if (anslist.get(current).getAsw().getRight().equals("d")) {
					rightMusic();
				} else {
					wrongMusic();
					review.add(anslist.get(current));
					pick.add(new String("d"));
				}
				break;

			}
		}
	}

	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, so each
	 * message runs later on that thread, after the flip callback has returned. Message 0 advances
	 * to the next question; message 1 opens the score screen.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:

				refresh();
				break;
			case 1:
				// pick and review go to ScoreActivity as Serializable extras, together with the
				// score and the class identifiers.
				pickanswer.setPick(pick);
				pickanswer.setReview(review);

				Intent intent = new Intent(ReadTestAcitivity.this,
						ScoreActivity.class);

				Bundle mBundle = new Bundle();
				mBundle.putString("type", type);
				mBundle.putString("classid", classid);
				mBundle.putString("bookid", bookid);
				mBundle.putString("classname", classname);
				mBundle.putInt("score", totalscore);
				intent.putExtras(mBundle);

				intent.putExtra("reviewlist", (Serializable) pickanswer
						.getReview());
				intent.putExtra("picklist", (Serializable) pickanswer.getPick());

				startActivity(intent);

				break;

			}
		}

	};

	/**
	 * Runs when the flip finishes and does the scoring. For a question before the last, current is
	 * incremented first, so the check reads current - 1: with 4 questions and current 2, current
	 * becomes 3, question 2 is scored, and run() schedules the refresh that shows question 3.
	 */
	@Override
	public void onFlipEnd(FlipLayout v) {

		if ((current + 1) < total) {
			current++;
			switch (v.getId()) {

			case R.id.flipLayout1:
				if (anslist.get(current - 1).getAsw().getRight().equals("a")) {
					totalscore += everypuzzle;

				}
				run();
				break;

			case R.id.flipLayout2:
				if (anslist.get(current - 1).getAsw().getRight().equals("b")) {
					totalscore += everypuzzle;

				}
				run();
				break;
			case R.id.flipLayout3:

				if (anslist.get(current - 1).getAsw().getRight().equals("c")) {
					totalscore += everypuzzle;
				}
				run();
				break;

			case R.id.flipLayout4:

				if (anslist.get(current - 1).getAsw().getRight().equals("d")) {
					totalscore += everypuzzle;

				}
				run();
				break;
			}
		} else if ((current + 1) == total) {
			// Last question: scores anslist[current] without advancing, then stores the final
			// score.
			switch (v.getId()) {

			case R.id.flipLayout1:
				if (anslist.get(current).getAsw().getRight().equals("a")) {
					totalscore += everypuzzle;
				}
				saveScore(totalscore);
				break;
			case R.id.flipLayout2:
				if (anslist.get(current).getAsw().getRight().equals("b")) {
					totalscore += everypuzzle;
				}
				saveScore(totalscore);
				break;

			case R.id.flipLayout3:

				if (anslist.get(current).getAsw().getRight().equals("c")) {
					totalscore += everypuzzle;
				}
				saveScore(totalscore);
				break;
			case R.id.flipLayout4:

				if (anslist.get(current).getAsw().getRight().equals("d")) {
					totalscore += everypuzzle;
				}
				saveScore(totalscore);
				break;

			}

			// Sent after saveScore, so the stored score is final before the score screen opens.
			Message msg = new Message();
			msg.what = 1;
			myHandler.sendMessage(msg);
		}

	}

	/**
	 * Plays wrong.wav from the assets through a new player. A failure is only printed and leaves a
	 * player that is not playing, so run() advances at once.
	 */
	public void wrongMusic() {

		AssetManager assetManager = getAssets();
		// Kept in the field so run() can wait on the sound before moving on; the previous sound's
		// player is released first.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		mMediaPlayer = new MediaPlayer();
		try {
			// Offset and length are needed because an asset descriptor can point into a larger
			// file; the descriptor may be closed once setDataSource returns.
			AssetFileDescriptor fileDescriptor = assetManager.openFd("wrong.wav");
			mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
					fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			fileDescriptor.close();
			// prepare blocks until the data is ready, so start can follow directly.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Works like wrongMusic, but with right.wav.
	 */
	public void rightMusic() {

		AssetManager assetManager = getAssets();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		mMediaPlayer = new MediaPlayer();
		try {
			AssetFileDescriptor fileDescriptor = assetManager.openFd("right.wav");
			mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
					fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			fileDescriptor.close();
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	// 等待提示音播放完毕后刷新到下一题
	public void run() {
		// While the sound plays, its end calls run() again, so the main thread is not held.
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					run();
				}
			});
			return;
		}
		// The sound has finished or never started, so message 0 is queued and refresh shows the
		// next question; run relies on onFlipStart having already created mMediaPlayer.
		Message msg = new Message();
		msg.what = 0;
		myHandler.sendMessage(msg);

	}

	/**
	 * Updates only the score and state columns of the row matching bookid, classid and type; with
	 * no such row nothing is stored. The score is saved as a string, so 75 becomes "75".
	 */
	public void saveScore(int score) {
		@SuppressWarnings("deprecation")
		DbUtils db;

		try {
			db = DbUtils.create(this);
			CalmeraClassManager entity = db.findFirst(Selector.from(
					CalmeraClassManager.class).where("bookid", "=", bookid)
					.and("classid", "=", classid).and("type", "=", type));
			if (entity != null) {
				entity.setScore(score + "");
				entity.setState(Constants.CALMERA_CLASS_STATE_LEARENED);
				db.update(entity, "score", "state");

			}

		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Positive button: returns to the main screen for this type with CLEAR_TOP, passing type,
	 * classid and bookid.
	 */
	@Override
	public void onDialogPositiveButtonClicked(SimpleAlertDialog dialog,
			int requestCode, View view) {
		// type must match one of the three constants, since the intent is used below without a
		// null check.
		Intent itent = null;
		if (Constants.CALMERA_TYPE_LISTEN.equals(type)) {
			itent = new Intent(this, ListenMainActivity.class);
		} else if (Constants.CALMERA_TYPE_READ.equals(type)) {
			itent = new Intent(this, ReadMainAcitivity.class);
		} else if (Constants.CALMERA_TYPE_SPEAK.equals(type)) {
			itent = new Intent(this, CopyOfSpeakMainAcitivity.class);
		}
		Bundle mBundle = new Bundle();
		mBundle.putString("type", type);
		mBundle.putString("classid", classid);
		mBundle.putString("bookid", bookid);
		itent.putExtras(mBundle);
		itent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(itent);
	}

	/**
	 * Negative button: restarts the test at question 0 with a score of 0 through refresh.
	 */
	@Override
	public void onDialogNegativeButtonClicked(SimpleAlertDialog dialog,
			int requestCode, View view) {
		totalscore = 0;
		current = 0;
		refresh();

	}

	/**
	 * Return button in the custom action bar; it navigates the same way as the dialog's positive
	 * button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imbtn_return:
			Intent intent = new Intent();
			if (type.equals(Constants.CALMERA_TYPE_LISTEN)) {

				intent = new Intent(this, ListenMainActivity.class);

			} else if (type.equals(Constants.CALMERA_TYPE_READ)) {
				intent = new Intent(this, ReadMainAcitivity.class);
			} else if (type.equals(Constants.CALMERA_TYPE_SPEAK)) {
				intent = new Intent(this, CopyOfSpeakMainAcitivity.class);
			}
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

	/**
	 * The back key navigates like the return button. super.onKeyDown is not called, and false is
	 * returned for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			if (type.equals(Constants.CALMERA_TYPE_LISTEN)) {

				intent = new Intent(this, ListenMainActivity.class);

			} else if (type.equals(Constants.CALMERA_TYPE_READ)) {
				intent = new Intent(this, ReadMainAcitivity.class);
			} else if (type.equals(Constants.CALMERA_TYPE_SPEAK)) {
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

		return false;
	}

}
