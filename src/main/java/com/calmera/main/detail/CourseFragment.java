/*
 * Lists packages from a local xUtils database cache, filtered by the "hello" argument: "1" shows
 * rows with appinit 0, and any other value shows rows with appinit 1. onViewCreated binds the
 * cached rows and calls the server when the cache query gives null. Pull-to-refresh calls the
 * server too. A refresh posts the stored user id, upserts each returned package by packageid,
 * queries the same filter again, rebinds a new adapter and stops the spinner. Tapping a row opens
 * Dis2Activity with that package's fields. Icons load through Universal Image Loader with rounded
 * corners and fade in the first time each URI appears.
 */
package com.calmera.main.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.eomdou.domain.CalmeraAllPackage;
import cn.com.eomdou.domain.CalmeraPackage;
import cn.com.eomdou.domain.CalmeraUserInfo;
import cn.com.eomdou.util.Constants;

import com.calmera.eemm.R;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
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

public class CourseFragment extends ListFragment {

	protected ImageLoader imageLoader;
	private static final int LIST_ITEM_COUNT = 20;

	/**
	 * The list currently bound to the adapter; item clicks index into it, so it must stay the same
	 * list the adapter was built from.
	 */
	private List<CalmeraAllPackage> packageList;

	private SwipeRefreshLayout mSwipeRefreshLayout;

	private String userid;
	private String packageid;
	private String type;
	private String typestring;
	private String mytypeString;
	private String packageidString;
	/**
	 * Only the "hello" key is set here; onViewCreated calls equals on it, so a fragment made this
	 * way must get a non-null t.
	 */
	static CourseFragment newInstance(String t) {
		CourseFragment f = new CourseFragment();

		// Supply the type as an argument.
		Bundle args = new Bundle();
		args.putString("hello", t);
		f.setArguments(args);

		return f;
	}
	private ListenAdapter mListAdapter;
	private ListView myListView;

	private List<CalmeraPackage> packages=new ArrayList<CalmeraPackage>();
	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		packageList=new ArrayList<CalmeraAllPackage>();
		imageLoader = ImageLoader.getInstance();
		// The user id is read once per fragment, from the first CalmeraUserInfo row, and stays
		// null when there is no row or the query throws.
		DbUtils dbUtils = DbUtils.create(getActivity());
		try {
			CalmeraUserInfo user = dbUtils.findFirst(Selector.from(CalmeraUserInfo.class));
			if(user!=null)
				userid = user.getUserid();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout. cofactivity_all_package, container, false);
		final Bundle bundle = getArguments();

