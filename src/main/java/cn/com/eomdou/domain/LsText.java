/*
 * Holds three strings, ch, en and imgUrl; imgUrl has a setter but no getter.
 */
package cn.com.eomdou.domain;

public class LsText {
	private String ch;
	private String en;
	private String imgUrl;

	public LsText() {
	}

	public String getCh() {
		return ch;
	}

	public void setCh(String ch) {
		this.ch = ch;
	}

	public String getEn() {
		return en;
	}

	public void setEn(String en) {
		this.en = en;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
