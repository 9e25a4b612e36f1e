/*
 * Holds an int id and a name; name has a getter but no setter here.
 */
package cn.com.eomdou.domain;

public class GroupName {
	private int id;
	private String name;

	public GroupName() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}
}
