/*
 * Serializable holder for one coupon's name, description, face value, times, status and usage
 * condition. It has no logic beyond accessors, and toString prints all twelve fields so a whole
 * coupon can be logged in a single line.
 */
package com.nordetix.ticketbay.bean;

import java.io.Serializable;

public class MyCouponBean implements Serializable{
	
	/**
	 * Fixed so that Java serialization accepts objects written before later field changes;
	 * changing this value makes such older serialized forms fail to load with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -2499461371161693953L;
	private String coupon_desc;//优惠券描述:
	/**
	 * Held as a double; toString prints it in Double's text form, so a face value of 5 appears as
	 * 5.0.
	 */
	private double coupon_price;//优惠券面值
	private String coupon_name;//优惠券名称：
	private String create_time;//创建时间（优惠券生成的时间）:
	/**
	 * Int field that defaults to 0 when the source never sets it.
	 */
	private int is_accum;
	private String overdue_time;//过期时间
	private int status;//优惠券状态
	private String user_name;
	private int use_id;//使用条件id：
	private String use_name;//使用条件名称：
	private int use_type;//使用条件类型：
	/**
	 * Kept as a String, so no numeric range is enforced here.
	 */
	private String valid_days;//有效天数
	
 
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getOverdue_time() {
		return overdue_time;
	}
	public void setOverdue_time(String overdue_time) {
		this.overdue_time = overdue_time;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getValid_days() {
		return valid_days;
	}
	public void setValid_days(String valid_days) {
		this.valid_days = valid_days;
	}
	public String getCoupon_name() {
		return coupon_name;
	}
	public void setCoupon_name(String coupon_name) {
		this.coupon_name = coupon_name;
	}
	public int getIs_accum() {
		return is_accum;
	}
	public void setIs_accum(int is_accum) {
		this.is_accum = is_accum;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getUse_type() {
		return use_type;
	}
	public void setUse_type(int use_type) {
		this.use_type = use_type;
	}
	public int getUse_id() {
		return use_id;
	}
	public void setUse_id(int use_id) {
		this.use_id = use_id;
	}
	public String getUse_name() {
		return use_name;
	}
	public void setUse_name(String use_name) {
		this.use_name = use_name;
	}
	public double getCoupon_price() {
		return coupon_price;
	}
	public void setCoupon_price(double coupon_price) {
		this.coupon_price = coupon_price;
	}
	public String getCoupon_desc() {
		return coupon_desc;
	}
	public void setCoupon_desc(String coupon_desc) {
		this.coupon_desc = coupon_desc;
	}
	@Override
	public String toString() {
		return "MyCouponBean [user_name=" + user_name + ", is_accum=" + is_accum + ", overdue_time=" + overdue_time
				+ ", create_time=" + create_time + ", valid_days=" + valid_days + ", coupon_name=" + coupon_name
				+ ", status=" + status + ", use_type=" + use_type + ", use_id=" + use_id
				+", coupon_price=" + coupon_price + ", coupon_desc=" + coupon_desc
				+ ", use_name=" + use_name + "]";
	}

}
