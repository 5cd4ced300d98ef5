/*
 * Holds the data behind one goods page as fields with plain accessors. Ids, counts and flags are
 * ints, the score a float and the price a String. Stock is a boolean, so it says only in or out of
 * stock, not how many.
 */
package com.nordetix.ticketbay.bean;

import java.util.List;

/**
 * The goods detail page data; kc tells whether the goods are in stock.
 */
public class GoodsDetail
{
	/**
	 * An int here, but a String in CheckGoodsID.
	 */
	private int ticket_id;
	private String ticket_name;
	private String area_name;
	private String classify_name;
	/**
	 * Stored and returned as given without copying, and null until set; img_url below is a
	 * separate single picture.
	 */
	private List<String> img_list;
	private String img_url;
	/**
	 * Text, like OrderCreateGoods.goods_price, so it can be copied across without conversion but
	 * has to be parsed before arithmetic.
	 */
	private String price;
	/**
	 * A boolean here, while CartBean, GoodsAddress and GoodsType keep kc as an int count.
	 */
	private boolean kc;
	private String roldOutRemark;
	private String selectDesc;
	/**
	 * count is an int and avgscore a float; nothing here ties the average to the count.
	 */
	private int count;
	private float avgscore;
	private String explain;
	/**
	 * These four int fields match CartBean's by name and type.
	 */
	private int shaptype;
	private int isinvoice;
	private int ispost;
	private int isfreepost;
	
	public int getTicket_id()
	{
		return ticket_id;
	}
	public void setTicket_id(int ticket_id)
	{
		this.ticket_id = ticket_id;
	}
	public String getTicket_name()
	{
		return ticket_name;
	}
	public void setTicket_name(String ticket_name)
	{
		this.ticket_name = ticket_name;
	}
	public String getArea_name()
	{
		return area_name;
	}
	public void setArea_name(String area_name)
	{
		this.area_name = area_name;
	}
	public String getClassify_name()
	{
		return classify_name;
	}
	public void setClassify_name(String classify_name)
	{
		this.classify_name = classify_name;
	}
	public List<String> getImg_list()
	{
		return img_list;
	}
	public void setImg_list(List<String> img_list)
	{
		this.img_list = img_list;
	}
	public String getImg_url()
	{
		return img_url;
	}
	public void setImg_url(String img_url)
	{
		this.img_url = img_url;
	}
	public String getPrice()
	{
		return price;
	}
	public void setPrice(String price)
	{
		this.price = price;
	}
	public boolean isKc()
	{
		return kc;
	}
	public void setKc(boolean kc)
	{
		this.kc = kc;
	}
	public String getRoldOutRemark()
	{
		return roldOutRemark;
	}
	public void setRoldOutRemark(String roldOutRemark)
	{
		this.roldOutRemark = roldOutRemark;
	}
	public String getSelectDesc()
	{
		return selectDesc;
	}
	public void setSelectDesc(String selectDesc)
	{
		this.selectDesc = selectDesc;
	}
	public int getCount()
	{
		return count;
	}
	public void setCount(int count)
	{
		this.count = count;
	}
	public float getAvgscore()
	{
		return avgscore;
	}
	public void setAvgscore(float avgscore)
	{
		this.avgscore = avgscore;
	}
	public String getExplain()
	{
		return explain;
	}
	public void setExplain(String explain)
	{
		this.explain = explain;
	}
	public int getShaptype()
	{
		return shaptype;
	}
	public void setShaptype(int shaptype)
	{
		this.shaptype = shaptype;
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
	
}
