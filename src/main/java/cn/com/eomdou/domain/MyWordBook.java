/*
 * Plain record of a book using lower-case field names: icon, name, id, publish time and
 * description, each set only through a setter.
 */
package cn.com.eomdou.domain;

public class MyWordBook {
	private String bookicon;
	private String bookname;
	private String bookid;
	private String publishtime;
	private String description;

	public MyWordBook() {
	}

	public void setBookicon(String bookicon) {
		this.bookicon = bookicon;
	}

	public void setBookname(String bookname) {
		this.bookname = bookname;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public void setPublishtime(String publishtime) {
		this.publishtime = publishtime;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The only way to read the fields back out; any null value prints as "null".
	 */
	@Override
	public String toString() {
		return "MyWordBook [bookicon=" + bookicon
				+ ", bookname=" + bookname
				+ ", bookid=" + bookid
				+ ", publishtime=" + publishtime
				+ ", description=" + description + "]";
	}
}
