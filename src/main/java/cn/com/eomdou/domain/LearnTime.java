/*
 * Plain record of a learning-time entry: int id, a date held as text, a long min count and a type
 * string.
 */
package cn.com.eomdou.domain;

public class LearnTime {
	private int id;
	private String date;
	private long min;
	private String type;

	public LearnTime() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public long getMin() {
		return min;
	}

	public void setMin(long min) {
		this.min = min;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
