package com.nordetix.utils;

import android.app.Activity;

import com.umeng.socialize.controller.UMSocialService;

/**
 * Shares a title and a link through the Umeng share panel.
 */
public class ShareHelper {
    private Activity activity;
    private UMSocialService mController;

    public ShareHelper(Activity activity, UMSocialService mController) {
        this.activity = activity;
        this.mController = mController;
    }

    public void share(String title, String url) {
        // Title and link go as one text, joined by a single space.
        mController.setShareContent(title + " " + url);
        mController.openShare(activity, false);
    }
}
