/*
 * Shows the units of one book, read from the local xUtils database by the "bookid" intent extra,
 * and lets the user tick units before starting study. The tick state of each unit is a parallel
 * list of "0"/"1" strings held by the adapter. Tapping a row swaps in a copy of that list with the
 * tapped entry flipped and redraws the list. While drawing a row, getView mirrors its state into
 * the Study table. The learn button moves on only when some entry is "1". The file also holds a
 * helper that downloads and extracts a unit zip and merges its word JSON into MyWords, plus a
 * parser for a JSON book list.
 */
package com.calmera.main.detail.listen;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.eomdou.domain.CalmeraWord;
import cn.com.eomdou.domain.CalmeraWordClass;
import cn.com.eomdou.domain.MyWordBook;
import cn.com.eomdou.domain.MyWords;
import cn.com.eomdou.domain.Study;
import cn.com.eomdou.domain.WordList;
import cn.com.eomdou.util.Constants;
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
 * Serves as the click listener for the return and learn buttons and as the SimpleAlertDialog
 * listener, whose positive button triggers initList only for request code 2.
 */
public class NewWordsListActvity extends Activity implements View.OnClickListener, SimpleAlertDialog.OnClickListener {

	/**
	 * Stays null when init finds no unit rows or hits a database error, so onClick must check it
	 * before reading the tick list.
	 */
	private SampleAdapter adapter;
	private ImageButton imbReturn;
	private ImageView  checkbox ;
	private ImageView checkboxCk;
	private ProgressDialog dialog;
	private List<MyWordBook> mybooklist;
	private TextView actionbartext;
	private List<MyWordBook> list2;
	private ListView list;
	private Button learn;
	private RelativeLayout rl_word;
	/**
	 * Path segment used when building download and extraction paths, which take the form <storage
	 * root>/calmera/word/<classid>/.
	 */
	private String type = "word";
	private ProgressDialog pd = null;
	private String path;
	private List<WordList> mywordlist;
	private List<CalmeraWordClass> myCalmeraWordClasseList = new ArrayList<CalmeraWordClass>();
	private String bookid;
	private String packageid;
	
	private String status = null;
	private TextView newWords;
	/**
	 * Dismisses the progress dialog held in the dialog field when it receives a message whose what
	 * is 0, and only if that dialog is not null.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && dialog != null) {
				dialog.dismiss();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_list);
		init();
	

	}
	/**
	 * Must run after setContentView because it looks up views in the inflated layout. It reads the
	 * bookid and packageid extras, lists the book's units with every tick set to "0", and writes
	 * the new-word count into the header.
	 */
	public void init(){
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.words_actionbar_layout);
		actionbartext = (TextView) getActionBar().getCustomView().findViewById(R.id.ancionbartext);
		actionbartext.setText("背词列表");
		imbReturn = (ImageButton) getActionBar().getCustomView().findViewById(R.id.imbtn_return);
		imbReturn.setOnClickListener(this);
		list = (ListView)findViewById(R.id.unitlist);
		
		checkbox = (ImageView) findViewById(R.id.im_checkbox);
		learn = (Button) findViewById(R.id.btn_learn);
		learn.setOnClickListener(this);
		newWords = (TextView) findViewById(R.id.tv_new_words);
		bookid = getIntent().getStringExtra("bookid");
		packageid= getIntent().getStringExtra("packageid");
		
