/*
 * Holds one address with plain getters and setters. Every field is an int or a String, so default
 * Java serialization covers the whole object once the class implements Serializable.
 */
package com.nordetix.ticketbay.bean;

import java.io.Serializable;

/**
 * A delivery address of the user; passed between screens as a Serializable extra.
 */
public class AddressBean implements Serializable
{
	/**
	 * Fixed at 1L; changing it, or the type of a field, makes data serialized under the old form
	 * fail to read back with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private int post_addr_id;
	/**
	 * An int flag rather than a boolean; 0 until set.
	 */
	private int isdefault;
	private String post_real_name;
	private String post_mobile;
	private String post_address;
	/**
	 * Province, city and area each appear twice, as int ids here and as names below; setting one
	 * form leaves the other untouched, so callers update both.
	 */
	private int post_province;
	private int post_city;
	private int post_area;
	private String province;
	private String city;
	private String area;
	
	public int getPost_addr_id()
	{
		return post_addr_id;
	}
	public void setPost_addr_id(int post_addr_id)
	{
		this.post_addr_id = post_addr_id;
	}
	public int getIsdefault()
	{
		return isdefault;
	}
	public void setIsdefault(int isdefault)
	{
		this.isdefault = isdefault;
	}
	public String getPost_real_name()
	{
		return post_real_name;
	}
	public void setPost_real_name(String post_real_name)
	{
		this.post_real_name = post_real_name;
	}
	public String getPost_mobile()
	{
		return post_mobile;
	}
	public void setPost_mobile(String post_mobile)
	{
		this.post_mobile = post_mobile;
	}
	public String getPost_address()
	{
		return post_address;
	}
	public void setPost_address(String post_address)
	{
		this.post_address = post_address;
	}
	public int getPost_province()
	{
		return post_province;
	}
	public void setPost_province(int post_province)
	{
		this.post_province = post_province;
	}
	public int getPost_city()
	{
		return post_city;
	}
	public void setPost_city(int post_city)
	{
		this.post_city = post_city;
	}
	public int getPost_area()
	{
		return post_area;
	}
	public void setPost_area(int post_area)
	{
		this.post_area = post_area;
	}
	public String getProvince()
	{
		return province;
	}
	public void setProvince(String province)
	{
		this.province = province;
	}
	public String getCity()
	{
		return city;
	}
	public void setCity(String city)
	{
		this.city = city;
	}
	public String getArea()
	{
		return area;
	}
	public void setArea(String area)
	{
		this.area = area;
	}
	
}