		// A Bundle built by newInstance has no "type" or "packageid" key, so these two fields get
		// null from it.
		type= bundle.getString("type");
		packageid=bundle.getString("packageid");
		typestring=bundle.getString("hello");



		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);

		// setColorScheme takes color resource ids and cycles through these four in the refresh
		// indicator.
		mSwipeRefreshLayout.setColorScheme(R.color.green, R.color.purple, R.color.orange, R.color.blue);
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		// The default package image stands in while loading, for an empty URI and on failure;
		// bitmaps are cached in memory and on disk and drawn with 20-pixel rounded corners.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.package_default)
				.showImageForEmptyUri(R.drawable.package_default)
				.showImageOnFail(R.drawable.package_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.build();

		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		myListView = (ListView)view.findViewById(R.id.lv_package);

		DbUtils dbUtils = DbUtils.create(getActivity());
		try {
			// Maps the tab argument to the appinit column, for example "1" → appinit = 0 and "2" →
			// appinit = 1.
			if(typestring.equals("1")){
				packageList = dbUtils.findAll(Selector.from(CalmeraAllPackage.class).where("appinit", "=", "0"));
			}else{
				packageList = dbUtils.findAll(Selector.from(CalmeraAllPackage.class).where("appinit", "=", "1"));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// When the query gives null, nothing is bound yet and a network fetch fills the list
		// later.
		if(packageList!=null){
			mListAdapter = new ListenAdapter(getActivity(), packageList);
			myListView.setAdapter(mListAdapter);
			myListView.setOnItemClickListener(new myOnItemClickListener());
		}else{
			initiateRefresh();
		}
		// Queries the whole table whatever the filter; a null result also starts a fetch, so when
		// both queries give null two requests are sent.
		DbUtils db = DbUtils.create(getActivity());
		try {
			packages = db.findAll(Selector.from(CalmeraAllPackage.class));
			if(packages==null){
				initiateRefresh();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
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
	 * Returns packageList as it stands when the call is made, because the response arrives later
	 * in onSuccess, which replaces the field.
	 */
	private List initList(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid",userid);
		HttpUtils http = new HttpUtils();
		String requestUrl = Constants.CALMERA_URL;
		requestUrl = requestUrl + "/api_private/E_getpackagelist.php";
		http.send(HttpRequest.HttpMethod.POST,
				requestUrl,
				params,
				new RequestCallBack<String>(){

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println(responseInfo.contentType);
						System.out.println(responseInfo.result);
						System.out.println(responseInfo.result.toString());
						try {
							String res = responseInfo.result.toString();
							// Skips any text before the first '{' so JSONObject parses from the
							// start of the object. With no '{' the whole body fails to parse.
							res = res.substring(Math.max(0, res.indexOf("{")));
							// The user has left this screen: nothing to show or store.
							if(getActivity()==null)
								return;
							DbUtils dbUtils = DbUtils.create(getActivity());
							JSONObject jsonObject = new JSONObject(res);
							// The response must have a top-level "Package" array; if it is
							// missing, JSONException stops the spinner and the list keeps its old
							// contents.
							JSONArray resultArray = jsonObject.getJSONArray("Package");
							for(int i=0;i<resultArray.length();i++)
							{
								CalmeraAllPackage myPackage = new CalmeraAllPackage();
								JSONObject packageJsonObject = resultArray.getJSONObject(i);
								myPackage.setPackageid(packageJsonObject.getString("packageid"));
								myPackage.setPackagename(packageJsonObject.getString("packagename"));
								myPackage.setPrice(packageJsonObject.getString("price"));
								myPackage.setDescription(packageJsonObject.getString("description"));
								// finish and appinit are read as ints; a value that is not numeric
								// throws JSONException and ends the loop for the remaining items.
								myPackage.setFinish(packageJsonObject.getInt("finish"));
								myPackage.setAppinit(packageJsonObject.getInt("appinit"));
								myPackage.setPackageicon(packageJsonObject.getString("packageicon"));


								// Upsert by packageid: a matching row is deleted and then the new
								// one is saved, so each packageid from the server ends up in a
								// single row, and rows the server no longer returns stay in the
								// table.
								CalmeraAllPackage packageEnttiy=dbUtils.findFirst(Selector.from(CalmeraAllPackage.class).where("packageid", "=", packageJsonObject.getString("packageid")));
								if(packageEnttiy==null){
									dbUtils.saveBindingId(myPackage);
								}else{
									dbUtils.delete(packageEnttiy);
									dbUtils.saveBindingId(myPackage);
								}
							}
							// Queries the table again with the same filter as onViewCreated, so
							// the list shows the merged cache and not just the response.
							if(typestring.equals("1")){
								packageList = dbUtils.findAll(Selector.from(CalmeraAllPackage.class).where("appinit", "=", "0"));
							}else{
								packageList = dbUtils.findAll(Selector.from(CalmeraAllPackage.class).where("appinit", "=", "1"));
							}
							if(packageList!=null){
								mListAdapter = new ListenAdapter(getActivity(), packageList);
								myListView.setAdapter(mListAdapter);
								myListView.setOnItemClickListener(new myOnItemClickListener());
								// On success the refresh spinner is stopped once a non-null list
								// is bound.
								onRefreshComplete();
							}
						} catch (JSONException e) {
							onRefreshComplete();
							e.printStackTrace();
						} catch (DbException e) {
							onRefreshComplete();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						onRefreshComplete();
						if(getActivity()!=null)
							Toast.makeText(getActivity(), "网络异常，请检查您的网络连接", Toast.LENGTH_LONG).show();
					}
				});
		return packageList;
	}

	/**
	 * Stops the pull-to-refresh spinner; called on success, on parse or database errors, and on
	 * network failure.
	 */
	private void onRefreshComplete() {

		mSwipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * The URI list is static, so each image fades in only the first time it is shown across all
	 * adapters; it is synchronized because loader callbacks add to it.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Plays the 500 ms fade only for a bitmap that actually loaded.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	public class ListenAdapter extends BaseAdapter {

		/**
		 * The constructor overwrites this with the context passed in.
		 */
		private Context mContext = getActivity();
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private LayoutInflater inflate;
		private List<CalmeraAllPackage> myPackageList;

		public ListenAdapter(Context context,List<CalmeraAllPackage> packages) {
			mContext=context;
			inflate = LayoutInflater.from(context);
			myPackageList=packages;
		}

		@Override
		public int getCount() {
			return myPackageList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the package entity.
			return position;

		}

		@Override
		public long getItemId(int position) {

			return position;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;

			// A recycled row keeps its ViewHolder in the tag, so the findViewById lookups happen
			// only when a row is first inflated.
			if (convertView == null) {
				view = inflate.inflate(R.layout.package_list_item, parent,
						false);
				holder = new ViewHolder();
				holder.text1 = (TextView) view
						.findViewById(R.id.tv_package_title);
				holder.text2=(TextView)view.findViewById(R.id.tv_total_time);
				holder.image = (ImageView) view.findViewById(R.id.iv_package_photo);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.text1.setText(myPackageList.get(position).getPackagename()
					.toString());
			holder.text2.setText("价格: "+myPackageList.get(position).getPrice()+"元");
			// Icon paths are relative to the base URL, for example "icons/a.png" becomes
			// CALMERA_URL + "/icons/a.png".
			String url = Constants.CALMERA_URL+"/"+myPackageList.get(position)
					.getPackageicon();
			imageLoader.displayImage(url,
					holder.image, options, animateFirstListener);
			return view;

		}

	}
	public class ViewHolder {
		TextView text1;
		TextView text2;
		TextView text3;
		ImageView image;
	}
	public class myOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// position indexes packageList, which is the same list object the current adapter was
			// built with.
			packageidString = packageList.get(position).getPackageid();
			String des=packageList.get(position).getDescription();
			String cos=packageList.get(position).getPrice();
			String name=packageList.get(position).getPackagename();
			String url=packageList.get(position).getPackageicon();


			// Passes the package fields under the extra keys id, des, cos, name and url, the same
			// keys CommentsActivity reads in its onCreate.
			Intent intent=new Intent(getActivity(), Dis2Activity.class);
			intent.putExtra("id", packageidString);

			intent.putExtra("des",des);
			intent.putExtra("cos",cos);
			intent.putExtra("name",name);
			intent.putExtra("url",url);
			startActivity(intent);
		}
	}
}
