/*
 * Shows a dialog built from the my_addbook_dialog layout with two buttons and a progress bar, and
 * hands clicks on both buttons to a MydialogListener. The button labels come from allString and
 * formatTextString. onCreate copies those two strings into the buttons only once. So they must be
 * set before the dialog is first shown, and later setter calls do not relabel the buttons.
 */
package cn.com.calnovan;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.calmera.eemm.R;

public class MyBookDialog extends Dialog implements android.view.View.OnClickListener{
	private ProgressBar booklistbar;
	private Button downAllBook;
	private Button format;
	private String formatTextString;
	Context context;
	private MydialogListener listener;
	private String allString;
	private String bookid;
	private int progress;
	public String getAllString() {
		return allString;
	}
	public void setAllString(String allString) {
		this.allString = allString;
	}
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public MyBookDialog(Context context) {
		super(context);
		this.context=context;
	}
	/**
	 * Only this constructor sets the listener that onClick passes clicks to.
	 */
	public MyBookDialog(Context context, int theme,MydialogListener listener) {
		super(context, theme);
		this.context=context;
		this.listener = listener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_addbook_dialog);
		format = (Button) this.findViewById(R.id.btn_book_format);
		downAllBook = (Button) this.findViewById(R.id.btn_all_book);
		downAllBook.setOnClickListener(this);
		downAllBook.setText(allString);
		format.setText(formatTextString);
		format.setOnClickListener(this);
		booklistbar=(ProgressBar) this.findViewById(R.id.progressBardownload);
		
	}
	/**
	 * Passes on the clicked button view itself, so the listener can check its id to know which
	 * button was pressed.
	 */
	@Override
	public void onClick(View v) {
		listener.onClick(v);
	}
	public String getFormatTextString() {
		return formatTextString;
	}
	public void setFormatTextString(String formatTextString) {
		this.formatTextString = formatTextString;
	}
}
