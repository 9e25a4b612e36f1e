/*
 * Signs a user in with a phone number or email plus a password, posts them to the server login
 * endpoint, and on success copies the returned user, package, book, units and classes into the
 * local xUtils database before opening MainActivity. onCreate reads the optional "type" and
 * "rgstype" extras, init builds the action bar and wires the views, and onClick dispatches on the
 * clicked view id. The login reply arrives later in an asynchronous callback that shares the
 * progressDialog, packageid and bookid fields with onClick. In the local tables, state 3 is given
 * to the package and book just returned, and rows that held 3 before drop to 2.
 */
package com.example.calmera.login;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.eomdou.domain.CalmeraBook3;
import cn.com.eomdou.domain.CalmeraClass;
import cn.com.eomdou.domain.CalmeraClassManager;
import cn.com.eomdou.domain.CalmeraPackage;
import cn.com.eomdou.domain.CalmeraUnit;
import cn.com.eomdou.domain.CalmeraUserInfo;
import cn.com.eomdou.util.Constants;
import cn.com.eomdou.util.ValidateUtils;

import com.calmera.eemm.R;
import com.calmera.main.MainActivity;
import com.example.calmera.register.CalmeraRegisterActivity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.simplealertdialog.SimpleAlertDialogFragment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Login  just have register and get forget password
 * 
 */
