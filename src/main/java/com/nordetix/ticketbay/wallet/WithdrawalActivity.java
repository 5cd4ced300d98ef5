/*
 * Withdraws from the wallet. It first loads and shows the balance. On the button it checks the
 * typed amount against that balance and sends the withdrawal request. When the reply comes, it
 * opens ApplyForCashActivity with the reply's amount and fee and closes itself.
 */
package com.nordetix.ticketbay.wallet;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.utils.DecimalTool;
import com.nordetix.utils.DialogUtils;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Withdraws money from the wallet: the amount must be above 0 and within the balance; the reply's
 * amount and fee are shown by ApplyForCashActivity.
 */
public class WithdrawalActivity extends BaseActivity {

	private TextView tvBalance;
	private EditText etMoney;
	private ProgressDialog pDialog;
	/**
	 * Stays 0 until the balance reply is parsed, so until then, or if that request fails, every
	 * positive amount is refused as over the balance.
	 */
	private double balance;
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawal);
		tvBalance = (TextView) findViewById(R.id.balance_tv);
		etMoney = (EditText) findViewById(R.id.money_et);
		findViewById(R.id.withdrawal_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				withdraw();
			}
		});
		pDialog = DialogUtils.getLoadingDialog(this, R.string.loading, null);
		userid = BaseApplication.getApp().mUser.getUserinfoid();
		getBalance();
	}

	private void getBalance() {
		HttpHelper.start(this, JsonUtils.getBalanceMsg(this, userid), true, new HttpHelper.HttpCallBack() {
			@Override
			public void onSuccess(String data) {
				try {
					balance = Double.parseDouble(new JSONObject(data).getString("money"));
					tvBalance.setText("￥" + DecimalTool.round(balance));
				} catch (Exception e) {
				}
			}

			@Override
			public void onFail(String error) {
			}
		});
	}

	private void withdraw() {
		String money;
		try {
			// The rounded text, not the raw input, is what gets compared with the balance and sent
			// in the request.
			money = DecimalTool.round(etMoney.getText().toString().trim());
		} catch (NumberFormatException e) {
			money = "0";
		}
		double amount = Double.parseDouble(money);
		if (amount <= 0) {
			Toast.makeText(this, R.string.wallet_input_right_money, Toast.LENGTH_SHORT).show();
			return;
		}
		// For example, with a balance of 50 an amount of 60 is refused here, while 50 itself
		// passes.
		if (amount > balance) {
			Toast.makeText(this, R.string.wallet_money_over_balance, Toast.LENGTH_SHORT).show();
			return;
		}
		pDialog.show();
		HttpHelper.start(this, JsonUtils.getWithdrawalMsg(this, userid, money), true, new HttpHelper.HttpCallBack() {
			@Override
			public void onSuccess(String data) {
				// Closed before parsing, so a reply without money or poundage leaves the screen
				// open with no dialog.
				pDialog.dismiss();
				try {
					JSONObject jObject = new JSONObject(data);
					Intent intent = new Intent(WithdrawalActivity.this, ApplyForCashActivity.class);
					intent.putExtra("apply_for_money", jObject.getString("money"));
					intent.putExtra("poundage", jObject.getString("poundage"));
					startActivity(intent);
					// Finishing means Back from the next screen does not return to this form.
					finish();
				} catch (Exception e) {
				}
			}

			@Override
			public void onFail(String error) {
				pDialog.dismiss();
			}
		});
	}
}
