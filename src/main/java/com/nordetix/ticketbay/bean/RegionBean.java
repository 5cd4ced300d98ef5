/*
 * Holds one region's name and int sid, and compares regions by sid alone.
 */
package com.nordetix.ticketbay.bean;

public class RegionBean {

	private String region_name;
	
	private int    region_sid;

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public int getRegion_sid() {
		return region_sid;
	}

	public void setRegion_sid(int region_sid) {
		this.region_sid = region_sid;
	}
	
	/**
	 * Overloads rather than overrides equals, so it runs only for a RegionBean-typed argument;
	 * null gives false.
	 */
	public boolean equals(RegionBean r){
		if(r == null)
			return false;
		return this.region_sid == r.getRegion_sid();
	}
}
