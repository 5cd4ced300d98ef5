/*
 * Tops up the wallet by bank card in two server steps. On start it loads the user's bound cards
 * and keeps the first. Pressing recharge checks the amount and the card, asks the server for a
 * recharge number with payCard, then starts an LLpay payment with that number and the card's
 * details. The result arrives on mHandler, which closes the loading dialog and either finishes or
 * shows the returned message.
 */
package com.nordetix.ticketbay.wallet;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.BankcardBean;
import com.nordetix.ticketbay.llpay.BaseHelper;
import com.nordetix.ticketbay.llpay.LlpayHelper;
import com.nordetix.utils.DecimalTool;
import com.nordetix.utils.DialogUtils;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.MyTextUtils;
import com.nordetix.utils.ParseJsonUtils;

import org.json.JSONObject;

import java.util.LinkedList;
import java.util.List;

/**
 * Tops up the wallet from the first bound bank card: a recharge order (payCard type "1"), then
 * LLpay with the card's agreement number.
 */
public class BankcardPayWalletActivity extends BaseActivity {

	private EditText etMoney;
	private ProgressDialog pDialog;
	/**
	 * Null until getBankcard's reply is parsed into a card list that passes the emptiness check; a
	 * parse error leaves it null.
	 */
	private BankcardBean bankcard;
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankcard_pay_wallet);
		etMoney = (EditText) findViewById(R.id.money_et);
		findViewById(R.id.recharge_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recharge();
			}
		});
		pDialog = DialogUtils.getLoadingDialog(this, R.string.loading, null);
		// Expects a logged-in user; this id is sent in both the card request and the recharge
		// request.
		userid = BaseApplication.getApp().mUser.getUserinfoid();
		getBankcard();
	}

	private void getBankcard() {
		HttpHelper.start(this, JsonUtils.getBankcardMsg(this, userid), false, new HttpHelper.HttpCallBack() {
			@Override
			public void onSuccess(String data) {
				try {
					List<BankcardBean> list = ParseJsonUtils.parseJsonArray(data,
							new TypeToken<LinkedList<BankcardBean>>() {}.getType());
					if (!MyTextUtils.isEmpty(list)) {
						bankcard = list.get(0);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFail(String error) {
			}
		});
	}

	private void recharge() {
		String money;
		try {
			money = DecimalTool.round(etMoney.getText().toString().trim());
		} catch (NumberFormatException e) {
			// Text that cannot be parsed becomes 0, so the check below turns it away just like an
			// empty or negative amount.
			money = "0";
		}
		if (Double.parseDouble(money) <= 0) {
			Toast.makeText(this, R.string.wallet_input_right_money, Toast.LENGTH_SHORT).show();
			return;
		}
		// Also reached when the card list has not arrived yet, since getBankcard does not block.
		if (bankcard == null) {
			Toast.makeText(this, R.string.wallet_please_bind_bankcard, Toast.LENGTH_SHORT).show();
			return;
		}
		pDialog.show();
		final String amount = money;
		String message = JsonUtils.payCard(this, userid, "1", amount,
				BaseApplication.getApp().mUser.getMobile());
		HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {
			@Override
			public void onSuccess(String data) {
				try {
					// The recharge number from the first step is passed to LlpayHelper.pay
					// together with the card's id card, user name and agreement number.
					String rechargeNum = new JSONObject(data).getString("rechargeNum");
					LlpayHelper.pay(BankcardPayWalletActivity.this, mHandler, userid,
							bankcard.getIdCard(), bankcard.getUserName(), amount, "",
							bankcard.getAgreNum(), rechargeNum,
							getString(R.string.wallet_recharge_goods_name, amount),
							"http://pay.example/ticket_card_library_service/rechargeCallback.action");
				} catch (Exception e) {
					// If reading rechargeNum or starting the payment throws, the dialog is closed
					// here instead of in mHandler.
					pDialog.dismiss();
				}
			}

			@Override
			public void onFail(String error) {
				pDialog.dismiss();
			}
		});
	}

	// LLpay result: what 1, obj the result JSON text.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				pDialog.dismiss();
				JSONObject result = BaseHelper.string2JSON((String) msg.obj);
				// ret_code 0000 is the success case. Anything else shows ret_msg and leaves the
				// screen open, including a result that is not JSON, which string2JSON turns into
				// an empty object.
				if ("0000".equals(result.optString("ret_code"))) {
					Toast.makeText(BankcardPayWalletActivity.this, R.string.wallet_recharge_success,
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(BankcardPayWalletActivity.this, result.optString("ret_msg"),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};
}
