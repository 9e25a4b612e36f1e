/*
 * One timed line: a start time in ms, the lrcBody text and a second text, lrccn.
 */
package cn.com.eomdou.util;

public class LrcBean {
	public int beginTime; // ms
	public String lrcBody;
	public String lrccn;

	public LrcBean() {
	}
}
