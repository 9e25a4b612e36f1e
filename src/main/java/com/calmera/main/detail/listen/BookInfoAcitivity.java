/*
 * Shows the details of one book passed in the launching intent: its name, publish time,
 * description and icon, followed by its class names as a plain list.
 */
package com.calmera.main.detail.listen;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.eomdou.domain.BookInfo;
import cn.com.eomdou.domain.ClassInfo;
import cn.com.eomdou.util.BaseActivity;
import cn.com.eomdou.util.Constants;

import com.calmera.eemm.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class BookInfoAcitivity extends BaseActivity{
	private ListView listview;
	private ImageView image;
	private TextView title,publishtime,describtion;
	private DisplayImageOptions options;
	private String status=null;
	private List<BookInfo> list;
	private Button addButton;
	private String type;
	private BookInfo mBook;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_info);
		// The intent must carry a BookInfo under "class"; without it mBook is null and the setText
		// calls below throw.
		mBook = (BookInfo) getIntent().getSerializableExtra("class");
		type = getIntent().getStringExtra("type");
		image = (ImageView) findViewById(R.id.iv_bookicon);
		title = (TextView) findViewById(R.id.tv_bookname);
		publishtime = (TextView) findViewById(R.id.tv_publishtime);
		describtion = (TextView) findViewById(R.id.tv_bookdes);
		listview = (ListView) findViewById(R.id.lv_classlist);
		title.setText(mBook.getBookName());
		publishtime.setText(mBook.getPublishTime());
		describtion.setText(mBook.getDescription());
		// The icon path is appended to the server base with a slash, so an icon of "a.png" loads
		// from CALMERA_URL + "/a.png", through the imageLoader inherited from BaseActivity.
		imageLoader.displayImage(Constants.CALMERA_URL + "/" + mBook.getBookIcon(), image);
		List<String> names = new ArrayList<String>();
		// One row per ClassInfo, in the order getClassInfoList returns them.
		for (ClassInfo c : mBook.getClassInfoList()) {
			names.add(c.getClassName());
		}
		listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

}
