/*
 * Four String fields, so both the id and the price stay text. Turning ticket_id into the int id
 * that GoodsDetail uses takes a parse, for example "42" to 42, which throws NumberFormatException
 * on non-digits.
 */
package com.nordetix.ticketbay.bean;

/**
 * One recommended goods item; ticket_id arrives as a string.
 */
public class CheckGoodsID
{
	private String ticket_id;
	private String ticket_url;
	private String ticket_name;
	private String price;
	
	public String getTicket_id()
	{
		return ticket_id;
	}
	public void setTicket_id(String ticket_id)
	{
		this.ticket_id = ticket_id;
	}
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
	public String getPrice()
	{
		return price;
	}
	public void setPrice(String price)
	{
		this.price = price;
	}
	
}
