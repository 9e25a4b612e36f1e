/*
 * Runs the second step of password recovery, getting the number as "userid" from
 * GetPasswordActivity. The user types the received code, and onClick posts account, type phone and
 * code to E_checkcode.php. A JSON reply whose Status is "Success" opens ResetPasswordActivity with
 * the same number and code, which that screen sends again when setting the new password. An empty
 * code stops at an alert before any request. The return button goes to GetPasswordActivity with
 * the number.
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

public class ValidateCodeActivity extends Activity implements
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
	private String phone;
	private EditText etCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cofactivity_validate_code);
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
		// Hides the action bar's submit button; the code is submitted through btn_tijiao in the
		// page layout.
		view.findViewById(R.id.ib_tijiao).setVisibility(View.GONE);
		ibTijiao = (Button) findViewById(R.id.btn_tijiao);
		ibTijiao.setOnClickListener(this);
		imbReturn.setOnClickListener(this);
		title.setText("验证手机");
		etCode = (EditText) findViewById(R.id.et_old);
		phone = getIntent().getStringExtra("userid");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tijiao:

			// Shown before the empty check, so the alert branch dismisses it. On the request
			// branch the callbacks close it.
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage("Loading...");
			progressDialog.show();

			// Declared final so the callback can forward the exact code that was checked. It is
			// trimmed, so surrounding spaces are neither validated nor sent.
			final String code = etCode.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				SimpleAlertDialogFragment frag = new SimpleAlertDialogFragment.Builder()
						.setTitle("提示").setMessage("验证码输入不能为空")
						.setPositiveButton(android.R.string.ok)
						.setRequestCode(1).create();
				frag.show(getFragmentManager(), "dialog");
				progressDialog.dismiss();
			} else {
				String requestUrl = Constants.CALMERA_URL;
				requestUrl = requestUrl
						+ "/api_private/E_checkcode.php";
				RequestParams params = new RequestParams();
				params.addBodyParameter("account", phone);
				params.addBodyParameter("type", "phone");
				params.addBodyParameter("code", code);
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, requestUrl, params,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								System.out.println(responseInfo.contentType);
								System.out.println(responseInfo.result);
								System.out.println(responseInfo.result
										.toString());
								String res = responseInfo.result.toString();
								// Parsing starts at the first brace, skipping any leading text.
								// With no brace, the check is reported as failed and the callback
								// returns early.
								int index = res.indexOf("{");
								if (index == -1) {
									// response holds no JSON object
									progressDialog.dismiss();
									Toast.makeText(ValidateCodeActivity.this,
											"验证失败", Toast.LENGTH_LONG).show();
									return;
								}
								res = res.substring(index);
								JSONObject result;
								try {
									result = new JSONObject(res);
									// Any other Status shows the server's Message. A missing key
									// throws JSONException, which is only printed here, with no
									// toast.
									if (((String) result.get("Status"))
											.equals("Success")) {
										Intent intent = new Intent(
												ValidateCodeActivity.this,
												ResetPasswordActivity.class);
										intent.putExtra("userid", phone);
										// ResetPasswordActivity needs both values, because
										// E_setpassword.php receives the number together with this
										// code.
										intent.putExtra("code", code);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									} else {
										progressDialog.dismiss();
										Toast.makeText(
												ValidateCodeActivity.this,
												(String) result.get("Message"),
												Toast.LENGTH_LONG).show();
									}

								} catch (JSONException e) {

									e.printStackTrace();
								}
								// Closes the dialog after every parsed outcome, including the
								// success path and the catch.
								progressDialog.dismiss();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								progressDialog.dismiss();
								Toast.makeText(ValidateCodeActivity.this,
										"验证失败", Toast.LENGTH_LONG).show();
							}
						});
			}
			break;
		case R.id.imbtn_return:
			Intent intent = new Intent(this, GetPasswordActivity.class);
			// GetPasswordActivity reads this phone entry in onCreate to prefill its field.
			Bundle mBundle = new Bundle();
			mBundle.putString("phone", phone);
			intent.putExtras(mBundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
	}

}
