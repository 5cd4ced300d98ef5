package com.nordetix.ticketbay.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.wallet.BankcardAddActivity1;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;

/**
 * Sets a new password, either after a forgotten password (FORGET) or as the last step of
 * registering (REGISTER). onCreate reads the user id and mode from the intent, and initWidget
 * shows the agreement row only when registering. The submit click validates both fields before
 * submit() sends the reset request through HttpHelper. On success, forget mode asks the user to
 * log in again and register mode opens BankcardAddActivity1; both then close this screen.
 */
public class PasswordActivity extends BaseActivity {

    /**
     * Values of the "from" intent extra; LoginActivity and LoginFragment pass them to
     * RegisterActivity.
     */
    public static final int FORGET = 0;
    public static final int REGISTER = 1;

    private EditText etNew, etRepeat;
    /**
     * checkbox is looked up only in register mode and stays null otherwise.
     */
    private CheckBox cbShowNew, cbRepeat, checkbox;
    private LinearLayout layoutProtocol;
    private TextView tvProtocol;
    private Button btnSubmit;
    private ProgressDialog pDialog;

    private String userid;
    /**
     * Defaults to 0, which equals FORGET, so any intent without "userid" runs in forget mode.
     */
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        // The mode is read only when "userid" is present, so an intent carrying "from" alone still
        // leaves from at FORGET.
        if (getIntent().hasExtra("userid")) {
            userid = getIntent().getStringExtra("userid");
            from = getIntent().getIntExtra("from", FORGET);
        }
        initWidget();
    }

    private void initWidget() {
        etNew = (EditText) findViewById(R.id.new_et);
        etRepeat = (EditText) findViewById(R.id.repeat_et);
        cbShowNew = (CheckBox) findViewById(R.id.new_show_cb);
        cbShowNew.setOnCheckedChangeListener(mCheckedChangeListener);
        cbRepeat = (CheckBox) findViewById(R.id.repeat_show_cb);
        cbRepeat.setOnCheckedChangeListener(mCheckedChangeListener);
        layoutProtocol = (LinearLayout) findViewById(R.id.protocol_layout);
        // Only register mode shows the agreement row and binds its checkbox and link. In forget
        // mode both stay null, and the validation below never touches them.
        if (from == REGISTER) {
            layoutProtocol.setVisibility(View.VISIBLE);
            checkbox = (CheckBox) findViewById(R.id.checkbox);
            tvProtocol = (TextView) findViewById(R.id.protocol_tv);
            tvProtocol.setOnClickListener(mOnClickListener);
        }
        btnSubmit = (Button) findViewById(R.id.submit_btn);
        btnSubmit.setOnClickListener(mOnClickListener);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.submiting));
        pDialog.setCancelable(false);
    }

    /**
     * Shows the dialog itself, unlike the login screens where the click handler does. The reply
     * body is never examined, so reaching onSuccess counts as success.
     */
    private void submit(String userid, String pwd) {
        pDialog.show();
        String message = JsonUtils.getResetPasswordMsg(this, userid, pwd);
        HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {

            @Override
            public void onSuccess(String data) {
                if (pDialog.isShowing()) pDialog.dismiss();
                if (from == FORGET) {
                    Toast.makeText(PasswordActivity.this, R.string.set_success_relogin, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PasswordActivity.this, R.string.register_success, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(PasswordActivity.this, BankcardAddActivity1.class);
                    startActivity(intent);
                }
                // Closes in both modes; in register mode BankcardAddActivity1 has already been
                // started, so it takes the foreground.
                finish();
            }

            @Override
            public void onFail(String error) {
                // Only the dialog closes; the typed passwords remain.
                if (pDialog.isShowing()) pDialog.dismiss();
            }
        });
    }

    /**
     * One listener serves both show-password checkboxes and picks the field by the checkbox's id.
     */
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.new_show_cb:
                    if (isChecked) {
                        etNew.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        etNew.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // Moves the cursor back to the end of the text after the visibility switch.
                    etNew.setSelection(etNew.getText().toString().length());
                    break;
                case R.id.repeat_show_cb:
                    if (isChecked) {
                        etRepeat.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        etRepeat.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    etRepeat.setSelection(etRepeat.getText().toString().length());
                    break;
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.submit_btn:
                    String newPwd = etNew.getText().toString().trim();
                    String rePwd = etRepeat.getText().toString().trim();

                    // The checks run in order and stop at the first failure. The new password must
                    // be present and six or more characters after trimming, the repeat must meet
                    // the same rules, and then the two must be equal. "abcdef" and "abcdef " pass,
                    // since both trim to "abcdef".
                    if (TextUtils.isEmpty(newPwd)) {
                        Toast.makeText(PasswordActivity.this, R.string.input_new_pwd, Toast.LENGTH_SHORT).show();
                    } else if (newPwd.length() < 6) {
                        Toast.makeText(PasswordActivity.this, R.string.password_format, Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(rePwd)) {
                        Toast.makeText(PasswordActivity.this, R.string.input_repeat_pwd, Toast.LENGTH_SHORT).show();
                    } else if (rePwd.length() < 6) {
                        Toast.makeText(PasswordActivity.this, R.string.password_format, Toast.LENGTH_SHORT).show();
                    } else if (!newPwd.equals(rePwd)) {
                        Toast.makeText(PasswordActivity.this, R.string.input_different_pwd, Toast.LENGTH_SHORT).show();
                    } else if (from == REGISTER && !checkbox.isChecked()) {
                        Toast.makeText(PasswordActivity.this, R.string.please_agree_protocol, Toast.LENGTH_SHORT).show();
                    } else {
                        submit(userid, newPwd);
                    }
                    break;
                case R.id.protocol_tv:
                    Intent intent = new Intent(PasswordActivity.this, ProtocolActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

}
