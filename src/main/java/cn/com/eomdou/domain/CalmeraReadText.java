/*
 * Holds two strings, cn and en, each with a getter and setter; nothing is checked or derived.
 */
package cn.com.eomdou.domain;

public class CalmeraReadText {
	private String cn;
	private String en;

	public CalmeraReadText() {
	}

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public String getEn() {
		return en;
	}

	public void setEn(String en) {
		this.en = en;
	}
}
