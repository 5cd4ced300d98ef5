/*
 * One review held as three Strings and a float score with plain accessors; score is 0.0 until set,
 * and date is text that is not parsed here.
 */
package com.nordetix.ticketbay.bean;

/**
 * One buyer's review of a goods item.
 */
public class GoodsEval {
	private String username;
	private String comment;
	private float score;
	private String date;

	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public float getScore() {
		return score;
	}
	public void setScore(float score) {
		this.score = score;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
}
