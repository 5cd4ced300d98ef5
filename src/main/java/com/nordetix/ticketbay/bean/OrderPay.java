/*
 * Carries one existing order as plain fields, each with a getter and setter that store or return
 * the value unchanged: number, date, status code with its message, the goods lines, four money
 * amounts, the goods type, the delivery contact and the logistics details. Nothing here computes,
 * checks or links one field to another, so order_price, for example, is whatever was set and not a
 * sum of the other amounts. Fields never set keep Java's defaults: null for the strings and the
 * list, 0 for the ints, 0.0 for the doubles.
 */
package com.nordetix.ticketbay.bean;

import java.util.List;

/**
 * An existing order with its goods, prices, delivery address and logistics.
 */
public class OrderPay
{
	private String order_number;
	private String order_date;
	/**
	 * A numeric code kept beside status_msg; the two are independent fields and neither is filled
	 * from the other.
	 */
	private int order_status;
	private String status_msg;
	/**
	 * The list itself is held, not a copy, so changes made through the list returned by
	 * getGoods_list show up in this object too.
	 */
	private List<OrderGoods> goods_list;
	private double real_price;
	private double dis_price;
	private double freight;
	private double order_price;
	private int order_goods_type;
	private String address;
	private String address_username;
	private String address_phone;
	private String post_province_code;
	private String post_city_code;
	private String post_name;
	/**
	 * post_comp and post_num match the two arguments that JsonUtils.getPostUrl and getLogisticsMsg
	 * take to look up a parcel.
	 */
	private String post_comp;
	private String post_num;
	
	public String getOrder_number()
	{
		return order_number;
	}
	public void setOrder_number(String order_number)
	{
		this.order_number = order_number;
	}
	public String getOrder_date()
	{
		return order_date;
	}
	public void setOrder_date(String order_date)
	{
		this.order_date = order_date;
	}
	public int getOrder_status()
	{
		return order_status;
	}
	public void setOrder_status(int order_status)
	{
		this.order_status = order_status;
	}
	public String getStatus_msg()
	{
		return status_msg;
	}
	public void setStatus_msg(String status_msg)
	{
		this.status_msg = status_msg;
	}
	public List<OrderGoods> getGoods_list()
	{
		return goods_list;
	}
	public void setGoods_list(List<OrderGoods> goods_list)
	{
		this.goods_list = goods_list;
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
	public double getFreight()
	{
		return freight;
	}
	public void setFreight(double freight)
	{
		this.freight = freight;
	}
	public double getOrder_price()
	{
		return order_price;
	}
	public void setOrder_price(double order_price)
	{
		this.order_price = order_price;
	}
	public int getOrder_goods_type()
	{
		return order_goods_type;
	}
	public void setOrder_goods_type(int order_goods_type)
	{
		this.order_goods_type = order_goods_type;
	}
	public String getAddress()
	{
		return address;
	}
	public void setAddress(String address)
	{
		this.address = address;
	}
	public String getAddress_username()
	{
		return address_username;
	}
	public void setAddress_username(String address_username)
	{
		this.address_username = address_username;
	}
	public String getAddress_phone()
	{
		return address_phone;
	}
	public void setAddress_phone(String address_phone)
	{
		this.address_phone = address_phone;
	}
	public String getPost_province_code()
	{
		return post_province_code;
	}
	public void setPost_province_code(String post_province_code)
	{
		this.post_province_code = post_province_code;
	}
	public String getPost_city_code()
	{
		return post_city_code;
	}
	public void setPost_city_code(String post_city_code)
	{
		this.post_city_code = post_city_code;
	}
	public String getPost_name()
	{
		return post_name;
	}
	public void setPost_name(String post_name)
	{
		this.post_name = post_name;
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
	
}
