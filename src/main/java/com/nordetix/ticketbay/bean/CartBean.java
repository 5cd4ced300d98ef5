/*
 * One cart line holding server fields plus three client-side fields, all read and written through
 * plain accessors with no checks. Count, stock and limit are ints while the price stays a String.
 */
package com.nordetix.ticketbay.bean;

/**
 * One cart row; edit, kc and limit are set locally (edited flag, stock and purchase limit).
 */
public class CartBean
{
	private int cart_id;
	private int goods_id;
	/**
	 * setGoods_count stores any int; nothing here compares it with kc or limit, so a caller
	 * changing the count does its own bounds check.
	 */
	private int goods_count;
	private String goods_name;
	private String goods_spec;
	private String goods_spec_name;
	private String goods_url;
	/**
	 * Kept as text, so it has to be parsed before any arithmetic.
	 */
	private String price;
	/**
	 * shaptype, isinvoice, ispost and isfreepost also exist in GoodsDetail, with the same names
	 * and int types.
	 */
	private int shaptype;
	/**
	 * get_addr_id is a String while GoodsAddress.shopid is an int, so matching the two needs a
	 * conversion.
	 */
	private String get_addr_id;
	private String get_addr;
	private String get_date;
	/**
	 * isinvoice, ispost and isfreepost are int flags rather than booleans; each is 0 until set.
	 */
	private int isinvoice;
	private int ispost;
	private int isfreepost;
	/**
	 * edit, kc and limit default to false, 0 and 0, so a fresh bean reads as unedited with zero
	 * stock until a caller fills them.
	 */
	private boolean edit;
	private int kc;
	private int limit;
	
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
	public String getPrice()
	{
		return price;
	}
	public void setPrice(String price)
	{
		this.price = price;
	}
	public int getShaptype()
	{
		return shaptype;
	}
	public void setShaptype(int shaptype)
	{
		this.shaptype = shaptype;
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
	public int getIsinvoice()
	{
		return isinvoice;
	}
	public void setIsinvoice(int isinvoice)
	{
		this.isinvoice = isinvoice;
	}
	public int getIspost()
	{
		return ispost;
	}
	public void setIspost(int ispost)
	{
		this.ispost = ispost;
	}
	public int getIsfreepost()
	{
		return isfreepost;
	}
	public void setIsfreepost(int isfreepost)
	{
		this.isfreepost = isfreepost;
	}
	public boolean isEdit()
	{
		return edit;
	}
	public void setEdit(boolean edit)
	{
		this.edit = edit;
	}
	public int getKc()
	{
		return kc;
	}
	public void setKc(int kc)
	{
		this.kc = kc;
	}
	public int getLimit()
	{
		return limit;
	}
	public void setLimit(int limit)
	{
		this.limit = limit;
	}
	
}
