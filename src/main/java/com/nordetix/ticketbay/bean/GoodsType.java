package com.nordetix.ticketbay.bean;

/**
 * A spec type of goods with its stock and purchase limit (limit <= 0: no limit).
 */
public class GoodsType
{
	private String code;
	private String name;
	private int kc;
	/**
	 * Because a limit of 0 or below means no limit, the default 0 leaves purchases unlimited.
	 */
	private int limit;
	
	public String getCode()
	{
		return code;
	}
	public void setCode(String code)
	{
		this.code = code;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public int getKc()
	{
		return kc;
	}
	public void setKc(int kc)
	{
		this.kc = kc;
	}
	public int getLimit()
	{
		return limit;
	}
	public void setLimit(int limit)
	{
		this.limit = limit;
	}
	
}
