/*
 * Reads type and userid from the starting intent and labels a single text field to match type. On
 * submit it posts userid, field and value to E_userupdate.php under Constants.CALMERA_URL through
 * xUtils HttpUtils. The three branches send the same request apart from the field name, and only
 * the email branch checks the format first. Their callbacks share the same success and failure
 * handling and differ only in which CalmeraUserInfo setter runs. The progress dialog shown on
 * submit is closed by the callbacks once an answer arrives.
 */
package com.calmera.main.detail;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.eomdou.domain.CalmeraUserInfo;
import cn.com.eomdou.util.Constants;
import cn.com.eomdou.util.ValidateUtils;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits one profile field, chosen by the type extra: "email", "username" or "nikiname". After the
 * server accepts the change, it is copied into the first stored CalmeraUserInfo row and
 * UserinfoCompleteActivity opens.
 */
public class ChangeEmailActivity extends Activity implements View.OnClickListener {
	/**
	 * Sent as the userid body parameter of each update request.
	 */
	private String userid;
	/**
	 * Chooses both the label in init and the request field in onClick. The handled values are
	 * email, username and nikiname.
	 */
	private String type;
	private RelativeLayout rlColor;
	private TextView title;
	private ImageButton imbReturn;
	private String id;
	private ActionBar actionBar;
	private TextView tv_title;
	private TextView tv_des;
	private TextView tv_cos;
	private String des;
	private String cos;
	private String name;
	private String url;
	private EditText et;
	private ProgressDialog progressDialog;
	private Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cofactivity_change_email);
		type = getIntent().getStringExtra("type");
		userid = getIntent().getStringExtra("userid");
		init();
	}

	public void init() {
		actionBar = this.getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		this.getActionBar().setCustomView(R.layout.listenmain_actionbar_layout);
		View view = this.getActionBar().getCustomView();
		title = (TextView) view.findViewById(R.id.ancionbartext);
		rlColor = (RelativeLayout) view.findViewById(R.id.rl_color);
		imbReturn = (ImageButton) view.findViewById(R.id.imbtn_return);
		imbReturn.setOnClickListener(this);
		et = (EditText) findViewById(R.id.tv_phoneoremail);
		submit = (Button) findViewById(R.id.btn_submit);
		submit.setOnClickListener(this);
		// type must be present in the starting intent, since equals is called on it. A value other
		// than the three listed leaves the hint and title unset.
		if (type.equals("email")) {
			et.setHint("邮箱");
			title.setText("修改邮箱");
		} else if (type.equals("username")) {
			et.setHint("真实姓名");
			title.setText("真实姓名");
		} else if (type.equals("nikiname")) {
			et.setHint("昵称");
			title.setText("修改昵称");
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_submit:
			// Kept in a field so the asynchronous callbacks below can close it after the server
			// answers.
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
			// Declared final so the anonymous callbacks can use it to save the accepted value
			// locally.
			final DbUtils dbUtils = DbUtils.create(this);
			if (ValidateUtils.isNetworkConnected(this)) {
				if (type.equals("username")) {
					// Trimmed once and declared final, so the callback saves exactly the value
					// that was sent. For example, "  abc  " is both sent and stored as "abc".
					final String username = et.getText().toString().trim();
					RequestParams params = new RequestParams();
					params.addBodyParameter("userid", userid);
					params.addBodyParameter("field", "username");
					params.addBodyParameter("value", username);

					HttpUtils http = new HttpUtils();
					// The base URL plus this path is the one endpoint for all three fields; only
					// the field parameter differs.
					String requestUrl = Constants.CALMERA_URL;
					requestUrl += "/api_private/E_userupdate.php";
					// send returns at once, and onSuccess or onFailure runs later, so nothing
					// after this call waits for the result.
					http.send(HttpRequest.HttpMethod.POST, requestUrl, params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							System.out.println(responseInfo.contentType);
							System.out.println(responseInfo.result);
							System.out.println(responseInfo.result.toString());
							try {
								String res = responseInfo.result.toString();
								// The body may carry text before the JSON object, so parsing
								// starts at the first "{". For example, ok{"Status":"Success"}
								// parses as {"Status":"Success"}. A body without "{" is parsed
								// whole and fails as JSON.
								res = res.substring(Math.max(res.indexOf("{"), 0));
								JSONObject result = new JSONObject(res);
								// Only a Status of Success counts as accepted. Any other Status
								// shows the server's Message text instead.
								if (((String) result.get("Status")).equals("Success")) {
									Intent intent = new Intent(ChangeEmailActivity.this,
											UserinfoCompleteActivity.class);
									try {
										// findFirst takes the first stored CalmeraUserInfo row as
										// the local profile. update writes the changed username
										// back to it.
										CalmeraUserInfo user = dbUtils.findFirst(Selector.from(CalmeraUserInfo.class));
										user.setUsername(username);
										dbUtils.update(user);
										progressDialog.dismiss();
									} catch (DbException e) {
										e.printStackTrace();
									}
									// Sits outside the inner try, so UserinfoCompleteActivity
									// opens whether or not the local save succeeded.
									ChangeEmailActivity.this.startActivity(intent);
								} else {
									// result.get throws JSONException when Message is absent, and
									// the outer catch then shows the network toast.
									Toast.makeText(ChangeEmailActivity.this, (String) result.get("Message"), Toast.LENGTH_SHORT)
											.show();
									progressDialog.dismiss();
								}
							} catch (JSONException e) {
								// Reached when the body from its first "{" onward is not valid
								// JSON, or lacks Status. The user then sees the same toast as for
								// a failed request.
								e.printStackTrace();
								progressDialog.dismiss();
								Toast.makeText(ChangeEmailActivity.this, "修改E-mail，请检查网络连接", Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							progressDialog.dismiss();
							Toast.makeText(ChangeEmailActivity.this, "修改E-mail，请检查网络连接", Toast.LENGTH_LONG).show();
						}
					});
				} else if (type.equals("nikiname")) {
					// Same request and handling as the username branch, but with field nikiname
					// and setNikiname on the stored row.
					final String nikiname = et.getText().toString().trim();
					RequestParams params = new RequestParams();
					params.addBodyParameter("userid", userid);
					params.addBodyParameter("field", "nikiname");
					params.addBodyParameter("value", nikiname);

					HttpUtils http = new HttpUtils();
					String requestUrl = Constants.CALMERA_URL;
					requestUrl += "/api_private/E_userupdate.php";
					http.send(HttpRequest.HttpMethod.POST, requestUrl, params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							System.out.println(responseInfo.contentType);
							System.out.println(responseInfo.result);
							System.out.println(responseInfo.result.toString());
							try {
								String res = responseInfo.result.toString();
								res = res.substring(Math.max(res.indexOf("{"), 0));
								JSONObject result = new JSONObject(res);
								if (((String) result.get("Status")).equals("Success")) {
									Intent intent = new Intent(ChangeEmailActivity.this,
											UserinfoCompleteActivity.class);
									try {
										CalmeraUserInfo user = dbUtils.findFirst(Selector.from(CalmeraUserInfo.class));
										user.setNikiname(nikiname);
										dbUtils.update(user);
										progressDialog.dismiss();
									} catch (DbException e) {
										e.printStackTrace();
									}
									ChangeEmailActivity.this.startActivity(intent);
								} else {
									Toast.makeText(ChangeEmailActivity.this, (String) result.get("Message"), Toast.LENGTH_SHORT)
											.show();
									progressDialog.dismiss();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								progressDialog.dismiss();
								Toast.makeText(ChangeEmailActivity.this, "修改E-mail，请检查网络连接", Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							progressDialog.dismiss();
							Toast.makeText(ChangeEmailActivity.this, "修改E-mail，请检查网络连接", Toast.LENGTH_LONG).show();
						}
					});
				} else if (type.equals("email")) {
					final String email = et.getText().toString().trim();
					// Only the email branch validates input before sending. An address that
					// isEmail rejects shows 请输入正确的Email, and no request is made.
					if (ValidateUtils.isEmail(email)) {
						RequestParams params = new RequestParams();
						params.addBodyParameter("userid", userid);
						params.addBodyParameter("field", "email");
						params.addBodyParameter("value", email);

						// 修改邮箱
						HttpUtils http = new HttpUtils();
						String requestUrl = Constants.CALMERA_URL;
						requestUrl += "/api_private/E_userupdate.php";
						http.send(HttpRequest.HttpMethod.POST, requestUrl, params,
								new RequestCallBack<String>() {
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										System.out.println(responseInfo.contentType);
										System.out.println(responseInfo.result);
										System.out.println(responseInfo.result.toString());
										try {
											String res = responseInfo.result.toString();
											res = res.substring(Math.max(res.indexOf("{"), 0));
											JSONObject result = new JSONObject(res);
											if (((String) result.get("Status")).equals("Success")) {
												Intent intent = new Intent(ChangeEmailActivity.this,
														UserinfoCompleteActivity.class);
												try {
													CalmeraUserInfo user = dbUtils
															.findFirst(Selector.from(CalmeraUserInfo.class));
													// Saves the trimmed address that passed isEmail and
													// was accepted by the server.
													user.setEmail(email);
													dbUtils.update(user);
													progressDialog.dismiss();
												} catch (DbException e) {
													e.printStackTrace();
												}
												ChangeEmailActivity.this.startActivity(intent);
											} else {
												Toast.makeText(ChangeEmailActivity.this, (String) result.get("Message"),
														Toast.LENGTH_SHORT).show();
												progressDialog.dismiss();
											}
										} catch (JSONException e) {
											e.printStackTrace();
											progressDialog.dismiss();
											Toast.makeText(ChangeEmailActivity.this, "修改E-mail，请检查网络连接", Toast.LENGTH_LONG).show();
										}
									}

									@Override
									public void onFailure(HttpException error, String msg) {
										progressDialog.dismiss();
										Toast.makeText(ChangeEmailActivity.this, "修改E-mail，请检查网络连接", Toast.LENGTH_LONG).show();
									}
								});
					} else {
						Toast.makeText(this, "请输入正确的Email", Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					}
				} else {
					Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Without a network connection no request is sent, and the dialog opened above is
				// closed here.
				Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}
			break;
		case R.id.imbtn_return:
			// Returns to UserinfoCompleteActivity without extras, leaving the field unsent and the
			// stored profile unchanged.
			intent = new Intent(ChangeEmailActivity.this, UserinfoCompleteActivity.class);
			this.startActivity(intent);
			break;
		}
	}
}
