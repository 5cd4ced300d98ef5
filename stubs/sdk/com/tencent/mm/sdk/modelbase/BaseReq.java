// Stand-in for the WeChat SDK, written for this project: only the members the app calls; no network.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public abstract int getType();
}
