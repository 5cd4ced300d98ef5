/*
 * Holds one coupon with plain accessors; the id and both times are Strings while the discount
 * amount is a double.
 */
package com.nordetix.ticketbay.bean;

/**
 * A coupon the user can apply to the order being created.
 */
public class CouponUseOrder
{
	/**
	 * A String, so it is passed on as text and compared with equals, not ==.
	 */
	private String user_coupon_id;
	/**
	 * A double, 0.0 until set.
	 */
	private double coupon_price;
	private String coupon_name;
	/**
	 * Both times are kept as Strings; nothing here checks overdue_time against the current date.
	 */
	private String create_time;
	private String overdue_time;
	
	public String getUser_coupon_id()
	{
		return user_coupon_id;
	}
	public void setUser_coupon_id(String user_coupon_id)
	{
		this.user_coupon_id = user_coupon_id;
	}
	public double getCoupon_price()
	{
		return coupon_price;
	}
	public void setCoupon_price(double coupon_price)
	{
		this.coupon_price = coupon_price;
	}
	public String getCoupon_name()
	{
		return coupon_name;
	}
	public void setCoupon_name(String coupon_name)
	{
		this.coupon_name = coupon_name;
	}
	public String getCreate_time()
	{
		return create_time;
	}
	public void setCreate_time(String create_time)
	{
		this.create_time = create_time;
	}
	public String getOverdue_time()
	{
		return overdue_time;
	}
	public void setOverdue_time(String overdue_time)
	{
		this.overdue_time = overdue_time;
	}
	
}
