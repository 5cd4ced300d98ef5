package com.nordetix.ticketbay.bean;

import java.util.List;

/**
 * One top-level category with its sub-categories, as listed on the all-categories screen.
 */
public class SortDetailsBean {
	private String type;
	private List<SortBean> list;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * Returns the held list itself; it is null until setList runs.
	 */
	public List<SortBean> getList() {
		return list;
	}
	public void setList(List<SortBean> list) {
		this.list = list;
	}
}
