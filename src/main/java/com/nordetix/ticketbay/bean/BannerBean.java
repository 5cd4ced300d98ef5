/*
 * Stores one banner as two picture Strings, a click value and an int type, with plain getters and
 * setters. setActivity_type stores any int without checking it against the values 0, 1 and 2, and
 * all fields default to 0 or null.
 */
package com.nordetix.ticketbay.bean;

/**
 * One home banner: activity_type 0 opens goods bannel_value, 1 a draw, 2 the page img_Onclik.
 */
public class BannerBean
{
	private String img_url;
	private String bannel_value;
	private int activity_type;
	private String img_Onclik;
	
	public String getImg_url()
	{
		return img_url;
	}
	public void setImg_url(String img_url)
	{
		this.img_url = img_url;
	}
	public String getBannel_value()
	{
		return bannel_value;
	}
	public void setBannel_value(String bannel_value)
	{
		this.bannel_value = bannel_value;
	}
	public int getActivity_type()
	{
		return activity_type;
	}
	public void setActivity_type(int activity_type)
	{
		this.activity_type = activity_type;
	}
	public String getImg_Onclik()
	{
		return img_Onclik;
	}
	public void setImg_Onclik(String img_Onclik)
	{
		this.img_Onclik = img_Onclik;
	}
	
}
