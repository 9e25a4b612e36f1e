/*
 * Serializable holder for one question's four choice texts, a type and the right answer, all kept
 * as plain strings with no checks.
 */
package cn.com.eomdou.domain;

import java.io.Serializable;

public class Answer implements Serializable {
	/**
	 * Fixed serial version; if the fields change and this number stays the same, older serialized
	 * objects may no longer read back correctly.
	 */
	private static final long serialVersionUID = 1L;

	private String a;
	private String b;
	private String c;
	private String d;
	private String type;
	private String right;

	public Answer() {
	}

	public String getA() {
		return a;
	}

	public void setA(String a) {
		this.a = a;
	}

	public String getB() {
		return b;
	}

	public void setB(String b) {
		this.b = b;
	}

	public String getC() {
		return c;
	}

	public void setC(String c) {
		this.c = c;
	}

	public String getD() {
		return d;
	}

	public void setD(String d) {
		this.d = d;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRight() {
		return right;
	}

	public void setRight(String right) {
		this.right = right;
	}
}
