/*
 * Dialog that takes its theme from the caller and fills itself with the my_write_dialog layout
 * when it is created.
 */
package cn.com.calnovan;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.calmera.eemm.R;

public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_write_dialog);
	}
}
