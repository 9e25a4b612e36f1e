/*
 * Status of one lesson for a book: lesson id, type, score, learning state, download state and
 * download progress.
 */
package cn.com.eomdou.domain;

public class CalmeraClassManager {
	private int id;
	private String bookid;
	private String classid;
	private String type;
	/**
	 * Score is held as text, not as a number.
	 */
	private String score;
	private int state;
	/**
	 * Defaults to 0, which is CALMERA_CLASS_DOWNLOAD_STATE_NOT_DOWNLOAD in Constants.
	 */
	private int downloadstate;
	/**
	 * No range is enforced on progress here.
	 */
	private float progress;

	public CalmeraClassManager() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getDownloadstate() {
		return downloadstate;
	}

	public void setDownloadstate(int downloadstate) {
		this.downloadstate = downloadstate;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}
}
