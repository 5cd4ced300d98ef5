/*
 * Lets the signed-in user change their nickname, with the field prefilled from BaseApplication's
 * current user. Save trims and checks the name, skips the request when the name is unchanged, and
 * otherwise sends it with the user's id. On success the new name goes back to the caller as result
 * data with PersonalFragment.RESULT_OK.
 */
package com.nordetix.ticketbay.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.MyTextUtils;

public class UpdateNicknameActivity extends BaseActivity {

	private EditText et;
	private Button btnSave;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_nickname);
		initWidget();
	}

	private void initWidget() {
		et = (EditText) findViewById(R.id.et);
		btnSave = (Button) findViewById(R.id.save_btn);
		btnSave.setOnClickListener(mClickListener);
		// Needs mUser to be set before this screen opens, as the save handler's calls below do
		// too.
		String name = BaseApplication.getApp().mUser.getUsername();
		if (!MyTextUtils.isEmpty(name)) {
			et.setText(name);
			et.setSelection(name.length());
		}
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.submiting));
		pDialog.setCancelable(false);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String name = et.getText().toString().trim();
			if (MyTextUtils.isEmpty(name)) {
				Toast.makeText(UpdateNicknameActivity.this,
						R.string.input_nickname, Toast.LENGTH_SHORT).show();
			} else {
				// A one-character trimmed name is rejected, while " ab " trims to "ab" and passes.
				if (name.length() < 2) {
					Toast.makeText(UpdateNicknameActivity.this,
							R.string.input_nickname_length, Toast.LENGTH_SHORT)
							.show();
				} else {
					// An unchanged name closes the screen with no request and no result set, so
					// the caller receives no new data.
					if (name.equals(BaseApplication.getApp().mUser
							.getUsername())) {
						finish();
					} else {
						pDialog.show();
						saveNickName(
								BaseApplication.getApp().mUser.getUserinfoid(),
								name);
					}
				}
			}
		}
	};

	private void saveNickName(String userid, final String name) {
		String message = JsonUtils.getUserInfoMessage(this, userid, name, null);
		HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {

			@Override
			public void onSuccess(String data) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				Toast.makeText(UpdateNicknameActivity.this,
						R.string.save_success, Toast.LENGTH_SHORT).show();
				// mUser is not updated here; the new name reaches the rest of the app only through
				// this result intent.
				Intent intent = new Intent();
				intent.putExtra("name", name);
				setResult(PersonalFragment.RESULT_OK, intent);
				finish();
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
