/*
 * Plain record of one saved word: row id, type, book and lesson ids, en, cn, exp, phonetype, url,
 * phon and an int isremenber.
 */
package cn.com.eomdou.domain;

public class MyWords {
	private int id;
	private String type;
	private String bookid;
	private String classid;
	private String en;
	private String cn;
	private String exp;
	private String phonetype;
	private String url;
	private String phon;
	/**
	 * Defaults to 0 until set; apart from id, every field in this class can be written but not
	 * read back.
	 */
	private int isremenber;

	public MyWords() {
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

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public void setEn(String en) {
		this.en = en;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public void setPhonetype(String phonetype) {
		this.phonetype = phonetype;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPhon(String phon) {
		this.phon = phon;
	}

	public void setIsremenber(int isremenber) {
		this.isremenber = isremenber;
	}
}
