/*
 * Mutable request object for creating an order: goods lines, buyer and delivery details, postage
 * and discount settings, coupon ids and payment amounts. Most fields start with explicit defaults,
 * which are 0, 0.00 or an empty string, but user_id, user_coupon_ids and user_phone start as null
 * and channel and business_type take Java's default of 0. No method computes or checks anything,
 * so totals, flags and the goods list must be made consistent by whoever fills the event.
 */
package com.nordetix.ticketbay.bean;

import java.util.ArrayList;
import java.util.List;

public class OrderCreateEvent
{
	/**
	 * Starts empty, so a freshly built event has no goods lines but never returns a null list
	 * unless one is set.
	 */
	private List<OrderCreateGoods> goods_list = new ArrayList<OrderCreateGoods>();
	/**
	 * Unlike the recipient fields below, this has no initializer and stays null until set.
	 */
	private String user_id;
	private int channel;//下单渠道
	private int order_type = 0;// 订单类型
	private double order_price = 0.00;// 订单总价
	/**
	 * Recipient, phone and address default to an empty string rather than null, so an unset value
	 * is sent or compared as "".
	 */
	private String order_people = "";//订单收件人
	private String order_phone = "";//订单电话
	private String order_addr = "";//订单地址
	private String pay_type = "";//支付类型
	private double post_price = 0.00;//邮费
	private int post_way = 0;//邮递方式
	private int business_type;//业务类型
	private double dis_price = 0.00;//减免金额
	private String dis_info = "";//减免描述
	/**
	 * Independent of goods_list; adding lines to the list does not change this count.
	 */
	private int count = 0;
	/**
	 * Not derived from order_price, post_price and dis_price here; for example, with 100.00 order,
	 * 10.00 postage and 5.00 discount this still reads 0.00 until setReal_price is called.
	 */
	private double real_price = 0.00;//实付费用
	private int isinvoice = 0;//是否需要发票
	private int ispost = 0;
	/**
	 * All chosen coupon ids travel in this one String; no format is defined or checked in this
	 * class, and it stays null when no coupon is set.
	 */
	private String user_coupon_ids;//使用优惠券标识集合
	/**
	 * The only flag that defaults to 1 while the others default to 0; it is not tied to post_price
	 * or ispost here.
	 */
	private int isfreepost = 1;
	private String user_phone;//手机号
	
	/**
	 * Held separately from real_price, so the two amounts can differ and each must be set on its
	 * own.
	 */
	private double pay_money = 0.00;//实际支付金额
	private int opertype = 0;//支付方式

	public String getUser_phone() {
		return user_phone;
	}
	public void setUser_phone(String user_phone) {
		this.user_phone = user_phone;
	}
	public double getPay_money() {
		return pay_money;
	}
	public void setPay_money(double pay_money) {
		this.pay_money = pay_money;
	}
	public int getOpertype() {
		return opertype;
	}
	public void setOpertype(int opertype) {
		this.opertype = opertype;
	}
	/**
	 * Returns the live list, so goods lines can be added straight through the result.
	 */
	public List<OrderCreateGoods> getGoods_list()
	{
		return goods_list;
	}
	/**
	 * Stores the caller's list reference without copying it.
	 */
	public void setGoods_list(List<OrderCreateGoods> goods_list)
	{
		this.goods_list = goods_list;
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
	public String getUser_id()
	{
		return user_id;
	}
	public void setUser_id(String user_id)
	{
		this.user_id = user_id;
	}
	public int getOrder_type()
	{
		return order_type;
	}
	public void setOrder_type(int order_type)
	{
		this.order_type = order_type;
	}

	public double getOrder_price()
	{
		return order_price;
	}

	public void setOrder_price(double order_price)
	{
		this.order_price = order_price;
	}

	public String getOrder_people()
	{
		return order_people;
	}

	public void setOrder_people(String order_people)
	{
		this.order_people = order_people;
	}

	public String getOrder_phone()
	{
		return order_phone;
	}

	public void setOrder_phone(String order_phone)
	{
		this.order_phone = order_phone;
	}

	public String getOrder_addr()
	{
		return order_addr;
	}

	public void setOrder_addr(String order_addr)
	{
		this.order_addr = order_addr;
	}

	public String getPay_type()
	{
		return pay_type;
	}

	public void setPay_type(String pay_type)
	{
		this.pay_type = pay_type;
	}

	public int getChannel()
	{
		return channel;
	}

	public void setChannel(int channel)
	{
		this.channel = channel;
	}

	public double getPost_price()
	{
		return post_price;
	}

	public void setPost_price(double post_price)
	{
		this.post_price = post_price;
	}

	public int getPost_way()
	{
		return post_way;
	}

	public void setPost_way(int post_way)
	{
		this.post_way = post_way;
	}

	public int getBusiness_type()
	{
		return business_type;
	}

	public void setBusiness_type(int business_type)
	{
		this.business_type = business_type;
	}

	public double getDis_price()
	{
		return dis_price;
	}

	public void setDis_price(double dis_price)
	{
		this.dis_price = dis_price;
	}

	public String getDis_info()
	{
		return dis_info;
	}

	public void setDis_info(String dis_info)
	{
		this.dis_info = dis_info;
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public double getReal_price()
	{
		return real_price;
	}

	public void setReal_price(double real_price)
	{
		this.real_price = real_price;
	}

	public String getUser_coupon_ids() {
		return user_coupon_ids;
	}
	public void setUser_coupon_ids(String user_coupon_ids) {
		this.user_coupon_ids = user_coupon_ids;
	}
	
}
