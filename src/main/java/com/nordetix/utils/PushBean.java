/*
 * Maps one row of the xUtils table to a plain bean, each annotated field bound to the column named
 * in its annotation; the getters and setters only read and write those fields and check nothing.
 */
package com.nordetix.utils;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A push message kept in the xUtils table push_message; read is 0 until the user opens it.
 */
@Table(name = "push_message")
public class PushBean
{
	@Id
	private int id;
	@Column(column = "title")
	private String title;
	@Column(column = "content")
	private String content;
	@Column(column = "date")
	private String date;
	/**
	 * Kept as an int, so it is stored and compared as a number; nothing here limits it to 0 and 1.
	 */
	@Column(column = "read")
	private int read;
	
	public int getId()
	{
		return id;
	}
	public void setId(int id)
	{
		this.id = id;
	}
	public String getTitle()
	{
		return title;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public String getContent()
	{
		return content;
	}
	public void setContent(String content)
	{
		this.content = content;
	}
	public String getDate()
	{
		return date;
	}
	public void setDate(String date)
	{
		this.date = date;
	}
	public int getRead()
	{
		return read;
	}
	public void setRead(int read)
	{
		this.read = read;
	}
	
}