public class CalmeraLoginActivity extends Activity implements OnClickListener{
	private Button loginbtn;
	private EditText unameEt;
	private EditText upassEt;
	private Button rgsbtn;
	private Button getpassword;
	private Toast toast;
	private ActionBar actionBar;
	/**
	 * Taken from the "rgstype" extra and put into the account field, except in "change" mode.
	 */
	private String rgstype;
	private ImageButton imbReturn;
	private TextView title;
	private RelativeLayout rlColor;
	/**
	 * Holds the full endpoint address of the latest login attempt; onClick resets it to the base
	 * before appending the path, so repeated taps do not stack the path twice.
	 */
	private String requestUrl=Constants.CALMERA_URL;
	/**
	 * username and password are refreshed from the two fields on each focus change and each click,
	 * so they always reflect the latest text.
	 */
	private String username;
	private String password;
	private String type;
	/**
	 * packageid and bookid are filled inside the success callback and stamped onto the book, unit,
	 * class and manager rows saved there.
	 */
	private String packageid;
	private String bookid;
	/**
	 * A new dialog is created on each login tap; each way out of the login branch, including the
	 * async callbacks, dismisses it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * The value "change" shows the return button and leaves the account field unfilled; the value
	 * is also passed to the register screen.
	 */
	private String loginType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cofactivity_login);
		// Both extras are read only when the intent carries a bundle; otherwise loginType and
		// rgstype stay null and init takes its default branch.
		if (this.getIntent() != null&&this.getIntent().getExtras()!=null) {
			loginType= this.getIntent().getExtras().getString("type");
			rgstype=getIntent().getStringExtra("rgstype");
		}
		// Must follow setContentView, because init looks up views in that layout.
		init();

	}

	/**
	 * Replaces the default action bar with a custom view and takes title, color bar and return
	 * button from it before binding the screen's own buttons and fields.
	 */
	public void init() {
		actionBar=this.getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		this.getActionBar().setCustomView(R.layout.listenmain_actionbar_layout);
		View view=this.getActionBar().getCustomView();
		title=(TextView) view.findViewById(R.id.ancionbartext);
		rlColor=(RelativeLayout) view.findViewById(R.id.rl_color);
		imbReturn=(ImageButton) view.findViewById(R.id.imbtn_return);
		// Hidden by default and shown again below only when loginType is "change".
		imbReturn.setVisibility(View.GONE);
	
		loginbtn = (Button)findViewById(R.id.btn_login);		
		loginbtn.setOnClickListener(this);
		rgsbtn = (Button)findViewById(R.id.btn_loginregister);
		rgsbtn.setOnClickListener(this);
		getpassword=(Button)findViewById(R.id.btn_getPasword);
		getpassword.setOnClickListener(this);
		unameEt = (EditText)findViewById(R.id.tv_phoneoremail);
		upassEt = (EditText)findViewById(R.id.tv_loginpassword);
		// Comparing with loginType on the left of the null check avoids calling equals on null
		// when no extras were given.
		if(loginType!=null&&loginType.equals("change")){
			imbReturn.setVisibility(View.VISIBLE);
		}else{
			unameEt.setText(rgstype);
		}
		
		imbReturn.setOnClickListener(this);
		
		title.setText("登录");
		
		// Validates the account only when the field loses focus, and an empty field is skipped so
		// a blank account shows no error; the error appears only when the text is neither a mobile
		// number nor an email.
		unameEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				//判断账号是否合法 邮箱或手机号码
				username = unameEt.getText().toString().trim();
				password = upassEt.getText().toString().trim();
				if (!hasFocus&&!ValidateUtils.isMobileNO(username)&&!ValidateUtils.isEmail(username)&&username.length()!=0) {
					unameEt.setError("请输入合法的手机号码或邮箱");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Both fields are read before the switch so that the forgot-password branch also receives
		// the current account text.
		username = unameEt.getText().toString().trim();
		password = upassEt.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn_login:
			// The dialog is shown before any check, which is why the no-network, invalid-account
			// and empty-field branches each dismiss it.
			progressDialog=new ProgressDialog(CalmeraLoginActivity.this);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
			if(!isNetworkConnected(CalmeraLoginActivity.this)){
				Toast.makeText(CalmeraLoginActivity.this, "请检查网络连接", Toast.LENGTH_LONG).show();
				progressDialog.dismiss();
				return;
			}
			// Both fields must be non-empty; otherwise the alert in the else branch is shown and
			// no request is sent.
			if(!TextUtils.isEmpty(username)&&!TextUtils.isEmpty(password)){
				
				if (ValidateUtils.isMobileNO(username)) {
					type="phone";
				}else if(ValidateUtils.isEmail(username)){
					type="email";
				}else{
					SimpleAlertDialogFragment alertDialog = new SimpleAlertDialogFragment.Builder()
					.setTitle("提示").setMessage("请输入合法的手机号或邮箱")
					.setPositiveButton(android.R.string.ok).setRequestCode(1)
					.create();
					alertDialog.show(getFragmentManager(), "dialog");
					progressDialog.dismiss();
					return;
				}
				//提交数据
				requestUrl=Constants.CALMERA_URL;
				requestUrl=requestUrl+"/api_private/E_login.php";
				RequestParams params=new RequestParams();
				params.addBodyParameter("type", type);
				params.addBodyParameter("account", username);
				params.addBodyParameter("password", password);
				System.out.println(username);
				HttpUtils httpUtils=new HttpUtils();
				// send returns at once; onSuccess or onFailure runs later, after onClick has
				// already finished.
				httpUtils.send(HttpMethod.POST, requestUrl, params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println(responseInfo.contentType);
						System.out.println(responseInfo.result);
						System.out.println(responseInfo.result.toString());
						try {
							String res=responseInfo.result.toString();
							// Anything before the first '{' is dropped before parsing: for a body
							// "abc{\"Status\":\"Fail\"}" index is 3 and parsing starts at the
							// brace. With no brace at all, a centered red toast is shown instead.
							int index = res.indexOf("{");
							if(index == -1){
								toast = Toast.makeText(getApplicationContext(),
										"服务器异常,请稍后再试！", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								// The toast's default view is cast to LinearLayout only so its
								// background can be turned red.
								LinearLayout toastView = (LinearLayout) toast.getView();
								toastView.setBackgroundColor(getResources().getColor(R.color.red));
								toast.setView(toastView);
								toast.show();
								progressDialog.dismiss();
								return;
							}
							res=res.substring(index);
							JSONObject result=new JSONObject(res);
							// The casts to String require Status and each user field to be JSON
							// strings in the reply.
							String status=(String) result.get("Status");
							// Only the exact value "Success" counts as a login; any other status
							// leads to the failure toast below.
							if(status.equals("Success")){
								String userid=(String) result.get("UserID");
								String username=(String) result.get("UserName");
								String nikiname=(String) result.get("NikiName");
								String ticket=(String) result.get("Ticket");
								String tickettime=(String) result.get("TicketTime");
								String phone=(String) result.get("Phone");
								String email=(String) result.get("Email");
								String location=(String) result.get("Location");
								String school=(String) result.get("School");
								String grade=(String) result.get("Grade");
								// getString turns Viplist and Packagelist into their text form
								// whatever JSON type they hold, and they are stored as text.
								String vipString=result.getString("Viplist");
								String pagString=result.getString("Packagelist");
								//封装user对象
								CalmeraUserInfo uif = new CalmeraUserInfo();
								uif.setUserid(userid);
								uif.setUsername(username);
								uif.setNikiname(nikiname);
								uif.setTicket(ticket);
								uif.setTickettimeString(tickettime);
								uif.setPhone(phone);
								uif.setEmail(email);
								uif.setLocation(location);
								uif.setSchool(school);
								uif.setGrade(grade);
								uif.setViplistString(vipString);
								uif.setPackagelistString(pagString);
								uif.setDate(System.currentTimeMillis());
								//保存数据到数据库里面去
								DbUtils db3=DbUtils.create(CalmeraLoginActivity.this);
								try {
									//如果有重复的更新
									CalmeraUserInfo entity=db3.findFirst(Selector.from(CalmeraUserInfo.class));
									if(entity!=null){
										//修改user表
										entity.setUserid(userid);
										entity.setUsername(username);
										entity.setNikiname(nikiname);
										entity.setTicket(ticket);
										entity.setTickettimeString(tickettime);
										entity.setPhone(phone);
										entity.setEmail(email);
										entity.setLocation(location);
										entity.setSchool(school);
										entity.setGrade(grade);
										entity.setViplistString(vipString);
										entity.setPackagelistString(pagString);
										entity.setDate(System.currentTimeMillis());
										
										db3.update(entity);
									}else{
										db3.saveBindingId(uif);
										
									}
									//套餐表
									CalmeraPackage calmeraPackage=new CalmeraPackage();
									packageid=result.getString("Packageid");
									String packagename=result.getString("Packagename");
									calmeraPackage.setPackageid(packageid);
									calmeraPackage.setPackagename(packagename);
									//找到正在显示的套餐
									CalmeraPackage entitypackage2=db3.findFirst(Selector.from(CalmeraPackage.class).where("state", "=", 3));
									if(entitypackage2!=null){
										entitypackage2.setState(2);
										db3.update(entitypackage2);
									}
									//找到该套餐
									CalmeraPackage package2=db3.findFirst(Selector.from(CalmeraPackage.class).where("packageid", "=", packageid));
									if(package2==null){
										//设置该套餐为显示
										calmeraPackage.setState(3);
										db3.saveBindingId(calmeraPackage);
									}else{
										package2.setState(3);
										db3.update(package2);
									}
									//教材表
									 bookid=result.getString("Bookid");
									JSONObject bookresult=result.getJSONObject("Bookinfo");
									String bookname=bookresult.getString("bookname");
									String press=bookresult.getString("press");
									String bookicon=bookresult.getString("bookicon");
									String publishtime=bookresult.getString("publishtime");
									String des=bookresult.getString("description");
									String wordsize=bookresult.getString("wordsize");
									String wordurl=bookresult.getString("wordurl");
									Integer changetime=bookresult.getInt("changetime");
									//找到已经正在展示的书籍
									List<CalmeraBook3> entityBook2= db3.findAll(Selector.from(CalmeraBook3.class).where("state", "=", 3));
									if(entityBook2!=null&&entityBook2.size()!=0){
										for (int s = 0; s < entityBook2.size(); s++) {
											entityBook2.get(s).setState(2);
										}
										db3.updateAll(entityBook2);
									}
									
									//找到该书籍
									CalmeraBook3 entityBook=db3.findFirst(Selector.from(CalmeraBook3.class).where("bookid", "=", bookid));
									// An existing book only gets its packageid and state changed;
									// the other Bookinfo fields are used only when the book is
									// inserted.
									if(entityBook!=null){
										entityBook.setPackageid(packageid);
										entityBook.setState(3);
										db3.update(entityBook);
									}else{
										//保存一本书到数据库
										CalmeraBook3 book2=new CalmeraBook3();
										book2.setBookicon(bookicon);
										book2.setBookid(bookid);
										book2.setPackageid(packageid);
										book2.setBookname(bookname);
										book2.setPublishTime(publishtime);
										book2.setDescription(des);
										book2.setState(3);
										book2.setWordsize(wordsize);
										book2.setWordurl(wordurl);
										book2.setPress(press);
										db3.saveBindingId(book2);
									}
									// Each unit is inserted only if no row has its unitid; an
									// existing unit is left unchanged. Its read, listen and speak
									// arrays are all required.
									JSONArray unitarray=bookresult.getJSONArray("unit");
									for (int i = 0; i < unitarray.length(); i++) {
										JSONObject unitobject = unitarray.getJSONObject(i);
										CalmeraUnit unit=new CalmeraUnit();
										String unitidString=unitobject.getString("unitid");
										unit.setBookid(bookid);
										unit.setUnitid(unitidString);
										unit.setUnitname(unitobject.getString("unitname"));
										// optString makes the description and icon optional (empty
										// when absent), while unitid and unitname must be present.
										unit.setUnitdes(unitobject.optString("description"));
										unit.setUniticon(unitobject.optString("uniticon"));
										CalmeraUnit unitEntity=db3.findFirst(Selector.from(CalmeraUnit.class).where("unitid", "=", unitidString));
										if(unitEntity==null){
											db3.saveBindingId(unit);
										}
										// For each reading class, the class row is unique by
										// classid and type, and the progress row by bookid and
										// classid. A progress row is created only once, starting
										// not-learned with score "0", so logging in again keeps
										// earlier progress.
										JSONArray readarray=unitobject.getJSONArray("read");
										for (int j = 0; j < readarray.length(); j++) {
											JSONObject classObject=readarray.getJSONObject(j);
											CalmeraClass readclass=new CalmeraClass();
											String classid=classObject.getString("classid");
											readclass.setBookid(bookid);
											readclass.setUnitid(unitidString);
											readclass.setClassid(classid);
											readclass.setTitle(classObject.getString("title"));
											readclass.setResurl(classObject.getString("resurl"));
											readclass.setClassdes(classObject.getString("description"));
											readclass.setType(1);
											//判断是否有重复的
											CalmeraClass entityclass=db3.findFirst(Selector.from(CalmeraClass.class).where("classid", "=", classid).and("type", "=", Constants.CALMERA_TYPE_READ));
											if(entityclass==null){
												db3.saveBindingId(readclass);
											}
											CalmeraClassManager entity2=db3.findFirst(Selector.from(CalmeraClassManager.class).where("bookid", "=", bookid).and("classid", "=", classid));
											if(entity2==null){
												//初始化local历史
												CalmeraClassManager classManager=new CalmeraClassManager();
												classManager.setClassid(classid);
												classManager.setBookid(bookid);
												classManager.setType(Constants.CALMERA_TYPE_READ);
												classManager.setState(Constants.CALMERA_CLASS_STATE_NOT_LEAREN);
												classManager.setScore("0");
												db3.saveBindingId(classManager);
											}
										}
										// Listening classes follow the same insert-if-absent
										// pattern as reading classes, with type 2 and the listen
										// constant.
										JSONArray listenarray=unitobject.getJSONArray("listen");
										for (int j = 0; j < listenarray.length(); j++) {
											JSONObject classObject=listenarray.getJSONObject(j);
											CalmeraClass listenClass=new CalmeraClass();
											String classid=classObject.getString("classid");
											listenClass.setBookid(bookid);
											listenClass.setUnitid(unitidString);
											listenClass.setClassid(classid);
											listenClass.setTitle(classObject.getString("title"));
											listenClass.setResurl(classObject.getString("resurl"));
											listenClass.setClassdes(classObject.getString("description"));
											listenClass.setType(2);
											//判断是否有重复的
											CalmeraClass entityclass=db3.findFirst(Selector.from(CalmeraClass.class).where("classid", "=", classid).and("type", "=", Constants.CALMERA_TYPE_LISTEN));
											if(entityclass==null){
												db3.saveBindingId(listenClass);
											}
											//初始化local历史
											CalmeraClassManager entity2=db3.findFirst(Selector.from(CalmeraClassManager.class).where("bookid", "=", bookid).and("classid", "=", classid));
											if(entity2==null){
												CalmeraClassManager classManager=new CalmeraClassManager();
												classManager.setClassid(classid);
												classManager.setBookid(bookid);
												classManager.setType(Constants.CALMERA_TYPE_LISTEN);
												classManager.setState(Constants.CALMERA_CLASS_STATE_NOT_LEAREN);
												classManager.setScore("0");
												db3.saveBindingId(classManager);
											}
										}
										// Speaking classes repeat the pattern once more, with type
										// 3 and the speak constant.
										JSONArray speakarray=unitobject.getJSONArray("speak");
										for (int j = 0; j < speakarray.length(); j++) {
											JSONObject classObject=speakarray.getJSONObject(j);
											if(classObject==null){
												continue;
											}
											CalmeraClass speakClass=new CalmeraClass();
											String classid=classObject.getString("classid");
											speakClass.setBookid(bookid);
											speakClass.setUnitid(unitidString);
											speakClass.setClassid(classid);
											speakClass.setTitle(classObject.getString("title"));
											speakClass.setResurl(classObject.getString("resurl"));
											speakClass.setClassdes(classObject.getString("description"));
											speakClass.setType(3);
											//判断是否有重复的
											CalmeraClass entityclass=db3.findFirst(Selector.from(CalmeraClass.class).where("classid", "=", classid).and("type", "=", Constants.CALMERA_TYPE_SPEAK));
											if(entityclass==null){
												db3.saveBindingId(speakClass);
											}
											//初始化local历史
											CalmeraClassManager entity2=db3.findFirst(Selector.from(CalmeraClassManager.class).where("bookid", "=", bookid).and("classid", "=", classid));
											if(entity2==null){
												CalmeraClassManager classManager=new CalmeraClassManager();
												classManager.setClassid(classid);
												classManager.setBookid(bookid);
												classManager.setType(Constants.CALMERA_TYPE_SPEAK);
												classManager.setState(Constants.CALMERA_CLASS_STATE_NOT_LEAREN);
												classManager.setScore("0");
												db3.saveBindingId(classManager);
											}
										}
									}
								} catch (DbException e) {
									// A database error is only printed; the dialog is still
									// dismissed and MainActivity still opens with whatever was
									// saved.
									e.printStackTrace();
								}
								progressDialog.dismiss();
								//登陆成功
								Intent itenttomain=new Intent(CalmeraLoginActivity.this,MainActivity.class);
								// CLEAR_TOP removes any activities above an existing MainActivity
								// in the task rather than stacking another copy on top.
								itenttomain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(itenttomain);

							}else{
								progressDialog.dismiss();
								Toast.makeText(CalmeraLoginActivity.this, "登录失败，请检查大小写是否正确", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							// Reached on a malformed body or a missing required key; it can come
							// after part of the data has already been saved.
							progressDialog.dismiss();
							Toast.makeText(CalmeraLoginActivity.this, "登录失败，请检查大小写是否正确", Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network or HTTP failures show the same message as a rejected login.
						progressDialog.dismiss();
						Toast.makeText(CalmeraLoginActivity.this, "登录失败，请检查大小写是否正确", Toast.LENGTH_LONG).show();
					}
				});					
			}else{
				SimpleAlertDialogFragment alertDialog = new SimpleAlertDialogFragment.Builder()
				.setTitle("提示").setMessage("手机号码或邮箱不能为空")
				.setPositiveButton(android.R.string.ok).setRequestCode(1)
				.create();
				alertDialog.show(getFragmentManager(), "dialog");
				progressDialog.dismiss();
				
			}
            break;
		case R.id.btn_loginregister:  //跳转到注册
			Intent itent2=new Intent(this,CalmeraRegisterActivity.class);
			// Passes the login mode on to the register screen under the "type" key.
			itent2.putExtra("type", loginType);
			startActivity(itent2);
			break; 
		case R.id.btn_getPasword://跳转到忘记密码
			Intent intent1=new Intent(this,GetPasswordActivity.class);
			// The current account text is sent as "phone" even when it is an email, and may be
			// empty.
			intent1.putExtra("phone", username);
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
			break;
		case R.id.imbtn_return:
			// Reachable only in "change" mode, the only time the return button is visible; it asks
			// MainActivity to show the user info view.
			Intent intent3=new Intent(this,MainActivity.class);
			intent3.putExtra("type","userinfo");
			intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent3);
			break;
		default:
			break;
		}
		
	}

	 /**
	  * Returns false for a null context or when there is no active network; otherwise it returns
	  * whether the active network is available.
	  */
	 public boolean isNetworkConnected(Context context) {
		    if (context != null) {
		        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
		                .getSystemService(Context.CONNECTIVITY_SERVICE);
		        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		        if (mNetworkInfo != null) {
		            return mNetworkInfo.isAvailable();
		        }
		    }
		    return false;
		 }  

	
}
