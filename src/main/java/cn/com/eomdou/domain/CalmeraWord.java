/*
 * Plain record of one word: row id, the word, its lesson and user, a last marker, meaning, example
 * sentence, the phen and pham strings, a remote and a local voice, seven word-form strings from
 * worddone to wordthird, and an int level.
 */
package cn.com.eomdou.domain;

public class CalmeraWord {
	private int id;
	private String wordname;
	private String classid;
	private String userid;
	/**
	 * Constants marks a word in the new-word book with last equal to "9"; last is a String, so
	 * compare it with equals rather than ==.
	 */
	private String last;
	private String meaning;
	private String sentence;
	/**
	 * phen and pham are separate plain strings; nothing checks their content.
	 */
	private String phen;
	private String pham;
	/**
	 * voice and localvoice are independent strings, and nothing here keeps one in step with the
	 * other.
	 */
	private String voice;
	private String localvoice;
	private String worddone;
	private String worder;
	private String wordest;
	private String wording;
	private String wordpast;
	private String wordpl;
	private String wordthird;
	/**
	 * Constants treats level 2 as remembered; level defaults to 0 until set, so a new word reads
	 * as not remembered.
	 */
	private int level;

	public CalmeraWord() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getWordname() {
		return wordname;
	}

	public void setWordname(String wordname) {
		this.wordname = wordname;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getLast() {
		return last;
	}

	public void setLast(String last) {
		this.last = last;
	}

	public String getMeaning() {
		return meaning;
	}

	public void setMeaning(String meaning) {
		this.meaning = meaning;
	}

	public String getSentence() {
		return sentence;
	}

	public void setSentence(String sentence) {
		this.sentence = sentence;
	}

	public String getPhen() {
		return phen;
	}

	public void setPhen(String phen) {
		this.phen = phen;
	}

	public String getPham() {
		return pham;
	}

	public void setPham(String pham) {
		this.pham = pham;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public String getLocalvoice() {
		return localvoice;
	}

	public void setLocalvoice(String localvoice) {
		this.localvoice = localvoice;
	}

	public String getWorddone() {
		return worddone;
	}

	public void setWorddone(String worddone) {
		this.worddone = worddone;
	}

	public String getWorder() {
		return worder;
	}

	public void setWorder(String worder) {
		this.worder = worder;
	}

	public String getWordest() {
		return wordest;
	}

	public void setWordest(String wordest) {
		this.wordest = wordest;
	}

	public String getWording() {
		return wording;
	}

	public void setWording(String wording) {
		this.wording = wording;
	}

	public String getWordpast() {
		return wordpast;
	}

	public void setWordpast(String wordpast) {
		this.wordpast = wordpast;
	}

	public void setWordpl(String wordpl) {
		this.wordpl = wordpl;
	}

	public void setWordthird(String wordthird) {
		this.wordthird = wordthird;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
