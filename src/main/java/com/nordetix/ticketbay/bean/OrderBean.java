/*
 * Mutable holder for one order: its number and id, date strings, shipping details, four separate
 * price values and a list of OrderGoods lines. Nothing here computes one price from another or
 * derives the status text from the status code; every value is stored exactly as set, so the code
 * that builds the bean must keep them consistent.
 */
package com.nordetix.ticketbay.bean;

import java.util.ArrayList;
import java.util.List;

public class OrderBean
{
	private double dis_price;
	/**
	 * Starts as an empty ArrayList, so getGoods_list never returns null unless null is passed to
	 * setGoods_list.
	 */
	private List<OrderGoods> goods_list = new ArrayList<OrderGoods>();
	private String order_date;
	private int order_id;
	private String order_logistics;
	private String order_num;
	private double order_price;
	private String pay_date;
	private String post_comp;
	private String post_date;
	private String post_num;
	private double post_price;
	
	/**
	 * Stored on its own; it is not computed here from order_price, post_price and dis_price, so
	 * those four values can disagree if the filler does not keep them in step.
	 */
	private double real_price;
	/**
	 * The numeric status and status_msg are set independently; changing one leaves the other as it
	 * was.
	 */
	private int order_status;
	private String status_msg;

	public String getStatus_msg() {
		return status_msg;
	}

	public void setStatus_msg(String status_msg) {
		this.status_msg = status_msg;
	}

	public int getOrder_status() {
		return order_status;
	}

	public void setOrder_status(int order_status) {
		this.order_status = order_status;
	}

	public String getPost_comp()
	{
		return post_comp;
	}
	
	public void setPost_comp(String post_comp)
	{
		this.post_comp = post_comp;
	}

	public String getPost_num()
	{
		return post_num;
	}

	public void setPost_num(String post_num)
	{
		this.post_num = post_num;
	}

	public int getOrder_id()
	{
		return order_id;
	}

	public void setOrder_id(int order_id)
	{
		this.order_id = order_id;
	}

	public String getOrder_num()
	{
		return order_num;
	}

	public void setOrder_num(String order_num)
	{
		this.order_num = order_num;
	}

	public String getOrder_logistics()
	{
		return order_logistics;
	}

	public void setOrder_logistics(String order_logistics)
	{
		this.order_logistics = order_logistics;
	}

	public String getOrder_date()
	{
		return order_date;
	}

	public void setOrder_date(String order_date)
	{
		this.order_date = order_date;
	}

	public String getPay_date()
	{
		return pay_date;
	}

	public void setPay_date(String pay_date)
	{
		this.pay_date = pay_date;
	}

	public String getPost_date()
	{
		return post_date;
	}

	public void setPost_date(String post_date)
	{
		this.post_date = post_date;
	}

	/**
	 * Returns the live list rather than a copy, so changes made by the caller affect this order.
	 */
	public List<OrderGoods> getGoods_list()
	{
		return goods_list;
	}
	
	/**
	 * Stores the given reference without copying, so the caller and this bean then share one list.
	 */
	public void setGoods_list(List<OrderGoods> goods_list)
	{
		this.goods_list = goods_list;
	}

	public double getOrder_price()
	{
		return order_price;
	}

	public void setOrder_price(double order_price)
	{
		this.order_price = order_price;
	}

	public double getPost_price()
	{
		return post_price;
	}

	public void setPost_price(double post_price)
	{
		this.post_price = post_price;
	}

	public double getReal_price()
	{
		return real_price;
	}

	public void setReal_price(double real_price)
	{
		this.real_price = real_price;
	}

	public double getDis_price()
	{
		return dis_price;
	}

	public void setDis_price(double dis_price)
	{
		this.dis_price = dis_price;
	}
	
}
