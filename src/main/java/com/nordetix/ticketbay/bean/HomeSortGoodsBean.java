/*
 * Plain mutable holder for one goods entry grouped under a shop type, carrying that type's id,
 * name and sort value beside the goods fields. It shares many field names with GoodsBean but does
 * not extend it, so moving data between the two means copying each field by hand. Accessors are
 * declared in a different order from the fields, and each one only reads or writes its own field.
 */
package com.nordetix.ticketbay.bean;

public class HomeSortGoodsBean
{
	/**
	 * Capitalised unlike the other fields, so its setter assigns without this. because the
	 * lowercase parameter is already a different name.
	 */
	private String Ticketmoderfilename;
	private String begindate;
	private String enddate;
	private String img_background;
	private int img_id;
	private String img_url;
	private int indexof;
	private int kc;
	/**
	 * The shop type id, its display name and its sort value are three independent fields, and
	 * nothing here keeps them consistent with each other.
	 */
	private int shopType;
	private String shopTypeName;
	/**
	 * Only stored here; no ordering is applied by this class, so any sorting by this value has to
	 * happen where the beans are collected.
	 */
	private int shopTypeSort;
	private String shopname;
	private int sum;
	private int ticket_type;
	private int ticketmoderid;
	private String ticketname;
	private String ticketpic;
	
	public String getImg_url()
	{
		return img_url;
	}
	public void setImg_url(String img_url)
	{
		this.img_url = img_url;
	}
	public int getTicket_type()
	{
		return ticket_type;
	}
	public void setTicket_type(int ticket_type)
	{
		this.ticket_type = ticket_type;
	}
	public int getShopTypeSort()
	{
		return shopTypeSort;
	}
	public void setShopTypeSort(int shopTypeSort)
	{
		this.shopTypeSort = shopTypeSort;
	}
	public int getImg_id()
	{
		return img_id;
	}
	public void setImg_id(int img_id)
	{
		this.img_id = img_id;
	}
	public String getShopTypeName()
	{
		return shopTypeName;
	}
	public void setShopTypeName(String shopTypeName)
	{
		this.shopTypeName = shopTypeName;
	}
	public int getSum()
	{
		return sum;
	}
	public void setSum(int sum)
	{
		this.sum = sum;
	}
	public String getShopname()
	{
		return shopname;
	}
	public void setShopname(String shopname)
	{
		this.shopname = shopname;
	}
	public String getTicketpic()
	{
		return ticketpic;
	}
	public void setTicketpic(String ticketpic)
	{
		this.ticketpic = ticketpic;
	}

	public String getTicketmoderfilename()
	{
		return Ticketmoderfilename;
	}
	/**
	 * Assigns to the capitalised field; giving the parameter the same spelling as the field would
	 * turn this into a self-assignment.
	 */
	public void setTicketmoderfilename(String ticketmoderfilename)
	{
		Ticketmoderfilename = ticketmoderfilename;
	}
	public int getShopType()
	{
		return shopType;
	}
	public void setShopType(int shopType)
	{
		this.shopType = shopType;
	}
	public String getImg_background()
	{
		return img_background;
	}
	public void setImg_background(String img_background)
	{
		this.img_background = img_background;
	}
	public int getIndexof()
	{
		return indexof;
	}
	public void setIndexof(int indexof)
	{
		this.indexof = indexof;
	}
	public int getTicketmoderid()
	{
		return ticketmoderid;
	}
	public void setTicketmoderid(int ticketmoderid)
	{
		this.ticketmoderid = ticketmoderid;
	}
	public int getKc()
	{
		return kc;
	}
	public void setKc(int kc)
	{
		this.kc = kc;
	}
	public String getTicketname()
	{
		return ticketname;
	}
	public void setTicketname(String ticketname)
	{
		this.ticketname = ticketname;
	}
	public String getBegindate()
	{
		return begindate;
	}
	public void setBegindate(String begindate)
	{
		this.begindate = begindate;
	}
	public String getEnddate()
	{
		return enddate;
	}
	public void setEnddate(String enddate)
	{
		this.enddate = enddate;
	}
	
}
