/*
 * Signs a user in from a full-screen form. The click listener checks the phone number and
 * password, shows a non-cancelable progress dialog, and hands off to login(), which sends the
 * request through HttpHelper. On success, the first JSON object of the reply becomes the app-wide
 * UserBean, is saved through SharedUtils and is posted on the default EventBus, and then the
 * screen closes. The checkbox toggles whether the password is shown, and the other two links open
 * RegisterActivity with a "from" value taken from PasswordActivity's constants.
 */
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.UserBean;
import com.nordetix.utils.CheckUtils;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.SharedUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

    private EditText etPhone, etPassword;
    private CheckBox cbShow;
    private TextView tvForget;
    private Button btnLogin, btnRegister;
    /**
     * Built as non-cancelable so the user can't dismiss it while a request is pending; both
     * callbacks in login() dismiss it.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initWidget();
    }

    private void initWidget() {
        etPhone = (EditText) findViewById(R.id.phone_et);
        etPassword = (EditText) findViewById(R.id.password_et);
        cbShow = (CheckBox) findViewById(R.id.show_cb);
        cbShow.setOnCheckedChangeListener(mCheckedChangeListener);
        tvForget = (TextView) findViewById(R.id.forget_tv);
        tvForget.setOnClickListener(mClickListener);
        btnLogin = (Button) findViewById(R.id.login_btn);
        btnLogin.setOnClickListener(mClickListener);
        btnRegister = (Button) findViewById(R.id.register_btn);
        btnRegister.setOnClickListener(mClickListener);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.logining));
        pDialog.setCancelable(false);
    }

    /**
     * Expects the caller to have already shown the dialog; each callback closes it before doing
     * anything else.
     */
    private void login(String phone, String password) {
        String message = JsonUtils.getLoginMessage(this, phone, password);
        HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                if (pDialog.isShowing()) pDialog.dismiss();
                try {
                    // The reply must be a JSON array, and only its first element is used. An empty
                    // array or non-array text throws here and lands in the catch, which shows the
                    // failure toast and keeps the screen open.
                    String json = new JSONArray(data).getJSONObject(0).toString();
                    Gson gson = new Gson();
                    // Assigned before the EventBus post, so any subscriber that reads the
                    // application's user sees the same object that is posted.
                    BaseApplication.getApp().mUser = gson.fromJson(json, UserBean.class);
                    SharedUtils.saveUserTable(LoginActivity.this, json);
                    EventBus.getDefault().post(BaseApplication.getApp().mUser);
                    Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
                    finish();
                } catch (Exception ex) {
                    Toast.makeText(LoginActivity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String error) {
                if (pDialog.isShowing()) pDialog.dismiss();
            }
        });
    }

    private CheckBox.OnCheckedChangeListener mCheckedChangeListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Switching the transformation method can move the cursor, so this puts it back after
            // the last character.
            etPassword.setSelection(etPassword.getText().toString().length());
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.forget_tv:
                    Intent fIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                    fIntent.putExtra("from", PasswordActivity.FORGET);
                    startActivity(fIntent);
                    break;
                case R.id.login_btn:
                    // Both values are trimmed, so surrounding spaces don't count: " 12345 "
                    // becomes "12345", which has five characters and fails the six-character check
                    // below.
                    String phone = etPhone.getText().toString().trim();
                    String password = etPassword.getText().toString().trim();

                    // The checks run in order and stop at the first failure, each with its own
                    // toast. Only input that passes all four reaches the dialog and login().
                    if (TextUtils.isEmpty(phone)) {
                        Toast.makeText(LoginActivity.this, R.string.input_phone, Toast.LENGTH_SHORT).show();
                    } else if (!CheckUtils.checkPhoneNum(phone)) {
                        Toast.makeText(LoginActivity.this, R.string.please_input_right_phone, Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(password)) {
                        Toast.makeText(LoginActivity.this, R.string.input_password, Toast.LENGTH_SHORT).show();
                    } else if (password.length() < 6) {
                        Toast.makeText(LoginActivity.this, R.string.password_format, Toast.LENGTH_SHORT).show();
                    } else {
                        pDialog.show();
                        login(phone, password);
                    }
                    break;
                case R.id.register_btn:
                    Intent regIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                    regIntent.putExtra("from", PasswordActivity.REGISTER);
                    startActivity(regIntent);
                    // Unlike the forget path, registering closes this screen, so back navigation
                    // from registration skips it.
                    finish();
                    break;
            }
        }
    };

}
