/*
 * Seven fields with plain accessors, forming a subset of OrderCreateGoods without the ids, spec
 * code or type. Picture, name, spec name, pickup place, date, price and count keep the same names
 * and types there.
 */
package com.nordetix.ticketbay.bean;

/**
 * One goods line of an existing order.
 */
public class OrderGoods
{
	private String goods_url;
	private String goods_name;
	private String goods_spec_name;
	private String get_addr;
	private String get_date;
	private String goods_price;
	/**
	 * goods_count is an int while goods_price is a String, so a line total needs the price parsed
	 * first.
	 */
	private int goods_count;
	
	public String getGoods_url()
	{
		return goods_url;
	}
	public void setGoods_url(String goods_url)
	{
		this.goods_url = goods_url;
	}
	public String getGoods_name()
	{
		return goods_name;
	}
	public void setGoods_name(String goods_name)
	{
		this.goods_name = goods_name;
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
	public int getGoods_count()
	{
		return goods_count;
	}
	public void setGoods_count(int goods_count)
	{
		this.goods_count = goods_count;
	}
	
}
