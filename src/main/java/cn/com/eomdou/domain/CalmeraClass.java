/*
 * Plain record of one lesson: row id, the book and unit it belongs to, lesson id, title, resource
 * url, description and an int type.
 */
package cn.com.eomdou.domain;

public class CalmeraClass {
	private int id;
	private String bookid;
	private String unitid;
	private String classid;
	private String title;
	private String resurl;
	private String classdes;
	/**
	 * type is an int here, while the lesson-type codes in Constants are the strings "1", "2" and
	 * "3".
	 */
	private int type;

	public CalmeraClass() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public void setUnitid(String unitid) {
		this.unitid = unitid;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getResurl() {
		return resurl;
	}

	public void setResurl(String resurl) {
		this.resurl = resurl;
	}

	public String getClassdes() {
		return classdes;
	}

	public void setClassdes(String classdes) {
		this.classdes = classdes;
	}

	public void setType(int type) {
		this.type = type;
	}
}
