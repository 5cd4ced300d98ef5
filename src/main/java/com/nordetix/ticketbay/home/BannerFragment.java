/*
 * Runs an image banner pager with a radio-button indicator and timed auto flipping, fed from
 * cached JSON. refresh installs the adapter, rebuilds the indicator and starts one Timer. The
 * timer thread only posts message 0 to mHandler, which moves the pager while isFlip is set.
 * refresh, onResume, onPause and touch events turn isFlip on and off, and onDestroy cancels the
 * timer.
 */
package com.nordetix.ticketbay.home;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.nordetix.ticketbay.BaseFragment;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.adapter.BannerViewPagerAdapter;
import com.nordetix.ticketbay.bean.BannerBean;
import com.nordetix.utils.ParseJsonUtils;
import com.nordetix.utils.SharedUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页广告区域
 *
 */
public class BannerFragment extends BaseFragment {
	private View view;

	private ViewPager viewPager;
	private BannerViewPagerAdapter adapter;
	private RadioGroup rgIndicator;//banner指示器
	private Timer timer;
	/**
	 * Set from hasMore on refresh, resume and touch release; cleared on pause, on touch down and
	 * for an empty list.
	 */
	private boolean isFlip;//是否需要自动翻页
	private List<BannerBean> mBanners = new ArrayList<BannerBean>();
	
	/**
	 * The default constructor binds this handler to the creating thread's looper, so the pager is
	 * changed there and not on the timer thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://自动翻页
				// Moves one page per tick; onPageSelected then updates the indicator.
				viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frame_home_banner, null);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		DisplayMetrics dm = new DisplayMetrics(); 
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Height is width × 50 / 96 in integer math: a 1080-pixel-wide screen gives 54000 / 96 =
		// 562 pixels.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dm.widthPixels, 
				dm.widthPixels * 50 / 96);
		viewPager.setLayoutParams(params);
		rgIndicator = (RadioGroup) view.findViewById(R.id.indicator_rg);
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadCacheData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Flipping restarts only once banners exist and there are at least two.
		if(!mBanners.isEmpty()) isFlip = hasMore();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isFlip = false;
	}
	
	@Override
	public void onDestroyView() {
		view = null;
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		// The timer thread would otherwise outlive the fragment and keep it, its handler and pager.
		if(timer != null){
			timer.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * 从本地缓存文件中加载广告图片数据,并刷新到界面上
	 */
	private void loadCacheData(){
		String bannerJson = SharedUtils.getBannerJson(getActivity());
		if(!TextUtils.isEmpty(bannerJson)){
			Type bannerType = new TypeToken<LinkedList<BannerBean>>(){}.getType();
			List<BannerBean> banners = ParseJsonUtils.parseJsonArray(bannerJson, bannerType);
			refresh(banners);
		}
	}
	
	/**
	 * 将广告图片数据刷新到界面上
	 * 
	 * @param banners
	 */
	public void refresh(List<BannerBean> banners){
		// Needs viewPager and rgIndicator from onCreateView. The listeners and hasMore read the
		// list stored here.
		mBanners = banners;
		if(mBanners.isEmpty()){
			isFlip = false;
			viewPager.setVisibility(View.GONE);
			rgIndicator.setVisibility(View.GONE);
		}else{
			isFlip = hasMore();
			viewPager.setVisibility(View.VISIBLE);
			rgIndicator.setVisibility(View.VISIBLE);
			// Adapter and indicator are rebuilt each time so both match the new list size.
			adapter = new BannerViewPagerAdapter(getActivity(), banners);
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(mPageChangeListener);
			viewPager.setOnTouchListener(mTouchListener);
			initIndicator();
			// flipTask is a single TimerTask, which a Timer accepts only once, so only the first
			// non-empty refresh schedules it.
			if(timer == null){
				timer = new Timer();
				// First tick after 6000 ms, then one every 4000 ms.
				timer.schedule(flipTask, 6000, 4000);
			}
		}
	}
	
	//自动翻页线程
	private TimerTask flipTask = new TimerTask() {
		@Override
		public void run() {
			if(isFlip){
				mHandler.sendEmptyMessage(0);
			}
		}
	};
	
	//翻页监听
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int arg0) {
			if(mBanners.size() > 0){
				// Button ids equal banner indexes, so with 3 banners, position 7 checks button 7 %
				// 3 = 1.
				rgIndicator.check(arg0%mBanners.size());
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {}
	};
	
	//触屏监听
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Auto flipping pauses while a finger is down and resumes on release or cancel.
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				isFlip = false;
				break;
				
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				isFlip = hasMore();
				break;
			}
			// Returning false leaves the event to the pager, so swiping still works.
			return false;
		}
	};
	
	/***
	 * 初始化RadioGroup指示器
	 */
	private void initIndicator(){
		RadioButton[] rbs = new RadioButton[mBanners.size()];
		Drawable drawable = getResources().getDrawable(R.drawable.indicator);
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(drawable.getMinimumWidth(), 
				drawable.getMinimumHeight());
		// Every button shares these params: the drawable's minimum size, plus right and bottom
		// margins of the same amounts.
		layoutParams.setMargins(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Drops buttons left from an earlier refresh.
		rgIndicator.removeAllViews();
		for(int i=0;i<rbs.length;i++){
			rbs[i] = (RadioButton) inflater.inflate(R.layout.frame_home_indicator, null);
			// Ids run 0 to n-1, matching check(0) below and onPageSelected.
			rbs[i].setId(i);
			rbs[i].setLayoutParams(layoutParams);
			rgIndicator.addView(rbs[i]);
		}
		rgIndicator.check(0);
	}
	
	/**
	 * 是否有更多
	 * 
	 * @return
	 */
	private boolean hasMore(){
		// A single banner never flips.
		return mBanners.size() > 1;
	}
}
