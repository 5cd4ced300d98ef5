package com.nordetix.ticketbay.bean;

/**
 * A promotion picture (img_url) that opens the page img_http.
 */
public class SpecialBean
{
	/**
	 * Both fields stay null until set, and neither is checked here.
	 */
	private String img_url;
	private String img_http;
	
	public String getImg_url()
	{
		return img_url;
	}
	public void setImg_url(String img_url)
	{
		this.img_url = img_url;
	}
	public String getImg_http()
	{
		return img_http;
	}
	public void setImg_http(String img_http)
	{
		this.img_http = img_http;
	}
	
}
