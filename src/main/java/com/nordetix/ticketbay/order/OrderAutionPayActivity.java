/*
 * Shows an order's goods and amount, taken from the launching Intent, and lets the user pay it by
 * wallet balance, Alipay, WeChat Pay or a bound bank card through LlpayHelper. onCreate registers
 * with EventBus, binds the views, then setData reads the extras and starts the balance and
 * bank-card requests whose replies enable the wallet choice and fill in the card row. The four
 * checkboxes act as one radio group through checkPay, and submit dispatches on getCheckPayId to
 * one call method. Most routes end in success(), which returns the callback address as the result
 * and finishes, or fail(), which only shows a toast; WeChat results and bank-card changes arrive
 * later as EventBus events.
 */
package com.nordetix.ticketbay.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.nordetix.script.JavaScriptInterface;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.alipay.AlipayHelper;
import com.nordetix.ticketbay.bean.BankcardBean;
import com.nordetix.ticketbay.llpay.BaseHelper;
import com.nordetix.ticketbay.llpay.LlpayHelper;
import com.nordetix.ticketbay.me.AddressActivity;
import com.nordetix.ticketbay.wallet.BankcardAddActivity1;
import com.nordetix.ticketbay.wxapi.Constants;
import com.nordetix.ticketbay.wxapi.Util;
import com.nordetix.ticketbay.wxapi.WXPayHelper;
import com.nordetix.utils.DecimalTool;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.MyTextUtils;
import com.nordetix.utils.ParseJsonUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单付款界面
 * 
 */
public class OrderAutionPayActivity extends BaseActivity {

	private TextView tvGoodsAmount;
	private TextView tvFeight;
	private TextView tvPayAmount;
	private ImageView ivGoods;
	private TextView tvGoodsTitle;
	private TextView tvGoodsInfo;
	private TextView tvGoodsPrice;
	private LinearLayout layoutWallet;
	private LinearLayout layoutAlipay;
	private LinearLayout layoutWxpay;
	private LinearLayout layoutLlpay;
	private CheckBox cbWallet;
	private CheckBox cbAlipay;
	private CheckBox cbWxpay;
	private CheckBox cbLlpay;
	private TextView tvBalance;
	private ImageButton btnQuestion;
	private ImageView ivBank;
	private TextView tvBankName;
	private TextView tvBankType;
	private TextView tvAddBankcard;
	private TextView tvAmount;
	private TextView tvSubmit;
	private TextView wallet_no_money_tip;
	
	private String goodsName;
	private String goodsImg;
	private double goodsPrice;
	private double balance;
	
	private TextView tvWalletPay;
	
	private ProgressDialog pDialog;
	
	private BankcardBean bankcard;
	
