/*
 * Holds a list of picked strings and a list of SpeakJson2 questions for review; both lists are
 * stored by reference as given.
 */
package cn.com.eomdou.domain;

import java.util.List;

public class PickAnswer {
	private List<String> pick;
	private List<SpeakJson2> review;

	public PickAnswer() {
	}

	public List<String> getPick() {
		return pick;
	}

	public void setPick(List<String> pick) {
		this.pick = pick;
	}

	public List<SpeakJson2> getReview() {
		return review;
	}

	public void setReview(List<SpeakJson2> review) {
		this.review = review;
	}
}
