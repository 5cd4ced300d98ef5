package com.nordetix.ticketbay.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A province, city or district (areatype 3/4/5) under its parent area parendid; cached in the
 * xUtils table city. The spinners show toString(), so it returns the name.
 */
@Table(name = "city")
public class CityBean
{
	@Id
	@NoAutoIncrement
	private int areaid;
	@Column(column = "areaname")
	private String areaname;
	@Column(column = "areatype")
	private int areatype;
	/**
	 * Changing a column name means it no longer matches tables already cached under the old name.
	 */
	@Column(column = "parendid")
	private int parendid;
	
	public int getAreaid()
	{
		return areaid;
	}
	public void setAreaid(int areaid)
	{
		this.areaid = areaid;
	}
	public String getAreaname()
	{
		return areaname;
	}
	public void setAreaname(String areaname)
	{
		this.areaname = areaname;
	}
	public int getAreatype()
	{
		return areatype;
	}
	public void setAreatype(int areatype)
	{
		this.areatype = areatype;
	}
	public int getParendid()
	{
		return parendid;
	}
	public void setParendid(int parendid)
	{
		this.parendid = parendid;
	}
	
	@Override
	public String toString()
	{
		// Returns null when areaname is unset.
		return areaname;
	}
	
}
