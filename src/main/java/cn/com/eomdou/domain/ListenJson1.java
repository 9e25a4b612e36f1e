/*
 * Record with type, id, title, url and a list of LsText lines; type and id can be set but not read
 * back here.
 */
package cn.com.eomdou.domain;

import java.util.List;

public class ListenJson1 {
	private String type;
	private String id;
	private String title;
	private String url;
	/**
	 * The list reference is stored as given, not copied, so later changes to the caller's list
	 * show through.
	 */
	private List<LsText> textList;

	public ListenJson1() {
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<LsText> getTextList() {
		return textList;
	}

	public void setTextList(List<LsText> textList) {
		this.textList = textList;
	}
}
