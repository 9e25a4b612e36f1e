/*
 * Shows one reading lesson whose JSON file lives under /sdcard/calmera/<type>/<classid>/. onCreate
 * reads 1.JSON into json1, fills the title and English text, and updates the lesson's
 * CalmeraClassManager row according to whether 2.JSON exists. Clicks toggle the Chinese
 * translation, the font-size panel and the bottom/action bars, and start or stop an on-screen
 * stopwatch. Between onResume and onPause the visible time is added to a per-type, per-day
 * LearnTime row.
 */
package com.calmera.main.detail.listen;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.eomdou.domain.CalmeraClassManager;
import cn.com.eomdou.domain.LearnTime;
import cn.com.eomdou.domain.ListenJson1;
import cn.com.eomdou.domain.LsText;
import cn.com.eomdou.util.BaseActivity;
import cn.com.eomdou.util.Constants;
import cn.com.eomdou.util.VerticalSeekBar;

import com.calmera.eemm.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadMainAcitivity extends BaseActivity implements View.OnClickListener, SimpleAlertDialog.OnClickListener {
	/** 主类名 **/
	private String type, classid, bookid, mp3Path;
	/** 文字控件 **/
	private ImageView wordChangeImageView, wordchangeck;
	private TextView mytime, tv_time, tv_title, tv_content;
	/** 返回控件 **/
	private ImageButton imbReturn;
	/** 阅读控件 **/
	private LinearLayout readArea;
	private ImageButton imHan, imHanck;
	/** 计时控件 **/
	private ImageButton stopWatch, startWatch, test;
	/** 进度条 **/
	private RelativeLayout fontSizePanel, rlBottom;
	/** actionbar相关 **/
	private ActionBar actionBar;
	private TextView title;
	private RelativeLayout rlColor;
	private VerticalSeekBar verticalSeekBar;

	private ListenJson1 json1;// 声明json1文件
	private List<LsText> textList;// 声明textlist文件
	/**
	 * Wall-clock millis stamped in onResume; onPause subtracts it, so each pause counts only the
	 * latest visible stretch.
	 */
	private Long resumeTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cofactivity_read_main);
		textList = new ArrayList<LsText>();
		// The extras must carry classid, bookid and type. They key the database row and form the
		// path /sdcard/calmera/<type>/<classid>/.
		classid = this.getIntent().getExtras().getString("classid");
		bookid = this.getIntent().getExtras().getString("bookid");
		type = this.getIntent().getExtras().getString("type");
		tv_title = (TextView) findViewById(R.id.tv_speaktitle);
		tv_content = (TextView) findViewById(R.id.tv_speakcontant);
		test = (ImageButton) findViewById(R.id.ib_read);
		readArea = (LinearLayout) findViewById(R.id.sl_read);
		readArea.setOnClickListener(this);
		imHan = (ImageButton) findViewById(R.id.ib_han);
		imHanck = (ImageButton) findViewById(R.id.ib_hanck);
		imHan.setOnClickListener(this);
		imHanck.setOnClickListener(this);
		startWatch = (ImageButton) findViewById(R.id.ib_timepause);
		stopWatch = (ImageButton) findViewById(R.id.ib_timeplay);
		mytime = (TextView) findViewById(R.id.tv_time3);
		verticalSeekBar = (VerticalSeekBar) findViewById(R.id.vertical_Seekbar);
		startWatch.setOnClickListener(this);
		stopWatch.setOnClickListener(this);

		/********* actionbar ***********/
		actionBar = this.getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.listenmain_actionbar_layout);
		View view = getActionBar().getCustomView();
		title = (TextView) view.findViewById(R.id.ancionbartext);
		rlColor = (RelativeLayout) view.findViewById(R.id.rl_color);
		imbReturn = (ImageButton) view.findViewById(R.id.imbtn_return);
		imbReturn.setOnClickListener(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		rlColor.setBackgroundResource(R.color.blue);
		title.setText("阅读");
		wordChangeImageView = (ImageView) findViewById(R.id.iv_word_read);
		wordChangeImageView.setOnClickListener(this);
		wordchangeck = (ImageView) findViewById(R.id.iv_word_readck);
		wordchangeck.setOnClickListener(this);
		fontSizePanel = (RelativeLayout) findViewById(R.id.rl_progressbar);
		rlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);

		/******************** 读取本地JSON文件并设置刚进入页面的显示内容 ***************/
		// 读取sdcard下json文件
		String jsonString = readFromFile(this, "/sdcard/calmera/" + type + "/"
				+ classid + "/1.JSON");
		// 更改计量表所有内容

		DbUtils dbUtil = DbUtils.create(this);
		try {
			// The row is keyed by bookid, classid and type together; every state change below is
			// written back by the single update after the branch.
			CalmeraClassManager classManager = dbUtil.findFirst(Selector
					.from(CalmeraClassManager.class).where("bookid", "=", bookid)
					.and("classid", "=", classid).and("type", "=", type));
			// With a 2.JSON present the lesson has a test, so the state moves to learning unless
			// it is already learned, and the test button is shown. Without one, opening the lesson
			// marks it learned.
			if (ReadMainAcitivity.isExist("/sdcard/calmera/" + type + "/"
					+ classid + "/" + "2.JSON")) {
				// 更新计量表
				if (classManager.getState() != Constants.CALMERA_CLASS_STATE_LEARENED) {

					classManager.setState(Constants.CALMERA_CLASS_STATE_LEARENING);
				}
				test.setVisibility(View.VISIBLE);
				test.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ReadMainAcitivity.this,
								ReadTestAcitivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("bookid", bookid);
						mBundle.putString("classname", tv_title.getText()
								.toString().trim());
						mBundle.putString("type", type);// 主类型
						mBundle.putString("classid", classid);// 课id

						intent.putExtras(mBundle);
						startActivity(intent);
					}
				});

			} else {
				classManager.setState(Constants.CALMERA_CLASS_STATE_LEARENED);
			}
			dbUtil.update(classManager);
		} catch (DbException e) {
			e.printStackTrace();
		}

		// JSON解析
		try {

			// 获取JSON对象

			final JSONObject dataJson = new JSONObject(jsonString); // 必须是{开头

			// If the file was missing or unreadable, readFromFile returned a plain message, so the
			// JSONObject constructor threw and json1 is still null here.
			json1 = new ListenJson1();

			// 获取相应的Json串的值

			json1.setType((String) dataJson.get("type"));// 类型
			json1.setId((String) dataJson.get("id"));
			json1.setTitle((String) dataJson.get("title"));

			// json1集装箱
			JSONArray array = dataJson.getJSONArray("text");
			// Each entry needs string "img", "en" and "cn" keys; a missing key throws, skips
			// setTextList and falls through to the catch.
			for (int i = 0; i < array.length(); i++) {

				JSONObject object = (JSONObject) array.get(i);

				String imgurl = (String) object.get("img");
				String en = (String) object.get("en");
				String ch = (String) object.get("cn");

				LsText text = new LsText();
				text.setCh(ch);
				text.setEn(en);
				text.setImgUrl(imgurl);

				if (text != null)

					textList.add(text);

			}

			json1.setTextList(textList);
		} catch (JSONException e) {

			e.printStackTrace();

		}
		// 设置控件中文字
		if (json1 == null || json1.getTextList() == null
				|| 0 == json1.getTextList().size()) {
			// Request code 2 makes the positive button in onDialogPositiveButtonClicked go back to
			// ListenInfoActvity. The dialog cannot be cancelled, so that button is the only way
			// out.
			SimpleAlertDialogFragment.Builder builder = new SimpleAlertDialogFragment.Builder();
			SimpleAlertDialogFragment fragment = builder.setTitle("提示")
					.setMessage("该课程信息不完整，请选择第八册第一课为演示用例").setCancelable(false)
					.setPositiveButton("确定").setRequestCode(2).create();
			fragment.show(getFragmentManager(), "dialog");

		} else {
			tv_title.setText(json1.getTitle());
			String entext = "";
			// Sentences are joined with no separator, so any spacing must already be inside the
			// "en" strings.
			for (int i = 0, size = json1.getTextList().size(); i < size; i++) {
				entext += json1.getTextList().get(i).getEn();
			}
			tv_content.setText(entext);
		}
		verticalSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// The progress range is split into three steps: 0–34 gives 20/15, 35–67
						// gives 23/18, and anything higher gives 26/21 (title/content sizes).
						if (progress <= 34) {
							tv_title.setTextSize(20);
							tv_content.setTextSize(15);

						} else if (progress <= 67) {
							tv_title.setTextSize(23);
							tv_content.setTextSize(18);
						} else {
							tv_title.setTextSize(26);
							tv_content.setTextSize(21);

						}
					}
				});
	}

	// 计时控件相关代码（点击播放出现停止按钮，点击停止弹出停止时间提示框）
	long startTime = 0;

	/**
	 * Created on each stopwatch start and shared with mTicker, which reposts itself through it.
	 */
	private Handler stepTimeHandler;
	private Runnable mTicker;

	@Override
	protected void onResume() {
		// This must run before super.onResume so that resumeTime is set before any onPause can
		// read it.
		this.resumeTime = System.currentTimeMillis();
		super.onResume();

	}

	@Override
	protected void onPause() {
		Long endTime = System.currentTimeMillis();
		// Elapsed time in whole seconds, truncated; for example, a resume at 10000 ms and a pause
		// at 95500 ms give 85.
		Long currentTimeUse = (endTime - resumeTime) / 1000;

		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
		java.util.Date date = new Date(endTime);
		String dateString = formatter.format(date);
		System.out.println(formatter.format(date));
		LearnTime lt = new LearnTime();
		lt.setDate(dateString);
		lt.setMin(currentTimeUse);
		lt.setType(type);

		DbUtils db = DbUtils.create(this);
		try {
			// One row per type and "MM-dd" date. A second visit on the same day adds to it, so 300
			// stored plus 85 becomes 385. Otherwise a new row is saved.
			LearnTime entity = db.findFirst(Selector.from(LearnTime.class)
					.where("type", "=", type).and("date", "=", dateString));
			if (entity != null) {
				entity.setMin(entity.getMin() + currentTimeUse);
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

	// TextView更新本身进行对应的设置
	private String getText(String lang) {
		// "cn" yields each entry's English followed by its Chinese, "en" yields English only, and
		// any other value yields an empty string.
		String entext = "";
		if ("cn".equals(lang)) {
			for (int i = 0, size = json1.getTextList().size(); i < size; i++) {
				entext += json1.getTextList().get(i).getEn();
				entext += json1.getTextList().get(i).getCh();
			}
			return entext;
		} else if ("en".equals(lang)) {
			for (int i = 0, size = json1.getTextList().size(); i < size; i++) {
				entext += json1.getTextList().get(i).getEn();

			}
		}
		return entext;
	}

	// 从本地读取JSON文件的方法
	private String readFromFile(Context context, String filename) {
		// The returned string is either the file content or an error message. Callers tell them
		// apart only by whether JSON parsing succeeds.
		String s = "";

		if (Environment.MEDIA_MOUNTED.equals((Environment
				.getExternalStorageState()))) {
			try {

				File targetFile = new File(filename);// 文件完整路径

				// A missing file is created empty and a message is returned instead of content, so
				// the next open finds an empty file, which also fails to parse.
				if (!targetFile.exists()){// 先判断文件是否存在

					targetFile.createNewFile();
					s = "No File error ";

				} else{
					// Lines are concatenated without their line breaks, which JSON parsing
					// tolerates.
					InputStream in = new BufferedInputStream(
							new FileInputStream(targetFile));
					BufferedReader br = new BufferedReader(
							new InputStreamReader(in, "UTF-8"));
					String tmp;
					
					while ((tmp = br.readLine()) != null) {
						s += tmp;
					}
					br.close();
					in.close();

				}
			} catch (Exception e) {
				// Any read failure is shown as a toast and also returned in place of the content.
				Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
				s = e.toString();

			}
		} else {
			Toast.makeText(context, "未发现SD卡！", Toast.LENGTH_LONG).show();
			s = "SD Card error";

		}
		return s;

	}

	/**
	 * True for any existing path, file or directory.
	 */
	public static boolean isExist(String path) {

		File file = new File(path);
		if (file.exists()) {
			return true;
		} else {

			return false;
		}

	}

	// 控件的监听事件
	@Override
	public void onClick(View v) {
		// Paired buttons swap visibility, so only one of each pair is showing at a time.
		switch (v.getId()) {
		case R.id.ib_timeplay:
			SimpleAlertDialogFragment.Builder builder = new SimpleAlertDialogFragment.Builder();
			SimpleAlertDialogFragment fragment = builder
					.setTitle("提示")
					.setMessage("本次阅读用时    " + mytime.getText().toString().trim())
					.setCancelable(false).setPositiveButton("确定").setRequestCode(11).create();
			fragment.show(getFragmentManager(), "dialog");
			startWatch.setVisibility(View.VISIBLE);
			stopWatch.setVisibility(View.GONE);
			mytime.setVisibility(View.GONE);
			// Removing mTicker stops the repeating updates; the elapsed text was already read into
			// the dialog above.
			stepTimeHandler.removeCallbacks(mTicker);
			break;
		case R.id.ib_timepause:
			startWatch.setVisibility(View.GONE);
			stopWatch.setVisibility(View.VISIBLE);
			mytime.setVisibility(View.VISIBLE);
			mytime.setText("00:00");
			// 设置计时文本内容的形式

			stepTimeHandler = new Handler();// 开启定时调用方法mTicker
			// Each start resets startTime and replaces both the handler and the runnable, so the
			// displayed time restarts from zero.
			startTime = System.currentTimeMillis();
			mTicker = new Runnable() {
				public void run() {

					// 计算并显示时间
					long millis = System.currentTimeMillis() - startTime;
					String content = showTimeCount(millis);
					mytime.setText(content);

					// 每隔1000 msec 重复调用
					long now = SystemClock.uptimeMillis();
					// Aligns the next tick to the next whole second of uptime; for example, now =
					// 12345 gives next = 13000.
					long next = now + (1000 - now % 1000);
					stepTimeHandler.postAtTime(mTicker, next);
				}
			};

			Toast.makeText(this, "计时开始。。", Toast.LENGTH_SHORT).show();
			// The first run happens immediately and schedules the following ticks itself.
			mTicker.run();
			break;
		// 翻译按钮
		case R.id.ib_han:
			// Same output as getText("cn"); the paired button below restores the English-only
			// text.
			String entext = "";
			for (int i = 0, size = json1.getTextList().size(); i < size; i++) {
				entext += json1.getTextList().get(i).getEn();
				entext += json1.getTextList().get(i).getCh();
			}
			tv_content.setText(entext);
			imHan.setVisibility(View.GONE);
			imHanck.setVisibility(View.VISIBLE);
			break;
		case R.id.ib_hanck:
			String entext1 = "";
			for (int i = 0, size = json1.getTextList().size(); i < size; i++) {
				entext1 += json1.getTextList().get(i).getEn();

			}
			tv_content.setText(entext1);
			imHanck.setVisibility(View.GONE);
			imHan.setVisibility(View.VISIBLE);
			break;
		// 切换字号调节栏的显示
		case R.id.iv_word_read:
			wordChangeImageView.setVisibility(View.GONE);
			fontSizePanel.setVisibility(View.VISIBLE);
			wordchangeck.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_word_readck:
			wordChangeImageView.setVisibility(View.VISIBLE);
			fontSizePanel.setVisibility(View.GONE);
			wordchangeck.setVisibility(View.GONE);
			break;
		case R.id.sl_read:
			// Hiding the bottom bar also closes the font panel and restores its open icon, so the
			// panel is never left open while the bar is hidden.
			if (rlBottom.getVisibility() == View.VISIBLE) {
				rlBottom.setVisibility(View.GONE);
				wordChangeImageView.setVisibility(View.VISIBLE);
				fontSizePanel.setVisibility(View.GONE);
				wordchangeck.setVisibility(View.GONE);
				actionBar.hide();

			} else {
				rlBottom.setVisibility(View.VISIBLE);
				actionBar.show();
			}

			break;
		case R.id.imbtn_return:
			Intent intent = new Intent(ReadMainAcitivity.this,
					ListenInfoActvity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("type", type);// 主类型
			mBundle.putString("classid", classid);// 课id
			mBundle.putString("bookid", bookid);
			intent.putExtras(mBundle);
			// CLEAR_TOP returns to an existing ListenInfoActvity instance if one is below this
			// screen in the task, finishing the screens above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);

			break;

		}
	}

	@Override
	public void onDialogPositiveButtonClicked(SimpleAlertDialog dialog,
			int requestCode, View view) {
		// Only the incomplete-lesson dialog (code 2) navigates. The stopwatch summary (code 11)
		// just closes.
		if(requestCode==2){
			
			Intent intent = new Intent(ReadMainAcitivity.this,
					ListenInfoActvity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("type", type);// 主类型
			mBundle.putString("classid", classid);// 课id
			mBundle.putString("bookid", bookid);
			intent.putExtras(mBundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		}

	}

	@Override
	public void onDialogNegativeButtonClicked(SimpleAlertDialog dialog,
			int requestCode, View view) {

	}

	public String showTimeCount(long time) {
		// Times of 360000000 ms (100 hours) or more are shown as a fixed placeholder.
		if (time >= 360000000) {
			return "00:00:00";

		}
		String timeCount = "";
		long hourC = time / 3600000;
		String hour = "0" + hourC;
		hour = hour.substring(hour.length() - 2, hour.length());

		// Minutes exclude whole hours. For 3725000 ms, hourC = 1, minuteC = 2 and secondC = 5.
		long minuteC = (time - hourC * 3600000) / (60000);
		String minute = "0" + minuteC;
		minute = minute.substring(minute.length() - 2, minute.length());
		long secondC = (time - hourC * 3600000 - minuteC * 60000) / 1000;
		String second = "0" + secondC;
		second = second.substring(second.length() - 2, second.length());

		// Only minutes and seconds are returned, so 3725000 ms displays as "02:05".
		timeCount = minute + ":" + second;

		return timeCount;
	}

}
