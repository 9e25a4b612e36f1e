/*
 * Shows the user's learning packages, lets the user activate a new one by code, and records which
 * package is selected before book selection opens. init parses the package list JSON kept on the
 * first CalmeraUserInfo row into packgelist, saves packages not yet in the local CalmeraPackage
 * table, and binds the list to MypackgeListAdapter. Tapping a row changes the database state of
 * the packages and opens ChooseBookActivity. A successful activation replaces the stored package
 * list and starts this activity again so that init can read the new list. Each image URL gets a
 * fade-in only the first time it loads.
 */
package com.calmera.main.detail;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.eomdou.domain.CalmeraPackage;
import cn.com.eomdou.domain.CalmeraUserInfo;
import cn.com.eomdou.util.BaseActivity;
import cn.com.eomdou.util.Constants;

import com.calmera.eemm.R;
import com.calmera.main.MainActivity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoosePackageActivity extends BaseActivity implements View.OnClickListener{
	private ActionBar actionBar;
	private ImageButton imbReturn,  addPackage;
	private ImageView ivActivate;
	private ListView packageListView;
	private MypackgeListAdapter myadpter;
	private EditText etActivationCode;
	/**
	 * Set from the stored user row in init; it stays null when there is no row and is then posted
	 * as it is with an activation code.
	 */
	private String userid;
	private String type;
	/**
	 * Filled once in init and shared by the adapter and the item click listener, which both index
	 * it by list position.
	 */
	private List<CalmeraPackage> packgelist = new ArrayList<CalmeraPackage>();

    private DisplayImageOptions options;
    private RelativeLayout rlColor;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cofactivity_choese_package);
		init();
	}

	public void init() {
		actionBar = getActionBar();
		actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.listen_actionbar_layout);
		View view = getActionBar().getCustomView();
		TextView title = (TextView) view.findViewById(R.id.ancionbartext);
		title.setText("学习包选择");
		view.findViewById(R.id.imb_addbook).setVisibility(View.INVISIBLE);
		imbReturn = (ImageButton) view.findViewById(R.id.imbtn_return);
		imbReturn.setOnClickListener(this);
		
		packageListView = (ListView)findViewById(R.id.lv_packagelist);
		ivActivate = (ImageView) findViewById(R.id.im_format);
		ivActivate.setOnClickListener(this);
		
		etActivationCode = (EditText) findViewById(R.id.et_code);
		
        // One options object is built here and reused for every row the adapter draws.
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.package_default) //加载图片时的图片
        .showImageForEmptyUri(R.drawable.package_default)  //没有图片资源时的默认图片
        .showImageOnFail(R.drawable.package_default) //加载失败时的图片
        .cacheInMemory(true)  //启用内存缓存
        .cacheOnDisk(true)    //启用外存缓存
        .considerExifParams(true)
        .displayer(new RoundedBitmapDisplayer(20))  //设置成圆角图片
        .build();     
        
        addPackage = (ImageButton)findViewById(R.id.ib_add_package);
        addPackage.setOnClickListener(this);
        // the activate button is shown only while a code has been entered
        etActivationCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// length counts raw characters, so a code of only spaces still shows the button
				// even though the code is trimmed to empty when sent.
				if(etActivationCode.length() == 0)
					ivActivate.setVisibility(View.INVISIBLE);
				else
					ivActivate.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		DbUtils db = DbUtils.create(this);
		try {
		
			// Only the first stored user is read; with no user, packgelist stays empty and the
			// list shows nothing.
			CalmeraUserInfo user  = db.findFirst(Selector.from(CalmeraUserInfo.class));
			if(user!=null){
				this.userid = user.getUserid();
				String packagelistString = user.getPackagelistString();
				// A null or malformed list string makes JSONArray throw; the catch below then
				// leaves packgelist with the entries added before the error, and the adapter is
				// still set.
				JSONArray array = new JSONArray(packagelistString);
				for(int i=0;i<array.length();i++){
					JSONObject object = array.getJSONObject(i);
					CalmeraPackage calmeraPackage = new CalmeraPackage();
					// Each entry needs all five keys; getString throws on a missing one, which
					// ends the loop at that entry.
					calmeraPackage.setPackageid(object.getString("packageid"));
					calmeraPackage.setPackagename(object.getString("packagename"));
					calmeraPackage.setPackageicon(object.getString("packageicon"));
					calmeraPackage.setPackagedes(object.getString("description"));
					calmeraPackage.setEndtime(object.getString("endtime"));
					// A package already stored under the same packageid is not saved again, so its
					// existing row, state included, is kept; the parsed copy still goes into
					// packgelist.
					CalmeraPackage calmeraPackage2= db.findFirst(Selector.from(CalmeraPackage.class).where("packageid","=", object.getString("packageid")));
					if(calmeraPackage2==null){
						db.saveBindingId(calmeraPackage);
					}
					System.out.println(calmeraPackage.toString());
					System.out.println(object.toString());
					packgelist.add(calmeraPackage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The adapter is set after the try block, so the list is bound even when reading the
		// database or the JSON failed.
		myadpter = new MypackgeListAdapter(packgelist);
		packageListView.setAdapter(myadpter);
		packageListView.setOnItemClickListener(new myOnclickListener());
	}


	/**
	 * Updates the stored selection, then opens ChooseBookActivity for the tapped package. The
	 * demotion runs before the promotion because a lookup on state 3 done afterwards could return
	 * the row just promoted and set it back to 2. A database error is only printed, and the book
	 * screen still opens.
	 */
	public class myOnclickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			DbUtils db = DbUtils.create(ChoosePackageActivity.this);
			try {
				// state 3 marks the selected package, state 2 a previously selected one
				CalmeraPackage packagetemp = db.findFirst(Selector.from(CalmeraPackage.class).where("state", "=", 3));
				if(packagetemp!=null){
					packagetemp.setState(2);
					db.update(packagetemp);
				}
				
				// The row is looked up by the tapped entry's packageid; this relies on init having
				// saved every listed package that was not yet stored.
				CalmeraPackage packageModel = db.findFirst(Selector.from(CalmeraPackage.class).where("packageid", "=", packgelist.get(position).getPackageid()));
				packageModel.setState(3);
				db.update(packageModel);
				
			} catch (DbException e) {
				e.printStackTrace();
			}
			
			Intent intent = new Intent(ChoosePackageActivity.this,ChooseBookActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("type", type);
			// "formpackage"="1" makes the back button in ChooseBookActivity return to this screen
			// instead of MainActivity.
			mBundle.putString("formpackage", "1");
			Log.d("type", "la"+type);
			mBundle.putString("packageid",packgelist.get(position).getPackageid());
			intent.putExtras(mBundle);
			startActivity(intent);
		}
	}
    
    /**
     * Draws one row per CalmeraPackage in the list it is given and recycles row views through
     * ViewHolder tags.
     */
    public class MypackgeListAdapter extends  BaseAdapter {
        private  LayoutInflater  inflater;
        private List<CalmeraPackage> mypackagelist;

        public MypackgeListAdapter(List<CalmeraPackage> ackagelist){
        	this.inflater = getLayoutInflater();
        	 this.mypackagelist = ackagelist;
        }
        
        @Override
        public int getCount() {
            return mypackagelist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, boxed, and not the package; the click listener reads
            // packgelist directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View view = convertView;
            // A new row is inflated and its child views stored in a ViewHolder only when no
            // recycled view is offered; a recycled view brings back its holder through getTag.
            if (convertView == null) {
                view = inflater.inflate(R.layout.package_list_item, parent, false);
                holder = new ViewHolder();
                holder.text1 = ((TextView)view.findViewById(R.id.tv_package_title));
                holder.text2 = ((TextView)view.findViewById(R.id.tv_total_time));
                holder.image = ((ImageView)view.findViewById(R.id.iv_package_photo));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Every shown field is set again on each call because a recycled view still holds the
            // previous row's text and image.
            holder.text1.setText(mypackagelist.get(position).getPackagename().toString());
            holder.text2.setText("截止日期: "+mypackagelist.get(position).getEndtime());
            // The icon path is joined to the base URL with "/". For example, icon "a.png" gives
            // CALMERA_URL + "/a.png".
            String url = Constants.CALMERA_URL+"/"+mypackagelist.get(position).getPackageicon();
            imageLoader.displayImage(url, holder.image, options, animateFirstListener);
            return view;
        }

        /**
         * Each adapter has its own listener, but the record of shown URLs is static in
         * AnimateFirstDisplayListener, so every instance in the process shares it.
         */
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    }
    private ProgressDialog progressDialog;
    /**
     * Holds a row's child views so that getView does not look them up again for recycled rows.
     */
    private static class ViewHolder {
        TextView text1;
        TextView text2;
        TextView text3;
        ImageView image;
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Posts the user id and the trimmed code to the activation endpoint; the dialog opened
		// here is closed on every reply path below and in onFailure.
		case R.id.im_format :
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
			RequestParams params =new RequestParams();
			params.addBodyParameter("userid", userid);
			params.addBodyParameter("activationcode", etActivationCode.getText().toString().trim());
			HttpUtils http= new HttpUtils();
			String requestUrl = Constants.CALMERA_URL;
		    requestUrl += "/api_private/E_activate.php";
			http.send(HttpRequest.HttpMethod.POST, requestUrl, params, new RequestCallBack<String>() {
					
						@Override
						public void  onSuccess(ResponseInfo<String> responseInfo) {
							System.out.println(responseInfo.contentType);
				        	System.out.println(responseInfo.result);
				        	System.out.println(responseInfo.result.toString());
				        	try {
				        		String res = responseInfo.result.toString();
				        		// A body with no "{" fails the activation, as a malformed one does.
				        		int index =res.indexOf("{");
				        		if(index!=-1){
				        			// Text before the first "{" is dropped so that only the JSON
				        			// object is parsed.
				        			res = res.substring(res.indexOf("{"));
				        			JSONObject jsonObject = new JSONObject(res);
				        			String status = (String) jsonObject.get("Status");
				        			// On success the returned package and VIP list strings
				        			// overwrite the ones on the stored user, and init reads the
				        			// packages from there.
				        			if (status.equals("Success")) {
				        				String userId = (String) jsonObject.get("UserID");
				        				String viplist = jsonObject.getString("Viplist");
				        				String packagelist = jsonObject.getString("Packagelist");
				        				DbUtils db = DbUtils.create(ChoosePackageActivity.this);
				        				try {
				        					CalmeraUserInfo  user = db.findFirst(Selector.from(CalmeraUserInfo.class));
				        					// With no stored user nothing is written, but the
				        					// activity still starts again and shows the old list.
				        					if(user!=null){
				        						user.setPackagelistString(packagelist);
				        						user.setViplistString(viplist);
				        						db.update(user);
				        					}
										} catch (DbException e) {
											e.printStackTrace();
										}
				        				
				        				progressDialog.dismiss();
				        				// The activity is started again with CLEAR_TOP so that
				        				// init can run again and rebuild the list from the updated
				        				// row.
				        				Intent intent = new Intent(ChoosePackageActivity.this,ChoosePackageActivity.class);
				        				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									}else if (jsonObject.getString("Message").equals("Error_User_Acted")) {
										progressDialog.dismiss();
										Intent intent = new Intent(ChoosePackageActivity.this,ChoosePackageActivity.class);
					        			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									}else{
										progressDialog.dismiss();
										Toast.makeText(ChoosePackageActivity.this, "激活失败",Toast.LENGTH_LONG).show();
									}
				        		}else{
				        			progressDialog.dismiss();
				        			Toast.makeText(ChoosePackageActivity.this, "激活失败",Toast.LENGTH_LONG).show();
				        		}
							} catch (JSONException e) {
								progressDialog.dismiss();
								Toast.makeText(ChoosePackageActivity.this, "激活失败",Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							progressDialog.dismiss();
							Toast.makeText(ChoosePackageActivity.this, "激活失败",Toast.LENGTH_LONG).show();
						}
					});
			break;
			
		case R.id.imbtn_return:
			Intent intent = new Intent(ChoosePackageActivity.this,MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		// Goes back to MainActivity with "type"="dis" and "typethen"="package"; what those values
		// lead to is decided by MainActivity.
		case R.id.ib_add_package:
			Intent itent = new Intent(ChoosePackageActivity.this,MainActivity.class);
			itent.putExtra("type", "dis");
			itent.putExtra("typethen", "package");
			itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(itent);
			break;
		default:
			break;
		}
	}
	/**
	 * Fades an image in for 500 ms the first time its URI finishes loading and records the URI, so
	 * later loads of the same URI, for example on recycled rows, appear without the animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * The list is static, so it lasts as long as the process; the synchronized wrapper guards
         * it if callbacks arrive on several threads, and contains scans the whole list, so each
         * check takes longer as more distinct URIs are shown.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap leaves the URI unrecorded, so a later successful load of it still
            // fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
