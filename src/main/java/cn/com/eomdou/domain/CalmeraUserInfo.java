/*
 * Plain record of one user: row id, user id, username and nikiname, a ticket and its time, contact
 * details, location, school, grade, two list fields flattened into strings, and a long date.
 */
package cn.com.eomdou.domain;

public class CalmeraUserInfo {
	private int id;
	private String userid;
	private String username;
	private String nikiname;
	/**
	 * ticket and tickettimeString can be written through setters but have no getters in this
	 * class.
	 */
	private String ticket;
	private String tickettimeString;
	private String phone;
	private String email;
	private String location;
	private String school;
	private String grade;
	/**
	 * viplistString and packagelistString each hold a whole list in one string; the class does not
	 * parse them, so their format is set by whoever fills them.
	 */
	private String viplistString;
	private String packagelistString;
	/**
	 * Long value that defaults to 0 until set.
	 */
	private long date;

	public CalmeraUserInfo() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNikiname() {
		return nikiname;
	}

	public void setNikiname(String nikiname) {
		this.nikiname = nikiname;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public void setTickettimeString(String tickettimeString) {
		this.tickettimeString = tickettimeString;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setViplistString(String viplistString) {
		this.viplistString = viplistString;
	}

	public String getPackagelistString() {
		return packagelistString;
	}

	public void setPackagelistString(String packagelistString) {
		this.packagelistString = packagelistString;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
