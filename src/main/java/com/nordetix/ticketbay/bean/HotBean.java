/*
 * Plain mutable holder for one ticket entry with ids, display strings and an int ticketdownload
 * counter. Each accessor only reads or writes one field, without checks.
 */
package com.nordetix.ticketbay.bean;

public class HotBean
{
	private int indexof;
	private int status;
	/**
	 * The id is an int while ticket_num is a String, so the two are separate values and cannot be
	 * compared directly.
	 */
	private int ticket_id;
	private String ticket_num;
	private String ticket_property;
	private int ticket_type;
	/**
	 * Primitive int that starts at 0 and is never changed here except through its setter.
	 */
	private int ticketdownload;
	private String ticketname;
	private String ticketpic;
	private String ticketurl;
	
	public int getIndexof()
	{
		return indexof;
	}
	public void setIndexof(int indexof)
	{
		this.indexof = indexof;
	}
	public int getStatus()
	{
		return status;
	}
	public void setStatus(int status)
	{
		this.status = status;
	}
	public int getTicket_id()
	{
		return ticket_id;
	}
	public void setTicket_id(int ticket_id)
	{
		this.ticket_id = ticket_id;
	}
	public String getTicket_num()
	{
		return ticket_num;
	}
	public void setTicket_num(String ticket_num)
	{
		this.ticket_num = ticket_num;
	}
	public String getTicket_property()
	{
		return ticket_property;
	}
	public void setTicket_property(String ticket_property)
	{
		this.ticket_property = ticket_property;
	}
	public int getTicket_type()
	{
		return ticket_type;
	}
	public void setTicket_type(int ticket_type)
	{
		this.ticket_type = ticket_type;
	}
	public int getTicketdownload()
	{
		return ticketdownload;
	}
	public void setTicketdownload(int ticketdownload)
	{
		this.ticketdownload = ticketdownload;
	}
	public String getTicketname()
	{
		return ticketname;
	}
	public void setTicketname(String ticketname)
	{
		this.ticketname = ticketname;
	}
	public String getTicketpic()
	{
		return ticketpic;
	}
	public void setTicketpic(String ticketpic)
	{
		this.ticketpic = ticketpic;
	}
	public String getTicketurl()
	{
		return ticketurl;
	}
	public void setTicketurl(String ticketurl)
	{
		this.ticketurl = ticketurl;
	}
	
}
