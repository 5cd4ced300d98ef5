/*
 * Shows a web page in a WebView, with the page title in the header, a loading bar, a share button
 * and a cart button. The start address comes from the launching intent's "url" extra. Every load
 * goes through loadUrl, which first writes userid and phone cookies for that address from the
 * current user. Links on the start host stay in the view and other links go to an outside app.
 * Pages reach the app through the goToAndroid JavaScript bridge. A REQUEST_AUTION result can carry
 * a callback URL that is then loaded, and a posted UserBean rewrites the cookies for the current
 * page.
 */
package com.nordetix.ticketbay.more;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordetix.script.JavaScriptInterface;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.UserBean;
import com.nordetix.ticketbay.cart.CartActivity;
import com.nordetix.ticketbay.me.LoginActivity;
import com.nordetix.utils.MyTextUtils;
import com.nordetix.utils.ShareHelper;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import de.greenrobot.event.EventBus;

/**
 * 网页展示界面
 * 
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener{
	/**标题显示*/
	private TextView tvTitle;
	/**进度*/
	private ProgressBar progressBar;
	/**网页*/
	private WebView webView;
	
	/**分享按钮*/
	private ImageButton shared_btn;
	
	public static String url,context;

	public ShareHelper shareHelper;
	/**
	 * Passed to ShareHelper in initWidget to set up the share platforms.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	private TextView tvCartCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// Registration lets EventBus call onEvent(UserBean); it is paired with unregister in
		// onDestroy.
		EventBus.getDefault().register(this);
		initWidget();
		String url=getIntent().getStringExtra("url");
		loadUrl(url);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The callback URL is loaded only when both the request code and the result code match and
		// the intent carries the extra.
		if(requestCode==JavaScriptInterface.REQUEST_AUTION&&resultCode==JavaScriptInterface.RESULT_OK){
			if(data!=null&&data.hasExtra("callback")){
				String url=data.getStringExtra("callback");
			    loadUrl(url);
			}
		}
	}
	
	/**
	 * Rewrites the cookies for the page now shown but does not reload it, so the page sees the new
	 * user on its next request.
	 */
	public void onEvent(UserBean user) {
		synCookies(this, webView.getUrl());
	}

	/**初始化控件*/
	private void initWidget() {
		tvTitle = (TextView) findViewById(R.id.title_tv);
		tvCartCount = (TextView) findViewById(R.id.cart_count_tv);
		
		shared_btn=(ImageButton) findViewById(R.id.shared_btn);
		shared_btn.setOnClickListener(this);
		findViewById(R.id.cart_btn).setOnClickListener(mClickListener);
		
		//分享平台配置
        shareHelper = new ShareHelper(this,mController);
      
		progressBar = (ProgressBar) findViewById(R.id.pb);
		
		webView = (WebView) findViewById(R.id.webview);
		webView.setOnKeyListener(mKeyListener);
		// JavaScript must be on for pages to call the goToAndroid bridge added on the next line.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JavaScriptInterface(this),"goToAndroid");
		webView.requestFocus();
		webView.setWebViewClient(mWebViewClient);
		webView.setWebChromeClient(mWebChromeClient);
	}
	
	
	//============html5相关========================================================================
	private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Back first steps through the WebView history. Returning false once there is no
			// history lets the activity handle the key and close.
			if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
				webView.goBack(); // goBack()表示返回WebView的上一页面
				return true;
			}
			return false;
		}
	};

	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView wv, String url) {
			// Only the site this screen was opened on gets the user's cookies and the page bridge;
			// a link to another site opens in the system browser.
			String host = Uri.parse(String.valueOf(getIntent().getStringExtra("url"))).getHost();
			if (host != null && host.equalsIgnoreCase(Uri.parse(url).getHost())) {
				WebViewActivity.this.loadUrl(url);
			} else {
				try {
					// If no app can open the link, it is dropped.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
				}
			}
			// true stops the WebView from loading the link itself, because one of the two branches
			// above has already handled it.
			return true;
		}
	};

	private WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is hidden; any lower value shows it again and moves it.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// An empty page title falls back to the app name.
			if(MyTextUtils.isEmpty(title)){
				tvTitle.setText(R.string.app_name);
			}else {
				tvTitle.setText(title);
			}
		}
	};
	//============html5相关========================================================================
	
	public void synCookies(Context context, String url) {
		String userid="",phone="";
		if(BaseApplication.getApp().mUser!=null){
			userid=BaseApplication.getApp().mUser.getUserinfoid();
			phone=BaseApplication.getApp().mUser.getMobile();
		}
		// createInstance must run before getInstance is used on the sync manager.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Each setCookie call stores one name=value pair for the URL. With no user, both values
		// are empty strings.
		cookieManager.setCookie(url, "userid=" + userid);
		cookieManager.setCookie(url, "phone="+phone);
		CookieSyncManager.getInstance().sync();
	}

	private void loadUrl(String url){
		synCookies(this, url);
		webView.loadUrl(url);
	}
	
	private void refreshUrl(){
		synCookies(this, webView.getUrl());
		webView.reload();
	}
	
	private View.OnClickListener mClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cart_btn:
				// The cart needs a logged-in user; otherwise the login screen opens instead.
				if(BaseApplication.getApp().mUser!=null){
					Intent cartIntent=new Intent(WebViewActivity.this,CartActivity.class);
					startActivity(cartIntent);
				}else{
					Intent loginIntent=new Intent(WebViewActivity.this,LoginActivity.class);
					startActivity(loginIntent);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shared_btn:
			// Shares the title shown in the header and the address of the current page.
			shareHelper.share(tvTitle.getText().toString(), webView.getUrl());
			break;
		default:
			break;
		}
	}
}
