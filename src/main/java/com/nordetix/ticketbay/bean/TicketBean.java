/*
 * Maps one ticket record onto the my_ticket table through xUtils database annotations, with each
 * column named exactly like its field. Because card_id is the primary key and is not
 * auto-incremented, a caller must assign it before saving. Quantities and prices are stored as
 * text, so any arithmetic on them needs parsing where they are read.
 */
package com.nordetix.ticketbay.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Table name used by xUtils for this class; renaming it points reads and writes at a different
 * table.
 */
@Table(name = "my_ticket")
public class TicketBean {
	
	/**
	 * Int column, so a row saved without setting it stores 0.
	 */
	@Column(column = "is_activity")
	private int is_activity;
	@Column(column = "create_date")
	private String create_date;
	
	/**
	 * Primary key supplied by the caller because NoAutoIncrement turns off generated ids; two
	 * tickets cannot share one card_id in the table, and an unset id saves as 0.
	 */
	@Id
	@NoAutoIncrement
	private int card_id;//卡券id
	@Column(column = "card_name")
	private String card_name;// 卡片名称
	/**
	 * Both card_status and status are String columns kept side by side, and nothing here links
	 * them.
	 */
	@Column(column = "card_status")
	private String card_status;//卡券状态
	@Column(column = "status")
	private String status;// 状态
	@Column(column = "get_addr")
	private String get_addr;// 提货地址
	@Column(column = "get_addr_id")
	private String get_addr_id;// 提货地址id
	@Column(column = "get_date")
	private String get_date;// 领取日期
	/**
	 * Count and price are String columns, so values such as "2" and "9.90" must be parsed before
	 * any arithmetic, and a non-numeric value is stored without complaint.
	 */
	@Column(column = "goods_count")
	private String goods_count;// 商品数量
	@Column(column = "goods_price")
	private String goods_price;// 商品单价
	@Column(column = "goods_spec")
	private String goods_spec;// 商品规格
	@Column(column = "goods_spec_name")
	private String goods_spec_name;// 商品规格名称
	@Column(column = "img")
	private String img;
	/**
	 * Kept as a String even though it is an id, so comparisons with numeric ids need a conversion.
	 */
	@Column(column = "orderdetailsid")
	private String orderdetailsid;/** 订单表id */
	@Column(column = "ordernum")
	private String ordernum;// 订单号
	@Column(column = "shop_name")
	private String shop_name;// 商品名称
	/**
	 * An int column separate from the primary key card_id, so several rows may carry the same
	 * ticketid.
	 */
	@Column(column = "ticketid")
	private int ticketid;
	
	public int getIs_activity() {
		return is_activity;
	}
	public void setIs_activity(int is_activity) {
		this.is_activity = is_activity;
	}
	public String getCreate_date() {
		return create_date;
	}
	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}
	public int getCard_id() {
		return card_id;
	}
	public void setCard_id(int card_id) {
		this.card_id = card_id;
	}
	public String getCard_name() {
		return card_name;
	}
	public void setCard_name(String card_name) {
		this.card_name = card_name;
	}
	public String getCard_status() {
		return card_status;
	}
	public void setCard_status(String card_status) {
		this.card_status = card_status;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getGet_addr() {
		return get_addr;
	}
	public void setGet_addr(String get_addr) {
		this.get_addr = get_addr;
	}
	public String getGet_addr_id() {
		return get_addr_id;
	}
	public void setGet_addr_id(String get_addr_id) {
		this.get_addr_id = get_addr_id;
	}
	public String getGet_date() {
		return get_date;
	}
	public void setGet_date(String get_date) {
		this.get_date = get_date;
	}
	public String getGoods_count() {
		return goods_count;
	}
	public void setGoods_count(String goods_count) {
		this.goods_count = goods_count;
	}
	public String getGoods_price() {
		return goods_price;
	}
	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}
	public String getGoods_spec() {
		return goods_spec;
	}
	public void setGoods_spec(String goods_spec) {
		this.goods_spec = goods_spec;
	}
	public String getGoods_spec_name() {
		return goods_spec_name;
	}
	public void setGoods_spec_name(String goods_spec_name) {
		this.goods_spec_name = goods_spec_name;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getOrderdetailsid() {
		return orderdetailsid;
	}
	public void setOrderdetailsid(String orderdetailsid) {
		this.orderdetailsid = orderdetailsid;
	}
	public String getOrdernum() {
		return ordernum;
	}
	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}
	public String getShop_name() {
		return shop_name;
	}
	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}
	public int getTicketid() {
		return ticketid;
	}
	public void setTicketid(int ticketid) {
		this.ticketid = ticketid;
	}

}
