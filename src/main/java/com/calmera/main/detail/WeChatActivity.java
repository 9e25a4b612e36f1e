/*
 * Screen for following the official WeChat account. onCreate stores the string extras from its
 * intent, and init builds a custom action bar with a title and a return button and hooks up the
 * WeChat button. onClick either checks that WeChat is installed, copies the account name to the
 * clipboard and launches WeChat's main screen, or returns to MainActivity.
 */
package com.calmera.main.detail;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.eomdou.util.ValidateUtils;

import com.calmera.eemm.R;
import com.calmera.main.MainActivity;

public class WeChatActivity extends Activity implements
View.OnClickListener {

	private ActionBar actionBar;
	private TextView title;

	private ImageButton imbReturn;


	private ImageButton goChat;
	private RelativeLayout rlColor;

	private TextView tv_title;
	private TextView tv_des;
	private TextView tv_cos;
	/**
	 * Extras read from the starting intent in onCreate; each is null when the caller did not
	 * supply it.
	 */
	private String des;
	private String cos;
	private String name;
	private String url;
	private String id;

	@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        setContentView(R.layout.cofactivity_wechat);
	        des=getIntent().getStringExtra("des");
	        cos=getIntent().getStringExtra("cos");
	        name=getIntent().getStringExtra("name");
	        url=getIntent().getStringExtra("url");
	        id=getIntent().getStringExtra("id");
	        init();
	    }

	 public void init(){
			actionBar = getActionBar();
			// Setting only this flag turns off the default
			// title and shows just the custom layout set next.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getActionBar().setCustomView(R.layout.listenmain_actionbar_layout);
			View view = getActionBar().getCustomView();
			title = (TextView)view.findViewById(R.id.ancionbartext);
			rlColor = (RelativeLayout) view.findViewById(R.id.rl_color);
			imbReturn = (ImageButton) view.findViewById(R.id.imbtn_return);
			imbReturn.setOnClickListener(this);
			title.setText("关注官方微信");
			
			goChat = (ImageButton) findViewById(R.id.btn_wechat);
			goChat.setOnClickListener(this);
		}
	     @Override
	    public void onClick(View v) {
	    	 Intent it;
	    	 ComponentName cmp;
	        switch (v.getId()) {
	            case R.id.btn_wechat:
	            	
	            	// If the com.tencent.mm package is absent, the user only sees a toast and the
	            	// branch ends without building an intent.
	            	if(!ValidateUtils.isAvilible(WeChatActivity.this,
	            			"com.tencent.mm")){
	            		Toast.makeText(WeChatActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
	            		break;
	            	}
	            	  // ACTION_MAIN with CATEGORY_LAUNCHER and the explicit LauncherUI component
	            	  // starts WeChat as if from its home-screen icon. FLAG_ACTIVITY_NEW_TASK runs
	            	  // it in its own task rather than in this app's task.
	            	  Intent intent2=new Intent();
	                  cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
	                  intent2.setAction(Intent.ACTION_MAIN);//"android.intent.action.MAIN"
	                  intent2.addCategory(Intent.CATEGORY_LAUNCHER);
	                  intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                  intent2.setComponent(cmp);
	                  // The setText method of android.content.ClipboardManager is deprecated,
	                  // which is why the warning is suppressed. The text is copied before
	                  // launching so it is ready to paste once WeChat opens.
	                  @SuppressWarnings({ "deprecation", "static-access" })
					ClipboardManager cmb = (ClipboardManager) getSystemService(
	      	        		    Context.CLIPBOARD_SERVICE); 
	      	        cmb.setText("示例公众号");
	                  Toast.makeText(WeChatActivity.this, "公众号已经复制到剪贴板", Toast.LENGTH_LONG).show();
	                  startActivityForResult(intent2,0);
	            	
	                break;
	          

	            case R.id.imbtn_return:
	                // Returns to MainActivity with "write" under "type" in a Bundle. CLEAR_TOP
	                // reuses an existing MainActivity in the task and closes the screens above it,
	                // including this one.
	                it = new Intent(WeChatActivity.this, MainActivity.class);
	               Bundle mBundle = new Bundle();
                 mBundle.putString("type", "write");
                 it.putExtras(mBundle);
	                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                startActivity(it);
	                break;

		        case R.id.im_big_pen:
		                it = new Intent(WeChatActivity.this, WriteDetailActivity.class);
		                startActivity(it);
		                break;
	            default:
	                break;
	        }

	    }



}
