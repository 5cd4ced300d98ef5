/*
 * Verifies a phone number with an SMS code and then hands over to PasswordActivity. Asking for a
 * code starts a 60-second resend countdown, driven by delayed messages to mHandler. An observer on
 * the SMS provider can fill the code field through the same handler. Next checks the phone and
 * code, posts them to the server and parses the returned user. Only in the register flow does it
 * install that user app-wide, and in either flow it then starts PasswordActivity with the user id
 * and the same from value.
 */
package com.nordetix.ticketbay.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.UserBean;
import com.nordetix.utils.CheckUtils;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.ParseJsonUtils;
import com.nordetix.utils.SharedUtils;
import com.nordetix.utils.SmsContent;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;

public class RegisterActivity extends BaseActivity {

	private ProgressDialog pDialog;

	private SmsContent content;
	private EditText etPhone;
	private EditText etCode;
	private Button btnCode;
	private Button btnNext;
	/**
	 * Seconds left in the resend countdown; message 0 sets it to 60 and each message 1 lowers it
	 * by one.
	 */
	private int times;
	/**
	 * The flow this screen serves, read from the intent extra and passed on unchanged to
	 * PasswordActivity; a missing extra counts as PasswordActivity.FORGET.
	 */
	private int from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		from = getIntent().getIntExtra("from", PasswordActivity.FORGET);
		initWidget();
		content = new SmsContent(this, mHandler);
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, content);
	}

	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(content);
		// Stops the resend countdown, which would otherwise tick on into the closed screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Runs on the thread that created the activity, so it can touch the buttons directly. Message
	 * 0 starts the countdown and message 1 ticks it: 60 is shown first, then each tick one second
	 * apart shows 59 down to 0, and the tick that drops times to -1, about 61 seconds in, restores
	 * the button.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				times--;
				if (times >= 0) {
					btnCode.setText(getString(R.string.resend) + "(" + times
							+ ")");
					mHandler.sendEmptyMessageDelayed(1, 1000);
				} else {
					btnCode.setEnabled(true);
					btnCode.setText(R.string.get_code);
				}
				break;
			case 0:
				btnCode.setEnabled(false);
				times = 60;
				btnCode.setText(getString(R.string.resend) + "(" + times + ")");
				mHandler.sendEmptyMessageDelayed(1, 1000);
				break;
			case 100:
				// verification code picked up from an incoming SMS
				if (msg.obj != null) {
					String code = (String) msg.obj;
					etCode.setText(code);
					etCode.setSelection(code.length());
				}
				break;
			}
		};
	};

	private void initWidget() {
		etPhone = (EditText) findViewById(R.id.phone_et);
		etCode = (EditText) findViewById(R.id.code_et);
		btnCode = (Button) findViewById(R.id.code_btn);
		btnCode.setOnClickListener(mClickListener);
		btnNext = (Button) findViewById(R.id.next_btn);
		btnNext.setOnClickListener(mClickListener);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.submiting));
		pDialog.setCancelable(false);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.code_btn:
				String phone = etPhone.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(RegisterActivity.this, R.string.input_phone,
							Toast.LENGTH_SHORT).show();
				} else {
					if (!CheckUtils.checkPhoneNum(phone)) {
						Toast.makeText(RegisterActivity.this,
								R.string.please_input_right_phone,
								Toast.LENGTH_SHORT).show();
					} else {
						getCode(phone);
					}
				}
				break;
			case R.id.next_btn:
				String pne = etPhone.getText().toString().trim();
				String code = etCode.getText().toString().trim();
				if (TextUtils.isEmpty(pne)) {
					Toast.makeText(RegisterActivity.this, R.string.input_phone,
							Toast.LENGTH_SHORT).show();
				} else {
					if (!CheckUtils.checkPhoneNum(pne)) {
						Toast.makeText(RegisterActivity.this,
								R.string.please_input_right_phone,
								Toast.LENGTH_SHORT).show();
					} else {
						// The code must be non-empty and at least four characters long; there is
						// no upper bound and no digit check here, so the server decides whether it
						// matches.
						if (TextUtils.isEmpty(code)) {
							Toast.makeText(RegisterActivity.this,
									R.string.input_code, Toast.LENGTH_SHORT)
									.show();
						} else if (code.length() < 4) {
							Toast.makeText(RegisterActivity.this,
									R.string.please_input_right_code,
									Toast.LENGTH_SHORT).show();
						} else {
							submit(pne, code);
						}
					}
				}
				break;
			}
		}

	};

	private void getCode(final String phone) {
		// The countdown starts before the request is sent and keeps running if it fails, since
		// onFail does nothing.
		mHandler.sendEmptyMessage(0);
		String message = JsonUtils.getSendCodeMsg(this, phone);
		HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {

			@Override
			public void onSuccess(String data) {
				Toast.makeText(RegisterActivity.this, R.string.code_send_alreay,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFail(String error) {
			}
		});
	}

	private void submit(final String phone, String code) {
		pDialog.show();
		String message = JsonUtils.getCheckCodeMsg(this, phone, code);
		HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {

			@Override
			public void onSuccess(String data) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				try {
					// The reply is a JSON array whose first element is the user object; an empty
					// or malformed array throws here and lands in the catch below, which leaves
					// the user on this screen.
					String json = new JSONArray(data).getString(0);
					UserBean user = ParseJsonUtils.parseJsonObject(
							UserBean.class, json);
					// The mobile number comes from the typed field, not from the reply.
					user.setMobile(phone);
					// Only when from == 1 does verification also sign the user in: it notifies
					// subscribers once the app-wide user is set, and persists the raw JSON.
					if (from == PasswordActivity.REGISTER) {
						BaseApplication.getApp().mUser = user;
						EventBus.getDefault().post(user);
						SharedUtils.saveUserTable(RegisterActivity.this, json);
					}

					Toast.makeText(RegisterActivity.this,
							R.string.code_verify_success, Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(RegisterActivity.this,
							PasswordActivity.class);
					intent.putExtra("userid", user.getUserinfoid());
					intent.putExtra("from", from);
					startActivity(intent);
					finish();
				} catch (Exception e) {
					Toast.makeText(RegisterActivity.this,
							R.string.code_verify_failure, Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onFail(String error) {

				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		});
	}
}
