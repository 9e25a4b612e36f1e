/*
 * Serializable record of one lesson inside a BookInfo: id, icon, url, description and name.
 */
package cn.com.eomdou.domain;

import java.io.Serializable;

public class ClassInfo implements Serializable {
	/**
	 * Fixed serial version, kept in step with BookInfo so a serialized book and its lessons read
	 * back together.
	 */
	private static final long serialVersionUID = 1L;

	private String classId;
	private String classIcon;
	private String classUrl;
	private String classDescription;
	private String className;

	public ClassInfo() {
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public void setClassIcon(String classIcon) {
		this.classIcon = classIcon;
	}

	public void setClassUrl(String classUrl) {
		this.classUrl = classUrl;
	}

	public void setClassDescription(String classDescription) {
		this.classDescription = classDescription;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * Prints all five fields, with a null one shown as "null"; BookInfo's toString does not call
	 * this method.
	 */
	@Override
	public String toString() {
		return "ClassInfo [classId=" + classId
				+ ", classIcon=" + classIcon
				+ ", classUrl=" + classUrl
				+ ", classDescription=" + classDescription
				+ ", className=" + className + "]";
	}
}
