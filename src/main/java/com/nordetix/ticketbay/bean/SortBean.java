/*
 * Plain mutable holder for one category entry: a type name and id, an index, a typelog string and
 * a typetype int. Each accessor only reads or writes its own field, without checks.
 */
package com.nordetix.ticketbay.bean;

public class SortBean
{
	/**
	 * The String name and the int typeid are separate fields, and nothing here keeps them matched.
	 */
	private String type;
	private int typeid;
	private int indexof;
	private String typelog;

	private int typetype;

	public String getTypelog() {
		return typelog;
	}

	public void setTypelog(String typelog) {
		this.typelog = typelog;
	}

	public int getTypetype() {
		return typetype;
	}

	public void setTypetype(int typetype) {
		this.typetype = typetype;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public int getIndexof()
	{
		return indexof;
	}

	public void setIndexof(int indexof)
	{
		this.indexof = indexof;
	}

	public int getTypeid()
	{
		return typeid;
	}

	public void setTypeid(int typeid)
	{
		this.typeid = typeid;
	}
	
}
