/*
 * Shows the HTML text passed in the rule extra in a WebView.
 */
package com.nordetix.ticketbay.draw;

import android.os.Bundle;
import android.webkit.WebView;

import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.R;

/**
 * 夺宝规则: shows the HTML passed in the "rule" extra.
 */
public class DrawRuleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draw_rule);
		WebView webView = (WebView) findViewById(R.id.webview);
		// With a null base URL the page has no address to resolve relative links against, so the
		// HTML must be self-contained.
		webView.loadDataWithBaseURL(null, getIntent().getStringExtra("rule"), "text/html", "utf-8", null);
	}
}
