/*
 * Plain record of one unit of a book: row id, book id, unit id, name, description, icon and type.
 */
package cn.com.eomdou.domain;

public class CalmeraUnit {
	private int id;
	private String bookid;
	/**
	 * Same kind of string key that CalmeraClass carries in its own unitid field.
	 */
	private String unitid;
	private String unitname;
	private String unitdes;
	private String uniticon;
	private String type;

	public CalmeraUnit() {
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

	public String getUnitid() {
		return unitid;
	}

	public void setUnitid(String unitid) {
		this.unitid = unitid;
	}

	public String getUnitname() {
		return unitname;
	}

	public void setUnitname(String unitname) {
		this.unitname = unitname;
	}

	public String getUnitdes() {
		return unitdes;
	}

	public void setUnitdes(String unitdes) {
		this.unitdes = unitdes;
	}

	public void setUniticon(String uniticon) {
		this.uniticon = uniticon;
	}
}
