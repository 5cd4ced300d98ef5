/*
 * Collects a holder name, identity number and card number, checks them, and binds the card through
 * a chain of three steps. rechargeCard asks the server for a recharge order of 0.01,
 * LlpayHelper.pay runs that payment and reports back through mHanlder, and on a "0000" result the
 * handler stores the agreement number and calls addCard, which binds the card, posts a
 * BankcardBean on EventBus so the card list reloads, and closes the screen. The single
 * non-cancelable dialog opened on the button click stays up across the chain until a step ends it.
 * The three TextWatcher methods share buffer, isChanged and the space counts to regroup the card
 * number into blocks of four while typing.
 */
package com.nordetix.ticketbay.wallet;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.BankcardBean;
import com.nordetix.ticketbay.llpay.BaseHelper;
import com.nordetix.ticketbay.llpay.LlpayHelper;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.MyTextUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class BankcardAddActivity1 extends BaseActivity implements
		TextWatcher {

	private ProgressDialog pDialog;
	private EditText etName, etIndentity, etNumber;
	private CheckBox checkBox;
	private Button btnNext;

	private String name;
	private String indentity;
	private String number;
	private String order_num;

	private char[] tempChar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankcard_add_2);
		initWidget();
	}

	private void initWidget() {
		ProgressBar pb = (ProgressBar) findViewById(R.id.pb);
		pb.setProgress(1);

		CheckBox cb2 = (CheckBox) findViewById(R.id.cb2);
		cb2.setChecked(true);

		TextView tv2 = (TextView) findViewById(R.id.tv2);
		tv2.setTextColor(getResources().getColor(R.color.main_blue));

		etName = (EditText) findViewById(R.id.name_et);
		etIndentity = (EditText) findViewById(R.id.indentity_et);
		etNumber = (EditText) findViewById(R.id.number_et);
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		btnNext = (Button) findViewById(R.id.next_btn);

		btnNext.setOnClickListener(mClickListener);

		etNumber.addTextChangedListener(this);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.next_btn:

				name = etName.getText().toString().trim();
				indentity = etIndentity.getText().toString().trim();
				number = etNumber.getText().toString().trim();
				// Strips the spaces inserted by the formatter so the length checks and the
				// requests see digits only.
				number = number.replaceAll(" ", "");

				if (MyTextUtils.isEmpty(name)) {
					Toast.makeText(BankcardAddActivity1.this,
							R.string.input_full_name, Toast.LENGTH_SHORT)
							.show();
				} else if (MyTextUtils.isEmpty(indentity)) {
					Toast.makeText(BankcardAddActivity1.this,
							R.string.input_identity_number, Toast.LENGTH_SHORT)
							.show();
				} else if (indentity.length() != 15 && indentity.length() != 18) {
					Toast.makeText(BankcardAddActivity1.this,
							R.string.input_right_indentity_number,
							Toast.LENGTH_SHORT).show();
				} else if (MyTextUtils.isEmpty(number)) {
					Toast.makeText(BankcardAddActivity1.this,
							R.string.input_bankcard_number, Toast.LENGTH_SHORT)
							.show();
				} else if (number.length() < 14) {
					Toast.makeText(BankcardAddActivity1.this,
							R.string.input_right_bankcard_number, Toast.LENGTH_SHORT)
							.show();
				} else if (!checkBox.isChecked()) {
					Toast.makeText(BankcardAddActivity1.this,
							R.string.input_recharge_cent,
							Toast.LENGTH_SHORT).show();
				} else {
					// 调用绑卡接口
					pDialog = new ProgressDialog(BankcardAddActivity1.this);
					pDialog.setMessage(getString(R.string.loading));
					// Not cancelable, so the dialog is closed only by the callbacks of the bind
					// chain.
					pDialog.setCancelable(false);
					pDialog.show();
					rechargeCard();
				}
				break;
			}
		}
	};

	/**
	 * State shared by the three watcher callbacks: the lengths before and during an edit, and a
	 * flag that onTextChanged sets and afterTextChanged consumes.
	 */
	int beforeTextLength = 0;
	int onTextLength = 0;
	boolean isChanged = false;

	int location = 0;
	private StringBuffer buffer = new StringBuffer();
	int konggeNumberB = 0;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		beforeTextLength = s.length();
		// buffer is emptied here so onTextChanged can append the whole new text.
		if (buffer.length() > 0) {
			buffer.delete(0, buffer.length());
		}
		konggeNumberB = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == ' ')
				konggeNumberB++;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		onTextLength = s.length();
		buffer.append(s.toString());
		// Requiring isChanged to be false makes the nested callbacks caused by setText in
		// afterTextChanged leave the flag false, so the regrouped text is not regrouped again;
		// text of 3 or fewer characters is left alone.
		if (onTextLength != beforeTextLength && onTextLength > 3
				&& isChanged == false)// 当文本发生改变时改变变量的值
		{
			isChanged = true;
		} else {
			isChanged = false;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (isChanged) {
			location = etNumber.getSelectionEnd();
			int index = 0;
			while (index < buffer.length()) {
				if (buffer.charAt(index) == ' ') {
					buffer.deleteCharAt(index);
				} else {
					index++;
				}
			}

			index = 0;
			int konggeNumberC = 0;
			while (index < buffer.length()) {

				// Inserts a space at every fifth position, e.g. "12345678" becomes "1234 5678"; no
				// trailing space follows a full block such as "1234".
				if (index % 5 == 4) {
					buffer.insert(index, ' ');
					konggeNumberC++;
				}
				index++;
			}

			// Shifts the cursor right by the added spaces: typing the fifth digit into "1234"
			// leaves the cursor at 5, "1234 5" has one space against none before, so it moves to
			// 6.
			if (konggeNumberC > konggeNumberB) {
				location += (konggeNumberC - konggeNumberB);
			}

			tempChar = new char[buffer.length()];
			buffer.getChars(0, buffer.length(), tempChar, 0);
			String str = buffer.toString();
			// Clamped because removed spaces can leave the old cursor past the new end, e.g.
			// deleting "5" from "1234 5" gives "1234" with the cursor at 5, which is reset to 4.
			if (location > str.length()) {
				location = str.length();
			} else if (location < 0) {
				location = 0;
			}

			etNumber.setText(str);
			Editable etable = etNumber.getText();
			Selection.setSelection(etable, location);
			isChanged = false;
		}
	}

	// 绑定银行卡
	private void addCard() {
		// agreeno here is the value the handler read from the "0000" reply just before calling
		// this.
		String message = JsonUtils
				.getAddBankcardMsg(this, BaseApplication.getApp().mUser
						.getUserinfoid(), name, indentity, number, agreeno,
						BaseApplication.getApp().mUser.getMobile());
		
		HttpHelper.start(BankcardAddActivity1.this, message, true,
				new HttpHelper.HttpCallBack() {
					@Override
					public void onSuccess(String data) {
						if (pDialog.isShowing())
							pDialog.dismiss();
						Toast.makeText(BankcardAddActivity1.this,
								R.string.bind_bankcard_success, Toast.LENGTH_LONG)
								.show();
						// An empty bean is enough; BankcardActivity.onEvent only uses it as a
						// signal to reload its list.
						EventBus.getDefault().post(new BankcardBean()); // 发布对象
						finish();
					}

					@Override
					public void onFail(String error) {
						if (pDialog.isShowing())
							pDialog.dismiss();
					}
				});
	}

	/**
	 * Set by mHanlder from the "agreementno" field before addCard reads it.
	 */
	private String agreeno = "";

	private void rechargeCard() {
		String message = JsonUtils.payCard(this, BaseApplication.getApp().mUser
				.getUserinfoid(), "3", "0.01", BaseApplication.getApp().mUser
				.getMobile());

		HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {
			@Override
			public void onSuccess(String data) {

				// A reply without the order number ends the wait and says the request failed.
				try {

					JSONObject jObject = new JSONObject(data);
					// On success the dialog stays up; the payment result arrives later through
					// mHanlder.
					order_num = jObject.getString("rechargeNum");
					LlpayHelper.pay(BankcardAddActivity1.this, mHanlder, BaseApplication.getApp().mUser
							.getUserinfoid(), indentity, name, "0.01",
							number, agreeno, order_num, "卡多多-充值0.01元",
							"http://pay.example/ticket_card_library_service/rechargeCallback.action");// 充值0.01元

				} catch (Exception e) {
					if (pDialog.isShowing())
						pDialog.dismiss();
					Toast.makeText(BankcardAddActivity1.this, R.string.network_fail, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFail(String error) {
				if (pDialog.isShowing())
					pDialog.dismiss();
			}
		});
	}

	// 调用绑卡接口后的回调函数，根据接口的返回码，执行相应的步骤
	private Handler mHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 is handled; its obj is the result string, turned into JSON here.
			switch (msg.what) {
			case 1:
				String strRet = (String) msg.obj;
				JSONObject objContent = BaseHelper.string2JSON(strRet);
				String retCode = objContent.optString("ret_code");
				String retMsg = objContent.optString("ret_msg");
				if ("0000".equals(retCode)) {
					// 交易成功
					agreeno = objContent.optString("agreementno", "");
					// The dialog is left showing; addCard's callbacks dismiss it.
					addCard();
				} else if ("2008".equals(retCode)) {
					// 等待处理
					if (pDialog.isShowing())
						pDialog.dismiss();

					String resulPay = objContent.optString("result_pay");
					// Only a PROCESSING result shows the message; otherwise the pending reply just
					// closes the dialog.
					if ("PROCESSING"
							.equalsIgnoreCase(resulPay)) {
						Toast.makeText(BankcardAddActivity1.this, retMsg,
								Toast.LENGTH_LONG).show();
					}
					
				} else {
					// 交易失败
					if (pDialog.isShowing())
						pDialog.dismiss();
					Toast.makeText(BankcardAddActivity1.this, retMsg,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};
}
