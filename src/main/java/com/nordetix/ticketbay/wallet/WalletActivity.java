/*
 * Shows the user's wallet balance and opens the bankcard, record, recharge and withdrawal screens.
 * onCreate wires the views and shows any balance passed in the "balance" intent extra. Each
 * onResume then asks the server for the balance and overwrites both the balance field and the
 * on-screen text. The help button sends a second request, and the reply's status picks one of two
 * centred HTML dialogs. Both network callbacks write the shared jObject and touch views that
 * initWidget sets up in onCreate, which runs before the first onResume.
 */
package com.nordetix.ticketbay.wallet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.utils.DecimalTool;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包
 * 
 */
public class WalletActivity extends BaseActivity {
	private ImageButton btnHelp;
	/**
	 * Shown until the intent extra or a server reply replaces it.
	 */
	private String balance="0.00";
	private RelativeLayout layoutBankcard;
	private LinearLayout layoutRecord;
	private TextView tvRecharge;
	private TextView tvCash;
	private TextView tvBalance;

	/**
	 * Holds the most recently parsed reply from either getBalance or getHelp; each callback
	 * overwrites it before reading.
	 */
	private JSONObject jObject;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		initWidget();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Because this runs every time the screen becomes visible again, the balance is re-fetched
		// after returning from recharge or withdrawal.
		getBalance(BaseApplication.getApp().mUser.getUserinfoid());
		
	}
	private void initWidget() {
		btnHelp = (ImageButton) findViewById(R.id.help_btn);
		btnHelp.setOnClickListener(mClickListener);
		layoutBankcard = (RelativeLayout) findViewById(R.id.bankcard_layout);
		layoutBankcard.setOnClickListener(mClickListener);
		layoutRecord = (LinearLayout) findViewById(R.id.record_ll);
		layoutRecord.setOnClickListener(mClickListener);
		tvRecharge = (TextView) findViewById(R.id.recharge_tv);
		tvRecharge.setOnClickListener(mClickListener);
		tvCash = (TextView) findViewById(R.id.cash_tv);
		tvCash.setOnClickListener(mClickListener);
		tvBalance=(TextView)findViewById(R.id.balance_tv);
		Intent it = getIntent();
		// Without the extra, the screen starts from the "0.00" default.
		if (it.hasExtra("balance")) {
			balance=it.getStringExtra("balance");
		}
		// round pads or rounds half-up to two decimals: "12.345" shows as "￥12.35" and "5" as
		// "￥5.00".
		tvBalance.setText("￥" + DecimalTool.round(balance));
	}

	/**
	 * Sent with flag false, so HttpHelper shows no toast on failure. onSuccess receives only the
	 * reply's "data" string. If "money" is missing or unparsable, the old text stays.
	 */
	private void getBalance(String userid) {
		String msg = JsonUtils.getBalanceMsg(WalletActivity.this, userid);
		HttpHelper.start(WalletActivity.this, msg, false,
				new HttpHelper.HttpCallBack() {
					@Override
					public void onSuccess(String str) {

						try {
							jObject = new JSONObject(str);
							// Stored as well as shown, so the field matches what the user sees.
							balance=jObject.getString("money");
							tvBalance.setText("￥" + DecimalTool.round(balance));
							
						} catch (JSONException e) {

						}

					}

					@Override
					public void onFail(String str) {

					}

				});
	}
	
	/**
	 * Asks the server about the user's withdrawal. Only reply statuses "2" and "1" produce a
	 * dialog; any other status shows nothing.
	 */
	private void getHelp(){
		String msg = JsonUtils.getHelp(WalletActivity.this,BaseApplication.getApp().mUser.getUserinfoid());
		HttpHelper.start(WalletActivity.this, msg, false,
		new HttpHelper.HttpCallBack() {
			@Override
			public void onSuccess(String str) {

				try {
					// HttpHelper passes "" when the reply has no data, so only bodies longer than
					// two characters are parsed, and "{}" shows nothing.
					if(str!=null&str.length()>2){
					jObject = new JSONObject(str);
					// Status "2" shows the rounded amount and the poundage value, which is shown
					// unrounded.
					if("2".equals(jObject.getString("status"))){
					new AlertDialog.Builder(WalletActivity.this)
					.setView(dialogCenter("<html><body><br><font color='#666666'>提现金金额"+DecimalTool.round(jObject.getString("money"))+"元<br><br>手续费"+jObject.getString("poundage")+"元</font><br></html></body>"))
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
					}else if("1".equals(jObject.getString("status"))){
						new AlertDialog.Builder(WalletActivity.this)
						.setView(dialogCenter("<html><body><br><font color='#666666'>提现金额已处理成功</font><br></html></body>"))
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
					}
					}
				} catch (JSONException e) {
			e.printStackTrace();
				}

			}

			@Override
			public void onFail(String str) {

			}
		});
	}
	
	/**
	 * Wraps HTML text in a TextView inside a centring LinearLayout, so it can be used as a
	 * dialog's custom view.
	 */
	public View dialogCenter(String msg) throws JSONException {
		LinearLayout lLayout = new LinearLayout(WalletActivity.this);
		TextView textView = new TextView(WalletActivity.this);
		textView.setText(Html.fromHtml(msg));
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lLayout.addView(textView, pm);
		lLayout.setGravity(Gravity.CENTER);
		return lLayout;
	}

	/**
	 * Dispatches by view id. Help starts a network request; the other four entries each open their
	 * own activity.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.help_btn:
				getHelp();
				break;
			case R.id.bankcard_layout:
				Intent bcIntent = new Intent(WalletActivity.this,
						BankcardActivity.class);
				startActivity(bcIntent);
				break;
			case R.id.record_ll:
				Intent reIntent = new Intent(WalletActivity.this,
						WalletRecordActivity.class);
				startActivity(reIntent);
				break;

			case R.id.recharge_tv:
				Intent rechaIntent = new Intent(WalletActivity.this,
						BankcardPayWalletActivity.class);
				startActivity(rechaIntent);
				break;
			case R.id.cash_tv:
				Intent withdrawalIntent = new Intent(WalletActivity.this,
						WithdrawalActivity.class);
				startActivity(withdrawalIntent);
				break;

			default:
				break;
			}
		}
	};

}
