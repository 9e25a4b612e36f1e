/*
 * Links a row id to a book id and a lesson id, all read and written through plain getters and
 * setters.
 */
package cn.com.eomdou.domain;

public class Study {
	private int id;
	private String bookid;
	private String classid;

	public Study() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBookid() {
		return bookid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}
}
