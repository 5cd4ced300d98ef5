/*
 * Shows the detail screen of one draw activity, chosen by the "id" intent extra, on a two-page
 * vertical pager: an info page and an HTML explanation page. onCreate builds the pages, then
 * requests the activity data and, if a user is logged in, that user's draw codes. A successful
 * activity load fills the views through refreshView and starts a timer that polls the participant
 * count through getPeople. The codes response decides which join button and whether the code
 * button are visible, and it is kept as raw JSON for MyDrawCodeActivity. Joining needs a logged-in
 * user and hands the order to OrderDrawPayActivity as a sticky EventBus event; EventBus
 * registration and the timer both end in onDestroy.
 */
package com.nordetix.ticketbay.draw;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.ticketbay.BaseActivity;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.adapter.GoodsDetailPagerAdapter;
import com.nordetix.ticketbay.bean.ActionMainBean;
import com.nordetix.ticketbay.bean.OrderCreateEvent;
import com.nordetix.ticketbay.bean.OrderCreateGoods;
import com.nordetix.ticketbay.bean.UserBean;
import com.nordetix.ticketbay.me.LoginActivity;
import com.nordetix.ticketbay.order.OrderDrawPayActivity;
import com.nordetix.utils.DecimalTool;
import com.nordetix.utils.DialogUtils;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.MyTextUtils;
import com.nordetix.utils.ParseJsonUtils;
import com.nordetix.utils.ShareHelper;
import com.nordetix.widget.ExtendedWebView;
import com.nordetix.widget.VerticalViewPager;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_draw)
public class DrawActivty extends BaseActivity implements View.OnClickListener {
	/**
	 * Pager pages in display order: index 0 is the info frame and index 1 the explanation frame,
	 * both added in initWidget before the adapter is built.
	 */
	private List<View> views = new ArrayList<View>();
	private GoodsDetailPagerAdapter vpAdapter;
	private ImageView image_banner;
	private TextView text_title, text_term,
	market_reference_price;
	private TextView draw_price;//一元购价格
	private TextView draw_count;//锁包数量
	private TextView draw_end_date;//夺宝结束日期
	private TextView draw_published_date;//揭晓时间
	private TextView had_people;//参与人数
	private TextView tvAlert;//警告提示;
	/**
	 * Parsed activity data; it stays null until the load succeeds, so the share, rule and join
	 * handlers each check it before use.
	 */
	private ActionMainBean aDate;
	/**
	 * activityId is sent with the activity and participant requests and passed on to the payment
	 * screen; my_date_code holds the raw JSON array of the user's codes and is set only when that
	 * array is non-empty.
	 */
	private String activityId, my_date_code;
	/**
	 * Both join buttons share one click case; go_draw_button is shown with the code button once
	 * the user has codes, and go_draw_button1 is shown after a failed activity load.
	 */
	@ViewInject(R.id.go_draw_button) private Button go_draw_button;
	@ViewInject(R.id.go_draw_button1) private Button go_draw_button1;
	@ViewInject(R.id.had_people_buy) private TextView had_people_buy;
	@ViewInject(R.id.title_tv)private TextView title_tv;
	@ViewInject(R.id.up_btn)private ImageButton up_btn;
	@ViewInject(R.id.shared_btn)private ImageButton shared_btn;
	private RelativeLayout draw_rule_rela;
	private TranslateAnimation animation;
	private ProgressDialog pDialog;
	@ViewInject(R.id.viewpager)
	private VerticalViewPager viewPager;
	private ExtendedWebView webView;
	@ViewInject(R.id.my_draw_code_button)private Button my_draw_code_button;
	@ViewInject(R.id.li)private LinearLayout li;
	/**
	 * Holds the single slide animation that is replayed on li each time a latest participant is
	 * shown.
	 */
	private AnimationSet animSet = new AnimationSet(true);
	/**
	 * Lets onResume skip the first resume, because onCreate has already sent the same requests.
	 */
	private boolean isFirst = true;
	private Timer timer;
	public ShareHelper shareHelper;
	/**
	 * Umeng share service, used by ShareHelper and by onActivityResult to finish single-sign-on
	 * share logins.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	// /////////////////////////////生命周期///////////////////////
	@SuppressLint("NewApi")
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Registered before any request is sent, so a UserBean posted while the screen is open
		// reaches onEvent.
		EventBus.getDefault().register(this);
		shareHelper = new ShareHelper(this,mController);
		activityId = getIntent().getStringExtra("id");
		initWidget();
		getActionDate();
		// Codes are only requested for a logged-in user; otherwise the buttons keep whatever
		// visibility the layout gives them.
		if (BaseApplication.getApp().mUser!=null) {
			getMyCode(BaseApplication.getApp().mUser.getUserinfoid());
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		// Only results that belong to a share platform's single-sign-on request get a handler; all
		// other results are ignored here.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	@Override protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);//注销事件	
		// The timer exists only after a successful activity load, so it can still be null here.
		if (timer != null) timer.cancel();
	}
	/**
	 * EventBus calls this for every posted UserBean; re-querying the codes lets the buttons switch
	 * without reopening the screen.
	 */
	public void onEvent(UserBean user){
		//在这里更新UI
		if (BaseApplication.getApp().mUser!=null) {
			getMyCode(BaseApplication.getApp().mUser.getUserinfoid());
		}
	}
	// /////////////////////////////初始化///////////////////////
	private void initWidget() {
		shared_btn.setOnClickListener(this);
		go_draw_button.setOnClickListener(this);
		go_draw_button1.setOnClickListener(this);
		my_draw_code_button.setOnClickListener(this);
		// Pages are inflated without a parent because the pager adapter attaches them.
		View top = getLayoutInflater().inflate(R.layout.frame_draw_info, null);
		views.add(top);
		View bottom = getLayoutInflater().inflate(R.layout.frame_goods_explain,
				null);
		views.add(bottom);
		vpAdapter = new GoodsDetailPagerAdapter(views);
		viewPager.setAdapter(vpAdapter);
		initInfoWidget(top);
		initExplainWidget(bottom);
		// Slides the view down by its own full height, taking 1000 ms after a 2000 ms start delay,
		// and the single REVERSE repeat slides it back.
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		animation.setDuration(1000);// 设置动画持续时间 
		animation.setStartOffset(2000);
		animation.setRepeatCount(1);//设置重复次数
		animation.setRepeatMode(Animation.REVERSE);
		animSet.addAnimation(animation);
	}

