// Stand-in for Umeng share's UMSocialService, written for this project: no share panel and no
// network; opening the share does nothing.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
	}

	public void openShare(Activity activity, boolean forceStaticShare) {
	}
}
