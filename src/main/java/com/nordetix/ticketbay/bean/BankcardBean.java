/*
 * Holds a card in eight fields with plain getters and setters. With only the default constructor,
 * a new instance has id 0, attr 0 and every String null, and that is what the empty instance
 * posted on EventBus carries.
 */
package com.nordetix.ticketbay.bean;

/**
 * A bound bank card; an empty one is also posted on EventBus after binding.
 */
public class BankcardBean
{
	/**
	 * An int, so 0 also stands for an id never set.
	 */
	private int id;
	private String bankName;
	private String bankCardEndFour;
	private int attr;
	private String bankImg;
	private String idCard;
	private String userName;
	private String agreNum;
	
	public int getId()
	{
		return id;
	}
	public void setId(int id)
	{
		this.id = id;
	}
	public String getBankName()
	{
		return bankName;
	}
	public void setBankName(String bankName)
	{
		this.bankName = bankName;
	}
	public String getBankCardEndFour()
	{
		return bankCardEndFour;
	}
	public void setBankCardEndFour(String bankCardEndFour)
	{
		this.bankCardEndFour = bankCardEndFour;
	}
	public int getAttr()
	{
		return attr;
	}
	public void setAttr(int attr)
	{
		this.attr = attr;
	}
	public String getBankImg()
	{
		return bankImg;
	}
	public void setBankImg(String bankImg)
	{
		this.bankImg = bankImg;
	}
	public String getIdCard()
	{
		return idCard;
	}
	public void setIdCard(String idCard)
	{
		this.idCard = idCard;
	}
	public String getUserName()
	{
		return userName;
	}
	public void setUserName(String userName)
	{
		this.userName = userName;
	}
	public String getAgreNum()
	{
		return agreNum;
	}
	public void setAgreNum(String agreNum)
	{
		this.agreNum = agreNum;
	}
	
}
