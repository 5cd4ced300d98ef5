/*
 * Shows the registration agreement by loading an HTML file bundled with the app into a WebView.
 */
package com.nordetix.ticketbay.me;

import android.os.Bundle;
import android.webkit.WebView;

import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.R;

/**
 * Description :  注册协议
 */
public class ProtocolActivity extends BaseActivity {

    private WebView load_protocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        initUI();
    }

    private void initUI() {
        load_protocol = (WebView) findViewById(R.id.load_protocol);
        load_protocol.loadUrl("file:///android_asset/protocol_text.html");
    }
}
