/*
 * Implements the same login form as a fragment nested in a parent MeFragment. onCreateView
 * inflates the view, initWidget wires the widgets and listeners, and the click listener validates
 * input before login() sends the request through HttpHelper. On success, the first JSON object of
 * the reply becomes the application's UserBean and is saved with SharedUtils. Instead of closing
 * anything or posting an event, it asks the parent MeFragment to refresh and hides the soft
 * keyboard. The checkbox toggles password visibility, and the forget and register links start
 * RegisterActivity with a "from" value from PasswordActivity.
 */
package com.nordetix.ticketbay.me;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.BaseFragment;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.UserBean;
import com.nordetix.utils.CheckUtils;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.SharedUtils;

import org.json.JSONArray;

/**
 * Description :  登录
 */
public class LoginFragment extends BaseFragment {

    /**
     * Root of the inflated layout, set in onCreateView and cleared in onDestroyView, so
     * initWidget's lookups are valid only between those two calls.
     */
    private View view;

    private EditText etPhone, etPassword;
    private CheckBox cbShow;
    private TextView tvForget;
    private Button btnLogin, btnRegister;
    private ProgressDialog pDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must be assigned before initWidget runs, because initWidget finds every widget through
        // this field.
        view = inflater.inflate(R.layout.frame_login, null);
        initWidget();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Drops the reference to the view hierarchy when the fragment's view is destroyed, while
        // the fragment object itself may live on.
        view = null;
        super.onDestroyView();
    }

    private void initWidget() {
        etPhone = (EditText) view.findViewById(R.id.phone_et);
        etPassword = (EditText) view.findViewById(R.id.password_et);
        cbShow = (CheckBox) view.findViewById(R.id.show_cb);
        cbShow.setOnCheckedChangeListener(mCheckedChangeListener);
        tvForget = (TextView) view.findViewById(R.id.forget_tv);
        tvForget.setOnClickListener(mClickListener);
        btnLogin = (Button) view.findViewById(R.id.login_btn);
        btnLogin.setOnClickListener(mClickListener);
        btnRegister = (Button) view.findViewById(R.id.register_btn);
        btnRegister.setOnClickListener(mClickListener);
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getString(R.string.logining));
        // Non-cancelable, so it stays up until one of login()'s callbacks dismisses it.
        pDialog.setCancelable(false);
    }

    private void login(String phone, String password) {
        String message = JsonUtils.getLoginMessage(getActivity(), phone, password);
        HttpHelper.start(getActivity(), message, true, new HttpHelper.HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                if (pDialog.isShowing()) pDialog.dismiss();
                try {
                    // Takes the first element of the reply array. An empty array or a non-array
                    // reply throws and falls into the catch, which only shows the failure toast.
                    String json = new JSONArray(data).getJSONObject(0).toString();
                    Gson gson = new Gson();
                    BaseApplication.getApp().mUser = gson.fromJson(json, UserBean.class);

                    SharedUtils.saveUserTable(getActivity(), json);
                    Toast.makeText(getActivity(), R.string.login_success, Toast.LENGTH_SHORT).show();

                    // The cast assumes this fragment is nested in a MeFragment; refresh() lets the
                    // parent update now that the application holds a user.
                    MeFragment meFrame = (MeFragment) getParentFragment();
                    meFrame.refresh();
                    // Uses the password field's window token to close the keyboard left open from
                    // typing.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), R.string.login_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String error) {
                // Only the dialog is closed; the form keeps its input for another try.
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
            // Returns the cursor to the end of the text after the visibility switch.
            etPassword.setSelection(etPassword.getText().toString().length());
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.forget_tv:
                    Intent fIntent = new Intent(getActivity(), RegisterActivity.class);
                    fIntent.putExtra("from", PasswordActivity.FORGET);
                    startActivity(fIntent);
                    break;
                case R.id.login_btn:
                    String phone = etPhone.getText().toString().trim();
                    String password = etPassword.getText().toString().trim();

                    // Runs the same ordered checks as the login screen: phone present, phone
                    // accepted by CheckUtils, password present, and password at least six
                    // characters after trimming. The first failure shows its toast and stops.
                    if (TextUtils.isEmpty(phone)) {
                        Toast.makeText(getActivity(), R.string.input_phone, Toast.LENGTH_SHORT).show();
                    } else if (!CheckUtils.checkPhoneNum(phone)) {
                        Toast.makeText(getActivity(), R.string.please_input_right_phone, Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(password)) {
                        Toast.makeText(getActivity(), R.string.input_password, Toast.LENGTH_SHORT).show();
                    } else if (password.length() < 6) {
                        Toast.makeText(getActivity(), R.string.password_format, Toast.LENGTH_SHORT).show();
                    } else {
                        pDialog.show();
                        login(phone, password);
                    }
                    break;
                case R.id.register_btn:
                    Intent regIntent = new Intent(getActivity(), RegisterActivity.class);
                    regIntent.putExtra("from", PasswordActivity.REGISTER);
                    // The fragment stays in place after starting registration, unlike the activity
                    // version, which finishes.
                    startActivity(regIntent);
                    break;
            }
        }
    };

}
