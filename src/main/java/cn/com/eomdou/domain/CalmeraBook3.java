/*
 * Plain record of one book row: int id, book id, name, icon, description, ISBN, package id,
 * publish time, press, a word size and word url, and three ints: changetime, state and wordstate.
 */
package cn.com.eomdou.domain;

public class CalmeraBook3 {
	private int id;
	private String bookid;
	private String bookname;
	private String bookicon;
	private String description;
	private String ISBN;
	/**
	 * Holds the same kind of string package key that CalmeraPackage and CalmeraAllPackage carry.
	 */
	private String packageid;
	private String publishTime;
	private String press;
	/**
	 * wordsize is a string, not a number, so it must be parsed before any comparison by size.
	 */
	private String wordsize;
	private String wordurl;
	/**
	 * changetime is a primitive int here, unlike the nullable Integer in CalmeraPackage; it and
	 * both state fields default to 0 until set.
	 */
	private int changetime;
	private int state;
	private int wordstate;

	public CalmeraBook3() {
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

	public String getBookname() {
		return bookname;
	}

	public void setBookname(String bookname) {
		this.bookname = bookname;
	}

	public void setBookicon(String bookicon) {
		this.bookicon = bookicon;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setISBN(String ISBN) {
		this.ISBN = ISBN;
	}

	public String getPackageid() {
		return packageid;
	}

	public void setPackageid(String packageid) {
		this.packageid = packageid;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getPress() {
		return press;
	}

	public void setPress(String press) {
		this.press = press;
	}

	public void setWordsize(String wordsize) {
		this.wordsize = wordsize;
	}

	public String getWordurl() {
		return wordurl;
	}

	public void setWordurl(String wordurl) {
		this.wordurl = wordurl;
	}

	public void setChangetime(int changetime) {
		this.changetime = changetime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getWordstate() {
		return wordstate;
	}

	public void setWordstate(int wordstate) {
		this.wordstate = wordstate;
	}
}
