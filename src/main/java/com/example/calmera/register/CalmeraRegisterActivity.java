/*
 * Both action buttons share one onClick, which reads the phone field and checks the network and
 * the phone number. It then either requests a code or, after checking the code, the password and
 * its confirmation, sends the registration. post shows a progress dialog, sends a POST form,
 * extracts the JSON object from the reply and passes only successful answers to an Answer
 * callback. Each caller's Answer decides what happens next. The phone number is kept in a field so
 * the registration callback can read it after the reply.
 */
package com.example.calmera.register;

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
import android.widget.TextView;
import android.widget.Toast;

import cn.com.eomdou.util.Constants;
import cn.com.eomdou.util.ValidateUtils;

import com.calmera.eemm.R;
import com.example.calmera.login.CalmeraLoginActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.simplealertdialog.SimpleAlertDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a phone number: asks the server for an SMS code (E_sendcode), then posts the number,
 * the code and the password (E_register) and opens CalmeraRegistecompleterActivity with the new
 * "userid" (int) and "phone".
 */
public class CalmeraRegisterActivity extends Activity implements View.OnClickListener {
	/**
	 * passEt2 is the confirmation field, which is compared against passEt.
	 */
	private EditText phoneEt, codeEt, passEt, passEt2;
	/**
	 * Read from the launching intent and passed back to the login screen on return; it is never
	 * sent to the server.
	 */
	private String type;
	private String phone;
	/**
	 * Created anew by each post and dismissed in that request's success or failure callback.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Callback for a reply whose Status is "Success"; it may throw JSONException, which post
	 * catches and reports with the failure toast.
	 */
	private interface Answer {
		void success(JSONObject result) throws JSONException;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_register);
		type = getIntent().getStringExtra("type");
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.listenmain_actionbar_layout);
		View view = actionBar.getCustomView();
		((TextView) view.findViewById(R.id.ancionbartext)).setText("注册");
		((ImageButton) view.findViewById(R.id.imbtn_return)).setOnClickListener(this);
		phoneEt = (EditText) findViewById(R.id.et_rgs_phone);
		codeEt = (EditText) findViewById(R.id.et_rgs_code);
		passEt = (EditText) findViewById(R.id.et_rgs_password);
		passEt2 = (EditText) findViewById(R.id.et_rgs_password2);
		((Button) findViewById(R.id.btn_rgs_sendcode)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_rgs_submit)).setOnClickListener(this);
	}

	/**
	 * Shows a message with a single OK button in a SimpleAlertDialogFragment tagged "dialog".
	 */
	private void alert(String message) {
		SimpleAlertDialogFragment frag = new SimpleAlertDialogFragment.Builder()
				.setTitle("提示").setMessage(message)
				.setPositiveButton(android.R.string.ok).setRequestCode(1).create();
		frag.show(getFragmentManager(), "dialog");
	}

	@Override
	public void onClick(View v) {
		// The return button is handled first, so going back needs no network and no valid input.
		if (v.getId() == R.id.imbtn_return) {
			Intent back = new Intent(this, CalmeraLoginActivity.class);
			back.putExtra("type", type);
			back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(back);
			return;
		}
		phone = phoneEt.getText().toString().trim();
		String code = codeEt.getText().toString().trim();
		String password = passEt.getText().toString().trim();
		RequestParams params = new RequestParams();
		// Both requests share these two fields; the register branch adds the code and password to
		// the same params.
		params.addBodyParameter("type", "phone");
		params.addBodyParameter("account", phone);
		// The checks run in order: network, then phone, and only then the button. Sending a code
		// needs only a valid phone, while registering also needs a code, a password and a matching
		// confirmation.
		if (!ValidateUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_LONG).show();
		} else if (!ValidateUtils.isMobileNO(phone)) {
			alert("请输入合法的手机号");
		} else if (v.getId() == R.id.btn_rgs_sendcode) {
			post("/api_private/E_sendcode.php", params, new Answer() {
				public void success(JSONObject result) {
					Toast.makeText(CalmeraRegisterActivity.this, "验证码已发送", Toast.LENGTH_LONG).show();
				}
			});
		} else if (TextUtils.isEmpty(code)) {
			alert("验证码不能为空");
		} else if (TextUtils.isEmpty(password)) {
			alert("密码不能为空");
		} else if (!password.equals(passEt2.getText().toString().trim())) {
			alert("两次输入的密码不一致");
		} else {
			params.addBodyParameter("code", code);
			params.addBodyParameter("password", password);
			post("/api_private/E_register.php", params, new Answer() {
				public void success(JSONObject result) throws JSONException {
					Intent intent = new Intent(CalmeraRegisterActivity.this,
							CalmeraRegistecompleterActivity.class);
					// UserID must be a JSON number or a numeric string; otherwise getInt throws
					// and post shows the failure toast.
					intent.putExtra("userid", result.getInt("UserID"));
					intent.putExtra("phone", phone);
					startActivity(intent);
					// finish removes this screen from the back stack, so Back from the completion
					// screen does not return here.
					finish();
				}
			});
		}
	}

	// Posts to the server; a "Success" Status goes to answer, any other shows the Message.
	private void post(String path, RequestParams params, final Answer answer) {
		// A new dialog is created for every request; both callbacks dismiss it before any reply is
		// parsed.
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Loading...");
		progressDialog.show();
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Constants.CALMERA_URL + path, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progressDialog.dismiss();
						String res = responseInfo.result;
						// Anything before the first "{" is skipped, so a reply such as
						// x{"Status":"Success"} still parses; a reply with no brace gets the
						// server-error toast.
						int index = res.indexOf("{");
						if (index == -1) {
							Toast.makeText(CalmeraRegisterActivity.this, "服务器异常,请稍后再试！",
									Toast.LENGTH_LONG).show();
							return;
						}
						try {
							JSONObject result = new JSONObject(res.substring(index));
							// A missing Status or Message key throws JSONException and ends in the
							// same "注册失败" toast, even for the send-code request.
							if ("Success".equals(result.getString("Status"))) {
								answer.success(result);
							} else {
								Toast.makeText(CalmeraRegisterActivity.this,
										result.getString("Message"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							Toast.makeText(CalmeraRegisterActivity.this, "注册失败",
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialog.dismiss();
						Toast.makeText(CalmeraRegisterActivity.this, "注册失败，请检查网络连接",
								Toast.LENGTH_LONG).show();
					}
				});
	}
}
