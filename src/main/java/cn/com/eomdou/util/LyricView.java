package cn.com.eomdou.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A View subclass that provides only the two standard constructors and draws nothing of its own.
 */
public class LyricView extends View {
	public LyricView(Context context) {
		super(context);
	}

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