		 DbUtils db2 = DbUtils.create(this);
				try {
					List<CalmeraWordClass> wordClasses = db2
							.findAll(Selector
									.from(CalmeraWordClass.class)
									.where("bookid", "=", bookid));
					// When the query gives null, no adapter is set, the list stays empty, and the
					// learn button does nothing.
					if (wordClasses != null) {
					
					
							adapter = new SampleAdapter(this, wordClasses);
							List<String> checklist = new ArrayList<String>();
							// Adds one "0" per unit so that tick indexes match adapter positions
							// one to one, which getView and onItemClick both rely on.
							for(int i=0;i<wordClasses.size();i++){
								checklist.add("0");
							}
							adapter.setCheck(checklist);
							list.setAdapter(adapter);
							list.setOnItemClickListener(new myOnclickListener());
					}
					// This count is not filtered by bookid; it covers every CalmeraWord row whose
					// last field equals CALMERA_WORD_ALREADY_ADD, so 12 such rows show "12生词".
					List<CalmeraWord> newWordList = db2
							.findAll(Selector
									.from(CalmeraWord.class)
									.where("last", "=", Constants.CALMERA_WORD_ALREADY_ADD));
					if(newWordList!=null){
						newWords.setText(new StringBuilder(String.valueOf(newWordList.size())).append("生词").toString());
					}else{
						newWords.setText("0"+"生词");
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				

	
		
	}



	public void initList(){
		
		
	}
	/**
	 * Returns the external storage root only when its state is MEDIA_MOUNTED and returns null
	 * otherwise; downloadUnit calls getPath on the result directly, so it needs mounted storage.
	 */
	public File getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
			Environment.getDataDirectory();
		}
		return sdDir;
	}
	/**
	 * Binds each unit row to a tick list kept apart from the unit list. That tick list must hold
	 * at least as many entries as there are units and is replaced whole by setCheck.
	 */
	public class SampleAdapter extends BaseAdapter {
		private Context contex;
		private List<CalmeraWordClass> wordlist;
		private List<String> check ;
		public List<String> getCheck() {
			return check;
		}
		public void setCheck(List<String> check) {
			this.check = check;
		}
		/**
		 * Keeps the caller's list reference. The tick list stays null until setCheck is called,
		 * which is why init calls setCheck before setAdapter.
		 */
		public SampleAdapter(Context contex,
				List<CalmeraWordClass> wordlist) {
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
		 * Reuses row views through the ViewHolder stored in the view's tag. Each time a row is
		 * drawn, including on scroll, it also writes that unit's tick state to the Study table.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.xml_listen_list,
						parent, false);
				viewHolder.text = (TextView) convertView
						.findViewById(R.id.tv_unit);
				viewHolder.text2 = (TextView) convertView
						.findViewById(R.id.tv_wordsnum);
				viewHolder.imagebox = (ImageView) convertView
						.findViewById(R.id.im_checkbox);
				viewHolder.imagecheck = (ImageView) convertView.findViewById(R.id.im_checkbox_ck);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			CalmeraWordClass wl = wordlist.get(position);
			viewHolder.text.setText(wl.getClassName());
			// A unit whose size is 15 shows "15个生词".
			viewHolder.text2.setText( new StringBuilder(String.valueOf(wl.getSize())).append("个生词").toString());
	
			DbUtils db2 = DbUtils.create(NewWordsListActvity.this);
	// A ticked row shows the checked icon and adds a Study row for this bookid and classid if none
	// exists yet. Because it looks the row up first, redrawing the same row never adds a
	// duplicate.
	if(check.get(position).equals("1")){
		viewHolder.imagebox.setVisibility(View.GONE);
		viewHolder.imagecheck.setVisibility(View.VISIBLE);
		try {
			Study study = db2.findFirst(Selector.from(Study.class)
					.where("bookid", "=", wl.getBookid()).and("classid", "=", wl.getClassid()));
			if (study == null) {
				 Study study1=new  Study ();
				 study1.setBookid(wl.getBookid());
				 study1.setClassid(wl.getClassid());
				db2.saveBindingId(study1);

			}
		} catch (Exception e) {
			
		
		}
	
	
	}else{
		// An unticked row shows the empty box and deletes the matching Study row if there is one.
		viewHolder.imagecheck.setVisibility(View.GONE);
		viewHolder.imagebox.setVisibility(View.VISIBLE);
	
		try {
			Study study = db2.findFirst(Selector.from(Study.class)
					.where("bookid", "=", wl.getBookid()).and("classid", "=", wl.getClassid()));
			if (study != null) {
				db2.delete(study);

			} 
		} catch (Exception e) {
			

		}
	
	}

			return convertView;
		}
	}

	private static class ViewHolder {
		TextView text;
		TextView text2;
		TextView text3;
		ImageView imagebox;
		ImageView imagecheck;
		CheckBox checkBox;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imbtn_return:
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing WordsActvity to the front and removes the
			// activities above it, rather than stacking a new copy.
			Intent intent1 = new Intent(NewWordsListActvity.this, WordsActvity.class);
			intent1.putExtra("bookid", bookid);
			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
			break;
	
		case R.id.btn_learn:
			if (adapter == null) {
				break;
			}
			// Only bookid and packageid are passed on. Which units were chosen is recorded only in
			// the Study rows that getView writes.
			List<String> checkListfinal = adapter.getCheck();
				for(int i=0;i<checkListfinal.size();i++){
					// The inner break fires at the first "1", so at most one activity is started.
					// With nothing ticked the loop ends without doing anything.
					if(checkListfinal.get(i).equals("1")){
						Intent intent = new Intent(NewWordsListActvity.this, WordsInfoActvity.class);
						intent.putExtra("bookid", bookid);
						intent.putExtra("packageid", packageid);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
						break;
					}
				}
				break;
	
			
			
		}
	}
	/**
	 * Walks the "List" array and builds a MyWordBook for each entry. When it reaches the book
	 * whose id is "1000008", it returns that book's wordlist entries (id, title, resurl) at once.
	 * With no such book, or on a JSONException, it returns null; a field that is not a string
	 * throws an uncaught ClassCastException.
	 */
	public List<WordList> getList(String DataJson) {
		try {
			// list2 is rebuilt from scratch on every call and keeps only the books that come
			// before the "1000008" entry.
			list2 = new ArrayList<MyWordBook>();
			JSONObject ResultserverJson = new JSONObject(DataJson);
			JSONArray bookArray = ResultserverJson.getJSONArray("List");
			for (int i = 0; i < bookArray.length(); i++) {
				JSONObject everybook = (JSONObject) bookArray.get(i);
				String booicon = (String) everybook.get("bookicon");
				String bookname = (String) everybook.get("bookname");
				String bookid = (String) everybook.get("bookid");
				String bookdes = (String) everybook.get("description");
				String bookpt = (String) everybook.get("publishtime");
				MyWordBook mybook = new MyWordBook();
				mybook.setBookicon(booicon);
				mybook.setBookname(bookname);
				mybook.setBookid(bookid);
				mybook.setPublishtime(bookpt);
				mybook.setDescription(bookdes);
				List<WordList> mywordlist = new ArrayList<WordList>();
				if (bookid.equals("1000008")) {
					JSONArray worddetails = everybook.getJSONArray("wordlist");
					for (int j=0;j<worddetails.length();j++){
						WordList word = new WordList();
						JSONObject worddetail = (JSONObject) worddetails.get(j);
						word.setId((String)worddetail.get("id"));
						word.setTitle((String) worddetail.get("title"));
						word.setUrl((String) worddetail.get("resurl"));
						mywordlist.add(word);

					}
					return mywordlist;
				}

				if (mybook != null) {
					list2.add(mybook);
				}
				System.out.println(mybook.toString());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}

	@Override
	public void onDialogPositiveButtonClicked(SimpleAlertDialog dialog,
			int requestCode, View contentView) {
		if(requestCode==2){
			initList();
		}
		
	}

	@Override
	public void onDialogNegativeButtonClicked(SimpleAlertDialog dialog,
			int requestCode, View contentView) {
		
	}
	/**
	 * Downloads a unit zip to path/calmera/word/<classid>/<classid>.zip, extracts it into the same
	 * folder, and then loads that folder's 1.JSON into MyWords.
	 */
	public void downloadUnit(String classurl,final String classid ){
		// setCancelable(false) blocks the back key and taps outside the dialog, so its cancel
		// button is the only way the user can close it.
		pd = new ProgressDialog(NewWordsListActvity.this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setTitle("提示");
		pd.setIcon(R.drawable.calmera);
		pd.setIndeterminate(false);
		pd.setCancelable(false);
		pd.setButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

			}

		});
		path = getSDPath().getPath();
		HttpUtils http = new HttpUtils();
		http.download(classurl,
				path+"/calmera/"+type+"/"+classid+"/"+classid+".zip", true, true,
				new RequestCallBack<File>() {
					@Override
					public void onStart() {
						pd.show();
						pd.setMessage("连接中。");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// Whole-number progress, so 512 of 2048 bytes reads "25%  下载中".
						pd.setMessage((int) (100.0 * current / total) + "%"+"  下载中");

					}

					// Extracts the zip into the unit folder, reads that folder's 1.JSON, upserts
					// its words, then dismisses the progress dialog.
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {

						pd.setMessage("解压");

						Log.d("url", "step1");
						File zipFile = new File(path+"/calmera/"+type+"/"+classid+"/"+classid+".zip");
					System.out.println(path+"/calmera/"+type+"/"+classid+"/"+classid+".zip");
					System.out.println(path+"/calmera/"+type+"/"+classid);
						try {
							String s = "sdcard/calmera/"+type+"/"+classid+"/"+classid+".zip";
							String unzipLocation = path+"/calmera/"+type+"/"+classid;
							unzipFiles3(zipFile, unzipLocation);

							pd.setMessage("解压");
							String stringjson1 = ValidateUtils
									.readFromFile(
											NewWordsListActvity.this, path+"/calmera/"+type+"/"+classid+"/1.JSON");
							DbUtils db2 = DbUtils
									.create(NewWordsListActvity.this);
							 try {
								 // The top-level "type" is stored as each word's type, while each
								 // entry's own "type" goes to phonetype; the local variable type
								 // hides the field of the same name inside this loop.
								 JSONObject dataJson = new JSONObject(stringjson1);
								 JSONArray wordArray = dataJson.getJSONArray("word");
								 wordArray.length();
								 for(int i=0;i<wordArray.length();i++){
									 MyWords word = new  MyWords();
									 word.setType((String) dataJson.get("type"));
									 word.setBookid("1000008");
									 word.setClassid(classid);
									 JSONObject wordexp = (JSONObject) wordArray.get(i);
									 String cn1 = (String) wordexp.get("cn");
									 String en =  (String) wordexp.get("en");
									 String type = (String) wordexp.get("type");
									 String url =  (String) wordexp.get("url");
									 String exp = (String) wordexp.get("exp");
									 String phon = (String) wordexp.get("phon");
									 // Words are matched on the en text alone, across all books
									 // and units. A match has its cn, exp, phonetype, url and phon
									 // overwritten, and keeps its classid and isremenber.
									 MyWords entity2 = db2
												.findFirst(Selector
														.from(MyWords.class).where("en", "=", en));
								 
								
								 if(entity2!=null){//跟新已有的数据
								
										entity2.setCn(cn1);
										entity2.setExp(exp);
										entity2.setPhonetype(type);
										entity2.setUrl(url);
										entity2.setPhon(phon);
										db2.update(entity2);
									 
								 }else{//不存在的话就插入数据
										// A new word is saved with bookid "1000008", this classid
										// and isremenber 0.
										word.setCn(cn1);
										word.setEn(en);
										word.setExp(exp);
										word.setPhonetype(type);
										word.setUrl(url);
										word.setPhon(phon);
										word.setIsremenber(0);
										db2.saveBindingId(word);
								
								 }
								
								
								 }
								 
								
							 }catch(Exception e){
								 
							 }

							pd.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						// The failure text replaces the dialog message, and the dialog stays open
						// until its cancel button is pressed.
						error.printStackTrace();
						pd.setMessage(msg);

					}

				});
	}
	 /**
	  * Appending "/" lets entry names be joined straight onto the folder. For the folder
	  * "/s/calmera/word/7", the entry "a/1.JSON" becomes "/s/calmera/word/7/a/1.JSON" and passes,
	  * while "../8/x" resolves to "/s/calmera/word/8/x" and is rejected.
	  */
	 public static void unzipFiles3(File srcZipFile, String destDir) throws FileNotFoundException, IOException {
	        if (!destDir.endsWith("/")) {
	            destDir = destDir + "/";
	        }
	        // Comparing canonical forms of both paths makes the check hold even when entry names
	        // contain ".." segments.
	        String destDirPath = new File(destDir).getCanonicalPath();
	        ZipInputStream zipInput = new ZipInputStream(new FileInputStream(srcZipFile));
	        try {
	        
	            while (true) {
	                ZipEntry currentZipEntry = zipInput.getNextEntry();
	                if (currentZipEntry == null) {
	                    zipInput.close();
	                    return;
	                } else { 
	                    String fileName = currentZipEntry.getName();
	                    File tempFile = new File(destDir + fileName);
	                    String tempFilePath = tempFile.getCanonicalPath();
	                    // Rejects any entry whose resolved path is outside the target folder. The
	                    // separator is appended so that a sibling such as "/x/calmera2" does not pass
	                    // as inside "/x/calmera". An entry that resolves to the folder itself is
	                    // allowed.
	                    if (!tempFilePath.equals(destDirPath)
	                            && !tempFilePath.startsWith(destDirPath + File.separator)) {
	                        zipInput.close();
	                        throw new IOException("Zip entry is outside of the target directory: " + fileName);
	                    }
	                
	                    // 文件所在上一层目录不存在，就创建一个
	                    if (!tempFile.getParentFile().exists()) {
	                        // Every missing folder above the entry is created.
	                        tempFile.getParentFile().mkdirs();
	                    }
	                
	                    // 是文件夹，就创建
	                    if (currentZipEntry.isDirectory()) {
	                        if (!tempFile.exists()) {
	                            tempFile.mkdir();
	                        }
	                    } else { // 写文件到硬盘
	                        if (!tempFile.exists()) {
	                            tempFile.createNewFile();
	                        }
	                        // Opening FileOutputStream truncates any existing file, so extracting
	                        // a unit again overwrites its earlier files.
	                        FileOutputStream tempOutputStream = new FileOutputStream(tempFile);
	                        byte[] buffer = new byte[1024];
	                        int hasRead = 0;
	                        try {
	                            // ZipInputStream.read returns -1 at the end of the current entry,
	                            // so this loop copies exactly one entry in chunks of up to 1024
	                            // bytes.
	                            while ((hasRead = zipInput.read(buffer)) > 0) {
	                                tempOutputStream.write(buffer, 0, hasRead);
	                            }
	                            tempOutputStream.flush(); // 释放缓冲区中内容
	                        } finally {
	                            tempOutputStream.close(); // 关闭流
	                        }
	                    }
	              }
	            }
	        } finally {
	            zipInput.close();
	        }
	    
	 }
	 
	 /**
	  * Toggles the tapped unit. notifyDataSetChanged makes getView redraw the rows, and that
	  * redraw is what updates the Study table.
	  */
	 public class myOnclickListener implements AdapterView.OnItemClickListener{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				List<String> oldChecks = adapter.getCheck();
				// Builds a new list rather than changing the old one, so with ticks ["0","1","0"]
				// a tap on position 0 gives ["1","1","0"].
				List<String> newlistList = new ArrayList<String>();
				//切换点击项的选中状态，其余项保持不变
				for(int i=0;i<oldChecks.size();i++){
					if(i==position){
						if(oldChecks.get(i).equals("0")){
							newlistList.add("1");
						}else{
							newlistList.add("0");
						}
						
					}else{
						newlistList.add(oldChecks.get(i));
					}
				}
				
				adapter.setCheck(newlistList);
				adapter.notifyDataSetChanged();;
							
				
			
			
			}
			
			
			
		}
}
