// Stand-in for the WeChat SDK, written for this project: only the members the app calls; no network.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/** 0 = done, -2 = cancelled by the user. */
	public int errCode;
	public String errStr;

	public abstract int getType();
}
