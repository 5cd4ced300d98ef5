/*
 * Four Strings with getters and setters. No field is parsed, so pubDate and expiryCode are shown
 * or compared only as text, and each is null until set.
 */
package com.nordetix.ticketbay.bean;

/**
 * One of the user's lottery codes with the goods it was drawn for.
 */
public class DrawGoods {
	private String goodsName;
	private String img_url;
	private String expiryCode;
	private String pubDate;

	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getImg_url() {
		return img_url;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	public String getExpiryCode() {
		return expiryCode;
	}
	public void setExpiryCode(String expiryCode) {
		this.expiryCode = expiryCode;
	}
	public String getPubDate() {
		return pubDate;
	}
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
}
