/*
 * Runs a speaking lesson from files under /sdcard/calmera/<type>/<classid>/. The lines of
 * res/1.lrc fill a list, 1.JSON gives the title and the audio file name, and AudioWife plays that
 * file. Each change of the run-time text reads the player position and moves the highlight and
 * scroll to the current line. onCreate also marks the lesson as learning or learned, and the
 * return button reopens ListenInfoActvity. Time between onResume and onPause is added to today's
 * LearnTime for this type.
 */
package com.calmera.main.detail.listen;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.eomdou.domain.CalmeraClassManager;
import cn.com.eomdou.domain.LearnTime;
import cn.com.eomdou.util.AudioWife;
import cn.com.eomdou.util.Constants;
import cn.com.eomdou.util.LrcBean;
import cn.com.eomdou.util.ValidateUtils;

import com.calmera.eemm.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Speaking lesson: the lines of res/1.lrc (English###Chinese) with the current one highlighted
 * while the audio named by 1.JSON's "url" plays, as ListenMainActivity does for listening, but
 * under /sdcard/calmera/<type>/<classid>/.
 */
public class CopyOfSpeakMainAcitivity extends Activity implements View.OnClickListener {
	private String type, classid, bookid;
	private List<LrcBean> lrclist;
	/**
	 * Index of the highlighted line. It is -1 before any line has begun, so no row is coloured.
	 */
	private int currentplay = -1;
	/**
	 * Set by the two Chinese buttons and read by every getView.
	 */
	private boolean showChinese;
	private ListView mylistview;
	private LineAdapter adapter;
	private TextView tvTitle;
	private ImageButton imhan, imhanck;
	/**
	 * Set in onResume and read in onPause to measure the time spent on this screen.
	 */
	private Long resumeTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coflisten_activity_main);
		// The starting intent must carry extras with "classid", "bookid" and "type".
		classid = getIntent().getExtras().getString("classid");
		bookid = getIntent().getExtras().getString("bookid");
		type = getIntent().getExtras().getString("type");
		// Keeps the screen on while the lesson plays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.listenmain_actionbar_layout);
		View view = actionBar.getCustomView();
		((TextView) view.findViewById(R.id.ancionbartext)).setText("口语");
		((RelativeLayout) view.findViewById(R.id.rl_color)).setBackgroundResource(R.color.orange);
		((ImageButton) view.findViewById(R.id.imbtn_return)).setOnClickListener(this);

		String dir = "/sdcard/calmera/" + type + "/" + classid + "/";
		lrclist = ListenMainActivity.read(dir + "res/1.lrc");
		tvTitle = (TextView) findViewById(R.id.tv_title);
		String url = null;
		try {
			// If 1.JSON is missing or unreadable, readFromFile returns error text and the JSON
			// parse fails. The error is logged, url stays null and the title keeps its layout
			// text.
			JSONObject dataJson = new JSONObject(ValidateUtils.readFromFile(this, dir + "1.JSON"));
			tvTitle.setText(dataJson.getString("title"));
			url = dataJson.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The word-list button of the shared listening layout is hidden here.
		findViewById(R.id.iv_listenword).setVisibility(View.GONE);
		imhan = (ImageButton) findViewById(R.id.imageButton2);
		imhanck = (ImageButton) findViewById(R.id.imageButton9);
		imhan.setOnClickListener(this);
		imhanck.setOnClickListener(this);
		ImageButton question = (ImageButton) findViewById(R.id.im_question);
		question.setOnClickListener(this);
		mylistview = (ListView) findViewById(R.id.listView1);
		mylistview.setDivider(null);
		adapter = new LineAdapter();
		mylistview.setAdapter(adapter);

		TextView runTime = (TextView) findViewById(R.id.run_time);
		// The audio file is the JSON's "url" taken inside the lesson folder. The play, pause, seek
		// and time views are handed to the shared AudioWife instance.
		AudioWife.getInstance().init(this, Uri.parse(dir + url))
				.setPlayView(findViewById(R.id.play))
				.setPauseView(findViewById(R.id.pause))
				.setSeekBar((SeekBar) findViewById(R.id.media_seekbar))
				.setRuntimeView(runTime)
				.setTotalTimeView((TextView) findViewById(R.id.total_time));
		// Each run-time tick moves the highlight to the last line that has begun.
		runTime.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// getCurrentPosition is in milliseconds, the same unit as each line's beginTime.
				int position = AudioWife.getInstance().getmMediaPlayer().getCurrentPosition();
				int line = -1;
				while (line + 1 < lrclist.size() && lrclist.get(line + 1).beginTime <= position) {
					line++;
				}
				if (line != currentplay) {
					currentplay = line;
					mylistview.setSelection(line > 2 ? line - 1 : Math.max(line, 0));
					// Rows are redrawn only when the line changes, not on every tick.
					adapter.notifyDataSetChanged();
				}
			}
		});

		// The same learning state as the other lessons: 2 while a test (2.JSON) waits, else 3.
		DbUtils dbUtil = DbUtils.create(this);
		try {
			// The lesson row is found by all three ids, and its new state is written back with
			// update.
			CalmeraClassManager classManager = dbUtil.findFirst(Selector
					.from(CalmeraClassManager.class).where("bookid", "=", bookid)
					.and("classid", "=", classid).and("type", "=", type));
			// If a 2.JSON test exists, the lesson is set to learning unless it is already learned,
			// and the question button is shown. Without a test, opening the lesson marks it
			// learned.
			if (ValidateUtils.isExist(dir + "2.JSON")) {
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

	private class LineAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return lrclist.size();
		}

		@Override
		public Object getItem(int position) {
			return lrclist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Rows are recycled, so every field below is set again, including both colours, to
			// clear a previous row's highlight.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.item_list, parent, false);
			}
			TextView text = (TextView) view.findViewById(R.id.mytestpage);
			TextView text2 = (TextView) view.findViewById(R.id.tv_han);
			text.setText(lrclist.get(position).lrcBody);
			text2.setText(lrclist.get(position).lrccn);
			// The Chinese line follows showChinese, so a toggle shows up on the next
			// notifyDataSetChanged.
			text2.setVisibility(showChinese ? View.VISIBLE : View.GONE);
			boolean playing = position == currentplay;
			text.setTextColor(playing ? Color.rgb(196, 49, 93) : Color.rgb(73, 73, 73));
			text2.setTextColor(playing ? Color.rgb(196, 49, 93) : Color.rgb(190, 190, 190));
			// The row's speaker plays the lesson from this line.
			view.findViewById(R.id.iv_listen_laba).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AudioWife.getInstance().getmMediaPlayer() != null) {
						AudioWife.getInstance().getmMediaPlayer().seekTo(lrclist.get(position).beginTime);
						AudioWife.getInstance().play();
					}
				}
			});
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imbtn_return:
			// Sends the three ids so ListenInfoActvity shows the same lesson. CLEAR_TOP reuses an
			// existing instance and closes the screens above it.
			Intent back = new Intent(this, ListenInfoActvity.class);
			Bundle backBundle = new Bundle();
			backBundle.putString("type", type);
			backBundle.putString("classid", classid);
			backBundle.putString("bookid", bookid);
			back.putExtras(backBundle);
			back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(back);
			break;
		case R.id.imageButton2:
		case R.id.imageButton9:
			// imageButton2 turns Chinese on and imageButton9 turns it off. Only the button for the
			// opposite action stays visible.
			showChinese = v.getId() == R.id.imageButton2;
			imhan.setVisibility(showChinese ? View.GONE : View.VISIBLE);
			imhanck.setVisibility(showChinese ? View.VISIBLE : View.GONE);
			adapter.notifyDataSetChanged();
			break;
		case R.id.im_question:
			Intent intent = new Intent(this, ReadTestAcitivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("bookid", bookid);
			// The trimmed title becomes the quiz's class name.
			mBundle.putString("classname", tvTitle.getText().toString().trim());
			mBundle.putString("type", type);
			mBundle.putString("classid", classid);
			intent.putExtras(mBundle);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onResume() {
		resumeTime = System.currentTimeMillis();
		super.onResume();
	}

	@Override
	protected void onPause() {
		long pauseTime = System.currentTimeMillis();
		// Integer division drops the remainder, e.g. 59,900 ms count as 59 seconds, and those
		// seconds are stored in the min field.
		long seconds = (pauseTime - resumeTime) / 1000;
		// Dates are keyed by month and day only, so the same day in another year matches the same
		// row.
		String datesteing = new SimpleDateFormat("MM-dd").format(new Date(pauseTime));
		LearnTime lt = new LearnTime();
		lt.setDate(datesteing);
		lt.setMin(seconds);
		lt.setType(type);
		DbUtils db = DbUtils.create(this);
		try {
			LearnTime entity = db.findFirst(Selector.from(LearnTime.class)
					.where("type", "=", type).and("date", "=", datesteing));
			// There is one row per type and day: an existing row gets the seconds added, otherwise
			// a new row is saved.
			if (entity != null) {
				entity.setMin(entity.getMin() + seconds);
				db.update(entity);
			} else {
				db.saveBindingId(lt);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// The audio pauses whenever the screen leaves the foreground, and onStop pauses it again.
		AudioWife.getInstance().pause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		AudioWife.getInstance().pause();
		super.onStop();
	}
}
