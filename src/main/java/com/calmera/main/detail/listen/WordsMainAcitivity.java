/*
 * Shows every Study row from the local database in a list, each with a delete button, and opens
 * WordsLearnAcitivity in one of two modes. onCreate reads the book, bookid, classid and type from
 * the launching intent, loads the rows, binds them through WordAdapter and wires the two mode
 * buttons. Deleting a row removes the matching Study record and calls refresh, which re-runs
 * onCreate so the list is rebuilt from the database. The up button returns to WordsInfoActvity,
 * and private helpers read and append UTF-8 text files on external storage.
 */
package com.calmera.main.detail.listen;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.eomdou.domain.BookInfo;
import cn.com.eomdou.domain.ListenJson1;
import cn.com.eomdou.domain.LsText;
import cn.com.eomdou.domain.Study;
import cn.com.eomdou.util.BaseActivity;
import cn.com.eomdou.util.LyricView;

import com.calmera.eemm.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.simplealertdialog.SimpleAlertDialog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class WordsMainAcitivity extends BaseActivity implements
		SimpleAlertDialog.OnClickListener {
	private String bookid;
	private BookInfo mBook;
	private ListenJson1 json1;
	private String classid;
	private String type;
	private int total;
	private int saw;
	private int remember;
	private int i = 0;
	private Handler handler;
	private List<LsText> textList;
	private TextView tv_total, tv_saw, tv_remember;
	private ListView listview;
	private ImageButton readButton;
	private MediaRecorder mMediaRecorder01;
	private Button btnAll, btnNoRember;
	private List<Study> list;
	private WordAdapter adapter;
	private String wordtype;
	boolean isPaused = false;
	boolean isChanging = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_main);
		textList = new ArrayList<LsText>();
		// The launching intent must carry extras, because getExtras() is dereferenced for each
		// string. Both mode buttons call mBook.toString(), so a missing "class" value fails on
		// click.
		mBook = (BookInfo) getIntent().getSerializableExtra("class");
		classid = getIntent().getExtras().getString("classid");
		bookid = getIntent().getExtras().getString("bookid");
		type = getIntent().getExtras().getString("type");
		tv_total = (TextView) findViewById(R.id.word_account);
		tv_saw = (TextView) findViewById(R.id.word_see);
		tv_remember = (TextView) findViewById(R.id.word_rember);
		readButton = (ImageButton) findViewById(R.id.ib_read);
		listview = (ListView) findViewById(R.id.learning_list);
		btnAll = (Button) findViewById(R.id.btn_learn_all);
		btnNoRember = (Button) findViewById(R.id.btn_learn_rember);

		// 常亮属性
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Loads all Study rows with no bookid or classid filter. If the query throws, list keeps
		// its previous value (null on first creation), and WordAdapter.getCount treats null as
		// zero rows.
		DbUtils db = DbUtils.create(this);
		try {
			list = db.findAll(Selector.from(Study.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		adapter = new WordAdapter(list);
		listview.setAdapter(adapter);
		// The counters are set only here. The seen label adds saw and remember as ints before
		// concatenating the string, so saw 3 and remember 2 would show "5", not "32".
		total = 0;
		saw = 0;
		remember = 0;
		tv_total.setText(total + "");
		tv_saw.setText(saw + remember + "");
		tv_remember.setText(remember + "");
		// Both mode buttons pass the same book, bookid, type and classid. Only wordstype differs,
		// "all" here and "norem" below, and the value is also kept in the wordtype field.
		btnAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WordsMainAcitivity.this,
						WordsLearnAcitivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("class", mBook);
				mBundle.putString("bookid", bookid);
				mBundle.putString("type", type);
				mBundle.putString("classid", classid);
				System.out.println("onscessss" + "  listinfo ;;;;;;"
						+ mBook.toString());
				wordtype = "all";
				mBundle.putString("wordstype", wordtype);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});
		btnNoRember.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WordsMainAcitivity.this,
						WordsLearnAcitivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("class", mBook);
				mBundle.putString("bookid", bookid);
				mBundle.putString("type", type);
				mBundle.putString("classid", classid);
				System.out.println("onscessss" + "  listinfo ;;;;;;"
						+ mBook.toString());
				wordtype = "norem";
				mBundle.putString("wordstype", wordtype);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * Caches the row's word label and delete button on the row view through setTag, so recycled
	 * rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView text;
		Button btn;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Replace current Activity with another one, clearing any other
			// Activities that may be present.
			Intent intent = new Intent(this, WordsInfoActvity.class);
			// Forwards the book, bookid and type but not classid. CLEAR_TOP pops the activities
			// above an existing WordsInfoActvity back to it.
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("class", mBook);
			mBundle.putString("bookid", bookid);
			mBundle.putString("type", type);
			intent.putExtras(mBundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}
		// The superclass result is returned for every item, including the home item handled above.
		return super.onOptionsItemSelected(item);
	}

	private LyricView lyricView;
	private MediaPlayer mp;
	private String mp3Path;
	private int[] click;
	private int INTERVAL = 45;

	/**
	 * Keeps the list reference it was built with, so a reload has to construct a new adapter, as
	 * onCreate does.
	 */
	public class WordAdapter extends BaseAdapter {
		List<Study> studylist;

		public WordAdapter(List<Study> studylist2) {
			this.studylist = studylist2;
		}

		@Override
		public int getCount() {
			return studylist != null ? studylist.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Study, so code that needs the record must index
			// studylist.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) // 如果缓存view为空，则新建view并加载布局，否则直接使用缓存的view
			{
				view = getLayoutInflater().inflate(
						R.layout.xml_learnwordlist, parent, false);
				holder = new ViewHolder();
				holder.text = (TextView) view
						.findViewById(R.id.tv_wordname);
				holder.btn = (Button) view
						.findViewById(R.id.btn_deleteword);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// The listener is reattached on every bind because rows are recycled. This captures
			// the current position, so the button does not act on a row from an earlier bind.
			holder.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DbUtils db = DbUtils.create(WordsMainAcitivity.this);
					try {
						// Looks the record up again by the clicked row's bookid and classid and
						// deletes the first match, so rows are expected to be unique on that pair.
						Study entity = db.findFirst(Selector
								.from(Study.class)
								.where("bookid", "=",
										studylist.get(position)
												.getBookid())
								.and("classid", "=",
										studylist.get(position)
												.getClassid()));
						db.delete(entity);
						// refresh re-runs onCreate, which reloads every row and sets a new
						// adapter, so the deleted row disappears and the counters return to zero.
						refresh();
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			});
			return view;
		}
	}

	/**
	 * Treats filename as a full path and joins lines with no separator, so "a\nb" comes back as
	 * "ab". Instead of the contents, it returns a marker string in three cases: storage is not
	 * mounted, the file is missing (an empty file is then created), or reading throws.
	 */
	private String readFromFile(Context context, String filename) {
		String s = "";
		if (android.os.Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File targetFile = new File(filename);
			try {
				if (targetFile.exists()) {
					InputStream in = new BufferedInputStream(
							new FileInputStream(targetFile));
					BufferedReader br = null;
					br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					String tmp = null;
					while ((tmp = br.readLine()) != null) {
						s = s + tmp;
					}
					br.close();
					in.close();
				} else {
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

	// 往SD卡写入文件的方法
	private void SavedToText(Context context, String stringToWrite,
			String filenam) {
		// mkdir creates one level only, so "/calmera" must exist before "/calmera/listen".
		if (android.os.Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			String foldername = Environment.getExternalStorageDirectory()
					.getPath() + "/calmera";
			File folder = new File(foldername);
			if (folder == null || !folder.exists()) {
				folder.mkdir();
			}
			foldername = Environment.getExternalStorageDirectory().getPath()
					+ "/calmera" + "/listen";
			folder = new File(foldername);
			if (folder == null || !folder.exists()) {
				folder.mkdir();
			}
			// No separator is added, so filenam must start with "/": "/a.txt" gives
			// ".../calmera/listen/a.txt".
			File targetFile = new File(foldername + filenam);
			try {
				// A new file gets the text alone. An existing file is opened in append mode and
				// gets a newline first, so saving "a" then "b" leaves "a\nb".
				if (!targetFile.exists()) {
					targetFile.createNewFile();
					OutputStreamWriter osw = new OutputStreamWriter(
							new FileOutputStream(targetFile), "utf-8");
					osw.write(stringToWrite);

					osw.close();

				} else {
					OutputStreamWriter osw = new OutputStreamWriter(
							new FileOutputStream(targetFile, true), "utf-8");
					osw.write("\n" + stringToWrite);
					osw.flush();
					osw.close();

				}

			} catch (Exception e) {
				Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(context, "未发现SD卡！", Toast.LENGTH_LONG).show();
		}

	}

	public static boolean isExist(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * Discards the boolean that File.delete returns, so a path that could not be deleted passes
	 * silently.
	 */
	public static void fileDelete(String path) {
		File file = new File(path);
		file.delete();
	}

	@Override
	public void onDialogPositiveButtonClicked(SimpleAlertDialog dialog,
			int requestCode, View view) {

	}

	@Override
	public void onDialogNegativeButtonClicked(SimpleAlertDialog dialog,
			int requestCode, View view) {

	}

	/**
	 * Rebuilds the screen by calling onCreate with a null bundle, which repeats setContentView,
	 * the intent reads, the database load and the listener wiring.
	 */
	public void refresh() {
		onCreate(null);
	}
}
