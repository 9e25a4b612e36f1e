/*
 * Lists the books of one course type in a swipe-to-refresh list. When the view is created it reads
 * the type's cache file from /sdcard if one exists and parses it with getList; otherwise, and on
 * every swipe, initList posts to the server, rewrites the cache on "Success" and binds a new
 * adapter. Tapping a row opens ListenInfoActvity with the type and that book's id. onCreateView
 * must set type and the views before onViewCreated uses them, and the callback's failure,
 * non-success and parse-error paths stop the spinner through onRefreshComplete.
 */
package com.calmera.main.detail.listen;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.eomdou.domain.BookInfo;
import cn.com.eomdou.util.ValidateUtils;

import com.calmera.eemm.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListenFragment extends ListFragment {
	private static final String LOG_TAG = ListenFragment.class.getSimpleName();
	private static final int LIST_ITEM_COUNT = 20;
	private List<BookInfo> list2;
	private List<BookInfo> list;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ListenAdapter mListAdapter;
	private ListView mListView;
	private String type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Both lists start empty rather than null, so a callback that fires before any books are
		// parsed still passes a non-null list.
		list = new ArrayList<BookInfo>();
		list2 = new ArrayList<BookInfo>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_sample, container,
				false);
		// ListenActvity supplies this argument when it adds the fragment.
		type = getArguments().getString("type");
		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swiperefresh);
		// The spinner cycles through these four colours while refreshing.
		mSwipeRefreshLayout.setColorScheme(R.color.green, R.color.purple,
				R.color.orange, R.color.blue);

		// ListFragment expects a custom layout to contain a ListView with the id
		// android.R.id.list.
		mListView = (ListView) view.findViewById(android.R.id.list);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// 有本地缓存时直接读取，否则从网络加载
		if (ValidateUtils.isExist("/sdcard/calmera/" + type + "/calmera" + type
				+ "book.JSON")) {
			// The cached body goes through getList, which keeps only icon, name and id; a network
			// load also keeps description and publish time.
			String booklist = ValidateUtils.readFromFile(getActivity(),
					"/sdcard/calmera/" + type + "/calmera" + type + "book.JSON");
			list = getList(booklist);
			mListAdapter = new ListenAdapter(getActivity(), list);
			mListView.setAdapter(mListAdapter);
			mListView.setOnItemClickListener(new myOnclickListener());
		} else {
			initiateRefresh();
		}
		// Registered in both branches, so a swipe always re-fetches, even when the cache was
		// shown.
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						initiateRefresh();

					}
				});
	}

	private void initiateRefresh() {

		initList();

	}

	/**
	 * Reads bookicon, bookname and bookid from each object of the "List" array into a fresh list2.
	 * A JSONException stops parsing but is caught, so the books read before the bad entry are
	 * returned; a string that is not JSON at all gives an empty list.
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

	private List initList() {

		// Each refresh starts a new list. The callback fills it and then shows it; until then the
		// list shown stays in its adapter, which the click listener reads.
		list = new ArrayList<BookInfo>();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", "100001");
		params.addBodyParameter("type", type);

		HttpUtils http = new HttpUtils();
		String requestUrl = "http://books.example/api_private/E_getbooklist.php";
		// The callback runs after send returns, so the list returned by initList is still empty at
		// that point.
		http.send(HttpRequest.HttpMethod.POST, requestUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println(responseInfo.contentType);
						System.out.println(responseInfo.result);
						System.out.println(responseInfo.result.toString());
						try {
							// With no "{" in the response the whole body is parsed, and its
							// JSONException is caught below.
							String s = responseInfo.result.toString();
							// 跳过返回内容中第一个"{"之前的字符
							s = s.substring(Math.max(0, s.indexOf("{")));
							JSONObject jsonObject = new JSONObject(s);

							String status = (String) jsonObject.get("Status");

							// Any Status other than "Success" only stops the spinner; the cache
							// and the shown list are left as they were.
							if (status.equals("Success")) {
								if (ValidateUtils.isExist("/sdcard/calmera/"
										+ type + "/calmera"
										+ type + "book.JSON")) {
									ValidateUtils.fileDelete("/sdcard/calmera/"
											+ type + "/calmera" + type
											+ "book.JSON");
									// Passes only the file name and type; the read side above uses
									// the full path /sdcard/calmera/<type>/calmera<type>book.JSON.
									ValidateUtils.SavedToText(getActivity(), s,
											"/calmera" + type + "book.JSON",
											type);
								} else {
									ValidateUtils.SavedToText(getActivity(), s,
											"/calmera" + type + "book.JSON",
											type);
								}

								// The cache is rewritten before this loop, so an entry missing one
								// of the five keys throws after the file already holds the new
								// body; the catch then stops the spinner without rebinding, and
								// the next start shows that body through getList.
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
								// The user has left this screen: the cache is written, nothing
								// is shown.
								if (getActivity() == null) {
									return;
								}
								mListAdapter = new ListenAdapter(getActivity(),
										list);
								mListView.setAdapter(mListAdapter);
								mListView
										.setOnItemClickListener(new myOnclickListener());
								// On this path the spinner stops only when the fragment is still
								// attached.
								onRefreshComplete(list);
							} else {
								onRefreshComplete(list);
							}
						} catch (JSONException e) {
							onRefreshComplete(list);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The spinner stops even when detached, but the toast needs a Context and
						// is skipped when getActivity() is null.
						onRefreshComplete(list);
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "网络异常，请检查您的网络连接",
									Toast.LENGTH_LONG).show();
						}
					}
				});
		return list;

	}

	/**
	 * Only stops the refresh indicator; result is not used.
	 */
	private void onRefreshComplete(List<BookInfo> result) {
		mSwipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * bookList is read directly by myOnclickListener to find the tapped book's id.
	 */
	public class ListenAdapter extends BaseAdapter {

		private List<BookInfo> bookList;
		private LayoutInflater inflater;

		public ListenAdapter(Context context, List<BookInfo> results) {
			this.bookList = results;
			inflater = LayoutInflater.from(context);
		}

		public ListenAdapter() {
		}

		@Override
		public int getCount() {
			return bookList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the book; callers needing the book read bookList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A null convertView means no row to reuse, so one is inflated with parent for its
			// layout params but not attached, as the ListView adds it itself, and its views are
			// cached in a ViewHolder tag.
			if (convertView == null) {
				// 这里必须写false
				convertView = inflater.inflate(R.layout.xml_booklist_item,
						parent, false);
				viewHolder = new ViewHolder();
				viewHolder.text1 = (TextView) convertView
						.findViewById(R.id.tv_bookname);
				viewHolder.text2 = (TextView) convertView
						.findViewById(R.id.tv_publishtime);

				viewHolder.text3 = (TextView) convertView
						.findViewById(R.id.tv_publishcpny);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			BookInfo book = bookList.get(position);
			viewHolder.text1.setText(book.getBookName());

			return convertView;
		}

	}

	private static class ViewHolder {
		TextView text1;
		TextView text2;
		TextView text3;
		ImageView image;

	}

	public class myOnclickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent intent = new Intent(ListenFragment.this.getActivity(),
					ListenInfoActvity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("type", type);
			Log.d("type", "la" + type);
			// The shown adapter's books are read, so a tap while a refresh is under way opens the
			// book on screen.
			mBundle.putString("bookid", mListAdapter.bookList.get(position).getBookId());
			intent.putExtras(mBundle);
			startActivity(intent);
		}
	}

}
