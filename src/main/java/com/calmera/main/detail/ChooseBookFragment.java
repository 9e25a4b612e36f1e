/*
 * Shows the books of one package in a grid, keeps them in a local xUtils database, and lets the
 * user pick which book to study. The package id comes from the fragment arguments and keys every
 * query and request. Each CalmeraBook3 row carries a state: 2 means not chosen and 3 means chosen,
 * and the grid colours each cell by it. On start, onViewCreated either fetches the package's books
 * through initList or shows the cached rows and calls isNeedUpdate, which fetches again only when
 * the server calls the stored changetime old. A tap on an unchosen book moves state 3 to it, then
 * updateBookDetailList stores the book's units and classes and opens MainActivity; if that fails,
 * undoChoice puts the earlier choice back.
 */
package com.calmera.main.detail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.eomdou.domain.BookInfo;
import cn.com.eomdou.domain.CalmeraBook3;
import cn.com.eomdou.domain.CalmeraClass;
import cn.com.eomdou.domain.CalmeraClassManager;
import cn.com.eomdou.domain.CalmeraPackage;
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
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.simplealertdialog.SimpleAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取礼包中的书籍列表
 *
 */
public class ChooseBookFragment extends ListFragment implements SimpleAlertDialog.OnClickListener{
    private static final String LOG_TAG = ChooseBookFragment.class.getSimpleName();
    private static final int LIST_ITEM_COUNT = 20;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListenAdapter mListAdapter;
    private GridView mGridView;
    private ProgressDialog progressDialog;

    /**
     * Created empty in onCreate and never filled here; initList returns it and passes it to
     * onRefreshComplete, which ignores its argument.
     */
    private List<BookInfo> list;
    /**
     * Replaced by a new list on every getList call, which fills it from the parsed JSON and
     * returns it.
     */
    private List<BookInfo> list2;
    private Dialog dialog;
    private TextView dialogTitle;
    private Button dialogButton;
    /**
     * Both values are read from the arguments in onCreateView, so the arguments bundle must be set
     * before the view is built.
     */
    private String type;
    private String packageid;
    /**
     * Holds the rows stored for packageid, in query order. Grid positions index into it. It is
     * reloaded after each server fetch and again on each tap, so it reflects the states in the
     * database at that moment.
     */
    private List<CalmeraBook3> booklist=new ArrayList<CalmeraBook3>();//书籍列表
    /**
     * The changetime stored on this package's CalmeraPackage row. It stays null when no row
     * exists, which makes onViewCreated fetch from the server. isNeedUpdate sends it to the server
     * to ask whether the cached list is stale.
     */
    private Integer packageChangeTime;
    /**
     * Set by the tap handler before the chosen book changes, and null when no book had state 3.
     * undoChoice writes state 3 back to this object when the tapped book's detail cannot be
     * stored.
     */
    private CalmeraBook3 chosenBefore;//点击前选中的书籍
    private TextView tvBooktitle;

