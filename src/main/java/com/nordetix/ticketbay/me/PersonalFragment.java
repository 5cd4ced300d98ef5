/*
 * Shows the signed-in user's personal page: avatar, nickname and badge counts for orders, cart,
 * tickets, wallet, reviews, coupons and activities, with each row opening its own screen.
 * onCreateView wires every clickable view to one shared listener. onActivityCreated loads the
 * avatar and nickname, and each onResume reloads the counts into the ItemBean fields, which
 * setData then renders. Changing the avatar runs as a chain of request codes: a chooser starts the
 * gallery or the camera, the result is cropped, and the cropped bitmap is uploaded and then saved
 * to the profile. Logging out clears the in-memory user, the stored user and the cached tickets,
 * then refreshes the parent fragment.
 */
package com.nordetix.ticketbay.me;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.BaseFragment;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.cart.CartActivity;
import com.nordetix.ticketbay.coupon.CouponActivity;
import com.nordetix.ticketbay.order.OrderAllActivity;
import com.nordetix.ticketbay.order.OrderEvalActivity;
import com.nordetix.ticketbay.order.OrderUnevalActivity;
import com.nordetix.ticketbay.ticket.TicketActivity;
import com.nordetix.ticketbay.wallet.WalletActivity;
import com.nordetix.utils.DbHelper;
import com.nordetix.utils.DecimalTool;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.MyTextUtils;
import com.nordetix.utils.MyTools;
import com.nordetix.utils.SharedUtils;
import com.nordetix.utils.UpdateUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * 个人中心主页
 * 
 */
public class PersonalFragment extends BaseFragment {

	private View view;

	private ImageView ivPhoto, ivTicketNew;
	private TextView tvName, tvReset, tvOrderCount, tvCartCount, tvUnpayCount,
			tvUnreceiveCount, tvUnevaluateCount, tvTicketCount, tvWalletCount,
			tvEvaluateCount, tvCouponCount, tvActivityCount;
	/**
	 * One dialog instance serves the whole avatar upload: uploadImage shows it and each upload
	 * outcome dismisses it.
	 */
	private ProgressDialog pDialog;
	private LinearLayout llOrder, llTicket, llWallet, llEvaluate, llAddress,
			llLogout, llCoupon, llActivity;
	private RelativeLayout rlCart, rlUnpay, rlUnreceive, rlUnevaluate;

	/**
	 * Set when the camera starts so that onActivityResult can rebuild the same temporary file
	 * name.
	 */
	private long currentTime;
	/**
	 * Filled by refresh from the server's count keys. Each stays null until its key has been
	 * returned once.
	 */
	private ItemBean order, unpay, unreceive, unevaluate, ticket, wallet,
			evaluate, coupon, activity,cart;

	private LinearLayout action_update_ll;
	// 拍照相关
	public static final int REQUEST_UPDATE_NICKNAME = 21;
	/**
	 * Custom code, not the platform's: the nickname result is accepted only when it carries 20.
	 */
	public static final int RESULT_OK = 20;
	private Bitmap photo;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Equals the platform's cancel code, so any cancelled request is dropped in onActivityResult.
	 */
	private static final int NONE = 0;
	private static final int PHOTOGRAPH = 22;// 拍照
	private static final int PHOTOZOOM = 23;// 相册中选
	/**
	 * Request code for the crop step, whose result holds the cropped bitmap.
	 */
	private static final int PHOTORESULT = 24;

