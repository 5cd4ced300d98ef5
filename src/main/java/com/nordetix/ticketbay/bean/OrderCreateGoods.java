/*
 * One order line being built. It shares most field names with CartBean, but the price field is
 * goods_price, and an int goods_type stands where CartBean has shaptype and the invoice and post
 * flags.
 */
package com.nordetix.ticketbay.bean;

/**
 * One goods line of an order being created (from goods detail, cart or a draw).
 */
public class OrderCreateGoods
{
	/**
	 * 0 until set, which is also what a line not built from a cart holds.
	 */
	private int cart_id;
	private int goods_id;
	private int goods_count;
	private String goods_name;
	/**
	 * goods_spec and goods_spec_name are separate Strings; nothing here keeps the spec code and
	 * its shown name matched.
	 */
	private String goods_spec;
	private String goods_spec_name;
	private String goods_url;
	/**
	 * Text, as in GoodsDetail.getPrice and CartBean.getPrice, so either can be copied in without
	 * conversion.
	 */
	private String goods_price;
	private int goods_type;
	/**
	 * get_addr_id, get_addr and get_date are Strings, as in CartBean.
	 */
	private String get_addr_id;
	private String get_addr;
	private String get_date;
	
	public int getCart_id()
	{
		return cart_id;
	}
	public void setCart_id(int cart_id)
	{
		this.cart_id = cart_id;
	}
	public int getGoods_id()
	{
		return goods_id;
	}
	public void setGoods_id(int goods_id)
	{
		this.goods_id = goods_id;
	}
	public int getGoods_count()
	{
		return goods_count;
	}
	public void setGoods_count(int goods_count)
	{
		this.goods_count = goods_count;
	}
	public String getGoods_name()
	{
		return goods_name;
	}
	public void setGoods_name(String goods_name)
	{
		this.goods_name = goods_name;
	}
	public String getGoods_spec()
	{
		return goods_spec;
	}
	public void setGoods_spec(String goods_spec)
	{
		this.goods_spec = goods_spec;
	}
	public String getGoods_spec_name()
	{
		return goods_spec_name;
	}
	public void setGoods_spec_name(String goods_spec_name)
	{
		this.goods_spec_name = goods_spec_name;
	}
	public String getGoods_url()
	{
		return goods_url;
	}
	public void setGoods_url(String goods_url)
	{
		this.goods_url = goods_url;
	}
	public String getGoods_price()
	{
		return goods_price;
	}
	public void setGoods_price(String goods_price)
	{
		this.goods_price = goods_price;
	}
	public int getGoods_type()
	{
		return goods_type;
	}
	public void setGoods_type(int goods_type)
	{
		this.goods_type = goods_type;
	}
	public String getGet_addr_id()
	{
		return get_addr_id;
	}
	public void setGet_addr_id(String get_addr_id)
	{
		this.get_addr_id = get_addr_id;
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
	
}
