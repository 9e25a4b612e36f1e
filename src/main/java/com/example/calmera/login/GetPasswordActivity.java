/*
 * Runs the first step of password recovery. The user enters a mobile number, which is prefilled
 * from the "phone" extra that the other two recovery screens send back. onClick checks
 * connectivity, then emptiness, then ValidateUtils.isMobileNO, and only then posts the number to
 * E_sendcode.php. A JSON reply whose Status is "Success" opens ValidateCodeActivity with the
 * number as "userid"; other outcomes close the progress dialog and show a toast or alert. The
 * remaining two buttons open registration or go back to CalmeraLoginActivity.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.eomdou.util.Constants;
import cn.com.eomdou.util.ValidateUtils;

import com.calmera.eemm.R;
import com.example.calmera.register.CalmeraRegisterActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.simplealertdialog.SimpleAlertDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPasswordActivity extends Activity implements
		android.view.View.OnClickListener {
	private ActionBar actionBar;
	private TextView title;
	private RelativeLayout rlColor;
	private ImageButton imbReturn;
	private EditText unameEt;
	private Button loginbtn;
	private Button rgsbtn;
	private Toast toast;
	private String username;
	private String phone;
	private ProgressDialog progressDialog;
	/**
	 * Base server address. The send-code branch resets it to this base before appending the
	 * endpoint, so repeated clicks do not stack paths.
	 */
	private String requestUrl = Constants.CALMERA_URL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cofactivity_getpassword);
		init();
		// This value comes from the return buttons of ValidateCodeActivity and
		// ResetPasswordActivity. Without that extra, setText gets null and the field starts empty.
		// It must run after init, which binds unameEt.
		phone = getIntent().getStringExtra("phone");
		unameEt.setText(phone);

	}

	public void init() {
		actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);// 设置ActionBar显示样式
		getActionBar().setCustomView(R.layout.listenmain_actionbar_layout);// 自定义ActionBar内容
		View view = getActionBar().getCustomView();
		title = (TextView) view.findViewById(R.id.ancionbartext);
		rlColor = (RelativeLayout) view.findViewById(R.id.rl_color);
		imbReturn = (ImageButton) view.findViewById(R.id.imbtn_return);
		loginbtn = (Button) findViewById(R.id.btn_login);
		loginbtn.setOnClickListener(this);
		rgsbtn = (Button) findViewById(R.id.btn_loginregister);
		rgsbtn.setOnClickListener(this);
		unameEt = (EditText) findViewById(R.id.tv_phoneoremail);
		imbReturn.setOnClickListener(this);
		title.setText("找回密码");

	}

	@Override
	public void onClick(View v) {
		// The field is read and trimmed on every click, even for the register and return buttons,
		// which ignore it. The trimmed text is what gets validated and sent.
		username = unameEt.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn_loginregister:
			Intent itent = new Intent(this, CalmeraRegisterActivity.class);
			startActivity(itent);
			break;
		case R.id.btn_login:
			// The dialog appears before any check, so each early-exit branch dismisses it itself.
			// On the network branch it stays up until a callback closes it.
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
			if (!isNetworkConnected(this)) {
				Toast.makeText(this, "请检查网络连接", Toast.LENGTH_LONG).show();
				progressDialog.dismiss();
			} else if (TextUtils.isEmpty(username)) {
				SimpleAlertDialogFragment frag = new SimpleAlertDialogFragment.Builder()
						.setTitle("提示").setMessage("手机号码或邮箱不能为空")
						.setPositiveButton(android.R.string.ok)
						.setRequestCode(1).create();
				frag.show(getFragmentManager(), "dialog");
				progressDialog.dismiss();

			} else if (!ValidateUtils.isMobileNO(username)) {
				SimpleAlertDialogFragment frag = new SimpleAlertDialogFragment.Builder()
						.setTitle("提示").setMessage("请输入合法的手机号")
						.setPositiveButton(android.R.string.ok)
						.setRequestCode(1).create();
				frag.show(getFragmentManager(), "dialog");
				progressDialog.dismiss();

			} else {
				requestUrl = Constants.CALMERA_URL;
				requestUrl = requestUrl + "/api_private/E_sendcode.php";
				RequestParams params = new RequestParams();
				// The account is always sent with type fixed to phone, matching the isMobileNO
				// check above.
				params.addBodyParameter("account", username);
				params.addBodyParameter("type", "phone");
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, requestUrl, params,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								System.out.println(responseInfo.contentType);
								System.out.println(responseInfo.result);
								System.out
										.println(responseInfo.result.toString());
								String res = responseInfo.result.toString();
								// Text before the JSON object is skipped by parsing from the first
								// brace. For example, ok{"Status":"Success"} gives index 2 and
								// parses {"Status":"Success"}. A reply with no brace is reported
								// as a server error.
								int index = res.indexOf("{");
								if (index == -1) {
									toast = Toast.makeText(
											getApplicationContext(),
											"服务器异常,请稍后再试！", Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									// The cast relies on the default toast view being a
									// LinearLayout, whose background is then painted with the red
									// colour resource.
									LinearLayout toastView = (LinearLayout) toast.getView();
									toastView.setBackgroundColor(getResources()  
									        .getColor(R.color.red));
									toast.setView(toastView);
									toast.show();
									progressDialog.dismiss();
								} else {
									res = res.substring(index);
									JSONObject result;
									try {
										result = new JSONObject(res);
										// get throws JSONException when Status or Message is
										// absent, which ends in the catch below. Any Status other
										// than Success shows the server's Message.
										if (((String) result.get("Status"))
												.equals("Success")) {
											progressDialog.dismiss();
											Intent intent = new Intent(
													GetPasswordActivity.this,
													ValidateCodeActivity.class);
											intent.putExtra("userid", username);
											// setFlags replaces all intent flags. CLEAR_TOP
											// finishes activities above an existing
											// ValidateCodeActivity in the task instead of stacking
											// another.
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
										} else {
											progressDialog.dismiss();
											Toast.makeText(
													GetPasswordActivity.this,
													(String) result
															.get("Message"),
													Toast.LENGTH_LONG).show();
										}

									} catch (JSONException e) {
										progressDialog.dismiss();
										Toast.makeText(
												GetPasswordActivity.this,
												"登录失败，请检查大小写是否正确",
												Toast.LENGTH_LONG).show();
										e.printStackTrace();
									}
								}

							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								progressDialog.dismiss();
								Toast.makeText(GetPasswordActivity.this,
										"登录失败，请检查大小写是否正确", Toast.LENGTH_LONG)
										.show();
							}
						});
			}
			break;
		case R.id.imbtn_return:
			// Goes back to the login screen with type userinfo, clearing activities above an
			// existing login instance.
			Intent intent = new Intent(this, CalmeraLoginActivity.class);
			intent.putExtra("type", "userinfo");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
	}

	/**
	 * check the network
	 */
	public boolean isNetworkConnected(Context context) {
		// Returns false for a null context or when there is no active network. Otherwise the
		// active network's isAvailable flag decides.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

}
