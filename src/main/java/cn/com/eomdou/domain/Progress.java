/*
 * Holds an int id, a type and an int progress; type and progress have no setters.
 */
package cn.com.eomdou.domain;

public class Progress {
	private int id;
	private String type;
	private int progress;

	public Progress() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getProgress() {
		return progress;
	}
}
