/*
 * Holds one ticket's details as a row for the xUtils database layer. Each annotated field maps to
 * the column it names, and card_id is the primary key. Because the key carries @NoAutoIncrement,
 * the value passed to setCard_id is the one stored, and a key that is never set stays 0.
 * goods_list starts empty and holds instances of the inner Goods class, each pairing a count with
 * a name. The class holds data only: its getters and setters read and write the fields with no
 * checks or conversion.
 */
package com.nordetix.ticketbay.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.util.ArrayList;
import java.util.List;

public class TicketDetailBean {

	/**
	 * The caller supplies this key; it is not generated. Two beans with the same card_id address
	 * the same row.
	 */
	@Id
	@NoAutoIncrement
	private int card_id;
	@Column(column = "code")
	private String code;
	@Column(column = "ditl_num")
	private String ditl_num;
	@Column(column = "get_date")
	private String get_date;
	@Column(column = "get_shop_address")
	private String get_shop_address;
	@Column(column = "get_shop_id")
	private String get_shop_id;
	@Column(column = "get_shop_logo")
	private String get_shop_logo;
	@Column(column = "get_shop_name")
	private String get_shop_name;
	@Column(column = "goods_list")
	private List<Goods> goods_list = new ArrayList<TicketDetailBean.Goods>();
	@Column(column = "img_url")
	private String img_url;
	@Column(column = "is_activity")
	private int is_activity;
	@Column(column = "need_pay")
	private String need_pay;
	@Column(column = "ordernum")
	private String ordernum;
	@Column(column = "spec_goods_name")
	private String spec_goods_name;
	@Column(column = "termssvrvice")
	private String termssvrvice;
	@Column(column = "ticketType")
	private String ticketType;
	@Column(column = "ticketid")
	private String ticketid;
	@Column(column = "ticketname")
	private String ticketname;
	@Column(column = "valid_date")
	private String valid_date;

	public int getCard_id() {
		return card_id;
	}

	public void setCard_id(int card_id) {
		this.card_id = card_id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDitl_num() {
		return ditl_num;
	}

	public void setDitl_num(String ditl_num) {
		this.ditl_num = ditl_num;
	}

	public String getGet_date() {
		return get_date;
	}

	public void setGet_date(String get_date) {
		this.get_date = get_date;
	}

	public String getGet_shop_address() {
		return get_shop_address;
	}

	public void setGet_shop_address(String get_shop_address) {
		this.get_shop_address = get_shop_address;
	}

	public String getGet_shop_id() {
		return get_shop_id;
	}

	public void setGet_shop_id(String get_shop_id) {
		this.get_shop_id = get_shop_id;
	}

	public String getGet_shop_logo() {
		return get_shop_logo;
	}

	public void setGet_shop_logo(String get_shop_logo) {
		this.get_shop_logo = get_shop_logo;
	}

	public String getGet_shop_name() {
		return get_shop_name;
	}

	public void setGet_shop_name(String get_shop_name) {
		this.get_shop_name = get_shop_name;
	}

	public List<Goods> getGoods_list() {
		return goods_list;
	}

	/**
	 * Stores the caller's list reference itself, null included, so later changes the caller makes
	 * to that list show through getGoods_list.
	 */
	public void setGoods_list(List<Goods> goods_list) {
		this.goods_list = goods_list;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public int getIs_activity() {
		return is_activity;
	}

	public void setIs_activity(int is_activity) {
		this.is_activity = is_activity;
	}

	public String getNeed_pay() {
		return need_pay;
	}

	public void setNeed_pay(String need_pay) {
		this.need_pay = need_pay;
	}

	public String getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}

	public String getSpec_goods_name() {
		return spec_goods_name;
	}

	public void setSpec_goods_name(String spec_goods_name) {
		this.spec_goods_name = spec_goods_name;
	}

	public String getTermssvrvice() {
		return termssvrvice;
	}

	public void setTermssvrvice(String termssvrvice) {
		this.termssvrvice = termssvrvice;
	}

	public String getTicketType() {
		return ticketType;
	}

	public void setTicketType(String ticketType) {
		this.ticketType = ticketType;
	}

	public String getTicketid() {
		return ticketid;
	}

	public void setTicketid(String ticketid) {
		this.ticketid = ticketid;
	}

	public String getTicketname() {
		return ticketname;
	}

	public void setTicketname(String ticketname) {
		this.ticketname = ticketname;
	}

	public String getValid_date() {
		return valid_date;
	}

	public void setValid_date(String valid_date) {
		this.valid_date = valid_date;
	}

	/**
	 * Goods is a non-static inner class, so each instance holds a reference to an enclosing
	 * TicketDetailBean. Ordinary code can only create one through an existing bean, as in bean.new
	 * Goods().
	 */
	public class Goods {
		@Column(column = "goods_count")
		private int goods_count;
		@Column(column = "goods_name")
		private String goods_name;

		public int getGoods_count() {
			return goods_count;
		}

		public void setGoods_count(int goods_count) {
			this.goods_count = goods_count;
		}

		public String getGoods_name() {
			return goods_name;
		}

		public void setGoods_name(String goods_name) {
			this.goods_name = goods_name;
		}

	}
}
