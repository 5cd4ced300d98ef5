/*
 * Three String fields with plain getters and setters and no logic; each field stays null until its
 * setter is called.
 */
package com.nordetix.ticketbay.bean;

/**
 * One winner of a lottery term.
 */
public class ActionDetailBean {
	private String term;
	private String userName;
	private String expiryCode;

	public String getTerm() {
		return term;
	}
	public void setTerm(String term) {
		this.term = term;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getExpiryCode() {
		return expiryCode;
	}
	public void setExpiryCode(String expiryCode) {
		this.expiryCode = expiryCode;
	}
}
