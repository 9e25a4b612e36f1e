/*
 * Lets the user change their password: init sets up the custom action bar buttons and the three
 * password fields and reads the stored phone number, and onClick either goes back to MainActivity
 * or checks the fields and posts them to the server. The checks, the request and the server's JSON
 * reply decide what happens next: an alert, a toast, or a jump to CalmeraLoginActivity carrying
 * the phone number. The progress dialog is a field because onClick opens it and the asynchronous
 * request callbacks close it later.
 */
package com.calmera.main.detail;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.eomdou.domain.CalmeraUserInfo;
import cn.com.eomdou.util.Constants;
import cn.com.eomdou.util.ValidateUtils;

import com.calmera.eemm.R;
import com.calmera.main.MainActivity;
import com.example.calmera.login.CalmeraLoginActivity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.simplealertdialog.SimpleAlertDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends Activity implements View.OnClickListener {
	private ActionBar actionBar;
	private ImageButton imbReturn, ibTijiao;
	private RelativeLayout rlColor;
	private TextView title, tv_title, tv_des, tv_cos;
	private EditText etOld, etNew, etCofirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cofactivity_change_password);
		// The extras are read before init runs; any extra the intent lacks leaves its field null.
		des = getIntent().getStringExtra("des");
		cos = getIntent().getStringExtra("cos");
		name = getIntent().getStringExtra("name");
		url = getIntent().getStringExtra("url");
		id = getIntent().getStringExtra("id");
		init();
	}

	public void init() {

		actionBar = getActionBar();
		// Passing only DISPLAY_SHOW_CUSTOM replaces the default title and home views, so the
		// custom layout set next supplies the whole bar, including the return and submit buttons.
		actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.set_actionbar_layout);
		View view = getActionBar().getCustomView();
		title = (TextView) view.findViewById(R.id.ancionbartext);
		rlColor = (RelativeLayout) view.findViewById(R.id.rl_color);
		imbReturn = (ImageButton) view.findViewById(R.id.imbtn_return);
		ibTijiao = (ImageButton) view.findViewById(R.id.ib_tijiao);
		ibTijiao.setOnClickListener(this);
		imbReturn.setOnClickListener(this);
		title.setText("修改密码");
		// The password fields come from the activity layout, while the buttons above come from the
		// action bar's custom view, so the two groups are looked up on different views.
		etOld = (EditText)findViewById(R.id.et_old);
		etNew = (EditText)findViewById(R.id.et_nword);
		etCofirm = (EditText)findViewById(R.id.et_confrimword);
		
		// phone gets the phone number of the first stored CalmeraUserInfo row. It stays null when there
		// is no row or the query throws, and is only passed on to the login screen.
		DbUtils db = DbUtils.create(this);
		try {
			CalmeraUserInfo user = db.findFirst(Selector.from(CalmeraUserInfo.class));
			if (user != null) {
				phone = user.getPhone();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private String des;
	private String cos;
	private String name;
	private String url;
	private String id;

	private String phone;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imbtn_return:
			Intent returnIntent = new Intent(ChangePasswordActivity.this,
					MainActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("type", "write");
			returnIntent.putExtras(mBundle);
			// With CLEAR_TOP, if a MainActivity is already in the task, the activities above it
			// are finished, this one included, instead of a new screen being stacked; the
			// "type"="write" extra travels with the intent.
			returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(returnIntent);
			break;
		case R.id.ib_tijiao:
			// The dialog opens before the fields are checked, so each branch below must dismiss
			// it: the two alert branches do so at once, and the request callbacks do so when the
			// reply or error arrives.
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
			// Trimming makes input of only spaces count as empty; for example "  " becomes "" and
			// takes the empty-input alert branch.
			String old = etOld.getText().toString().trim();
			String newpas = etNew.getText().toString().trim();
			String confirm = etCofirm.getText().toString().trim();
			if(TextUtils.isEmpty(old)||TextUtils.isEmpty(confirm)||TextUtils.isEmpty(newpas)){
				SimpleAlertDialogFragment fragment = new SimpleAlertDialogFragment.Builder().setTitle("提示").setMessage("密码输入不能为空").setPositiveButton(android.R.string.ok).setRequestCode(1).create();
				  fragment.show(getFragmentManager(),"dialog");
				  progressDialog.dismiss();
			}else{
				// The comparison is exact and case-sensitive after trimming; because it must hold,
				// sending confirm as the new password below is the same as sending newpas.
				if(newpas.equals(confirm)){
					String requestUrl = Constants.CALMERA_URL;
					requestUrl += "/api_private/E_changepassword.php";
				    RequestParams params = new RequestParams();
				    // The user id comes from ValidateUtils, not from the CalmeraUserInfo row read
				    // in init.
				    params.addBodyParameter("userid", ValidateUtils.getUserid(this));
				    params.addBodyParameter("old",old);
				    params.addBodyParameter("new",confirm);
				    
				    HttpUtils http = new HttpUtils();
				    http.send(HttpRequest.HttpMethod.POST, requestUrl, params, new RequestCallBack<String>() {
				        @Override
				        public void onSuccess(ResponseInfo<String> responseInfo) {
				        	System.out.println(responseInfo.contentType);
				        	System.out.println(responseInfo.result);
				        	System.out.println(responseInfo.result.toString());
				        	String res = responseInfo.result.toString();
		        	    	// The body may carry text before the JSON object, so parsing starts at
		        	    	// the first "{". A body without one is parsed whole and fails as JSON.
		        	    	res = res.substring(Math.max(res.indexOf("{"), 0));
		        	    	try {
		        				JSONObject jb = new JSONObject(res);
		        				String Status = (String) jb.get("Status");
		        				// Any Status other than "Success" shows the failure toast, and so
		        				// does a JSON error. Every path reaches the dismiss below.
		        				if(Status.equals("Success")){
		        					Toast.makeText(ChangePasswordActivity.this, "修改密码成功", Toast.LENGTH_LONG).show();
		        					// After a successful change the user goes to the login screen
		        					// with the stored phone number under "rgstype"; setFlags
		        					// replaces any other intent flags with CLEAR_TOP.
		        					Intent returnIntent = new Intent(ChangePasswordActivity.this,
		        							CalmeraLoginActivity.class);
		        					returnIntent.putExtra("rgstype",phone);
		        					returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        					startActivity(returnIntent);
		        				}else{
		        					Toast.makeText(ChangePasswordActivity.this, "修改密码失败", Toast.LENGTH_LONG).show();
		        				}
		        			} catch (JSONException e) {
		        				e.printStackTrace();
		        				Toast.makeText(ChangePasswordActivity.this, "修改密码失败", Toast.LENGTH_LONG).show();
		        			}
	        	    	progressDialog.dismiss();
				        }
				        @Override
				        public void onFailure(HttpException error, String msg) {
				        	// A transport or HTTP error skips the JSON handling; the dialog is
				        	// closed before the toast is shown.
				        	progressDialog.dismiss();
							Toast.makeText(
									ChangePasswordActivity.this,
									"登录失败，请检查大小写是否正确",
									Toast.LENGTH_LONG).show();
				        }
				    });
				}else{
					// Differing new and confirmation entries show this alert and send no request.
					SimpleAlertDialogFragment fragment = new SimpleAlertDialogFragment.Builder().setTitle("提示").setMessage("新密码两次输入不相同").setPositiveButton(android.R.string.ok).setRequestCode(1).create();
					  fragment.show(getFragmentManager(),"dialog");
					  progressDialog.dismiss();
				}
			}
			break;
		case R.id.im_big_pen:
			Intent intent = new Intent(ChangePasswordActivity.this,
					WriteDetailActivity.class);

			startActivity(intent);
			break;
		default:
			break;
		}
	}
	private ProgressDialog progressDialog;
}
