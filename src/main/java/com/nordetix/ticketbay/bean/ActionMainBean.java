/*
 * Carries one draw activity as fields with matching getters and setters and no logic. The id and
 * goods count are ints, the two prices are doubles, and dates, texts and picture addresses are
 * Strings stored exactly as set.
 */
package com.nordetix.ticketbay.bean;

/**
 * A lottery ("draw") activity: title, term, prices, dates, pictures and rules.
 */
public class ActionMainBean
{
	private int activityId;
	/**
	 * The getter and setter share this spelling, so a rename has to change all three together.
	 */
	private String acivityTitle;
	private String sort;
	/**
	 * Both prices are doubles, so arithmetic on them can pick up binary rounding; for example 0.1
	 * + 0.2 gives 0.30000000000000004.
	 */
	private double partakePrice;
	private double marketPrice;
	/**
	 * An int, 0 until set.
	 */
	private int goodsCount;
	/**
	 * endDate and publishDate are kept as text; nothing here parses or compares them, so any
	 * ordering of dates is left to callers.
	 */
	private String endDate;
	private String publishDate;
	private String img_url;
	private String explain;
	private String content;
	/**
	 * goodsCode, goodsCodeDesc and goodsImg are independent Strings; nothing here keeps them
	 * consistent with each other.
	 */
	private String goodsCode;
	private String goodsCodeDesc;
	private String goodsImg;
	
	public int getActivityId()
	{
		return activityId;
	}
	public void setActivityId(int activityId)
	{
		this.activityId = activityId;
	}
	public String getAcivityTitle()
	{
		return acivityTitle;
	}
	public void setAcivityTitle(String acivityTitle)
	{
		this.acivityTitle = acivityTitle;
	}
	public String getSort()
	{
		return sort;
	}
	public void setSort(String sort)
	{
		this.sort = sort;
	}
	public double getPartakePrice()
	{
		return partakePrice;
	}
	public void setPartakePrice(double partakePrice)
	{
		this.partakePrice = partakePrice;
	}
	public double getMarketPrice()
	{
		return marketPrice;
	}
	public void setMarketPrice(double marketPrice)
	{
		this.marketPrice = marketPrice;
	}
	public int getGoodsCount()
	{
		return goodsCount;
	}
	public void setGoodsCount(int goodsCount)
	{
		this.goodsCount = goodsCount;
	}
	public String getEndDate()
	{
		return endDate;
	}
	public void setEndDate(String endDate)
	{
		this.endDate = endDate;
	}
	public String getPublishDate()
	{
		return publishDate;
	}
	public void setPublishDate(String publishDate)
	{
		this.publishDate = publishDate;
	}
	public String getImg_url()
	{
		return img_url;
	}
	public void setImg_url(String img_url)
	{
		this.img_url = img_url;
	}
	public String getExplain()
	{
		return explain;
	}
	public void setExplain(String explain)
	{
		this.explain = explain;
	}
	public String getContent()
	{
		return content;
	}
	public void setContent(String content)
	{
		this.content = content;
	}
	public String getGoodsCode()
	{
		return goodsCode;
	}
	public void setGoodsCode(String goodsCode)
	{
		this.goodsCode = goodsCode;
	}
	public String getGoodsCodeDesc()
	{
		return goodsCodeDesc;
	}
	public void setGoodsCodeDesc(String goodsCodeDesc)
	{
		this.goodsCodeDesc = goodsCodeDesc;
	}
	public String getGoodsImg()
	{
		return goodsImg;
	}
	public void setGoodsImg(String goodsImg)
	{
		this.goodsImg = goodsImg;
	}
	
}
