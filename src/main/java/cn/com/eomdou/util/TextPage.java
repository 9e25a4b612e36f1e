package cn.com.eomdou.util;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView whose words can be tapped: a tap on a word reports the word and its char range to
 * the callback. Touches that do not start on a word are left to the list row.
 */
public class TextPage extends TextView {
	private TextPageSelectTextCallBack callBack;
	private int index;
	private int downOffset = -1;

	public TextPage(Context context) {
		super(context);
	}

	public TextPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextpageSelectTextCallBack(TextPageSelectTextCallBack callBack, int index) {
		this.callBack = callBack;
		this.index = index;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downOffset = wordOffsetAt(event.getX(), event.getY());
			if (downOffset >= 0) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (downOffset >= 0) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (downOffset >= 0) {
				int offset = downOffset;
				downOffset = -1;
				if (offset == wordOffsetAt(event.getX(), event.getY())) {
					selectWordAt(offset);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			downOffset = -1;
			break;
		}
		return super.onTouchEvent(event);
	}

	// Offset of the first char of the word under (x, y), or -1 when no word is there.
	private int wordOffsetAt(float x, float y) {
		if (callBack == null || getLayout() == null) {
			return -1;
		}
		CharSequence text = getText();
		Layout layout = getLayout();
		int line = layout.getLineForVertical((int) y - getTotalPaddingTop() + getScrollY());
		float lineX = x - getTotalPaddingLeft() + getScrollX();
		if (lineX < layout.getLineLeft(line) || lineX > layout.getLineRight(line)) {
			return -1;
		}
		// the nearest caret position, moved back to the char that contains x
		int offset = layout.getOffsetForHorizontal(line, lineX);
		if (offset > layout.getLineStart(line) && layout.getPrimaryHorizontal(offset) > lineX) {
			offset--;
		}
		if (offset >= text.length() || !isWordChar(text.charAt(offset))) {
			return -1;
		}
		while (offset > 0 && isWordChar(text.charAt(offset - 1))) {
			offset--;
		}
		return offset;
	}

	private void selectWordAt(int start) {
		CharSequence text = getText();
		int end = start;
		while (end < text.length() && isWordChar(text.charAt(end))) {
			end++;
		}
		// apostrophes only count inside a word: 'tis' -> tis, don't -> don't
		while (start < end && text.charAt(start) == '\'') {
			start++;
		}
		while (end > start && text.charAt(end - 1) == '\'') {
			end--;
		}
		if (start < end) {
			callBack.selectTextEvent(text.subSequence(start, end).toString(), this,
					start, end, index);
		}
	}

	private static boolean isWordChar(char c) {
		return Character.isLetter(c) || c == '\'';
	}
}
