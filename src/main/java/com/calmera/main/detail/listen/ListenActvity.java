/*
 * Hosts a ListenFragment for the course type given in the launching intent, colouring the custom
 * action bar green, blue or orange for the listen, read and speak types. The type is passed on as
 * the fragment's "type" argument, and the return button goes back to MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP. The class also carries its own fetching and parsing of the book list:
 * initList posts a fixed userid and the type, saves a successful response as the type's cache
 * file, builds BookInfo objects into list and binds them, using mHandler to close the progress
 * dialog; getList parses the same JSON shape from a string.
 */
package com.calmera.main.detail.listen;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.eomdou.domain.BookInfo;
import cn.com.eomdou.domain.ClassInfo;
import cn.com.eomdou.util.BaseActivity;
import cn.com.eomdou.util.Constants;
import cn.com.eomdou.util.ValidateUtils;

import com.calmera.eemm.R;
import com.calmera.main.MainActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.simplealertdialog.SimpleAlertDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListenActvity extends BaseActivity implements View.OnClickListener {
	private ListView listView;
	private List<BookInfo> list2;
	private List<BookInfo> list;
	/**
	 * Starts as the base server URL; initList replaces it with the full book-list endpoint before
	 * sending.
	 */
	private String requestUrl = Constants.CALMERA_URL;
	private List<ClassInfo> classList;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Written by the initList callback with the response's "Status" value.
	 */
	private String status = null;
	private ProgressDialog dialog;
	private String type;
	private RelativeLayout rlColor;
	private ActionBar actionBar;
	private ImageButton imbReturn;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listen);
		init();

		// Read after init(), which has to run first because rlColor comes from the action bar's
		// custom view. The intent must carry "type": a null makes equals throw, and a value
		// matching none of the three constants leaves the layout's own background.
		type = this.getIntent().getStringExtra("type");
		if (type.equals(Constants.CALMERA_TYPE_LISTEN)) {
			rlColor.setBackgroundResource(R.color.green);
		} else if (type.equals(Constants.CALMERA_TYPE_READ)) {
			rlColor.setBackgroundResource(R.color.blue);
		} else if (type.equals(Constants.CALMERA_TYPE_SPEAK)) {
			rlColor.setBackgroundResource(R.color.orange);
		}

		// replace() removes any fragment already in the container before adding this one; the
		// fragment reads "type" back from its arguments.
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		ListenFragment fragment = new ListenFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		fragment.setArguments(bundle);
		transaction.replace(R.id.sample_content_fragment, fragment);
		transaction.commit();
	}

	public void init() {
		actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.listen_actionbar_layout);
		View view = getActionBar().getCustomView();
		rlColor = (RelativeLayout) view.findViewById(R.id.rl_color);
		imbReturn = (ImageButton) view.findViewById(R.id.imbtn_return);
		imbReturn.setOnClickListener(this);
	}

	/**
	 * Created as a field, so it is bound to the main thread on which the activity is constructed;
	 * a message with what 0 closes the progress dialog there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				dialog.dismiss();
			}
		}
	};

	public class ListenAdapter extends BaseAdapter {

		private List<BookInfo> bookList;

		public ListenAdapter(List<BookInfo> bookList) {
			this.bookList = bookList;
		}

		@Override
		public int getCount() {
			return bookList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	}

	private static class ViewHolder {
		TextView text;
		TextView text2;
		TextView text3;
		ImageView image;

	}

	/**
	 * Parses a body whose "List" array holds book objects, reading only bookicon, bookname and
	 * bookid, so description and publish time stay unset. A missing key throws JSONException,
	 * which is caught, and the books parsed before that entry are returned. Example: a List of
	 * three books whose second lacks "bookid" gives a list holding only the first.
	 */
	public List<BookInfo> getList(String string) {

		list2 = new ArrayList<BookInfo>();
		try {
			JSONObject jsonObject = new JSONObject(string);
			JSONArray array = jsonObject.getJSONArray("List");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject bookObject = (JSONObject) array.get(i);
					String booicon = (String) bookObject.get("bookicon");
					String bookname = (String) bookObject.get("bookname");
					String bookid = (String) bookObject.get("bookid");

					BookInfo book = new BookInfo();
					book.setBookIcon(booicon);
					book.setBookName(bookname);
					book.setBookId(bookid);

					if (book != null) {
						list2.add(book);
					}

					System.out.println(book.toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list2;

	}

	/**
	 * Posts userid and type as form fields; send returns at once and the callback runs later, so
	 * the list returned here does not yet hold this response's books.
	 */
	private List initList() {

		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", "100001");
		params.addBodyParameter("type", type);

		HttpUtils http = new HttpUtils();
		requestUrl = "http://books.example/api_private/E_getbooklist.php";
		http.send(HttpRequest.HttpMethod.POST, requestUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println(responseInfo.contentType);
						System.out.println(responseInfo.result);
						System.out.println(responseInfo.result.toString());
						try {
							String s = responseInfo.result.toString();
							// 跳过返回内容中第一个"{"之前的字符
							s = s.substring(s.indexOf("{"));
							JSONObject jsonObject = new JSONObject(s);

							// Any value other than "Success" dismisses the dialog and shows the
							// prompt to add courses instead of a list.
							status = (String) jsonObject.get("Status");

							if (status.equals("Success")) {
								// Both branches save the same response, deleting any existing file
								// first. For type "2" the path is
								// /sdcard/calmera/2/calmera2book.JSON, which must match the path
								// ListenFragment reads at startup.
								if (ValidateUtils.isExist("/sdcard/calmera/"
										+ type + "/calmera" + type
										+ "book.JSON")) {
									ValidateUtils.fileDelete("/sdcard/calmera/"
											+ type + "/calmera" + type
											+ "book.JSON");
									ValidateUtils.SavedToText(
											ListenActvity.this, s, "/calmera"
													+ type + "book.JSON", type);
								} else {
									ValidateUtils.SavedToText(
											ListenActvity.this, s, "/calmera"
													+ type + "book.JSON", type);
								}

								// Unlike getList, each entry here also needs description and
								// publishtime; a missing one throws JSONException, caught below,
								// after the cache file has already been rewritten.
								JSONArray array = jsonObject
										.getJSONArray("List");
								for (int i = 0; i < array.length(); i++) {
									JSONObject bookObject = (JSONObject) array
											.get(i);
									String booicon = (String) bookObject
											.get("bookicon");
									String bookname = (String) bookObject
											.get("bookname");
									String bookid = (String) bookObject
											.get("bookid");
									String bookdes = (String) bookObject
											.get("description");
									String bookpt = (String) bookObject
											.get("publishtime");
									BookInfo book = new BookInfo();
									book.setBookIcon(booicon);
									book.setBookName(bookname);
									book.setBookId(bookid);
									book.setDescription(bookdes);
									book.setPublishTime(bookpt);
									if (book != null) {
										list.add(book);
									}
									System.out.println(book.toString());
								}
								// what 0 is the code mHandler reacts to by dismissing the progress
								// dialog.
								Message message = new Message();
								message.what = 0;
								mHandler.sendMessage(message);
								ListenAdapter bookAdapter = new ListenAdapter(
										list);
								listView.setAdapter(bookAdapter);
								listView.setOnItemClickListener(new myOnclickListener());
							} else {
								Message message = new Message();
								message.what = 0;
								mHandler.sendMessage(message);
								SimpleAlertDialogFragment alert = new SimpleAlertDialogFragment.Builder()
										.setTitle("提示")
										.setMessage("您还未添加课程")
										.setPositiveButton("去添加")
										.setNegativeButton("取消")
										.setRequestCode(2).create();
								alert.show(getFragmentManager(), "dialog");

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ListenActvity.this, "网络异常，请检查您的网络连接", Toast.LENGTH_LONG)
								.show();
					}
				});
		// Runs right after send returns, before the callback, so the size printed does not count
		// this response.
		System.out.println(list.size() + "jjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjj");
		return list;

	}

	public class myOnclickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Each book has its own cache file. Type "1" with bookid "42" gives
			// /sdcard/calmera/1/calmera42booklist.JSON. The next screen opens only if that file
			// exists; otherwise the click does nothing.
			String cachePath = "/sdcard/calmera/" + type + "/calmera"
					+ list.get(position).getBookId() + "booklist.JSON";

			if (ValidateUtils.isExist(cachePath)) {
				// Passes the type, the book's id and the whole BookInfo, which putSerializable
				// requires to be Serializable.
				Intent intent = new Intent(ListenActvity.this,
						ListenInfoActvity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("type", type);
				Log.d("type", "la" + type);
				mBundle.putString("bookid", list.get(position).getBookId());
				mBundle.putSerializable("class", list.get(position));
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imbtn_return:
			// No extra is added, so MainActivity gets no "type" from this return.
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
