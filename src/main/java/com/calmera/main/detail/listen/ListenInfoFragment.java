/*
 * Shows one book's units as groups and their lessons as children in an expandable list, read from
 * the local database and filtered by the bookid and type fragment arguments. Tapping a lesson does
 * one of three things: it opens the lesson screen for the type when the unpacked 1.JSON exists, it
 * unzips an archive that is already downloaded, or it moves the lesson's stored download state
 * between downloading, pause and wait. Downloads themselves start while the list binds rows. A row
 * whose stored state is downloading and whose classid has no handler in myhandlerMap begins
 * fetching its zip. Progress and completion are written back to the database, and completion
 * promotes a waiting lesson of the same book to downloading, so each notifyDataSetChanged drives
 * the queue. Swipe-to-refresh posts to the server's class list, updates stored lesson titles,
 * descriptions and resource urls, and reloads the lists.
 */
package com.calmera.main.detail.listen;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.eomdou.domain.ClassInfo;
import cn.com.eomdou.domain.CalmeraClass;
import cn.com.eomdou.domain.CalmeraClassManager;
import cn.com.eomdou.domain.CalmeraUnit;
import cn.com.eomdou.util.Constants;
import cn.com.eomdou.util.ValidateUtils;

import com.calmera.eemm.R;
import com.calmera.main.MainActivity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pascalwelsch.holocircularprogressbar.HoloCircularProgressBar;
import com.simplealertdialog.SimpleAlertDialog;
import com.simplealertdialog.SimpleAlertDialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment that hosts the lesson list. It also receives the positive and negative clicks of the
 * SimpleAlertDialog it shows, because it is set as that dialog's target fragment.
 */
