/*
 * Plain record of one word group: row id, type, package id, book id, lesson id, lesson name, user
 * id and a size count.
 */
package cn.com.eomdou.domain;

public class CalmeraWordClass {
	private int id;
	private String type;
	/**
	 * The field and its setter share this spelling, so any code that maps by name must use it as
	 * written.
	 */
	private String pacakageid;
	private String bookid;
	private String classid;
	private String className;
	private String userid;
	/**
	 * Defaults to 0, and nothing here keeps it equal to any actual word count.
	 */
	private int size;

	public CalmeraWordClass() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPacakageid(String pacakageid) {
		this.pacakageid = pacakageid;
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

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
