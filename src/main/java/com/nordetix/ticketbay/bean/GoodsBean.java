/*
 * Plain mutable holder for one goods entry: names, picture and URL strings, string dates, and
 * several int counters and ids. Each method only reads or writes the one field its name matches,
 * with no validation, so any rules about these values live with the code that fills the bean.
 */
package com.nordetix.ticketbay.bean;

public class GoodsBean
{
	/**
	 * Unlike every other field, this name starts with a capital letter.
	 */
	private String Ticketmoderfilename;
	/**
	 * Both dates are kept as raw strings, and nothing here parses them or checks that begindate
	 * comes before enddate.
	 */
	private String begindate;
	private String enddate;
	private String img_background;
	/**
	 * Int fields default to 0 when never set, so a stored 0 cannot be told apart from a value that
	 * was never supplied.
	 */
	private int img_id;
	private int indexof;
	private int kc;
	private String shopname;
	private int status;
	private int sum;
	private String ticket_property;
	private int ticket_type;
	private int ticketmoderid;
	private String ticketname;
	private String ticketpic;
	private String ticketurl;
	
	public String getTicketmoderfilename()
	{
		return Ticketmoderfilename;
	}
	/**
	 * No this. is needed because the lowercase parameter name differs in case from the field;
	 * renaming either one to match the other would make the assignment write the parameter to
	 * itself.
	 */
	public void setTicketmoderfilename(String ticketmoderfilename)
	{
		Ticketmoderfilename = ticketmoderfilename;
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
	public String getImg_background()
	{
		return img_background;
	}
	public void setImg_background(String img_background)
	{
		this.img_background = img_background;
	}
	public int getImg_id()
	{
		return img_id;
	}
	public void setImg_id(int img_id)
	{
		this.img_id = img_id;
	}
	public int getIndexof()
	{
		return indexof;
	}
	public void setIndexof(int indexof)
	{
		this.indexof = indexof;
	}
	public int getKc()
	{
		return kc;
	}
	public void setKc(int kc)
	{
		this.kc = kc;
	}
	public String getShopname()
	{
		return shopname;
	}
	public void setShopname(String shopname)
	{
		this.shopname = shopname;
	}
	public int getStatus()
	{
		return status;
	}
	public void setStatus(int status)
	{
		this.status = status;
	}
	public int getSum()
	{
		return sum;
	}
	public void setSum(int sum)
	{
		this.sum = sum;
	}
	public String getTicket_property()
	{
		return ticket_property;
	}
	public void setTicket_property(String ticket_property)
	{
		this.ticket_property = ticket_property;
	}
	public int getTicket_type()
	{
		return ticket_type;
	}
	public void setTicket_type(int ticket_type)
	{
		this.ticket_type = ticket_type;
	}
	public int getTicketmoderid()
	{
		return ticketmoderid;
	}
	public void setTicketmoderid(int ticketmoderid)
	{
		this.ticketmoderid = ticketmoderid;
	}
	public String getTicketname()
	{
		return ticketname;
	}
	public void setTicketname(String ticketname)
	{
		this.ticketname = ticketname;
	}
	public String getTicketpic()
	{
		return ticketpic;
	}
	public void setTicketpic(String ticketpic)
	{
		this.ticketpic = ticketpic;
	}
	public String getTicketurl()
	{
		return ticketurl;
	}
	public void setTicketurl(String ticketurl)
	{
		this.ticketurl = ticketurl;
	}
	
}
