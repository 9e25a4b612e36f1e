/*
 * Home screen that shows the signed-in user's name, total learning time, current book and four
 * progress rings for listening, speaking, reading and words. All of these values are read once
 * from the local xUtils SQLite database when init runs from onCreate. Touching a ring swaps its
 * pressed drawable and, on release, opens the matching learning screen with the bookid and
 * packageid that init found. Other clicks open the package, book, login and profile screens. The
 * back key goes through a Handler that needs a second press within two seconds to kill the
 * process, and a static helper unpacks zip archives apart from any UI.
 */
package com.calmera.main.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.eomdou.domain.CalmeraBook3;
import cn.com.eomdou.domain.CalmeraClassManager;
import cn.com.eomdou.domain.CalmeraPackage;
import cn.com.eomdou.domain.CalmeraUserInfo;
import cn.com.eomdou.domain.CalmeraWord;
import cn.com.eomdou.domain.CalmeraWordClass;
import cn.com.eomdou.domain.LearnTime;
import cn.com.eomdou.domain.Progress;
import cn.com.eomdou.domain.RecentBook;
import cn.com.eomdou.util.Constants;
import cn.com.eomdou.util.ValidateUtils;

import com.calmera.eemm.R;
import com.calmera.main.detail.listen.ListenInfoActvity;
import com.calmera.main.detail.listen.WordsActvity;
import com.example.calmera.login.CalmeraLoginActivity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.pascalwelsch.holocircularprogressbar.HoloCircularProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class HomeActivity extends Activity implements View.OnTouchListener, View.OnClickListener {
	
	private ImageButton ibChangeBtn;
	
	private ImageView changeUser;

	private ImageButton changeBook;
	private ImageButton changeBookGrey;
	
	private RelativeLayout rlFirst;

	private TextView tvName;

	private TextView tvBook;

	private TextView tvPublic;

	private TextView tvTotalTime;

	private ImageView buycode;

	private ProgressBar progressBar;
	int progress;

	private ProgressDialog pd;
	String classurl;

	private HoloCircularProgressBar mlcpListen;
	private HoloCircularProgressBar mlcpSpeak;
	private HoloCircularProgressBar mlcpWords;
	private HoloCircularProgressBar mlcpRead;

	private RelativeLayout rlUser;
	
	/**
	 * Set in init only when a state-3 book is found for packageid and the user's package list
	 * string is not empty; otherwise it stays null and is passed on as null to the learning
	 * screens and to the class and word queries.
	 */
	private String bookid;
	
	/**
	 * First taken from the package in state 3 and then overwritten with the found book's own
	 * packageid. It scopes the book query and is forwarded to every learning and book-choice
	 * screen.
	 */
	private String packageid;

	private static final int MSG_EXIT = 0X01;
	private static final int MSG_EXIT_WAIT = 0x02;
	/**
	 * Time in milliseconds that MSG_EXIT_WAIT stays queued after a first back press; a back press
	 * that arrives while it is still queued exits.
	 */
	private static final long EXIT_DELAY_TIME = 2000;

	private TextView recentbook1;
	private TextView recentbook2;
	private TextView recentbook3;
	private TextView recentbook4;
	
	private ImageView transparentImage;
	private ImageView transparentImage2;
	private ImageView transparentImage3;
	private ImageView transparentImage4;
	
	private ImageView listenImage;
	private ImageView speakImage;
	private ImageView readImage;
	private ImageView wordImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cofactivity_home);

		init();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		boolean flag = true;
		
		// For each ring, ACTION_DOWN shows the pressed drawable, ACTION_UP restores the selector
		// and starts the screen, and ACTION_MOVE is only logged. Those three actions return true
		// so the view keeps getting the gesture. Any other action, or a view that is not a ring,
		// returns false.
		switch (id) {
		case R.id.hcp_read:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mlcpRead.setBackgroundResource(R.drawable.home_readclick);
				
				Log.i("log", "action_down");
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				mlcpRead.setBackgroundResource(R.drawable.read_selector);
				Intent intent = new Intent(this,
						ListenInfoActvity.class);
				Bundle mBundle = new Bundle();
				// The type codes match the CalmeraClassManager type values counted in init.
				mBundle.putString("type", Constants.CALMERA_TYPE_READ);
				mBundle.putString("bookid", bookid);
				mBundle.putString("packageid", packageid);
				intent.putExtras(mBundle);
				startActivity(intent);
				Log.i("log", "action_up");
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				Log.i("log", "action_move");
			} else {
				flag = false;
			}
			break;
		case R.id.hcp_listen:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mlcpListen.setBackgroundResource(R.drawable.home_listenclick);
				
				Log.i("log", "action_down");
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				mlcpListen.setBackgroundResource(R.drawable.lsiten_selector);
				Intent intent = new Intent(this,
						ListenInfoActvity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("type", Constants.CALMERA_TYPE_LISTEN);
				mBundle.putString("bookid", bookid);
				mBundle.putString("packageid", packageid);
				intent.putExtras(mBundle);
				startActivity(intent);
				Log.i("log", "action_up");
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				Log.i("log", "action_move");
			} else {
				flag = false;
			}
			break;
		case R.id.hcp_speak:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mlcpSpeak.setBackgroundResource(R.drawable.home_speakclick);
				
				Log.i("log", "action_down");
			} else if(event.getAction() == MotionEvent.ACTION_UP){
				mlcpSpeak.setBackgroundResource(R.drawable.speak_selector);
				Intent intent = new Intent(this,
						ListenInfoActvity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("type", Constants.CALMERA_TYPE_SPEAK);
				mBundle.putString("bookid", bookid);
				mBundle.putString("packageid", packageid);
				intent.putExtras(mBundle);
				startActivity(intent);
			}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				Log.i("log", "action_move");
			} else {
				flag = false;
			}
			break;
		case R.id.hcp_words:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mlcpWords.setBackgroundResource(R.drawable.home_wordsclick);
				Log.i("log", "action_down");
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				mlcpWords.setBackgroundResource(R.drawable.words_selector);
				// The words screen gets packageid and bookid as plain extras, not a Bundle, and no
				// type code.
				Intent intent = new Intent(this, WordsActvity.class);
				intent.putExtra("packageid", packageid);
				intent.putExtra("bookid", bookid);
				startActivity(intent);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				Log.i("log", "action_move");
			} else {
				flag = false;
			}
			break;

		default:
			flag = false;
			break;
		}
		return flag;
	}

	// Second back press within EXIT_DELAY_TIME kills the process
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// MSG_EXIT_WAIT has no case here and does nothing when it is delivered. It is only
			// queued so that hasMessages can tell whether the previous back press was less than
			// EXIT_DELAY_TIME ago.
			switch (msg.what) {
			case MSG_EXIT:
				if (mHandle.hasMessages(MSG_EXIT_WAIT)) {
					android.os.Process.killProcess(android.os.Process
							.myPid());
				} else {
					// The toast asks the user to press back once more to exit, and the delayed
					// message opens the two-second window.
					Toast.makeText(HomeActivity.this, "再按一次返回键退出",
							Toast.LENGTH_SHORT).show();
					mHandle.sendEmptyMessageDelayed(MSG_EXIT_WAIT,
							EXIT_DELAY_TIME);
				}
				break;

			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back is always consumed here, so the default finish on back never runs; every other key
		// goes to the superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			mHandle.sendEmptyMessage(MSG_EXIT);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	
	/**
	 * Returns getProgress of the first Progress row whose type column equals type. It returns 0
	 * when there is no such row or when the query throws.
	 */
	public int getProgerss(String type){
		int result = 0;
		DbUtils dbUtils = DbUtils.create(this);
		Progress entity;
		try {
			entity = dbUtils.findFirst(Selector.from(Progress.class).where("type", "=", type));
			if(entity != null)
			result = entity.getProgress();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns the book name of the first RecentBook row with this type, or null when there is no
	 * row or the query fails.
	 */
	public String getRecentBook(String type){
		String result = null;
		DbUtils dbUtils = DbUtils.create(this);
		RecentBook entity;
		try {
			entity = dbUtils.findFirst(Selector.from(RecentBook.class).where("type", "=", type));
			if(entity != null)
			result = entity.getBookname();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Must run after setContentView because it looks up views. The database reads happen in order
	 * (user, learning time, package, book, classes, words), and each step uses ids set by the one
	 * before. They all share one try, so a DbException at any step skips the rest of the screen
	 * setup.
	 */
	public void init() {

		mlcpListen = (HoloCircularProgressBar) findViewById(R.id.hcp_listen);
		mlcpSpeak = (HoloCircularProgressBar) findViewById(R.id.hcp_speak);
		mlcpRead = (HoloCircularProgressBar) findViewById(R.id.hcp_read);
		mlcpWords = (HoloCircularProgressBar) findViewById(R.id.hcp_words);
		rlFirst = (RelativeLayout) findViewById(R.id.rl_first);
		rlUser = (RelativeLayout) findViewById(R.id.relativeLayout2);
		rlUser.setOnClickListener(this);
		findViewById(R.id.im_changeuser).setOnClickListener(this);

		// Each ring gets its selector background, no thumb or marker, a grey track and its own
		// progress colour. Only the listen ring also sets the activated, focus, drawing-cache and
		// hover flags.
		mlcpListen.setBackgroundResource(R.drawable.lsiten_selector);
		mlcpListen.setThumbEnabled(false);
		mlcpListen.setActivated(true);
		mlcpListen.setFocusable(false);
		mlcpListen.setWillNotCacheDrawing(true);
		mlcpListen.setHovered(false);
		mlcpListen.setMarkerEnabled(false);
		mlcpListen.setProgressBackgroundColor(Color.rgb(206, 206, 206));
		mlcpListen.setProgressColor(Color.rgb(20, 187, 131));
		mlcpListen.setOnTouchListener(this);

		mlcpSpeak.setBackgroundResource(R.drawable.speak_selector);
		mlcpSpeak.setThumbEnabled(false);
		mlcpSpeak.setMarkerEnabled(false);
		mlcpSpeak.setProgressBackgroundColor(Color.rgb(206, 206, 206));
		mlcpSpeak.setProgressColor(Color.rgb(255, 137, 55));
		mlcpSpeak.setOnTouchListener(this);

		mlcpRead.setBackgroundResource(R.drawable.read_selector);
		mlcpRead.setThumbEnabled(false);
		mlcpRead.setMarkerEnabled(false);
		mlcpRead.setProgressBackgroundColor(Color.rgb(206, 206, 206));
		mlcpRead.setProgressColor(Color.rgb(76, 196, 233));

		mlcpRead.setOnTouchListener(this);

		mlcpWords.setBackgroundResource(R.drawable.words_selector);
		mlcpWords.setThumbEnabled(false);
		mlcpWords.setMarkerEnabled(false);
		mlcpWords.setProgressBackgroundColor(Color.rgb(206, 206, 206));
		mlcpWords.setProgressColor(Color.rgb(211, 92, 192));
		mlcpWords.setOnTouchListener(this);

		changeBook = (ImageButton) findViewById(R.id.ib_changebook);
		changeBook.setOnClickListener(this);
		
		changeBookGrey = (ImageButton) findViewById(R.id.ib_changebook2);

		buycode = (ImageView) findViewById(R.id.im_buycode);
		buycode.setOnClickListener(this);

		progressBar = (ProgressBar) findViewById(R.id.pb_total);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvBook = (TextView) findViewById(R.id.tv_bookname);
		tvPublic = (TextView) findViewById(R.id.tv_public);
		DbUtils dbUtils = DbUtils.create(this);
		
		try {
			CalmeraUserInfo user = dbUtils.findFirst(Selector
					.from(CalmeraUserInfo.class));

			// Mask the middle digits of phone numbers
			if(user != null && user.getUsername().equals("")){
				// With an empty username the phone number is shown, with characters 4 to 6
				// replaced; for example 13812345678 becomes 1381****5678.
				String phoneString = user.getPhone();
				phoneString.substring(4, 7);
				tvName.setText(phoneString.replace(phoneString.substring(4, 7), "****"));
			}else if(user != null){
				String username = user.getUsername();
				// A username that passes the mobile-number check is masked the same way; any other
				// username is shown unchanged.
				if(ValidateUtils.isMobileNO(user.getUsername())){
					tvName.setText(username.replace(username.substring(4, 7), "****"));
				}else{
					tvName.setText(user.getUsername());
				}
				
			}
			tvTotalTime = (TextView) findViewById(R.id.tv_totaltime);
			
			// Adds getMin from every LearnTime row and shows the sum as seconds, or as minutes and
			// seconds from 60 up; for example 125 gives 2分5秒 and 45 gives 45秒.
			Long totaltime = new Long(0);
			List<LearnTime> entitylist = dbUtils
					.findAll(Selector.from(LearnTime.class));
			if (entitylist != null) {
				for (int k = 0; k < entitylist.size(); k++) {
					totaltime = totaltime + (entitylist.get(k).getMin());
				}
			}
			if (totaltime < 60) {
				tvTotalTime.setText(totaltime + "秒");
			} else {
				tvTotalTime.setText(totaltime / 60 + "分" + totaltime % 60
						+ "秒");

			}
			// The package in state 3 gives the packageid that scopes the book query; when there is
			// none, packageid stays null.
			CalmeraPackage mypackage = dbUtils.findFirst(Selector
					.from(CalmeraPackage.class).where("state", "=", 3));

			if (mypackage != null) {
				packageid = mypackage.getPackageid();
			}
			CalmeraBook3 book = dbUtils.findFirst(Selector
					.from(CalmeraBook3.class).where("state", "=", 3)
					.and("packageid", "=", packageid));
			// Book details and ids are filled in only when a book matches and the user's package
			// list is not empty. Otherwise the rings, total bar, time and change-book button are
			// hidden, and the grey change-book button and the rl_first panel are shown.
			if (book != null && user != null && !user.getPackagelistString().equals("")) {
				tvPublic.setText("("+book.getPress()+")");
				tvBook.setText("高中" + book.getBookname());
				bookid = book.getBookid();
				packageid = book.getPackageid();
			} else {
				tvBook.setText("");
				mlcpListen.setVisibility(View.GONE);
				mlcpSpeak.setVisibility(View.GONE);
				mlcpRead.setVisibility(View.GONE);
				mlcpWords.setVisibility(View.GONE);
				changeBook.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				tvTotalTime.setVisibility(View.GONE);
				changeBookGrey.setVisibility(View.VISIBLE);
				tvPublic.setVisibility(View.GONE);
				rlFirst.setVisibility(View.VISIBLE);
			}

			int listenFinish = 0;
			int readFinish = 0;
			int speakFinish = 0;
			
			int listenTotal = 0;
			int readTotal = 0;
			int speakTotal = 0;
			// Counts of all classes and of finished classes per type come from this query and
			// drive the three class rings and the total bar.
			List<CalmeraClassManager> classManagers = dbUtils.findAll(Selector
					.from(CalmeraClassManager.class).where("bookid", "=", bookid));
			if (classManagers != null) {
				for (int i = 0; i < classManagers.size(); i++) {
					CalmeraClassManager manager = classManagers.get(i);

					// Classes are tallied per type, and a learned class counts as finished.
					if (manager.getType().equals(Constants.CALMERA_TYPE_READ)) {
						readTotal = readTotal + 1;
						if (manager.getState() == Constants.CALMERA_CLASS_STATE_LEARENED) {
							readFinish = readFinish + 1;
						}
					}
					if(manager.getType().equals(Constants.CALMERA_TYPE_LISTEN)){
						listenTotal = listenTotal + 1;
						if(manager.getState() == Constants.CALMERA_CLASS_STATE_LEARENED){
							listenFinish = listenFinish +1;
						}
					}
					if(manager.getType().equals(Constants.CALMERA_TYPE_SPEAK)){
						speakTotal = speakTotal + 1;
						if(manager.getState() == Constants.CALMERA_CLASS_STATE_LEARENED){
							speakFinish = speakFinish +1;
						}
					}
				}
			}
			// The percent is worked out in integer math before dividing by 100f, so rings move in
			// whole-percent steps: 3 of 8 gives 300/8 = 37, then 0.37.
			if (listenTotal != 0) {
				float f = listenFinish/listenTotal;
				mlcpListen.setProgress(listenFinish * 100 / listenTotal / 100f);
			}
			if (readTotal != 0) {
				mlcpRead.setProgress(readFinish * 100 / readTotal / 100f);
			}
			if(speakTotal != 0){
				mlcpSpeak.setProgress(speakFinish * 100 / speakTotal / 100f);
			}
			// totalword adds up each word class's declared size, while knownWords gathers the
			// level-2 words with one query per class.
			int totalword = 0;
			List<CalmeraWordClass> classListentity = dbUtils.findAll(Selector
					.from(CalmeraWordClass.class).where("bookid", "=", bookid));
			// Words at level "2" are counted in this book's word classes only.
			List<CalmeraWord> knownWords = new ArrayList<CalmeraWord>();

			if (classListentity != null) {
				for (int i = 0; i < classListentity.size(); i++) {
					totalword = totalword + classListentity.get(i).getSize();
					List<CalmeraWord> known = dbUtils.findAll(Selector.from(CalmeraWord.class)
							.where("level", "=", "2").and("classid", "=", classListentity.get(i).getClassid()));
					if (known != null) {
						knownWords.addAll(known);
					}
				}
			}
			if (knownWords != null){
				knownWords.size();
			}

			// For example, 30 known of 120 words gives 3000/120 = 25, so the ring shows 0.25.
			if (totalword != 0) {
				mlcpWords.setProgress(knownWords.size()
						* 100 / totalword / 100f);
			}
			// Total progress: classes weigh 75%, words 25%
			if (listenTotal + speakTotal + readTotal != 0
					&& totalword != 0 && knownWords != null) {
				// Each part is truncated on its own. For example, 5 of 20 classes gives 5*75/20 =
				// 18 and 30 of 120 words gives 30*25/120 = 6, so the bar shows 24.
				progressBar
				.setProgress((listenFinish+speakFinish+readFinish)*75 / (listenTotal + speakTotal + readTotal)
						+ knownWords.size() * 25 / totalword);
			} else if (listenTotal + speakTotal + readTotal == 0) {
				progressBar.setProgress(0);
			} else if (totalword == 0 || knownWords == null) {
					progressBar
					.setProgress((listenFinish+speakFinish+readFinish )*100/ (listenTotal + speakTotal + readTotal));
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		// Only buycode, the change-book button, the change-user icon and the user panel register
		// this listener in init. The grey change-book button is never wired, so it does nothing
		// when tapped.
		switch (v.getId()) {
		case R.id.im_buycode:
			Intent intent = new Intent(this, ChoosePackageActivity.class);
			intent.putExtra("type", "change");
			startActivity(intent);
			break;
		case R.id.ib_changebook:
			Intent intent2 = new Intent(this,
					ChooseBookActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("type", "");
			mBundle.putString("packageid", packageid);
			intent2.putExtras(mBundle);
			startActivity(intent2);
			break;
		case R.id.im_changeuser:
			Intent intent3 = new Intent(this, CalmeraLoginActivity.class);
			intent3.putExtra("type", "change");
			startActivity(intent3);
			break;
		case R.id.relativeLayout2:
			Intent intent4 = new Intent(HomeActivity.this, UserinfoCompleteActivity.class);
			startActivity(intent4);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Extracts every entry of zipfile under dest, making parent folders as needed and overwriting
	 * files that already exist. A trailing slash is added to dest so each entry name can be
	 * appended to it directly.
	 */
	public static void unzipFiles4(File zipfile, final String dest) throws FileNotFoundException,IOException {  
		String prefix = !dest.endsWith("/") ? dest.concat("/") : dest;
		String destPath = new File(prefix).getCanonicalPath();
		// The canonical destination gets a trailing separator so that the prefix test below does
		// not accept a sibling folder such as dest2 when dest is the target.
		String destDir = destPath.endsWith(File.separator) ? destPath : destPath + File.separator;
		ZipInputStream _zipInput = new ZipInputStream(new FileInputStream(zipfile));           // zip压缩输入流  
		ZipEntry _ze = null;  
		while ((_ze = _zipInput.getNextEntry()) != null)  
		{  
			String _fileName = _ze.getName();            // 获取实体文件名  
			File _file = new File(prefix.concat(_fileName));        // 实力化文件对象  
			String _filePath = _file.getCanonicalPath();
			// An entry whose canonical path is neither the destination itself nor inside it stops
			// extraction with an IOException. Files written from earlier entries stay on disk.
			if (!_filePath.equals(destPath) && !_filePath.startsWith(destDir))
			{
				_zipInput.close();
				throw new IOException("Entry is outside of the target dir: " + _fileName);
			}
			if (!_file.getParentFile().exists())  
			{  
				_file.getParentFile().mkdirs();        // 如果实体文件的上级目录不存在 则创建  
			}  
			if (_ze.isDirectory())         // 如果实体文件是文件夹 则直接创建  
			{  
				if (!_file.exists())   
				{  
					_file.mkdir();  
				}  
			}  
			else  
			{ 
				// 如果实体文件是文件 则执行下面
				if (!_file.exists())  
				{  
					_file.createNewFile();     // 创建文件  
				}  
				FileOutputStream _fop = new FileOutputStream(_file);        // 实例化文件输出流  
				byte[] _buf = new byte[1024];               // 缓冲区设置为1024个。  
				int _readByte = 0;  
				try {
					// read works on the current entry only and returns -1 at that entry's end,
					// which ends the copy before getNextEntry moves on.
					while ((_readByte = _zipInput.read(_buf)) > 0)         // 读取缓冲区并判断不为空  
					{  
						_fop.write(_buf, 0, _readByte);  
					}  
					_fop.flush();  
				} finally {
					// The output file is closed even when a read or write throws.
					_fop.close();  
				}
			}  
		}  
		_zipInput.close();  
	}  
}
