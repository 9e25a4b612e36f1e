package com.calmera.main.detail.listen;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.eomdou.domain.BookInfo;
import cn.com.eomdou.util.BaseActivity;
import cn.com.eomdou.util.Constants;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class BookInfoAcitivity extends BaseActivity{
	private ListView listview;
	private ImageView image;
	private TextView title,publishtime,describtion;
	/**
	 * Starts as the shared base URL from Constants; the listen screens post the book-list request
	 * to their own address instead.
	 */
	private String CITY_PATH_JSON = Constants.CALMERA_URL;
	private DisplayImageOptions options;
	private String status=null;
	private List<BookInfo> list;
	private Button addButton;
	private String type1;
	private BookInfo mBook;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	}

}
