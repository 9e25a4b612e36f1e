/*
 * Fetches the list of books for one type from the server, shows it with icons, and on a tap
 * fetches that book's class list, then opens BookInfoAcitivity with the book, now carrying its
 * classes, and the type. onCreate shows a progress dialog and starts initList, and onRestart
 * fetches again. Both requests parse a JSON body whose "Status" must be "Success", and otherwise
 * show a notice. The fields status and requestUrl are shared by both requests and overwritten on
 * each one. Book icons load through imageLoader with rounded corners and fade in only the first
 * time a URL is shown.
 */
package com.calmera.main.detail.listen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.eomdou.domain.BookInfo;
import cn.com.eomdou.domain.ClassInfo;
import cn.com.eomdou.util.AbsListViewBaseActivity;
import cn.com.eomdou.util.Constants;

import com.calmera.eemm.R;
import com.lidroid.xutils.HttpUtils;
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
import com.simplealertdialog.SimpleAlertDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListenListActvity extends AbsListViewBaseActivity{
	private List<Boolean> checkPosition;
	private List<BookInfo> list;
	private ProgressDialog dialog;
	String[] imageUrls;
	DisplayImageOptions options;
	private String type;
	/**
	 * Holds the Status of whichever response, book list or class list, arrived last.
	 */
	private String status = null;
	private List<ClassInfo> classList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listen_list);
		// type is sent as a body parameter in both requests and passed on to BookInfoAcitivity and
		// ListenActvity.
		type = getIntent().getStringExtra("type");
		list = new ArrayList<BookInfo>();
		classList = new ArrayList<ClassInfo>();
		dialog = new ProgressDialog(this);
		dialog.setTitle("正在联网下载数据...");
		dialog.setMessage("请稍后...");
		// The progress dialog is dismissed through mHandler after a successful book list response,
		// and on a parse error. On network failure or a non-Success status it stays open.
		dialog.show();
		initList();
		Log.d("type", "las"+type);
		// Used by ItemAdapter. It shows a stub while loading, separate icons for an empty URI or a
		// failure, caches in memory and on disk, honours EXIF orientation and rounds corners with
		// radius 20.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		
		listView = (ListView) findViewById(android.R.id.list);
		// Taps do nothing until a successful book response replaces this listener with
		// myOnclickListener.
		listView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
			}
		});
	}
	@Override
	protected void onRestart() {
		// Returning to this screen fetches the book list again. The progress dialog is shown only
		// in onCreate, so this refresh runs without it.
		initList();
		super.onRestart();
	}
	
	@Override
	public void onBackPressed() {
		// displayedImages is static and outlives this activity, so clearing it makes the icons
		// fade in again the next time the list is opened.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The title is hidden and the up arrow is shown. Pressing the arrow arrives in
		// onOptionsItemSelected as android.R.id.home.
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		System.out.println(item.getItemId());
		switch (item.getItemId()) {
		case android.R.id.home:

			Intent intent = new Intent(ListenListActvity.this,
					ListenActvity.class);
			// CLEAR_TOP returns to an existing ListenActvity in the task, and the type goes back
			// with it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("type", type);
			startActivity(intent);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		// Only the home item reaches here, and returning true marks it as handled.
		return true;
	}
	
	//联网获取书籍列表
	private String requestUrl = Constants.CALMERA_URL;
	private List initList(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid","100001");
		params.addBodyParameter("type",type);
		Log.d("type", "         fsdfsfsdf"+type);
		HttpUtils http = new HttpUtils();
		// The URL is reset to the base before the path is appended, so repeated calls end in
		// E_getaddlist.php once and not once per call.
		requestUrl = Constants.CALMERA_URL;
		requestUrl = requestUrl + "/api_private/E_getaddlist.php";
		// The callback runs when the response arrives, so the list returned at the end of this
		// method is only filled after that.
		http.send(HttpRequest.HttpMethod.POST, requestUrl,params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println(responseInfo.contentType);
				System.out.println(responseInfo.result);
				System.out.println(responseInfo.result.toString());
				try {
					  String res = responseInfo.result.toString();
						// Anything before the first "{" is dropped before parsing. A body with no
						// "{" is parsed whole and fails with a JSONException.
						res = res.substring(Math.max(0, res.indexOf("{")));
						JSONObject result = new JSONObject(res);
						// A missing key throws JSONException, which the catch logs. A non-string
						// value fails the cast.
						status = (String) result.get("Status");
						if(status.equals("Success"))
						{
						// The book response uses the key "List", while the class response in
						// getClassList uses "list".
						JSONArray array = result.getJSONArray("List");
						// The list is cleared only after a Success status, so a failed or
						// non-Success refresh keeps the books already shown.
						list.clear();
						for (int i = 0;i<array.length();i++)
						{
							JSONObject object = (JSONObject)array.get(i);
							// Every field must be present and a string. One bad entry stops the
							// loop with a partly filled list, and the catch closes the dialog.
							String booicon = (String)object.get("bookicon");
							String bookname =  (String)object.get("bookname");
							String bookid =  (String)object.get("bookid");
							String description = (String)object.get("description");
							String publishtime = (String)object.get("publishtime");
							BookInfo book = new BookInfo();
							book.setBookIcon(booicon);
							book.setBookName(bookname);
							book.setBookId(bookid);
							book.setDescription(description);
							book.setPublishTime(publishtime);
							if(book != null)
							{
								list.add(book);
							}
							System.out.println(book.toString());
						}
						if (list.size() > 2) {
							System.out.println(list.get(1).toString());
							System.out.println(list.get(2).toString());
						}
						System.out.println(list.size());
						// what = 0 is the only case mHandler handles, and there it dismisses the
						// progress dialog.
						Message message = new Message();
						message.what = 0;
						mHandler.sendMessage(message);
						// A new adapter is set on each success, wrapping the same list object that
						// myOnclickListener indexes.
						listView.setAdapter(new ItemAdapter(
								list));
						listView
								.setOnItemClickListener(new myOnclickListener());
					}
					else {
							SimpleAlertDialogFragment.Builder builder = new SimpleAlertDialogFragment.Builder()
							.setTitle("提示").setMessage("此书内容还未组织完毕，请耐心等待")
							.setPositiveButton("点击继续").setRequestCode(2);
					SimpleAlertDialogFragment fragment = builder
							.create();
					fragment.show(getFragmentManager(), "dialog");
				}
				} catch (JSONException e) {
					dialog.dismiss();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(ListenListActvity.this, "网络异常，请检查您的网络连接", Toast.LENGTH_LONG).show();
			}
		});
		System.out.println(list.size() + "jjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjj");
		return list;
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * dismiss runs on that thread.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message message)
		{
			switch (message.what)
			{
				case 0:
				{
					dialog.dismiss();
					break ;
				}				
			}
		}
	};
	
	
	
	public class myOnclickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
           // position indexes list directly, which is the list the adapter shows, so row i opens
           // book i.
           final BookInfo book = list.get(position);
           getClassList(list.get(position).getBookId(),type,book);
			
		}
	}
	
	/**
	 * The type parameter hides the field of the same name, and the caller passes the field's
	 * value.
	 */
	private List getClassList(String id,String type,BookInfo book){
		RequestParams params = new RequestParams();
		
		System.out.println(id + "   ddd" + type);
		params.addBodyParameter("bookid",id);
		params.addBodyParameter("type",type);
		HttpUtils http = new HttpUtils();
		requestUrl = Constants.CALMERA_URL;
		// As in initList, the URL is rebuilt from the base, here ending in E_getclasslist.php.
		requestUrl += "/api_private/E_getclasslist.php";
		System.out.println(requestUrl);
		http.send(HttpRequest.HttpMethod.POST,requestUrl,params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println(responseInfo.contentType);
				System.out.println(responseInfo.result);
				System.out.println(responseInfo.result.toString());
				try {

					String res = responseInfo.result.toString();
					res = res.substring(Math.max(0, res.indexOf("{")));
					JSONObject result = new JSONObject(res);
					status = (String) result.get("Status");
					if (status.equals("Success")) {
						JSONArray array = result.getJSONArray("list");
						// A fresh list is made for each request, so the book receives its own list
						// and one attached earlier is left as it was.
						classList = new ArrayList<ClassInfo>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = (JSONObject) array.get(i);
							ClassInfo classinfo = new ClassInfo();
							classinfo.setClassId((String) object.get("classid"));
							classinfo.setClassIcon((String) object.get("classicon"));
							classinfo.setClassUrl((String) object.get("classurl"));
							classinfo.setClassDescription((String) object.get("description"));
							classinfo.setClassName((String) object.get("classname"));
							if(classinfo != null)
							{
								classList.add(classinfo);
							}
							System.out.println(classinfo.toString());							
						}
						
						// BookInfo travels under the key "class" through putSerializable, with its
						// class list attached and the type beside it.
						book.setClassInfoList(classList);
						Intent intent = new Intent(ListenListActvity.this,BookInfoAcitivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("class", book);
						mBundle.putString("type", type);
						Log.d("type", "bl"+type);
						intent.putExtras(mBundle);
						startActivity(intent);
					} else {
							SimpleAlertDialogFragment.Builder builder = new SimpleAlertDialogFragment.Builder()
									.setTitle("提示").setMessage("此书内容还未组织完毕，请耐心等待")
									.setPositiveButton("点击继续").setRequestCode(2);
							SimpleAlertDialogFragment fragment = builder
									.create();
							fragment.show(getFragmentManager(), "dialog");
					}
					
				}
				 catch (JSONException e) {
					// A parse error here is only logged, and no screen opens.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure is only printed, and no notice is shown to the user.
				System.out.println(error.toString() + "errrrrrr"+msg);
				error.printStackTrace();
			}

		});
		System.out.println(list.size() + "jjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjj");
		return list;
	}
	

	/**
	 * ViewHolder keeps a row's views in the row's tag, so a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		ImageView image;
		TextView text;
		TextView text2;
		TextView text3;
		CheckBox checkBox;
	}

	class ItemAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private List<BookInfo> bookList;

		public ItemAdapter(List<BookInfo> bookList) {
			this.bookList = bookList;
		}

		@Override
		public int getCount() {
			return bookList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position and not the BookInfo, so callers index the book list
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means a new row: it is inflated and its holder stored. Otherwise
			// the recycled row's holder is reused.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.xml_addbook_item, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.iv_bookicon);
				holder.text = (TextView) convertView.findViewById(R.id.tv_bookname);
				holder.text2 = (TextView) convertView.findViewById(R.id.tv_publishtime);
				holder.text3 = (TextView) convertView.findViewById(R.id.tv_bookdes);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BookInfo book = bookList.get(position);
			holder.text.setText(book.getBookName());
			holder.text2.setText(book.getPublishTime());
			holder.text3.setText(book.getDescription());
			// The icon URL is the base, a slash and the stored path: for bookicon "img/a.png" it
			// becomes CALMERA_URL + "/img/a.png".
			imageLoader.displayImage(Constants.CALMERA_URL + "/" + book.getBookIcon(), holder.image, options, animateFirstListener);
			return convertView;
		}
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Shared by every adapter and listener in the process through a synchronized list, it
		 * records which image URIs have already been shown.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only a URI's first load fades in over 500 ms. Later loads of the same URI, such
				// as when a row scrolls back, appear without the animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
