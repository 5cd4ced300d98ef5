/*
 * Shows up to two recommended activity images from a cached JSON list and opens a web page for the
 * tapped one. onActivityCreated passes the parsed cache to refresh, which loads the images and
 * keeps the list in mGoods. The click listener reads that list, so taps act on the data from the
 * latest refresh.
 */
package com.nordetix.ticketbay.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.ticketbay.BaseFragment;
import com.nordetix.ticketbay.R;
import com.nordetix.ticketbay.bean.ActBean;
import com.nordetix.ticketbay.more.WebViewActivity;
import com.nordetix.utils.MyTextUtils;
import com.nordetix.utils.ParseJsonUtils;
import com.nordetix.utils.SharedUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 首页活动推荐
 *
 */
public class ActFragment extends BaseFragment {
	private View view;
	private LinearLayout layout;
	private ImageView iv1;
	private ImageView iv2;

	/**
	 * Replaced by every refresh; iv1 maps to index 0 and iv2 to index 1.
	 */
	private List<ActBean> mGoods = new ArrayList<ActBean>();
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frame_home_act, null);
		initWidget();
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView has bound layout, iv1 and iv2, which refresh uses.
		loadCacheData();
	}
	
	@Override
	public void onDestroyView() {
		view = null;
		super.onDestroyView();
	}
	
	private void initWidget(){
		layout = (LinearLayout) view.findViewById(R.id.layout);
		iv1 = (ImageView) view.findViewById(R.id.iv1);
		iv1.setOnClickListener(mClickListener);
		iv2 = (ImageView) view.findViewById(R.id.iv2);
		iv2.setOnClickListener(mClickListener);
	}
	
	/**
	 * 从本地缓存文件中加载活动推荐数据,并刷新到界面上
	 */
	private void loadCacheData(){
		String json = SharedUtils.getActJson(getActivity());
		// With nothing cached, refresh is skipped and the layout keeps its inflated visibility.
		if(!TextUtils.isEmpty(json)){
			// The anonymous TypeToken subclass keeps the generic LinkedList<ActBean> type at
			// runtime, so the array parses into typed beans.
			Type type = new TypeToken<LinkedList<ActBean>>(){}.getType();
			List<ActBean> goods = ParseJsonUtils.parseJsonArray(json, type);
			refresh(goods);
		}
	}
	
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv1:
				if(!MyTextUtils.isEmpty(mGoods)){
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("url", mGoods.get(0).getImg_http());
					startActivity(intent);
				}
				break;
				
			case R.id.iv2:
				// The second image needs a second item in the list.
				if(!MyTextUtils.isEmpty(mGoods) && mGoods.size() > 1){
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("url", mGoods.get(1).getImg_http());
					startActivity(intent);
				}
				break;
			}
		}
	};
	
	/***
	 * 将活动数据刷新到界面上
	 * 
	 * @param list
	 */
	public void refresh(List<ActBean> list){ 
		// Stored before the size check, so a null or empty list also replaces the old one for the
		// click listener. Callers must wait until onCreateView has bound the views.
		mGoods = list;
		if(list != null && list.size() > 0){
			layout.setVisibility(View.VISIBLE);
			//1
			ImageLoader.getInstance().displayImage(list.get(0).getImg_url(), iv1, BaseApplication.getApp().options);
			if(list.size() > 1){
				//2
				iv2.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(list.get(1).getImg_url(), iv2, BaseApplication.getApp().options);
			}else{
				// INVISIBLE rather than GONE keeps the empty second slot taking room in the
				// layout.
				iv2.setVisibility(View.INVISIBLE);
			}
		}else{
			layout.setVisibility(View.GONE);
		}
	}
}