public class ListenInfoFragment extends ListFragment implements
		SimpleAlertDialog.OnClickListener {

	protected ImageLoader imageLoader;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Class info from the last successful refresh. initList builds list2 from scratch and then
	 * points list at it, so both names refer to the same list after a refresh succeeds.
	 */
	private List<ClassInfo> list;
	private List<ClassInfo> list2;
	/**
	 * bookid, type and packageid come from the arguments. classid is the lesson last tapped, and
	 * classurl is the resource url of the last downloading row bound. The request-code-2 dialog
	 * handler reads classid and classurl.
	 */
	private String bookid, type, classurl,classid,packageid;
	/**
	 * Overwritten by both onChildClick and getChildView, so it only holds the path of whichever
	 * lesson was handled last.
	 */
	private String articlePath;
	/**
	 * progressDialog covers unzipping after a tap, and pd covers the download started from the
	 * request-code-2 dialog.
	 */
	private ProgressDialog progressDialog;
	private ProgressDialog pd;
	private final static String LOG_TAG = ListenInfoFragment.class.getSimpleName();

	/**
	 * Parallel to classlist: classlist.get(i) holds the lessons of unitlist.get(i). loadListDate
	 * replaces unitlist with a new list on each load, while the adapter keeps the list it was
	 * constructed with.
	 */
	private List<CalmeraUnit> unitlist = new ArrayList<CalmeraUnit>();
	/**
	 * The same object is handed to the adapter, so refilling it in place (clear, then
	 * loadListDate) is what lets the adapter see refreshed lessons.
	 */
	private List<List<CalmeraClass>> classlist = new ArrayList<List<CalmeraClass>>();
	private ExpandableListView mExpandableListView;
	private ExpandableAdapter myAdapter;

	/**
	 * Maps a classid to its running download. An entry blocks a second download of the same lesson
	 * when its row binds again. Entries are removed on success or when a paused lesson is tapped,
	 * and every handler is cancelled in onDestroy.
	 */
	private Map<String, HttpHandler> myhandlerMap = new HashMap<String, HttpHandler>();

	/**
	 * Left holding the id of the last unit iterated in loadListDate; it is printed after a dialog
	 * download.
	 */
	private String unitidString;
	/**
	 * Description of the last downloading row bound, used only in the cancel log line.
	 */
	private String classDes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		list = new ArrayList<ClassInfo>();

		list2 = new ArrayList<ClassInfo>();

	}
	/**
	 * Reads the arguments before any list work, so getArguments must carry type and bookid;
	 * packageid is only forwarded to the lesson screen.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sample, container, false);
		Bundle bundle = getArguments();
		type = bundle.getString("type");
		bookid = bundle.getString("bookid");
		packageid=bundle.getString("packageid");

		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swiperefresh);
		mSwipeRefreshLayout.setColorScheme(R.color.green, R.color.purple,
				R.color.orange, R.color.blue);
		mExpandableListView = (ExpandableListView) view
				.findViewById(R.id.myExpandableListView);
		mExpandableListView.setGroupIndicator(null);// 去箭头
		// onViewCreated installs another instance of this listener after the adapter is set.
		mExpandableListView
				.setOnChildClickListener(new myChildItemClickListener());

		return view;
	}
	/**
	 * Decides what a tap does from two facts: whether the unpacked 1.JSON exists, and the lesson's
	 * stored download state. Returning true marks the click as handled.
	 */
	public class myChildItemClickListener implements ExpandableListView.OnChildClickListener {
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			// Stored in the field, so the dialog handlers and the request-code-2 download act on
			// this lesson.
			classid=classlist.get(groupPosition).get(childPosition).getClassid();
			// The presence of 1.JSON inside the lesson folder is what marks a lesson as unpacked
			// and ready to open.
			articlePath="/sdcard/calmera/"+type+"/"+classid+"/1.JSON";
			System.out.println(articlePath);
			DbUtils dbUtils = DbUtils.create(getActivity());
			CalmeraClassManager classManager = null;
			Intent itent = null;
			// Lookup errors are swallowed, so classManager stays null when the query throws.
			try {
				classManager = dbUtils.findFirst(Selector.from(
						CalmeraClassManager.class).where("bookid", "=",
						bookid).and("classid", "=", classid).and("type", "=", type));
			} catch (Exception e2) {

			}

			// Already unpacked: open the screen matching the type and pass type, classid and
			// bookid as extras.
			if (ValidateUtils.isExist(articlePath)) {
				if (Constants.CALMERA_TYPE_LISTEN.equals(type)) {
					itent = new Intent(getActivity(), ListenMainActivity.class);
				} else if (Constants.CALMERA_TYPE_READ.equals(type)) {
					itent = new Intent(getActivity(),
							CopyOfReadMainAcitivity.class);
				} else if (Constants.CALMERA_TYPE_SPEAK.equals(type)) {
					itent = new Intent(getActivity(),
							CopyOfSpeakMainAcitivity.class);
				}
				Bundle mBundle = new Bundle();
				mBundle.putString("type", type);
				mBundle.putString("classid", classid);
				mBundle.putString("bookid", bookid);
				itent.putExtras(mBundle);
				startActivity(itent);
			}// 如果已下载
			else {
				// The zip is downloaded but not unpacked. Any previous res folder is removed first
				// so the unpack starts without one.
				if (classManager.getDownloadstate() == Constants.CALMERA_CLASS_DOWNLOAD_STATE_ALREADY_DOWNLOAD) {
					if (ValidateUtils.isExist("/sdcard/calmera/" + type + "/"
							+ classid + "/res")) {
						ValidateUtils.deleteDirectory("/sdcard/calmera/" + type
								+ "/" + classid + "/res");
					}
					// The unzip runs synchronously inside this click handler. The dialog is
					// dismissed either before the lesson screen starts or in the catch.
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setIndeterminate(true);
					progressDialog.setMessage("Loading...");
					progressDialog.show();
					Log.d("url", "step1");
					File zipFile = new File("/sdcard/calmera/" + type + "/"
							+ classid + "/" + classid + ".zip");
					System.out.println("/sdcard/calmera/" + type + "/" + classid
							+ "/" + classid + ".zip");
					System.out.println("/sdcard/calmera/" + type + "/" + classid);
					try {

						String unzipLocation = "/sdcard/calmera/" + type + "/"
								+ classid;
						ValidateUtils.unzipFiles3(zipFile, unzipLocation);

						if (Constants.CALMERA_TYPE_LISTEN.equals(type)) {
							itent = new Intent(getActivity(),
									ListenMainActivity.class);
						} else if (Constants.CALMERA_TYPE_READ.equals(type)) {
							itent = new Intent(getActivity(),
									CopyOfReadMainAcitivity.class);
						} else if (Constants.CALMERA_TYPE_SPEAK.equals(type)) {
							itent = new Intent(getActivity(),
									CopyOfSpeakMainAcitivity.class);
						}
						progressDialog.dismiss();
						Bundle mBundle = new Bundle();
						mBundle.putString("type", type);
						mBundle.putString("classid", classid);
						mBundle.putString("bookid", bookid);
						itent.putExtras(mBundle);
						startActivity(itent);
						// The row rebinds and now shows the finished icon, since 1.JSON exists.
						myAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						Toast.makeText(getActivity(), e.toString(),
								Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
						e.printStackTrace();
					}
				} else {// 判断是否在下载状态 是停止下载 否开始下载
					// Downloading to pause: cancel the running transfer, store pause, and promote
					// the first waiting lesson of this book and type to downloading. Its row
					// starts the download the next time it binds.
					if (classManager.getDownloadstate() == Constants.CALMERA_CLASS_DOWNLOAD_STATE_DOWNLOADING) {
						classManager
								.setDownloadstate(Constants.CALMERA_CLASS_DOWNLOAD_STATE_PAUSE);
						// The handler is cancelled but stays in the map; it is removed only when
						// the paused lesson is tapped again.
						if (myhandlerMap.get(classid) != null) {
							myhandlerMap.get(classid).cancel();
						}
						try {
							dbUtils.update(classManager);
							CalmeraClassManager classManager2 = dbUtils
									.findFirst(Selector
											.from(CalmeraClassManager.class)
											.where("bookid", "=", bookid)
											.and("downloadstate", "=",
													Constants.CALMERA_CLASS_DOWNLOAD_STATE_WAIT)
											.and("type", "=", type));
							if (classManager2 != null) {
								classManager2
										.setDownloadstate(Constants.CALMERA_CLASS_DOWNLOAD_STATE_DOWNLOADING);
								dbUtils.update(classManager2);
							}
						} catch (DbException e) {
							e.printStackTrace();
						}

						myAdapter.notifyDataSetChanged();
						return true;
					} else {
						// Pause to resume. If another lesson of this book is downloading, this one
						// waits; otherwise it becomes downloading. Example: A is downloading and B
						// is paused, so tapping B stores wait, and B is promoted when A's
						// onSuccess runs.
						if (classManager.getDownloadstate() == Constants.CALMERA_CLASS_DOWNLOAD_STATE_PAUSE) {
							// Dropping the stale handler is required, because getChildView starts
							// a new download only when the map has no entry for the classid.
							if (myhandlerMap.get(classid) != null) {
								myhandlerMap.remove(classid);
							}
							try {
								CalmeraClassManager classManager2 = dbUtils
										.findFirst(Selector
												.from(CalmeraClassManager.class)
												.where("bookid", "=", bookid)
												.and("downloadstate",
														"=",
														Constants.CALMERA_CLASS_DOWNLOAD_STATE_DOWNLOADING)
												.and("type", "=", type));

								if (classManager2 != null) {
									classManager
											.setDownloadstate(Constants.CALMERA_CLASS_DOWNLOAD_STATE_WAIT);
									dbUtils.update(classManager);
								} else {
									classManager
											.setDownloadstate(Constants.CALMERA_CLASS_DOWNLOAD_STATE_DOWNLOADING);
									dbUtils.update(classManager);
								}
							} catch (DbException e) {
								e.printStackTrace();
							}
							myAdapter.notifyDataSetChanged();
							return true;
						}
						else {
							// Not yet downloaded, or waiting. A network connection is required
							// before any state change.
							if (!ValidateUtils
									.isNetworkConnected(getActivity())) {
								Toast.makeText(getActivity(), "请检查网络连接",
										Toast.LENGTH_LONG).show();
								return true;
							} else {
								// On a non-wifi connection the user must confirm. The button that
								// stores downloading is the negative one; the positive one does
								// nothing.
								if (!ValidateUtils.isWifiConnected(getActivity())) {
									new AlertDialog.Builder(getActivity())
											.setTitle(R.string.at_tishi)
											// 设置对话框的内容
											.setMessage("你现在所处的并非wifi环境，是否继续下载")
											// 设置对话框的确定按钮文本
											.setPositiveButton(
													"取消",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {

														}
													})
											// 设置对话框的取消按钮
											.setNegativeButton(
													"继续",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															try {

																// Re-reads the record for the classid field and
																// stores downloading. Unlike the wifi branch, it
																// does not look for another downloading lesson
																// first.
																CalmeraClassManager classManager = dbUtils
																		.findFirst(Selector
																				.from(CalmeraClassManager.class)
																				.where("bookid",
																						"=",
																						bookid)
																				.and("classid",
																						"=",
																						classid)
																				.and("type",
																						"=",
																						type));
																classManager
																		.setDownloadstate(Constants.CALMERA_CLASS_DOWNLOAD_STATE_DOWNLOADING);
																dbUtils.update(classManager);
															} catch (Exception e) {

															}
															myAdapter
																	.notifyDataSetChanged();
														}
													})
											// 是否可以直接取消
											.setCancelable(false)
											// 创建一个AlertDialog对话框
											.show();
									return true;
								} else {
									// Queue rule: if any lesson of this book and type is
									// downloading, the tapped one waits; otherwise it becomes
									// downloading. Example: tapping a waiting lesson while nothing
									// downloads starts it.
									try {

										CalmeraClassManager classManager2 = dbUtils
												.findFirst(Selector
														.from(CalmeraClassManager.class)
														.where("bookid", "=",
																bookid)
														.and("classid", "=",
																classid)
														.and("type", "=", type));

										List<CalmeraClassManager> classManagersList = dbUtils
												.findAll(Selector
														.from(CalmeraClassManager.class)
														.where("bookid", "=",
																bookid)
														.and("type", "=", type));

										// The tapped lesson is itself in this list, but in this
										// branch its state is never downloading, so it cannot
										// match itself.
										for (int i = 0; i < classManagersList
												.size(); i++) {
											if (classManagersList.get(i)
													.getDownloadstate() == Constants.CALMERA_CLASS_DOWNLOAD_STATE_DOWNLOADING) {// 是否有正在下载的
												classManager2
														.setDownloadstate(Constants.CALMERA_CLASS_DOWNLOAD_STATE_WAIT);
												dbUtils.update(classManager2);
											}
										}
										if (classManager2.getDownloadstate() != Constants.CALMERA_CLASS_DOWNLOAD_STATE_WAIT) {// 没有正在下载的
											classManager2
													.setDownloadstate(Constants.CALMERA_CLASS_DOWNLOAD_STATE_DOWNLOADING);
											dbUtils.update(classManager2);
										}

									} catch (Exception e) {

									}
									myAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				}
			}
			// Reached after opening or unzipping a lesson and after the wifi branch; returns false
			// for these cases.
			return false;
		}
	}

	/**
	 * Builds the adapter from the database and expands every group. An empty book shows a
	 * non-cancelable dialog whose request code 3 leads to MainActivity via
	 * onDialogPositiveButtonClicked.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		loadListDate();
		myAdapter = new ExpandableAdapter(unitlist, classlist, getActivity());

		mExpandableListView.setAdapter(myAdapter);
		if (unitlist != null && unitlist.size() != 0) {
			for (int i = 0; i < unitlist.size(); i++) {
				mExpandableListView.expandGroup(i);
			}
		} else {
			SimpleAlertDialogFragment dialogFragment = new SimpleAlertDialogFragment.Builder()
					.setTitle(R.string.at_tishi)
					.setMessage(R.string.at_tishi_content).setCancelable(false)
					.setPositiveButton(R.string.at_conform).setRequestCode(3).create();
			// Targeting this fragment routes the dialog's button callbacks to this fragment's
			// SimpleAlertDialog.OnClickListener methods.
			dialogFragment.setTargetFragment(this, 3);
			dialogFragment.show(getFragmentManager(), "dialog");

		}
		mExpandableListView
		.setOnChildClickListener(new myChildItemClickListener());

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
	 * Posts bookid and type to the class list endpoint. The response is handled in the callback,
	 * so the list returned here is the one from before this request.
	 */
	private List initList() {

		// A fresh list per request; list still refers to the previous result until onSuccess
		// reassigns it.
		list2 = new ArrayList<ClassInfo>();
		RequestParams params = new RequestParams();
		params.addBodyParameter("bookid", bookid);
		params.addBodyParameter("type", type);
		
		HttpUtils http = new HttpUtils();
		String requestUrl = Constants.CALMERA_URL;
		requestUrl += "/api_private/E_getclasslist.php";
		System.out.println(requestUrl);
		http.send(HttpRequest.HttpMethod.POST,
				requestUrl, params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println(responseInfo.contentType);
						System.out.println(responseInfo.result);
						System.out.println(responseInfo.result.toString());
						try {
							// Expects an object whose "list" array holds objects with classid,
							// classurl, description and classname. Any parse or database exception
							// skips the rest, but the refresh indicator is still cleared.
							JSONArray array = new JSONObject(responseInfo.result).getJSONArray("list");
							DbUtils dbUtils = DbUtils.create(getActivity());
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								ClassInfo classinfo = new ClassInfo();
								classinfo.setClassId(object.getString("classid"));
								classinfo.setClassUrl(object.getString("classurl"));
								classinfo.setClassDescription(object.getString("description"));
								classinfo.setClassName(object.getString("classname"));
								list2.add(classinfo);
								// Only lessons already stored for this book and type are updated;
								// lessons the server adds are not inserted here.
								CalmeraClass entity = dbUtils.findFirst(Selector.from(CalmeraClass.class)
										.where("bookid", "=", bookid).and("classid", "=", object.getString("classid"))
										.and("type", "=", type));
								if (entity != null) {
									entity.setTitle(object.getString("classname"));
									entity.setClassdes(object.getString("description"));
									entity.setResurl(object.getString("classurl"));
									dbUtils.update(entity);
								}
							}
							list = list2;
							// Cleared first because loadListDate appends one lesson list per unit;
							// without the clear the groups would be followed by duplicate lists.
							classlist.clear();
							loadListDate();
							myAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
						onRefreshComplete();
					}

				
					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println(error.toString() + "errrrrrr" + msg);
						error.printStackTrace();

						onRefreshComplete();
					}
				});

		System.out.println(list.size() + "jjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjj");
		return list;
	}

	@Override
	public void onDestroy() {
		// Downloads stop with the table; their lessons stay downloading, so the table opened
		// again resumes them.
		for (HttpHandler handler : myhandlerMap.values()) {
			handler.cancel();
		}
		super.onDestroy();
	}

	private void onRefreshComplete() {
		mSwipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * Reads this book's units, then for each unit its lessons of the current type, and appends one
	 * list per unit to classlist. This keeps classlist index-aligned with unitlist, which the
	 * adapter relies on. A null unit result leaves both untouched.
	 */
	public void loadListDate() {

		DbUtils dbUtils = DbUtils.create(getActivity());
		List<CalmeraUnit> entityUnitList;
		try {
			entityUnitList = dbUtils.findAll(Selector
					.from(CalmeraUnit.class).where("bookid", "=", bookid));
			if (entityUnitList != null) {
				unitlist = entityUnitList;
				int size = entityUnitList.size(); // 单元列表
				// unitlist and entityUnitList are the same object, so removing here also shortens
				// the loop below. Example: 4 stored units become 3 groups with 3 lesson lists.
				if (unitlist.size() == 4) {
					unitlist.remove(unitlist.size() - 1); // 去掉默认的包 DEFAULT_UNIT
				}
				for (int i = 0; i < entityUnitList.size(); i++) {
					unitidString = entityUnitList.get(i).getUnitid();
					List<CalmeraClass> entityclasslist = new ArrayList<CalmeraClass>();
					entityclasslist = dbUtils.findAll(Selector
							.from(CalmeraClass.class)
							.where("unitid", "=", unitidString)
							.and("type", "=", type)); // 获取该单元的课程列表
					// null while no lesson was ever stored (no table yet): the unit shows no lessons.
					classlist.add(entityclasslist != null ? entityclasslist : new ArrayList<CalmeraClass>());
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cached views of a group row, stored as the row's tag.
	 */
	private static class ViewHolder {
		// 分组图片
		ImageView image;
		LinearLayout linearLayout;

		ImageView imageSq;
		ImageView imageZk;
		// 分组文字
		TextView text1;
		TextView text2;

		TextView text3;

	}

	// 子项
	private static class ChildViewHolder {
		/**
		 * Cached views of a lesson row; getChildView toggles the learned, learning and download
		 * widgets by the lesson's stored state and type.
		 */
		ImageView image;
		TextView text1;
		// 标记是否已学习
		ImageView imGreenLearned;// 绿色听
		ImageView imageOrgLearned;// 橙色说
		ImageView imageBlueLearned;

		// 标记是否正在学习
		ImageView imageGreenLearning;
		ImageView imageOrgLearning;
		ImageView imageBlueLearning;

		/**
		 * The download widgets: the start button, the progress ring while downloading, the paused
		 * ring, the finished icon and the wait icon. Only those matching the current download
		 * state are made visible.
		 */
		HoloCircularProgressBar downloadProgressBar;// 下载
		HoloCircularProgressBar downloadingProgressBar;// 正在下载
		HoloCircularProgressBar  downloadPauseProgressbar;
		ImageView finish;
		ImageView wait;// 等待下载

	}

	// adapter
	private class ExpandableAdapter extends BaseExpandableListAdapter {

		/**
		 * Groups and their per-group lesson lists; both are the references passed in, not copies.
		 */
		private List<CalmeraUnit> myunitlist;
		private List<List<CalmeraClass>> myclasslist;// 不能直接List<CalmeraClass>,因为会造成ChildList中的一对多关系

		private LayoutInflater inflater;

		public ExpandableAdapter(List<CalmeraUnit> myunitlist,
				List<List<CalmeraClass>> myclasslist, Context c) {
			this.myunitlist = myunitlist;
			this.myclasslist = myclasslist;
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getGroupCount() {
			return myunitlist.size();
		}

		/**
		 * 获取某组的子对象的个数
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			// Relies on classlist holding a list for every group index, which loadListDate
			// guarantees by substituting an empty list.
			return myclasslist.get(groupPosition).size();
		}

		/**
		 * 返回某组的对象
		 */
		@Override
		public Object getGroup(int groupPosition) {
			return myunitlist.get(groupPosition);
		}

		/**
		 * 返回某组子项的对象
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return myclasslist.get(groupPosition).get(childPosition);
		}

		/**
		 * 返回某组的ID
		 */
		@Override
		public long getGroupId(int groupPosition) {
			// Every id is 0 and hasStableIds returns false, so the list cannot tell rows apart by
			// id.
			return 0;
		}

		/**
		 * 返回某组子项的ID
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		/**
		 * 得到子项ID是否为特定的，如果是返回真
		 */
		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * 获取显示指定组的视图对象
		 * 
		 * @param groupPosition
		 *            组位置
		 * @param isExpanded
		 *            该组是展开状态还是伸缩状态
		 * @param convertView
		 *            重用已有的视图(View)对象
		 * @param parent
		 *            返回的视图(View)对象始终依附于的视图组
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Units named DEFAULT_UNIT get an empty untagged View instead of a header, which is
			// why reuse also checks for a missing tag.
			View v = convertView;
			if (!myunitlist.get(groupPosition).getUnitname()
					.equals("DEFAULT_UNIT")) {// 默认不显示，默认的单元名称为DEFAULT_UNIT
				ViewHolder holder = null;

				// A default unit's empty view may come back here for recycling.
				if (convertView == null || convertView.getTag() == null) {// optimize

					v = inflater.inflate(R.layout.cofitem_xml_listeninfo,
							parent, false);// 关联视图
					holder = new ViewHolder();
					holder.text1 = (TextView) v.findViewById(R.id.tv_unit);
					holder.text2 = (TextView) v.findViewById(R.id.tv_des);
					holder.linearLayout = (LinearLayout) v
							.findViewById(R.id.ll_bg);
					v.setTag(holder);
				} else {

					holder = (ViewHolder) v.getTag();

				}
				holder.text1.setText(myunitlist.get(groupPosition)
						.getUnitname());

				String deString = myunitlist.get(groupPosition).getUnitdes();

				if (deString != null) {
					holder.text2.setText(deString);
				} else {
					holder.text2.setText("");
				}
				// Every visible header uses the same light grey background.
				holder.linearLayout
						.setBackgroundColor(Color.rgb(241, 241, 241));
			} else {
				v = new View(parent.getContext());// an empty view: no header for the default unit
			}
			return v;
		}

		/**
		 * 获取一个视图对象，显示指定组中的指定子元素数据。
		 * 
		 * @param groupPosition
		 *            组位置
		 * @param childPosition
		 *            子元素位置
		 * @param isLastChild
		 * @param convertView
		 *            重用已有的视图(View)对象
		 * @param parent
		 *            返回的视图(View)对象始终依附于的视图组
		 * @return 返回一个视图(View)对象
		 */
		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Binds one lesson row: the title, the learning-state icons for the current type, the
			// progress rings and their colours, and the visible download widget. It also starts
			// the lesson's download when its stored state is downloading and no handler is
			// registered.
			View v = convertView;
			ChildViewHolder holder = null;

			// A recycled view keeps its ChildViewHolder in the tag, so only new views look up
			// their children.
			if (convertView == null) {
				v = inflater.inflate(R.layout.cofitem_xml_childinfo, parent,
						false);
				holder = new ChildViewHolder();
				holder.text1 = (TextView) v.findViewById(R.id.tv_des);

				holder.image = (ImageView) v.findViewById(R.id.iv_weixuexi);

				holder.imGreenLearned = (ImageView) v
						.findViewById(R.id.iv_learned_green);
				holder.imageOrgLearned = (ImageView) v
						.findViewById(R.id.iv_learned_org);
				holder.imageBlueLearned = (ImageView) v
						.findViewById(R.id.iv_learned_blue);

				holder.imageGreenLearning = (ImageView) v
						.findViewById(R.id.iv_learning_liten);
				holder.imageBlueLearning = (ImageView) v
						.findViewById(R.id.iv_learning_read);
				holder.imageOrgLearning = (ImageView) v
						.findViewById(R.id.iv_learning_speak);

				// 下载
				holder.downloadProgressBar = (HoloCircularProgressBar) v
						.findViewById(R.id.hcp_download);
				holder.downloadPauseProgressbar=(HoloCircularProgressBar)v.findViewById(R.id.hcp_download_pause);
				holder.downloadingProgressBar = (HoloCircularProgressBar) v
						.findViewById(R.id.hcp_downloading);
				holder.finish = (ImageView) v.findViewById(R.id.ib_download);
				holder.wait = (ImageView) v.findViewById(R.id.ib_wait);
				v.setTag(holder);
			} else {
				holder = (ChildViewHolder) v.getTag();
			}
			holder.text1.setText(myclasslist.get(groupPosition).get(childPosition).getTitle());
				
			// 判断显示learned的图片
			// 根据classid判断activie学习情况
			CalmeraClassManager classManager;

			// Kept in this row, not in the classid field, which names the lesson last tapped.
			final String classid = classlist.get(groupPosition).get(childPosition).getClassid();
			// The lesson's record is read from the database on every bind, so row state always
			// reflects the stored download and learning state.
			DbUtils dbUtils = DbUtils.create(getActivity());
			classManager = null;
			try {
				classManager = dbUtils.findFirst(Selector
						.from(CalmeraClassManager.class).where("bookid", "=", bookid)
						.and("classid", "=", classid).and("type", "=", type));
				// The learned icon of the current type shows for a learned lesson, and the
				// learning icon for one in progress. A lesson not yet learned shows the default
				// icon.
				if (classManager.getState() == Constants.CALMERA_CLASS_STATE_LEARENED) {
					holder.image.setVisibility(View.INVISIBLE);
					if (Constants.CALMERA_TYPE_READ.equals(type)) {

						holder.imageBlueLearned.setVisibility(View.VISIBLE);
					} else if (Constants.CALMERA_TYPE_SPEAK.equals(type)) {

						holder.imageOrgLearned.setVisibility(View.VISIBLE);

					} else if (Constants.CALMERA_TYPE_LISTEN.equals(type)) {
						holder.imGreenLearned.setVisibility(View.VISIBLE);
					}
				} else if (classManager.getState() == Constants.CALMERA_CLASS_STATE_NOT_LEAREN) {
					holder.image.setVisibility(View.VISIBLE);
					if (Constants.CALMERA_TYPE_READ.equals(type)) {
						holder.imageBlueLearned.setVisibility(View.INVISIBLE);

					} else if (Constants.CALMERA_TYPE_SPEAK.equals(type)) {
						holder.imageOrgLearned.setVisibility(View.INVISIBLE);

					} else if (Constants.CALMERA_TYPE_LISTEN.equals(type)) {
						holder.imGreenLearned.setVisibility(View.INVISIBLE);
					}

				} else if (classManager.getState() == Constants.CALMERA_CLASS_STATE_LEARENING) {
					holder.image.setVisibility(View.INVISIBLE);
					if (Constants.CALMERA_TYPE_READ.equals(type)) {
						holder.imageBlueLearning.setVisibility(View.VISIBLE);
					} else if (Constants.CALMERA_TYPE_SPEAK.equals(type)) {
						holder.imageOrgLearning.setVisibility(View.VISIBLE);
					} else if (Constants.CALMERA_TYPE_LISTEN.equals(type)) {
						holder.imageGreenLearning.setVisibility(View.VISIBLE);
					}

				}

			} catch (DbException e1) {
				e1.printStackTrace();
			}

			// 根据type设置下载图片颜色
			holder.downloadProgressBar.setProgress(classManager.getProgress());

			holder.downloadProgressBar.setThumbEnabled(false);
			holder.downloadProgressBar.setMarkerEnabled(false);
			holder.downloadProgressBar.setProgressBackgroundColor(Color.rgb(
					206, 206, 206));
			holder.downloadProgressBar.setWheelSize(4);

			holder.downloadingProgressBar.setProgress(classManager.getProgress());
			holder.downloadingProgressBar.setThumbEnabled(false);
			holder.downloadingProgressBar.setMarkerEnabled(false);
			holder.downloadingProgressBar.setProgressBackgroundColor(Color
					.rgb(206, 206, 206));
			holder.downloadingProgressBar.setWheelSize(4);
			
			holder.downloadPauseProgressbar.setProgress(classManager.getProgress());
			holder.downloadPauseProgressbar.setThumbEnabled(false);
			holder.downloadPauseProgressbar.setMarkerEnabled(false);
			holder.downloadPauseProgressbar.setProgressBackgroundColor(Color.rgb(206,206,206));
			holder.downloadPauseProgressbar.setWheelSize(4); 
			holder.downloadPauseProgressbar.setBackgroundResource(R.drawable.download_pause);

			// Each type has its own colour and drawables: blue for read, orange for speak and
			// green for listen.
			if (Constants.CALMERA_TYPE_READ.equals(type)) {
				holder.downloadProgressBar
						.setBackgroundResource(R.drawable.read_download_button_selector);
				holder.finish.setImageDrawable(getResources().getDrawable(
						R.drawable.read_yixiazai_button_selector));
							
				holder.downloadProgressBar.setProgressColor(Color.rgb(48, 173,
						214));
				holder.downloadingProgressBar
						.setBackgroundResource(R.drawable.downloading_blue);
				holder.downloadingProgressBar.setProgressColor(Color.rgb(48,
						173, 214));
				holder.downloadPauseProgressbar.setProgressColor(Color.rgb(48,173,214));
			} else if (Constants.CALMERA_TYPE_SPEAK.equals(type)) {
				holder.downloadProgressBar
						.setBackgroundResource(R.drawable.speak_button_selector);
				holder.finish.setImageDrawable(getResources().getDrawable(
						R.drawable.speak_yixiazai_button_selector));
				holder.downloadProgressBar.setProgressColor(Color.rgb(255, 137,
						55));
				holder.downloadingProgressBar
						.setBackgroundResource(R.drawable.downloading_org);
				holder.downloadingProgressBar.setProgressColor(Color.rgb(255,
						137, 55));
				holder.downloadPauseProgressbar.setProgressColor(Color.rgb(255,137,55));
			} else if (Constants.CALMERA_TYPE_LISTEN.equals(type)) {

				holder.downloadProgressBar
						.setBackgroundResource(R.drawable.listen_download_button_selector);
				holder.finish
						.setImageDrawable(getResources().getDrawable(R.drawable.listen_yixiazai_button_selector));
				
				holder.downloadProgressBar.setProgressColor(Color.rgb(19, 220,
						152));
				holder.downloadingProgressBar
						.setBackgroundResource(R.drawable.downloading_green);
				holder.downloadingProgressBar.setProgressColor(Color.rgb(19,
						220, 152));
				holder.downloadPauseProgressbar.setProgressColor(Color.rgb(19,220,152));

			}

			// 动态显示下载按钮还是下载进度条还是已下载

			articlePath = "/sdcard/calmera/" + type + "/"+ classid + "/1.JSON";
 
			// Either a stored already-downloaded state or an existing 1.JSON counts as finished.
			// Otherwise the visible widget follows the state: not downloaded, downloading, wait or
			// pause.
			if (classManager.getDownloadstate() != Constants.CALMERA_CLASS_DOWNLOAD_STATE_ALREADY_DOWNLOAD
					&& !ValidateUtils
							.isExist(articlePath)) {
				if (classManager.getDownloadstate() == Constants.CALMERA_CLASS_DOWNLOAD_STATE_NOT_DOWNLOAD) {
					holder.downloadProgressBar.setVisibility(View.VISIBLE);
					holder.finish.setVisibility(View.INVISIBLE);
					holder.downloadingProgressBar.setVisibility(View.INVISIBLE);
					holder.wait.setVisibility(View.INVISIBLE);
					holder.downloadPauseProgressbar.setVisibility(View.INVISIBLE);
				} else if (classManager.getDownloadstate() == Constants.CALMERA_CLASS_DOWNLOAD_STATE_DOWNLOADING) {
					holder.downloadingProgressBar.setVisibility(View.VISIBLE);
					holder.downloadProgressBar.setVisibility(View.INVISIBLE);
					holder.downloadingProgressBar.setProgress(classManager
							.getProgress());
					holder.finish.setVisibility(View.INVISIBLE);
					holder.wait.setVisibility(View.INVISIBLE);
					holder.downloadPauseProgressbar.setVisibility(View.INVISIBLE);
				} else if (classManager.getDownloadstate() == Constants.CALMERA_CLASS_DOWNLOAD_STATE_WAIT) {
					holder.downloadProgressBar.setVisibility(View.INVISIBLE);
					holder.wait.setVisibility(View.VISIBLE);
					holder.downloadingProgressBar.setVisibility(View.INVISIBLE);
					holder.downloadPauseProgressbar.setVisibility(View.INVISIBLE);
				} 
				else if (classManager.getDownloadstate() == Constants.CALMERA_CLASS_DOWNLOAD_STATE_PAUSE){
					holder.downloadProgressBar.setVisibility(View.INVISIBLE);
					holder.wait.setVisibility(View.INVISIBLE);
					holder.downloadingProgressBar.setVisibility(View.INVISIBLE);
					holder.downloadPauseProgressbar.setVisibility(View.VISIBLE);
		
				}
			} else {// 已下载
				holder.downloadProgressBar.setVisibility(View.INVISIBLE);
				holder.finish.setVisibility(View.VISIBLE);
				holder.downloadingProgressBar.setVisibility(View.INVISIBLE);
				holder.wait.setVisibility(View.INVISIBLE);
				holder.downloadPauseProgressbar.setVisibility(View.INVISIBLE);
			}

			// Binding is what starts downloads. A state change to downloading followed by
			// notifyDataSetChanged starts the transfer once this row is bound.
			if (classManager.getDownloadstate() == Constants.CALMERA_CLASS_DOWNLOAD_STATE_DOWNLOADING) {
				holder.downloadingProgressBar.setVisibility(View.VISIBLE);
				holder.downloadProgressBar.setVisibility(View.INVISIBLE);

				ValidateUtils.getSDPath();

				// Built from the server base and the stored resource url; kept in the field for
				// the request-code-2 download.
				classurl = Constants.CALMERA_URL + "/"
						+ classlist.get(groupPosition).get(childPosition).getResurl();
				classurl =Constants.CALMERA_URL + "/"
						+ classlist.get(groupPosition).get(childPosition).getResurl();
				System.out.println(classurl);
				Log.d("url", classurl);
				classDes = classlist.get(groupPosition).get(childPosition).getClassdes();

				articlePath = "/sdcard/calmera/" + type + "/"
						+ classid + "/1.JSON";
				HttpUtils http = new HttpUtils();
				// At most one handler per classid: a row that binds again while its download runs
				// does not start another.
				if (myhandlerMap.get(classid) == null) {
					final ChildViewHolder holder1 = holder;
					HttpHandler handler = http.download(classurl,
							"/sdcard/calmera/" + type + "/" + classid + "/"
									+ classid + ".zip", true, true,
							new RequestCallBack<File>() {

								@Override
								public void onStart() {

								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {

									Log.d(LOG_TAG, "progress"
											+ current);
									 // current * 100 / total is integer division before the float
									 // divide. Example: 1023 of 2048 bytes gives 102300 / 2048 =
									 // 49, so the progress is 0.49.
									 holder1.downloadingProgressBar
									 .setProgress((float) (current * 100 /
									 total) / 100);
									DbUtils dbUtils = DbUtils
											.create(getActivity());
									CalmeraClassManager classManager2;
									try {
										classManager2 = dbUtils.findFirst(Selector
                                                .from(CalmeraClassManager.class)
                                                .where("bookid", "=", bookid)
                                                .and("classid", "=", classid)
                                                .and("type", "=", type));
										// Saved so that a row bound later, or the row after a
										// restart, shows the same progress.
										classManager2.setProgress((float) (current * 100 / total) / 100);
										dbUtils.update(classManager2);
									} catch (Exception e) {
									}
								}

								@Override
								public void onCancelled() {

									Log.d("progress", classDes + "cancel");
									System.out
											.println(classDes + "cancel");
									super.onCancelled();
								}

								// Marks the lesson downloaded, promotes one waiting lesson of the
								// book to downloading, and rebinds so the promoted row starts its
								// download. The map entry is removed only if these database steps
								// succeed.
								@Override
								public void onSuccess(
										ResponseInfo<File> responseInfo) {

									DbUtils dbUtils = DbUtils
											.create(getActivity());

									try {
										CalmeraClassManager classManager2 = dbUtils.findFirst(Selector
                                                .from(CalmeraClassManager.class)
                                                .where("bookid", "=", bookid)
                                                .and("classid", "=", classid)
                                                .and("type", "=", type));
										classManager2
												.setDownloadstate(Constants.CALMERA_CLASS_DOWNLOAD_STATE_ALREADY_DOWNLOAD);
										dbUtils.update(classManager2);
										CalmeraClassManager classManager3= dbUtils.findFirst(Selector.from(CalmeraClassManager.class).where("bookid", "=", bookid).and("downloadstate", "=", 
												Constants.CALMERA_CLASS_DOWNLOAD_STATE_WAIT).
                                                and("type", "=", type));
										if (classManager3!=null) {
											classManager3
											.setDownloadstate(Constants.CALMERA_CLASS_DOWNLOAD_STATE_DOWNLOADING);
											dbUtils.update(classManager3);
										}
										myhandlerMap.remove(classid);
									} catch (Exception e) {
									}
									myAdapter.notifyDataSetChanged();
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {

									error.printStackTrace();
									// A failure with this exact message is treated as a finished
									// download and runs the success path. Since onSuccess is
									// passed null, it never reads its argument.
									if ("maybe the file has downloaded completely".equals(msg)) onSuccess(null);
								}
							});
					myhandlerMap.put(classid, handler);
				}
				try {
					// Writes back the record read at the start of this bind.
					dbUtils.update(classManager);
				} catch (DbException e) {			
					e.printStackTrace();
				}

			}
			return v;
		}

		/**
		 * 是否选中指定位置上的子项
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * 新建一个文本视图
		 */
		private TextView createView(String content) {
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 80);
			TextView myText = new TextView(getActivity());
			myText.setLayoutParams(layoutParams);
			myText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			myText.setPadding(80, 0, 0, 0);
			myText.setText(content);
			return myText;
		}

	}

	
	
//处理对话框点击事件
	@Override
	public void onDialogPositiveButtonClicked(SimpleAlertDialog dialog,
			int requestCode, View view) {
		// Request code 2 downloads the zip for the classid and classurl fields with a spinner
		// dialog, unzips it, and opens the lesson screen with packageid added to the extras.
		if (requestCode ==2) {
			ValidateUtils.getSDPath();
			pd = new ProgressDialog(getActivity());
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setTitle(getActivity().getString(R.string.at_tishi));
			pd.setIcon(R.drawable.calmera);
			pd.setIndeterminate(false);// 不使用不确定进度模式
			pd.setCancelable(false);
			pd.setButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.cancel();
				}
			});
			HttpUtils http = new HttpUtils();
			http.download(classurl,
					 "/sdcard/calmera/"+  type + "/" +classid+ "/" + classid + ".zip", true, true,
					new RequestCallBack<File>() {
						@Override
						public void onStart() {
							pd.show();
							pd.setMessage("conn...");
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							// Percent shown as an integer. Example: 512 of 2048 bytes gives (int)
							// 25.0, so the message shows 25%.
							pd.setMessage((int) (100.0 * current / total) + "%  下载中");

						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							pd.setMessage("解压");
							Log.d("url", "step1");
							File zipFile = new File(
									 "/sdcard/calmera/"+  type + "/" + classid + "/"
											+ classid + ".zip");
							System.out.println( "/sdcard/calmera/"+  type + "/" + classid
									+ "/" + classid + ".zip");
							System.out.println( "/sdcard/calmera/" +  type + "/" + classid);
							try {
								String unzipLocation = "/sdcard/calmera/"+  type+ "/"
										+ classid;
								// An unzip failure is only logged; the lesson screen is still
								// started afterwards.
								ValidateUtils.unzipFiles3(zipFile,
										unzipLocation);
								pd.setMessage("解压");
							} catch (Exception e) {
								e.printStackTrace();
							}
							System.out.println(responseInfo.result.toString());
							Intent itent=null;
							if (Constants.CALMERA_TYPE_LISTEN.equals(type)) {
								itent = new Intent(getActivity(),
										ListenMainActivity.class);
							} else if (Constants.CALMERA_TYPE_READ.equals(type)) {
								itent = new Intent(getActivity(),
										CopyOfReadMainAcitivity.class);
							} else if (Constants.CALMERA_TYPE_SPEAK.equals(type)) {
								itent = new Intent(getActivity(),
										CopyOfSpeakMainAcitivity.class);
							}
							Bundle mBundle = new Bundle();
							mBundle.putString("bookid", bookid);				
							mBundle.putString("type", type);
							mBundle.putString("classid", classid);
							mBundle.putString("packageid", packageid);
							itent.putExtras(mBundle);

							pd.cancel();

							// 下载完成才能进去classManager
							DbUtils dbUtils = DbUtils.create(getActivity());
							try {
								System.out.println(type + "dfdfdfs" + classid
										+ "dfdfdfs" + unitidString);

								// Looks up the lesson by type and classid only and saves it back
								// unchanged if found.
								CalmeraClass classentity= dbUtils.findFirst(Selector
										.from(CalmeraClass.class).where("type", "=", type)
										.and("classid", "=", classid));
								if (classentity!=null) {
									dbUtils.update(classentity);
								}
							} catch (DbException e) {
								e.printStackTrace();
							}
							
							startActivity(itent);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							error.printStackTrace();

							pd.setMessage(msg);
						}
					});
			
		}else if(requestCode==3){
			// Request code 3 comes from the empty-book dialog and returns to MainActivity.
			Intent intent=new Intent(getActivity(),MainActivity.class);		
			startActivity(intent);
		}
	}
	
	/**
	 * Neither dialog shown by this fragment has a negative action here.
	 */
	@Override
	public void onDialogNegativeButtonClicked(SimpleAlertDialog dialog,
			int requestCode, View view) {
	}

}
