package cn.com.eomdou.util;

public interface TextPageSelectTextCallBack {
	// start and end are char offsets of the word in the TextPage's text; index is the row
	void selectTextEvent(String selectText, TextPage tp, int start, int end, int index);

	void selectParagraph(int paragraph);
}
