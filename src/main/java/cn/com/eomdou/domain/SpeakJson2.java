/*
 * Serializable question made of the que text, a num, a type and an Answer; Answer is Serializable
 * too, so the whole question serializes together.
 */
package cn.com.eomdou.domain;

import java.io.Serializable;

public class SpeakJson2 implements Serializable {
	private static final long serialVersionUID = 1L;

	private String que;
	/**
	 * num is a string, so sorting on it is textual and puts "10" before "2" unless it is parsed
	 * first.
	 */
	private String num;
	private String type;
	private Answer asw;

	public SpeakJson2() {
	}

	public String getQue() {
		return que;
	}

	public void setQue(String que) {
		this.que = que;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Answer getAsw() {
		return asw;
	}

	public void setAsw(Answer asw) {
		this.asw = asw;
	}
}
