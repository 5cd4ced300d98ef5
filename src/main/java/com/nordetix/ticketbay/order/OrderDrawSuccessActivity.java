/*
 * Fetches and shows a code and a date for the order number given in the intent, and offers sharing
 * or a return to the main screen. onCreate binds the views and shows a loading dialog; setData
 * reads the extras and calls getCode, whose callbacks dismiss the dialog and reveal or hide the
 * two labels. The social share controller is created at field initialisation and passed to
 * ShareHelper. onActivityResult passes results back to the controller's sign-on handler, so a
 * sign-in started while sharing can complete.
 */
package com.nordetix.ticketbay.order;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.MainActivity;
import com.nordetix.ticketbay.R;
import com.nordetix.utils.DialogUtils;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.ShareHelper;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDrawSuccessActivity extends BaseActivity {
	private TextView tvCode, tvDate;
	private Button btnShared, btnKeep;
	private ProgressDialog pDialog;
	private String ordernum, goodsname;
	public ShareHelper shareHelper;

    /**
     * Each request code is looked up against this controller in onActivityResult; ShareHelper uses
     * the same instance.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_draw_success);

        initWidget();
        setData();
        shareHelper = new ShareHelper(this, mController);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, responseCode, data);
        }
    }
    
	private void initWidget() {
		tvCode = (TextView) findViewById(R.id.code_tv);
		tvDate = (TextView) findViewById(R.id.date_tv);
		// Both labels stay hidden until a code parses, so a failed request never shows empty
		// labels.
		tvCode.setVisibility(View.GONE);
		tvDate.setVisibility(View.GONE);
		
		btnShared = (Button) findViewById(R.id.shared_btn);
		btnShared.setOnClickListener(mClickListener);
		btnKeep = (Button) findViewById(R.id.keep_btn);
		btnKeep.setOnClickListener(mClickListener);
		pDialog = DialogUtils.getLoadingDialog(this, R.string.loading, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		// Cancelling this dialog closes the screen; the getCode callbacks dismiss it otherwise.
		pDialog.show();
	}

	private void setData() {
		Intent intent = getIntent();
		ordernum = intent.getStringExtra("ordernum");
		goodsname = intent.getStringExtra("goodsname");
		// Needs a logged-in user for its id; the order number comes from the "ordernum" extra and
		// may be null if that extra is missing.
		getCode(BaseApplication.getApp().mUser.getUserinfoid(), ordernum);
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shared_btn:
				shareHelper.share(goodsname, "http://lottery-share.example/site/lottery.html");
				break;
			case R.id.keep_btn:
				Intent intent = new Intent(OrderDrawSuccessActivity.this, MainActivity.class);
				// Passes the fixed value 10 under "from"; what it means is decided by
				// MainActivity.
				intent.putExtra("from", 10);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};

	private void getCode(String userid, String number) {
		String message = JsonUtils.getMyCode(this, userid, number);
		HttpHelper.start(OrderDrawSuccessActivity.this, message, true, new HttpHelper.HttpCallBack() {

			@Override
			public void onSuccess(String data) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				try {
					// The reply must be a JSON array whose first object holds expiryCode and
					// pubDate. An empty array or a missing key throws, which hides the labels and
					// shows the network-failure toast.
					JSONObject jObject = new JSONArray(data).getJSONObject(0);
					String code = jObject.getString("expiryCode");
					String date = jObject.getString("pubDate");
					tvCode.setVisibility(View.VISIBLE);
					tvDate.setVisibility(View.VISIBLE);
					tvCode.setText(getString(R.string.your_cash_code, code));
					tvDate.setText(getString(R.string.cash_date, date));
				} catch (Exception e) {
					tvCode.setVisibility(View.GONE);
					tvDate.setVisibility(View.GONE);
					Toast.makeText(OrderDrawSuccessActivity.this, R.string.network_fail, Toast.LENGTH_SHORT).show();
				}
			}

			// A transport failure hides the labels but shows no toast, unlike a reply that fails
			// to parse.
			@Override
			public void onFail(String error) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				tvCode.setVisibility(View.GONE);
				tvDate.setVisibility(View.GONE);
			}
		});
	}
}
