package com.nordetix.ticketbay.bean;

import java.util.List;

/**
 * A date on which goods can be picked up, with the shops open that day; the date spinner shows
 * toString(), so it returns the date.
 */
public class GoodsDate
{
	private String date;
	/**
	 * address_list is null until set.
	 */
	private List<GoodsAddress> address_list;
	
	public String getDate()
	{
		return date;
	}
	public void setDate(String date)
	{
		this.date = date;
	}
	public List<GoodsAddress> getAddress_list()
	{
		return address_list;
	}
	public void setAddress_list(List<GoodsAddress> address_list)
	{
		this.address_list = address_list;
	}
	
	@Override
	public String toString()
	{
		// Returns null when date is unset.
		return date;
	}
	
}
