/*
 * Plain mutable holder for ticket fields, a float grace value and a list of CommentBean objects.
 * Each accessor reads or writes exactly one field, with no checks and no derived values.
 */
package com.nordetix.ticketbay.bean;

import java.util.ArrayList;
import java.util.List;

public class EvaluateBean
{

	/**
	 * Kept apart from list_comments, and nothing here keeps it equal to the list's size, so
	 * whoever fills the bean must set both.
	 */
	private int commentsize;
	private float grace;
	private int indexof;
	/**
	 * Starts as an empty ArrayList, so a bean whose setter was never called still returns a
	 * non-null list.
	 */
	private List<CommentBean> list_comments = new ArrayList<CommentBean>();
	private int status;
	private int ticket_id;
	private String ticket_num;
	private String ticket_property;
	private int ticket_type;
	private String ticket_url;
	private String ticketname;
	private String ticketpic;
	
	public int getCommentsize()
	{
		return commentsize;
	}
	public void setCommentsize(int commentsize)
	{
		this.commentsize = commentsize;
	}
	public float getGrace()
	{
		return grace;
	}
	public void setGrace(float grace)
	{
		this.grace = grace;
	}
	public int getIndexof()
	{
		return indexof;
	}
	public void setIndexof(int indexof)
	{
		this.indexof = indexof;
	}
	/**
	 * Returns the stored list itself rather than a copy, so adding to or removing from the result
	 * changes this bean.
	 */
	public List<CommentBean> getList_comments()
	{
		return list_comments;
	}
	/**
	 * Keeps the passed reference as given; passing null replaces the default empty list, and later
	 * getList_comments calls then return null.
	 */
	public void setList_comments(List<CommentBean> list_comments)
	{
		this.list_comments = list_comments;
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
	public String getTicket_url()
	{
		return ticket_url;
	}
	public void setTicket_url(String ticket_url)
	{
		this.ticket_url = ticket_url;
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
	
}
