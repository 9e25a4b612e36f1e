/*
 * Collects free-text feedback and posts it, with the user id stored in the local database, to the
 * server's feedback endpoint, then reports the result in a toast. onCreate copies the launch
 * extras and calls init, which sets up a custom action bar, the submit button and a live character
 * counter, and loads the user id. onClick picks its action from the view id. The return button
 * goes back to MainActivity. The submit button shows a progress dialog, rejects empty input and
 * otherwise sends the request asynchronously; both request callbacks dismiss the dialog.
 */
package com.calmera.main.detail;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.eomdou.domain.CalmeraUserInfo;
import cn.com.eomdou.util.Constants;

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
import com.simplealertdialog.SimpleAlertDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsActivity extends Activity implements View.OnClickListener{
	private ActionBar actionBar;
	private TextView title,tv_title,tv_des,tv_cos;
	/**
	 * Copied from the launching Intent's extras in onCreate; each is null when its extra is
	 * absent.
	 */
	private String des,cos,name,url,id;
	private String userid;
	private RelativeLayout rlColor;
	private ImageButton imbReturn;
	private ImageButton ibTijiao;
	private EditText et_comments;
	private TextView tv_wordsnum;
	/**
	 * Replaced on every submit tap; the request callbacks dismiss whichever dialog this field
	 * holds when they run.
	 */
	private ProgressDialog progressDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);


		setContentView(R.layout.cofactivity_comments);
		des=getIntent().getStringExtra("des");
		cos=getIntent().getStringExtra("cos");
		name=getIntent().getStringExtra("name");
		url=getIntent().getStringExtra("url");
		id=getIntent().getStringExtra("id");
		// Must run after setContentView, because init looks up views in that layout.
		init();


	}
	public void init(){
		actionBar = getActionBar();
		// Showing only DISPLAY_SHOW_CUSTOM hides the default title and home views, so the custom
		// layout set next fills the bar.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.set_actionbar_layout);
		View view = getActionBar().getCustomView();
		title=(TextView)view.findViewById(R.id.ancionbartext);
		rlColor = (RelativeLayout) view.findViewById(R.id.rl_color);
		imbReturn = (ImageButton)view.findViewById(R.id.imbtn_return);
		imbReturn.setOnClickListener(this);
		title.setText("问题反馈");

		ibTijiao=(ImageButton)findViewById(R.id.ib_tijiao);
		ibTijiao.setOnClickListener(this);

		et_comments=(EditText)findViewById(R.id.editText1);
		tv_wordsnum=(TextView)findViewById(R.id.textView1);

		et_comments.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The counter shows the current length over 200, so 37 characters display as
				// "37/200"; the 200 is only shown here, not enforced.
				tv_wordsnum.setText(s.length() + "" + "/" + 200);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
						      int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// userid stays null when no CalmeraUserInfo row exists or the query throws.
		DbUtils dbUtils = DbUtils.create(this);
		try {
			CalmeraUserInfo user=dbUtils.findFirst(Selector.from(CalmeraUserInfo.class));
			if(user!=null)
				userid=user.getUserid();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.im_big_pen:
			{
				Intent intent2=new Intent(this, WriteDetailActivity.class);
				startActivity(intent2);
			}
			break;
			case R.id.imbtn_return:
			{
				Intent intent=new Intent(this, MainActivity.class);
				Bundle mBundle=new Bundle();
				mBundle.putString("type","write");
				intent.putExtras(mBundle);
				// CLEAR_TOP finishes any activities above an existing MainActivity in the task
				// instead of stacking a new copy on top; the "type" extra is set to "write".
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
				startActivity(intent);
			}
			break;
			case R.id.ib_tijiao:
			{
				// The dialog is shown before validation, so the empty-input branch must dismiss it
				// itself.
				progressDialog = new ProgressDialog(this);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage("Loading...");
				progressDialog.show();
				// Trimming makes whitespace-only input count as empty, which shows the alert
				// instead of sending.
				String comments=et_comments.getText().toString().trim();
				if(TextUtils.isEmpty(comments))
				{
					SimpleAlertDialogFragment.Builder builder = new SimpleAlertDialogFragment.Builder()
							.setTitle("提示")
							.setMessage("输入不能为空")
							.setPositiveButton(android.R.string.ok)
							.setRequestCode(1);
					builder.create().show(getFragmentManager(), "dialog");
					progressDialog.dismiss();
				}
				else{
					String requestUrl = Constants.CALMERA_URL;
					requestUrl = requestUrl + "/api_private/E_feedback.php";
					RequestParams params = new RequestParams();
					// userid is sent as loaded by init and may be null when no user row was found.
					params.addBodyParameter("userid",userid);
					params.addBodyParameter("content",comments);

					HttpUtils http = new HttpUtils();
					// send returns at once; the dialog stays up until onSuccess or onFailure runs.
					http.send(HttpRequest.HttpMethod.POST,
						requestUrl,
						params,
						new RequestCallBack<String>(){

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								System.out.println(responseInfo.contentType);
								System.out.println(responseInfo.result);
								System.out.println(responseInfo.result.toString());
								String res = responseInfo.result.toString();
								// Drops any text before the first '{' so the JSON parser starts at
								// the object; a body without one is parsed whole and fails below.
								res = res.substring(Math.max(res.indexOf("{"), 0));
								try {
									JSONObject jsonObject = new JSONObject(res);
									// Only the exact string "Success" under "Status" counts as
									// success; a missing key throws JSONException and shows the
									// failure toast.
									if(((String)jsonObject.get("Status")).equals("Success"))
									{
										Toast.makeText(CommentsActivity.this, "您的意见提交成功", Toast.LENGTH_LONG).show();



										//完成之后清空输入框
										et_comments.setText("");
										// After a successful post the box is emptied and given a
										// new hint, which also resets the counter through the
										// TextWatcher.
										et_comments.setHint("再写一条");


									}
									else{
										Toast.makeText(CommentsActivity.this, "提交失败", Toast.LENGTH_LONG).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(CommentsActivity.this, "提交失败", Toast.LENGTH_LONG).show();
								}
								// Reached after both the success and the failure branch of the
								// parse, so the dialog closes either way.
								progressDialog.dismiss();
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								progressDialog.dismiss();
								Toast.makeText(CommentsActivity.this, "提交失败",Toast.LENGTH_LONG).show();
							}
						});

				}
			}
		}
	}
}
