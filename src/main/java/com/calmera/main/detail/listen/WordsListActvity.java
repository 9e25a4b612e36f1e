/*
 * Shows the word classes stored locally for one book and the current user as a tickable list, and
 * moves on to the word-study screen once at least one class is ticked. Tapping a row swaps in a
 * new list of "0"/"1" flags in the adapter and redraws the list. Each redrawn row then adds or
 * removes a Study record for its book and class, so the Study table follows the ticks. The file
 * also has helpers that download a class zip, unpack it under external storage and merge its word
 * JSON into the MyWords table, plus a parser for a JSON book list.
 */
package com.calmera.main.detail.listen;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.eomdou.domain.CalmeraUserInfo;
import cn.com.eomdou.domain.CalmeraWordClass;
import cn.com.eomdou.domain.MyWordBook;
import cn.com.eomdou.domain.MyWords;
import cn.com.eomdou.domain.Study;
import cn.com.eomdou.domain.WordList;
import cn.com.eomdou.util.ValidateUtils;

import com.calmera.eemm.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.simplealertdialog.SimpleAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is both the click listener for its buttons and the receiver of SimpleAlertDialog
 * button callbacks.
 */
public class WordsListActvity extends Activity implements View.OnClickListener,SimpleAlertDialog.OnClickListener{
	//背词列表
	private ListView list;
	private ImageView checkbox;
	private Button learn;
	/**
	 * Filled by getList with every parsed book that does not match the literal id checked there.
	 */
	private List<MyWordBook> list2;
	private TextView newWords;
	private ImageButton imbReturn;
	private TextView actionbartext;
	private List<WordList> mywordlist;
	private List< MyWordBook> mybooklist;
	/**
	 * Adds to the download path as the folder level under "calmera", so every unit lands in
	 * path/calmera/word/<classid>/.
	 */
	private  List<CalmeraWordClass> myCalmeraWordClasseList = new ArrayList<CalmeraWordClass>();
	private String userid;

	private SampleAdapter adapter;
	/**
	 * External storage root, set by downloadUnit before the download starts and read again by its
	 * success callback.
	 */
	private String path;
	private String type="word";//word表示单词
	private ProgressDialog pd = null;

	private String status = null;
	private ProgressDialog dialog;

