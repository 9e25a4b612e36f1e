/*
 * Shows a screen with a custom action bar titled with a fixed label and a group button in the
 * content layout. Pressing the group button shows a MyDialog whose grid is filled, through
 * ListenAdapter, with the GroupName rows read from the local database by DbUtils. The return
 * button starts MainActivity with the extra "type" set to "write" and FLAG_ACTIVITY_CLEAR_TOP.
 * init must run after setContentView, because btnGroup is looked up in the content layout while
 * the title and return button come from the action bar's custom view.
 */
package com.calmera.main.detail;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.eomdou.domain.GroupName;
import cn.com.calnovan.MyDialog;

import com.calmera.eemm.R;
import com.calmera.main.MainActivity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.ArrayList;
import java.util.List;

/**
 * 写随笔课程详情
 */
public class WriteDetailActivity extends Activity implements View.OnClickListener{
	private Button btnGroup;
	private RelativeLayout rlColor;
	private ImageButton imbReturn;
	private GridView mGridView;
	private ListenAdapter mListAdapter;
	private List<GroupName> nameList;
	private ImageButton bigPen;
	private TextView title;
	private ActionBar actionBar;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cofactivity_write_something_detail);
		init();

	}

	/**
	 * 初始化
	 */
	public void init() {
		
		// The custom view replaces the standard title, so the title text and return button are
		// looked up inside it rather than in the content layout.
		actionBar=getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.write_detail_actionbar_layout);
		View view=getActionBar().getCustomView();
		title=(TextView) view.findViewById(R.id.ancionbartext);
		title.setText("写随笔");
		rlColor=(RelativeLayout) view.findViewById(R.id.rl_color);
		imbReturn=(ImageButton) view.findViewById(R.id.imbtn_return);
		imbReturn.setOnClickListener(this);
		
		btnGroup = (Button) findViewById(R.id.btn_group);
		btnGroup.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 分组
		case R.id.btn_group:
			// The groups fill the grid of the dialog that is shown.
			Dialog dialog = new MyDialog(this, R.style.MyDialog);
			dialog.show();
			// Looked up only after show(): a Dialog runs onCreate on its first show, so a layout
			// set there can only be searched from this point on.
			mGridView = (GridView) dialog.findViewById(R.id.gv_group);
			// Each call to initNameList runs its own query, so the check and the adapter each use
			// a separate result; the grid gets an adapter only when that result is non-null.
			if (initNameList() != null) {
				mListAdapter = new ListenAdapter(this, initNameList());
				mGridView.setAdapter(mListAdapter);
			}

			break;
		//返回到主界面之写随笔
		case R.id.imbtn_return:
			Intent intent = new Intent(this, MainActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("type", "write");
			intent.putExtras(mBundle);
			// With CLEAR_TOP, if MainActivity is already in the task, this activity and any others
			// above it are finished rather than a new copy being stacked on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;

		}
	}

	/**
	 * 加载分组名称
	 */
	public List<GroupName> initNameList() {
		DbUtils db = DbUtils.create(this);
		List<GroupName> gnlist = new ArrayList<GroupName>();
		// If findAll throws, the exception is dropped and the empty list created above is
		// returned, so the caller shows an empty grid.
		try {
			gnlist = db.findAll(Selector.from(GroupName.class));
		} catch (Exception e) {
		}
		return gnlist;
	}

	public class ListenAdapter extends BaseAdapter {

		List<GroupName> gnlist2 = new ArrayList<GroupName>();
		
		private Context mContext;

		private LayoutInflater inflate;

		public ListenAdapter(Context c, List<GroupName> gnlist) {
			mContext = c;
			inflate = LayoutInflater.from(c);
			gnlist2 = gnlist;
		}

		@Override
		public int getCount() {
			return gnlist2.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;

			// A null convertView means no cell is available for reuse: one is inflated with parent
			// for its layout params but not attached, since the GridView adds it itself, and its
			// TextView is cached as the tag; reused cells read it back from that tag.
			if (convertView == null) {

				// 这里必须写false
				convertView = inflate.inflate(R.layout.xml_dialog_list, parent,
						false);
				viewHolder = new ViewHolder();

				viewHolder.text1 = (TextView) convertView
						.findViewById(R.id.tv_group);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.text1.setText(gnlist2.get(position).getName().toString());
			return convertView;
		}

	}
	/**
	 * Cache of the children views for a list item.
	 */
	private static class ViewHolder {
		TextView text1;
		TextView text2;
		TextView text3;
		ImageView image;

	}
}
