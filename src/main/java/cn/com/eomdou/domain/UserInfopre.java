/*
 * Holds an int id and a username; username can be read but not set here.
 */
package cn.com.eomdou.domain;

public class UserInfopre {
	private int id;
	private String username;

	public UserInfopre() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}
}