    /**
     * Dismisses dialog when it gets a message whose what is 0. It ignores every other message.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        list = new ArrayList<BookInfo>();
        list2 = new ArrayList<BookInfo>();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cofactivity_choese_book, container, false);
        // Throws if the fragment was created without arguments, because getString is called on the
        // bundle directly.
        Bundle bundle = this.getArguments();
        type = bundle.getString("type");
        packageid = bundle.getString("packageid");

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        tvBooktitle = (TextView)view.findViewById(R.id.tv_booktitle);

        //查找当前显示书籍
        DbUtils dbUtils = DbUtils.create(getActivity());
        try {
            // Looks for this package's chosen book, the row with state 3, to word the header. If
            // the query fails, the trace is printed and the header keeps the text from the layout.
            CalmeraBook3 bookentity = dbUtils.findFirst(Selector.from(CalmeraBook3.class)
                    .where("state","=","3")
                    .and("packageid","=",packageid));
            if(bookentity==null){//首次启动,未选择任何书籍
                tvBooktitle.setText("当前尚未选书，点击下方课本进行操作");
            }else {
                tvBooktitle.setText("当前选择"+bookentity.getBookname()+"， 点击课本可进行其他操作");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Set the color scheme of the SwipeRefreshLayout by providing 4 color resource ids
        mSwipeRefreshLayout.setColorScheme(
                R.color.green,
                R.color.purple,
                R.color.orange,
                R.color.blue);

        mGridView = (GridView) view.findViewById(R.id.gv_book);

        // The dialog layout is inflated without a parent. It only supplies the title and button
        // references kept in the fields.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.my_addbook_dialog, null);
        dialogTitle = (TextView)dialogView.findViewById(R.id.tv_dialog_title);
        dialogButton = (Button) dialogView.findViewById(R.id.btn_book_format);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DbUtils db = DbUtils.create(getActivity());
        try {
           // When no package row exists, packageChangeTime stays null, and the check below sends
           // the fragment to the server instead of the cache.
           CalmeraPackage packageEntity = db.findFirst(Selector.from(CalmeraPackage.class)
                   .where("packageid","=",packageid));
            if(packageEntity!=null){
                packageChangeTime = packageEntity.getChangetime();
            }
         booklist = db.findAll(Selector.from(CalmeraBook3.class).where("packageid","=",packageid));
            // Fetch from the server when the package was never synced (no stored changetime), or
            // when the query gives no list or no rows. Otherwise show the cached rows and ask the
            // server whether they are stale.
            if(packageChangeTime == null || booklist == null || booklist.size()==0){//首次登陆没有任何数据
                initiateRefresh();
            }else{
                //显示书籍列表
                mListAdapter = new ListenAdapter(getActivity(),booklist);
                mGridView.setAdapter(mListAdapter);
                mGridView.setOnItemClickListener(new myOnclickListener());
                // Safe to call only here, where packageChangeTime is known to be non-null, because
                // isNeedUpdate calls toString on it.
                isNeedUpdate();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A pull-down always fetches the whole list again, even when the cache is current.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initiateRefresh();
            }
        });
    }

    /**
     * 重新从服务器获取书籍列表
     */
    private void initiateRefresh() {
     // Returns before the server answers, because initList only starts an asynchronous request.
     // The returned list is not used.
     initList();
    }

