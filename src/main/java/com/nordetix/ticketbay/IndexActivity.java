/*
 * Splash screen that asks the server whether to show an image before moving on to MainActivity.
 * onCreate starts push work, updates the analytics online config, wires the image and skip button,
 * then requests the index data. Every route to MainActivity goes through message 0 on mHandler,
 * which calls gotoMainActivity. That message fires at once on failure, a parse error or display !=
 * 1; otherwise it fires after picdate milliseconds, or when the skip button is tapped. Tapping the
 * shown image instead opens MainActivity with the parsed goods id. Both goto methods finish this
 * Activity, and their isFinishing check stops a later message from launching a second screen.
 */
package com.nordetix.ticketbay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.android.pushservice.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.baidu.push.Utils;
import com.nordetix.utils.HttpHelper;
import com.nordetix.utils.JsonUtils;
import com.nordetix.utils.ParseJsonUtils;
import com.umeng.analytics.MobclickAgent;

public class IndexActivity extends BaseActivity {
	private ImageView iv;
	private Button btnJump;
	/**
	 * Message 0 is sent both immediately and delayed, so a delayed copy can still arrive after the
	 * user has already moved on.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				gotoMainActivity();
				break;

			default:
				break;
			}
		}
	};

	private IndexBean mData;

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv:
				// Only a shown image (display == 1) reacts to taps, and its value must be a
				// decimal goods id.
				if (mData!=null&&mData.getDisplay()==1) {//display
					//jump
					try {
						// A null or non-numeric value throws NumberFormatException. It is ignored,
						// so the tap does nothing and the pending timer still fires.
						int id = Integer.valueOf(mData.getValue());
						gotoGoodsActivity(id);
					} catch (NumberFormatException e) {
						
					}
				}
				break;
			case R.id.jump_btn:
				mHandler.sendEmptyMessage(0);
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_index);
		// login type 0: bind with the api key
        PushManager.startWork(getApplicationContext(),
                0,
                Utils.getMetaValue(this, "api_key"));
		MobclickAgent.updateOnlineConfig(this);
		initWidget();
		initData();
	}

	private void initWidget() {
		iv = (ImageView) findViewById(R.id.iv);
		iv.setOnClickListener(mClickListener);
		btnJump = (Button) findViewById(R.id.jump_btn);
		btnJump.setOnClickListener(mClickListener);
	}

	private void gotoMainActivity(){
		// Example: tapping skip at 1 s finishes the Activity, so when the picdate timer fires at 3
		// s, isFinishing() is true and nothing starts.
		if (!isFinishing()) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	private void gotoGoodsActivity(int id){
		if (!isFinishing()) {
			Intent intent = new Intent(this, MainActivity.class);
			// MainActivity receives "from" 13 together with the goods id.
			intent.putExtra("from", 13);
			intent.putExtra("id", id);
			startActivity(intent);
			finish();
		}
	}
	private void initData() {
		String message = JsonUtils.getIndexMsg(this);
		HttpHelper.start(this, message, false, new HttpHelper.HttpCallBack() {

			@Override
			public void onSuccess(String data) {
				try {
					mData = ParseJsonUtils.parseJsonObject(IndexBean.class,
							data);
					// A missing body or any display value other than 1 skips the image and goes
					// straight on.
					if (mData==null||mData.getDisplay()!=1) {//display
						mHandler.sendEmptyMessage(0);
					}else{
						btnJump.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(mData.getImg_url(),iv, BaseApplication.getApp().options);
						// Example: picdate 3000 keeps the image up for 3 s; Handler treats a
						// negative delay as none.
						mHandler.sendEmptyMessageDelayed(0, mData.getPicdate());
					}
				} catch (Exception e) {
					// Any exception while parsing or displaying also falls through to
					// MainActivity, so an error does not leave the splash open.
					mHandler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onFail(String error) {
				mHandler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * Filled by ParseJsonUtils from the index response. display, img_url, picdate and value drive
	 * the splash flow above.
	 */
	private class IndexBean {

		private String img_Onckli;

		private String img_url;
		// time in ms the splash image stays before moving on
		private int picdate;
		/**
		 * 1 means show the image; any other value skips it.
		 */
		private int display;
		/**
		 * Goods id as text, parsed when the image is tapped.
		 */
		private String value;

		public String getImg_Onckli() {
			return img_Onckli;
		}

		public void setImg_Onckli(String img_Onckli) {
			this.img_Onckli = img_Onckli;
		}

		public String getImg_url() {
			return img_url;
		}

		public void setImg_url(String img_url) {
			this.img_url = img_url;
		}

		public int getPicdate() {
			return picdate;
		}

		public void setPicdate(int picdate) {
			this.picdate = picdate;
		}

		public int getDisplay() {
			return display;
		}

		public void setDisplay(int display) {
			this.display = display;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