	// 注册所有的点击事件
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every view wired in initWidget lands here. The order rows share OrderAllActivity and
			// differ only by the type extra: 4 for the order row, 1 for unpaid and 2 for
			// unreceived.
			switch (v.getId()) {
			case R.id.photo_iv:
				photoDialog();
				break;
			case R.id.name_tv:
				Intent intentName = new Intent(getActivity(),
						UpdateNicknameActivity.class);
				// Started on the host activity with request code 21. onActivityResult accepts it
				// only with result code 20 and a name extra.
				getActivity().startActivityForResult(intentName,
						REQUEST_UPDATE_NICKNAME);
				break;
			case R.id.reset_tv:
				Intent intentPwd = new Intent(getActivity(),
						UpdatePwdActivity.class);
				startActivity(intentPwd);
				break;
			case R.id.order_ll:
				Intent intentOrderAll = new Intent(getActivity(),
						OrderAllActivity.class);
				intentOrderAll.putExtra("type", 4);
				startActivity(intentOrderAll);
				break;
			case R.id.cart_rl:
				Intent intentCart = new Intent(getActivity(), CartActivity.class);
				startActivity(intentCart);
				break;
			case R.id.unpay_rl:
				Intent intentUnpay = new Intent(getActivity(),
						OrderAllActivity.class);
				intentUnpay.putExtra("type", 1);
				startActivity(intentUnpay);
				break;
			case R.id.unreceive_rl:
				Intent intentUnreceive = new Intent(getActivity(),
						OrderAllActivity.class);
				intentUnreceive.putExtra("type", 2);
				startActivity(intentUnreceive);
				break;
			case R.id.unevaluate_rl:
				Intent intentUnevaluate = new Intent(getActivity(),
						OrderUnevalActivity.class);
				startActivity(intentUnevaluate);
				break;
			case R.id.tickey_ll:
				Intent intentTicket = new Intent(getActivity(),
						TicketActivity.class);
				startActivity(intentTicket);
				break;
			case R.id.wallet_ll:
				Intent intentWallet = new Intent(getActivity(),
						WalletActivity.class);
				// The balance extra exists only after refresh has filled wallet, so a tap before
				// the first response opens the wallet without it.
				if (wallet != null) {
					intentWallet.putExtra("balance", wallet.getNum());
				}
				startActivity(intentWallet);
				break;
			case R.id.coupon_ll:
				Intent intentCoupon = new Intent(getActivity(),
						CouponActivity.class);
				startActivity(intentCoupon);
				break;
			case R.id.activity_ll:
				Intent intentActivity = new Intent(getActivity(),
						MyActActivity.class);
				startActivity(intentActivity);
				break;
			case R.id.evaluate_ll:
				Intent intentEvaluate = new Intent(getActivity(),
						OrderEvalActivity.class);
				startActivity(intentEvaluate);
				break;
			case R.id.address_ll:
				Intent intentAddress = new Intent(getActivity(),
						AddressActivity.class);
				startActivity(intentAddress);
				break;
			case R.id.action_update_ll:
				UpdateUtils update = new UpdateUtils(getActivity(), true);
				update.checkUpdate();
				break;
			case R.id.logout_ll:
				showLogoutDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with no parent, so the container's layout params are not applied. initWidget
		// needs view to be set before it runs.
		view = inflater.inflate(R.layout.frame_personal, null);
		initWidget();
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Profile loading needs a logged-in user. With mUser null the page keeps its layout
		// defaults.
		if (BaseApplication.getApp().mUser != null) {
			getUserInfo(BaseApplication.getApp().mUser.getUserinfoid());
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Counts are reloaded on every resume, so coming back from an order, cart or wallet screen
		// shows current numbers.
		if (BaseApplication.getApp().mUser != null) {
			refresh();
		}
	}

	@Override
	public void onDestroyView() {
		// Dropping the root view lets it be collected while the fragment instance stays alive.
		view = null;
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick, shot, crop or nickname edit stops here, whatever its request code.
		if (resultCode == NONE) {
			return;
		}
		switch (requestCode) {
		case REQUEST_UPDATE_NICKNAME:
			if (resultCode == RESULT_OK && data != null) {
				String name = data.getStringExtra("name");
				// The name goes on the in-memory user first, because setName reads it from there.
				BaseApplication.getApp().mUser.setUsername(name);
				setName();
			}

			break;
		case PHOTOGRAPH:
			// The camera returns no data. Its shot was written to the file photoDialog named, so
			// the path is rebuilt from currentTime, which must not change between the two steps.
			File picture = new File(Environment.getExternalStorageDirectory()
					+ "/" + currentTime + "_temp" + ".jpg");
			startPhotoZoom(Uri.fromFile(picture));
			break;
		case PHOTOZOOM:
			if (data != null) {
				Uri uri = data.getData();
				// 对图片进行裁剪
				startPhotoZoom(uri);
			}

			break;
		case PHOTORESULT:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The crop asked for return-data, so the 200x200 bitmap arrives inline in the
					// data extra rather than as a file, and it goes straight to upload.
					photo = extras.getParcelable("data");
					uploadImage(photo);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Must run after view is inflated. Every clickable view shares mClickListener, and the count
	 * views are looked up only for setData.
	 */
	private void initWidget() {
		ivPhoto = (ImageView) view.findViewById(R.id.photo_iv);
		ivPhoto.setOnClickListener(mClickListener);

		tvName = (TextView) view.findViewById(R.id.name_tv);
		tvName.setOnClickListener(mClickListener);

		tvReset = (TextView) view.findViewById(R.id.reset_tv);
		tvReset.setOnClickListener(mClickListener);

		llOrder = (LinearLayout) view.findViewById(R.id.order_ll);
		llOrder.setOnClickListener(mClickListener);

		llTicket = (LinearLayout) view.findViewById(R.id.tickey_ll);
		llTicket.setOnClickListener(mClickListener);

		llWallet = (LinearLayout) view.findViewById(R.id.wallet_ll);
		llWallet.setOnClickListener(mClickListener);

		llEvaluate = (LinearLayout) view.findViewById(R.id.evaluate_ll);
		llEvaluate.setOnClickListener(mClickListener);

		llAddress = (LinearLayout) view.findViewById(R.id.address_ll);
		llAddress.setOnClickListener(mClickListener);

		llLogout = (LinearLayout) view.findViewById(R.id.logout_ll);
		llLogout.setOnClickListener(mClickListener);

		llCoupon = (LinearLayout) view.findViewById(R.id.coupon_ll);
		llCoupon.setOnClickListener(mClickListener);

		llActivity = (LinearLayout) view.findViewById(R.id.activity_ll);
		llActivity.setOnClickListener(mClickListener);
		
		action_update_ll=(LinearLayout) view.findViewById(R.id.action_update_ll);
		action_update_ll.setOnClickListener(mClickListener);

		rlCart = (RelativeLayout) view.findViewById(R.id.cart_rl);
		rlCart.setOnClickListener(mClickListener);

		rlUnpay = (RelativeLayout) view.findViewById(R.id.unpay_rl);
		rlUnpay.setOnClickListener(mClickListener);

		rlUnreceive = (RelativeLayout) view.findViewById(R.id.unreceive_rl);
		rlUnreceive.setOnClickListener(mClickListener);

		rlUnevaluate = (RelativeLayout) view.findViewById(R.id.unevaluate_rl);
		rlUnevaluate.setOnClickListener(mClickListener);

		tvOrderCount = (TextView) view.findViewById(R.id.order_count_tv);
		tvCartCount = (TextView) view.findViewById(R.id.cart_count_tv);
		tvUnpayCount = (TextView) view.findViewById(R.id.unpay_count_tv);
		tvUnreceiveCount = (TextView) view
				.findViewById(R.id.unreceive_count_tv);
		tvUnevaluateCount = (TextView) view
				.findViewById(R.id.unevaluate_count_tv);
		tvTicketCount = (TextView) view.findViewById(R.id.ticket_count_tv);
		tvWalletCount = (TextView) view.findViewById(R.id.wallet_count_tv);
		ivTicketNew = (ImageView) view.findViewById(R.id.ticket_new_iv);
		tvEvaluateCount = (TextView) view.findViewById(R.id.evaluate_count_tv);
		tvCouponCount = (TextView) view.findViewById(R.id.coupon_count_tv);
		tvActivityCount = (TextView) view.findViewById(R.id.activity_count_tv);

		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getString(R.string.uploading));
		// Not cancelable, so the user waits until the upload reports success or failure.
		pDialog.setCancelable(false);
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo(String userid) {
		// Fetches the avatar and nickname. On success the server values overwrite the in-memory
		// user and are cached; on failure the cached values are used instead.
		String message = JsonUtils.getUserInfoMessage(getActivity(), userid);
		HttpHelper.start(getActivity(), message, false, new HttpHelper.HttpCallBack() {

			@Override
			public void onSuccess(String data) {
				try {
					JSONObject jObject = new JSONObject(data);
					// A missing field counts as empty, so the other one is still shown.
					String image = jObject.optString("headScul");
					String name = jObject.optString("nickName");
					if (!MyTextUtils.isEmpty(image)) {
						BaseApplication.getApp().mUser.setFaceimages_middle(image);
						setPhoto();
						SharedUtils.saveUserImage(getActivity(), image);
					} else {
						// An empty avatar clears the in-memory value but leaves the image view and
						// the cached copy unchanged.
						BaseApplication.getApp().mUser.setFaceimages_middle("");
					}
					if (!MyTextUtils.isEmpty(name)) {
						BaseApplication.getApp().mUser.setUsername(name);
						setName();
						SharedUtils.saveUserNickname(getActivity(), name);
					} else {
						BaseApplication.getApp().mUser.setUsername("");
					}

				} catch (Exception e) {
				}
			}

			@Override
			public void onFail(String error) {
				// Offline fallback: values saved by an earlier success fill the page. If the cache
				// is empty too, nothing changes.
				String image = SharedUtils.getUserImage(getActivity());
				String name = SharedUtils.getUserNickname(getActivity());
				if (!MyTextUtils.isEmpty(image)) {
					BaseApplication.getApp().mUser.setFaceimages_middle(image);
					setPhoto();
				}
				if (!MyTextUtils.isEmpty(name)) {
					BaseApplication.getApp().mUser.setUsername(name);
					setName();
				}
			}
		});

	}

	/**
	 * 设置头像
	 */
	private void setPhoto() {
		String photo = BaseApplication.getApp().mUser.getFaceimages_middle();
		// With an empty URL nothing is loaded, so the view keeps whatever it shows.
		if (!TextUtils.isEmpty(photo)) {
			// The user drawable covers loading, empty and failed loads. The image is cached in
			// memory and on disk and drawn with rounded corners of radius 150.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.user)
					.showImageForEmptyUri(R.drawable.user)
					.showImageOnFail(R.drawable.user).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(150)).build();
			ImageLoader.getInstance().displayImage(
					BaseApplication.getApp().mUser.getFaceimages_middle(),
					ivPhoto, options);
		}

	}

	/**
	 * 设置昵称
	 */
	private void setName() {
		// Reads from the in-memory user, so callers set the name there first.
		tvName.setText(BaseApplication.getApp().mUser.getUsername());
	}

	/**
	 * Renders the beans filled by refresh. A null bean, whose key was never returned, leaves its
	 * view as it was.
	 */
	private void setData() {
		if (order != null) {
			tvOrderCount.setText(order.getNum());
		}
		// The badge and the app-wide cartCount follow num. For example, "3" shows 3 and sets
		// cartCount to 3. "0" or no cart hides the badge and resets the count to 0. A non-number
		// such as "x" is shown, but the count becomes 0.
		if (cart != null&&!cart.getNum().equals("0")) {
			tvCartCount.setText(cart.getNum());
			tvCartCount.setVisibility(View.VISIBLE);
			try {
				BaseApplication.getApp().cartCount=Integer.valueOf(cart.getNum());
			} catch (NumberFormatException e) {
				BaseApplication.getApp().cartCount=0;
			}
		} else {
			tvCartCount.setVisibility(View.GONE);
			BaseApplication.getApp().cartCount=0;
		}
		// The unpaid, unreceived and unevaluated badges hide at "0" and otherwise show the number.
		// Unlike the cart, they update no shared count.
		if (unpay != null&&!unpay.getNum().equals("0")) {
			tvUnpayCount.setText(unpay.getNum());
			tvUnpayCount.setVisibility(View.VISIBLE);
		}else {
			tvUnpayCount.setVisibility(View.GONE);
		}
		if (unreceive != null&&!unreceive.getNum().equals("0")) {
			tvUnreceiveCount.setText(unreceive.getNum());
			tvUnreceiveCount.setVisibility(View.VISIBLE);
		}else {
			tvUnreceiveCount.setVisibility(View.GONE);
		}
		if (unevaluate != null&&!unevaluate.getNum().equals("0")) {
			tvUnevaluateCount.setText(unevaluate.getNum());
			tvUnevaluateCount.setVisibility(View.VISIBLE);
		}else {
			tvUnevaluateCount.setVisibility(View.GONE);
		}
		if (ticket != null) {
			tvTicketCount.setText(ticket.getNum());
			// For the ticket bean, url works as a flag: exactly "1" shows the new marker, and
			// anything else, including empty, hides it.
			if (!MyTextUtils.isEmpty(ticket.getUrl())&&ticket.getUrl().equals("1")) {
				ivTicketNew.setVisibility(View.VISIBLE);
			} else {
				ivTicketNew.setVisibility(View.GONE);
			}
		}
		if (wallet != null) {
			// The wallet num is rounded by DecimalTool and prefixed with the yuan sign.
			tvWalletCount.setText("￥" + DecimalTool.round(wallet.getNum()));
		}
		if (evaluate != null) {
			tvEvaluateCount.setText(evaluate.getNum());
		}
		if (coupon != null) {
			tvCouponCount.setText(coupon.getNum());
		}
		if (activity != null) {
			tvActivityCount.setText(activity.getNum());
		}
	}

	// 获取数据
	private void refresh() {
		// One request returns all the counts, keyed by name. The message carries the user id and
		// the mobile number.
		String message = JsonUtils.getUserInfoMsg(getActivity(),
				BaseApplication.getApp().mUser.getUserinfoid(),
				BaseApplication.getApp().mUser.getMobile());
		HttpHelper.start(getActivity(), message, false, new HttpHelper.HttpCallBack() {

			@Override
			public void onSuccess(String data) {
				try {
					JSONObject json = new JSONObject(data);
					Gson gson = new Gson();
					// Each key is optional. An absent key keeps the bean from the previous refresh
					// rather than clearing it.
					if (json.has("order_all")) {
						order = gson.fromJson(json.getString("order_all"),ItemBean.class);
					}
					if (json.has("cart")) {
						cart = gson.fromJson(json.getString("cart"),ItemBean.class);
					}
					if (json.has("order_unpaid")) {
						unpay = gson.fromJson(json.getString("order_unpaid"),ItemBean.class);
					}
					if (json.has("order_unreceived")) {
						unreceive = gson.fromJson(json.getString("order_unreceived"), ItemBean.class);
					}
					if (json.has("order_unevaluated")) {
						unevaluate = gson.fromJson(json.getString("order_unevaluated"), ItemBean.class);
					}
					if (json.has("ticket")) {
						ticket = gson.fromJson(json.getString("ticket"),ItemBean.class);
					}
					if (json.has("wallet")) {
						wallet = gson.fromJson(json.getString("wallet"),ItemBean.class);
					}
					if (json.has("evaluation")) {
						evaluate = gson.fromJson(json.getString("evaluation"), ItemBean.class);
					}
					if (json.has("coupon")) {
						coupon = gson.fromJson(json.getString("coupon"), ItemBean.class);
					}
					if (json.has("activity")) {
						activity = gson.fromJson(json.getString("activity"), ItemBean.class);
					}

					// Runs only if every present key parsed. Any exception skips rendering and is
					// ignored, and so are network failures.
					setData();
				} catch (Exception e) {
				}
			}

			@Override
			public void onFail(String error) {
			}
		});

	}

	/**
	 * 显示注销对话框
	 */
	private void showLogoutDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(R.string.dialog_title);
		dialog.setMessage(R.string.ask_logout);

		dialog.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// With mUser cleared, onActivityCreated and onResume skip their requests
						// until the next login.
						BaseApplication.getApp().mUser = null;
						SharedUtils.delUser(getActivity());
						// Both ticket caches in the database are emptied, so the next user sees
						// none of them.
						DbHelper.getInstance(
								getActivity().getApplicationContext())
								.clearEnableTickets();
						DbHelper.getInstance(
								getActivity().getApplicationContext())
								.clearTicketJson();
						// The cast requires this fragment to be hosted inside MeFragment, whose
						// refresh updates the page after logout.
						MeFragment meFrame = (MeFragment) getParentFragment();
						meFrame.refresh();
					}
				});
		dialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		dialog.show();
	}

	// 拍照相关
	private void photoDialog() {
		// 创建对话框创建工具类
		Context dialogContext = new ContextThemeWrapper(getActivity(),
				R.style.AppTheme);
		// Index 0 picks from the gallery and index 1 takes a photo. The which value in the
		// listener follows this order.
		String[] choiceItems = new String[2];
		choiceItems[0] = getString(R.string.local_photo); // 相册选取
		choiceItems[1] = getString(R.string.make_photo); // 手机拍照
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choiceItems);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle(R.string.update_head_image);
		// -1 means no item starts checked, and the dialog closes on the first tap.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							Intent intent1 = new Intent(Intent.ACTION_PICK, null);
							intent1.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									IMAGE_UNSPECIFIED);
							// The gallery result returns under PHOTOZOOM with the picked image's
							// uri in data, and that uri goes to cropping.
							getActivity().startActivityForResult(intent1,
									PHOTOZOOM);
							break;
						case 1:
							try {
								String status = Environment
										.getExternalStorageState();
								// The camera writes to external storage, so it starts only when
								// that storage is mounted.
								if (status.equals(Environment.MEDIA_MOUNTED)) {
									currentTime = System.currentTimeMillis();
									Intent intent = new Intent(
											"android.media.action.IMAGE_CAPTURE");
									intent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(
													Environment
															.getExternalStorageDirectory(),
													currentTime + "_temp.jpg")));
									getActivity().startActivityForResult(
											intent, PHOTOGRAPH);
								} else {
									Toast.makeText(getActivity(),
											R.string.none_sdcard,
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								// Any failure to start the camera, such as having no camera app,
								// ends with this toast.
								Toast.makeText(getActivity(),
										R.string.nonsupport_photo,
										Toast.LENGTH_SHORT).show();
							}
							break;
						}
					}
				});
		builder.create().show();
	}

	// 裁切照片
	private void startPhotoZoom(Uri uri) {
		try {
			// Asks a crop activity for a square 1:1 crop scaled to 200x200 and returned inline. If
			// no activity accepts the intent, the toast below is shown.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
			intent.putExtra("return-data", true);
			getActivity().startActivityForResult(intent, PHOTORESULT);
		} catch (Exception e) {
			Toast.makeText(getActivity(), R.string.cannot_load_photo,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 上传图片
	 */
	private void uploadImage(final Bitmap bitmap) {
		// The upload takes two requests: this multipart POST of the file, then addImage to attach
		// the returned URL to the profile. The dialog stays up across both.
		pDialog.show();

		RequestParams params = new RequestParams();
		// The bitmap is written to a file first because the form field takes a File. fileName is
		// derived from that file's path.
		File file = MyTools.bitmap2File(bitmap);
		params.addBodyParameter("file", file);
		params.addBodyParameter("fileName",
				MyTools.GetFileName(file.getAbsolutePath()));
		HttpHelper.http().send(HttpRequest.HttpMethod.POST,
				System.getProperty("upload.url", "http://upload.example/ticket_card_library_service/upLoadFile.action"), params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (pDialog.isShowing()) {
							pDialog.dismiss();
						}
						Toast.makeText(getActivity(),
								R.string.upload_image_fail, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							int resCode = jsonObject.getInt("resp_code");

							// Success needs resp_code 1 and data.img_url. The dialog is then left
							// open for addImage to close.
							if (resCode == 1) {
								JSONObject jObject = jsonObject
										.getJSONObject("data");
								String imgUrl = jObject.getString("img_url");
								addImage(BaseApplication.getApp().mUser
										.getUserinfoid(), imgUrl);
							} else {
								// Any other code shows the server's resp_desc to the user.
								if (pDialog.isShowing()) {
									pDialog.dismiss();
								}
								Toast.makeText(getActivity(),
										jsonObject.getString("resp_desc"),
										Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							// Malformed JSON or missing fields end the same way as a network
							// error.
							if (pDialog.isShowing()) {
								pDialog.dismiss();
							}
							Toast.makeText(getActivity(), R.string.network_fail,
									Toast.LENGTH_SHORT).show();
						}

					}
				});

	}

	/**
	 * 添加用户图片
	 */
	private void addImage(String userid, final String imgUrl) {
		// Saves the uploaded URL on the user's profile. The local avatar changes only after this
		// request succeeds.
		String message = JsonUtils.getUserInfoMessage(getActivity(), userid,
				null, imgUrl);
		HttpHelper.start(getActivity(), message, true, new HttpHelper.HttpCallBack() {

			@Override
			public void onSuccess(String data) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				// The server URL is displayed directly. The cached copy in SharedUtils is updated
				// only at the next successful getUserInfo.
				BaseApplication.getApp().mUser.setFaceimages_middle(imgUrl);
				setPhoto();
				Toast.makeText(getActivity(), R.string.upload_success,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFail(String error) {
				// On failure the old avatar stays and no message is shown here.
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		});

	}

	/**
	 * Gson target for each count in refresh. num is kept as text and shown as is, and url carries
	 * the ticket flag.
	 */
	public class ItemBean {

		private String num;
		private String url;

		public String getNum() {
			return num;
		}

		public void setNum(String num) {
			this.num = num;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

}
