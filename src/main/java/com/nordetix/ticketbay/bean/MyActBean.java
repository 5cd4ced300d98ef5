package com.nordetix.ticketbay.bean;

/**
 * One activity the user joined; type 1 is a lottery, any other type opens actUrl.
 */
public class MyActBean {
	/**
	 * The default 0 is not 1, so an unset type takes the actUrl branch.
	 */
	private int activityType;
	private String actUrl;
	private String actImg;
	private String actName;

	public int getActivityType() {
		return activityType;
	}
	public void setActivityType(int activityType) {
		this.activityType = activityType;
	}
	public String getActUrl() {
		return actUrl;
	}
	public void setActUrl(String actUrl) {
		this.actUrl = actUrl;
	}
	public String getActImg() {
		return actImg;
	}
	public void setActImg(String actImg) {
		this.actImg = actImg;
	}
	public String getActName() {
		return actName;
	}
	public void setActName(String actName) {
		this.actName = actName;
	}
}
