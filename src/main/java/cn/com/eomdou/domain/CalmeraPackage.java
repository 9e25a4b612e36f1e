/*
 * Plain record of one package: row id, package id, name, icon, description, end time, state and a
 * change time.
 */
package cn.com.eomdou.domain;

public class CalmeraPackage {
	private int id;
	private String packageid;
	private String packagename;
	private String packageicon;
	private String packagedes;
	/**
	 * End time is kept as text; its format is not checked here.
	 */
	private String endtime;
	private int state;
	/**
	 * A boxed Integer, so it can be null, unlike the int changetime in CalmeraBook3; unboxing a
	 * null into an int throws NullPointerException.
	 */
	private Integer changetime;

	public CalmeraPackage() {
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

	public String getPackageicon() {
		return packageicon;
	}

	public void setPackageicon(String packageicon) {
		this.packageicon = packageicon;
	}

	public void setPackagedes(String packagedes) {
		this.packagedes = packagedes;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public void setState(int state) {
		this.state = state;
	}

	public Integer getChangetime() {
		return changetime;
	}

	public void setChangetime(Integer changetime) {
		this.changetime = changetime;
	}

	/**
	 * Lists every field except id; a null changetime or string prints as "null".
	 */
	@Override
	public String toString() {
		return "CalmeraPackage [packageid=" + packageid
				+ ", packagename=" + packagename
				+ ", packageicon=" + packageicon
				+ ", packagedes=" + packagedes
				+ ", endtime=" + endtime
				+ ", state=" + state
				+ ", changetime=" + changetime + "]";
	}
}
