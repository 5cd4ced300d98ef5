/*
 * Shows one ticket's details. It uses a JSON string cached in the local database under the card id
 * when one exists. Otherwise it fetches the details from the network by order detail id and caches
 * the reply. Both paths deserialize into mTicket with Gson and call setData, which fills the
 * views. Tickets whose is_activity flag is 1 show a goods list and hide the type, shop and rules
 * rows; other tickets show a description and usage rules and hide the goods rows.
 */
package com.nordetix.ticketbay.ticket;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.TicketDetailBean;
import com.nordetix.ticketbay.bean.TicketDetailJson;
import com.nordetix.utils.DbHelper;
import com.nordetix.utils.DialogUtils;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.MyTextUtils;

/**
 * @Title: TicketDetailActivity.java
 * @Description: 会员中心--我的交易--票券详情
 */
public class TicketDetailActivity extends BaseActivity {
	/** 标题栏 */
	private ImageView ivLogo;
	private TextView tvShop;
	private TextView tvTitle;
	
	/** 头部，严格6:5 显示图片 */
	private TextView tvHeaderDate;
	private ImageView ivHeader;
	
	/** 验证码 */
	private TextView tvCode;
	
	/** 待支付-类型 */
	private TextView tvUnpay;
	private TextView tvParamType;
	
	/** 分店 */
	private TextView tvTitleShop;
	private TextView tvParamShop;
	
	/** 分店地址 */
	private TextView tvParamAddress;
	
	/** 消费日期 */
	private TextView tvParamDate;
	
	/** 使用规则 */
	private TextView tvTitleLimit;
	private TextView tvLimit;
	
	/** 菜品列表 */
	private TextView tvTitleGoods;
	private TextView tvParamGoods;
	
