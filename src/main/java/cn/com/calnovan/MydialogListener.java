/*
 * Callback that MyBookDialog calls with the view clicked inside it.
 */
package cn.com.calnovan;

import android.view.View;

public interface MydialogListener {
	public void onClick(View view);
}
