/*
 * Holds the logged-in user's id, mobile, name, avatar and registration date as plain strings with
 * plain getters and setters.
 */
package com.nordetix.ticketbay.bean;

/**
 * The logged-in user; also posted on EventBus when the login state changes.
 */
public class UserBean
{
	/**
	 * The wallet screens read this as the userid for every request they send, and the recharge
	 * request also takes getMobile from the same object.
	 */
	private String userinfoid;
	private String mobile;
	private String username;
	private String faceimages_middle;
	private String regDate;
	
	public String getUserinfoid()
	{
		return userinfoid;
	}
	public void setUserinfoid(String userinfoid)
	{
		this.userinfoid = userinfoid;
	}
	public String getMobile()
	{
		return mobile;
	}
	public void setMobile(String mobile)
	{
		this.mobile = mobile;
	}
	public String getUsername()
	{
		return username;
	}
	public void setUsername(String username)
	{
		this.username = username;
	}
	public String getFaceimages_middle()
	{
		return faceimages_middle;
	}
	public void setFaceimages_middle(String faceimages_middle)
	{
		this.faceimages_middle = faceimages_middle;
	}
	public String getRegDate()
	{
		return regDate;
	}
	public void setRegDate(String regDate)
	{
		this.regDate = regDate;
	}
	
}
