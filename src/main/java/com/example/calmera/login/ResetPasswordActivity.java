/*
 * Runs the last step of password recovery, using the number ("userid") and checked code ("code")
 * passed in by ValidateCodeActivity. The user types a new password twice, and onClick posts phone,
 * code and password to E_setpassword.php. Empty fields or a mismatch stop at an alert before any
 * request is made. A reply whose Status is "Success" opens CalmeraLoginActivity with the number as
 * "rgstype"; other outcomes show a failure toast. The return button goes to GetPasswordActivity
 * carrying the number so its field is prefilled.
 */
package com.example.calmera.login;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.eomdou.util.Constants;

import com.calmera.eemm.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.simplealertdialog.SimpleAlertDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends Activity implements
		android.view.View.OnClickListener {
	private ActionBar actionBar;
	private TextView title;
	private RelativeLayout rlColor;
	private ImageButton imbReturn;
	private Button ibTijiao;
	private String id;
	private TextView tv_title;
	private String name;
	private TextView tv_cos;
	private String cos;
	private String des;
	private TextView tv_des;
	private String url;
	private ProgressDialog progressDialog;
	/**
	 * init fills phone and code from the launching intent, and both are sent unchanged in the
	 * request. Either is null if its extra is missing.
	 */
	private String phone;
	private String code;
	private EditText etNew;
	private EditText etCofirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cofactivity_reset_password);
		init();
	}

	public void init() {
		actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);// 设置ActionBar显示样式
		getActionBar().setCustomView(R.layout.set_actionbar_layout);// 自定义ActionBar内容
		View view = getActionBar().getCustomView();
		title = (TextView) view.findViewById(R.id.ancionbartext);
		rlColor = (RelativeLayout) view.findViewById(R.id.rl_color);
		imbReturn = (ImageButton) view.findViewById(R.id.imbtn_return);
		// Hides the action bar's own submit button, so submission goes only through btn_tijiao in
		// the page layout.
		view.findViewById(R.id.ib_tijiao).setVisibility(View.GONE);
		ibTijiao = (Button) findViewById(R.id.btn_tijiao);
		ibTijiao.setOnClickListener(this);
		imbReturn.setOnClickListener(this);
		title.setText("修改密码");
		etNew = (EditText) findViewById(R.id.et_nword);
		etCofirm = (EditText) findViewById(R.id.et_confrimword);
		phone = getIntent().getStringExtra("userid");
		code = getIntent().getStringExtra("code");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tijiao:

			// Shown before validation, so both alert branches must dismiss it. On the request
			// branch the callbacks close it.
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage("Loading...");
			progressDialog.show();

			String newpas = etNew.getText().toString().trim();
			String confirm = etCofirm.getText().toString().trim();
			// Both inputs are trimmed first, so a field of only spaces counts as empty. The
			// equality check runs only once both are non-empty.
			if (TextUtils.isEmpty(confirm) || TextUtils.isEmpty(newpas)) {
				SimpleAlertDialogFragment frag = new SimpleAlertDialogFragment.Builder()
						.setTitle("提示").setMessage("密码输入不能为空")
						.setPositiveButton(android.R.string.ok)
						.setRequestCode(1).create();
				frag.show(getFragmentManager(), "dialog");
				progressDialog.dismiss();
			} else {
				if (!newpas.equals(confirm)) {
					SimpleAlertDialogFragment frag = new SimpleAlertDialogFragment.Builder()
							.setTitle("提示").setMessage("新密码两次输入不相同")
							.setPositiveButton(android.R.string.ok)
							.setRequestCode(1).create();
					frag.show(getFragmentManager(), "dialog");
					progressDialog.dismiss();
				} else {
					String requestUrl = Constants.CALMERA_URL;
					requestUrl = requestUrl
							+ "/api_private/E_setpassword.php";
					RequestParams params = new RequestParams();
					params.addBodyParameter("phone", phone);
					params.addBodyParameter("code", code);
					// confirm equals newpas here, so the value sent is the password typed twice.
					params.addBodyParameter("password", confirm);
					HttpUtils http = new HttpUtils();
					http.send(HttpRequest.HttpMethod.POST, requestUrl,
							params, new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									System.out
											.println(responseInfo.contentType);
									System.out.println(responseInfo.result);
									System.out.println(responseInfo.result
											.toString());
									String res = responseInfo.result.toString();
									// As in the send-code step, text before the first brace is
									// dropped. With no brace, the attempt is reported as failed
									// and the callback returns early.
									int index = res.indexOf("{");
									if (index == -1) {
										// response holds no JSON object
										progressDialog.dismiss();
										Toast.makeText(ResetPasswordActivity.this,
												"修改密码失败", Toast.LENGTH_LONG).show();
										return;
									}
									res = res.substring(index);
									JSONObject result;
									try {
										result = new JSONObject(res);
										// A missing Status or Message throws JSONException, which
										// leads to the failure toast in the catch.
										if (((String) result.get("Status"))
												.equals("Success")) {
											Toast.makeText(
													ResetPasswordActivity.this,
													"修改密码成功", Toast.LENGTH_LONG)
													.show();
											Intent intent = new Intent(
													ResetPasswordActivity.this,
													CalmeraLoginActivity.class);
											// Unlike the other screens, the login activity
											// receives the number under the key rgstype.
											intent.putExtra("rgstype", phone);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
										} else {
											progressDialog.dismiss();
											Toast.makeText(
													ResetPasswordActivity.this,
													(String) result
															.get("Message"),
													Toast.LENGTH_LONG).show();
										}

									} catch (JSONException e) {

										e.printStackTrace();
										Toast.makeText(ResetPasswordActivity.this,
												"修改密码失败", Toast.LENGTH_LONG).show();
									}
									// Runs after every parsed outcome, including the success path
									// and the catch, so the dialog closes whichever branch ran.
									progressDialog.dismiss();
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									progressDialog.dismiss();
									Toast.makeText(ResetPasswordActivity.this,
											"修改密码失败", Toast.LENGTH_LONG).show();
								}
							});
				}
			}
			break;
		case R.id.imbtn_return:
			Intent intent = new Intent(this, GetPasswordActivity.class);
			// GetPasswordActivity reads this phone entry in onCreate to prefill its input field.
			// CLEAR_TOP drops the recovery screens above an existing instance.
			Bundle mBundle = new Bundle();
			mBundle.putString("phone", phone);
			intent.putExtras(mBundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
	}

}
