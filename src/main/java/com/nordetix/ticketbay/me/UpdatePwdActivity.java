/*
 * Changes the signed-in user's password and then signs them out locally. Submit runs a fixed chain
 * of checks over the three fields, stops at the first that fails, and otherwise sends the old and
 * new passwords with the user's id. A successful reply clears the app-wide user, tells subscribers
 * through EventBus, and wipes the stored user and ticket caches before closing. Three checkboxes
 * each switch one field between masked and plain text.
 */
package com.nordetix.ticketbay.me;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.UserBean;
import com.nordetix.utils.DbHelper;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.SharedUtils;

import de.greenrobot.event.EventBus;

public class UpdatePwdActivity extends BaseActivity {

	private EditText etPwd;
	private EditText etNew;
	private EditText etRepeat;
	/**
	 * Each checkbox is paired with the field it unmasks, matched by view id in
	 * mCheckedChangeListener.
	 */
	private CheckBox cbPwd;
	private CheckBox cbShowNew;
	private CheckBox cbRepeat;

	private Button btnSubmit;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_update);
		initWidget();
	}

	private void initWidget() {
		etPwd = (EditText) findViewById(R.id.pwd_et);
		etNew = (EditText) findViewById(R.id.new_et);
		etRepeat = (EditText) findViewById(R.id.repeat_et);
		cbPwd = (CheckBox) findViewById(R.id.pwd_show_cb);
		cbPwd.setOnCheckedChangeListener(mCheckedChangeListener);
		cbShowNew = (CheckBox) findViewById(R.id.new_show_cb);
		cbShowNew.setOnCheckedChangeListener(mCheckedChangeListener);
		cbRepeat = (CheckBox) findViewById(R.id.repeat_show_cb);
		cbRepeat.setOnCheckedChangeListener(mCheckedChangeListener);

		btnSubmit = (Button) findViewById(R.id.submit_btn);
		btnSubmit.setOnClickListener(mOnClickListener);
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.submiting));
		pDialog.setCancelable(false);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.submit_btn:
				// All three values are trimmed, so leading or trailing spaces never count toward
				// the length checks or the match.
				String oldPwd = etPwd.getText().toString().trim();
				String newPwd = etNew.getText().toString().trim();
				String rePwd = etRepeat.getText().toString().trim();
				if (TextUtils.isEmpty(oldPwd)) {
					Toast.makeText(UpdatePwdActivity.this,
							R.string.input_old_pwd, Toast.LENGTH_SHORT).show();
				} else {
					// Each field needs at least six characters after trimming. For example, old
					// "abc123", new "secret1" and repeat "secret2" pass every length check and
					// stop at the equality check below.
					if (oldPwd.length() < 6) {
						Toast.makeText(UpdatePwdActivity.this,
								R.string.password_format, Toast.LENGTH_SHORT)
								.show();
					} else {
						if (TextUtils.isEmpty(newPwd)) {
							Toast.makeText(UpdatePwdActivity.this,
									R.string.input_new_pwd, Toast.LENGTH_SHORT)
									.show();
						} else {
							if (newPwd.length() < 6) {
								Toast.makeText(UpdatePwdActivity.this,
										R.string.password_format,
										Toast.LENGTH_SHORT).show();
							} else {
								if (TextUtils.isEmpty(rePwd)) {
									Toast.makeText(UpdatePwdActivity.this,
											R.string.input_repeat_pwd,
											Toast.LENGTH_SHORT).show();
								} else {

									if (rePwd.length() < 6) {
										Toast.makeText(UpdatePwdActivity.this,
												R.string.password_format,
												Toast.LENGTH_SHORT).show();
									} else {

										// Only new and repeat are compared, so a new password
										// equal to the old one is still sent.
										if (!newPwd.equals(rePwd)) {
											Toast.makeText(
													UpdatePwdActivity.this,
													R.string.input_different_pwd,
													Toast.LENGTH_SHORT).show();
										} else {
											submit(BaseApplication.getApp().mUser
													.getUserinfoid(), oldPwd,
													newPwd);

										}
									}
								}
							}
						}
					}
				}
				break;
			}
		}

		// Declared inside the click listener but uses the activity's pDialog; the user cannot
		// dismiss that dialog, so both callbacks below must close it.
		private void submit(String userid, String oldPwd, String newPwd) {
			pDialog.show();
			String message = JsonUtils.getUpdatePasswordMsg(
					UpdatePwdActivity.this, userid, oldPwd, newPwd);
			HttpHelper.start(UpdatePwdActivity.this, message, true,
					new HttpHelper.HttpCallBack() {

						@Override
						public void onSuccess(String data) {
							if (pDialog.isShowing()) {
								pDialog.dismiss();
							}
							// log out locally so the user signs in again with the new password
							UserBean user = BaseApplication.getApp().mUser;
							// user still holds the old reference, so the event carries it while
							// mUser is already null for anything that reads it during delivery.
							BaseApplication.getApp().mUser = null;
							EventBus.getDefault().post(user);
							Toast.makeText(UpdatePwdActivity.this,
									R.string.set_success_relogin,
									Toast.LENGTH_SHORT).show();
							// The stored user and both ticket caches are cleared, so the saved
							// session and cached tickets are gone when the screen closes.
							SharedUtils.delUser(UpdatePwdActivity.this);
							DbHelper.getInstance(getApplicationContext())
									.clearEnableTickets();
							DbHelper.getInstance(getApplicationContext())
									.clearTicketJson();
							finish();
						}

						@Override
						public void onFail(String error) {
							// On failure the fields keep their text and the user stays signed in.
							if (pDialog.isShowing()) {
								pDialog.dismiss();
							}
						}
					});
		}
	};
	private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.pwd_show_cb:
				if (isChecked) {
					etPwd.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					etPwd.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
				// Moves the cursor back to the end of the text after the transformation change, so
				// typing continues where it left off.
				etPwd.setSelection(etPwd.getText().toString().length());
				break;
			case R.id.new_show_cb:
				if (isChecked) {
					etNew.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					etNew.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
				etNew.setSelection(etNew.getText().toString().length());
				break;
			case R.id.repeat_show_cb:
				if (isChecked) {
					etRepeat.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					etRepeat.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
				etRepeat.setSelection(etRepeat.getText().toString().length());
				break;
			}
		}
	};
}
