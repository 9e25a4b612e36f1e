/*
 * Plain record of one package: int row id, string package id, name, price, description, icon, and
 * two int fields, finish and appinit.
 */
package cn.com.eomdou.domain;

public class CalmeraAllPackage {
	/**
	 * The int row key is separate from the string packageid.
	 */
	private int id;
	private String packageid;
	private String packagename;
	/**
	 * Price is held as text, so any arithmetic on it needs parsing first.
	 */
	private String price;
	private String description;
	private String packageicon;
	/**
	 * finish and appinit default to 0 until set.
	 */
	private int finish;
	private int appinit;

	public CalmeraAllPackage() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPackageid() {
		return packageid;
	}

	public void setPackageid(String packageid) {
		this.packageid = packageid;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPackageicon() {
		return packageicon;
	}

	public void setPackageicon(String packageicon) {
		this.packageicon = packageicon;
	}

	public void setFinish(int finish) {
		this.finish = finish;
	}

	public void setAppinit(int appinit) {
		this.appinit = appinit;
	}
}
