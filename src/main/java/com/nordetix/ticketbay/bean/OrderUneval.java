/*
 * Holds one bought goods line that still awaits a review, as plain fields with plain getters and
 * setters; being Serializable, it can be put into an Intent extra or Bundle and read back whole on
 * the other side.
 */
package com.nordetix.ticketbay.bean;

import java.io.Serializable;

/**
 * A bought goods line still waiting for a review; passed as a Serializable extra.
 */
public class OrderUneval implements Serializable
{
	/**
	 * Java serialization compares this number when reading; if it changes while older serialized
	 * forms still exist, reading them fails with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String order_num;
	private int ticket_id;
	private String ticket_url;
	private String ticket_name;
	private String goods_spec_name;
	private String get_addr;
	private String get_date;
	/**
	 * The price is kept as text, so it is shown or sent exactly as received, with no rounding.
	 */
	private String goods_price;
	
	public String getOrder_num()
	{
		return order_num;
	}
	public void setOrder_num(String order_num)
	{
		this.order_num = order_num;
	}
	public int getTicket_id()
	{
		return ticket_id;
	}
	public void setTicket_id(int ticket_id)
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
	public String getGoods_spec_name()
	{
		return goods_spec_name;
	}
	public void setGoods_spec_name(String goods_spec_name)
	{
		this.goods_spec_name = goods_spec_name;
	}
	public String getGet_addr()
	{
		return get_addr;
	}
	public void setGet_addr(String get_addr)
	{
		this.get_addr = get_addr;
	}
	public String getGet_date()
	{
		return get_date;
	}
	public void setGet_date(String get_date)
	{
		this.get_date = get_date;
	}
	public String getGoods_price()
	{
		return goods_price;
	}
	public void setGoods_price(String goods_price)
	{
		this.goods_price = goods_price;
	}
	
}
