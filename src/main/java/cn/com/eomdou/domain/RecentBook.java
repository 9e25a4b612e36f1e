/*
 * Holds an int id, a type and a book name; bookname has a getter but no setter.
 */
package cn.com.eomdou.domain;

public class RecentBook {
	private int id;
	private String type;
	private String bookname;

	public RecentBook() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBookname() {
		return bookname;
	}
}
