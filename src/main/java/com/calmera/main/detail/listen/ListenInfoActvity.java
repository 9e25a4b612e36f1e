/*
 * Shows the lesson schedule of one book for one type (listen, read or speak), taking bookid,
 * packageid and type from the launching intent. It reads the book's name from the local database
 * to title and color a custom action bar, then places a ListenInfoFragment that gets the same
 * three values. The action bar's return button goes back to MainActivity. Its other button asks
 * for confirmation, and a positive answer deletes the downloaded lesson files and resets their
 * stored class records before opening MainActivity. loadListDate reads the book's units for the
 * type and each unit's classes into the two list fields.
 */
package com.calmera.main.detail.listen;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.eomdou.domain.BookInfo;
import cn.com.eomdou.domain.CalmeraBook3;
import cn.com.eomdou.domain.CalmeraClass;
import cn.com.eomdou.domain.CalmeraClassManager;
import cn.com.eomdou.domain.CalmeraUnit;
import cn.com.eomdou.domain.MyWords;
import cn.com.eomdou.util.BaseActivity;
import cn.com.eomdou.util.Constants;
import cn.com.eomdou.util.ValidateUtils;

import com.calmera.eemm.R;
import com.calmera.main.MainActivity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.simplealertdialog.SimpleAlertDialog;
import com.simplealertdialog.SimpleAlertDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class ListenInfoActvity extends BaseActivity implements
		View.OnClickListener,SimpleAlertDialog.OnClickListener{
	
	private ImageView image;
	private TextView title,describtion,publishtime;
	private TextView tvchange;
	private ListView listview;
	private Button addButton;
	private int count = 0;
	private DisplayImageOptions options;
	private ActionBar actionBar;
	private String type;
	private ImageButton imbReturn,delete;
	private RelativeLayout rlColor;
	private int studynum;
	int progress=0;
	private Handler handler;
	private MyWords word;
	private BookInfo mBook;
	/**
	 * unitlist and classlist line up by index: entry i of classlist holds the classes of unit i in
	 * unitlist, as loadListDate fills them.
	 */
	private List<CalmeraUnit> unitlist = new ArrayList<CalmeraUnit>();
	private List<List<CalmeraClass>> classlist = new ArrayList<List<CalmeraClass>>();

	private String bookid,packageid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listen_info);
		//传递过来的数据
		bookid = this.getIntent().getExtras().getString("bookid");
		packageid = this.getIntent().getExtras().getString("packageid");
		// getExtras() must not be null, and type must not be null, because onCreate and onClick
		// call equals on it.
		type = this.getIntent().getExtras().getString("type");
		
		// init has to run before the database lookup below, since it binds title and rlColor,
		// which that lookup writes to.
		init();
		
		DbUtils dbUtils = DbUtils.create(this);
		try {
			// findFirst gives null when no row has this bookid, and then the action bar keeps its
			// layout's text and color. A type that matches none of the three constants leaves both
			// unchanged as well.
			CalmeraBook3 book2 = dbUtils.findFirst(Selector.from(CalmeraBook3.class).where("bookid", "=", bookid));
			if(book2!=null){
				if(type.equals(Constants.CALMERA_TYPE_LISTEN)){
					rlColor.setBackgroundResource(R.color.green);
					title.setText(book2.getBookname() + "听力课表");
				}else if(type.equals(Constants.CALMERA_TYPE_READ)){
					rlColor.setBackgroundResource(R.color.blue);
					title.setText(book2.getBookname() + "阅读课表");
				}else if(type.equals(Constants.CALMERA_TYPE_SPEAK)){
					rlColor.setBackgroundResource(R.color.orange);
					title.setText(book2.getBookname() + "口语课表");
				}
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}
	    
		// The fragment replaces whatever is in the container and reads the same type, bookid and
		// packageid from its arguments.
		FragmentTransaction transacion = getFragmentManager().beginTransaction();
		ListenInfoFragment mLessonListFragment = new ListenInfoFragment();
		Bundle bundle = new Bundle();
	    bundle.putString("type", type); 
	    bundle.putString("bookid", bookid); 
	    bundle.putString("packageid", packageid); 
	    mLessonListFragment.setArguments(bundle);
	    
		transacion.replace(R.id.sample_content_fragment, mLessonListFragment);
		transacion.commit();
	}
	
	public void init(){
		actionBar = getActionBar();
		// With only DISPLAY_SHOW_CUSTOM set, the title and home icon are hidden, and the custom
		// view supplies the title, color strip and buttons.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.listeninfo_actionbar_layout);
		View v = getActionBar().getCustomView();
		title = (TextView)v.findViewById(R.id.ancionbartext);
		rlColor = (RelativeLayout)v.findViewById(R.id.rl_color);
		imbReturn = (ImageButton)v.findViewById(R.id.imbtn_return);
		// The view with id imb_addbook is bound to the field delete, and its click opens the
		// deletion confirmation in onClick.
		delete = (ImageButton) v.findViewById(R.id.imb_addbook);
		delete.setOnClickListener(this);
		imbReturn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imbtn_return:
			Intent i = new Intent(ListenInfoActvity.this,MainActivity.class);
			// CLEAR_TOP finishes every activity above an existing MainActivity in the task, so the
			// user lands back on it.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		case R.id.imb_addbook:
			// typeName stays empty for an unknown type, and the message then names no type.
			String typeName = "";
			if(type.equals(Constants.CALMERA_TYPE_LISTEN))
				typeName = "听力";
			else if(type.equals(Constants.CALMERA_TYPE_READ))
				typeName = "阅读";
			else if(type.equals(Constants.CALMERA_TYPE_SPEAK))
				typeName = "口语";
			SimpleAlertDialogFragment.Builder builder = new SimpleAlertDialogFragment.Builder()
			.setTitle("提示")
			.setMessage("您要删除本册已下载的" + typeName +"内容么")
			.setCancelable(false).setPositiveButton("继续")
			.setNegativeButton("取消").setRequestCode(2);
			SimpleAlertDialogFragment fragment = builder
					.create();
			fragment.show(getFragmentManager(), "dialog");
			break;
		}
		
	}
	
	public void loadListDate(){
		DbUtils dbUtils = DbUtils.create(this);
		try {
			// Units are matched on both bookid and type, and classes on unitid and type, so each
			// list holds only the current type.
			List<CalmeraUnit> entityUnitList = dbUtils.findAll(Selector.from(CalmeraUnit.class).where("bookid", "=", bookid).and("type","=", type));
			if(entityUnitList != null){
				unitlist = entityUnitList;
				for(int i = 0; i < entityUnitList.size();i++){
					 String unitidString = entityUnitList.get(i).getUnitid();
					 List<CalmeraClass> entityclasslist = dbUtils.findAll(Selector.from(CalmeraClass.class).where("unitid", "=", unitidString).and("type","=",type));
					 classlist.add(entityclasslist);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the downloaded lessons of this book and type, each from its own directory, and
	 * resets their classes, so other books keep their downloads.
	 */
	@Override
	public void onDialogPositiveButtonClicked(SimpleAlertDialog dialog,
			int requestCode, View v) {
		DbUtils db = DbUtils.create(this);
		try {
			List<CalmeraClassManager> classManagers = db.findAll(Selector.from(CalmeraClassManager.class).where("bookid", "=", bookid).and("type","=",type));
			// null when no lesson was ever stored (no table yet): nothing to delete.
			for(int i = 0; classManagers != null && i<classManagers.size();i++){
				// The path is the type folder plus the class id: for type "x" and classid "c1" it
				// is /sdcard/calmera/x/c1.
				ValidateUtils.deleteDirectory("/sdcard/calmera/" + type + "/" + classManagers.get(i).getClassid());
				// Each record is reset to not learned, not downloaded and progress 0, then written
				// back with update so the stored state matches the deleted files.
				classManagers.get(i).setState(Constants.CALMERA_CLASS_STATE_NOT_LEAREN);
				classManagers.get(i).setDownloadstate(Constants.CALMERA_CLASS_DOWNLOAD_STATE_NOT_DOWNLOAD);
				classManagers.get(i).setProgress(0);
				db.update(classManagers.get(i));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// MainActivity opens whether or not the database step failed, and unlike the return button
		// no CLEAR_TOP flag is added.
		Intent intent = new Intent(ListenInfoActvity.this,MainActivity.class);
		startActivity(intent);
	}

	/**
	 * The negative button only closes the dialog, leaving files and records untouched.
	 */
	@Override
	public void onDialogNegativeButtonClicked(SimpleAlertDialog dialog,
			int requestCode, View v) {
		
	}
}
