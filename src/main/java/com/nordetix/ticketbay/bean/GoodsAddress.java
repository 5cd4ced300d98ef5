/*
 * One shop in the pickup tree: GoodsDate holds a list of these and each holds a list of GoodsType,
 * so a choice runs date, then shop, then spec. getType_list hands out the stored list itself, so
 * changes made through it alter this bean.
 */
package com.nordetix.ticketbay.bean;

import java.util.List;

/**
 * A pickup shop for goods on a date, with its spec types and stock.
 */
public class GoodsAddress
{
	private int shopid;
	private String shopname;
	private String address;
	private int kc;
	private List<GoodsType> type_list;
	
	public int getShopid()
	{
		return shopid;
	}
	public void setShopid(int shopid)
	{
		this.shopid = shopid;
	}
	public String getShopname()
	{
		return shopname;
	}
	public void setShopname(String shopname)
	{
		this.shopname = shopname;
	}
	public String getAddress()
	{
		return address;
	}
	public void setAddress(String address)
	{
		this.address = address;
	}
	public int getKc()
	{
		return kc;
	}
	public void setKc(int kc)
	{
		this.kc = kc;
	}
	public List<GoodsType> getType_list()
	{
		return type_list;
	}
	public void setType_list(List<GoodsType> type_list)
	{
		this.type_list = type_list;
	}
	
}
