/*
 * Shows a confirmation screen for a cash application: the two amounts passed as the
 * "apply_for_money" and "poundage" intent extras are displayed as "¥ …元", and the user's bound
 * bank cards are fetched so the first card's bank name and last four digits can be shown. A
 * loading dialog opened during setup is closed by either callback of the card request, and
 * cancelling that dialog closes the screen. The button only finishes the activity.
 */
package com.nordetix.ticketbay.wallet;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.BankcardBean;
import com.nordetix.utils.DialogUtils;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.MyTextUtils;
import com.nordetix.utils.ParseJsonUtils;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

@ContentView(R.layout.applyforcash)
public class ApplyForCashActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.idCard)
	private TextView idCard;
	@ViewInject(R.id.funnel)
	private TextView funnel;
	@ViewInject(R.id.apply_for_money)
	private TextView apply_for_money;
	private ProgressDialog pDialog1;

	@ViewInject(R.id.apply_for_cash_button)
	private Button apply_for_cash_button;
	private List<BankcardBean> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields and applies the @ContentView layout; initWidget reads those
		// fields, so it must run after this call.
		ViewUtils.inject(this);
		initWidget();
		getBankcard(BaseApplication.getApp().mUser.getUserinfoid());

	}

	private void initWidget() {
		apply_for_money.setText("¥ "+getIntent().getStringExtra("apply_for_money")+"元");
		funnel.setText("¥ "+getIntent().getStringExtra("poundage")+"元");
		apply_for_cash_button.setOnClickListener(this);
		
		
		// 加载框
		pDialog1 = DialogUtils.getLoadingDialog(this, R.string.loading,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
		// Shown before getBankcard starts the request; both of that request's callbacks dismiss
		// it.
		pDialog1.show();

	}

	// 得到银行卡信息
	private void getBankcard(String userid) {
		String message = JsonUtils.getBankcardMsg(this, userid);

		HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {
			@Override
			public void onSuccess(String data) {
				// Checking first skips the dismiss when the dialog is no longer on screen.
				if (pDialog1.isShowing())
					pDialog1.dismiss();
				try {

					// 得到集合的类型
					Type clazz = new TypeToken<LinkedList<BankcardBean>>() {
					}.getType();
					list = ParseJsonUtils.parseJsonArray(data, clazz);
					// Only the first card is shown; with no cards the idCard text keeps whatever
					// the layout gave it.
					if (!MyTextUtils.isEmpty(list)) {
						// 往控件中设置数据
						idCard.setText(list.get(0).getBankName()+getString(R.string.last_number,list.get(0).getBankCardEndFour()));
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFail(String error) {
				if (pDialog1.isShowing())
					pDialog1.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply_for_cash_button:
			finish();
			break;
		default:
			break;
		}
	}
}