    /**
     * Parses an object with a "List" array, where each entry holds the string keys bookicon,
     * bookname and bookid, into BookInfo items. A JSONException stops the loop and returns what
     * was parsed so far. For example, if the third entry has no bookid, the result holds the first
     * two books.
     */
    public List<BookInfo> getList(String json){
        try {
            list2 = new ArrayList<BookInfo>();
            JSONObject jsonObject = new JSONObject(json);
            JSONArray list_json = jsonObject.getJSONArray("List");
            if(list_json!=null) {
                for (int i = 0; i < list_json.length(); i++) {
                    JSONObject json2 = (JSONObject) list_json.get(i);
                    String booicon = (String) json2.get("bookicon");
                    String bookname = (String) json2.get("bookname");
                    String bookid = (String) json2.get("bookid");
                    BookInfo book = new BookInfo();
                    book.setBookIcon(booicon);
                    book.setBookName(bookname);
                    book.setBookId(bookid);
                    if(book!=null){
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
     * 获取书籍列表
     */
    private List initList() {
            // Posts packageid to the package-info endpoint and returns list at once. All parsing
            // and storing happen later in the callback.
            RequestParams params = new RequestParams();
            params.addBodyParameter("packageid", packageid);
            HttpUtils http = new HttpUtils();
            String requestUrl = Constants.CALMERA_URL;
            requestUrl = requestUrl+"/api_private/E_getpackageinfo.php";
            http.send(HttpRequest.HttpMethod.POST,
                    requestUrl,
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            System.out.println(responseInfo.contentType);
                            System.out.println(responseInfo.result);
                            System.out.println(responseInfo.result.toString());
                            try {
                                String res = responseInfo.result.toString();
                                // Drops anything before the first '{' so that only the JSON object
                                // is parsed. A response with no '{' is parsed whole and fails.
                                res = res.substring(Math.max(0, res.indexOf("{")));
                                JSONObject result = new JSONObject(res);
                               // This local value from the response hides the field. It is the id
                               // written to each book and used in every lookup inside this
                               // callback.
                               String packageid = (String)result.get("packageid");
                                // Read before the books are stored, but written to the package row
                                // only after every book is saved. A failure partway through
                                // therefore leaves the old changetime in place.
                                Integer packageChageTime = result.getInt("changetime");
                                JSONArray array = result.getJSONArray("book");
                                // The user has left this screen: nothing to show or store.
                                if (getActivity() == null) {
                                    return;
                                }
                                DbUtils db = DbUtils.create(getActivity());
                                // Saves or replaces one row per book in the response. New books
                                // start with state 2.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = (JSONObject)array.get(i);

                                    CalmeraBook3 ebook = new CalmeraBook3();

                                    ebook.setBookid(object.getString("bookid"));
                                    ebook.setBookname(object.getString("bookname"));
                                    ebook.setDescription(object.getString("description"));
                                    ebook.setBookicon(object.getString("bookicon"));
                                    ebook.setISBN(object.getString("ISBN"));
                                    ebook.setPackageid(packageid);
                                    ebook.setPublishTime(object.getString("publishtime"));
                                    int changetime = object.getInt("changetime");
                                    ebook.setChangetime(changetime);
                                    ebook.setState(2);

                                    // When a row already exists for this bookid and packageid,
                                    // only its state is carried over, so the chosen book stays
                                    // chosen. The old row is then deleted and the new one saved,
                                    // and columns not set from this response are not kept.
                                    CalmeraBook3 entity = db.findFirst(Selector.from(CalmeraBook3.class)
                                            .where("bookid","=",object.getString("bookid"))
                                            .and("packageid","=", packageid));
                                    if(entity==null){
                                        db.saveBindingId(ebook);
                                    }else{
                                       ebook.setState(entity.getState());
                                       db.delete(entity);
                                       db.saveBindingId(ebook);
                                    }
                                }
                                // Expects a CalmeraPackage row for this id to exist already. This
                                // callback only updates it and never creates it.
                                CalmeraPackage packageEntity = db.findFirst(Selector.from(CalmeraPackage.class)
                                        .where("packageid","=",packageid));
                                packageEntity.setChangetime(packageChageTime);
                                db.update(packageEntity);
                                // Reloads the rows from the database rather than using the parsed
                                // objects, so the grid shows the merged states.
                                ChooseBookFragment.this.booklist = db.findAll(Selector.from(CalmeraBook3.class).where("packageid","=",packageid));
                                if(ChooseBookFragment.this.booklist!=null){
                                    //显示书籍列表
                                    mListAdapter = new ListenAdapter(getActivity(),ChooseBookFragment.this.booklist);
                                    mGridView.setAdapter(mListAdapter);
                                    mGridView.setOnItemClickListener(new myOnclickListener());
                                    // Tell the Swipe Layout to stop refreshing
                                    onRefreshComplete(list);
                                }

                            }catch (JSONException e) {
                                // A malformed response stops the spinner and leaves the grid as it
                                // was.
                                onRefreshComplete(list);
                                e.printStackTrace();
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            System.out.println(msg + error.toString());
                            // Stops the spinner and shows a toast, but only while the fragment is
                            // still attached to an activity.
                            onRefreshComplete(list);
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "请检查网络连接。。", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

        // Returns the empty field right away, before the callback runs.
        return(list);
    }


    /**
     * Only stops the swipe spinner. It is called after a fetch and reload, a malformed answer or
     * a failed request.
     */
    private void onRefreshComplete(List<BookInfo> result) {
        // Stop the refreshing indicator
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Both dialog callbacks only show a fixed toast and change nothing else.
     */
    @Override
    public void onDialogPositiveButtonClicked(SimpleAlertDialog dialog, int requestCode, View view) {
        Toast.makeText(getActivity(), "dfdfsdf", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDialogNegativeButtonClicked(SimpleAlertDialog dialog, int requestCode, View view) {
        Toast.makeText(getActivity(), "222222222222222", Toast.LENGTH_LONG).show();
    }

    /**
     * 检查当前礼包是否要更新,如果需要则重新获取书籍列表
     */
    public void isNeedUpdate(){
        //如果网络连接检查更新
        if(ValidateUtils.isNetworkConnected(getActivity())){
            // Sends the package id and the stored changetime so the server can compare versions.
            RequestParams params = new RequestParams();
            params.addBodyParameter("packageid", packageid);
            // packageChangeTime must not be null here. onViewCreated only calls this method when
            // it is set.
            params.addBodyParameter("changetime", packageChangeTime.toString());
            HttpUtils http = new HttpUtils();
            String requestUrl = Constants.CALMERA_URL;
            requestUrl = requestUrl+"/api_private/E_packageupdate.php";
            http.send(HttpRequest.HttpMethod.POST,
                    requestUrl,
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            System.out.println(responseInfo.contentType);
                            System.out.println(responseInfo.result);
                            System.out.println(responseInfo.result.toString());
                            String res = responseInfo.result.toString();
                            // Same prefix stripping as in initList: with no '{' the whole body
                            // reaches the parser below, whose error the catch handles.
                            res = res.substring(Math.max(0, res.indexOf("{")));
                            try {
                                JSONObject result = new JSONObject(res);
                                // Fetches the full list again only when Status is Success and
                                // Version is OLD. Any other answer keeps the cached rows.
                                if (result.getString("Status").equals("Success") && result.getString("Version").equals("OLD")) {
                                    //重新执行initiateRefresh，更新数据库
                                    initiateRefresh();
                                }
                            } catch (JSONException e) {
                                // A response that does not parse is shown as a toast with the
                                // exception text, and the cache stays in use.
                                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // A failed request is ignored silently, so the cached list stays on
                        // screen.
                        @Override
                        public void onFailure(HttpException error, String msg) {

                        }
                    }
            );
        }else{
            // Offline, the cached rows stay shown and the user is asked to check the connection.
            Toast.makeText(getActivity(), "请检查网络连接。。", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示进度对话框，并更新当前书籍全部信息，存入数据库
     */
    public void updateBookDetailList(int pos){
        // The dialog stays up until the success path dismisses it or undoChoice does.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        //更新数据库内容
        RequestParams params = new RequestParams();
        // pos must be a valid index into booklist, which the tap handler reloaded just before this
        // call.
        params.addBodyParameter("bookid", booklist.get(pos).getBookid());
        HttpUtils http = new HttpUtils();
        String requestUrl = Constants.CALMERA_URL;
        requestUrl = requestUrl+"/api_private/E_getbookinfo.php";
        http.send(HttpRequest.HttpMethod.POST,
                requestUrl,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        System.out.println(responseInfo.contentType);
                        System.out.println(responseInfo.result);
                        System.out.println(responseInfo.result.toString());
                        try {
                            String res = responseInfo.result.toString();
                            res = res.substring(Math.max(0, res.indexOf("{")));
                            JSONObject result = new JSONObject(res);
                            System.out.println(result.toString());
                            // Read before the attachment check, so a response without Status fails
                            // as a JSONException and leads to undoChoice.
                            String status = (String)result.get("Status");
                            // The user has left this screen: nothing to show or store.
                            if (getActivity() == null) {
                                return;
                            }
                            //创建数据库
                            DbUtils db = DbUtils.create(getActivity());
                            // A Status other than Success skips all storing, but the code below
                            // still closes the dialog and opens MainActivity.
                            if(status.equals("Success")){
                                String bookid = result.getString("Bookid");
                                String press = result.getString("Press");

                                // Adds the press and word fields to the stored book row, if the
                                // row exists.
                                CalmeraBook3 entityBook = db.findFirst(Selector.from(CalmeraBook3.class)
                                        .where("bookid","=",bookid)
                                        .and("packageid","=",packageid));
                                if(entityBook!=null){
                                    entityBook.setPress(press);
                                    entityBook.setWordsize(result.getString("Wordsize"));
                                    entityBook.setWordurl(result.getString("Wordurl"));
                                    db.update(entityBook);
                                }
                                //遍历单元
                                CalmeraUnit un = db.findFirst(Selector.from(CalmeraUnit.class)
                                        .where("bookid", "=", bookid));
                                // Each unit is inserted only when no row with that unitid exists,
                                // and existing unit rows are not changed. Any required key missing
                                // throws a JSONException. There is no transaction, so rows saved
                                // before that point stay in the database while undoChoice runs.
                                JSONArray unitarray = result.getJSONArray("Unit");
                                for(int i = 0;i<unitarray.length();i++){
                                    JSONObject unitobject = unitarray.getJSONObject(i);
                                    CalmeraUnit unit = new CalmeraUnit();
                                    String unitidString = unitobject.getString("unitid");
                                    unit.setBookid(bookid);
                                    unit.setUnitid(unitidString);
                                    unit.setUnitname(unitobject.getString("unitname"));
                                    // description and uniticon are read with optString, so a unit
                                    // that lacks them is still stored.
                                    unit.setUnitdes(unitobject.optString("description"));
                                    unit.setUniticon(unitobject.optString("uniticon"));
                                    //更新单元
                                    CalmeraUnit entityunit = db.findFirst(Selector.from(CalmeraUnit.class)
                                        .where("unitid", "=", unitidString));
                                    if (entityunit==null){
                                        db.saveBindingId(unit);
                                    }

                                    //遍历朗读
                                    JSONArray readarray = unitobject.getJSONArray("read");
                                    for(int j = 0;j<readarray.length();j++){
                                        JSONObject jsonObject1 = readarray.getJSONObject(j);
                                        CalmeraClass class1 = new CalmeraClass();
                                        String classid = jsonObject1.getString("classid");
                                        class1.setBookid(bookid);
                                        class1.setUnitid(unitidString);
                                        class1.setClassid(classid);
                                        class1.setTitle(jsonObject1.getString("title"));
                                        class1.setResurl(jsonObject1.getString("resurl"));
                                        class1.setClassdes(jsonObject1.getString("description"));
                                        class1.setType(1);
                                        CalmeraClass entityClass = db.findFirst(Selector.from(CalmeraClass.class)
                                                .where("classid","=",classid)
                                                .and("type","=",Constants.CALMERA_TYPE_READ));
                                        if(entityClass ==null){//如果不存在
                                            db.saveBindingId(class1);
                                        }
                                        //同时创建课程
                                        CalmeraClassManager entityClassManager = db.findFirst(Selector.from(CalmeraClassManager.class)
                                        .where("bookid", "=", bookid)
                                        .and("classid", "=", classid)
                                        .and("type", "=", Constants.CALMERA_TYPE_READ));
                                        if(entityClassManager==null){
                                            CalmeraClassManager classManager = new CalmeraClassManager();
                                            classManager.setClassid(classid);
                                            classManager.setBookid(bookid);
                                            classManager.setType(Constants.CALMERA_TYPE_READ);
                                            classManager.setState(Constants.CALMERA_CLASS_STATE_NOT_LEAREN);
                                            classManager.setScore("0");
                                            db.saveBindingId(classManager);
                                        }
                                    }

                                    //遍历听力
                                    JSONArray listenarray = unitobject.getJSONArray("listen");
                                    for(int j = 0;j<listenarray.length();j++){
                                        JSONObject jsonObject1 = listenarray.getJSONObject(j);
                                        CalmeraClass class1 = new CalmeraClass();
                                        String classid = jsonObject1.getString("classid");
                                        class1.setBookid(bookid);
                                        class1.setUnitid(unitidString);
                                        class1.setClassid(classid);
                                        class1.setTitle(jsonObject1.getString("title"));
                                        class1.setResurl(jsonObject1.getString("resurl"));
                                        class1.setClassdes(jsonObject1.getString("description"));
                                        class1.setType(2);
                                        CalmeraClass entityClass = db.findFirst(Selector.from(CalmeraClass.class)
                                                .where("classid","=",classid)
                                                .and("type","=",Constants.CALMERA_TYPE_LISTEN));
                                        if(entityClass ==null){//如果不存在
                                            db.saveBindingId(class1);
                                        }
                                        //同时创建课程
                                        CalmeraClassManager entityClassManager = db.findFirst(Selector.from(CalmeraClassManager.class)
                                                .where("bookid", "=", bookid)
                                                .and("classid", "=", classid)
                                                .and("type", "=", Constants.CALMERA_TYPE_LISTEN));
                                        if(entityClassManager==null){
                                            CalmeraClassManager classManager = new CalmeraClassManager();
                                            classManager.setClassid(classid);
                                            classManager.setBookid(bookid);
                                            classManager.setType(Constants.CALMERA_TYPE_LISTEN);
                                            classManager.setState(Constants.CALMERA_CLASS_STATE_NOT_LEAREN);
                                            classManager.setScore("0");
                                            db.saveBindingId(classManager);
                                        }
                                    }

                                    //遍历说话
                                    JSONArray speakarray = unitobject.getJSONArray("speak");
                                    for (int j = 0; j < speakarray.length(); j++) {
                                        JSONObject jsonObject1 = speakarray.getJSONObject(j);
                                        if (jsonObject1 != null) {
                                            CalmeraClass class1 = new CalmeraClass();
                                            String classid = jsonObject1.getString("classid");
                                            class1.setBookid(bookid);
                                            class1.setUnitid(unitidString);
                                            class1.setClassid(classid);
                                            class1.setTitle(jsonObject1.getString("title"));
                                            class1.setResurl(jsonObject1.getString("resurl"));
                                            class1.setClassdes(jsonObject1.getString("description"));
                                            class1.setType(3);
                                            CalmeraClass entityClass = db.findFirst(Selector.from(CalmeraClass.class)
                                                    .where("classid", "=", classid)
                                                    .and("type", "=", Constants.CALMERA_TYPE_SPEAK));
                                            if (entityClass == null) {//如果不存在
                                                db.saveBindingId(class1);
                                            }
                                            //同时创建课程
                                            CalmeraClassManager entityClassManager = db.findFirst(Selector.from(CalmeraClassManager.class)
                                                    .where("bookid", "=", bookid)
                                                    .and("classid", "=", classid)
                                                    .and("type", "=", Constants.CALMERA_TYPE_SPEAK));
                                            if (entityClassManager == null) {
                                                CalmeraClassManager classManager = new CalmeraClassManager();
                                                classManager.setClassid(classid);
                                                classManager.setBookid(bookid);
                                                classManager.setType(Constants.CALMERA_TYPE_SPEAK);
                                                classManager.setState(Constants.CALMERA_CLASS_STATE_NOT_LEAREN);
                                                classManager.setScore("0");
                                                db.saveBindingId(classManager);
                                            }
                                        }
                                    }
                                }
                            }
                            //关闭对话框
                            progressDialog.dismiss();
                            //跳转到学习主界面
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            // If MainActivity is already in the task, the activities above it are
                            // closed and that instance is brought to the front instead of stacking
                            // a new one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }catch (JSONException e) {
                            undoChoice();
                            e.printStackTrace();
                        } catch (DbException e) {
                            undoChoice();
                            e.printStackTrace();
                        }
                        // Runs on both the success path and the exception path, so the grid is
                        // redrawn from the states now stored.
                        mListAdapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A network failure undoes the choice the same way a parse or database
                        // error does.
                        undoChoice();
                    }
                });
    }

    /**
     * The tapped book's detail was not stored: it is no longer the chosen book, the book chosen
     * before it is chosen again, and the user is told, so a later tap tries again.
     */
    private void undoChoice() {
        // Dismissed before the attachment check, so the spinner closes even when the fragment has
        // been detached.
        progressDialog.dismiss();
        if (getActivity() == null) {
            return;
        }
        DbUtils db = DbUtils.create(getActivity());
        try {
            // The tapped book now holds state 3 and is moved back to 2. For example, with A
            // chosen, a tap on B sets A to 2 and B to 3. On failure this step returns B to 2 and
            // the next one returns A to 3.
            CalmeraBook3 entityBook = db.findFirst(Selector.from(CalmeraBook3.class)
                    .where("state", "=", 3)
                    .and("packageid", "=", packageid));
            if (entityBook != null) {
                entityBook.setState(2);
                db.update(entityBook);
            }
            // chosenBefore is null when no book had been chosen before the tap. In that case the
            // package ends with no chosen book.
            if (chosenBefore != null) {
                chosenBefore.setState(3);
                db.update(chosenBefore);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        mListAdapter.notifyDataSetChanged();
        Toast.makeText(getActivity(), "获取书籍信息失败，请重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * Adapts the book rows to grid cells. Each getView call queries the database for the book's
     * progress and its current state, so a cell shows what is stored, not only what the list
     * passed in holds.
     */
    public class ListenAdapter extends BaseAdapter {
        /**
         * The constructor always replaces this initial value with the context it is given.
         */
        private Context mContext = ChooseBookFragment.this.getActivity();
        private LayoutInflater inflate;
        private List<CalmeraBook3> myBookList;

        public ListenAdapter ( Context c, List<CalmeraBook3> booklist) {
            mContext = c;
            inflate = LayoutInflater.from(c);
            myBookList = booklist;
        }

        public int getCount() {
            return myBookList.size();
        }

        /**
         * Returns the position itself, not the book. Callers index booklist instead.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView,
                            ViewGroup parent) {
            ViewHolder viewHolder;

            // Inflates a cell and caches its views only when no recycled view is offered. A
            // recycled view's tag already holds its ViewHolder.
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.xml_book_list, parent,
                        false);
                viewHolder = new ViewHolder();
                viewHolder.text1 = (TextView) convertView
                        .findViewById(R.id.tv_top_title);
                viewHolder.text2 = (TextView) convertView
                        .findViewById(R.id.tv_bottom_title);
                viewHolder.text3 = (TextView) convertView
                        .findViewById(R.id.tv_progress);
                viewHolder.image = (ImageView) convertView
                        .findViewById(R.id.iv_book_bg);
                convertView.setTag(viewHolder);
            } else {// 不为空，获取该view里与之相对应的viewhodler
                viewHolder = (ViewHolder) convertView.getTag();
            }
            CalmeraBook3 book = myBookList.get(position);
            String titleString = book.getBookname();
            // The book name must contain '[' with at least one character before it, and must end
            // with ']'. For example, "English 3 [Grade 1]" has '[' at index 10, so text1 becomes
            // "English 3" (the characters before the space) and text2 becomes "Grade 1".
            int bracketIndex = titleString.indexOf('[');
            viewHolder.text1.setText((titleString.subSequence(0, bracketIndex - 1)));
            viewHolder.text2.setText(titleString.subSequence(bracketIndex + 1,
                    titleString.length() - 1));

            //查询数据库显示当前学习进度（百分比显示）
            DbUtils dbUtils = DbUtils.create(getActivity());
            try {
                // Progress counts every progress record for the book. The percent uses integer
                // division: 3 learned out of 8 gives 300/8, which shows as 37%. When no class is
                // learned the code writes "0%" directly, which also avoids dividing by a total of
                // zero.
                List<CalmeraClassManager> classList = dbUtils.findAll(Selector.from(CalmeraClassManager.class).
                        where("bookid","=",book.getBookid()));
                CalmeraClassManager classManager;
                int totalclass = 0;
                int learnedclass = 0;
                if(classList!=null) {
                    for (int j = 0; j < classList.size(); j++) {
                        classManager = classList.get(j);
                        if (classManager != null) {
                           totalclass++;
                           if(classManager.getState() == Constants.CALMERA_CLASS_STATE_LEARENED){
                               learnedclass++;
                           }
                        }
                    }
                    if(learnedclass!=0){
                        viewHolder.text3.setText(learnedclass*100/totalclass + "%");
                    }else{
                        viewHolder.text3.setText("0%");
                    }
                }

                //查找当前显示书籍
                CalmeraBook3 bookentity = dbUtils.findFirst(Selector.from(CalmeraBook3.class)
                        .where("bookid","=",booklist.get(position).getBookid())
                        .and("packageid","=",packageid));
                if(bookentity!=null){
                    // State 2 draws the plain background with dark titles. State 3 draws the
                    // chosen background with white titles.
                    if(bookentity.getState()==2){
                        viewHolder.image.setImageDrawable(getResources().getDrawable(R.drawable.book_bg));
                        viewHolder.image.invalidate();
                    //设置当前字体颜色
                    viewHolder.text1.setTextColor(Color.rgb(111, 113, 151));
                    viewHolder.text2.setTextColor(Color.rgb(111, 113, 151));
                    viewHolder.text3.setTextColor(Color.WHITE);
                    }else if(bookentity.getState()==3){
                        viewHolder.image.setImageDrawable(getResources().getDrawable(R.drawable.book_y_choose));
                        viewHolder.image.invalidate();
                        viewHolder.text3.setTextColor(Color.rgb(111, 113, 151));
                        viewHolder.text1.setTextColor(Color.WHITE);
                        viewHolder.text2.setTextColor(Color.WHITE);
                    }

                }
            } catch (DbException e) {
                e.printStackTrace();
            }

            return convertView;
        }

    }

    /**
     * Holds a cell's three texts and its image, so that recycled cells skip findViewById.
     */
    public class ViewHolder {
        TextView text1;
        TextView text2;
        TextView text3;
        ImageView image;
    }

    /**
     * Handles a tap on a book cell. An unchosen book (state 2) becomes the chosen one and its
     * detail is downloaded. The chosen book (state 3) opens MainActivity at once. Any other state
     * does nothing.
     */
    public class myOnclickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            //创建数据库
            DbUtils db = DbUtils.create(getActivity());
            try {
                // Reloads the rows so the state checked below is the stored one. A query error is
                // ignored and the previous list is used.
                booklist = db.findAll(Selector.from(CalmeraBook3.class).where("packageid","=",packageid));
            } catch (Exception e) {

            }
            if(booklist.get(position).getState()==2){//将原来state为3的改为2，点击课程改为state为3
                try {
                // Finds the current choice before demoting it, and keeps it in chosenBefore so
                // undoChoice can restore it.
                CalmeraBook3 entityBook2 = db.findFirst(Selector.from(CalmeraBook3.class)
                        .where("state", "=",3)
                        .and("packageid", "=",packageid));
                 chosenBefore = entityBook2;
                 if(entityBook2!=null){
                     entityBook2.setState(2);
                     db.update(entityBook2);
                  }
                    String bookid = booklist.get(position).getBookid();
                    CalmeraBook3  entityBook = db.findFirst(Selector.from(CalmeraBook3.class)
                        .where("bookid", "=", bookid)
                        .and("packageid", "=", packageid));
                    // Marks the tapped book as chosen before its detail is downloaded. The adapter
                    // already shows it as chosen while the progress dialog is up.
                    if(entityBook!=null){
                        entityBook.setState(3);
                        db.update(entityBook);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                //显示对话框及更新书籍列表
                updateBookDetailList(position);
            }else if(booklist.get(position).getState()==3) {
                //跳转到学习主界面
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }


    /**
     * Handles a long press, which marks the pressed book as chosen without downloading its detail.
     * The chosen-book query and the book lookup are not filtered by packageid. A confirmation
     * dialog appears only when the choice actually changed.
     */
    public class myOnLongclickListener implements  AdapterView.OnItemLongClickListener{

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Stays false when the pressed book was already chosen. In that case its row is set to
            // 2 and then back to 3, and no dialog is shown.
            boolean hasdialog = false;
            DbUtils dbUtils = DbUtils.create(getActivity());
            try {
                CalmeraBook3 entityBook2 = dbUtils.findFirst(Selector.from(CalmeraBook3.class)
                        .where("state", "=",3));
                if(entityBook2!=null){
                    String bookidString = entityBook2.getBookid();
                    if(bookidString.equals(booklist.get(position).getBookid())){
                        //无变化，不提示
                    }else{
                        hasdialog = true;
                    }
                    entityBook2.setState(2);
                    dbUtils.update(entityBook2);
                }
                // This fresh query sees the state just written. So even when the pressed book was
                // the chosen one, it reads 2 and is set back to 3.
                CalmeraBook3 entityBook = dbUtils.findFirst(Selector.from(CalmeraBook3.class)
                        .where("bookid", "=",booklist.get(position).getBookid()));
               //当前状态为2
                if(entityBook.getState()==2){
                    entityBook.setState(3);
                    dbUtils.update(entityBook);
                }
                mListAdapter.notifyDataSetChanged();
            } catch (DbException e) {
                e.printStackTrace();
            }
            //显示对话框
            if(hasdialog){
                // The cancel-labelled button only closes the dialog, and the start-labelled button
                // opens MainActivity. Because the dialog is not cancelable, the user must press
                // one of the two.
                new AlertDialog.Builder(getActivity())
                        .setTitle("选书成功")
                        .setMessage("开始学习")
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        })
                        .setNegativeButton("开始", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                //跳转到学习主界面
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }).setCancelable(false).show();

            }

            // Returning true consumes the long press, so no ordinary tap is delivered after it.
            return true;
        }
    }
}
