/*
 * One review held as Strings plus a float score, with plain accessors and no logic.
 */
package com.nordetix.ticketbay.bean;

/**
 * One review the user wrote (field names as the server spells them).
 */
public class OrderEval
{
	private String ticket_url;
	private String ticket_name;
	private String goodsSpec;
	/**
	 * takeArae and comtent keep their spelling in the getters and setters too (getTakeArae,
	 * getComtent), so field and accessors are renamed together or not at all.
	 */
	private String takeArae;
	private String takeTime;
	/**
	 * price and date are Strings and are not parsed here.
	 */
	private String price;
	private String date;
	private String comtent;
	/**
	 * A float like GoodsEval.score, 0.0 until set.
	 */
	private float score;
	
	public String getTicket_url()
	{
		return ticket_url;
	}
	public void setTicket_url(String ticket_url)
	{
		this.ticket_url = ticket_url;
	}
	public String getTicket_name()
	{
		return ticket_name;
	}
	public void setTicket_name(String ticket_name)
	{
		this.ticket_name = ticket_name;
	}
	public String getGoodsSpec()
	{
		return goodsSpec;
	}
	public void setGoodsSpec(String goodsSpec)
	{
		this.goodsSpec = goodsSpec;
	}
	public String getTakeArae()
	{
		return takeArae;
	}
	public void setTakeArae(String takeArae)
	{
		this.takeArae = takeArae;
	}
	public String getTakeTime()
	{
		return takeTime;
	}
	public void setTakeTime(String takeTime)
	{
		this.takeTime = takeTime;
	}
	public String getPrice()
	{
		return price;
	}
	public void setPrice(String price)
	{
		this.price = price;
	}
	public String getDate()
	{
		return date;
	}
	public void setDate(String date)
	{
		this.date = date;
	}
	public String getComtent()
	{
		return comtent;
	}
	public void setComtent(String comtent)
	{
		this.comtent = comtent;
	}
	public float getScore()
	{
		return score;
	}
	public void setScore(float score)
	{
		this.score = score;
	}
	
}
