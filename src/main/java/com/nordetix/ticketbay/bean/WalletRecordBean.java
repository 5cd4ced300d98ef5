/*
 * Plain holder of eight values describing one money record, with a getter and setter for each
 * field and no persistence annotations or logic.
 */
package com.nordetix.ticketbay.bean;

public class WalletRecordBean {

	private double ALL_MONEY;// 累计奖励
	private int IS_INCOME;// 是奖励，还是使用
	private String MEMBER_ID;// 领取人的id
	/**
	 * Amount of this single record, kept separately from the accumulated figure in ALL_MONEY.
	 */
	private double MONEY;
	private String RECORD_DATE_FULL;
	/**
	 * Numeric type code, with its text form in RECORD_TYPE_DESC; the two stay consistent only if
	 * callers set both.
	 */
	private int RECORD_TYPE;
	private String RECORD_TYPE_DESC;// 类型
	private int TB_TICKET_MONEY_RECORD_ID;

	public double getALL_MONEY() {
		return ALL_MONEY;
	}

	/**
	 * Setter parameters differ from the fields only in their first letter, so plain assignment
	 * without this. reaches the field.
	 */
	public void setALL_MONEY(double aLL_MONEY) {
		ALL_MONEY = aLL_MONEY;
	}

	public int getIS_INCOME() {
		return IS_INCOME;
	}

	public void setIS_INCOME(int iS_INCOME) {
		IS_INCOME = iS_INCOME;
	}

	public String getMEMBER_ID() {
		return MEMBER_ID;
	}

	public void setMEMBER_ID(String mEMBER_ID) {
		MEMBER_ID = mEMBER_ID;
	}

	public double getMONEY() {
		return MONEY;
	}

	public void setMONEY(double mONEY) {
		MONEY = mONEY;
	}

	public String getRECORD_DATE_FULL() {
		return RECORD_DATE_FULL;
	}

	public void setRECORD_DATE_FULL(String rECORD_DATE_FULL) {
		RECORD_DATE_FULL = rECORD_DATE_FULL;
	}

	public int getRECORD_TYPE() {
		return RECORD_TYPE;
	}

	public void setRECORD_TYPE(int rECORD_TYPE) {
		RECORD_TYPE = rECORD_TYPE;
	}

	public String getRECORD_TYPE_DESC() {
		return RECORD_TYPE_DESC;
	}

	public void setRECORD_TYPE_DESC(String rECORD_TYPE_DESC) {
		RECORD_TYPE_DESC = rECORD_TYPE_DESC;
	}

	public int getTB_TICKET_MONEY_RECORD_ID() {
		return TB_TICKET_MONEY_RECORD_ID;
	}

	public void setTB_TICKET_MONEY_RECORD_ID(int tB_TICKET_MONEY_RECORD_ID) {
		TB_TICKET_MONEY_RECORD_ID = tB_TICKET_MONEY_RECORD_ID;
	}

}
