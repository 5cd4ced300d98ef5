/*
 * Shows one ticket product and lets the user pick options, then either add it to the cart or start
 * an order. onCreate attaches a bottom MenuDrawer that holds the option menu, builds a two-page
 * vertical pager (info page, then an HTML explanation page) and requests the product. The reply
 * fills mData, which refreshView renders before refreshMenu loads the selectable dates or types.
 * Choices move from date to address to type through the shared checkDate, checkAddress and
 * checkType fields, and refreshNum and refreshType recompute the count limits and summary text
 * after each change. operate checks those choices and either sends an add-to-cart request or posts
 * a sticky OrderCreateEvent and opens the order screen, while recommended products for a logged-in
 * user are fetched separately and added as tappable cards.
 */
package com.nordetix.ticketbay.goods;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.adapter.DetailViewPagerAdapter;
import com.nordetix.ticketbay.adapter.GoodsAddressListAdapter;
import com.nordetix.ticketbay.adapter.GoodsDetailPagerAdapter;
import com.nordetix.ticketbay.adapter.GoodsTypeListAdapter;
import com.nordetix.ticketbay.bean.CheckGoodsID;
import com.nordetix.ticketbay.bean.GoodsAddress;
import com.nordetix.ticketbay.bean.GoodsDate;
import com.nordetix.ticketbay.bean.GoodsDetail;
import com.nordetix.ticketbay.bean.GoodsType;
import com.nordetix.ticketbay.bean.OrderCreateEvent;
import com.nordetix.ticketbay.bean.OrderCreateGoods;
import com.nordetix.ticketbay.bean.UserBean;
import com.nordetix.ticketbay.cart.CartActivity;
import com.nordetix.ticketbay.me.LoginActivity;
import com.nordetix.ticketbay.more.WebViewActivity;
import com.nordetix.ticketbay.order.OrderCreateActivity;
import com.nordetix.utils.DecimalTool;
import com.nordetix.utils.DialogUtils;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.MyTextUtils;
import com.nordetix.utils.MyTools;
import com.nordetix.utils.ParseJsonUtils;
import com.nordetix.widget.ExtendedWebView;
import com.nordetix.widget.UnrollGridView;
import com.nordetix.widget.UnrollListView;
import com.nordetix.widget.VerticalViewPager;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailActivity extends BaseActivity {
	private LayoutInflater mInflater;
	/**
	 * Records which button started the current purchase flow; operate and the menu's confirm
	 * button read it, and ACTION_NONE means the menu was opened only to choose options.
	 */
	private static final int ACTION_NONE = 0;
	private static final int ACTION_CART = 1;
	private static final int ACTION_BUY = 2;
	/** 商品ID **/
	private int mId;
	/** 商品详情 **/
	private GoodsDetail mData;
	/** 商品菜单 **/
	private MenuDrawer mDrawer;
	/** 加载进度框 **/
	private ProgressDialog pDialog;
	/** 覆盖view列表 **/
	private List<View> views = new ArrayList<View>();
	/** 垂直滑动 **/
	private VerticalViewPager viewPager;

	private TextView tvTitle;
	private ImageButton btnUp, btnCart;
	private TextView tvCartCount, tvAddCart, tvBuyNow; // "加入购物车"按钮， "立即购买"按钮
	private LinearLayout id_gallery;

	// 第一帧
	/** 图片轮播适配器 **/
	private DetailViewPagerAdapter bannerAdapter;
	private ViewPager vpBanner;
	private RadioGroup rgIndicator;
	/**
	 * <ul>
	 * <li>无货</li>
	 * <li>产品名</li>
	 * <li>单价消费</li>
	 * <li>评论</li>
	 * <li>产品类型</li>
	 * </ul>
	 */
	private TextView tvSoldOut, tvName, tvPrice, tvEvalCount, tvType,recommended_product_tip;
	private LinearLayout layoutType, layoutEval;
	private RatingBar rabar;

	// 第二帧
	private GoodsDetailPagerAdapter vpAdapter;
	private ExtendedWebView webView;
	/** 商品说明为空时显示的提示 **/
	private TextView tvAlert;

	// menu
	/** 菜单界面商品图片 **/
	private ImageView ivMenu;
	private ImageButton btnMenuClose;
	private LinearLayout layoutMenuDate, layoutMenuAddress;// 日期、场次选择

	private Spinner spinnerMenuDate;// 日期、场次列表
	private UnrollListView addrListView;
	private UnrollGridView typeGridView;
	private ImageButton btnMenuCut, btnMenuAdd;
	private TextView tvMenuPrice, tvMenuNum, tvMenuSelected;
	private Button btnMenuSure;

	/**
	 * Holds the date list last parsed by getInfo; its entries are also appended to menuDate.
	 */
	private List<GoodsDate> mList;// tmp
	// adapter
	private ArrayAdapter<GoodsDate> spinnerAdapter;
	private GoodsAddressListAdapter addrAdapter;
	private GoodsTypeListAdapter typeAdapter;
	// data
	private List<GoodsDate> menuDate = new ArrayList<GoodsDate>();
	/**
	 * These lists are handed to their adapters once and later changed in place, each change
	 * followed by notifyDataSetChanged.
	 */
	private List<GoodsAddress> addrData = new ArrayList<GoodsAddress>();
	private List<GoodsType> typeData = new ArrayList<GoodsType>();
	/** 当前选中的日期、场次 **/
	private GoodsDate checkDate;
	/** 当前选中的区域 **/
	private GoodsAddress checkAddress;
	/** 当前选中的类型 **/
	private GoodsType checkType;
	/**
	 * Set by the add-to-cart and buy buttons before operate runs, and reset to ACTION_NONE when
	 * the type row opens the menu, so confirming then only closes the drawer.
	 */
	private int action = ACTION_NONE;

	private AdapterView.OnItemSelectedListener mItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the placeholder prompt, so choosing it only clears the selection. Both
			// branches clear address and type first because they depend on the date; a real date
			// then refills the addresses from that date's own address_list, with no network call.
			if (position == 0) {
				checkDate = null;
				clearGoodsAddress();
				clearGoodsType();
				refreshNum();
				refreshType();
			} else {
				checkDate = menuDate.get(position);
				clearGoodsAddress();
				clearGoodsType();
				refreshNum();
				refreshType();
				getGoodsAddress(checkDate);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (parent.getId()) {
			case R.id.menu_address_listview:// 取票地点
				// Compared by reference, so tapping the already selected address keeps the chosen
				// type; a different address clears the types and reloads them from its type_list.
				if (addrData.get(position) != checkAddress) {
					checkAddress = addrData.get(position);
					clearGoodsType();
					refreshNum();
					refreshType();
					getGoodsType(checkAddress);
				}
				break;
			case R.id.menu_type_gridview:// 取票类型
				// A new type re-runs refreshNum so the count is clamped to that type's stock and
				// limit.
				if (typeData.get(position) != checkType) {
					checkType = typeData.get(position);
					refreshNum();
					refreshType();
				}
				break;
			}
		}
	};

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.up_btn:
				// The web view is scrolled back to its top as well, so the explanation page shows
				// from its start the next time it is reached.
				webView.scrollTo(0, 0);
				viewPager.setCurrentItem(0, true);
				break;

			case R.id.cart_btn:
				// The cart needs a logged-in user; without one the login screen opens instead.
				if (BaseApplication.getApp().mUser != null) {
					Intent cartIntent = new Intent(GoodsDetailActivity.this, CartActivity.class);
					startActivity(cartIntent);
				} else {
					// 尚未登录
					Intent loginIntent = new Intent(GoodsDetailActivity.this, LoginActivity.class);
					startActivity(loginIntent);
				}

				break;

			case R.id.add_cart_tv:
				action = ACTION_CART;
				operate();
				break;

			case R.id.buy_now_tv:
				action = ACTION_BUY;
				operate();
				break;

			case R.id.menu_close_btn:
				mDrawer.closeMenu(true);
				break;

			case R.id.menu_cut_btn:// -号 点击事件
				// The count lives only in tvMenuNum's text. refreshNum enables minus only while
				// the count is above 1, so this never goes below 1; refreshNum then sets the
				// buttons for the new value.
				int numR = Integer.valueOf(tvMenuNum.getText().toString().trim());
				numR--;
				tvMenuNum.setText(numR + "");
				refreshNum();
				refreshType();
				break;

			case R.id.menu_add_btn:// +号 点击事件
				// Plus is enabled only while the count is below the type's maximum, and refreshNum
				// caps the shown count at that maximum anyway. For example, with stock 5 and limit
				// 3, pressing plus at 2 gives 3 and plus turns off.
				int numL = Integer.valueOf(tvMenuNum.getText().toString().trim());
				numL++;
				tvMenuNum.setText(numL + "");
				refreshNum();
				refreshType();
				break;

			case R.id.menu_sure_btn:// 确定 点击事件
				// With no pending action the menu was opened only to choose options, so confirm
				// just closes it; otherwise operate finishes the add-to-cart or buy that opened
				// it.
				if (action == ACTION_NONE) {
					mDrawer.closeMenu(true);
				} else {
					operate();
				}
				break;

			case R.id.type_layout:
				action = ACTION_NONE;
				mDrawer.openMenu(true);
				break;

			case R.id.eval_layout:// 点击跳转评论页面
				// Ignored until the product has loaded, since the review screen needs its ticket
				// id, count and average score.
				if (mData != null) {
					Intent evalIntent = new Intent(GoodsDetailActivity.this, GoodsEvalActivity.class);
					evalIntent.putExtra("ticket_id", mData.getTicket_id());
					evalIntent.putExtra("count", mData.getCount());
					evalIntent.putExtra("avgscore", mData.getAvgscore());
					startActivity(evalIntent);
				}
				break;

			}
		}
	};

	private VerticalViewPager.OnPageChangeListener mpPageChangeListener = new VerticalViewPager.OnPageChangeListener() {

		public void onPageSelected(int position) {
			// The up button shows on any page after the first, which here is the explanation page.
			if (position > 0) {
				btnUp.setVisibility(View.VISIBLE);
			} else {
				btnUp.setVisibility(View.GONE);
			}
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
		}
	};

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageSelected(int position) {
			// This works because initIndicator gives each radio button its page index as its id.
			rgIndicator.check(position);
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();
		// The screen height is used below to size the drawer.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Registered so onEvent(UserBean) can load recommendations once a user exists; it is
		// unregistered in onDestroy.
		EventBus.getDefault().register(this);

		// init menu
		mDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, Position.BOTTOM);
		// With touch mode none the bottom drawer opens only through openMenu calls, not by
		// dragging. Its height is the screen height minus MyTools.dp2px(this, 74), so that strip
		// of content stays uncovered.
		mDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
		mDrawer.setMenuView(R.layout.activity_goods_menu);
		mDrawer.setDropShadowEnabled(false);
		mDrawer.setMenuSize(dm.heightPixels - MyTools.dp2px(this, 74));
		// The content is set through the drawer so it wraps the detail layout; initWidget must run
		// after this so findViewById finds both the menu and the content views.
		mDrawer.setContentView(R.layout.activity_goods_detail);

		initWidget();

		// A missing extra gives id 0, which is still requested.
		mId = getIntent().getIntExtra("id", 0);
		getGoods(mId);

		// Recommendations need the user id in their URL, so they are fetched here only when logged
		// in; otherwise onEvent(UserBean) fetches them later.
		if (BaseApplication.getApp().mUser != null) {
			// 获取底部推荐的商品
			initScrollView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume so the badge reflects cart changes made on other screens; no
		// user or a count of 0 hides it.
		if (BaseApplication.getApp().mUser != null && BaseApplication.getApp().cartCount > 0) {
			tvCartCount.setText(BaseApplication.getApp().cartCount + "");
			tvCartCount.setVisibility(View.VISIBLE);
		} else {
			tvCartCount.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open option menu first instead of leaving the screen.
		if (mDrawer.isMenuVisible()) {
			mDrawer.closeMenu(true);
		} else {
			super.onBackPressed();
		}
	}

	private void initWidget() {
		mInflater = LayoutInflater.from(this);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		tvCartCount = (TextView) findViewById(R.id.cart_count_tv);
		tvAddCart = (TextView) findViewById(R.id.add_cart_tv);
		tvAddCart.setOnClickListener(mClickListener);
		tvBuyNow = (TextView) findViewById(R.id.buy_now_tv);
		tvBuyNow.setOnClickListener(mClickListener);

		btnCart = (ImageButton) findViewById(R.id.cart_btn);
		btnCart.setOnClickListener(mClickListener);
		btnUp = (ImageButton) findViewById(R.id.up_btn);
		btnUp.setOnClickListener(mClickListener);

		// Page 0 is the info frame and page 1 the explanation frame. Both are inflated here rather
		// than found in the activity layout, so their widgets are looked up on these views.
		View infoView = getLayoutInflater().inflate(R.layout.frame_goods_info, null);
		views.add(infoView);
		View explainView = getLayoutInflater().inflate(R.layout.frame_goods_explain, null);
		views.add(explainView);

		viewPager = (VerticalViewPager) findViewById(R.id.viewpager);
		vpAdapter = new GoodsDetailPagerAdapter(views);
		viewPager.setAdapter(vpAdapter);
		viewPager.setOnPageChangeListener(mpPageChangeListener);

		initInfoWidget(infoView);
		initExplainWidget(explainView);
		initMenuWidget();

		// The loading dialog stays up until getGoods answers; cancelling it closes the screen.
		pDialog = DialogUtils.getLoadingDialog(GoodsDetailActivity.this, R.string.loading,
				new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
		pDialog.show();
	}

	/**
	 * 初始化商品信息页面
	 * 
	 * @param v
	 */
	private void initInfoWidget(View v) {
		vpBanner = (ViewPager) v.findViewById(R.id.banner_vp);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The banner height is two thirds of the screen width, for example 720px on a 1080px-wide
		// screen.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels * 2 / 3);
		vpBanner.setLayoutParams(params);
		rgIndicator = (RadioGroup) v.findViewById(R.id.indicator_rg);
		tvSoldOut = (TextView) v.findViewById(R.id.sold_out_tv);
		tvName = (TextView) v.findViewById(R.id.name_tv);
		tvPrice = (TextView) v.findViewById(R.id.price_tv);
		tvEvalCount = (TextView) v.findViewById(R.id.eval_count_tv);
		tvType = (TextView) v.findViewById(R.id.type_tv);
		layoutType = (LinearLayout) v.findViewById(R.id.type_layout);
		layoutType.setOnClickListener(mClickListener);

		layoutEval = (LinearLayout) v.findViewById(R.id.eval_layout);
		layoutEval.setOnClickListener(mClickListener);

		rabar = (RatingBar) v.findViewById(R.id.rabar);
		recommended_product_tip=(TextView) v.findViewById(R.id.recommended_product_tip);
		
		id_gallery=(LinearLayout) v.findViewById(R.id.id_gallery);

	}
	/**
	 * 你可能喜欢
	 */
	private void initScrollView(){
		// 产品推荐
		HttpHelper.http().send(HttpRequest.HttpMethod.GET,
				System.getProperty("recommend.url", "http://recommend.example/cloud_recommend_interface/product/get/19/")+BaseApplication.getApp().mUser.getUserinfoid(),
				new RequestCallBack<String>() {
					// The GET URL is the recommend.url system property, or a built-in default,
					// followed by the user's id; a failure is ignored and nothing is added to the
					// recommendation area.
					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json= new JSONObject(responseInfo.result);
							// Only a present, non-null itemIds string is passed on; checkProduct
							// accepts one id or several separated by commas. Malformed JSON is
							// only logged.
							if(!json.isNull("itemIds")){
								if(json.getString("itemIds")!=null){
									String itemIds=json.getString("itemIds");
									checkProduct(itemIds);
								}
							}
							
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
				
					}
				});
	}
	

	/**
	 * 初始化说明页面
	 * 
	 * @param v
	 */
	@SuppressWarnings("deprecation")
	private void initExplainWidget(View v) {
		// Wide viewport, overview mode and single-column layout together fit the server's HTML to
		// the screen width.
		webView = (ExtendedWebView) v.findViewById(R.id.webview);
		// 隐藏底部滚动条
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
		tvAlert = (TextView) v.findViewById(R.id.alert_tv);
	}

	// 初始化详情页面的menu
	private void initMenuWidget() {
		ivMenu = (ImageView) findViewById(R.id.menu_iv);
		tvMenuPrice = (TextView) findViewById(R.id.menu_price_tv);
		tvMenuSelected = (TextView) findViewById(R.id.menu_selected_tv);
		btnMenuClose = (ImageButton) findViewById(R.id.menu_close_btn);
		btnMenuClose.setOnClickListener(mClickListener);

		layoutMenuDate = (LinearLayout) findViewById(R.id.menu_date_layout);
		layoutMenuAddress = (LinearLayout) findViewById(R.id.menu_address_layout);
		spinnerMenuDate = (Spinner) findViewById(R.id.menu_spinner);
		// A placeholder whose text is the choose-date prompt takes spinner position 0, so no real
		// date starts out selected.
		GoodsDate emptyDate = new GoodsDate();
		emptyDate.setDate(getString(R.string.choose_goods_date));
		menuDate.add(emptyDate);

		spinnerAdapter = new ArrayAdapter<GoodsDate>(this, android.R.layout.simple_spinner_item, menuDate);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerMenuDate.setAdapter(spinnerAdapter);
		spinnerMenuDate.setOnItemSelectedListener(mItemSelectedListener);
		addrListView = (UnrollListView) findViewById(R.id.menu_address_listview);
		addrAdapter = new GoodsAddressListAdapter(this, addrData);
		addrListView.setAdapter(addrAdapter);
		addrListView.setOnItemClickListener(mItemClickListener);
		typeGridView = (UnrollGridView) findViewById(R.id.menu_type_gridview);
		typeAdapter = new GoodsTypeListAdapter(this, typeData);
		typeGridView.setAdapter(typeAdapter);
		typeGridView.setOnItemClickListener(mItemClickListener);
		btnMenuCut = (ImageButton) findViewById(R.id.menu_cut_btn);// -号按钮
		btnMenuCut.setOnClickListener(mClickListener);
		// Both count buttons stay disabled until refreshNum finds a chosen type.
		btnMenuCut.setEnabled(false);
		btnMenuAdd = (ImageButton) findViewById(R.id.menu_add_btn);// +号按钮
		btnMenuAdd.setOnClickListener(mClickListener);
		btnMenuAdd.setEnabled(false);
		tvMenuNum = (TextView) findViewById(R.id.menu_num_tv);
		btnMenuSure = (Button) findViewById(R.id.menu_sure_btn);// 确定按钮
		btnMenuSure.setOnClickListener(mClickListener);
	}

	private void refreshView() {
		if (mData != null) {
			// The title joins area, classify and ticket names with dashes.
			tvTitle.setText(mData.getArea_name() + "-" + mData.getClassify_name() + "-" + mData.getTicket_name());
			// 图片区域
			if (MyTextUtils.isEmpty(mData.getImg_list())) {
				vpBanner.setVisibility(View.GONE);
				rgIndicator.setVisibility(View.GONE);
			} else {
				vpBanner.setVisibility(View.VISIBLE);
				rgIndicator.setVisibility(View.VISIBLE);
				bannerAdapter = new DetailViewPagerAdapter(GoodsDetailActivity.this, mData.getImg_list());
				vpBanner.setAdapter(bannerAdapter);
				vpBanner.setOnPageChangeListener(mPageChangeListener);
				initIndicator();
			}
			// 库存、货币、类型、点评

			tvSoldOut.setVisibility(mData.isKc() ? View.GONE : View.VISIBLE);

			if (!mData.isKc() && !MyTextUtils.isEmpty(mData.getRoldOutRemark())) {
				tvSoldOut.setText(mData.getRoldOutRemark());
			}

			if (!MyTextUtils.isEmpty(mData.getSelectDesc())) {
				tvType.setText(mData.getSelectDesc());
			}

			tvName.setText(mData.getTicket_name());
			tvPrice.setText("\uffe5" + DecimalTool.round(mData.getPrice()));
			tvEvalCount.setText(mData.getCount() + "");

			rabar.setRating(mData.getAvgscore());// 设置星星个数
			// An empty explanation shows the alert text instead of loading the web view.
			if (MyTextUtils.isEmpty(mData.getExplain())) {
				tvAlert.setVisibility(View.VISIBLE);
			} else {

				// Each "<img" gets width 100% and auto height so pictures fit the page. The match
				// is case-sensitive, so "<IMG" is left unchanged; replaceAll reads the pattern as
				// a regex, which has no special characters here.
				String html = mData.getExplain().replaceAll("<img", "<img width=\"100%\" height=\"auto\"");

				webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			}
			// The menu depends on mData, so it is filled only after the product is parsed.
			refreshMenu();
		}
	}

	private void refreshMenu() {
		ImageLoader.getInstance().displayImage(mData.getImg_url(), ivMenu, BaseApplication.getApp().options);
		tvMenuPrice.setText("\uffe5" + DecimalTool.round(mData.getPrice()));
		// 根据类型判断显示
		if (mData.getShaptype() == 1) {
			// 无日期、场次、地点
			layoutMenuDate.setVisibility(View.GONE);
			layoutMenuAddress.setVisibility(View.GONE);
		}
		// 请求日期、场次、
		getInfo(mId, mData.getShaptype());
	}

	private void initIndicator() {
		// One radio button per image, each given its page index as id so the banner listener can
		// check it directly. Old buttons are removed first because refreshView can rebuild the
		// banner.
		RadioButton[] rbs = new RadioButton[mData.getImg_list().size()];
		Drawable drawable = getResources().getDrawable(R.drawable.indicator);
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		// The right margin equals the drawable's width to space the dots, and the bottom margin
		// equals its height.
		params.setMargins(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		LayoutInflater inflater = LayoutInflater.from(this);
		rgIndicator.removeAllViews();
		for (int i = 0; i < rbs.length; i++) {
			rbs[i] = (RadioButton) inflater.inflate(R.layout.frame_home_indicator, null);
			rbs[i].setId(i);
			rbs[i].setLayoutParams(params);

			rgIndicator.addView(rbs[i]);
		}
		rgIndicator.check(0);
	}

	/**
	 * 获取商品详情
	 * 
	 * @param id
	 */
	private void getGoods(int id) {
		// A guest is requested with an empty user id.
		String msg = JsonUtils.getGoodsIndexMsg(this, id,
				BaseApplication.getApp().mUser != null ? BaseApplication.getApp().mUser.getUserinfoid() : "");
		HttpHelper.start(this, msg, true, new HttpHelper.HttpCallBack() {

			public void onSuccess(String data) {
				// The dialog is dismissed on both outcomes. A parse error is swallowed, which
				// leaves mData null, so every handler that checks mData does nothing.
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				try {
					mData = ParseJsonUtils.parseJsonObject(GoodsDetail.class, data);
					refreshView();
				} catch (Exception e) {
				}
			}

			public void onFail(String error) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		});
	}

	/**
	 * <ul>
	 * <li>日期、场次 @List<GoodsDate></li>
	 * <li>类型 @List<GoodsType></li>
	 * </ul>
	 * 
	 * @param id
	 * @param shaptype
	 */
	private void getInfo(int id, final int shaptype) {
		String msg = JsonUtils.getGoodsInfoMsg(this, id, shaptype);
		HttpHelper.start(this, msg, false, new HttpHelper.HttpCallBack() {

			public void onSuccess(String data) {
				try {
					// For shaptype 0 the reply is the list of dates, each carrying its addresses
					// and their types; for any other shaptype it is the type list itself. Results
					// are appended to what is already there, and an empty list changes nothing.
					if (shaptype == 0) {
						// 日期、场次
						Type listType = new TypeToken<LinkedList<GoodsDate>>() {
						}.getType();
						mList = ParseJsonUtils.parseJsonArray(data, listType);
						if (!MyTextUtils.isEmpty(mList)) {
							menuDate.addAll(mList);
							spinnerAdapter.notifyDataSetChanged();
						}
					} else {
						// 类型
						Type listType = new TypeToken<LinkedList<GoodsType>>() {
						}.getType();
						List<GoodsType> types = ParseJsonUtils.parseJsonArray(data, listType);
						if (!MyTextUtils.isEmpty(types)) {
							typeData.addAll(types);
							typeAdapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
				}
			}

			public void onFail(String error) {
			}
		});
	}

	private void clearGoodsAddress() {
		// The selection and the list are cleared together so a stale address cannot stay chosen
		// after the date changes; clearChoices also drops the view's checked row.
		checkAddress = null;
		addrListView.clearChoices();
		addrData.clear();
		addrAdapter.notifyDataSetChanged();
	}

	private void getGoodsAddress(GoodsDate date) {
		// Addresses come from the selected date that getInfo already loaded; a date with none
		// leaves the list empty.
		if (!MyTextUtils.isEmpty(date.getAddress_list())) {
			addrData.addAll(date.getAddress_list());
			addrAdapter.notifyDataSetChanged();
		}
	}

	private void clearGoodsType() {
		// Called whenever the date or address changes, since types depend on both.
		checkType = null;
		typeGridView.clearChoices();
		typeData.clear();
		typeAdapter.notifyDataSetChanged();
	}

	private void getGoodsType(GoodsAddress address) {
		if (!MyTextUtils.isEmpty(address.getType_list())) {
			typeData.addAll(address.getType_list());
			typeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 最大购买数量
	 */
	private void refreshNum() {
		// The chosen row comes from the grid's checked position rather than checkType, so the two
		// must stay in step. The maximum is the smaller of stock and a positive per-order limit; a
		// limit of 0 or below means only stock counts. For example, stock 10, limit 4 and count 6
		// shows 4 with plus off, and stock 0 sets the count to 0.
		int index = typeGridView.getCheckedItemPosition();
		if (MyTextUtils.isEmpty(typeData) || index == -1) {
			btnMenuAdd.setEnabled(false);
			btnMenuCut.setEnabled(false);
		} else {
			int num = Integer.valueOf(tvMenuNum.getText().toString().trim());
			int kc = typeData.get(index).getKc();
			int limit = typeData.get(index).getLimit();
			int max;
			if (limit > 0) {
				max = Math.min(kc, limit);
			} else {
				max = kc;
			}
			// A count of 0 left by a sold-out type starts again at 1 on a type in stock.
			if (num < 1 && max > 0) {
				num = 1;
				tvMenuNum.setText(num + "");
			}
			// Minus is enabled only above 1, so the buttons never take the count below 1 while
			// stock remains.
			btnMenuCut.setEnabled(num > 1);
			if (num < max) {
				btnMenuAdd.setEnabled(true);
			} else {
				btnMenuAdd.setEnabled(false);
				tvMenuNum.setText(max + "");
			}
		}
	}

	private void addCartRequest(String userid, int gid, int gcount, String gspec, int addr_id, String addr, String date) {
		String msg = JsonUtils.getAddCartMsg(this, userid, gid, gcount, gspec, addr_id, addr, date);
		HttpHelper.start(this, msg, true, new HttpHelper.HttpCallBack() {

			public void onSuccess(String data) {
				// The local badge goes up by one per successful add, not by the item count, and
				// shows at once without asking the server.
				BaseApplication.getApp().cartCount++;
				tvCartCount.setText(BaseApplication.getApp().cartCount + "");
				tvCartCount.setVisibility(View.VISIBLE);
				Toast.makeText(GoodsDetailActivity.this, R.string.add_cart_success, Toast.LENGTH_SHORT).show();
			}

			public void onFail(String error) {
			}
		});
	}

	private void operate() {
		if (mData != null) {
			// Guests are sent to login, and the pending action stays set.
			if (BaseApplication.getApp().mUser == null) {
				Intent loginIntent = new Intent(GoodsDetailActivity.this, LoginActivity.class);
				startActivity(loginIntent);
			} else {
				// The quantity comes from the menu's count text, which refreshNum keeps in range.
				int gcount = Integer.valueOf(tvMenuNum.getText().toString().trim());
				// Shaptype 0 needs date, address and type, checked in that order. For the first
				// one missing, the code shows a toast if the menu is already open, or opens the
				// menu otherwise, and sends nothing.
				if (mData.getShaptype() == 0) {
					if (checkDate == null) {
						if (mDrawer.isMenuVisible()) {
							Toast.makeText(GoodsDetailActivity.this, R.string.choose_goods_date, Toast.LENGTH_SHORT)
									.show();
							return;
						} else {
							mDrawer.openMenu(true);
							return;
						}
					}
					if (checkAddress == null) {
						if (mDrawer.isMenuVisible()) {
							Toast.makeText(GoodsDetailActivity.this, R.string.choose_goods_address, Toast.LENGTH_SHORT)
									.show();
							return;
						} else {
							mDrawer.openMenu(true);
							return;
						}
					}
					if (checkType == null) {
						if (mDrawer.isMenuVisible()) {
							Toast.makeText(GoodsDetailActivity.this, R.string.choose_phone_type, Toast.LENGTH_SHORT)
									.show();
							return;
						} else {
							mDrawer.openMenu(true);
							return;
						}
					}
					// The cart request sends the shop id, the shop name and address joined by a
					// comma, and the chosen date.
					if (action == ACTION_CART) {
						// add cart request
						addCartRequest(BaseApplication.getApp().mUser.getUserinfoid(), mData.getTicket_id(), gcount,
								checkType.getCode(), checkAddress.getShopid(), checkAddress.getShopname() + ","
										+ checkAddress.getAddress(), checkDate.getDate());
					} else if (action == ACTION_BUY) {
						// to create order
						OrderCreateEvent ocEvent = new OrderCreateEvent();
						// The order screen gets its data through a sticky EventBus event, which
						// stays available to a subscriber that registers later, so it is posted
						// before startActivity. One goods entry is built for this product.
						ocEvent.setIsinvoice(mData.getIsinvoice());
						ocEvent.setIspost(mData.getIspost());
						ocEvent.setIsfreepost(mData.getIsfreepost());
						// The real price is DecimalTool.multiply of the unit price and the count.
						ocEvent.setReal_price(DecimalTool.multiply(mData.getPrice(), gcount));
						ocEvent.setCount(gcount);
						OrderCreateGoods goods = new OrderCreateGoods();
						goods.setGoods_id(mData.getTicket_id());
						goods.setGet_addr_id(checkAddress.getShopid() + "");
						goods.setGet_addr(checkAddress.getShopname() + "," + checkAddress.getAddress());
						goods.setGet_date(checkDate.getDate());
						goods.setGoods_count(gcount);
						goods.setGoods_name(mData.getTicket_name());
						goods.setGoods_spec(checkType.getCode());
						goods.setGoods_spec_name(checkType.getName());
						goods.setGoods_url(mData.getImg_url());
						goods.setGoods_price(mData.getPrice());
						List<OrderCreateGoods> carts = new ArrayList<OrderCreateGoods>();
						carts.add(goods);
						ocEvent.setGoods_list(carts);
						EventBus.getDefault().postSticky(ocEvent);
						Intent intent = new Intent(GoodsDetailActivity.this, OrderCreateActivity.class);
						startActivity(intent);
					}
				} else {
					// Other shaptypes need only a type. The cart request sends shop id 0 with no
					// address or date, and the order entry records the shaptype as goods type
					// instead of pickup fields.
					if (checkType == null) {
						if (mDrawer.isMenuVisible()) {
							Toast.makeText(GoodsDetailActivity.this, R.string.choose_phone_type, Toast.LENGTH_SHORT)
									.show();
							return;
						} else {
							mDrawer.openMenu(true);
							return;
						}
					}

					if (action == ACTION_CART) {
						// add cart request
						addCartRequest(BaseApplication.getApp().mUser.getUserinfoid(), mData.getTicket_id(), gcount,
								checkType.getCode(), 0, null, null);
					} else if (action == ACTION_BUY) {
						OrderCreateEvent ocEvent = new OrderCreateEvent();
						ocEvent.setIsinvoice(mData.getIsinvoice());
						ocEvent.setIspost(mData.getIspost());
						ocEvent.setIsfreepost(mData.getIsfreepost());
						ocEvent.setReal_price(DecimalTool.multiply(mData.getPrice(), gcount));
						ocEvent.setCount(gcount);
						OrderCreateGoods goods = new OrderCreateGoods();
						goods.setGoods_id(mData.getTicket_id());
						goods.setGoods_count(gcount);
						goods.setGoods_name(mData.getTicket_name());
						goods.setGoods_spec(checkType.getCode());
						goods.setGoods_spec_name(checkType.getName());
						goods.setGoods_url(mData.getImg_url());
						goods.setGoods_price(mData.getPrice());
						goods.setGoods_type(mData.getShaptype());
						List<OrderCreateGoods> carts = new ArrayList<OrderCreateGoods>();
						carts.add(goods);
						ocEvent.setGoods_list(carts);
						EventBus.getDefault().postSticky(ocEvent);
						Intent intent = new Intent(GoodsDetailActivity.this, OrderCreateActivity.class);
						startActivity(intent);
					}
				}
				// Reached only after a request or order start, since every missing-choice path
				// returns earlier and leaves the menu open.
				mDrawer.closeMenu(true);
			}
		}
	}

	private void refreshType() {
		if (mData != null) {
			if (mData.getShaptype() == 0) {
				// The info page's summary shows type, date with count, and address only when all
				// three are chosen; otherwise it falls back to the server's select description or
				// the please-choose prompt.
				if (checkDate == null || checkAddress == null || checkType == null) {
					if (!MyTextUtils.isEmpty(mData.getSelectDesc())) {
						tvType.setText(mData.getSelectDesc());
					} else {
						tvType.setText(R.string.please_choice_type);
					}
				} else {
					String info = "";
					info += checkType.getName();
					info += "\n" + checkDate.getDate() + "\t" + getString(R.string.menu_num)
							+ tvMenuNum.getText().toString();
					info += "\n" + checkAddress.getAddress();
					tvType.setText(info);
				}

				// The menu header shows the date, followed by the type on a new line only when a
				// date is set.
				String selectedInfo = "";
				if (checkDate != null) {
					selectedInfo += checkDate.getDate();
					if (checkType != null) {
						selectedInfo += "\n" + checkType.getName();
					}
				}
				tvMenuSelected.setText(selectedInfo);
			} else {
				// Without the date step, both summaries show only the type, with the count added
				// on the info page.
				if (checkType != null) {
					tvType.setText(checkType.getName() + "\t" + getString(R.string.menu_num)
							+ tvMenuNum.getText().toString());
					tvMenuSelected.setText(checkType.getName());
				} else {
					if (!MyTextUtils.isEmpty(mData.getSelectDesc())) {
						tvType.setText(mData.getSelectDesc());
					} else {
						tvType.setText(R.string.please_choice_type);
					}
					tvMenuSelected.setText("");
				}
			}
		}
	}

	@Override
	public void onChat(View v) {
		// Chat needs a logged-in user; ticket id 0 is sent if the product has not loaded.
		if (BaseApplication.getApp().mUser != null) {
			String userid = BaseApplication.getApp().mUser.getUserinfoid();
			int ticketId = mData != null ? mData.getTicket_id() : 0;
			String username = BaseApplication.getApp().mUser.getUsername();
			String url = JsonUtils.getChatUrl(userid, ticketId, username);
			Intent webview = new Intent(GoodsDetailActivity.this, WebViewActivity.class);
			webview.putExtra("url", url);
			startActivity(webview);
		} else {
			Intent login = new Intent(GoodsDetailActivity.this, LoginActivity.class);
			startActivity(login);
		}
	}
	public void checkProduct(String itemIds){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Each id becomes a one-entry map under key "ticketed", so "12,34" yields two maps and
		// "12" yields one. Both paths send the same recommended-goods request; on success they
		// show the tip and add the cards, and on failure they change nothing.
		if(itemIds.contains(",")){
			String[] lString = itemIds.split(",");
			for(String s:lString){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("ticketed", s);
				list.add(map);
			}
			String msg = JsonUtils.getRecommendedGoodsMsg(this,list);
			HttpHelper.start(this, msg, false, new HttpHelper.HttpCallBack() {
				
				@Override
				public void onSuccess(String data) {
					recommended_product_tip.setVisibility(View.VISIBLE);
					addProductView(data);
				}
				
				@Override
				public void onFail(String error) {
					
				}
			});
		}else{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ticketed", itemIds);
			list.add(map);
			String msg = JsonUtils.getRecommendedGoodsMsg(this,list);
			HttpHelper.start(this, msg, false, new HttpHelper.HttpCallBack() {
				
				@Override
				public void onSuccess(String data) {
					recommended_product_tip.setVisibility(View.VISIBLE);
					addProductView(data);
				}
				
				@Override
				public void onFail(String error) {
					
				}
			});
		}
	}
	/**
	 * <p>
	 * 向推荐商品栏中添加view
	 * </p>
	 * */
	public void addProductView(String data) {
		// Each parsed entry becomes one card appended to id_gallery, without clearing earlier
		// cards. Ticket ids arrive as strings and go through Integer.valueOf, which throws
		// NumberFormatException for a non-numeric id.
		Type listType = new TypeToken<LinkedList<CheckGoodsID>>() {
		}.getType();
		List<CheckGoodsID> types = ParseJsonUtils.parseJsonArray(data, listType);
		if (!MyTextUtils.isEmpty(types)) {
			for (int i = 0; i < types.size(); i++) {
				// Kept final so this card's click listener captures its own id.
				final int ticketId=Integer.valueOf(types.get(i).getTicket_id());
				View view = mInflater.inflate(R.layout.horizontal_context, id_gallery, false);

				LinearLayout horiz_context = (LinearLayout) view.findViewById(R.id.horiz_context);

				ImageView recommend_image = (ImageView) view.findViewById(R.id.recommend_image);

				TextView recommend_name = (TextView) view.findViewById(R.id.recommend_name);

				TextView recommend_price = (TextView) view.findViewById(R.id.recommend_price);

				ImageLoader.getInstance().displayImage(types.get(i).getTicket_url(), recommend_image,
						BaseApplication.getApp().options);

				recommend_name.setText(types.get(i).getTicket_name());
				recommend_price.setText("\uffe5"+types.get(i).getPrice());
				horiz_context.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens another instance of this same screen for the recommended product,
						// with the current one kept on the back stack.
						Intent intent=new Intent(GoodsDetailActivity.this,GoodsDetailActivity.class);
						intent.putExtra("id", ticketId);
						GoodsDetailActivity.this.startActivity(intent);
					}
				});
				
				// 添加到推荐商品栏
				id_gallery.addView(view);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register in onCreate so a finished screen receives no more events.
		EventBus.getDefault().unregister(this);
	}
	/**
	 * EventBus calls this when a UserBean is posted; recommendations are loaded once a user
	 * exists.
	 */
	public void onEvent(UserBean user){
		if (BaseApplication.getApp().mUser != null) {
			// 获取底部推荐的商品
			initScrollView();
		}
	}

}