	/**
	 * 详情界面布局
	 * 
	 * @param parentView
	 */
	private void initInfoWidget(View parentView) {
		image_banner = (ImageView) parentView.findViewById(R.id.image_banner);
		text_title = (TextView) parentView.findViewById(R.id.text_title);
		text_term = (TextView) parentView.findViewById(R.id.text_term);
		draw_price = (TextView) parentView.findViewById(R.id.draw_price);
		market_reference_price = (TextView) parentView.findViewById(R.id.market_reference_price);
		draw_count = (TextView) parentView.findViewById(R.id.draw_count);
		draw_end_date = (TextView) parentView.findViewById(R.id.draw_end_date);
		draw_published_date = (TextView) parentView.findViewById(R.id.draw_published_date);
		had_people = (TextView) parentView.findViewById(R.id.had_people);
		draw_rule_rela = (RelativeLayout) parentView.findViewById(R.id.draw_rule_rela);
		draw_rule_rela.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				drawRuleActivity();
			}
		});
		// The banner gets the full screen width and half of it as height; for example, a 1080 px
		// wide screen gives a 1080 x 540 banner.
		DisplayMetrics dm = new DisplayMetrics();//宽度引导
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels, dm.widthPixels/2);// 定义横幅宽高
		this.image_banner.setLayoutParams(params);
	}

	/**
	 * 商品说明界面布局
	 * 
	 * @param parentView
	 */
	private void initExplainWidget(View parentView) {
		webView = (ExtendedWebView) parentView.findViewById(R.id.webview);
		webView.setHorizontalScrollBarEnabled(false);
		// A wide viewport, overview mode and a single-column layout together make the explanation
		// HTML fit the screen width.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
		tvAlert = (TextView) parentView.findViewById(R.id.alert_tv);
	}

	// ////////////////////////////UI加载//////////////////////////
	private void getActionDate() {
		// Cancelling the loading dialog closes the screen, because the screen has nothing to show
		// until the activity data arrives.
		pDialog =
				DialogUtils.getLoadingDialog(this,
						R.string.loading, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								finish();
							}
						});
		pDialog.show();
		String message = JsonUtils.getAction(this, activityId);
		HttpHelper.start(DrawActivty.this, message, true, new HttpHelper.HttpCallBack() {
			@Override
			public void onSuccess(String data) {
				if (pDialog.isShowing()) pDialog.dismiss();
				// refreshView below reads aDate, so it must be assigned before refreshView runs.
				aDate = ParseJsonUtils.parseJsonObject(ActionMainBean.class, data);
				// The timer runs getPeople at once and then every 6,000,000 ms (100 minutes),
				// until onDestroy cancels it.
				timer = new Timer();
				final TimerTask task = new TimerTask() {
					@Override public void run() { getPeople();
					}
				};
				// 立即开始执行，每6000000ms执行一次。
				timer.schedule(task, 0, 6000000); refreshView();
			}
			// On failure the code button and go_draw_button are hidden, leaving go_draw_button1 as
			// the only join control.
			@Override public void onFail(String error) { if (pDialog.isShowing())pDialog.dismiss();
			my_draw_code_button.setVisibility(View.GONE);
			go_draw_button.setVisibility(View.GONE);
			go_draw_button1.setVisibility(View.VISIBLE);
			}
		});
	}
	/**
	 * Needs aDate to be non-null; the success callback of getActionDate is the only caller.
	 */
	private void refreshView() {
		text_title.setText(aDate.getAcivityTitle());
		text_term.setText(aDate.getSort());
		draw_price.setText(DecimalTool.round(aDate.getPartakePrice()));
		// Prices go through DecimalTool.round before display, and labels come from string
		// resources with a unit suffix appended.
		market_reference_price.setText(getResources().getString(R.string.market_price) + DecimalTool.round(aDate.getMarketPrice()) + "元");
		draw_count.setText(getResources().getString(R.string.draw_count) +
				String.valueOf(aDate.getGoodsCount()) +
				"台");
		draw_end_date.setText(getResources().getString(R.string.draw_end_date) + aDate.getEndDate());
		draw_published_date.setText(getResources().getString(R.string.draw_end_published_date) + aDate.getPublishDate());
		title_tv.setText(aDate.getAcivityTitle());
		ImageLoader.getInstance().displayImage(aDate.getImg_url(),image_banner);
		// With no explanation text, the alert is shown instead and the web view loads nothing.
		if (MyTextUtils.isEmpty(aDate.getExplain())) { 
			tvAlert.setVisibility(View.VISIBLE);
		}else {
			// Gives every img tag full width and automatic height so that images scale to the
			// screen; for example, <img src="a.png"> becomes <img width="100%" height="auto"
			// src="a.png">.
			String html  = aDate.getExplain().replaceAll("<img", "<img width=\"100%\" height=\"auto\"");
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		}
	}

	/**
	 * Expects a JSON array of the user's codes; an empty array, a failed request or a response
	 * that is not an array leaves the buttons and my_date_code unchanged.
	 */
	private void getMyCode(String userid) {
		String message = JsonUtils.getMyCode(this, userid);
		HttpHelper.start(this, message, false, new HttpHelper.HttpCallBack() {
			@Override public void onSuccess(String data) {
				JSONArray array;
				try {
					array = new JSONArray(data);
					if (array.length()>0){
						my_draw_code_button.setVisibility(View.VISIBLE);
						go_draw_button.setVisibility(View.VISIBLE);
						go_draw_button1.setVisibility(View.GONE);
						my_date_code = data;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override public void onFail(String error) {
			}
		});
	}

	/**
	 * 非首次显示时刷新参与人数和抽奖码
	 */
	@Override protected void onResume() {
		super.onResume();
		// Later resumes, such as returning from login or payment, refresh the participant count
		// and the user's codes.
		if (isFirst) {
			isFirst=false;
		}else {
			getPeople();
			if (BaseApplication.getApp().mUser!=null) {
				getMyCode(BaseApplication.getApp().mUser.getUserinfoid());
			}
		}
	}
	// ///////////////////////////点击事件/////////////////////////
	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shared_btn:
			// Sharing waits until the activity title is loaded.
			if (aDate!=null) {
				shareHelper.share(aDate.getAcivityTitle(),"http://share.example/site/lottery.html");
			}
			break;
		case R.id.my_draw_code_button:
			// The code screen opens only after codes are loaded, and the JSON is passed along so
			// that screen does not request it again.
			if (my_date_code!=null) {
				Intent intent = new Intent(DrawActivty.this,MyDrawCodeActivity.class);
				intent.putExtra("data", my_date_code);
				startActivity(intent);
			}
			break;
		case R.id.go_draw_button:
		case R.id.go_draw_button1:
			// Users who are not logged in go to LoginActivity; onEvent and onResume then refresh
			// their codes.
			if (BaseApplication.getApp().mUser != null) {
				gotoDraw();
			} else {
				Intent intent = new Intent(DrawActivty.this,LoginActivity.class);startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 夺宝规则界面
	 */
	public void drawRuleActivity() {
		Intent dRuleIntent = new Intent(this,DrawRuleActivity.class);
		// The rule screen opens only when the activity has rule content; otherwise the tap does
		// nothing.
		if (aDate!=null && aDate.getContent()!=null) {
			dRuleIntent.putExtra("rule",aDate.getContent());
			startActivity(dRuleIntent);
		}
	}

	/**
	 * 跳转到抽奖支付界面
	 */
	public void gotoDraw() {
		if (aDate!=null) {
			// Builds a one-item order for a single entry, with the real and order price both set
			// to the partake price.
			OrderCreateEvent ocEvent = new OrderCreateEvent();
			ocEvent.setReal_price(aDate.getPartakePrice());
			ocEvent.setOrder_price(aDate.getPartakePrice());
			ocEvent.setCount(1);
			OrderCreateGoods goods = new OrderCreateGoods();
			goods.setGoods_id(aDate.getActivityId());goods.setGoods_count(1);
			goods.setGoods_name(aDate.getAcivityTitle());
			goods.setGoods_spec(aDate.getGoodsCode());goods.setGoods_spec_name(aDate.getGoodsCodeDesc());
			goods.setGoods_url(aDate.getGoodsImg());
			goods.setGoods_price(DecimalTool.round(aDate.getPartakePrice()));	
			goods.setGoods_type(2);
			List<OrderCreateGoods> carts = new ArrayList<OrderCreateGoods>();
			carts.add(goods);
			ocEvent.setGoods_list(carts);
			// Posted sticky so OrderDrawPayActivity still receives it when it registers after this
			// post.
			EventBus.getDefault().postSticky(ocEvent);//使用粘影事件
			Intent intent = new Intent(DrawActivty.this,OrderDrawPayActivity.class);
			intent.putExtra("activity_id", activityId);
			startActivity(intent);
		}
	}
	//人数
	public void getPeople() {
		// The response is an object with count, latestPartPhone and latestPartDate; this request
		// also runs on each timer tick.
		String msg = JsonUtils.getDrawPeople(this, activityId);
		HttpHelper.start(this, msg, true, new HttpHelper.HttpCallBack() {
			@Override public void onSuccess(String data) {
				try {
					JSONObject json = new JSONObject(data);
					// Without a count nothing is updated, including the latest-participant line.
					if (!json.isNull("count")) {
						had_people.setText("当前"+json.getInt("count")+"人参与抽奖");
						// The phone value must be longer than 8 characters; if it is shorter or
						// missing, li keeps its previous visibility and text.
						if (!json.isNull("latestPartPhone") && json.getString("latestPartPhone").length()>8) {
							li.setVisibility(View.VISIBLE);
							// The slide animation restarts on every successful poll, and the time
							// part is left empty when latestPartDate is null.
							li.startAnimation(animSet);
							String time = "";
							if (!json.isNull("latestPartDate")) {
								time = json.getString("latestPartDate");
							}
							had_people_buy.setText("用户"+json.getString("latestPartPhone")+"在"+time+"前参加了抽奖");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}		@Override
			public void onFail(String error) {
			}
		});
	}
}
