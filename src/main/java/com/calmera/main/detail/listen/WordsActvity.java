/*
 * Shows one book's word-study summary and routes the user into its word lists, downloading and
 * importing the word data when needed. onCreate reads the book and package ids from the intent,
 * and init then fills the total, known and new-word counts, the progress ring and the study time
 * from the local database. The label of the main button doubles as its state: it reads "进入背词列表"
 * once the book's 1.JSON exists on the SD card, and onClick branches on that label. From there
 * onClick opens the list, unzips an already-downloaded package, or downloads the zip.
 * analyticalWordJson imports 1.JSON into word-class and word rows before the list activity starts.
 */
package com.calmera.main.detail.listen;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.eomdou.domain.CalmeraBook3;
import cn.com.eomdou.domain.CalmeraUserInfo;
import cn.com.eomdou.domain.CalmeraWord;
import cn.com.eomdou.domain.CalmeraWordClass;
import cn.com.eomdou.domain.LearnTime;
import cn.com.eomdou.domain.Study;
import cn.com.eomdou.util.BaseActivity;
import cn.com.eomdou.util.Constants;
import cn.com.eomdou.util.MyProgressBar;
import cn.com.eomdou.util.ValidateUtils;

import com.calmera.eemm.R;
import com.calmera.main.MainActivity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pascalwelsch.holocircularprogressbar.HoloCircularProgressBar;
import com.simplealertdialog.SimpleAlertDialogFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WordsActvity extends BaseActivity implements View.OnClickListener{
	private TextView bookname;
	private TextView allWords;
	private TextView alreadyLearnWords;
	private TextView newWords;
 	private Button btnGotoList;
 	private TextView learntime;
	private Button btngoOnLearn;
	private Button btngoOnLearn2;
	private HoloCircularProgressBar mlcpwords;
	private ImageButton newWordBtn;
	/**
	 * Download address of the word package; built from the server base and the book row's word URL
	 * only when the download branch runs.
	 */
	private String url;
	/**
	 * Identify the book and its package; every SD-card path is built as
	 * /sdcard/calmera/packageid/bookid/…, and both are passed on to each started activity.
	 */
	private String bookid;
	private String packageid;
	private ImageButton imbReturn;
	private TextView actionbartext;
	/**
	 * Main action button; its visible text is compared against fixed labels in onClick, so
	 * changing a label string changes which branch runs.
	 */
	private Button goOnLearn;
	private MyProgressBar wordprogressbar;
	/**
	 * Stays null when no CalmeraUserInfo row exists; every per-user query and every imported row
	 * uses it.
	 */
	private String userid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cofactivity_words);
		ActionBar actionBar= getActionBar();
		// The extras are read before init because init builds the JSON path and the book queries
		// from them.
		bookid=getIntent().getStringExtra("bookid");
		packageid=getIntent().getStringExtra("packageid");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.words_actionbar_layout);
		actionbartext=(TextView) getActionBar().getCustomView().findViewById(R.id.ancionbartext);
		ImageButton imgSearch = (ImageButton)getActionBar().getCustomView().findViewById(R.id.new_words_btn2);
		imgSearch.setOnClickListener(this);
		imgSearch.setVisibility(View.VISIBLE);
		actionbartext.setText("单词");
		init();		
	}
	
	 
	public void init(){ 
		mlcpwords=(HoloCircularProgressBar) findViewById(R.id.hcp_words_total);
		mlcpwords.setBackgroundResource(R.drawable.total_words_bg);
		mlcpwords.setThumbEnabled(false);
		mlcpwords.setMarkerEnabled(false);
		mlcpwords.setProgressBackgroundColor(Color.rgb(206, 206, 206));
		mlcpwords.setProgressColor(Color.rgb(211,93,189));
		imbReturn=(ImageButton) getActionBar().getCustomView().findViewById(R.id.imbtn_return);
		imbReturn.setOnClickListener(this);
		btnGotoList=(Button) findViewById(R.id.btn_gotolist);
		btnGotoList.setOnClickListener(this);
		bookname=(TextView) findViewById(R.id.tv_bookname);
		alreadyLearnWords=(TextView)findViewById(R.id.tv_already_learn);
		allWords=(TextView) findViewById(R.id.tv_total_words);
		learntime=(TextView) findViewById(R.id.tv_wordstime);
		newWords=(TextView) findViewById(R.id.tv_new_words);
		newWordBtn=(ImageButton) findViewById(R.id.new_words_btn);
		goOnLearn=(Button) findViewById(R.id.btn_gonolearn);
		btngoOnLearn2=(Button) findViewById(R.id.btn_gonolearn2);
		// On press, while the button already offers the list, it is swapped for the second button;
		// returning false leaves the event unconsumed so normal touch handling continues.
		goOnLearn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				          if(event.getAction()==  MotionEvent.ACTION_DOWN){
				        	  if(goOnLearn.getText().toString().equals("进入背词列表"))
				        	  {
				        	  goOnLearn.setVisibility(View.INVISIBLE);
				        	  btngoOnLearn2.setVisibility(View.VISIBLE);
				        	  }
				          }
				                    return false;
				          }
				    });
		// The label switches to the list text only when the extracted 1.JSON is present; otherwise
		// the layout's own label stays, which the download branch expects to read "点击下载".
		String jsonpath="/sdcard/calmera/"+packageid+"/"+bookid+"/1.JSON";
		if(ValidateUtils.isExist(jsonpath))
		{
		       goOnLearn.setText("进入背词列表");
		}
		goOnLearn.setOnClickListener(this);
		wordprogressbar=(MyProgressBar) findViewById(R.id.word_progressbar);
		newWordBtn.setOnClickListener(this);
		final DbUtils dbUtils=DbUtils.create(WordsActvity.this);
		try {
			CalmeraUserInfo calmeraUserInfo=dbUtils.findFirst(Selector.from(CalmeraUserInfo.class));
			if(calmeraUserInfo!=null)
			{
				userid=calmeraUserInfo.getUserid();
			}
			CalmeraBook3 bookentity=dbUtils.findFirst(Selector.from(CalmeraBook3.class).where("bookid", "=",bookid));
			bookname.setText(bookentity.getBookname());	
			//总词数
			List<CalmeraWordClass> classListentity=dbUtils.findAll(Selector.from(CalmeraWordClass.class).where("bookid", "=",bookid).and("userid", "=", userid));
			int count = 0;
			//已掌握词数: this book's word classes only
			List<CalmeraWord> knownWords=new ArrayList<CalmeraWord>();
			if(classListentity!=null)
			{
				for (int i=0;i<classListentity.size();i++)
				{
					count+=classListentity.get(i).getSize();
					// Known words are gathered class by class, so only words belonging to this
					// book's classes are counted even though the word query itself has no book
					// filter.
					List<CalmeraWord> known=dbUtils.findAll(Selector.from(CalmeraWord.class).where("level", "=", Constants.CALMERA_WORD_ALREADY_LEARNED).and("userid", "=", userid).and("classid", "=", classListentity.get(i).getClassid()));
					if(known!=null)
					{
						knownWords.addAll(known);
					}
				}
			}
			allWords.setText("共"+count+"词");
			if(knownWords!=null)
			{
			alreadyLearnWords.setText("掌握"+knownWords.size()+"词");
			}else{
				alreadyLearnWords.setText("掌握0词");
			}
			// Unlike the known count, this new-word count has no book or class filter, so it
			// covers the user's marked words across all books.
			List<CalmeraWord> newWordList=dbUtils.findAll(Selector.from(CalmeraWord.class).where("last","=", Constants.CALMERA_WORD_ALREADY_ADD).and("userid", "=", userid));
			if(newWordList!=null)
			{
				newWords.setText(newWordList.size()+"词");
			}else
			{
				newWords.setText("0词");
			}
			// A missing class list together with a book not marked as downloaded means there is
			// nothing to continue, so the continue button is hidden.
			List<CalmeraWordClass> calmeraWordClasseentity=dbUtils.findAll(Selector.from(CalmeraWordClass.class).where("bookid", "=",bookid).and("userid", "=", userid));
			//判断是否显示进入课程列表按钮
			if(bookentity.getWordstate()!=Constants.CALMERA_CLASS_DOWNLOAD_STATE_ALREADY_DOWNLOAD&&calmeraWordClasseentity==null)
			{
				btnGotoList.setVisibility(View.INVISIBLE);
			}
			if(count!=0&&knownWords!=null)
			{
			// Integer arithmetic first gives a whole percent, then the division by 100f gives the
			// 0–1 fraction the ring takes; 30 known of 120 gives 3000/120 = 25, then 0.25, and 1
			// of 3 gives 33, then 0.33. The count check keeps the division off zero.
			mlcpwords.setProgress(knownWords.size() * 100 / count/ 100f);
			}
			// Sums every LearnTime row whose type is "word", with no user or book filter, and
			// treats the sum as seconds.
			List<LearnTime> entitylist=dbUtils.findAll(Selector.from(LearnTime.class));
			long mytime = new Long(0);
			if(entitylist!=null)
			{
				for(Iterator<LearnTime> i = entitylist.iterator();i.hasNext();) {
			        LearnTime lt = i.next();
			        if(lt != null&&lt.getType()!=null){
			        	if(lt.getType().equals("word"))
			        	{
			        		mytime += lt.getMin();
			        	}
			        }
			    }
			}
			// Under a minute shows seconds only; otherwise minutes and remaining seconds, so 125
			// shows "2分5秒".
			if(mytime<60)
			{
				learntime.setText(mytime+"秒");
			}else
			{
				learntime.setText(mytime/60+"分"+mytime%60+"秒");
			}
				
		} catch (DbException e1) {
			e1.printStackTrace();
		} 

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		  //继续学习当前课程
		case R.id.btn_gotolist:
			DbUtils dbUtils=DbUtils.create(WordsActvity.this);
			try {
				List<Study> studyList=dbUtils.findAll(Selector.from(Study.class));
				// Any stored Study row is taken to mean a class is in progress; the query is not
				// filtered by book or user.
				if(studyList!=null&&studyList.size()!=0)						
				{
					Intent intent=new Intent(this,WordsLearnAcitivity.class);
					intent.putExtra("packageid",packageid);
					intent.putExtra("bookid",bookid);
					startActivity(intent);
				}else
				{
					 new SimpleAlertDialogFragment.Builder().setTitle("提示").setMessage("当前没有正在学习课程，请选择进入背单词列表选择课程").setPositiveButton(android.R.string.ok).setRequestCode(1).create().show(getFragmentManager(), "dialog");
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			break;
			//进入背词列表，或解压、下载单词资源
		case R.id.btn_gonolearn:
			// The list label means the JSON is already extracted; classes already imported for
			// this book open the list directly, otherwise the JSON is imported first.
			if(goOnLearn.getText().toString().equals("进入背词列表"))
			{
				DbUtils dbUtilss=DbUtils.create(WordsActvity.this);
				try {
					List<CalmeraWordClass> calmeraWordClasseentity=dbUtilss.findAll(Selector.from(CalmeraWordClass.class).where("bookid", "=",bookid).and("userid", "=", userid));
					if(calmeraWordClasseentity!=null&&calmeraWordClasseentity.size()!=0)	
					{
						Intent intent=new Intent(this,WordsListActvity.class);
						intent.putExtra("packageid", packageid);
						intent.putExtra("bookid", bookid);
						startActivity(intent);
					}else
					{
						String jsonpath="/sdcard/calmera/"+packageid+"/"+bookid+"/1.JSON";
						if(ValidateUtils.isExist(jsonpath))
						{
							goOnLearn.setText("正在准备资源。。请稍后");
							// The import runs synchronously on this thread, so the rows exist
							// before WordsListActvity starts and queries them.
							analyticalWordJson();
							Intent intent=new Intent(this,WordsListActvity.class);
							intent.putExtra("packageid", packageid);
							intent.putExtra("bookid", bookid);
							startActivity(intent);
						}
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}else
			{
				// Any other label means the JSON is not extracted yet. A zip already on the card
				// is unzipped in place, and the list opens only if 1.JSON appears afterwards.
				String zipPath="/sdcard/calmera/"+packageid+"/"+bookid+"/"+bookid+".zip";
				if(ValidateUtils.isExist(zipPath))
				{
					File zipfile=new File(zipPath);
					try {
						String location="/sdcard/calmera/"+packageid+"/"+bookid;
						ValidateUtils.unzipFiles3(zipfile, location);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String jsonpath1="/sdcard/calmera/"+packageid+"/"+bookid+"/1.JSON";
					if(ValidateUtils.isExist(jsonpath1))
					{
						goOnLearn.setText("正在准备资源。。请稍后");
						analyticalWordJson();
						Intent intent=new Intent(this,WordsListActvity.class);
						intent.putExtra("packageid", packageid);
						intent.putExtra("bookid", bookid);
						startActivity(intent);
					}
				}else{
					// Only the download label starts a network fetch; with any other label and no
					// zip, the tap does nothing.
					if((goOnLearn.getText().toString().trim()).equals("点击下载"))
					{
						//这里要返回url地址
						DbUtils dbUtilss=DbUtils.create(this);
						try {
							CalmeraBook3 entity=dbUtilss.findFirst(Selector.from(CalmeraBook3.class).where("bookid","=",bookid).and("packageid", "=", packageid));					
							url=entity.getWordurl();
							// The stored word URL is relative and is joined to the server base
							// with a slash.
							url=Constants.CALMERA_URL+"/"+url;
							System.out.println(url);
						} catch (DbException e1) {
							e1.printStackTrace();
						}
					HttpUtils http = new HttpUtils();
					// A five-minute socket timeout (5 × 60 × 1000 ms) lets large packages arrive
					// over slow links without the read being dropped.
					http.getHttpClient().getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5 * 60 * 1000);
					// Hiding and disabling the button before the request starts keeps a second tap
					// from launching a parallel download to the same file.
					goOnLearn.setVisibility(View.INVISIBLE);
					goOnLearn.setClickable(false);
					wordprogressbar.setVisibility(View.VISIBLE);
					  http.download(url,
							    "/sdcard/calmera/"+packageid+"/"+bookid+"/"+bookid+".zip",
							    true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
							    true, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
							    new RequestCallBack<File>() {
							     @Override 
							     public void onStart() {
							    	 goOnLearn.setVisibility(View.INVISIBLE);
								     goOnLearn.setClickable(false);
								     wordprogressbar.setVisibility(View.VISIBLE);
							     super.onStart();
							     }
							     @Override
							     public void onLoading(long total, long current, boolean isUploading) {
							    	 System.out.println((int) (current * 100 / total));
							    	 // Progress is a whole percent of bytes received; 512 of 2048
							    	 // bytes gives 25.
							    	 wordprogressbar.setProgress((int) (current * 100 / total));
									 wordprogressbar.setText(((int)(current * 100 / total))+"");
							     }
							    
							     @Override
							     public void onSuccess(ResponseInfo<File> responseInfo) {
							    	 // The book is marked downloaded before unzipping, so init
							    	 // stops hiding the continue button even if extraction then
							    	 // fails.
							    	 DbUtils dbUtils=DbUtils.create(WordsActvity.this);
							   		try {
							   			CalmeraBook3 bookentity=dbUtils.findFirst(Selector.from(CalmeraBook3.class).where("bookid", "=",bookid).and("packageid", "=", packageid));
							   			if(bookentity!=null)
							   			{
							   			    bookentity.setWordstate(Constants.CALMERA_CLASS_DOWNLOAD_STATE_ALREADY_DOWNLOAD);
							   			    dbUtils.update(bookentity);
							   			}
							   		} catch (DbException e1) {
							   			e1.printStackTrace();
							   		}
							   		File zipfile=new File("/sdcard/calmera/"+packageid+"/"+bookid+"/"+bookid+".zip");
									try {

										String location="/sdcard/calmera/"+packageid+"/"+bookid;
										ValidateUtils.unzipFiles3(zipfile, location);
									} catch (Exception e) {
										e.printStackTrace();	
									}
							 		goOnLearn.setVisibility(View.VISIBLE);
							 		// The list label is set here, so the next tap takes the first
							 		// branch, which imports 1.JSON if no classes are stored yet.
							 		goOnLearn.setText("进入背词列表");
								    goOnLearn.setClickable(true);
								    wordprogressbar.setVisibility(View.INVISIBLE);
							     }
							     @Override
							     public void onFailure(HttpException error, String msg) {
							        goOnLearn.setVisibility(View.VISIBLE);
							        goOnLearn.setClickable(true);
							        wordprogressbar.setVisibility(View.INVISIBLE);
							        // This message is compared verbatim; it marks a resumed
							        // request for a file that is already complete, so the zip is
							        // kept.
							        if("maybe the file has downloaded completely".equals(msg))
							        {
						    		    Toast.makeText(WordsActvity.this, "文件已下载", Toast.LENGTH_SHORT).show();
							        }else
							        {
							        	// What came before the break is no package: the next tap downloads it again.
							        	new File("/sdcard/calmera/"+packageid+"/"+bookid+"/"+bookid+".zip").delete();
							        	Toast.makeText(WordsActvity.this, "下载失败，请检查网络连接", Toast.LENGTH_SHORT).show();
							        }
							    	 System.out.println(msg);
							    	 
							     }
							    });
					}
				}
			}
			break;
		    case R.id.imbtn_return:
		    // CLEAR_TOP returns to an existing MainActivity instance and drops the activities
		    // above it, passing back the current book id.
		    Intent intent=new Intent(WordsActvity.this,MainActivity.class);
		   intent.putExtra("bookid", bookid);
		   intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		   startActivity(intent);
			break;
		    case R.id.new_words_btn2:
		    	Intent findintent=new Intent(WordsActvity.this,WordsFindActvity.class);
		    	findintent.putExtra("packageid", packageid);
		    	findintent.putExtra("bookid", bookid);
			    startActivity(findintent);
			break;
		    case R.id.new_words_btn:
		    	String nwString=newWords.getText().toString().trim();
		 	   // The decision rests on the label written in init, not on a fresh query, so words
		 	   // added elsewhere count only after init runs again.
		 	   if(nwString.equals("0词"))
		 	   {
		 		  new SimpleAlertDialogFragment.Builder().setTitle("提示").setMessage("生词本还没有单词，请先添加").setPositiveButton(android.R.string.ok).setRequestCode(1).create().show(getFragmentManager(), "dialog");
		 		
		 	   }else
		 	   {
			    Intent newWordintent=new Intent(this,WordsInfoActvity.class);
			    newWordintent.putExtra("packageid", packageid);
			    newWordintent.putExtra("bookid", bookid);
			    // The "newword" type tells the info screen to show the new-word list instead of a
			    // class's words.
			    newWordintent.putExtra("wordtype", "newword");
			    startActivity(newWordintent);
		 	   }
			break;
		}
		
	}
	
	/**
	 * Reads the whole file into a buffer sized by available() and decodes it as UTF-8. Any
	 * exception is only printed, so the caller receives whatever res held at that point instead of
	 * an error.
	 */
	public String readFileSdcardFile(String fileName)throws IOException {
		 String res = "";
		    try {
		          FileInputStream fin = new FileInputStream(fileName);
		          int length = fin.available();
		          byte [] buffer = new byte[length];
		          fin.read(buffer);
		          res = EncodingUtils.getString(buffer, "UTF-8");
		          fin.close();
		      }
		        
		    catch(Exception e){
		          e.printStackTrace();
		      }
		    return res;
	}
	
	/**
	 * Imports the top-level Type, Bookid and Wordclass array of 1.JSON. Each class has classid,
	 * title and a word array, and each word object has the fields read below. Any JSON error,
	 * including a missing key, stops the import at that point; rows already saved stay in the
	 * database.
	 */
	public void analyticalWordJson(){
		String json="";
		try {
			json = readFileSdcardFile("/sdcard/calmera/"+packageid+"/"+bookid+"/1.JSON");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		DbUtils worDbUtils=DbUtils.create(WordsActvity.this);
		try{
			JSONObject wordjJsonObject =new JSONObject(json);
			String classtypeString = wordjJsonObject.getString("Type");
			String bookidString = wordjJsonObject.getString("Bookid");
			JSONArray wordClassArray =wordjJsonObject.getJSONArray("Wordclass");
			for(int i=0; i<wordClassArray.length();i++)	
	        {
	            JSONObject wordClassObject =wordClassArray.getJSONObject(i); 
	            String classidString= wordClassObject.getString("classid");
	            String classnameString= wordClassObject.getString("title"); 
	            CalmeraWordClass myWordClass=new CalmeraWordClass();
	            myWordClass.setType(classtypeString);
	            myWordClass.setPacakageid(packageid);
	            // The class's book id comes from the JSON's Bookid, not from the activity's field,
	            // and init finds classes by the field, so the two must match.
	            myWordClass.setBookid(bookidString);
	            myWordClass.setClassid(classidString);
	            myWordClass.setClassName(classnameString);
	            myWordClass.setUserid(userid);
	            JSONArray wordArray =wordClassObject.getJSONArray("word");
	            // The stored size is the word-array length, which becomes the book total that init
	            // sums.
	            myWordClass.setSize(wordArray.length());
	            // Classes are matched by classid and user: the first import saves a new row, and
	            // later imports overwrite the existing row.
	            CalmeraWordClass classentity=worDbUtils.findFirst(Selector.from(CalmeraWordClass.class).where("classid", "=",classidString).and("userid", "=",userid));
				if(classentity==null)
				{
					worDbUtils.saveBindingId(myWordClass);
				}
				else
				{
					worDbUtils.update(myWordClass);
				}
	            for(int k=0; k<wordArray.length();k++)	
	            {
	            	JSONObject wordObject=wordArray.getJSONObject(k);
		            CalmeraWord myword=new CalmeraWord();
		          		          		            
		            myword.setWordname(wordObject.getString("word_name"));
		            myword.setWordpl(wordObject.getString("word_pl"));
		            myword.setWordpast(wordObject.getString("word_past"));
		            myword.setWorddone( wordObject.getString("word_done"));
		            myword.setWording(wordObject.getString("word_ing"));
		            myword.setWordthird(wordObject.getString("word_third"));
		            myword.setWorder(wordObject.getString("word_er"));
		            myword.setWordest(wordObject.getString("word_est"));
		            myword.setUserid(userid);
		            myword.setSentence(wordObject.getString("sentence"));
		            myword.setVoice(wordObject.getString("voice"));
		            // The local voice path is stored relative to the SD-card root, beginning with
		            // /calmera/ instead of /sdcard/calmera/.
		            myword.setLocalvoice("/calmera/"+packageid+"/"+bookid+"/"+wordObject.getString("local_voice"));
		            myword.setPham(wordObject.getString("ph_am"));
		            myword.setPhen(wordObject.getString("ph_en"));
		            myword.setMeaning(wordObject.getString("meaning"));
		            myword.setClassid(classidString);
		            // New words start unlearned and not in the new-word book; these values are
		            // written only for words not yet stored.
		            myword.setLast("0");
		            myword.setLevel(0);
		            // A word is skipped when the user already has a word with the same name in any
		            // class, so re-importing keeps existing level and new-word marks and repeated
		            // names in other classes are not saved again.
		            CalmeraWord wordentity=worDbUtils.findFirst(Selector.from(CalmeraWord.class).where("wordname","=", wordObject.getString("word_name")).and("userid", "=", userid));
					if(wordentity==null)
					{
					worDbUtils.saveBindingId(myword);
					}
	            }
	            
	        }
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
