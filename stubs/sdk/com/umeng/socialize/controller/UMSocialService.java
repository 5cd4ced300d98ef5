// Stand-in for Umeng share's UMSocialService, written for this project: no share panel and no
// network; opening the share keeps what the panel would offer, for a test to read.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {

	/** The content of the share panel opened last (title and link). */
	public static String opened;

	private final SocializeConfig config = new SocializeConfig();
	private String content;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void openShare(Activity activity, boolean forceStaticShare) {
		opened = content;
	}
}
