/*
 * Holds an id, a title and a url as strings, each set only through a setter.
 */
package cn.com.eomdou.domain;

public class WordList {
	private String id;
	private String title;
	private String url;

	public WordList() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
