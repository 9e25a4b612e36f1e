/*
 * Settings and help screen: onCreate inflates the settings layout, keeps the incoming "type" extra
 * and registers this activity as the click listener for seven rows and the logout button. onClick
 * dispatches on the clicked view's id and opens the matching screen for each row. Logout first
 * deletes the stored user row from the local database and then shows the login screen. The saved
 * type is read only by the return-button branch, which passes it on to MainActivity.
 */
package com.calmera.main.detail;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.eomdou.domain.CalmeraUserInfo;
import cn.com.eomdou.util.BaseActivity;

import com.calmera.eemm.R;
import com.calmera.main.MainActivity;
import com.example.calmera.login.CalmeraLoginActivity;
import com.example.calmera.login.ViewPagerDemoActivity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

/**
 * 设置与帮助
 * 
 */
public class SetActivity extends BaseActivity implements
        View.OnClickListener {
    private ActionBar actionBar;
    private TextView title;

    private ImageButton imbReturn;

    private RelativeLayout myinfo, rlChat, rlPassword, rlCommonQuestion,
            rlMark, rlComents, rlGuide, rlAboutUs;
    private ImageButton ibLogout;
    private TextView mytime;

    /**
     * Value of the "type" extra from the starting intent. It is null when the caller sent none,
     * and it is forwarded unchanged to MainActivity.
     */
    private String type;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cofactivity_setting);
		type = getIntent().getStringExtra("type");
		 // Each row is looked up in the layout inflated just above and given this activity as its
		 // listener, so every tap lands in the single onClick switch.
		 rlChat = (RelativeLayout) findViewById(R.id.rl_wechat);
	        rlChat.setOnClickListener(this);
	        rlPassword = (RelativeLayout) findViewById(R.id.rl_change_password);
	        rlPassword.setOnClickListener(this);
	        rlCommonQuestion = (RelativeLayout) findViewById(R.id.rl_common_question);
	        rlCommonQuestion.setOnClickListener(this);
	        rlAboutUs = (RelativeLayout) findViewById(R.id.rl_about_us);
	        rlAboutUs.setOnClickListener(this);
	        ibLogout = (ImageButton) findViewById(R.id.ib_logout);
	        ibLogout.setOnClickListener(this);
	        rlComents = (RelativeLayout) findViewById(R.id.rl_comments);
	        rlComents.setOnClickListener(this);
	        rlGuide = (RelativeLayout) findViewById(R.id.rl_guide);
	        rlGuide.setOnClickListener(this);
	        rlMark = (RelativeLayout) findViewById(R.id.rl_mark);
	        rlMark.setOnClickListener(this);
	}
	
	
	
	 private void init(){
			actionBar = getActionBar();
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getActionBar().setCustomView(R.layout.listenmain_actionbar_layout);
			View view = getActionBar().getCustomView();
			title = (TextView)view.findViewById(R.id.ancionbartext);
			imbReturn = (ImageButton) view.findViewById(R.id.imbtn_return);
			imbReturn.setOnClickListener(this);
			title.setText("修改密码");
			rlPassword = (RelativeLayout) findViewById(R.id.rl_change_password);
			rlPassword.setOnClickListener(this);
			ibLogout = (ImageButton) findViewById(R.id.ib_logout);
			ibLogout.setOnClickListener(this);
		}
	 
	
	
	 @Override
	    public void onClick(View v) {
	        Intent it;
	        // Every branch except rl_mark adds FLAG_ACTIVITY_CLEAR_TOP. If the target activity
	        // already sits in this task, the activities above it are closed and that instance is
	        // brought forward instead of a new copy being stacked.
	        switch (v.getId()) {
	            case R.id.rl_wechat:
	                it = new Intent(this, WeChatActivity.class);
	                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                startActivity(it);
	                break;

	            case R.id.rl_change_password:
	                it = new Intent(this, ChangePasswordActivity.class);
	                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                startActivity(it);
	                break;


	            case R.id.rl_common_question:
	                it = new Intent(this, CommonQuestionActivity.class);
	                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                startActivity(it);
	                break;

	            case R.id.rl_comments:
	                it = new Intent(this, CommentsActivity.class);
	                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                startActivity(it);
	                break;

	            // No flag is set here, so an existing MarkActivity in the task is not reused and a
	            // new instance is pushed.
	            case R.id.rl_mark:
	                startActivity(new Intent(this, MarkActivity.class));
	                break;

	            case R.id.rl_guide:
	                it = new Intent(this, ViewPagerDemoActivity.class);
	                // Only this row adds an extra: it tags the launch with "set" under the "type"
	                // key for the guide screen to read.
	                it.putExtra("type", "set");
	                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                startActivity(it);
	                break;


	            case R.id.rl_about_us:
	                it = new Intent(this, AboutUsActivity.class);
	                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                startActivity(it);
	                break;
	            case R.id.ib_logout:
	                // Logout removes the first CalmeraUserInfo row that xUtils DbUtils finds. A
	                // DbException is only printed, and the login screen below still opens, so the
	                // user reaches login even when the delete did not happen.
	                DbUtils dbUtils = DbUtils.create(this);
	                try {
	                    CalmeraUserInfo user = dbUtils.findFirst(Selector
	                            .from(CalmeraUserInfo.class));
	                    dbUtils.delete(user);
	                } catch (DbException e) {
	                    e.printStackTrace();
	                }
	                // CLEAR_TOP reuses a login instance already in this task and closes everything
	                // above it.
	                it = new Intent(this, CalmeraLoginActivity.class);
	                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                startActivity(it);
	                break;
	            case R.id.imbtn_return:
	            	// Sends the user back to MainActivity with the same "type" value this screen
	            	// was opened with.
	            	it = new Intent(this, MainActivity.class);
	            	it.putExtra("type", type);
	                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                startActivity(it);
	                break;
	          

	        }

	    }


}
