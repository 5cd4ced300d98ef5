package com.nordetix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The WebView used for goods and lottery descriptions; plain WebView behaviour. */
public class ExtendedWebView extends WebView {

	public ExtendedWebView(Context context) {
		super(context);
	}

	/**
	 * The two-argument constructor is the one that layout inflation calls.
	 */
	public ExtendedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