	/**
	 * Covers the network fetch only; cancelling it closes the screen.
	 */
	private ProgressDialog pDialog;
	/**
	 * Null until the cache or the network reply has been parsed; setData needs it to be non-null.
	 */
	private TicketDetailBean mTicket;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_detail);
		initWidget();
		loadData();
	}

	private void initWidget() {
		ivLogo = (ImageView) findViewById(R.id.logo_iv);
		tvShop = (TextView) findViewById(R.id.shop_tv);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		tvHeaderDate = (TextView) findViewById(R.id.header_date_tv);
		ivHeader = (ImageView) findViewById(R.id.header_iv);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The header takes the full screen width and five sixths of it as height. For example,
		// 1080 px wide gives 900 px high.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				dm.widthPixels, dm.widthPixels * 5 / 6);
		ivHeader.setLayoutParams(params);
		tvCode = (TextView) findViewById(R.id.code_tv);
		tvUnpay = (TextView) findViewById(R.id.unpay_tv);
		tvParamType = (TextView) findViewById(R.id.param_type_tv);
		tvParamShop = (TextView) findViewById(R.id.param_shop_tv);
		tvParamAddress = (TextView) findViewById(R.id.param_address_tv);
		tvParamDate = (TextView) findViewById(R.id.param_date_tv);
		tvLimit = (TextView) findViewById(R.id.limit_tv);
		tvParamGoods = (TextView) findViewById(R.id.param_goods_tv);
		
		tvTitleType = (TextView) findViewById(R.id.title_type_tv);
		tvTitleShop = (TextView) findViewById(R.id.title_shop_tv);
		tvTitleLimit = (TextView) findViewById(R.id.title_limit_tv);
		tvTitleGoods = (TextView) findViewById(R.id.title_goods_tv);
		
		pDialog = DialogUtils.getLoadingDialog(this, R.string.loading, 
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
	}

	/** 加载票券详情 */
	private void loadData() {
		// A missing extra gives card id 0, which is still used as the cache key.
		int card_id = getIntent().getIntExtra("card_id", 0);
		String orderdetailsid = getIntent().getStringExtra("orderdetailsid");
		TicketDetailJson tdj = DbHelper.getInstance(getApplicationContext()).getTicketJson(card_id);
		// A cached row with empty JSON counts as no cache, so the network path is taken.
		if (tdj != null && !MyTextUtils.isEmpty(tdj.getJson())) {
			Gson gson = new Gson();
			mTicket = gson.fromJson(tdj.getJson(), TicketDetailBean.class);
		}
		// Cached details are shown without any network request, so this screen never reloads a
		// ticket that is already cached.
		if (mTicket != null) {//使用缓存，刷新界面
			setData();
		}else{//无缓存，从网络加载
			pDialog.show();
			loadData2(orderdetailsid, card_id);
		}
	}
	
	//从网络加载票券 -详情
	private void loadData2(String orderdetailsid,final int card_id) {
			String message = JsonUtils.getMyTicketDetailMsg(this, orderdetailsid);
			HttpHelper.start(this, message, true, new HttpHelper.HttpCallBack() {
					@Override
					public void onSuccess(String data) {
						// The dialog is closed before parsing so that it also goes away when
						// parsing fails.
						if (pDialog.isShowing())
							pDialog.dismiss();
						try {
							Gson gson = new Gson();
							// The reply is cached only after parsing and setData both succeed; an
							// exception in either skips the save and shows the failure toast.
							mTicket = gson.fromJson(data, TicketDetailBean.class);
							setData();
							TicketDetailJson tdj = new TicketDetailJson();
							tdj.setCard_id(card_id);
							tdj.setJson(data);
							DbHelper.getInstance(getApplicationContext()).saveTicketJson(tdj);
						} catch (Exception e) {
							Toast.makeText(TicketDetailActivity.this, 
									R.string.network_fail, Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFail(String error) {
						if (pDialog.isShowing())
							pDialog.dismiss();
					}
			   });
	}
	
	/**
	 * Assigned in initWidget like the other views, even though it is declared here.
	 */
	private TextView tvTitleType;
	@SuppressWarnings("deprecation")
	private void setData() {
		// 标题栏
		ImageLoader.getInstance().displayImage(mTicket.getGet_shop_logo(), ivLogo, BaseApplication.getApp().options);
		tvShop.setText(mTicket.getGet_shop_name());
		tvTitle.setText(mTicket.getTicketname());
		// 头部
		tvHeaderDate.setText(getString(R.string.period)+mTicket.getValid_date());
		ImageLoader.getInstance().displayImage(mTicket.getImg_url(), ivHeader, BaseApplication.getApp().options);
		// 验证码
		tvCode.setText(mTicket.getCode());
		// 待支付
		tvUnpay.setText(mTicket.getNeed_pay());
		// 使用门店
		String addr = mTicket.getGet_shop_address();
		if(!TextUtils.isEmpty(addr)){
			// The shop name is the address text before the first comma plus "店". For example,
			// "Central,12 Main St" shows "Central店". A null or empty address leaves both views
			// unchanged.
			tvParamShop.setText(addr.split(",")[0]+"店");
			tvParamAddress.setText(addr);
		}
		// 消费日期
		tvParamDate.setText(mTicket.getGet_date());
		
		// Activity tickets hide the type, shop and rule rows and list their goods instead.
		if( mTicket.getIs_activity() == 1 ){
			tvTitleShop.setVisibility(View.GONE);
			tvParamShop.setVisibility(View.GONE);
			tvTitleType.setVisibility(View.GONE);
			tvParamType.setVisibility(View.GONE);
			
			tvTitleLimit.setVisibility(View.GONE);
			tvLimit.setVisibility(View.GONE);
			
			//菜品列表
			if(!MyTextUtils.isEmpty(mTicket.getGoods_list())){
				String goodsList = "";
				for (int i = 0; i < mTicket.getGoods_list().size(); i++) {
					// Each goods entry becomes one line of name, tab, "x" and count, such as
					// "Tea\tx2\n". An empty list leaves the view unchanged.
					goodsList+=mTicket.getGoods_list().get(i).getGoods_name()+"\t"+"x"+mTicket.getGoods_list().get(i).getGoods_count()+"\n";
				}
				tvParamGoods.setText(goodsList);
			} 
			
		}else{
			
			// 描述
			tvParamType.setText(mTicket.getSpec_goods_name());
			
			// 使用规则
			if(!MyTextUtils.isEmpty(mTicket.getTermssvrvice())){
				// The terms are rendered as HTML through the single-argument Html.fromHtml, which
				// is what the deprecation suppression covers.
				tvLimit.setText(Html.fromHtml(mTicket.getTermssvrvice()));
			}
			
			tvTitleGoods.setVisibility(View.GONE);
			tvParamGoods.setVisibility(View.GONE);
		}
	}
}