	/**
	 * Read from the "number" extra; while it is null or empty the submit button does nothing, so
	 * no payment method can start.
	 */
	private String orderNumber;
	// 决定使用哪个支付回调地址
	private int payType;
	// 回调地址 支付成功后返回给前界面
	private String callbackUrl;
	/**
	 * Notify address handed to the Alipay, WeChat and llpay requests; setData picks it from
	 * payType.
	 */
	private String nitifyUrl;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_authion_pay);
		// Paired with the unregister in onDestroy; without it onEventMainThread and onEvent would
		// never receive the posted BaseResp and BankcardBean objects.
		EventBus.getDefault().register(this);
		initWidget();
		setData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.submit_tv:
				if(!MyTextUtils.isEmpty(orderNumber)){
					// getCheckPayId yields -1 when no box is checked, which falls to the default
					// branch and asks the user to choose a way to pay.
					switch (getCheckPayId()) {
					case R.id.wallet_cb:
						callWalletPay();
						break;
					case R.id.alipay_cb:
						callAlipay();
						break;
					case R.id.wxpay_cb:
						callWxpay();
						break;
					case R.id.llpay_cb:
						callLlpay();
						break;
					default:
						Toast.makeText(OrderAutionPayActivity.this,R.string.please_pay_way,Toast.LENGTH_SHORT).show();
						break;
					}
				}
				break;
			case R.id.choose_address_layout:
				Intent intent = new Intent(OrderAutionPayActivity.this,
						AddressActivity.class);
				startActivityForResult(intent, AddressActivity.REQUEST_CHOOSE);
				break;
			case R.id.wallet_ll:
				checkPay(cbWallet);
				break;
			case R.id.question_btn:
				showQuestionDialog();
				break;
			case R.id.alipay_ll:
				checkPay(cbAlipay);
				break;
			case R.id.wxpay_ll:
				checkPay(cbWxpay);
				break;
			case R.id.llpay_ll:
				checkPay(cbLlpay);
				break;
			case R.id.add_bankcard_tv:// 银行卡绑定
				Intent bankcardIntent = new Intent(OrderAutionPayActivity.this, BankcardAddActivity1.class);
				startActivity(bankcardIntent);
				break;
			}
		}
	};
	
	private void initWidget(){
		tvGoodsAmount = (TextView) findViewById(R.id.goods_amount_tv);
		tvFeight = (TextView) findViewById(R.id.freight_tv);
		tvPayAmount = (TextView) findViewById(R.id.pay_amount_tv);
		ivGoods = (ImageView) findViewById(R.id.iv);
		tvGoodsTitle = (TextView) findViewById(R.id.goods_name_tv);
		tvGoodsInfo = (TextView) findViewById(R.id.info_tv);
		tvGoodsPrice = (TextView) findViewById(R.id.price_tv);
		layoutWallet = (LinearLayout) findViewById(R.id.wallet_ll);
		layoutWallet.setOnClickListener(mClickListener);
		// The wallet row starts disabled and only getBalance enables it, once the balance is known
		// to cover the price, so the row cannot be tapped before then or when money is short.
		layoutWallet.setEnabled(false);
		layoutAlipay = (LinearLayout) findViewById(R.id.alipay_ll);
		layoutAlipay.setOnClickListener(mClickListener);
		layoutWxpay = (LinearLayout) findViewById(R.id.wxpay_ll);
		layoutWxpay.setOnClickListener(mClickListener);
		layoutLlpay =(LinearLayout) findViewById(R.id.llpay_ll);
		layoutLlpay.setOnClickListener(mClickListener);
		cbWallet = (CheckBox) findViewById(R.id.wallet_cb);
		cbAlipay = (CheckBox) findViewById(R.id.alipay_cb);
		cbWxpay = (CheckBox) findViewById(R.id.wxpay_cb);
		cbLlpay = (CheckBox) findViewById(R.id.llpay_cb);
		
		tvWalletPay = (TextView) findViewById(R.id.wallet_pay_tv);
		tvBalance = (TextView) findViewById(R.id.balance_tv);
		btnQuestion = (ImageButton) findViewById(R.id.question_btn);
		btnQuestion.setOnClickListener(mClickListener);
		ivBank = (ImageView) findViewById(R.id.bank_iv);
		tvBankName = (TextView) findViewById(R.id.bank_name_tv);
		tvBankType = (TextView) findViewById(R.id.bank_type_tv);
		tvAddBankcard = (TextView) findViewById(R.id.add_bankcard_tv);
		tvAddBankcard.setOnClickListener(mClickListener);
		wallet_no_money_tip = (TextView) findViewById(R.id.wallet_no_money_tip);
		tvAmount =(TextView) findViewById(R.id.amount_tv);
		tvSubmit = (TextView) findViewById(R.id.submit_tv);
		tvSubmit.setOnClickListener(mClickListener);
		
		
		// One shared dialog used by callWalletPay; it is not cancelable, so the user cannot back
		// out while the wallet request runs.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.loading));
		pDialog.setCancelable(false);
	}
	
	
	
	private void setData(){
		Intent intent = getIntent();
		orderNumber = intent.getStringExtra("number");
		goodsName = intent.getStringExtra("name");
		// A missing price extra gives 0; this single value feeds every shown amount and every
		// payment call below.
		goodsPrice = intent.getDoubleExtra("price", 0);
		goodsImg = intent.getStringExtra("image");
		callbackUrl = intent.getStringExtra("callback");
		payType =intent.getIntExtra("type", 0);
		// A missing "type" extra reads as 0 and selects the first address; any other value, such
		// as 1, selects the recharge address.
		nitifyUrl = payType == 0 ? "http://pay.payhost.example/payment/appCallback.action"
				: "http://tkm.payhost.example/card_library_service/rechargeCallback.action";
		tvGoodsAmount.setText("￥"+DecimalTool.round(goodsPrice));
		tvPayAmount.setText("￥"+DecimalTool.round(goodsPrice));
		tvAmount.setText("￥"+DecimalTool.round(goodsPrice));
		tvGoodsTitle.setText(goodsName);
		tvGoodsPrice.setText("￥"+DecimalTool.round(goodsPrice));
		ImageLoader.getInstance().displayImage(goodsImg, ivGoods, BaseApplication.getApp().options);
		// Both requests read the logged-in user, so BaseApplication's mUser must already be set
		// when this screen opens.
		getBalance(BaseApplication.getApp().mUser.getUserinfoid());
		getBankcard(BaseApplication.getApp().mUser.getUserinfoid());
	}
	
	/**
	 * 获取余额
	 * @param userid
	 */
	private void getBalance(String userid){
		String message = JsonUtils.getBalanceMsg(OrderAutionPayActivity.this,userid);
		HttpHelper.start(OrderAutionPayActivity.this, message, false, new HttpHelper.HttpCallBack() {
			
			@Override
			public void onSuccess(String data) {
				JSONObject jObject;
				try {
					jObject = new JSONObject(data);
					balance = jObject.getDouble("money");
					tvBalance.setText("￥"+DecimalTool.round(balance));
					// Equal amounts count as enough: a balance of 50.00 against a price of 49.90
					// or 50.00 enables and preselects the wallet, while 30.00 shows the shortage
					// tip and preselects Alipay.
					if(balance >= goodsPrice){
						tvWalletPay.setTextColor(getResources().getColor(R.color.common_text_color_black_6));
						tvBalance.setTextColor(getResources().getColor(R.color.main_red));
						layoutWallet.setEnabled(true);
						checkPay(cbWallet);
						wallet_no_money_tip.setVisibility(View.GONE);
					}
					else{
						wallet_no_money_tip.setVisibility(View.VISIBLE);
						tvWalletPay.setTextColor(getResources().getColor(R.color.common_text_color_black_9));
						tvBalance.setTextColor(getResources().getColor(R.color.common_text_color_black_9));
						checkPay(cbAlipay);
					}
				} catch (JSONException e) {
				}
			}
			
			@Override
			public void onFail(String error) {
			}
		});
	}
	
	/**
	 * 获取银行卡
	 */
	private void getBankcard(String userid){
		String message = JsonUtils.getBankcardMsg(OrderAutionPayActivity.this,userid);
		HttpHelper.start(OrderAutionPayActivity.this, message, false, new HttpHelper.HttpCallBack() {
			
			@Override
			public void onSuccess(String data) {
				
				try{
					// The anonymous TypeToken subclass keeps the generic type
					// LinkedList<BankcardBean> at runtime, so the parser can build a typed list.
					Type type = new TypeToken<LinkedList<BankcardBean>>() {}.getType(); 
					List<BankcardBean> list =ParseJsonUtils.parseJsonArray(data,type);
					if(!MyTextUtils.isEmpty(list)){
						// Only the first card is used; it supplies the identity and agreement data
						// for llpay, and its arrival shows the llpay row and hides the add-card
						// link.
						bankcard = list.get(0);
						layoutLlpay.setVisibility(View.VISIBLE);
						tvAddBankcard.setVisibility(View.GONE);
						tvBankName.setText(getString(R.string.bank_name,bankcard.getBankName(),bankcard.getBankCardEndFour()));
						// Card kind 2 is shown as a deposit card, 3 as a credit card, and any
						// other value leaves the label blank.
						switch (bankcard.getAttr()) {
						case 2:
							tvBankType.setText(R.string.deposit_card);
							break;
						case 3:
							tvBankType.setText(R.string.credit_card);
							break;
						default:
							tvBankType.setText("");
							break;
						}
						ImageLoader.getInstance().displayImage(bankcard.getBankImg(), ivBank, BaseApplication.getApp().options);
					}
				}catch (Exception e) {
					
				}
			}
			
			@Override
			public void onFail(String error) {
			}
		});
	}
	
	/**
	 * 选中状态的改变
	 * @param cb
	 */
	private void checkPay(CheckBox cb){
		// Compares references, so exactly the passed box ends up checked and the other three
		// unchecked; passing null would clear all four.
		cbWallet.setChecked(cbWallet == cb);
		cbAlipay.setChecked(cbAlipay == cb);
		cbWxpay.setChecked(cbWxpay == cb);
		cbLlpay.setChecked(cbLlpay == cb);
	}
	
	/**
	 * 获取选中的支付方式
	 * @return
	 */
	private int getCheckPayId(){
		// Checked in the order wallet, Alipay, WeChat, llpay, and the first checked box wins.
		return  cbWallet.isChecked() ? cbWallet.getId() : (cbAlipay.isChecked() ? cbAlipay.getId()
				:(cbWxpay.isChecked() ? cbWxpay.getId():(cbLlpay.isChecked() ? cbLlpay.getId() : -1)));
	}
	
	/**
	 * 提示钱包支付介绍
	 */
	private void showQuestionDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(OrderAutionPayActivity.this);
		builder.setMessage(R.string.wallet_intro);
		builder.show();
	}
	
	/**
	 * Hands the callback address back with JavaScriptInterface.RESULT_OK so the calling screen can
	 * continue, then closes this one.
	 */
	private void success(){
		Intent intent = new Intent();
		intent.putExtra("callback", callbackUrl);
    	OrderAutionPayActivity.this.setResult(JavaScriptInterface.RESULT_OK, intent);
		
		finish();
	}
	
	/**
	 * Leaves the screen open, so the user can pick another method and submit again.
	 */
	private void fail(){
		Toast.makeText(OrderAutionPayActivity.this, R.string.pay_fail, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 调用支付宝支付
	 */
	private void callAlipay(){
		// The goods name serves as both subject and body, and the amount is the rounded price;
		// only code 1 counts as paid, and the helper's message is shown either way.
		AlipayHelper.alipay(this, orderNumber, goodsName, goodsName, DecimalTool.round(goodsPrice),nitifyUrl,new AlipayHelper.AlipayListener() {
			
			@Override
			public void result(int code, String msg) {
				Toast.makeText(OrderAutionPayActivity.this, msg, Toast.LENGTH_SHORT).show();
				if(code == 1)
					success();
				else
					fail();
			}
		});
	}
	
	/**
	 * 调用微信支付
	 */
	private void callWxpay(){
		// The prepay id comes from a network call, so it is fetched off the main thread by the
		// task below.
		GetPrepayIdTask getPrepayId = new GetPrepayIdTask();
		getPrepayId.execute();
	}
	
	public void onEventMainThread(BaseResp resp) {
		// 5 为微信支付的回调类型
		if(resp.getType() == 5){
			// An error code of 0 is the only success; any other code, including a user cancel,
			// goes to fail(), and responses of other types are ignored.
			if(resp.errCode == 0)
				success();
			else fail();
		}
	}
	
	
	/**
	 * The posted card itself is not used; both card and balance are reloaded from the server, for
	 * example after BankcardAddActivity1 binds a new card.
	 */
	public void onEvent(BankcardBean bankcard) {
		getBankcard(BaseApplication.getApp().mUser.getUserinfoid());
		getBalance(BaseApplication.getApp().mUser.getUserinfoid());
	}
	
	/**
	 * 调用连连支付
	 */
	private void callLlpay(){
		// Without a loaded card, choosing llpay and submitting does nothing.
		if(bankcard != null){
			LlpayHelper.pay(OrderAutionPayActivity.this, mHanlder, BaseApplication.getApp().mUser.getUserinfoid(),
					bankcard.getIdCard(), bankcard.getUserName(), DecimalTool.round(goodsPrice), "",
					bankcard.getAgreNum(),orderNumber, goodsName, nitifyUrl);
		}
	}
	
	/**
	 * 调用钱包支付
	 */
	private void callWalletPay(){
		// The dialog is shown before the request and dismissed in both callbacks; the reply body
		// is not inspected, so any success callback counts as paid.
		pDialog.show();
		String msg = JsonUtils.getWalletPayMsg(OrderAutionPayActivity.this, BaseApplication.getApp().mUser.getUserinfoid(), orderNumber, goodsPrice);
		HttpHelper.start(OrderAutionPayActivity.this, msg, false, new HttpHelper.HttpCallBack() {
			
			@Override
			public void onSuccess(String data) {
				if(pDialog.isShowing())
					pDialog.dismiss();
				success();
			}
			
			@Override
			public void onFail(String error) {
				if(pDialog.isShowing())
					pDialog.dismiss();
				fail();
			}
		});
	}
	

	/**
	 * Receives llpay results as message 1 carrying a result string.
	 */
	private Handler mHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String strRet = (String) msg.obj;
				JSONObject objContent = BaseHelper.string2JSON(strRet);
				String retCode = objContent.optString("ret_code");
				// A ret_code of "0000" means paid. "2008" with result_pay PROCESSING shows that
				// status and closes the screen without a result; "2008" with any other status does
				// nothing; every other code fails.
				if("0000".equals(retCode)){
					success();
				}
				else if("2008".equals(retCode)){
					String resulPay = objContent.optString("result_pay");
					if("PROCESSING".equalsIgnoreCase(resulPay)){
						Toast.makeText(OrderAutionPayActivity.this, resulPay, Toast.LENGTH_SHORT).show();
						finish();
					}
				}
				else{
					fail();
				}
				break;
			}
		}
	};

	
	/**
	 * Requests a WeChat prepay order in the background, then on the UI thread either launches
	 * WeChat payment with the returned prepay_id or shows the error description.
	 */
	private class GetPrepayIdTask extends AsyncTask<Void, Void, Map<String,String>> {

		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			// A separate dialog from pDialog, created per task and dismissed in onPostExecute.
			dialog = new ProgressDialog(OrderAutionPayActivity.this);
			dialog.setMessage(getString(R.string.getting_prepayid));
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected void onPostExecute(Map<String,String> result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Only an exact "SUCCESS" result_code launches WeChat payment.
			if("SUCCESS".equals(result.get("result_code"))){
				String prepayId = result.get("prepay_id");
				WXPayHelper.wxpay(OrderAutionPayActivity.this, prepayId);
			}
			else{
				String errDes = result.get("err_code_des");
				// A reply without its reason (or no reply) says the payment failed.
				Toast.makeText(OrderAutionPayActivity.this, errDes != null ? errDes : getString(R.string.pay_fail), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Map<String,String> doInBackground(Void... params) {
			String url = String.format(Constants.UNIFIED_ORDER_URL);	
			// The request body carries the goods name, order number, amount in hundredths and
			// notify address.
			byte[] buf = Util.httpPost(url, WXPayHelper.getXmlString(
					OrderAutionPayActivity.this, goodsName, orderNumber, 
					(int) Math.round(goodsPrice*100), nitifyUrl));
			// The reply bytes are decoded with the platform default charset before the XML is
			// parsed into a map.
			String content = new String(buf);
			return WXPayHelper.decodeXml(content);
		}
	}
}
