/*
 * Adds a shared AbsListView field to BaseActivity for subclasses to assign and use.
 */
package cn.com.eomdou.util;

import android.widget.AbsListView;

public abstract class AbsListViewBaseActivity extends BaseActivity {
	protected AbsListView listView;
}
