// Stand-in for Umeng share's SocializeConfig, written for this project: no platform logs in through
// single sign-on here, so no request code has a handler.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