	/**
	 * Both ids come from the launching intent and are passed unchanged to whichever screen this
	 * one opens.
	 */
	private String bookid;
	private String packageid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_list);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		init();
	}
	/**
	 * Must run before any click handling, because onClick and the item listener both read the
	 * adapter built here.
	 */
	public void init(){
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);  
		getActionBar().setCustomView(R.layout.words_actionbar_layout); 
		actionbartext = (TextView) getActionBar().getCustomView().findViewById(R.id.ancionbartext);
		actionbartext.setText("背词列表");
		imbReturn =(ImageButton) getActionBar().getCustomView().findViewById(R.id.imbtn_return);
		imbReturn.setOnClickListener(this);
		list = (ListView) findViewById(R.id.unitlist);
		checkbox = (ImageView) findViewById(R.id.im_checkbox);
		learn = (Button) findViewById(R.id.btn_learn);
		learn.setOnClickListener(this);
		
		Intent intent = getIntent();
		bookid = intent.getStringExtra("bookid");
		packageid = intent.getStringExtra("packageid");
		
		DbUtils dbUtils = DbUtils.create(this);
		try {
			// Only the first stored user counts; with no user, userid stays null and the class
			// query below is run with a null userid.
			CalmeraUserInfo u= dbUtils.findFirst(Selector.from(CalmeraUserInfo.class));
			if (u!=null) {
				userid = u.getUserid();
			}
			List<CalmeraWordClass> wordClasses = dbUtils.findAll(Selector.from(CalmeraWordClass.class).where("bookid", "=", bookid).and("userid", "=", userid));
			if (wordClasses!= null) {
				adapter = new SampleAdapter(this,wordClasses);
				// One "0" flag per class, so the flag list starts the same length as the adapter
				// data; getView reads flags by row position and depends on that.
				List<String> checklist = new ArrayList<String>();
				for (int i = 0; i < wordClasses.size(); i++) {
					checklist.add("0");
				}
				adapter.setCheck(checklist);
				list.setAdapter(adapter);
				list.setOnItemClickListener(new myOnclickListener());
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}
	public void initList(){
	}
	/**
	 * Returns null when external storage is not mounted, so callers get no path in that case.
	 */
	public File getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
			Environment.getDataDirectory();
		}
		return sdDir;
	}
	//按钮事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Does nothing until init has built an adapter, which needs the class query to return a
		// list.
		case R.id.btn_learn:
			if (adapter == null) {
				break;
			}
			Intent intent2 = new Intent(WordsListActvity.this, WordsInfoActvity.class);
			// The intent carries only bookid, packageid and "old"; it does not say which classes
			// were ticked, because those are recorded in the Study table while rows are drawn.
			List<String> checkListfinal = adapter.getCheck();
			for (int i = 0; i < checkListfinal.size(); i++) {
				if (checkListfinal.get(i).equals("1")) {
					intent2.putExtra("bookid", bookid);
					intent2.putExtra("packageid", packageid);
					intent2.putExtra("wordtype", "old");
					intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 跳转到上一个页面不重新加载
					startActivity(intent2);
					finish();
					// This break only leaves the for loop, so the activity starts once however
					// many flags are "1"; with none ticked, nothing happens.
					break;
				}
			}
			
			break;
		case R.id.imbtn_return:
			// CLEAR_TOP brings back an existing WordsActvity instance instead of stacking a new
			// one; this screen is not finished here.
			Intent intent = new Intent(WordsListActvity.this, WordsActvity.class);
			intent.putExtra("bookid", bookid);
			intent.putExtra("packageid", packageid);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 跳转到上一个页面不重新加载
			startActivity(intent);
		break;
		default:
			break;
		}
	}
	/**
	 * Reads the "List" array of books and returns the wordlist of the first book whose id equals
	 * the literal below. Books before that match are added to list2, and parsing stops at the
	 * match, so later books are never read. It returns null when nothing matches or the JSON is
	 * malformed, for example when a field is missing or is not a string.
	 */
	public List<WordList> getList(String json) {
		try {
			list2 = new ArrayList<MyWordBook>();
			JSONObject result = new JSONObject(json);
			JSONArray array = result.getJSONArray("List");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = (JSONObject) array.get(i);
				String booicon = (String)object.get("bookicon");
				String bookname = (String)object.get("bookname");
				// This local bookid hides the activity field of the same name for the rest of the
				// loop body.
				String bookid = (String)object.get("bookid");
				String bookdes = (String)object.get("description");
				String bookpt = (String)object.get("publishtime");
				
				MyWordBook mybook = new MyWordBook();
				mybook.setBookicon(booicon);
				mybook.setBookname(bookname);
				mybook.setBookid(bookid);
				mybook.setPublishtime(bookpt);
				mybook.setDescription(bookdes);
				//得出list<WordList>
				List<WordList> mywordlist = new ArrayList<WordList>();
				if (bookid.equals("1000008")) {
					JSONArray array2 = object.getJSONArray("wordlist");
					for (int j = 0; j < array2.length(); j++) {
						WordList word = new WordList();
						JSONObject object2 = (JSONObject) array2.get(j);
						word.setId((String)object2.get("id"));
						word.setTitle((String)object2.get("title"));
						word.setUrl((String)object2.get("resurl"));
						mywordlist.add(word);
					}
					return mywordlist;
				} else {
					if (mybook!=null) {
						list2.add(mybook);
					}
				}
				System.out.println(mybook.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	@Override
	public void onDialogPositiveButtonClicked(
			SimpleAlertDialog simpleAlertDialog, int requestCode, View lastButton) {
		// Only request code 2 does anything; any other code, and every negative click, is ignored.
		if (requestCode == 2) {
			initList();
		}
	}
	@Override
	public void onDialogNegativeButtonClicked(
			SimpleAlertDialog simpleAlertDialog, int requestCode, View lastButton) {
	}
	private static class ViewHolder {
		TextView text;
		TextView text2;
		TextView text3;
		ImageView imagebox;
		ImageView imagecheck;
		CheckBox checkBox;
		RelativeLayout rlBgLayout;
	}
	//适配器
	public class SampleAdapter extends BaseAdapter {
		private Context contex;
		/**
		 * Holds the "0"/"1" flags; each tap replaces the whole list instead of editing it in
		 * place.
		 */
		private List<CalmeraWordClass> wordlist;
		private List<String> check;
		public List<String> getCheck() {
			return check;
		}
		public void setCheck(List<String> check) {
			this.check = check;
		}
		public SampleAdapter(Context contex,List<CalmeraWordClass> wordlist) {
			this.wordlist = wordlist;
			this.contex = contex;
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

		/**
		 * Reuses the row view and its cached ViewHolder when the ListView hands one back. Drawing
		 * a row also writes to the database: a "1" row adds a Study record for its bookid and
		 * classid if none exists, and a "0" row deletes that record. The ListView only calls this
		 * for rows it draws, so a row that is not drawn after a tap keeps its old Study state
		 * until it is.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.xml_listen_list, parent, false);
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.tv_unit);
				holder.text2 = (TextView) convertView
						.findViewById(R.id.tv_wordsnum);
				holder.imagebox = (ImageView) convertView
						.findViewById(R.id.im_checkbox);
				holder.imagecheck = (ImageView) convertView
						.findViewById(R.id.im_checkbox_ck);
				holder.rlBgLayout = (RelativeLayout) convertView
						.findViewById(R.id.rl_bg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CalmeraWordClass wl = wordlist.get(position);
			holder.text.setText(wl.getClassName());
			holder.text2.setText(wl.getSize()+"个生词");
			DbUtils db = DbUtils.create(WordsListActvity.this);
			// Both database branches swallow any exception, so a failed read or write leaves the
			// row's look unchanged and gives no sign of the failure.
			if (check.get(position).equals("1")) {
				holder.imagebox.setVisibility(View.GONE);
				holder.imagecheck.setVisibility(View.VISIBLE);
				holder.rlBgLayout.setBackgroundColor(Color.rgb(235, 219, 232));
				//更新数据库 在study表里添加已学课程 没有则添加
				try {
					
					Study study = db.findFirst(Selector.from(Study.class).where("bookid", "=", wl.getBookid()).and("classid", "=", wl.getClassid()));
					if (study ==null) {
						//没有学习 则添加
						Study study1 = new Study();
						study1.setBookid(wl.getBookid());
						study1.setClassid(wl.getClassid());
						db.saveBindingId(study1);
					}
				} catch (Exception e) {
				}
			} else {
				holder.imagecheck.setVisibility(View.GONE);
				holder.imagebox.setVisibility(View.VISIBLE);
				holder.rlBgLayout.setBackgroundColor(Color.WHITE);
				//更新数据库 在study表里删除已有记录 没有则忽略
				try {
					Study study = db.findFirst(Selector.from(Study.class).where("bookid", "=", wl.getBookid()).and("classid", "=", wl.getClassid()));
					if (study !=null) {
						db.delete(study);
					}
					
				} catch (Exception e) {
				}
			
			}
			
			return convertView;
		}
	}

	private  Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Message code 0 dismisses the dialog field if it has been set; every other code is
			// ignored.
			if (msg.what == 0) {
				if (WordsListActvity.this.dialog != null) {
					dialog.dismiss();
				}
			}
		}
	};

	/**
	 * Downloads the class zip to path/calmera/word/<classid>/<classid>.zip, showing progress in a
	 * spinner dialog that cannot be dismissed by back or outside touches. The success callback
	 * unpacks the zip in place, reads 1.JSON from that folder and merges its words into MyWords.
	 */
	public  void downloadUnit(String classurl,final String classid) {
		pd = new ProgressDialog(WordsListActvity.this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setTitle("提示");
		pd.setIcon(R.drawable.calmera);// 设对话框置图标
		pd.setIndeterminate(false);
		pd.setCancelable(false);
		pd.setButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This only closes the dialog; the HttpUtils download already started is not
				// touched by it.
				dialog.cancel();
			}});
		path = getSDPath().getPath();
		HttpUtils http = new HttpUtils();
		http.download(classurl, path+"/calmera/"+type+"/"+classid+"/"+classid+".zip", true, true, new RequestCallBack<File>() {
			@Override
			public void onStart() {
				pd.show();
				pd.setMessage("连接中。");
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Gives a whole percentage, for example total 2000 and current 500 give
				// (int)(100.0*500/2000) = 25, shown as "25%  下载中".
				pd.setMessage((int)(100.0*current/total)+"%  下载中");
			}
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				pd.setMessage("解压");
				Log.d("url","step1");
				File zipFile = new File(path+"/calmera/"+type+"/"+classid+"/"+classid+".zip");
				System.out.println(path+"/calmera/"+type+"/"+classid+"/"+classid+".zip");
				System.out.println(path+"/calmera/"+type+"/"+classid);
				try {
					//sdcard/calmera/word/7817/7817.zip
					String s = "sdcard/calmera/"+type+"/"+classid+"/"+classid+".zip";
					String unzipLocation = path+"/calmera/"+type+"/"+classid;
					unzipFiles3(zipFile, unzipLocation);
					pd.setMessage("解压");
					
					// 1.JSON must sit at the top level of the archive, since it is read directly
					// from the unpack folder.
					String stringjson1 = ValidateUtils.readFromFile(WordsListActvity.this,path+"/calmera/"+type+"/"+classid+"/1.JSON");
					DbUtils db = DbUtils.create(WordsListActvity.this);
					try {
						
						JSONObject dataJson = new JSONObject(stringjson1);
						JSONArray array = dataJson.getJSONArray("word");
						int wordsize = array.length();
						for (int i = 0; i < array.length(); i++) {
							MyWords words = new MyWords();
							// The top-level "type" field becomes each word's type, while each
							// entry's own "type" is stored as its phonetype.
							words.setType((String)dataJson.get("type"));
							words.setBookid("1000008");
							words.setClassid(classid);
							JSONObject object = (JSONObject) array.get(i);
							String cn = (String)object.get("cn");
							String en = (String)object.get("en");
							// This local type hides the type field only inside this loop body; the
							// paths above were built earlier with the field's value "word".
							String type = (String)object.get("type");
							String url = (String)object.get("url");
							String exp =(String) object.get("exp");
							String phon = (String)object.get("phon");
							//判断数据库是否有此单词，有就更新信息，没有就添加
							MyWords entity2 = db.findFirst(Selector.from(MyWords.class).where("en", "=", en));
							if (entity2 !=null) {
								//有此单词 更新新消息
								entity2.setCn(cn);
								entity2.setExp(exp);
								entity2.setPhonetype(type);
								entity2.setUrl(url);
								entity2.setPhon(phon);
								db.update(entity2);
							} else {
								//新添加
								words.setCn(cn);
								words.setEn(en);
								words.setExp(exp);
								words.setPhonetype(type);
								words.setUrl(url);
								words.setPhon(phon);
								words.setIsremenber(0);//0代表没有背过
								db.saveBindingId(words);
							}
							
						}
						
						
					} catch (Exception e) {
					}
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// The dialog stays open with the error text, because it cannot be cancelled by the
				// user except through its cancel button.
				error.printStackTrace();
				pd.setMessage(msg);
			}
		});
	}

	 /**
	  * Unpacks every entry of the zip under destDir and rebuilds folder paths from the entry
	  * names. It throws IOException, after closing the stream, as soon as an entry would resolve
	  * outside destDir.
	  */
	 public static void unzipFiles3(File srcZipFile, String destDir) 
			       throws FileNotFoundException, IOException { 
			      // The trailing slash is needed because entry names are appended by plain string
			      // joining; without it "a/7817" plus "1.JSON" would give "a/78171.JSON".
			      if (!destDir.endsWith("/")) { 
				     destDir += "/"; 
				  } 
			      // Canonical paths resolve ".." and symbolic links, so an entry such as "../x"
			      // ends up outside the folder and is caught by the check below.
			      String destCanonical = new File(destDir).getCanonicalPath(); 
			      ZipInputStream zipInput = new ZipInputStream(new FileInputStream(srcZipFile)); 
			      try { 
			        ZipEntry tmpZipEntry; 
			        while ( (tmpZipEntry = zipInput.getNextEntry()) != null) { 
			          String fileName = tmpZipEntry.getName(); 
			          File tempFile = new File(destDir + fileName); 
			          String entryCanonical = tempFile.getCanonicalPath(); 
			          // The separator suffix stops a sibling folder such as "7817b" from passing
			          // as being inside "7817".
			          if (!entryCanonical.equals(destCanonical) 
			              && !entryCanonical.startsWith(destCanonical + File.separator)) { 
			            zipInput.close(); 
			            throw new IOException("Entry is outside of the target dir: " + fileName); 
			          } 
			          // mkdirs creates every missing level, so an archive needs no separate folder
			          // entries.
			          if (!tempFile.getParentFile().exists()) { 
			            tempFile.getParentFile().mkdirs(); 
			          } 
			          // Folder entries only create the folder; their zip data is not read.
			          if (tmpZipEntry.isDirectory()) { 
			            if (!tempFile.exists()) { 
			              tempFile.mkdir(); 
			            } 
			            continue; 
			          } else { 
			            // An existing file is overwritten from the start, because FileOutputStream
			            // truncates by default.
			            if (!tempFile.exists()) { 
			              tempFile.createNewFile(); 
			            } 
			            FileOutputStream tempOutputStream = new FileOutputStream(tempFile); 
			            byte[] buffer = new byte[1024]; 
			            int hasRead = 0; 
			            try { 
			              // Copies the current entry in 1 KB chunks until read returns -1 at the
			              // end of that entry.
			              while ( (hasRead = zipInput.read(buffer)) > 0) { 
			                tempOutputStream.write(buffer, 0, hasRead); 
			              } 
			              tempOutputStream.flush(); 
			            } finally { 
			              tempOutputStream.close(); 
			            } 
			          } 
			        } 
			      } finally { 
			        zipInput.close(); 
			      } 
			}
	public class myOnclickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			
			// Builds a new flag list instead of changing the old one, flipping only the tapped
			// position. For example, flags ["0","1","0"] and a tap on position 0 give
			// ["1","1","0"].
			List<String> oldChecks = adapter.getCheck();
			//切换所点项的选中状态，其余项不变
			List<String> newlistList = new ArrayList<String>();
			for (int i = 0; i < oldChecks.size(); i++) {
				if (i==position) {
					if (oldChecks.get(i).equals("0")) {
						newlistList.add("1");
					} else {
						newlistList.add("0");
					}
				} else {
					newlistList.add(oldChecks.get(i));
				}
			}
			adapter.setCheck(newlistList);
			// The redraw runs getView, which writes the Study change for the tapped row.
			adapter.notifyDataSetChanged();
		}
	} 

}
